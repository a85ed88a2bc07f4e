/*
 * Provides the shared base for billing backends: it keeps the context, task executor, listener and
 * product checker, and routes errors and messages to the listener when one is set. Subclasses turn
 * store purchases into Entitlement objects and hand them to processPurchase, singly or through
 * processAll, and call deliverResults after each stage. Results are forwarded only once the lazily
 * created ProductStatus reports its limit reached. reset drops that status so the next getResults
 * call starts a fresh one. The nested Builder collects the same dependencies and leaves
 * construction to subclasses.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.billing2.Entitlement;
import app.task.TaskExecutor;

import java.util.Collection;

public abstract class BillingController implements BillingApi {
    protected final Context context;
    protected final TaskExecutor executor;

    protected BillingListener listener;
    protected ProductChecker checker;
    protected boolean disposeWhenDone;
    private ProductStatus results;

    public BillingController(Context context, TaskExecutor executor) {
        this.executor = executor;
        this.context = context;
    }

    /**
     * Created on first use and again after reset(), so callers never see null.
     */
    protected ProductStatus getResults() {
        if (results == null) {
            results = new ProductStatus(3);
        }
        return results;
    }

    /**
     * Does nothing here; a subclass that needs activity results must override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * A null collection is ignored; each element goes to processPurchase in iteration order.
     */
    protected void processAll(Collection<Entitlement> unsorted) {
        if (unsorted == null) {
            return;
        }
        for (Entitlement purchase : unsorted) {
            processPurchase(purchase);
        }
    }

    protected abstract void processPurchase(Entitlement purchase);

    /**
     * Errors are dropped silently when no listener is set.
     */
    protected void reportError(BillingException e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    protected void reportThrowable(Throwable e) {
        reportError(new BillingException(e));
    }

    protected void reportMessage(String msg) {
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    protected void reset() {
        results = null;
    }

    public BillingController setChecker(ProductChecker checker) {
        this.checker = checker;
        return this;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until the status object's reachLimit() returns true. With no listener the
     * results are neither delivered nor followed by dispose, even when disposeWhenDone is set.
     */
    protected void deliverResults() {
        ProductStatus sorted = getResults();

        if (!sorted.reachLimit()) {
            return;
        }

        if (listener != null) {
            listener.onResults(sorted);
            if (disposeWhenDone) {
                dispose();
            }
        }
    }

    /**
     * A null sku opens the general subscriptions page; otherwise the sku and this app's package
     * name are added as query parameters. Any failure, including a null activity or no app able to
     * handle the view intent, goes to reportError instead of propagating.
     */
    public void openSubscriptions(String sku, Activity activity) {
        try {
            String url;
            if (sku == null) {
                url = "https://play.google.com/store/account/subscriptions";
            } else {
                url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, activity.getPackageName());
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Throwable e) {
            reportThrowable(e);
        }
    }

    public static abstract class Builder {
        protected final Context context;
        protected final TaskExecutor executor;

        protected ProductChecker checker;
        protected BillingListener listener;

        public Builder(Context context, TaskExecutor executor) {
            this.context = context;
            this.executor = executor;
        }

        public abstract BillingController build();

        /**
         * Throws IllegalArgumentException for the first missing dependency in the order shown; the
         * listener is optional.
         */
        public Builder validate() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (checker == null) {
                throw new IllegalArgumentException("Please provide a valid Consumable.");
            }
            if (executor == null) {
                throw new IllegalArgumentException("Please provide a valid TaskExecutor.");
            }

            return this;
        }

        public Builder setChecker(ProductChecker checker) {
            this.checker = checker;
            return this;
        }

        public Builder setListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
