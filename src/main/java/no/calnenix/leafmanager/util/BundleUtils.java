/*
 * Detects extras bundles that cannot be read: a containsKey probe makes the bundle read its
 * contents, and if that throws, the bundle is emptied and reported as corrupt.
 */
package no.calnenix.leafmanager.util;

import android.content.Intent;
import android.os.Bundle;

public final class BundleUtils {

    public static boolean isBundleCorrupt(final Intent intent) {
        // A null intent, or one with no extras, counts as not corrupt.
        return intent != null && isBundleCorrupt(intent.getExtras());
    }

    public static boolean isBundleCorrupt(final Bundle bundle) {

        boolean retVal = false;

        if (bundle != null) {
            try {
                // The probe's result is ignored; only whether reading the bundle throws matters.
                bundle.containsKey(null);
            } catch (final Exception e) {
                bundle.clear();
                retVal = true;
            }
        }

        return retVal;
    }
}
