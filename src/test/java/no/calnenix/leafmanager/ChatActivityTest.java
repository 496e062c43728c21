/*
 * Checks ChatActivity's logged-in query: launched with a bundle that asks QUERY_LOGGEDIN, the
 * activity must finish during create with RESULT_OK and return a RESULT_LOGGEDIN boolean.
 */
package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatActivityTest extends StandInTestBase {

    /**
     * The result extra defaults to false, so a missing answer counts as not signed in.
     */
    private boolean askLoggedIn() {
        Bundle query = new Bundle();
        query.putBoolean("no.calnenix.leafmanager.bundle.QUERY_LOGGEDIN", true);
        Intent intent = new Intent().setClassName(app, ChatActivity.class.getName())
                .putExtra("no.calnenix.leafmanager.intent.QUERY_BUNDLE", query);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBooleanExtra("no.calnenix.leafmanager.RESULT_LOGGEDIN", false);
    }

    @Test
    public void answersWhetherAVehicleIsSignedIn() {
        // False before any sign-in, and true once MainActivity is set up and signIn has run.
        assertFalse(askLoggedIn());
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        assertTrue(askLoggedIn());
    }
}
