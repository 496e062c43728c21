package no.calnenix.leafmanager;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not part of the test run): launches MainActivity in Robolectric against the vehicle
 * stand-in, signs in, fetches the car's status and writes a PNG of each page under target/pages.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
public class AppStart extends StandInTestBase {
    private static final String[] PAGES = { "Home", "Charge", "Climate", "Pro", "Settings" };

    @Test
    public void start() throws Exception {
        // setup() carries the activity through create, start, resume and visible, so the decor
        // view has a real size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn();
        // Status is fetched once before the loop, so every page is drawn with the car's data.
        runService(UpdateService.class, "no.calnenix.leafmanager.CARWINGS_UPDATE");

        File dir = new File("target/pages");
        dir.mkdirs();
        for (int page = 0; page < PAGES.length; page++) {
            activity.getActionBar().setSelectedNavigationItem(page);
            // Lets the page switch finish before the decor view is drawn.
            idle();
            View root = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this needs the laid-out view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files are numbered from 1: page 0 is written as 1-Home.png.
            File file = new File(dir, (page + 1) + "-" + PAGES[page] + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            assertTrue(file.length() > 0);
            System.out.println("Wrote " + file.getAbsolutePath());
        }
    }
}
