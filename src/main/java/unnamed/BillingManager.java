/*
 * Connects to Play Billing during construction and, once setup succeeds, reports owned one-time
 * purchases to the listener. Purchase flows and refreshes both end in onPurchasesUpdated. On
 * success it gives the listener a non-null list, and on any other code it queries owned items
 * again. After destroy the client is null and every call does nothing.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One-time purchases (remove ads) over Play Billing. The response code is -1 until the
 * connection is set up, then the setup's code. The listener hears of every owned purchase list.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;
    private int responseCode = -1;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int code) {
                // Stored even when setup fails, so getResponseCode shows why. A disconnect resets
                // it to -1, and nothing here reconnects.
                responseCode = code;
                if (code == BillingClient.BillingResponse.OK) {
                    BillingManager.this.listener.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                responseCode = -1;
            }
        });
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void queryPurchases() {
        if (billingClient == null) {
            return;
        }
        // Only INAPP items are queried, so subscriptions never reach the listener.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            // Routed through onPurchasesUpdated so queried and newly bought purchases reach the
            // listener the same way.
            onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
        }
    }

    public void initiatePurchaseFlow(String sku, String skuType) {
        if (billingClient != null) {
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build());
        }
    }

    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
        // This cannot recurse: queryPurchases calls back here only with OK, so a failing query
        // ends silently.
        if (code == BillingClient.BillingResponse.OK) {
            listener.onPurchasesUpdated(purchases != null ? purchases : new ArrayList<Purchase>());
        } else {
            // after a cancelled or failed flow the listener hears what is owned
            queryPurchases();
        }
    }
}
