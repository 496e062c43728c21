// Stand-in for Play Services: a client of the local Drive stand-in. It connects when the app's
// Drive folder can be made, and tells its listeners at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored: the client always works on its local folder, whatever APIs or scopes are asked
         * for.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private File folder;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    /**
     * Runs the callbacks at once on the calling thread. Play Services connects asynchronously and
     * reports back later.
     */
    public void connect() {
        File dir = new File(context.getFilesDir(), "drive");
        if (dir.isDirectory() || dir.mkdirs()) {
            folder = dir;
            for (ConnectionCallbacks listener : callbacks)
                listener.onConnected(null);
        } else {
            for (OnConnectionFailedListener listener : failedListeners)
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
        }
    }

    public boolean isConnected() {
        return folder != null;
    }

    public void disconnect() {
        folder = null;
    }

    /** The folder that holds this client's Drive files while connected. */
    public File getFolder() {
        return folder;
    }
}
