package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

public class DriveLogTest extends StandInTestBase {

    private File driveFolder() {
        return new File(app.getFilesDir(), "drive");
    }

    private void logTwoEvents() throws Exception {
        app.logEvent(new Date(), R.string.event_ac_on, "OK");
        // The pause gives the two events different Date values.
        Thread.sleep(5);
        app.logEvent(new Date(), R.string.event_ac_off, "OK");
        fireDueAlarms();
    }

    @Test
    public void loggedEventsAreAppendedToTheVehiclesFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn();
        activity.pager.setCurrentItem(4, false);
        idle();
        // Page 4 holds SettingsFragment, and ticking this box is what turns the Drive log on.
        SettingsFragment.instance.getView().findViewById(R.id.checkBoxGoogleDrive).performClick();

        logTwoEvents();

        assertEquals(VIN + ".txt\ntext/plain\n", new String(Files.readAllBytes(new File(driveFolder(), "1.meta").toPath()), StandardCharsets.UTF_8));
        List<String> lines = Files.readAllLines(new File(driveFolder(), "1").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // The text before the first semicolon is cut off, so only the quoted event name and result
        // are compared.
        assertEquals("\"A/C on\";\"OK\"", lines.get(0).substring(lines.get(0).indexOf(';') + 1));
        assertEquals("\"A/C off\";\"OK\"", lines.get(1).substring(lines.get(1).indexOf(';') + 1));
        assertEquals("DriveId:1", app.getFileId());
    }

    @Test
    public void nothingIsWrittenWithDriveOff() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();

        logTwoEvents();

        assertFalse(driveFolder().exists());
    }
}
