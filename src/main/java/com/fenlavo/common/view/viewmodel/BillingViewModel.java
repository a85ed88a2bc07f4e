/*
 * Exposes billing state to the UI through LiveData: a premium flag, product and subscription
 * lists, a subtitle, one-off messages and errors. The constructor gets the product query object
 * from the service locator and creates a billing controller whose listener sends results into
 * refreshPremiumStatus, and errors and messages into LiveData. refreshPremiumStatus posts the
 * premium flag and, when it is on, runs three Rx singles on the computation scheduler: a billing
 * support check, the subtitle build and the product and subscription load. Lifecycle hooks start
 * the controller on create, dispose it on destroy and clear the one-off values on stop.
 */
package com.fenlavo.common.view.viewmodel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.BillingController;
import app.billing.BillingException;
import app.billing.BillingListener;
import app.billing.ProductQuery;
import app.billing.ProductStatus;
import app.billing.StringIds;
import app.billing2.AdBanner;
import app.billing2.AdPlacement;
import app.core2.AppCharsets;
import app.di.R;
import app.di.ServiceLocator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import app.error.ErrorIds;

public class BillingViewModel extends LifecycleViewModel {

    /**
     * Filled from getProducts() by loadPurchases.
     */
    private final MutableLiveData<SparseArray<AdBanner>> products = new MutableLiveData<>();

    /**
     * Filled from getSubscriptions(), not from a purchase list.
     */
    private final MutableLiveData<SparseArray<AdBanner>> purchases = new MutableLiveData<>();

    private final MutableLiveData<String> subtitle = new MutableLiveData<>();

    private final MutableLiveData<Boolean> premium = new MutableLiveData<>();

    private final MutableLiveData<String> message = new MutableLiveData<>();

    private final MutableLiveData<Throwable> error = new MutableLiveData<>();

    private final ProductQuery billingRouter;

    private final BillingController billingManager;

    /**
     * Stays null until checkBillingSupport finishes; purchase blocks only on an explicit false, so
     * null counts as available.
     */
    private Boolean billingAvailable;

    public BillingViewModel() {
        billingRouter = ServiceLocator.getApp().getBilling();
        // Fails fast at construction when the app has no billing object.
        if (billingRouter == null) {
            throw new NullPointerException("BillingRouter should not be null");
        }
        billingManager = ServiceLocator.getApp().getBilling().createBillingManager(createBillingListener());
    }

    private BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onResults(ProductStatus status) {
                refreshPremiumStatus();
            }

            @Override
            public void onError(BillingException exc) {
                if (exc instanceof BillingException) {
                    final BillingException be = (BillingException) exc;
                    // A code 2 failure is replaced by a localized billing-unavailable message; any
                    // other error is posted unchanged.
                    if (be.getCode() == 2) {
                        exc = new BillingException(AppCharsets.getInstance()
                                .getContext()
                                .getString(ErrorIds.billing_unavailable));
                    }
                }
                // postValue is used so the callback may arrive on any thread.
                error.postValue(exc);
            }

            @Override
            public void onMessage(final String message) {
                BillingViewModel.this.message.postValue(message);
            }

            @Override
            public void onPurchasesRestored() {
                // A restore starts the payments holder's task; premium state is refreshed only
                // through onResults.
                ServiceLocator.getApp().getPaymentsHolder().startTask();
            }
        };
    }

    private void loadSubtitle() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                try {

                    if (!emitter.isDisposed()) {
                        // Stays empty when there is no router or product key; a key such as "Pro"
                        // becomes "Pro " followed by the localized suffix.
                        String value = "";
                        if (billingRouter != null) {
                            final String name = billingRouter.getProductKey();
                            if (!TextUtils.isEmpty(name)) { // product name
                                value = name + " " + AppCharsets.getInstance()
                                        .getContext()
                                        .getString(StringIds.product_name_suffix);
                            }
                        }
                        emitter.onSuccess(value);
                    }

                } catch (Throwable th) {
                    emitter.onError(th);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(final String value) {
                        subtitle.postValue(value);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        BillingViewModel.this.error.postValue(error);
                    }
                });
    }

    private void loadPurchases() {
        Single.create(new SingleOnSubscribe<Pair<SparseArray<AdBanner>, SparseArray<AdBanner>>>() {
            @Override
            public void subscribe(SingleEmitter<Pair<SparseArray<AdBanner>, SparseArray<AdBanner>>> emitter) throws Exception {
                try {

                    if (!emitter.isDisposed()) {
                        // Both lists stay null without a router, and the nulls are posted as they
                        // are.
                        SparseArray<AdBanner> products = null;
                        SparseArray<AdBanner> purchases = null;
                        if (billingRouter != null) {
                            products = billingRouter.getProducts();
                            purchases = billingRouter.getSubscriptions();
                        }
                        emitter.onSuccess(new Pair<>(products, purchases));
                    }

                } catch (Throwable th) {
                    emitter.onError(th);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Pair<SparseArray<AdBanner>, SparseArray<AdBanner>>>() {
                    @Override
                    public void onSuccess(final Pair<SparseArray<AdBanner>, SparseArray<AdBanner>> result) {
                        // Both values come from one Pair, so the products and subscriptions posted
                        // together come from the same load.
                        products.postValue(result.first);
                        purchases.postValue(result.second);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        BillingViewModel.this.error.postValue(error);
                    }
                });
    }

    private void checkBillingSupport() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {

                    if (!emitter.isDisposed()) {
                        // Availability is the negation of the check's evaluate() result.
                        final boolean isBillingAvailable = !new Check.BlnPermissionCheck()
                                .evaluate();
                        emitter.onSuccess(isBillingAvailable);
                    }

                } catch (Throwable th) {
                    emitter.onError(th);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean billingAvailable) {
                        BillingViewModel.this.billingAvailable = billingAvailable;
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // A failed check counts as available, so it never blocks purchase.
                        billingAvailable = true;
                    }
                });
    }

    public final LiveData<Boolean> getPremium() {
        return premium;
    }

    public final LiveData<String> getMessage() {
        return message;
    }

    public LiveData<String> getSubtitle() {
        return subtitle;
    }

    public final LiveData<SparseArray<AdBanner>> getProducts() {
        return products;
    }

    public final LiveData<SparseArray<AdBanner>> getPurchases() {
        return purchases;
    }

    public final LiveData<Throwable> getError() {
        return error;
    }

    /**
     * The hosting activity must forward its results here so the controller can finish a purchase
     * flow.
     */
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        billingManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The premium flag (payments on in the settings) is always posted, but the support check,
     * subtitle and purchase loads run only while it is on.
     */
    public final void refreshPremiumStatus() {
        // The premium flag is the settings' payment switch, read anew on each call.
        final boolean isPremium = ServiceLocator.getApp().getSettings().isPayment();
        premium.postValue(isPremium);

        if (isPremium) {
            checkBillingSupport();
            loadSubtitle();
            loadPurchases();
        }
    }

    @Override
    protected final void onCreateView() {
        // Starts the controller when the lifecycle reaches ON_CREATE, with false as its argument.
        billingManager.start(false);
    }

    @Override
    protected final void onDestroyView() {
        // Disposes the controller on ON_DESTROY.
        if (billingManager != null) {
            billingManager.dispose();
        }
    }

    @Override
    protected void onStop() {
        // setValue needs the main thread; clearing stops LiveData from replaying a stale flag,
        // message or error to observers attached after a restart.
        premium.setValue(null);
        message.setValue(null);
        error.setValue(null);
    }

    public final void purchase(final AdPlacement typeId, final Activity activity) {
        // check support
        if (billingAvailable != null && !billingAvailable) {
            final String error = activity.getString(R.string.billing_unsupported) + " " + activity.getString(R.string.billing_unsupported_details);
            BillingViewModel.this.error.postValue(new UnknownError(error));
            return;
        }

        if (typeId == null) {
            final String error = "Can't buy, because product is null";
            BillingViewModel.this.error.postValue(new NullPointerException(error));
            return; // product is null
        }

        // isValidType() picks the subscription path; otherwise the placement is treated as a
        // one-time product.
        final boolean isSubs = typeId.isValidType();

        String oldSku = typeId.getSku();
        String newSku = oldSku;

        // A dismissed subscription opens subscription management for its SKU; a dismissed one-time
        // product only posts the purchase message.
        if (typeId.getDismissed()) {
            if (isSubs) {
                billingManager.openSubscriptions(oldSku, activity);
            } else {
                final String message = AppCharsets.getInstance()
                        .getContext()
                        .getString(R.string.purchase_message);
                this.message.postValue(message);
            }
        } else {
            if (isSubs) {
                // The resolved SKU replaces the old one only when it is non-empty; for example old
                // "a" resolving to "b" calls upgrade("b", "a"), and an empty result upgrades "a"
                // to itself.
                final String alternative = billingRouter.resolveSku(oldSku, true);
                if (!TextUtils.isEmpty(alternative)) {
                    newSku = alternative;
                }
                billingManager.upgrade(newSku, oldSku, activity);
            } else {
                // Same replacement rule with false as the second argument; an empty result buys
                // the original SKU.
                final String alternative = billingRouter.resolveSku(oldSku, false);
                if (!TextUtils.isEmpty(alternative)) {
                    newSku = alternative;
                }
                billingManager.buy(newSku, activity);
            }
        }
    }
}
