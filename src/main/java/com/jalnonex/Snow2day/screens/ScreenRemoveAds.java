/*
 * Lets the user buy the no-ads product or one of three subscriptions, and shows which of them are
 * already paid. onCreate binds each button to a product id and to whether it is a one-time
 * purchase or a subscription, and a click hands that pair to the app's billing manager. Ownership
 * is read back from Snow2dayApp in onResume, so the status text and the button states are rebuilt
 * every time the screen returns, including after the store's purchase flow. Owned items have their
 * buttons disabled, so they cannot be bought twice from here.
 */
package com.jalnonex.Snow2day.screens;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.app.Snow2dayApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Remove ads / subscriptions: the no-ads product and the three subscriptions that Snow2dayApp
 * checks, each bought through the app's billing manager. The screen shows what is paid, and says
 * so when a purchase cannot be made.
 */
public class ScreenRemoveAds extends Activity {

    /**
     * Product ids passed unchanged to the billing manager; onCreate buys the first as a one-time
     * purchase and the other three as subscriptions.
     */
    static final String PRODUCT_NO_ADS = "com.jalnonex.snow2day.product.noadsandhistory";
    static final String SUBSCRIPTION_MONTH = "com.jalnonex.snow2day.subscription.1month";
    static final String SUBSCRIPTION_SIX_MONTHS = "com.jalnonex.snow2day.subscription.6months";
    static final String SUBSCRIPTION_YEAR = "com.jalnonex.snow2day.subscription.1year";

    private TextView statusText;
    private Button noAdsButton;
    private Button monthButton;
    private Button sixMonthsButton;
    private Button yearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_ads);
        statusText = (TextView) findViewById(R.id.textRemoveAdsStatus);
        noAdsButton = buyButton(R.id.btnRemoveAdsNoAds, PRODUCT_NO_ADS, false);
        monthButton = buyButton(R.id.btnRemoveAdsMonth, SUBSCRIPTION_MONTH, true);
        sixMonthsButton = buyButton(R.id.btnRemoveAdsSixMonths, SUBSCRIPTION_SIX_MONTHS, true);
        yearButton = buyButton(R.id.btnRemoveAdsYear, SUBSCRIPTION_YEAR, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A purchase made through the store is seen when the screen comes back.
        showStatus();
    }

    /**
     * The parameters are final because the click listener created here captures them, so each
     * button keeps its own product id and purchase kind.
     */
    private Button buyButton(int id, final String productId, final boolean subscription) {
        Button button = (Button) findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(productId, subscription);
            }
        });
        return button;
    }

    /**
     * Starts the store's purchase through the billing manager. When it cannot start (no billing
     * service, or no billing manager yet), nothing is paid and the screen says so.
     */
    private void buy(String productId, boolean subscription) {
        BillingProcessor billing = ((Snow2dayApp) getApplication()).getBilling();
        boolean started = false;
        if (billing != null) {
            // The call only reports whether the store's flow could start; a completed payment is
            // not shown here, and showStatus picks it up when the screen resumes.
            started = subscription ? billing.subscribe(this, productId) : billing.purchase(this, productId);
        }
        if (!started) {
            statusText.setText(R.string.remove_ads_purchase_failed);
        }
    }

    private void showStatus() {
        Snow2dayApp app = (Snow2dayApp) getApplication();
        List<String> paid = new ArrayList<>();
        // Each line adds an owned item's label to paid and disables that item's button. For
        // example, with only the monthly and yearly subscriptions owned, paid holds those two
        // labels and only the no-ads and six-month buttons stay enabled.
        noAdsButton.setEnabled(!addIf(app.hasNoAdsPurchase(), R.string.remove_ads_no_ads, paid));
        monthButton.setEnabled(!addIf(app.hasMonthlySubscription(), R.string.remove_ads_month, paid));
        sixMonthsButton.setEnabled(!addIf(app.hasSemiannualSubscription(), R.string.remove_ads_six_months, paid));
        yearButton.setEnabled(!addIf(app.hasYearlySubscription(), R.string.remove_ads_year, paid));
        if (paid.isEmpty()) {
            statusText.setText(R.string.remove_ads_status_unpaid);
        } else {
            // The owned labels, joined with a comma and a space, fill the placeholder of the
            // paid-status string.
            statusText.setText(getString(R.string.remove_ads_status_paid, TextUtils.join(", ", paid)));
        }
    }

    /**
     * Returns owned unchanged so the caller can use it for the button state, and adds the label's
     * text to paid only when it is true.
     */
    private boolean addIf(boolean owned, int label, List<String> paid) {
        if (owned) {
            paid.add(getString(label));
        }
        return owned;
    }
}
