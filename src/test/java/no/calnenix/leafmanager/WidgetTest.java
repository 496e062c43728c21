/*
 * Robolectric tests of the home-screen widget. Each test places one widget with placeWidget, which
 * draws it through CarwingsUpdateService.updateWidgets, and then reads the drawn views by id.
 * Whether the widget is bought comes from BillingStore, which reports nothing owned until
 * markOwnedForTest is called, so the last test sees the unbought widget. The two owned-widget
 * tests set up MainActivity, sign in and run UpdateService before the widget is drawn.
 */
package no.calnenix.leafmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

public class WidgetTest extends StandInTestBase {

    /** Places the widget and lets CarwingsUpdateService draw it. */
    private View placeWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(LEAFWidgetProvider.class, R.layout.widget);
        // Creating the widget must start CarwingsUpdateService, and this line checks that.
        // Robolectric only records started services and does not run them, so the service is built
        // here and updateWidgets is called by hand.
        assertEquals(CarwingsUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(CarwingsUpdateService.class).create().get().updateWidgets();
        return widgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void ownedWidgetShowsTheCar() {
        BillingStore.markOwnedForTest("leaf_widget");
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        runService(UpdateService.class, "no.calnenix.leafmanager.CARWINGS_UPDATE");
        // Metric units are switched on before drawing, which is why the range is expected in km.
        app.setMetric(true);

        View widget = placeWidget();

        assertEquals("110km", text(widget, R.id.txtChargeWidget));
        ImageView bar9 = (ImageView) widget.findViewById(R.id.ImageViewSOC09);
        ImageView bar10 = (ImageView) widget.findViewById(R.id.ImageViewSOC10);
        // Each bar is checked by the drawable resource its image was made from: bar 9 must be
        // filled and bar 10 empty.
        assertEquals(R.drawable.filled9, shadowOf(bar9.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.empty, shadowOf(bar10.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.buttonUpdateWidget).getVisibility());

        // Clicking the update button sends a broadcast. The newest broadcast is handed to
        // LMBroadcastReceiver by hand, and that receiver must start UpdateService.
        widget.findViewById(R.id.buttonUpdateWidget).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        new LMBroadcastReceiver().onReceive(app, broadcasts.get(broadcasts.size() - 1));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withAStateOfChargeTheAmountCountsTwentiethsOfABar() {
        BillingStore.markOwnedForTest("leaf_widget");
        Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        // The remaining battery is changed before the update, and a stored state of charge of 75
        // is set after it. The bars must still come out as bar 9 filled and bar 10 empty.
        car.batteryRemaining = 180;
        runService(UpdateService.class, "no.calnenix.leafmanager.CARWINGS_UPDATE");
        app.getAccountStore().setSocValue("75", app);

        View widget = placeWidget();

        assertEquals(R.drawable.filled9, shadowOf(((ImageView) widget.findViewById(R.id.ImageViewSOC09)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.empty, shadowOf(((ImageView) widget.findViewById(R.id.ImageViewSOC10)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutThePurchaseTheButtonsAreDisabled() {
        View widget = placeWidget();

        // Without the purchase, the charge text shows the Buy_widget string instead of a range.
        assertEquals(app.getString(R.string.Buy_widget), text(widget, R.id.txtChargeWidget));
        // Every action button must be GONE, and only the disabled copy of the update button is
        // visible.
        for (int id : new int[] { R.id.buttonUpdateWidget, R.id.buttonChargeWidget, R.id.buttonACOnWidget, R.id.buttonACOffWidget })
            assertEquals(View.GONE, widget.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.buttonUpdateWidget_disabled).getVisibility());
    }
}
