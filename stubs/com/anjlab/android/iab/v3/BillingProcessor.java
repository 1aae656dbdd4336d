// Stand-in for anjlab In-App Billing 2.0.0's com.anjlab.android.iab.v3.BillingProcessor (billing
// service; the code's c.a.a.a.a). There is no billing service here, so it answers unpaid: nothing is
// purchased or subscribed, and purchase/subscribe report "billing unavailable" (error 3) to the
// handler. Only a test's own call to markBoughtForTest may mark an item bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    /** The billing library's BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    private static final Set<String> boughtForTest = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler billingHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.billingHandler != null) {
                    BillingProcessor.this.billingHandler.onBillingInitialized();
                }
            }
        });
    }

    /** For tests only: marks a product or subscription as bought. */
    public static void markBoughtForTest(String productId) {
        synchronized (boughtForTest) {
            boughtForTest.add(productId);
        }
    }

    /** For tests only: forgets every item marked bought by markBoughtForTest. */
    public static void clearBoughtForTest() {
        synchronized (boughtForTest) {
            boughtForTest.clear();
        }
    }

    public boolean isPurchased(String productId) {
        synchronized (boughtForTest) {
            return boughtForTest.contains(productId);
        }
    }

    public boolean isSubscribed(String productId) {
        // Subscriptions share the one set with products here, so an id marked bought is both
        // purchased and subscribed; the real library keeps separate caches for them.
        return isPurchased(productId);
    }

    public void loadOwnedPurchasesFromGoogleAsync(final IPurchasesResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always reports success and loads nothing, whereas the real call queries the
                    // billing service.
                    listener.onPurchasesSuccess();
                }
            }
        });
    }

    public boolean purchase(Activity activity, String productId) {
        return reportUnavailable();
    }

    public boolean subscribe(Activity activity, String productId) {
        return reportUnavailable();
    }

    public void release() {
        billingHandler = null;
    }

    private boolean reportUnavailable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (billingHandler != null) {
                    billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
        return false;
    }
}
