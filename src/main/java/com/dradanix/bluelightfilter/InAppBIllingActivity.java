/*
 * Runs the whole purchase inside onCreate: the boolean from purchase decides whether the pro flag
 * is written. A toast reports either outcome, and the activity finishes at once, so it never sets
 * a layout.
 */
package com.dradanix.bluelightfilter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.dradanix.bluelightfilter.utils.PreferenceManager;

/**
 * Buys the pro version through the store's in-app billing, stores it when paid and finishes.
 */
public class InAppBIllingActivity extends Activity {

    private static final String SKU_PRO_VERSION = "pro_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = InAppBilling.purchase(SKU_PRO_VERSION);
        if (paid) {
            // Only a paid result writes the flag. An unpaid one leaves any earlier true value in
            // place and never clears it.
            PreferenceManager.getInstance(this).setBuyProVersion(true);
        }
        Toast.makeText(this, paid ? R.string.purchase_paid : R.string.purchase_unpaid,
                Toast.LENGTH_SHORT).show();
        finish();
    }
}
