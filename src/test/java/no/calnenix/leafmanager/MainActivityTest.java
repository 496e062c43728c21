/*
 * Builds MainActivity under Robolectric and checks that it has five action bar tabs and starts on
 * page 0. It then checks that selecting tab 2 moves the pager there and shows that page's A/C
 * button.
 */
package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithFiveTabsAndATabShowsItsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idling the main looper runs work posted during setup before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, activity.getSupportActionBar().getTabCount());
        assertEquals(0, activity.pager.getCurrentItem());

        activity.getActionBar().setSelectedNavigationItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.buttonAcOn));
    }
}
