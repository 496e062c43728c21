/*
 * Keeps one shared, in-memory copy of a vehicle account's last known state, backed by the app's
 * default SharedPreferences. Each getter loads its field from preferences the first time it finds
 * the field's not-loaded marker, then serves the cached copy. Each setter first calls its getter
 * and returns early when the value is unchanged; otherwise it updates the field and commits the
 * new value. Dates are written as UTC text in the pattern yyyy-MM-dd'T'HH:mm:ss with a trailing Z
 * appended. getChargeLevel, getStatusText and getRemainingRange derive display values from the
 * stored charge, plugin and range entries.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import no.calnenix.leafmanager.App;
import no.calnenix.leafmanager.R;

/**
 * Every SimpleDateFormat here is built with an explicit pattern and the default locale, so Android
 * lint's implied-locale warning is silenced for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class AccountStore {
    /**
     * String fields use "?" as the not-loaded marker. Once loaded they hold the stored text, or an
     * empty string when the key is unset, so preferences are read only once unless the stored text
     * is itself "?".
     */
    private String   vin_               = "?";
    private String   nickname_          = "?";
    /**
     * Int fields use -1 as the not-loaded marker. A stored value of -1 looks the same as the
     * marker, so it is read from preferences again on every call.
     */
    private int      batteryCapacity_   = -1;
    private int      batteryRemaining_  = -1;
    private int      spareInt1_         = -1;
    private int      spareInt2_         = -1;
    private String   chargeState_       = "?";
    private String   pluginState_       = "?";
    /**
     * Date fields use null as the not-loaded marker. A missing key or an unparsable string leaves
     * them null, so the next getter call reads preferences again.
     */
    private Date     updated_           = null;
    private Date     scheduledDate_     = null;
    private Date     executeDate_       = null;
    private boolean  acOn_              = false;
    /**
     * A separate flag is needed because false is both a valid stored value and the field's initial
     * value, so it cannot serve as the marker.
     */
    private boolean  acOnLoaded_        = false;
    /**
     * Null means not loaded, and an absent key keeps it null, so getSocDisplay rereads preferences
     * on each call until a value is stored.
     */
    private String   socDisplay_        = null;
    private String   socValue_          = null;
    private Date     acOnDate_          = null;
    private Date     acOffDate_         = null;
    private int      acDuration_        = -1;
    private int      cruisingRangeAcOn_ = -1;
    private int      cruisingRangeAcOff_= -1;
    private String   plannerRoute_      = null;
    private boolean  routePlannerEnabled_ = false;
    /**
     * Plays the same role for routePlannerEnabled_ that acOnLoaded_ plays for acOn_.
     */
    private boolean  routePlannerLoaded_  = false;

    /**
     * The single shared instance, created by the first getInstance call.
     */
    private static AccountStore instance = null;

    private AccountStore() {
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static  synchronized AccountStore getInstance() {
        if (instance == null)
            instance = new AccountStore();
        return instance;
    }

    /**
     * Loads "batteryRemaining" on first use, defaulting to 0 when unset, so callers see 0 rather
     * than the -1 marker.
     */
    public int getBatteryRemaining(Context context) {
        if (batteryRemaining_ == -1) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            batteryRemaining_ = preferences.getInt("batteryRemaining", 0);
        }
        return batteryRemaining_;
    }

    /**
     * Same lazy load for "cruisingRangeAcOn", defaulting to 0.
     */
    public int getCruisingRangeAcOn(Context context) {
        if (cruisingRangeAcOn_ == -1) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            cruisingRangeAcOn_ = preferences.getInt("cruisingRangeAcOn", 0);
        }
        return cruisingRangeAcOn_;
    }

    /**
     * Same lazy load for "cruisingRangeAcOff", defaulting to 0. getRemainingRange reads the range
     * through this getter.
     */
    public int getCruisingRangeAcOff(Context context) {
        if (cruisingRangeAcOff_ == -1) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            cruisingRangeAcOff_ = preferences.getInt("cruisingRangeAcOff", 0);
        }
        return cruisingRangeAcOff_;
    }

    /**
     * Loads "vin" once; an unset key yields an empty string, which also ends the "?" marker state.
     */
    public String getVin(Context context) {
        if (vin_.equals("?")) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            vin_ = preferences.getString("vin", "");
        }
        return vin_;
    }

    public String getNickname(Context context) {
        if (nickname_.equals("?")) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            nickname_ = preferences.getString("nickname", "");
        }
        return nickname_;
    }

    /**
     * Unlike the other int getters, an unset capacity defaults to 12 rather than 0.
     */
    public int getBatteryCapacity(Context context) {
        if (batteryCapacity_ == -1) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            batteryCapacity_ = preferences.getInt("batteryCapacity", 12);
        }
        return batteryCapacity_;
    }

    /**
     * getChargeLevel and getStatusText read the charge state through this getter, so both see the
     * cached value.
     */
    public String getChargeState(Context context) {
        if (chargeState_.equals("?")) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            chargeState_ = preferences.getString("chargeState", "");
        }
        return chargeState_;
    }

    public String getPluginState(Context context) {
        if (pluginState_.equals("?")) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            pluginState_ = preferences.getString("pluginState", "");
        }
        return pluginState_;
    }

    /**
     * Parses the stored text in UTC. The trailing Z written by the setter is outside the pattern,
     * and DateFormat.parse(String) does not require the whole string to be consumed, so the stored
     * text still parses.
     */
    public Date getUpdated(Context context) {
        if (updated_ == null) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            String str = preferences.getString("updated", null);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The zone must match the one the setters format with; otherwise the parsed instant
            // would shift by the device's offset.
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            if (str == null)
                updated_ = null;
            else try {
                // On ParseException the field stays null and null is returned, so the parse is
                // retried on the next call.
                updated_ = isoFormat.parse(str);
            }
            catch (ParseException e) {
            }
        }
        return updated_;
    }

    /**
     * Loads "acOn" once, defaulting to false, and marks it loaded so later calls skip preferences.
     */
    public boolean isAcOn(Context context) {
        if (!acOnLoaded_) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            acOn_ = preferences.getBoolean("acOn", false);
            acOnLoaded_ = true;
        }
        return acOn_;
    }

    /**
     * Same load-and-parse path as getUpdated, for the "acOnDate" key.
     */
    public Date getAcOnDate(Context context) {
        if (acOnDate_ == null) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            String str = preferences.getString("acOnDate", null);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            if (str == null)
                acOnDate_ = null;
            else try {
                acOnDate_ = isoFormat.parse(str);
            }
            catch (ParseException e) {
            }
        }
        return acOnDate_;
    }

    /**
     * Same load-and-parse path as getUpdated, for the "acOffDate" key.
     */
    public Date getAcOffDate(Context context) {
        if (acOffDate_ == null) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            String str = preferences.getString("acOffDate", null);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            if (str == null)
                acOffDate_ = null;
            else try {
                acOffDate_ = isoFormat.parse(str);
            }
            catch (ParseException e) {
            }
        }
        return acOffDate_;
    }

    /**
     * Loads "acDuration" once, defaulting to 0 when unset.
     */
    public int getAcDuration(Context context) {
        if (acDuration_ == -1) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            acDuration_ = preferences.getInt("acDuration", 0);
        }
        return acDuration_;
    }

    /**
     * Skips the write only when a non-null date equals the stored one, so a null date always goes
     * through. The getUpdated call also loads the cache before updated_ is overwritten.
     */
    void setUpdated(Date date, Context context) {
        if (date != null &&
            date.equals(this.getUpdated(context)))
        return;
        updated_ = date;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (date != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            // The Z suffix marks the time as UTC; getUpdated still parses this text because its
            // pattern stops before the Z.
            editor.putString("updated", isoFormat.format(date) + "Z");
        }
        else {
            // Putting null into a SharedPreferences editor removes the key, so the next getUpdated
            // finds no string and returns null.
            editor.putString("updated", null);
        }
        // commit writes to storage synchronously on the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }

    /**
     * state must be non-null, since equals is called on it. Calling the getter first compares
     * against the persisted value rather than the "?" marker.
     */
    void setPluginState(String state, Context context) {
        if (state.equals(this.getPluginState(context)))
            return;
        pluginState_ = state;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pluginState", state);
        editor.commit();
    }

    /**
     * Same compare-then-commit pattern as setPluginState, for "chargeState", which getChargeLevel
     * later reads.
     */
    void setChargeState(String state, Context context) {
        if (state.equals(this.getChargeState(context)))
            return;
        chargeState_ = state;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("chargeState", state);
        editor.commit();
    }

    /**
     * vin must be non-null for the equals call; an unchanged value causes no write.
     */
    public void setVin(String vin, Context context) {
        if (vin.equals(this.getVin(context)))
            return;
        vin_ = vin;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("vin", vin);
        editor.commit();
    }

    public void setNickname(String nickname, Context context) {
        if (nickname.equals(this.getNickname(context)))
            return;
        nickname_ = nickname;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * Compares with the stored capacity, which is 12 when never set. Setting 12 on a fresh install
     * therefore writes nothing.
     */
    void setBatteryCapacity(int capacity, Context context) {
        if (capacity == this.getBatteryCapacity(context))
            return;
        batteryCapacity_ = capacity;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("batteryCapacity", capacity);
        editor.commit();
    }

    /**
     * On a fresh install the getter yields 0, so setting 0 returns early and leaves the key unset.
     */
    void setBatteryRemaining(int remaining, Context context) {
        if (remaining == this.getBatteryRemaining(context))
            return;
        batteryRemaining_ = remaining;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("batteryRemaining", remaining);
        editor.commit();
    }

    void setCruisingRangeAcOn(int range, Context context) {
        if (range == this.getCruisingRangeAcOn(context))
            return;
        cruisingRangeAcOn_ = range;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cruisingRangeAcOn", range);
        editor.commit();
    }

    void setCruisingRangeAcOff(int range, Context context) {
        if (range == this.getCruisingRangeAcOff(context))
            return;
        cruisingRangeAcOff_ = range;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cruisingRangeAcOff", range);
        editor.commit();
    }

    /**
     * isAcOn must run before acOn_ is assigned. Otherwise the comparison would see the new value
     * and skip the write, leaving preferences stale.
     */
    void setAcOn(boolean on, Context context) {
        if (on == this.isAcOn(context))
            return;
        acOn_ = on;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("acOn", on);
        editor.commit();
    }

    /**
     * Same rules as setUpdated, for "acOnDate": a null date always removes the key, and a non-null
     * date writes only when it differs.
     */
    void setAcOnDate(Date date, Context context) {
        if (date != null &&
            date.equals(this.getAcOnDate(context)))
            return;
        acOnDate_ = date;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (date != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            editor.putString("acOnDate", isoFormat.format(date) + "Z");
        }
        else {
            editor.putString("acOnDate", null);
        }
        editor.commit();
    }

    /**
     * Same rules as setUpdated, for "acOffDate".
     */
    public void setAcOffDate(Date date, Context context) {
        if (date != null &&
            date.equals(this.getAcOffDate(context)))
            return;
        acOffDate_ = date;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (date != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            editor.putString("acOffDate", isoFormat.format(date) + "Z");
        }
        else {
            editor.putString("acOffDate", null);
        }
        editor.commit();
    }

    /**
     * Compares against the stored duration, which is 0 when unset, before committing.
     */
    void setAcDuration(int duration, Context context) {
        if (duration == this.getAcDuration(context))
            return;
        acDuration_ = duration;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("acDuration", duration);
        editor.commit();
    }

    /**
     * Same load-and-parse path as getUpdated, for the "scheduledDate" key.
     */
    public Date getScheduledDate(Context context) {
        if (scheduledDate_ == null) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            String str = preferences.getString("scheduledDate", null);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            if (str == null)
                scheduledDate_ = null;
            else try {
                scheduledDate_ = isoFormat.parse(str);
            }
            catch (ParseException e) {
            }
        }
        return scheduledDate_;
    }

    /**
     * Same load-and-parse path as getUpdated, for the "executeDate" key.
     */
    public Date getExecuteDate(Context context) {
        if (executeDate_ == null) {
            SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
            String str = preferences.getString("executeDate", null);
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            if (str == null)
                executeDate_ = null;
            else try {
                executeDate_ = isoFormat.parse(str);
            }
            catch (ParseException e) {
            }
        }
        return executeDate_;
    }

    /**
     * Same rules as setUpdated, for "scheduledDate".
     */
    public void setScheduledDate(Date date, Context context) {
        if (date != null &&
            date.equals(this.getScheduledDate(context)))
            return;
        scheduledDate_ = date;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (date != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            editor.putString("scheduledDate", isoFormat.format(date) + "Z");
        }
        else {
            editor.putString("scheduledDate", null);
        }
        editor.commit();
    }

    /**
     * Same rules as setUpdated, for "executeDate".
     */
    public void setExecuteDate(Date date, Context context) {
        if (date != null &&
            date.equals(this.getExecuteDate(context)))
            return;
        executeDate_ = date;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (date != null) {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            isoFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            editor.putString("executeDate", isoFormat.format(date) + "Z");
        }
        else {
            editor.putString("executeDate", null);
        }
        editor.commit();
    }

    /**
     * Maps the stored charge state to 0 (not charging), 1 (trickle), 2 (normal), 3 (quick) or -1
     * for any text not listed; the strings "true" and "false" map to 2 and 0. For example,
     * "BOTH_CHARGING" gives 2 and "RAPIDLY_CHARGING" gives 3.
     */
    public int getChargeLevel(Context context) {
        String state = this.getChargeState(context);
        if (state == null || state.equals("NOT_CHARGING") || state.equals("false"))
            return 0;
        if (state.equals("TRICKLE_CHARGING"))
            return 1;
        if (state.equals("NORMAL_CHARGING") ||
            state.equals("NORMAL_CHARGING_ONLY") ||
            state.equals("true") ||
            state.equals("NORMAL_CHARGING_66KW") ||
            state.equals("NORMAL_CHARGING_66KW_ONLY") ||
            state.equals("TRIPLE_CHARGING") ||
            state.equals("BOTH_CHARGING"))
            return 2;
        if (state.equals("QUICK_CHARGING") ||
            state.equals("CHARGING") ||
            state.equals("RAPIDLY_CHARGING"))
            return 3;
        // getStatusText treats -1 as unrecognised and falls back to showing the raw strings.
        return -1;
    }

    /**
     * NOT_CONNECTED takes precedence over any charge state. Otherwise the charge level picks a
     * localized string, and for -1 the raw plugin and charge strings are joined with one space, so
     * plugin "A" and charge "B" give "A B".
     */
    public String getStatusText(Context context) {
        String pluginState = this.getPluginState(context);
        // Calling equals on the constant also handles a null plugin state.
        if("NOT_CONNECTED".equals(pluginState))
            return context.getString(R.string.status_not_connected);
        int chargeLevel = this.getChargeLevel(context);
        if (chargeLevel == 0)
            return context.getString(R.string.status_not_charging);
        else if(chargeLevel == 1)
            return context.getString(R.string.status_tricklecharging);
        else if(chargeLevel == 2)
            return context.getString(R.string.status_charging);
        else if(chargeLevel == 3)
            return context.getString(R.string.status_quickcharging);
        else {
            String chargeState = this.getChargeState(context);
            return pluginState + " " + chargeState;
        }
    }

    /**
     * Returns the in-memory field only; preferences are not read and the context is not used.
     */
    public String getPlannerRoute(Context context) {
        return plannerRoute_;
    }

    /**
     * Loads "routePlannerEnabled" once, defaulting to false; the loaded flag is needed because
     * false is also the initial value.
     */
    public boolean isRoutePlannerEnabled(Context context) {
        if (!routePlannerLoaded_) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            routePlannerEnabled_ = preferences.getBoolean("routePlannerEnabled", false);
            routePlannerLoaded_ = true;
        }
        return routePlannerEnabled_;
    }

    /**
     * Reading the current value before assigning keeps an unchanged value from being committed.
     */
    public void setRoutePlannerEnabled(boolean enabled, Context context) {
        if (enabled == isRoutePlannerEnabled(context))
            return;
        routePlannerEnabled_ = enabled;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("routePlannerEnabled", enabled);
        editor.commit();
    }

    /**
     * A null argument skips the equality check and always writes, which removes the key. Because
     * null is also the not-loaded marker, the next getSocDisplay rereads preferences and gets
     * null.
     */
    public void setSocDisplay(String socDisplay, Context context) {
        if (socDisplay != null &&
            socDisplay.equals(this.getSocDisplay(context)))
            return;
        socDisplay_ = socDisplay;
        SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // socDisplay_ has just been set to the argument, so the field and the stored value match.
        editor.putString("socDisplay", socDisplay_);
        editor.commit();
    }

    /**
     * Rereads on every call while the value is null, including when the key is absent.
     */
    public String getSocDisplay(Context context) {
        if (socDisplay_ == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            socDisplay_ = preferences.getString("socDisplay", null);
        }
        return socDisplay_;
    }

    /**
     * Same rules as setSocDisplay, for "socValue".
     */
    public void setSocValue(String socValue, Context context) {
        if (socValue != null &&
            socValue.equals(this.getSocValue(context)))
            return;
        socValue_ = socValue;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("socValue", socValue_);
        editor.commit();
    }

    /**
     * Same lazy load as getSocDisplay; a missing key keeps the field null, so preferences are read
     * again each call.
     */
    public String getSocValue(Context context) {
        if (socValue_ == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            socValue_ = preferences.getString("socValue", null);
        }
        return socValue_;
    }

    /**
     * The A/C-off cruising range (stored in metres) in whole km, or mi when App.isMetric is off,
     * truncated to miles first and then rounded as the Home page does, e.g. "120km".
     */
    public String getRemainingRange(Context context) {
        // Stored in metres; 0 when never set.
        int range = getCruisingRangeAcOff(context);
        String unit = "km";
        if (!((App) context.getApplicationContext()).isMetric()) {
            // Multiplying metres by the miles-per-kilometre factor gives thousandths of a mile,
            // and the cast truncates toward zero.
            range = (int) (range * 0.621371);
            unit = "mi";
        }
        // Adding 500 before dividing by 1000 rounds to the nearest whole unit for non-negative
        // values. For example, 120400 m gives 120900 / 1000 = 120 in metric; in miles, 120400 ×
        // 0.621371 truncates to 74813, then 75313 / 1000 = 75, giving "75mi".
        return (range + 500) / 1000 + unit;
    }
}
