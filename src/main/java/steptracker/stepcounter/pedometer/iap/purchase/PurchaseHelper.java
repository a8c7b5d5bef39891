/*
 * Connects to the Play Billing client on construction, holding only the application context. When
 * setup succeeds, it queries owned subscriptions and one-time products, folds them into one
 * subscribe type in ExerciseState, and tells the listener the inventory is ready. startPurchase
 * launches the purchase flow, and the library then calls onPurchasesUpdated, which updates the
 * same state and reports success, cancel or failure. After dispose the client is null, and both
 * startPurchase and a late setup result do nothing.
 */
package steptracker.stepcounter.pedometer.iap.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExerciseState;

/**
 * Plan purchases over Play Billing. Once connected it reads the owned SKUs of SkuCatalog and sets
 * the subscription state (ExerciseState: 1 subscription, 2 lifetime, 0 none); a finished purchase
 * does the same before the listener hears of it.
 */
public class PurchaseHelper implements PurchasesUpdatedListener, BillingClientStateListener {

    public interface PurchaseListener {
        void onPurchaseSuccess();

        void onPurchaseFailed();

        void onPurchaseCancelled();

        void onInventoryReady();
    }

    /** Listener for callers that only want to hear of a new or a restored plan purchase. */
    public static class NoOpPurchaseListener implements PurchaseListener {
        @Override
        public void onPurchaseSuccess() {
            // A successful purchase is passed on to onPurchased; the other callbacks do nothing
            // unless overridden.
            onPurchased();
        }

        @Override
        public void onPurchaseFailed() {
        }

        @Override
        public void onPurchaseCancelled() {
        }

        @Override
        public void onInventoryReady() {
        }

        public void onPurchased() {
        }

        public void onRestored() {
        }
    }

    private final Context context;
    private PurchaseListener listener;
    private BillingClient billingClient;

    public PurchaseHelper(Context context) {
        this.context = context.getApplicationContext();
        billingClient = BillingClient.newBuilder(this.context).setListener(this).build();
        billingClient.startConnection(this);
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void startPurchase(Activity activity, String sku) {
        if (billingClient == null) {
            return;
        }
        // Lifetime SKUs are one-time INAPP products; every other SKU is bought as a subscription.
        String type = SkuCatalog.getLifetimeSkus().contains(sku) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        int code = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(type).build());
        // Only a failure to launch is reported here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (code != BillingClient.BillingResponse.OK && listener != null) {
            listener.onPurchaseFailed();
        }
    }

    /** Play Billing returns no activity results, so none is handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /** Returns the subscribe type the purchases give: 2 with a lifetime SKU, 1 with another plan SKU, else 0. */
    private int applyPurchases(List<Purchase> purchases) {
        // A lifetime SKU always wins, and a subscription counts only while nothing is found yet:
        // [subscription, lifetime] gives 1 then 2, while [lifetime, subscription] stays 2. A null
        // list, or one with no plan SKU, gives 0.
        int type = 0;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (SkuCatalog.getLifetimeSkus().contains(purchase.getSku())) {
                    type = 2;
                } else if (type == 0 && SkuCatalog.getSubscriptionSkus().contains(purchase.getSku())) {
                    type = 1;
                }
            }
        }
        // The type is always written, 0 included, so a call with no matching purchase clears a
        // stored plan.
        ExerciseState.getInstance(context).setSubscribeType(type);
        return type;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // A failed setup, or one arriving after dispose, leaves the stored state unchanged.
        if (responseCode != BillingClient.BillingResponse.OK || billingClient == null) {
            return;
        }
        // Purchase here is the billing library's class, imported over this package's own Purchase.
        // Subscriptions and one-time products are queried separately and merged, so applyPurchases
        // sees every owned SKU.
        List<Purchase> owned = new ArrayList<>();
        Purchase.PurchasesResult subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (subs.getPurchasesList() != null) {
            owned.addAll(subs.getPurchasesList());
        }
        Purchase.PurchasesResult inapp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (inapp.getPurchasesList() != null) {
            owned.addAll(inapp.getPurchasesList());
        }
        int type = applyPurchases(owned);
        if (listener != null) {
            listener.onInventoryReady();
            // Only NoOpPurchaseListener has onRestored; it hears of a plan found at setup, after
            // onInventoryReady.
            if (type != 0 && listener instanceof NoOpPurchaseListener) {
                ((NoOpPurchaseListener) listener).onRestored();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK update holding no plan SKU gives type 0 and is reported as a failure rather than a
        // success. A non-OK update skips applyPurchases and leaves the stored state untouched.
        if (responseCode == BillingClient.BillingResponse.OK && applyPurchases(purchases) != 0) {
            if (listener != null) {
                listener.onPurchaseSuccess();
            }
        } else if (listener != null) {
            // USER_CANCELED is the only code reported as a cancel; every other code is a failure.
            if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                listener.onPurchaseCancelled();
            } else {
                listener.onPurchaseFailed();
            }
        }
    }
}
