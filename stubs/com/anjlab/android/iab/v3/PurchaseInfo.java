// Stand-in for anjlab In-App Billing 2.0.0's com.anjlab.android.iab.v3.PurchaseInfo (billing
// service): the details of a purchase. The app reads none of its fields.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    /**
     * Has no fields, unlike the real class.
     */
    PurchaseInfo() {
    }
}
