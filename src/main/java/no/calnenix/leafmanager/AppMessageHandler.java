/*
 * Handles app messages on the handler's thread. Only message 1 is acted on: it refreshes the main
 * activity's ads when that activity exists, and otherwise starts the update service; other codes
 * are ignored.
 */
package no.calnenix.leafmanager;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class AppMessageHandler extends Handler {
    final App app;

    AppMessageHandler(App app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (app.mainActivity != null) {
                    app.mainActivity.refreshAds();
                } else {
                    Intent intent = new Intent(app.getApplicationContext(), CarwingsUpdateService.class);
                    app.startService(intent);
                }
                break;
        }
    }
}
