/*
 * Checks purchases on the Settings page (pager page 4) using BillingStore's test hooks. An unpaid
 * purchase attempt fails with an error toast and grants nothing. A widget purchase marked as owned
 * before start unlocks both features and disables both buttons.
 */
package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.vending.billing.BillingStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends StandInTestBase {

    private View settingsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.pager.setCurrentItem(4, false);
        idle();
        return SettingsFragment.instance.getView();
    }

    @Test
    public void purchaseFromSettingsFailsUnpaid() {
        View page = settingsPage();
        View disableAds = page.findViewById(R.id.buttonDisableAds);
        assertTrue(disableAds.isEnabled());

        // With nothing paid for, the purchase fails, so the button stays enabled and neither
        // feature is granted.
        disableAds.performClick();
        idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
        assertFalse(app.hasNoAds());
        assertFalse(app.hasWidget());
        assertTrue(SettingsFragment.instance.getView().findViewById(R.id.buttonDisableAds).isEnabled());
    }

    @Test
    public void ownedWidgetIsAppliedAtStart() {
        BillingStore.markOwnedForTest("leaf_widget");
        View page = settingsPage();

        assertTrue(app.hasWidget());
        // Owning leaf_widget also turns on the no-ads feature.
        assertTrue(app.hasNoAds());
        assertFalse(page.findViewById(R.id.buttonEnableWidget).isEnabled());
        assertFalse(page.findViewById(R.id.buttonDisableAds).isEnabled());
    }
}
