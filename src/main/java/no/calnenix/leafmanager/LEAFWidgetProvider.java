package no.calnenix.leafmanager;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. CarwingsUpdateService draws it; its buttons send these actions to
 * LMBroadcastReceiver, which starts the same services as the pages do.
 */
public class LEAFWidgetProvider extends AppWidgetProvider {
	public static final String updateAction = "no.calnenix.leafmanager.CARWINGS_UPDATE";
	public static final String chargeAction = "no.calnenix.leafmanager.CARWINGS_CHARGE";
	public static final String acOnAction = "no.calnenix.leafmanager.CARWINGS_ACON";
	public static final String acOffAction = "no.calnenix.leafmanager.CARWINGS_ACOFF";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, CarwingsUpdateService.class));
	}
}
