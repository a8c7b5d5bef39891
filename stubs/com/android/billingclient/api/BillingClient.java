// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which cannot
// be had here. It reaches no store and answers unpaid: no purchases are owned and a purchase flow
// ends cancelled. Only a test's own call to setTestPurchases may make a SKU owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    private static final List<String> testPurchases = new ArrayList<>();

    /** Test hook: the SKUs listed count as owned until the next call. */
    public static void setTestPurchases(String... skus) {
        testPurchases.clear();
        testPurchases.addAll(Arrays.asList(skus));
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * In this stub, setup always reports OK once the main looper runs the post, and
     * onBillingServiceDisconnected is never called. The real client binds to the Play Store
     * service and can report failure or a disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, owned);
        }
        for (String sku : testPurchases) {
            owned.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    /** Ends with the SKU owned only when a test has set it; otherwise the flow is cancelled. */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }
        // No purchase screen is shown, unlike the real client. The outcome comes only from the
        // test SKUs and is posted to the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (testPurchases.contains(params.getSku())) {
                    List<Purchase> list = new ArrayList<>();
                    list.add(new Purchase(params.getSku()));
                    listener.onPurchasesUpdated(BillingResponse.OK, list);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }
}
