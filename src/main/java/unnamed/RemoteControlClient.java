/*
 * Drives a remote vehicle web service through ApiClient: it logs in, refreshes battery status,
 * starts, stops, schedules and cancels climate control, and starts charging, then parses the JSON
 * replies into an AccountStore and into App-wide state. Each public operation first logs in again
 * when App says a login is needed, sends its request and passes the reply to checkResponse. That
 * method throws on error statuses and sets the needs-login flag on session errors, after which the
 * request is sent once more following a fresh login. Asynchronous commands then poll a result
 * endpoint with the returned resultKey, sleeping the calling thread for many seconds. Progress and
 * failure are reported through App counters (pending updates, last error code, last status code)
 * instead of return values.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import no.calnenix.leafmanager.App;
import no.calnenix.leafmanager.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the Android lint warning for SimpleDateFormat instances built without an explicit
 * Locale, as in parseDate and the request methods.
 */
@SuppressLint("SimpleDateFormat")
public class RemoteControlClient {

	/**
	 * Performs every HTTP request and supplies the time zone ID used for all date formatting and
	 * parsing; login passes false as the last request argument, every later call passes true.
	 */
	private ApiClient api = null;
	/**
	 * Shared application state read and written throughout: the needs-login flag, saved
	 * credentials, location code, session ID, VIN arrays and the progress counters.
	 */
	private App app = null;
	private boolean loggingIn = false;
	private boolean sessionExpired = false;
	private String deviceId;

	public RemoteControlClient(ApiClient api, String deviceId, App app) {
		this.api = api;
		this.deviceId = deviceId;
		this.app = app;
	}

    /**
     * Login to the service
     */public void login(String username, String password) {
		// The two requests below must follow this call: the first fetches baseprm without
		// credentials, the second sends the encrypted password.
		api.prepareLogin();
		JSONObject json;
		String data;
		// Taken before the requests so that parseVehicleInfo fills the store App currently holds.
		AccountStore sessions = app.getAccountStore();
		String locationCode = app.getLocationCode();

        // Get the baseprm
        json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/InitialApp.php", "", locationCode, false);
		checkResponse(json);

		// baseprm is the encryption key for the password; if the reply lacks it, login returns
		// quietly and the needs-login flag keeps its old value.
		String baseprm = getStringField(json, "baseprm");
		if(baseprm != null) {
            // Encrypt the password
            byte[] pb = password.getBytes();
            // Base64.DEFAULT output may contain '+', '/', '=' and a trailing newline, so it is
            // URL-encoded before being sent.
            String passwordEncrypted = blowfishEncrypt( pb, baseprm );

            // Log in
            String encodedUsername = null;
            try {
                // URLEncoder writes spaces as '+' and a literal '+' as %2B, so replacing every '+'
                // turns only the spaces into %20; for example "a b+c" becomes "a+b%2Bc" and then
                // "a%20b%2Bc".
                encodedUsername = URLEncoder.encode(username, "utf-8").replaceAll("\\+", "%20");
                passwordEncrypted = URLEncoder.encode(passwordEncrypted, "utf-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is required on every Java platform, so this branch is not expected to run;
                // if it did, %s would print the text "null".
                e.printStackTrace();
            }
            data = String.format("&UserId=%s&Password=%s", encodedUsername, passwordEncrypted);

            json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/UserLoginRequest.php", data, locationCode, false);
            checkResponse(json);

            // Stores VINs, nicknames, the session ID and possibly a new region code; it throws
            // when no vehicle list is found, so the flag reset below is skipped.
            parseVehicleInfo(json, sessions);
            // Reached only after both replies passed checkResponse and vehicle parsing succeeded.
            app.setNeedsLogin(false);
        }
	}

    /**
     * Blowfish encryption
     * Warning: It uses ECB, which is not a good cypher mode
     *
     * @param value The data to encrypt
     * @param key  The encryption key
     */
    private static String blowfishEncrypt(byte[] value, String key) {
        String rValue;
        if ("" == key) {
            rValue = value.toString();
        } else {
            try {
                // The key's bytes in the default charset form the Blowfish key; PKCS5 padding
                // rounds the input up to whole 8-byte blocks, so a 10-byte password gives 16 bytes
                // of ciphertext and 24 Base64 characters.
                SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(), "Blowfish");
                Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
                rValue = Base64.encodeToString(cipher.doFinal(value), Base64.DEFAULT);
            } catch(Exception e){
                // Any cipher failure yields an empty string, which login then sends as the
                // password.
                rValue = "";
                e.printStackTrace();
            }
        }

        return rValue;
    }

    /**
     * Fetch battery status
     * @throws java.lang.InterruptedException
     */
	public void fetchBatteryStatus(AccountStore sessions) throws InterruptedException {
		// Read once and reused for every request in this update.
		String locationCode = app.getLocationCode();
		// A stored username means the saved credentials can renew the session; without one the
		// update fails at once with the session timeout message and is handed to
		// retryFailedUpdate.
		if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				// Pending-update codes used here: 1 while logging in, 3 while requesting the
				// check, 4 while polling, -1 on failure.
				app.setPendingUpdates(1);
				login(app.getUsername(), app.getPassword());
                // login may replace the account store, so the parameter is refreshed before later
                // parsing writes to it.
                sessions = app.getAccountStore();
			} else {
				app.setLastStatusRes(R.string.session_timeout_error);
				app.setPendingUpdates(-1);
				app.retryFailedUpdate();
				return;
			}
		}


        // If login did not clear the flag, for example because baseprm was missing, control drops
        // to the failure path at the end.
        if(!app.isNeedsLogin()) {
            // Request update
            app.setPendingUpdates(3);

            // This request only starts a refresh; its reply carries the resultKey used to poll for
            // the outcome.
            JSONObject json = api.request(app,"https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/BatteryStatusCheckRequest.php", "", locationCode, true);
            checkResponse(json);

            // Re-login if a new login is necessary
            if(app.isNeedsLogin()) {
                if(app.getUsername().length() > 0) {
                    app.setPendingUpdates(1);
                    login(app.getUsername(), app.getPassword());
                    sessions = app.getAccountStore();

                    app.setPendingUpdates(3);
                    json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/BatteryStatusCheckRequest.php", "", locationCode, true);
                    checkResponse(json);
                } else {
                    app.setLastStatusRes(R.string.session_timeout_error);
                    app.setPendingUpdates(-1);
                    app.retryFailedUpdate();
                    return;
                }
            }

            String resultKey;
            try {
                // getString throws when the key is absent, which ends the update as "no new data".
                resultKey = json.getString("resultKey");
            } catch (JSONException e) {
                e.printStackTrace();
                app.setLastStatusRes(R.string.no_new_data);
                app.setPendingUpdates(-1);
                app.retryFailedUpdate();
                return;
            }

            // Sleep a while
            for (int retry = 1; retry <= 10; retry++) {
                // The delay grows with each try: retry 1 waits 4 s and retry 10 waits 22 s, about
                // 130 s in all before giving up.
                Thread.sleep((retry+1) * 2000);

                // Verify if logging has expired
                if (app.isNeedsLogin()) {
                    if (app.getUsername().length() > 0) {
                        app.setPendingUpdates(1);
                        login(app.getUsername(), app.getPassword());
                        sessions = app.getAccountStore();
                    } else {
                        app.setLastStatusRes(R.string.session_timeout_error);
                        app.setPendingUpdates(-1);
                        app.retryFailedUpdate();
                        return;
                    }
                }

                // Fetch the status update
                app.setPendingUpdates(4);
                String data = String.format("&resultKey=%s", resultKey);

                json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/BatteryStatusCheckResultRequest.php", data, locationCode, true);
                checkResponse(json);

                // If the update was successful, load battery records from server
                Integer flag = getIntField(json, "responseFlag");
                if (flag != null && flag > 0) {
                    // The records reply skips checkResponse; parseBatteryStatusRecords ignores a
                    // reply with no BatteryStatusRecords object.
                    json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/BatteryStatusRecordsRequest.php", "", locationCode, true);
                    parseBatteryStatusRecords(json, sessions);

                    json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/RemoteACRecordsRequest.php", "", locationCode, true);
                    parseRemoteAcRecords(json, sessions);

                    // When update-on-detach is enabled and the store reports a charge level above
                    // zero, another update is scheduled after the configured delay.
                    if (app.isUpdateOnChargeDetached() && sessions.getChargeLevel(app) > 0) {
                        app.scheduleUpdate(app.getUpdateOnChargeDelayMillis());
                    }
                    app.setLastUpdateFailed(false);
                    app.rescheduleAlarms();
                    // Also refreshes the climate-control schedule, so a successful update ends
                    // with battery, A/C and schedule state all current; exceptions from it
                    // propagate to the caller.
                    fetchScheduledAcRemote(sessions);

                    return;
                }
            }
        }

		// Reached when login left the flag set or all ten polls lacked a positive responseFlag.
		app.setLastStatusRes(R.string.no_new_data);
		app.setPendingUpdates(-1);
		app.retryFailedUpdate();
		return;
	}

    /**
     * Request AC remote
     * @param time Time
     * @throws java.lang.InterruptedException
     */
	public void requestAcRemote(AccountStore sessions, Date time) throws InterruptedException {

		// resultPath is set only for immediate requests, the only ones that poll; body stays null
		// if encoding fails.
		String locationCode, path, resultPath = null, body = null;
		JSONObject json;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		// Times are written in the API's time zone, not the device's.
		dateFormat.setTimeZone(TimeZone.getTimeZone(api.getTimeZoneId()));

		// Request AC start/stop at a particular time
		if(time != null) {
			String formatTime = dateFormat.format(time);
			
			// An existing scheduled date selects the update endpoint; otherwise a new schedule is
			// created.
			if(sessions.getScheduledDate(app) == null) {
				path = "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteNewRequest.php";
			} else {
				path = "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteUpdateRequest.php";
			}

			try {
				// The space becomes '+' and then %20, and colons become %3A, so "12:30:00" is sent
				// as "12%3A30%3A00".
				body = String.format("&ExecuteTime=%s", URLEncoder.encode(formatTime, "utf-8").replaceAll("\\+",  "%20"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

        // Request AC start/stop now
		} else {
			path = "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteRequest.php";
			resultPath = "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteResult.php";
			body = "";
		}

		locationCode = app.getLocationCode();

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				// The last error code doubles as progress here: 1 while logging in, 2 while
				// requesting, 3 while polling, -1 on failure.
				app.setLastErrorCode(1);
				login(app.getUsername(), app.getPassword());
				sessions = app.getAccountStore();

			} else {
				app.setLastErrorRes(R.string.session_timeout_error);
				app.setLastErrorCode(-1);
				return;
			}
		}

		// Request AC remote
		app.setLastErrorCode(2);
		json = api.request(app, path, body, locationCode, true);
		checkResponse(json);

		// Re-do login if necessary
		if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				app.setLastErrorCode(1);
				login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();

				app.setLastErrorCode(2);
				json = api.request(app, path, body, locationCode, true);
				checkResponse(json);
			} else {
				app.setLastErrorRes(R.string.session_timeout_error);
				app.setLastErrorCode(-1);
				return;
			}
		}

		String resultKey;
		
		// Only an immediate request returns a resultKey to poll; a timed request instead waits 20
		// s and reads the stored schedule back.
		if(time == null) {
			try {
				resultKey = json.getString("resultKey");				
			} catch (JSONException e) {
				e.printStackTrace();
				app.setLastErrorRes(R.string.no_new_data);
				app.setLastErrorCode(-1);
				return;
			}
			
			body = String.format("&resultKey=%s", resultKey);
			
			// Check if update was successful
			for(int retry = 0; retry < 10; retry++) {			
				// Ten polls of 20 s each allow up to 200 s for the result.
				Thread.sleep(20000);
				app.setLastErrorCode(3);
				json = api.request(app, resultPath, body, locationCode, true);
				checkResponse(json);
				
				Integer flag = getIntField(json, "responseFlag");
				if(flag != null && flag > 0) {
					// The result reply is parsed by parseRemoteAcRecords, which falls back to
					// top-level fields when it has no RemoteACRecords object.
					parseRemoteAcRecords(json, sessions);
					return;
				}
			}

			app.setLastErrorRes(R.string.no_new_data);
			app.setLastErrorCode(-1);
			return;
			
		// Load update result
		} else {
			Thread.sleep(20000);
			fetchScheduledAcRemote(sessions);
		}

		return;
	}

    /**
     * Fetch scheduled AC remote
     */
	public void fetchScheduledAcRemote(AccountStore sessions) {
		JSONObject json;
		String locationCode;
		
		locationCode = app.getLocationCode();
		// No login check happens here, so callers run it after a session has been established;
		// checkResponse throws on error statuses.
		json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/GetScheduledACRemoteRequest.php", "", locationCode, true);
		checkResponse(json);

        // Check if update was successful
        Date executeTime = parseDate(getStringField(json, "ExecuteTime"), true);
		Date targetDate = parseDate(getStringField(json, "TargetDate"), false);
		// A reply without TargetDate clears both stored dates; one with TargetDate but no
		// ExecuteTime stores a null execute date.
		if(targetDate != null) {
			sessions.setScheduledDate(targetDate, app);
			sessions.setExecuteDate(executeTime, app);
		} else {
			sessions.setScheduledDate(null, app);
			sessions.setExecuteDate(null, app);
		}
	}

    /**
     * Request AC remote off
     * @throws java.lang.InterruptedException
     */
	public void requestAcRemoteOff(AccountStore sessions) throws InterruptedException {
		JSONObject json;
		String data, locationCode;
		
		locationCode = app.getLocationCode();

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				app.setLastErrorCode(1);
				login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();
            } else {
				app.setLastErrorRes(R.string.session_timeout_error);
				app.setLastErrorCode(-1);
				return;
			}
		}

		app.setLastErrorCode(2);
		// Same login, request and re-login sequence as requestAcRemote, using error codes 1, 2 and
		// -1.
		json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteOffRequest.php", "", locationCode, true);
		checkResponse(json);

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				app.setLastErrorCode(1);
				login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();

				app.setLastErrorCode(2);
				json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteOffRequest.php", "", locationCode, true);
				checkResponse(json);
			} else {
				app.setLastErrorRes(R.string.session_timeout_error);
				app.setLastErrorCode(-1);
				return;
			}
		}

		String resultKey;
		try {
			resultKey = json.getString("resultKey");				
		} catch (JSONException e) {
			e.printStackTrace();
			app.setLastErrorRes(R.string.no_new_data);
			app.setLastErrorCode(-1);	
			return;
		}
		
		// The resultKey is inserted without URL-encoding.
		data = String.format("&resultKey=%s", resultKey);
		
		// Check if update was successful
		for(int retry = 0; retry < 10; retry++) {
            // Ten polls of 20 s each, up to 200 s, before reporting "no new data".
            Thread.sleep(20000);
			app.setLastErrorCode(3);
			json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteOffResult.php", data, locationCode, true);
			checkResponse(json);

            // If update was sucessful, read the AC state from the result
            Integer flag = getIntField(json, "responseFlag");
			if(flag != null && flag > 0) {
				// A confirmed stop is read back from the result reply so the stored A/C state
				// matches the vehicle.
				parseRemoteAcRecords(json, sessions);
				return;
			}
		}

		app.setLastErrorRes(R.string.no_new_data);
		app.setLastErrorCode(-1);	
		return;
	}

    /**
     * Request AC remote cancel
     * @throws java.lang.InterruptedException
     */
	public void cancelAcRemote(AccountStore sessions) throws InterruptedException {
		JSONObject json;
		String locationCode;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		dateFormat.setTimeZone(TimeZone.getTimeZone(api.getTimeZoneId()));

		locationCode = app.getLocationCode();

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				app.setLastErrorCode(1);
				login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();

			} else {
				app.setLastErrorRes(R.string.session_timeout_error);
				app.setLastErrorCode(-1);
				return;
			}
		}
		
		app.setLastErrorCode(2);
		// The cancel reply carries no resultKey; the outcome is judged only by re-reading the
		// schedule.
		json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteCancelRequest.php", "", locationCode, true);
		checkResponse(json);

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				app.setLastErrorCode(1);
				login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();

				app.setLastErrorCode(2);
				json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/ACRemoteCancelRequest.php", "", locationCode, true);
				checkResponse(json);			
			} else {
				app.setLastErrorRes(R.string.session_timeout_error);
				app.setLastErrorCode(-1);
				return;
			}
		}

        // Get the schedule
        Thread.sleep(20000);
		// Runs after a 20 s wait; if the service no longer reports a TargetDate, both stored
		// schedule dates are cleared.
		fetchScheduledAcRemote(sessions);	
	}

    /**
     * Request remote charging
     */
	public void requestRemoteCharging(AccountStore sessions, Date time) {
		
		JSONObject json;
		String locationCode, body = "";

		locationCode = app.getLocationCode();

		// A charge timer sends its start as ExecuteTime, written as for the A/C timer.
		if(time != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone(api.getTimeZoneId()));
			// Only the space is escaped as %20; the remaining characters of the time are sent as
			// formatted.
			body = "&ExecuteTime=" + dateFormat.format(time).replace(" ", "%20");
		}

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				// Unlike the A/C methods, progress and errors go to the last status code and last
				// message, with the same 1, 2, -1 meanings.
				app.setLastStatusCode(1);
				login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();

			} else {
				app.setLastMessage(app.getString(R.string.session_timeout_error));
				app.setLastStatusCode(-1);
				return;
			}
		}

        app.setLastStatusCode(2);
		// No result polling follows; the method returns once the request passes checkResponse.
		json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/BatteryRemoteChargingRequest.php", body, locationCode, true);
		checkResponse(json);

        // Verify that logging in is necessary
        if(app.isNeedsLogin()) {
			if(app.getUsername().length() > 0) {
				app.setLastStatusCode(1);
                login(app.getUsername(), app.getPassword());
                sessions = app.getAccountStore();

				app.setLastStatusCode(2);
				json = api.request(app, "https://gdcportalgw.its-mo.com/gworchest_160803EC/gdc/BatteryRemoteChargingRequest.php", body, locationCode, true);
				checkResponse(json);
			} else {
				app.setLastMessage(app.getString(R.string.session_timeout_error));
				app.setLastStatusCode(-1);
				return;
			}
		}
	}

    /**
     * Update status (not implemented)
     */
	public void updateStatus(AccountStore sessions, boolean force) {
		
	}

    /**
     * Parse vehicle information
     */
	private void parseVehicleInfo(JSONObject json, AccountStore sessions) {
		try {
            int rescount = 0;
			// Three reply layouts are tried in order: a top-level vehicleInfo array, one nested in
			// VehicleInfoList, and a single VehicleInfo inside CustomerInfo.
			JSONArray vehicles = getArrayField(json, "vehicleInfo");
			if(vehicles == null) {
				JSONObject set = getObjectField(json, "VehicleInfoList");
				if(set != null) {
					vehicles = getArrayField(set, "vehicleInfo");
				}
			}

			if(vehicles == null) {
				JSONObject info = getObjectField(json, "CustomerInfo");
				if(info != null) {
					JSONObject item = getObjectField(info, "VehicleInfo");
					if(item != null) {
						// The single vehicle is wrapped in a one-element array, and its Nickname
						// and VIN are copied to the lower-case keys parseVehicle reads.
						vehicles = new JSONArray();
						item.put("nickname", getStringField(info, "Nickname"));
						item.put("vin", getStringField(item, "VIN"));
						vehicles.put(item);
					}
				}
			}

			if(vehicles == null) {
				// Thrown inside the try and rewrapped by the catch below, so callers see a
				// RuntimeException either way.
				throw new RuntimeException("Unable to find VIN in login data");
			}

			rescount = vehicles.length();
			if(rescount > 0) {
				// A changed vehicle count could leave the selected index out of range, so
				// selection resets to the first vehicle.
				if(rescount != app.getVinCount()) {
					app.setSelectedVin(0);
				}

				// The arrays must be sized before parseVehicle writes each index, and are saved
				// only after all entries are filled.
				app.allocateVinArrays(rescount);
				for(int i = 0; i < rescount; i++) {
					parseVehicle(vehicles.getJSONObject(i), sessions, i);
				}
				app.saveVinArrays();

				// The session ID comes from the first vehicle only; a missing custom_sessionid
				// makes getString throw and login fail.
				String sessionid = vehicles.getJSONObject(0).getString("custom_sessionid");
			    // Stored already URL-encoded, so it is not encoded again when used in later
			    // requests.
			    sessionid = URLEncoder.encode(sessionid, "utf-8").replaceAll("\\+",  "%20");

                app.setSessionId(sessionid, true);
			}

            // Update location code of server region
            JSONObject customerInfo = getObjectField(json, "CustomerInfo");
			if(customerInfo != null) {
				String code = getStringField(customerInfo, "RegionCode");
				if(code != null && !code.equals(app.getLocationCode())) {
					app.setLocationCode(code);
				}
			}
		} catch (Exception e) {
	        throw new RuntimeException(e);
		}
	}

    /**
     * Parse battery status records
     */
	private void parseBatteryStatusRecords(JSONObject json, AccountStore sessions) {
		JSONObject status;
		try {
			status = getObjectField(json, "BatteryStatusRecords");
			if(status != null) {
				parseBatteryStatus(status, sessions);
			}
		} catch (Exception e) {
	        throw new RuntimeException(e);
		}
	}

    /**
     * Verify response from server for errors
     */
	private void checkResponse(JSONObject json) {
		// A null reply is treated as a server failure and thrown before any field is read.
		if(json == null) {
			throw new RuntimeException("Invalid response from server");
		}
		
		int status;
		try {		
			// A reply without a readable status marks the session as needing login and throws
			// ApiException with -1.
			status = json.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
			app.setNeedsLogin(true);
			throw new ApiException(-1);
		}
		
		switch (status) {
		case 200:
            // success
            break;
		// 404 sets the flag but does not throw, so each caller must check isNeedsLogin after this
		// call returns.
		case 404:
            // resource not found, log in again
            app.setNeedsLogin(true);
			break;
		// -2010 both sets the flag and throws, so the callers' re-login branches are not reached
		// for this status.
		case -2010:
            // new login required
            app.setNeedsLogin(true);
			throw new ApiException(status);
		default:
			// ErrorMessage is preferred over message; the ApiException thrown with it is not a
			// JSONException, so it leaves this method, while without either text the numeric
			// status is thrown.
			String error = null;
			try {
				if(json.has("ErrorMessage")) {
					error = json.getString("ErrorMessage");
				} else if(json.has("message")) {
					error = json.getString("message");
				}
				
				if(error != null) {
					throw new ApiException(error);
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			throw new ApiException(status);
		}
	}

    /**
     * Parse vehicle information
     */
	private void parseVehicle(JSONObject vinfo, AccountStore sessions, int index) {
		String field;
		field = getStringField(vinfo, "nickname");
		if(field != null) {
			// Only the selected vehicle is written to the account store, but every vehicle is
			// written to App's per-index arrays.
			if(index == app.getSelectedVin()) {
				sessions.setNickname(field.trim(), app);
			}

			app.setNickname(field.trim(), index);
		}

		field = getStringField(vinfo, "vin");
		if(field != null) {
			if(index == app.getSelectedVin()) {
				sessions.setVin(field.trim(), app);
			}

			app.setVin(field.trim(), index);
		}
	}

    /**
     * Parse remote AC records
     */
	private void parseRemoteAcRecords(JSONObject json, AccountStore sessions) {
		JSONObject status;
		Date date = null;
		
		// Two layouts are handled: a RemoteACRecords object, or flat top-level fields as in the
		// action result replies.
		status = getObjectField(json, "RemoteACRecords");
		if(status == null) {			
				int duration = 0;
				String operation = "", result = "";
				try {
					operation = getStringField(json, "operationResult");
					// getStringField returns null for absent keys, and "equals" checks below treat
					// null as "off".
					result = getStringField(json, "hvacStatus");
					date = parseDate(getStringField(json, "timeStamp"), true);

					if (json.has("acContinueTime")) {
						duration = json.getInt("acContinueTime");
					} else {
						// acContinueTime is in minutes, defaulting to 15 when absent, and is
						// stored in seconds: 15 becomes 900.
						duration = 15;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A/C counts as on only when the operation is one of the three start values and
				// hvacStatus is "ON"; anything else records it as off at the given time.
				if (("START".equals(operation) || ("START_BATTERY".equals(operation)) || ("START_QUICK").equals(operation)) && "ON".equals(result)) {
					sessions.setAcOn(true, app);
					sessions.setAcOnDate(date, app);
					sessions.setAcOffDate(null, app);
					sessions.setAcDuration(duration * 60, app);
				} else {
					sessions.setAcOn(false, app);
					sessions.setAcOnDate(null, app);
					sessions.setAcOffDate(date, app);
					sessions.setAcDuration(0, app);
				}
		} else {
			int duration = 0;
			String operation = "", result = "";
			try {
				operation = status.getString("OperationResult");
				result = status.getString("RemoteACOperation");
				// This layout writes the time as a US month name, day, year and 12-hour time with
				// AM/PM, and gives the duration already in seconds.
				date = parseLocaleDate(status.getString("ACStartStopDateAndTime"), false);
				duration = status.getInt("ACDurationPluggedSec");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (("START".equals(operation) || ("START_BATTERY".equals(operation)) || ("START_QUICK").equals(operation)) && "START".equals(result)) {
				sessions.setAcOn(true, app);
				sessions.setAcOnDate(date, app);
				sessions.setAcOffDate(null, app);
				sessions.setAcDuration(duration, app);
			} else {
				sessions.setAcOn(false, app);
				sessions.setAcOnDate(null, app);
				sessions.setAcOffDate(date, app);
				sessions.setAcDuration(0, app);
			}
		}
	}

    /**
     * Parse battery status
     */
	private void parseBatteryStatus(JSONObject batteryRecords, AccountStore sessions) {
		Date date;
		Integer capacity;
		String field, field2;

		// Each field is optional and an absent one keeps the store's previous value, except SOC,
		// which is always written and becomes null when missing.
		field = getStringField(batteryRecords, "PluginState");
		if(field != null) {
			sessions.setPluginState(field, app);
		}

		field = getStringField(batteryRecords, "NotificationDateAndTime");
		if(field != null) {
			date = parseDate(field, false);
			sessions.setUpdated(date, app);
		}

		field = getStringField(batteryRecords, "CruisingRangeAcOn");
		if(field != null) {
			// Decimal text is rounded to the nearest whole number: "123.6" becomes 124;
			// non-numeric text throws NumberFormatException.
			capacity = Math.round(Float.parseFloat(field.trim()));
			sessions.setCruisingRangeAcOn(capacity, app);
		}

		field = getStringField(batteryRecords, "CruisingRangeAcOff");
		if(field != null) {
			capacity = Math.round(Float.parseFloat(field.trim()));
			sessions.setCruisingRangeAcOff(capacity, app);
		}

		JSONObject battery = getObjectField(batteryRecords, "BatteryStatus");
		if(battery != null) {
			capacity = getIntField(battery, "BatteryCapacity");
			if(capacity != null) {
				// Values below 1 are replaced with 12.
				if(capacity.intValue() < 1) {
					capacity = 12;
				}
				sessions.setBatteryCapacity(capacity.intValue(), app);
			}

			capacity = getIntField(battery, "BatteryRemainingAmount");
			if(capacity != null) {
				sessions.setBatteryRemaining(capacity.intValue(), app);
			}

			field = getStringField(battery, "BatteryChargingStatus");
			if(field != null) {
				sessions.setChargeState(field.trim(), app);
			}

			JSONObject soc = getObjectField(battery, "SOC");
			if(soc != null) {
				field = getStringField(soc, "Display");
				field2 = getStringField(soc, "Value");
			} else {
				field = null;
				field2 = null;
			}

			sessions.setSocDisplay(field, app);
			sessions.setSocValue(field2, app);
		}
	}

    /**
     * Parses date
     */
	private Date parseDate(String input, boolean seconds) {
		// Null or blank input yields null so optional date fields can be passed straight in.
		if(input == null)
			return null;

		input = input.trim();
		if(input.length() < 1)
			return null;

		String format;
		Date result;
		
		// true selects "yyyy-MM-dd HH:mm:ss", false selects "yyyy/MM/dd HH:mm"; the text must
		// match the chosen pattern.
		if(seconds) {
			format = "yyyy-MM-dd HH:mm:ss";
		} else {
			format = "yyyy/MM/dd HH:mm";
		}	
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Parsed in the API's time zone so the resulting instant matches the server's wall-clock
		// time.
		dateFormat.setTimeZone(TimeZone.getTimeZone(api.getTimeZoneId()));
	
	
		try {
			result = dateFormat.parse(input);
		} catch (ParseException e) {
			// A mismatched format becomes an unchecked exception that aborts the calling parser.
			throw new RuntimeException(e);				
		}
		
		return result;
	}
	
	/**
	 * Same contract as parseDate but for English month-name dates with 12-hour time and AM/PM,
	 * parsed in Locale.US so month names and AM/PM are read in English whatever the device locale.
	 */
	private Date parseLocaleDate(String input, boolean seconds) {
		if(input == null)
			return null;

		input = input.trim();
		if(input.length() < 1)
			return null;

		String format;
		Date result;
		
		if(seconds) {
			format = "MMM d, yyyy h:mm:ss a";
		} else {
			format = "MMM d, yyyy h:mm a";
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone(api.getTimeZoneId()));
	
	
		try {
			result = dateFormat.parse(input);
		} catch (ParseException e) {
			throw new RuntimeException(e);				
		}
		
		return result;
	}	

    /**
     * Attempt to get a string field from json
     */
	private String getStringField(JSONObject json, String key) {
		String result = null;
		
		// An absent key or null object yields null; org.json's getString turns non-string values
		// such as numbers into text.
		if(json != null && json.has(key)) {
			try {
				result = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

    /**
     * Attempt to get an integer field from json
     */
	private Integer getIntField(JSONObject json, String key) {
		Integer result = null;
		
		if(json != null && json.has(key)) {
			try {
				// org.json's getInt also accepts numeric strings; other text throws, which is
				// logged and gives null.
				result = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

    /**
     * Attempt to get an array field from the json
     */
	private JSONArray getArrayField(JSONObject json, String key) {
		JSONArray result = null;
		
		if(json != null && json.has(key)) {
			try {
				// A key holding something other than an array throws, which is logged and gives
				// null, so callers fall back to other layouts.
				result = json.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

    /**
     * Attempt to get an object field from the json
     */
	private JSONObject getObjectField(JSONObject json, String key) {
		JSONObject result = null;
		
		if(json != null && json.has(key)) {
			try {
				// A key holding something other than an object gives null after logging, the same
				// as an absent key.
				result = json.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
