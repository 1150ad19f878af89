/*
 * Stand-in for Google Play's in-app billing, which is not rebuilt here. It answers every purchase
 * unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package com.android.vending.billing;

public final class InAppBilling {

    private static boolean paid;

    private InAppBilling() {
    }

    /**
     * Asks the store to buy the product; true only when it is paid.
     */
    public static boolean purchase(String sku) {
        return paid;
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }
}
