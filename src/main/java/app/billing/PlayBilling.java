/*
 * Implements billing on top of the Play BillingClient. start builds a client and connects; once
 * setup succeeds it notifies the listener, queries SKU details for the subscription and in-app
 * SKUs, and queries current purchases of both types. SKU detail responses are gathered by a
 * SkuDetailsBatcher and purchase responses by a PurchaseBatcher, each releasing its combined list
 * when its buffer's reachLimit() returns true. The released details are stored and followed by a
 * one-time subscription history query, while purchases are filtered and processed on the task
 * executor. Each purchase is consumed or acknowledged according to the checker, and acknowledged
 * ones are recorded in the shared PlacementManager store. Each stage ends in deliverResults, which
 * forwards results only once the status object allows it.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.billing2.Entitlement;
import app.billing2.Entitlement2;
import app.billing2.SkuDetails2;
import app.core2.AppCharsets;
import app.core2.ListUtils;
import app.core2.ThresholdCounter;
import app.task.Task;
import app.task.TaskExecutor;
import app.task.TaskListenerAdapter;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public final class PlayBilling extends BillingController {
    /**
     * Created anew by each start() and null before that; the public entry points check it before
     * use.
     */
    private BillingClient billingClient;

    /**
     * Receives purchases made through the billing flow. Results pass through handleBillingResult,
     * so only an OK response with a non-empty list is processed.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases) {
                    handleBillingResult(result, new ResultCallback() {
                        @Override
                        void onSuccess() {
                            if (ListUtils.isNotEmpty(purchases)) {
                                BillingStoreBase store = PlacementManager.INSTANCE;

                                Set<String> inAppSkus = store.getInAppSkus();
                                Set<String> subSkus = store.getSubscriptionSkus();

                                Entitlement purchase;
                                String sku;
                                for (Purchase p : purchases) {
                                    try {
                                        // Only the first SKU of each purchase decides its type; a
                                        // purchase found in neither set gets a null type.
                                        sku = p.getSkus().get(0);
                                        if (inAppSkus.contains(sku)) {
                                            purchase = toPurchase("inapp", p);
                                        } else if (subSkus.contains(sku)) {
                                            purchase = toPurchase("subs", p);
                                        } else {
                                            purchase = toPurchase(null, p);
                                        }

                                        // Purchases the store does not contain are skipped without
                                        // any message; accepted ones are processed, announced and
                                        // followed by deliverResults one at a time.
                                        if (PlacementManager.INSTANCE.containsProduct(purchase)) {
                                            processPurchase(purchase);
                                            reportMessage(AppCharsets.getInstance().getContext().getString(StringIds.purchaseCompleted));
                                            deliverResults();
                                        }

                                    } catch (Throwable e) {
                                        // A failure on one purchase is reported, and the loop
                                        // continues with the next.
                                        reportThrowable(e);
                                    }
                                }

                                // Fires after the loop whenever the list was non-empty, even if no
                                // purchase was accepted.
                                BillingListener l = listener;
                                if (l != null) {
                                    l.onPurchasesRestored();
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Consulted when the service disconnects: while reachLimit() is false the connection is
     * restarted, and once it is true an error is reported instead. A successful setup resets it.
     */
    private final ThresholdCounter readyTracker = new ThresholdCounter(3);
    private final BillingClientStateListener clientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResponseCode) {
            handleBillingResult(billingResponseCode, new ResultCallback() {
                @Override
                void onSuccess() {
                    BillingListener l = listener;
                    if (l != null) {
                        l.onConnected();
                    }

                    // Both queries require a ready client; they run asynchronously, and each ends
                    // in deliverResults.
                    queryAllSkuDetails();
                    queryAllPurchases();

                    readyTracker.reset();
                }
            });
        }

        @Override
        public void onBillingServiceDisconnected() {
            if (readyTracker.reachLimit()) {
                reportError(new BillingException("Billing disconnected, please try again"));
            } else {
                startConnection();
            }
        }
    };

    private PlayBilling(Context context, TaskExecutor executor) {
        super(context, executor);
    }

    /**
     * Runs after SKU details have been stored. Once the stored preference flag is set it only
     * delivers results; otherwise it requests the subscription history, and both a failed and a
     * successful response end in deliverResults.
     */
    private void queryPurchaseHistory() {
        if (AppCharsets.getInstance().getPreferences().getBoolean("qu_hi_su", false)) {
            deliverResults();

            return;
        }

        // Checked after the flag, so results are still delivered while disconnected once the
        // history has been stored.
        if (billingClient == null || !billingClient.isReady()) {
            reportError(new BillingException("query hp: billing is not ready, please try again"));
            return;
        }

        // the subscription history is queried until it has been stored once
        billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, final List<PurchaseHistoryRecord> records) {
                handleBillingResult(result, new ResultCallback() {
                    @Override
                    void onFailure() {
                        deliverResults();
                    }

                    @Override
                    void onSuccess() {
                        try {
                            if (records == null || records.isEmpty()) {
                                // ignore
                            } else {
                                List<Entitlement2.EntitlementBuilder> builders = new ArrayList<>();
                                for (PurchaseHistoryRecord record : records) {
                                    // Each history record becomes a builder holding only its first
                                    // SKU and its purchase time.
                                    builders.add(new Entitlement2.EntitlementBuilder(record.getSkus().get(0), record.getPurchaseTime()));
                                }
                                PlacementManager.INSTANCE.addBuilders(builders);
                            }

                            // Set even for an empty history, but skipped if building or storing
                            // the records threw, because the exception jumps past this line.
                            AppCharsets.getInstance().getPreferences().putBoolean("qu_hi_su", true);

                        } catch (Throwable ignore) {

                        }

                        // Reached whether or not storing succeeded.
                        deliverResults();
                    }
                });
            }
        });
    }

    /**
     * Sends no request for an empty set, as judged by ListUtils.isNotEmpty, which is why
     * queryAllSkuDetails sizes the batcher by the number of non-empty sets. billingClient is not
     * checked here; callers check readiness first.
     */
    private void querySkuDetails(final String itemType,
                                 final Set<String> skuList,
                                 final SkuDetailsBatcher batcher) {

        if (ListUtils.isNotEmpty(skuList)) {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(itemType)
                    .setSkusList(new ArrayList<>(skuList)).build();

            billingClient.querySkuDetailsAsync(skuDetailsParams, batcher);
        }
    }

    /**
     * Handles only purchased entitlements. One that is already acknowledged is recorded in the
     * store at once. Otherwise it is recorded only after an OK acknowledgement response, and a
     * failed response is routed through handleBillingResult without recording it.
     */
    private void acknowledgePurchase(final Entitlement purchase) {
        boolean feedback = purchase.isPurchased();
        final boolean keep = purchase.isAcknowledged();

        if (!feedback) {
            return;
        }

        final Entitlement2.EntitlementBuilder builder = new Entitlement2.EntitlementBuilder(purchase.getSku(), purchase.getPurchaseTime());
        // already acknowledged
        if (keep) {
            PlacementManager.INSTANCE.addBuilder(builder);

        } else {
            // unacknowledged, acknowledge and keep it
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    handleBillingResult(result, new ResultCallback() {
                        @Override
                        void onSuccess() {
                            PlacementManager.INSTANCE.addBuilder(builder);
                        }
                    });
                }
            };

            billingClient.acknowledgePurchase(params, listener);
        }
    }

    /**
     * Quietly skips purchases that are not purchased and does nothing while the client is missing
     * or not ready. A successful consume needs no follow-up; other responses go through
     * handleBillingResult.
     */
    private void consumePurchase(Entitlement purchase) {
        if (!purchase.isPurchased() || billingClient == null || !billingClient.isReady()) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                handleBillingResult(result, new ResultCallback() {
                    @Override
                    void onSuccess() {
                    }
                });
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Wraps the Play purchase's original JSON and signature with this app's package name; skuType
     * is null for purchases outside both known SKU sets.
     */
    private Entitlement toPurchase(String skuType, Purchase p) throws JSONException {
        return new Entitlement(skuType, p.getOriginalJson(), p.getSignature(), context.getPackageName());
    }

    /**
     * Central dispatch for every BillingClient response. A null result is reported, and neither
     * callback runs. For each non-OK code onFailure runs before any message or error is emitted. A
     * user cancel is silent, while unlisted codes become a BillingException with the library's
     * code and debug message; for example, code 6 gives getCode() == 6.
     */
    private void handleBillingResult(final BillingResult result, ResultCallback callback) {
        if (result == null) {
            reportError(new BillingException("Result is null"));
            return;
        }

        final int code = result.getResponseCode();
        final String debugMsg = result.getDebugMessage();
        switch (code) {
            case 0: // OK
                callback.onSuccess();
                return;

            case 7: // item already owned
                callback.onFailure();
                reportMessage(AppCharsets.getInstance().getContext().getString(StringIds.alreadyOwned));
                return;

            case 1: // user canceled
                callback.onFailure();
                break;

            default:
                callback.onFailure();
                reportError(new BillingException(debugMsg, code));
                break;
        }
    }

    /**
     * Converts each non-null SkuDetails to a SkuDetails2 through its original JSON, iterating over
     * a copy of the list. An item that fails to convert is reported and left out. The store is
     * still updated with whatever converted, even an empty list, and the listener and
     * deliverResults are still notified.
     */
    protected void onSkuDetailsReceived(List<SkuDetails> skuDetailsList) {
        List<SkuDetails2> details = new ArrayList<>();
        if (skuDetailsList != null) {
            List<SkuDetails> copyList = new ArrayList<>(skuDetailsList);

            for (final SkuDetails skuDetails : copyList) {
                if (skuDetails != null) {
                    try {
                        details.add(new SkuDetails2(skuDetails.getOriginalJson()));
                    } catch (Throwable e) {
                        reportThrowable(e);
                    }
                }
            }
        }
        PlacementManager.INSTANCE.updateSkuDetails(details);
        BillingListener l = listener;
        if (l != null) {
            l.onSkuDetailsLoaded();
        }
        deliverResults();
    }

    /**
     * Queries owned purchases of both types. The batcher is created with 2, matching the two
     * queryPurchasesFor calls below.
     */
    public void queryAllPurchases() {
        if (billingClient == null || !billingClient.isReady()) {
            reportError(new BillingException("query p: billing is not ready, please try again"));
            return;
        }

        PurchaseBatcher batcher = new PurchaseBatcher(2) {

            @Override
            protected List<Entitlement> filterPurchases(String itemType, List<Purchase> purchases) {
                List<Entitlement> out = new ArrayList<>();
                if (ListUtils.isNotEmpty(purchases)) {
                    for (Purchase p : purchases) {
                        try {
                            out.add(toPurchase(itemType, p));
                        } catch (Throwable e) {
                            reportError(new BillingException(e));
                        }
                    }
                }
                return out;
            }

            @Override
            protected void onFiltered(final List<Entitlement> out) {
                executor.execute(new Task<List<Entitlement>>() {
                    @Override
                    protected List<Entitlement> call() throws Throwable {
                        return fetchPurchases(out);
                    }

                    @Override
                    public String getName() {
                        return "query p";
                    }
                }, new TaskListenerAdapter<List<Entitlement>>() {

                    @Override
                    public void onResult(List<Entitlement> out) {
                        deliverResults();
                    }

                    @Override
                    public void onError(Throwable th) {
                        reportThrowable(th);
                    }
                });
            }
        };

        queryPurchasesFor("subs", batcher);
        queryPurchasesFor("inapp", batcher);
    }

    /**
     * Counts the non-empty SKU sets, because querySkuDetails sends no request for an empty one.
     * For example, subscriptions {a, b} with no in-app SKUs give a count of 1, so the batcher is
     * built with 1 and only the "subs" request is sent. With both sets empty an error is reported
     * and nothing is queried.
     */
    public void queryAllSkuDetails() {
        if (billingClient == null || !billingClient.isReady()) {
            reportError(new BillingException("query s: billing is not ready, please try again"));
            return;
        }

        BillingStoreBase store = PlacementManager.INSTANCE;

        Set<String> subscriptionIdsList = store.getSubscriptionSkus();
        Set<String> productIdsList = store.getInAppSkus();
        int skuTypeCount = 0;
        if (ListUtils.isNotEmpty(subscriptionIdsList)) {
            skuTypeCount++;
        }
        if (ListUtils.isNotEmpty(productIdsList)) {
            skuTypeCount++;
        }
        if (skuTypeCount == 0) {
            reportError(new BillingException("query s: skuList should not be empty"));
            return;
        }

        SkuDetailsCallback batcher = new SkuDetailsCallback(skuTypeCount);
        querySkuDetails("subs", subscriptionIdsList, batcher);
        querySkuDetails("inapp", productIdsList, batcher);
    }

    /**
     * Makes sure a results status exists, then starts connecting only when a client exists and is
     * not yet ready. Returns true only when a connection attempt was started, so a missing client
     * or an already ready one gives false. Also used to retry from onBillingServiceDisconnected.
     */
    protected boolean startConnection() {
        getResults();

        boolean reach = billingClient == null || billingClient.isReady();
        if (!reach) {
            billingClient.startConnection(clientStateListener);
        }
        return !reach;
    }

    /**
     * Each call builds a new client with pending purchases enabled and the purchase listener
     * attached, then returns the result of startConnection().
     */
    @Override
    public boolean start(boolean disposeWhenDone) {
        this.disposeWhenDone = disposeWhenDone;

        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        return startConnection();
    }

    /**
     * Returns silently for a null activity. An empty SKU, a missing client or a SKU without cached
     * details is reported as an error, and a SKU already known to the store produces only the
     * already-owned message. Details come from getSkuDetailsMap, so a purchase can launch only
     * after queryAllSkuDetails has stored them.
     */
    @Override
    public void buy(String orderId, Activity activity) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(orderId)) {
            reportError(new BillingException("Can't buy, please check sku"));
            return;
        }

        if (billingClient == null) {
            reportError(new BillingException("buy: billing is not ready, please restart the app"));
            return;
        }

        // the product is already owned
        if (PlacementManager.INSTANCE.isSkuKnown(orderId)) {
            reportMessage(AppCharsets.getInstance().getContext().getString(StringIds.alreadyOwned));
            return;
        }

        SkuDetails skuDetails = getSkuDetailsMap().get(orderId);
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
        } else {
            reportError(new BillingException("This product doesn't exist"));
        }
    }

    /**
     * Requires cached details for the new SKU. The replacement flow needs the old entitlement's
     * purchase token, and its launch result passes through handleBillingResult so that failures
     * are reported.
     */
    @Override
    public void upgrade(String sku, String oldSku, Activity activity) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(sku)) {
            reportError(new BillingException("Can't buy, please check sku"));
            return;
        }

        SkuDetails skuDetails = getSkuDetailsMap().get(sku);
        if (skuDetails == null) {
            reportError(new BillingException("Can't find the product details"));
            return;
        }

        Entitlement purchase = PlacementManager.INSTANCE.getProducts().get(oldSku);
        // Falls back to a plain buy when the store holds no entitlement for oldSku or the SKUs
        // match ignoring case; for example, upgrade("Pro", "pro", a) calls buy("Pro", a).
        if (purchase == null || sku.equalsIgnoreCase(oldSku)) {
            buy(sku, activity);
        } else {
            // proration mode 1: immediate, with time proration
            BillingFlowParams.SubscriptionUpdateParams oldSkuDetails = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(purchase.getPurchaseToken())
                    .setReplaceSkusProrationMode(1)
                    .build();

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setSubscriptionUpdateParams(oldSkuDetails)
                    .build();

            if (billingClient == null || !billingClient.isReady()) {
                reportError(new BillingException("billing is not ready, please try again"));
            } else {
                handleBillingResult(billingClient.launchBillingFlow(activity, flowParams), new ResultCallback() {
                    @Override
                    void onSuccess() {
                    }
                });
            }
        }
    }

    /**
     * Ends the connection only if the client is ready, and clears the results status so a later
     * startConnection creates a fresh one. The client reference itself is kept.
     */
    @Override
    public void dispose() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }

        reset();

        BillingListener l = listener;
        if (l != null) {
            l.onDisposed();
        }
    }

    /**
     * checker must be set before any purchase arrives. A consumable SKU is consumed, and any other
     * SKU is acknowledged and recorded.
     */
    @Override
    protected void processPurchase(Entitlement purchase) {
        String code = purchase.getSku();
        if (checker.isConsumable(code)) {
            consumePurchase(purchase);
        } else {
            acknowledgePurchase(purchase);
        }
    }

    /**
     * Requires a non-null billingClient, and callers check readiness first. Each response is
     * tagged with skuType so that the batcher knows which type it came from.
     */
    protected void queryPurchasesFor(String skuType, PurchaseBatcher batcher) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(skuType)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchaseQueryListener(batcher, skuType));
    }

    /**
     * Rebuilds library SkuDetails from the JSON held by the shared store on every call. Entries
     * that fail to parse are reported and omitted, so buy and upgrade treat such a SKU as unknown.
     */
    protected Map<String, SkuDetails> getSkuDetailsMap() {
        Map<String, SkuDetails2> productMap = PlacementManager.INSTANCE.getSkuDetails();

        Map<String, SkuDetails> out = new HashMap<>();

        for (Map.Entry<String, SkuDetails2> entry : productMap.entrySet()) {
            String sku = entry.getKey();
            SkuDetails2 detail = entry.getValue();
            try {
                out.put(sku, new SkuDetails(detail.getJson()));

            } catch (Throwable e) {
                reportThrowable(e);
            }
        }
        return out;
    }

    /**
     * Runs inside the executor task: it notifies onQueryStarted, keeps only products the store
     * accepts, then consumes or acknowledges each.
     */
    protected List<Entitlement> fetchPurchases(List<Entitlement> unsorted) {
        BillingListener l = listener;
        if (l != null) {
            l.onQueryStarted();
        }

        List<Entitlement> out = PlacementManager.INSTANCE.filterProducts(unsorted);
        processAll(out);

        return out;
    }

    class SkuDetailsCallback extends SkuDetailsBatcher {

        SkuDetailsCallback(int batchLimit) {
            super(batchLimit);
        }

        /**
         * Stores the details first and then queries the subscription history, so history handling
         * sees the updated store.
         */
        @Override
        public void onSkuDetails(List<SkuDetails> skuDetailsList) {
            onSkuDetailsReceived(skuDetailsList);
            queryPurchaseHistory();
        }
    }

    /**
     * Bridges a purchases response to the batcher and keeps the SKU type that the response belongs
     * to.
     */
    class PurchaseQueryListener implements PurchasesResponseListener {
        final PurchaseBatcher batcher;
        final String skuType;

        PurchaseQueryListener(PurchaseBatcher batcher, String skuType) {
            this.batcher = batcher;
            this.skuType = skuType;
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult result, final List<Purchase> purchases) {
            handleBillingResult(result, new PurchaseQueryCallback(this, purchases));
        }

        class PurchaseQueryCallback extends ResultCallback {
            final PurchaseQueryListener listener;
            final List purchases;

            PurchaseQueryCallback(PurchaseQueryListener listener, List purchases) {
                this.listener = listener;
                this.purchases = purchases;
            }

            /**
             * A failed response still reaches handlePurchases and its buffer, possibly with a null
             * list.
             */
            @Override
            void onFailure() {
                listener.batcher.handlePurchases(listener.skuType, purchases);
            }

            @Override
            void onSuccess() {
                listener.batcher.handlePurchases(listener.skuType, purchases);
            }
        }
    }

    /**
     * Collects converted purchases from several responses in one PurchaseBuffer and hands the
     * combined list to onFiltered when the buffer's reachLimit() returns true.
     */
    abstract static class PurchaseBatcher {
        private final PurchaseBuffer<Entitlement> batch;

        @SuppressWarnings("WeakerAccess")
        public PurchaseBatcher(int waitFor) {
            this.batch = new PurchaseBuffer<>(waitFor);
        }

        /**
         * Purchases are converted before buffering, so items that fail conversion never enter the
         * batch.
         */
        public void handlePurchases(String skuType, List<Purchase> purchases) {
            List<Entitlement> out = filterPurchases(skuType, purchases);

            if (batch.addItems(out)) {
                onFiltered(batch.getItems());
            }
        }

        protected abstract List<Entitlement> filterPurchases(String skuType, List<Purchase> purchases);

        protected abstract void onFiltered(List<Entitlement> out);
    }

    /**
     * Batches SKU detail responses the same way: OK and failed responses both add their lists,
     * which may be null, and onSkuDetails is called once reachLimit() returns true.
     */
    abstract class SkuDetailsBatcher implements SkuDetailsResponseListener {
        private final PurchaseBuffer<SkuDetails> batch;

        public SkuDetailsBatcher(int batchLimit) {
            this.batch = new PurchaseBuffer<>(batchLimit);
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, final List<SkuDetails> skuDetails) {
            handleBillingResult(result, new ResultCallback() {
                @Override
                void onFailure() {
                    if (batch.addItems(skuDetails)) {
                        onSkuDetails(batch.getItems());
                    }
                }

                @Override
                void onSuccess() {
                    if (batch.addItems(skuDetails)) {
                        onSkuDetails(batch.getItems());
                    }
                }
            });
        }

        public abstract void onSkuDetails(List<SkuDetails> skuDetailsList);
    }

    /**
     * Builds a PlayBilling with the collected listener and checker. build() does not call
     * validate(), so callers invoke validate() first when they want the checks.
     */
    public static final class PlayBillingBuilder extends Builder {
        public PlayBillingBuilder(Context context, TaskExecutor executor) {
            super(context, executor);
        }

        @Override
        public PlayBilling build() {
            PlayBilling controller = new PlayBilling(context, executor);
            controller.setListener(listener);
            controller.setChecker(checker);
            return controller;
        }
    }

    /**
     * Hooks used by handleBillingResult: onFailure is a no-op unless overridden, while onSuccess
     * must be supplied.
     */
    abstract static class ResultCallback {
        void onFailure() {
        }

        abstract void onSuccess();
    }
}
