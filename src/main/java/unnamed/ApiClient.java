package unnamed;

import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.calnenix.leafmanager.App;
import no.calnenix.leafmanager.util.CookieStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form requests to the vehicle service and parses its JSON replies. Cookies the service sets
 * are kept and sent back. The preference "serviceHost" (for example "http://127.0.0.1:8080"), when
 * set, replaces the scheme and host of every URL.
 */
public class ApiClient {
    public static final String SERVICE_HOST_PREFERENCE = "serviceHost";

    private final CookieStore cookieStore = new CookieStore();
    private boolean debug = false;

    /**
     * The region goes with each request as its location code, so the id is not kept.
     */
    public ApiClient(int locationId) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Drops the cookies of the previous session; App clears the session id itself before a login.
     */
    public void prepareLogin() {
        cookieStore.clearCookies();
    }

    /**
     * The service writes and reads its dates in UTC.
     */
    public String getTimeZoneId() {
        return "UTC";
    }

    /**
     * Sends RegionCode, and with withSession the selected VIN and the session id, followed by body
     * (which starts with '&'). Returns the reply as JSON, or null when the reply is not JSON.
     */
    public JSONObject request(App app, String url, String body, String locationCode, boolean withSession) {
        String form = "RegionCode=" + locationCode;
        if (withSession)
            form += "&VIN=" + AccountStore.getInstance().getVin(app) + "&custom_sessionid=" + app.getSessionId();
        form += body;

        String host = PreferenceManager.getDefaultSharedPreferences(app).getString(SERVICE_HOST_PREFERENCE, null);
        if (host != null)
            url = host + url.replaceFirst("^[a-z]+://[^/]+", "");

        try {
            URI uri = new URI(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String cookies = cookieStore.getCookieHeader(uri);
            if (cookies != null)
                connection.setRequestProperty("Cookie", cookies);
            if (debug)
                Log.d("ApiClient", "POST " + url + " " + form);

            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Header names are case-insensitive; CookieStore looks for "Set-Cookie".
            Map<String, List<String>> headers = new HashMap<String, List<String>>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
                    headers.put("Set-Cookie", header.getValue());
            }
            cookieStore.storeCookies(uri, headers);
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    reply.write(buffer, 0, n);
                in.close();
            }
            connection.disconnect();
            String text = reply.toString("UTF-8");
            if (debug)
                Log.d("ApiClient", "Reply " + code + " " + text);
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                return null;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (java.net.URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
