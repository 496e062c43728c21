// Stand-in for the app store's billing service (an outside service): nothing is owned and no
// purchase is ever paid. Only a test's own call to markOwnedForTest can make a SKU owned.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class BillingStore {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> owned = new LinkedHashSet<String>();

    private BillingStore() {
    }

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public static synchronized Collection<String> getPurchases(String packageName) {
        return new ArrayList<String>(owned);
    }

    /** No payment can be made here, so every purchase ends unpaid. */
    public static int buy(String packageName, String sku) {
        return RESULT_USER_CANCELED;
    }

    /** For tests only: marks a SKU as owned. */
    public static synchronized void markOwnedForTest(String sku) {
        owned.add(sku);
    }

    /** For tests only: forgets every owned SKU. */
    public static synchronized void resetForTest() {
        owned.clear();
    }
}
