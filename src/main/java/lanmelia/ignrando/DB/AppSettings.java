/*
 * Keeps application settings as name/value text rows in an SQLite table and exposes them through
 * one shared instance with typed getters and setters. Init loads every row into an in-memory map
 * keyed by name. After that, reads are served from the map, and reading a name that is not there
 * yet inserts a row holding the caller's default. Setters turn their value into text and pass
 * through setStringSetting and SaveSet, which insert rows that have no id yet and update the
 * others by id. The maps path lives in shared preferences instead, and several debug setters also
 * copy their value into static fields of the location services.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;
import lanmelia.ignrando.Utils.ElevationFix;
import lanmelia.ignrando.Utils.FileUtils;
import lanmelia.ignrando.Utils.PreferenceUtils;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.services.FusedLocationService;
import lanmelia.ignrando.services.ServicesHandler;

public class AppSettings {

    static public final String COLUMN_ID = "id", COLUMN_SETNAME = "sett_name", COLUMN_SETVALUE = "sett_value";

    static public final String TABLE_NAME = "appsettings";
    static private AppSettings _instance = null;
    /**
     * Cache of every loaded or created setting, keyed by name. Init fills it, getSetting adds to
     * it, and Close and DeleteSettings empty it.
     */
    HashMap<String, DB_Setting> _values = new HashMap<>();
    /**
     * Held in memory only and never persisted. While it is true, getTop25HighZoom reports 0
     * whatever option is stored.
     */
    public boolean overrideTop25MapForApiCarto = false;

    /**
     * The name column has no UNIQUE constraint. Within this class one row per name holds only
     * because rows are inserted just for names missing from the cache.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_SETNAME + " TEXT,"
            + COLUMN_SETVALUE + " TEXT" + ")";



    /**
     * Creates the shared instance on the first call. The static Init and Close reach the cache
     * through it.
     */
    static public AppSettings getInstance() {
        if (_instance == null)
            _instance = new AppSettings();
        return _instance;
    }

    /**
     * Closes the helper's database handle and empties the cache, so stored values are no longer in
     * memory until Init runs again. Does nothing when DBSettingsHelper has no instance.
     */
    static public void Close() {
        if (DBSettingsHelper.getInstance() == null)
            return;
        SQLiteDatabase db = DBSettingsHelper.getInstance().getReadableDatabase();
        db.close();
        getInstance()._values.clear();
    }

    /**
     * Copies every table row into the cache. Returns at once when DBSettingsHelper has no
     * instance, so it must run after that helper exists and before typed reads depend on stored
     * values.
     */
    static public void Init() {
        if (DBSettingsHelper.getInstance() == null)
            return;
        SQLiteDatabase db = DBSettingsHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_SETNAME, COLUMN_SETVALUE},
                null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    DB_Setting sett = new DB_Setting(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_SETNAME)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_SETVALUE))
                    );
                    // If two rows share a name, the later cursor row replaces the earlier one in
                    // the cache.
                    getInstance()._values.put(sett.getName(), sett);
                } while (cursor.moveToNext());
                cursor.close();


                // These resets run only when the table had at least one row. A Top25 option below
                // -1 is raised to -1, stored customer info is emptied, and login options return to
                // LOGIN_OPTION_UNSPECIFIED on each load.
                if(getInstance().getTop25HighZoom()<-1){
                    getInstance().setTop25HighZoom(-1);
                }
                if(getInstance().getCustomerInfo()!=null && !getInstance().getCustomerInfo().isEmpty()){
                    getInstance().setCustomerInfo("");
                }
                if(getInstance().getLoginOptions()!=0){
                    getInstance().setLoginOptions(0);
                }

            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the cached setting, or creates one with id -1 holding defValue, caches it and writes
     * it through SaveSet at once. The first read of any name therefore persists its default, and
     * later reads ignore whatever default they pass: getIntSetting("MAP_SCALE", 3) on a fresh
     * table stores "3".
     */
    private DB_Setting getSetting(String sName, String defValue) {
        DB_Setting sett;
        if (!_values.containsKey(sName)) {
            sett = new DB_Setting(-1, sName, defValue);
            Log.d("SETTINGS", sName);
                sett.setModified(true);
            _values.put(sName, sett);
            SaveSet(sett);
        } else
            sett = _values.get(sName);
        return sett;
    }

    /**
     * Null becomes an empty string before the lookup. For an unknown name, getSetting first
     * inserts a row holding this very value, so the comparison finds no difference. The save that
     * follows, if the setting still reports modified, updates that same row through the id the
     * insert gave it.
     */
    private void setStringSetting(String setname, String value) {
        if(value==null){
            value="";
        }
        DB_Setting sett = getSetting(setname,value);
        if (sett.getStringValue().compareTo(value)!=0)
            sett.setStringValue(value);
        if (sett.isModified())
            SaveSet(sett);
    }

    /**
     * Id -1 means no row exists yet, so the setting is inserted and takes the returned row id; any
     * other id is updated in place. If InsertSetting returns -1 (no helper, or SQLite reports a
     * failed insert), the id stays -1 and the next save tries to insert again.
     */
    private void SaveSet(DB_Setting sett) {
        if (sett.getId() == -1)
            sett.setId(InsertSetting(sett));
        else
            UpdateSetting(sett);
    }

    /**
     * Deletes rows and their cache entries and returns the number of rows deleted. With clearAll
     * the WHERE clause is the constant 1, which matches every row. Otherwise it keeps the three
     * listed names, for example (sett_name<>'cguAccepted') AND (sett_name<>'CellProviderLayers')
     * AND (sett_name<>'RecentWooCommeerceCreds').
     */
    private int DeleteSettings(boolean clearAll) {
        StringBuilder delWhere = new StringBuilder();
        SQLiteDatabase db = DBSettingsHelper.getInstance().getWritableDatabase();
        delWhere.append("1");
        String[] names = {"cguAccepted","CellProviderLayers","RecentWooCommeerceCreds"};
        if (!clearAll) {
            // Drops the "1" so the first condition is not preceded by AND.
            delWhere.setLength(0);
            for (int t = 0; t < names.length; t++) {
                String value = names[t];
                if (delWhere.length() > 0)
                    delWhere.append(" AND ");
                delWhere.append("(")
                        .append(COLUMN_SETNAME)
                        .append("<>'")
                        .append(value)
                        .append("')");
            }
        }

        int count = db.delete(TABLE_NAME, delWhere.toString(), null);
        if (clearAll)
            _values.clear();
        else {
            // Keys are copied into an array first because removing from the map while iterating
            // its key set would throw ConcurrentModificationException.
            int sz = _values.size();
            String[] keys = new String[sz];
            _values.keySet().toArray(keys);

            for (int i = 0; i < sz; i++)
            {
                String value = keys[i];

                // A key equal to a preserved name is marked by setting value to null.
                for (int t = 0; t < names.length; t++) {
                    if (names[t].compareTo(value) == 0) {
                        value = null;
                        break;
                    }
                }
                if (value != null) { // not one of the preserved settings
                    _values.remove(keys[i]);
                }
            }
        }
        return count;
    }

    /**
     * Returns the new row id, or -1 when no helper exists or SQLite reports an insert failure.
     */
    private long InsertSetting(DB_Setting sett) {
        if (DBSettingsHelper.getInstance() == null)
            return -1;
        SQLiteDatabase db = DBSettingsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SETNAME, sett.getName());
        values.put(COLUMN_SETVALUE, sett.getStringValue());
        long id = db.insert(TABLE_NAME, null, values);
        return id;
    }

    /**
     * Writes only the value column of the row matching the setting's id and returns the number of
     * rows changed. Any exception, such as a missing helper, is swallowed and 0 is returned.
     */
    private long UpdateSetting(DB_Setting sett) {
        long id = 0;
        try {
            SQLiteDatabase db = DBSettingsHelper.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_SETVALUE, sett.getStringValue());
            id = db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                    new String[]{String.valueOf(sett.getId())});
        } catch (Exception ex) {
        }
        return id;
    }

    public String getStringSetting(String name, String def) {
        DB_Setting sett = getSetting(name,def);
        return sett.getStringValue();
    }

    /**
     * The default is stored as text on a first read and is also handed to DB_Setting.getIntValue
     * for the conversion.
     */
    public int getIntSetting(String name, int def) {
        DB_Setting sett = getSetting(name,String.valueOf(def));
        return sett.getIntValue(def);
    }

    public void setIntSetting(String name, int value) {
        setStringSetting(name, String.valueOf(value));
    }

    public long getLongSetting(String name, long def) {
        DB_Setting sett = getSetting(name,String.valueOf(def));
        return sett.getLongValue(def);
    }

    public void setLongSetting(String name, long value) {
        setStringSetting(name, String.valueOf(value));
    }

    /**
     * Read from shared preferences through PreferenceUtils, not from the settings table. A
     * non-empty stored path is reported as empty when FileUtils returns an empty external file
     * path.
     */
    public String getMapsDBPath(Context context) {
        String path = PreferenceUtils.getString(context,"MapDBPath", "");
        if(path.length()>0 && FileUtils.getExternalFilePath(context).length()==0){
            return "";
        }
        return path;
    }

    public void setMapsDBPath(Context context, String path) {
        PreferenceUtils.setString(context,"MapDBPath", path);
    }

    /**
     * Stored under UseLocationMode, with LOCATION_AUTO as the first-read default.
     */
    public static final int LOCATION_AUTO = 0;
    public static final int LOCATION_FUSED = 1;
    public static final int LOCATION_GPS = 2;

    public int getUseLocationMode() {
        return getIntSetting("UseLocationMode", LOCATION_AUTO);
    }

    public void setUseLocationMode(int mode) {
        setIntSetting("UseLocationMode", mode);
    }

    public static final int ALTITUDE_GPS = 0;
    public static final int ALTITUDE_FUSED = 1;
    public static final int ALTITUDE_AUTO = 2;

    public static final int BEARING_MODE_AUTO = 0;
    public static final int BEARING_MODE_COMPASS = 1;
    public static final int BEARING_MODE_GPS = 2;

    public int getBearingMode() {
        return getIntSetting("BearingMode",BEARING_MODE_AUTO);
    }

    public void setBearingMode(int mode) {
        setIntSetting("BearingMode",mode );
    }

    public String getPersonalDataTitle() {
        return getStringSetting( "PersonalDataTitle", "");
    }


    public void setPersonalDataTitle(String value) {
        setStringSetting("PersonalDataTitle",value);
    }

    public String getPersonalDataFirstName() {
        return getStringSetting( "PersonalDataFirstName", "");
    }

    public void setPersonalDataFirstName(String value) {
        setStringSetting( "PersonalDataFirstName",value);
    }

    public String getPersonalDataSurname() {
        return getStringSetting( "PersonalDataSurname", "");
    }

    public void setPersonalDataSurname(String value) {
        setStringSetting( "PersonalDataSurname",value);
    }

    public String getPersonalDataSociety() {
        return getStringSetting( "PersonalDataSociety", "");
    }

    public void setPersonalDataSociety(String value) {
        setStringSetting( "PersonalDataSociety",value);
    }

    /**
     * Stored and read lowercased and trimmed, so input with capitals or surrounding spaces reads
     * back normalised. The setter needs a non-null value because it calls toLowerCase before
     * setStringSetting's null handling.
     */
    public String getPersonalDataEmail() {
        return getStringSetting( "PersonalDataEmail", "").toLowerCase().trim();
    }

    public void setPersonalDataEmail(String value) {
        setStringSetting( "PersonalDataEmail",value.toLowerCase().trim());
    }

    /**
     * Keys are stored behind a fixed four-character prefix, which substring(4) strips. When
     * nothing is stored, the default is that prefix plus IGN_Base.KEY_GENERIC, so the getter
     * returns KEY_GENERIC.
     */
    public String getIGNKeyFree() {
        return getStringSetting( "KLEIDI_XARTI_DOREAN", "C8du" + IGN_Base.KEY_GENERIC).substring(4);
    }
    public String getIGNKeyPaid() {
        return getStringSetting("KLEIDI_XARTI_PLHR", "C8du" + IGN_Base.KEY_GENERIC).substring(4);
    }


    public String getConnectionInfoPassword() {
        return getStringSetting( "ConnectionInfoPassword", "");
    }

    public void setConnectionInfoPassword(String value) {
        setStringSetting( "ConnectionInfoPassword",value);
    }

    public String getRecentSearchEntries() {
        return getStringSetting("RecentSearchEntries", "");
    }

    public void setRecentSearchEntries(String value) {
        setStringSetting( "RecentSearchEntries",value);
    }
    public String getRecentWooCommeerceCreds() {
        return getStringSetting("RecentWooCommeerceCreds", "");
    }

    public void setRecentWooCommeerceCreds(String value) {
        setStringSetting("RecentWooCommeerceCreds",value);
    }

    public static final int LOGIN_OPTION_UNSPECIFIED = 0;
    public static final int LOGIN_OPTION_DO_NOT_SHOW = 1;
    public static final int LOGIN_OPTION_AUTOLOGIN = 2;

    public int getLoginOptions() {
        return getIntSetting( "LoginOptions", LOGIN_OPTION_UNSPECIFIED);
    }

    public void setLoginOptions(int value) {
        setIntSetting("LoginOptions",value);
    }

    /**
     * Adds the same four-character prefix that the getters remove; both sides must keep the length
     * 4.
     */
    public void setIGNKeyFree(String key) {
        setStringSetting("KLEIDI_XARTI_DOREAN", "C8du" + key);
    }

    public void setIGNKeyPaid(String key) {
        setStringSetting("KLEIDI_XARTI_PLHR", "C8du" + key);
    }

    public void setActiveLayers(String value) {
        setStringSetting("ActiveMapLayers", value);
    }

    public String getActiveLayers() {
        return getStringSetting( "ActiveMapLayers", "");
    }

    public void setSubscriptionsUpdate(long value) {
        setLongSetting("subscriptions_update", value);
    }

    public long getSubscriptionsUpdate() {
        return getLongSetting("subscriptions_update", 0);
    }

    /**
     * Also stamps the current time in epoch milliseconds into subscriptions_update, which
     * getSubscriptionsUpdate returns.
     */
    public void setSubscriptions(String subscriptions) {
        setStringSetting("subscriptions", subscriptions);
        setSubscriptionsUpdate(System.currentTimeMillis());
    }

    public String getSubscriptions() {
        return getStringSetting("subscriptions", "");
    }

    /**
     * One value per product, stored under subscriptions_ followed by the product string.
     */
    public void setSubscriptionsGoogle(String product,String subscriptions) {
        setStringSetting("subscriptions_"+product, subscriptions);
    }

    public String getSubscriptionsGoogle(String product) {
        return getStringSetting("subscriptions_"+product, "");
    }

    public void setCustomerInfo(String info) {
        setStringSetting("customerInfo", info);
    }

    public String getCustomerInfo() {
        return getStringSetting("customerInfo", "");
    }

    public void setBatteryOptimizeDNS(int value) {
        setIntSetting("BatteryOptimizeDNS", value);
    }

    public int getBatteryOptimizeDNS() {
        return getIntSetting("BatteryOptimizeDNS", 0);
    }

    public void setPowerSavingDNS(int value) {
        setIntSetting("PowerSavingDNS", value);
    }

    public int getPowerSavingDNS() {
        return getIntSetting("PowerSavingDNS", 0);
    }

    /**
     * Stored as 1 or 0. DeleteSettings keeps cguAccepted unless everything is cleared.
     */
    public void setCGUAccepted(boolean accepted) {
        setIntSetting("cguAccepted", accepted ? 1 : 0);
    }

    public boolean getCGUAccepted() {
        return getIntSetting("cguAccepted", 0) == 1;
    }

    /**
     * Coordinates are stored as integer millionths of a degree: 48.8583 is stored as 48858300 and
     * read back as 48.8583. A stored pair (0, 0), which includes the first read of both, means no
     * known location and yields null.
     */
    public LatLng getLastLocation() {
        int lat = getIntSetting("lastLat", 0);
        int lng = getIntSetting("lastLng", 0);
        if (lat == 0 && lng == 0) return null;
        return new LatLng(lat / 1000000.0, lng / 1000000.0);
    }

    /**
     * Zoom is stored times ten, so one decimal survives: a zoom of 14.56 is stored as 145 and read
     * back as 14.5.
     */
    public float getLastZoom() {
        return (float) getIntSetting("lastZoom", 0) / 10f;
    }

    /**
     * The int casts truncate toward zero. Any valid latitude or longitude fits in an int at six
     * decimals (180 degrees gives 180000000). loc must be non-null.
     */
    public void setLastLocation(LatLng loc, double zoom) {
        setIntSetting("lastLat", (int) (loc.getLatitude() * 1000000));
        setIntSetting("lastLng", (int) (loc.getLongitude() * 1000000));
        setIntSetting("lastZoom", (int) (zoom * 10));
    }

    /**
     * A stored 0 means no version has been recorded. In that case vers is saved and returned;
     * otherwise the stored value wins over vers.
     */
    public int getLatestVersion(int vers) {
        int s = getIntSetting("latestVersion", 0);
        if (s == 0) {
            setLatestVersion(vers);
            return vers;
        }
        return s;
    }

    public void setLatestVersion(int vers) {
        setIntSetting("latestVersion", vers);
    }

    public int getOfflineMode() {
        return getIntSetting("OfflineMode", 0);
    }

    public void setOfflineMode(int viz) {
        setIntSetting("OfflineMode", viz);
    }

    public int getRoutesVisible() {
        return 0;
    }

    public void setRoutesVisible(int viz) {
        setIntSetting("RoutesVisible", viz);
    }

    public int getPoisVisible() {
        return 0;
    }

    public void setPoisVisible(int viz) {
        setIntSetting("PoisVisible", viz);
    }

    //WeTrek
    public int getWeTrekRoutesVisible() {
        return getIntSetting("WeTrekRoutesVisible", 1);
    }

    public void setWeTrekRoutesVisible(int viz) {
        setIntSetting("WeTrekRoutesVisible", viz);
    }

    public int getWeTrekPoisVisible() {
        return getIntSetting("WeTrekPoisVisible", 1);
    }

    public void setWeTrekPoisVisible(int viz) {
        setIntSetting("WeTrekPoisVisible", viz);
    }

    public boolean getRouteArrows() {
        return false;
    }

    public void setRouteArrows(boolean viz) {
        setIntSetting("RouteArrows", (viz ? 1 : 0));
    }

    /**
     * -1 is returned when no recording start has been stored.
     */
    public long getLastRecordingStart() {
        return getLongSetting("LastRecordingStart", -1);
    }

    public void setLastRecordingStart(long epoch) {
        setLongSetting("LastRecordingStart", epoch);
    }

    public long getLastRecordingPaused() {
        return getLongSetting("LastRecordingPaused", 0);
    }

    public void setLastRecordingPaused(long epoch) {
        setLongSetting("LastRecordingPaused", epoch);
    }

    public long getLastRecordingPausedTotal() {
        return getLongSetting("LastRecordingPausedTotal", 0);
    }

    public void setLastRecordingPausedTotal(long epoch) {
        setLongSetting("LastRecordingPausedTotal", epoch);
    }

    /**
     * The flag is passed straight to DeleteSettings as clearAll: true removes every setting, false
     * keeps the preserved names.
     */
    public void clear(boolean removeLastHikeSaved) {
        DeleteSettings(removeLastHikeSaved);
    }

    /**
     * True when non-empty customer info is stored and IGNConfiguration also holds customer info
     * with a non-null info object, or, separately, when FirebaseAuthManager reports a credential
     * sign-in. Init empties customerInfo on load, so right after it only the Firebase branch or a
     * later setCustomerInfo can make this true.
     */
    public boolean isLoggedIn() {
        return (getCustomerInfo() != null && getCustomerInfo().length() > 0
                && IGNConfiguration.getCustomer_info() != null
                && IGNConfiguration.getCustomer_info().getInfo() != null)
                || FirebaseAuthManager.getInstance().isUserSignedInWithCredentials();
    }

    /**
     * One flag per version, stored under START_MSG_DNS_ followed by the version number, so setting
     * it for one version leaves the others unset.
     */
    public boolean IsStartMsgDoNotShowSet(long vers) {
        return getIntSetting("START_MSG_DNS_" + vers, 0) == 1;
    }

    public void setStartMsgDoNotShow(long vers) {
        setIntSetting("START_MSG_DNS_" + vers, 1);
    }

    // SCREEN ALWAYS ON
    public static final int SCREEN_ON_NO = 0;
    public static final int SCREEN_ON_RECORDING = 1;
    public static final int SCREEN_ON_MAP = 2;
    public static final int SCREEN_ON_ALWAYS = 3;

    /**
     * Any stored value other than 0 is reported as SCREEN_ON_ALWAYS, so a stored 1 or 2 reads back
     * as 3.
     */
    public int getScreenOnOption() {
        int opt = getIntSetting("SCREEN_ALWAYS_ON", 0);
        if (opt == 0)
            return SCREEN_ON_NO;
        else
            return SCREEN_ON_ALWAYS;
    }

    public void setScreenOnOption(int opt) {
        setIntSetting("SCREEN_ALWAYS_ON", opt);
    }

    // OUT OF ROUTE
    public static final int OUT_OF_ROUTE_OPTION_OFF = 0;
    public static final int OUT_OF_ROUTE_OPTION_ONCE = 1;
    public static final int OUT_OF_ROUTE_OPTION_30SEC = 2;
    public static final int OUT_OF_ROUTE_OPTION_CONT = 3;

    public int getOutOfRouteOption() {
        int opt = getIntSetting("OUT_OF_ROUTE_OPTION", OUT_OF_ROUTE_OPTION_30SEC);
        // the continuous option is reported as the 30 seconds one
        if (opt == OUT_OF_ROUTE_OPTION_CONT)
            return OUT_OF_ROUTE_OPTION_30SEC;
        return opt;
    }

    public void setOutOfRouteOption(int opt) {
        setIntSetting("OUT_OF_ROUTE_OPTION", opt);
    }

    // OUT OF ROUTE VIBRATION
    public int getOutOfRouteVibration() {
        return getIntSetting("OUT_OF_ROUTE_VIBRATION", 3);
    }

    public void setOutOfRouteVibration(int opt) {
        setIntSetting("OUT_OF_ROUTE_VIBRATION", opt);
    }

    public void setLanmeliaParams(String value) {
        setStringSetting("lanmelia_params", value);
    }

    public String getLanmeliaParams() {
        return getStringSetting("lanmelia_params", "");
    }

    public void setWCCustomerOptions(String value) {
        setStringSetting("wc_customerOptions", value);
    }

    public String getWCCustomerOptions() {
        return getStringSetting("wc_customerOptions", "");
    }

    public void setWCLoginOptions(String value) {
        setStringSetting("wc_loginOptions", value);
    }

    public String getWCLoginOptions() {
        return getStringSetting("wc_loginOptions", "");
    }

    public void setAVCCustomerOptions(String value) {
        setStringSetting("avc_customerOptions", value);
    }

    public String getAVCCustomerOptions() {
        return getStringSetting("avc_customerOptions", "");
    }

    public void setAVCLoginOptions(String value) {
        setStringSetting("avc_loginOptions", value);
    }

    public String getAVCLoginOptions() {
        return getStringSetting("avc_loginOptions", "");
    }

    public int getGuidanceTolerance() {
        return getIntSetting("GUIDANCE_TOLERANCE", 50);
    }

    public void setGuidanceTolerance(int value) {
        setIntSetting("GUIDANCE_TOLERANCE", value);
    }

    /**
     * Clamped to 1..5 on read, with 3 as the default: a stored 7 reads as 5 and 0 reads as 1,
     * while the stored value itself is left alone. The line, marker and GPS scale getters below
     * apply the same clamp.
     */
    public int getMapScale() {
        int value = getIntSetting("MAP_SCALE", 3);
        if (value < 1) value = 1;
        if (value > 5) value = 5;
        return value;
    }

    public void setMapScale(int value) {
        setIntSetting("MAP_SCALE", value);
    }

    public int getLinesScale() {
        int value = getIntSetting("LINE_SCALE", 3);
        if (value < 1) value = 1;
        if (value > 5) value = 5;
        return value;
    }

    public void setLinesScale(int value) {
        setIntSetting("LINE_SCALE", value);
    }

    public int getMarkerScale() {
        int value = getIntSetting("MARKER_SCALE", 3);
        if (value < 1) value = 1;
        if (value > 5) value = 5;
        return value;
    }

    public void setMarkerScale(int value) {
        setIntSetting("MARKER_SCALE", value);
    }

    public int getGPSScale() {
        int value = getIntSetting("GPS_SCALE", 3);
        if (value < 1) value = 1;
        if (value > 5) value = 5;
        return value;
    }

    public void setGPSScale(int value) {
        setIntSetting("GPS_SCALE", value);
    }

    /**
     * A stored 0 is accepted only once isOutDoorVisionEnabled is true. Before that, a 0 is
     * rewritten to 1 in storage and 1 is returned.
     */
    public int getOutdoorVision() {
        int value = getIntSetting("SET_OUTDOOR_VISION", 1);
        if(value==0 &&!isOutDoorVisionEnabled()){
            setIntSetting("SET_OUTDOOR_VISION",1);
            return 1;
        }
        return value;
    }

    public void setOutdoorVision(int value) {
        setIntSetting("SET_OUTDOOR_VISION", value);
    }

    /**
     * Same rule as getOutdoorVision, applied to the Wi-Fi variant's own setting.
     */
    public int getOutdoorVisionWifi() {
        int value = getIntSetting("SET_OUTDOOR_VISION_WIFI", 1);
        if(value==0 &&!isOutDoorVisionEnabled()){
            setIntSetting("SET_OUTDOOR_VISION_WIFI",1);
            return 1;
        }
        return value;
    }
    //09/12/2021 00:00 UTC
    public static final long OUTODOOR_VISION_DATE=1639008000000L;
    /**
     * Compares the device clock in epoch milliseconds with the fixed cutoff constant, so the
     * answer follows whatever time the device reports.
     */
    public boolean isOutDoorVisionEnabled(){
        return System.currentTimeMillis()> OUTODOOR_VISION_DATE;
    }

    public void setOutdoorVisionWifi(int value) {
        setIntSetting("SET_OUTDOOR_VISION_WIFI", value);
    }

    public int getOutdoorVisionSent() {
        return getIntSetting("OUTDOOR_VISION_SENT", 0);
    }

    public void setOutdoorVisionSent(int value) {
        setIntSetting("OUTDOOR_VISION_SENT", value);
    }

    // COULEUR SUIVIS

    int[] colorsFollowing = {
            0xffff0000,
            0xffff9900,
            0xffffcc00,
            0xff009900,
            0xff00ff00,
            0xff0000cc,
            0xff00ccff,
            0xff9900ff,
            0xffff00cc,
            0xff663300
    };

    /**
     * Index of the next palette entry to give out. It is persisted so the rotation continues
     * across restarts.
     */
    private int getLastColorIdx() {
        return getIntSetting( "_FC_LAST_COLOR", 0);
    }

    private void setLastColorIdx(int value) {
        setIntSetting( "_FC_LAST_COLOR", value);
    }

    /**
     * A stored color of 0 means none has been assigned. In that case the palette entry at the
     * saved index is saved under FC_ plus the name, and the index advances modulo the palette
     * size: with index 9 and ten colors, the tenth color is given and the index wraps to 0. Every
     * palette entry has full alpha and so is never 0, which keeps the 0 marker unambiguous.
     */
    public int getFollowingColor(String friendName) {
        int colsrc = getLastColorIdx();
        colsrc = colsrc % colorsFollowing.length;
        int col = getIntSetting("FC_" + friendName, 0);
        if (col == 0) {
            col = colorsFollowing[colsrc];
            setLastColorIdx((colsrc + 1) % colorsFollowing.length);
            setFollowingColor(friendName, col);
        }
        return col;
    }

    public void setFollowingColor(String friendName, int col) {
        setIntSetting("FC_" + friendName, col);
    }

    /**
     * Defaults to 1, kept separately for each name under FCV_ plus the name.
     */
    public int getFollowingVisible(String friendName) {
        return getIntSetting("FCV_" + friendName, 1);
    }

    public void setFollowingVisible(String friendName, int col) {
        setIntSetting("FCV_" + friendName, col);
    }

    // Following POst report period
    public int getReportingFollowedPeriod() { // period in sec between two positions sent to server
        return getIntSetting("ReportingFollowedPeriod", 300);
    }

    public void setReportingFollowedPeriod(int value) {
        setIntSetting("ReportingFollowedPeriod", value);
    }

    public int getReportingAutoDisOption() {
        return getIntSetting("ReportingFollowedAutoDis", 720);
    }

    public void setReportingAutoDisOption(int value) {
        setIntSetting("ReportingFollowedAutoDis", value);
    }

    public long getReportingFollowingPeriod() {
        return getIntSetting("ReportingFollowingPeriod", 300);
    }

    public void setReportingFollowingPeriod(int value) {
        setIntSetting("ReportingFollowingPeriod", value);
    }

    public int getReportingFollowedEnabled() {
        return getIntSetting("ReportingFollowedEnabled", 0);
    }

    /**
     * Enabling records the current time as ReportingFollowedStarted, which getReportingStarted
     * returns; disabling resets it to 0. The start time is written before the enabled flag.
     */
    public void setReportingFollowedEnabled(int value) {
        if (value > 0)
            setLongSetting("ReportingFollowedStarted", System.currentTimeMillis());
        else
            setLongSetting("ReportingFollowedStarted", 0);
        setIntSetting("ReportingFollowedEnabled", value);
    }

    public int getReportingFollowingEnabled() {
        return getIntSetting("ReportingFollowingEnabled", 0);
    }

    public void setReportingFollowingEnabled(int value) {
        setIntSetting("ReportingFollowingEnabled", value);
    }

    public int getReportingStatus() {
        return getIntSetting("FollowingReportingStatus", 0);
    }

    public void setReportingStatus(int value) {
        setIntSetting("FollowingReportingStatus", value);
    }

    public long getReportingStarted() {
        return getLongSetting("ReportingFollowedStarted", 0);
    }

    public int getFriendsVisible() {
        return getIntSetting("FriendsVisible", 1);
    }

    public void setFriendsVisible(int value) {
        setIntSetting("FriendsVisible", value);
    }

    public int getCoordsFormat() {
        return getIntSetting("CoordsFormat", 0);
    }

    public void setCoordsFormat(int value) {
        setIntSetting("CoordsFormat", value);
    }

    public int getCheckBackgroundGPS() {
        return getIntSetting("BackgroundGPS", 0);
    }

    public void setCheckBackgroundGPS(int value) {
        setIntSetting("BackgroundGPS", value);
    }

    public int getIsSubscriptionRequired() {
        return getIntSetting("subscriptionRequired", 1);
    }

    public void setIsSubscriptionRequired(int value) {
        setIntSetting("subscriptionRequired", value);
    }

    /**
     * Each item type has its own saved sorting under defaultSortingMethod_ plus the type; the
     * switch only picks the first-read default. Type 3 defaults to 2, type 11 to 6, and any type
     * not listed, as well as -1 and -2, to 0.
     */
    public int getDefaultSorting(int itemType) {
        int def = 0;
        switch (itemType) {
            case -1:
            case -2:
                def = 0;
                break;
            case 1:
            case 2:
                def = 6;
                break;
            case 3:
                def = 2;
                break;
            case 10:
            case 11:
                def = 6;
                break;
            case 12:
                def = 2;
                break;
        }
        return getIntSetting("defaultSortingMethod_" + itemType, def);
    }

    public void setDefaultSorting(int itemType, int value) {
        setIntSetting("defaultSortingMethod_" + itemType, value);
    }

    // DEBUG PARAMETERS OVERRIDING

    public boolean getDebugUseGPSForAlt() {
        // The first read stores whatever the static FusedLocationService.USE_GPS_ALT holds at that
        // moment.
        return getIntSetting("debugUseGPSForAlt", FusedLocationService.USE_GPS_ALT ? 1 : 0) == 1;
    }

    /**
     * Writes both the setting and the static field, so the service sees the change without a
     * reload. The debug getters do not copy stored values back into the statics.
     */
    public void setDebugUseGPSForAlt(boolean value) {
        setIntSetting("debugUseGPSForAlt", value ? 1 : 0);
        FusedLocationService.USE_GPS_ALT = value;
    }

    public boolean getDebugUseDoubleFilterAlt() {
        return getIntSetting("debugUseDoubleFilter", FusedLocationService.UseDoubleElevationFix ? 1 : 0) == 1;
    }

    public void setDebugUseDoubleFilterAlt(boolean value) {
        setIntSetting("debugUseDoubleFilter", value ? 1 : 0);
        FusedLocationService.UseDoubleElevationFix = value;
    }

    public int getDebugDAltThreshold() {
        // The int cast drops any fractional part of the static threshold when it becomes the
        // default.
        return getIntSetting("debugDAltThreshold", (int) FusedLocationService.ALTITUDE_CHANGE_THRESHOLD );
    }

    public void setDebugDAltThreshold(int value) {
        setIntSetting("debugDAltThreshold", value);
        FusedLocationService.ALTITUDE_CHANGE_THRESHOLD =value;
    }

    public int getDebugAltFilterBufferSize() {
        return getIntSetting("debugAltFilterBufferSize", ElevationFix.ALTITUDE_HISTORY_SIZE);
    }

    public void setDebugAltFilterBufferSize( int value) {
        setIntSetting("debugAltFilterBufferSize", value);
        ElevationFix.ALTITUDE_HISTORY_SIZE = value;
    }

    public int getDebugAltAccuracy() {
        return getIntSetting("debugAltAccuracy", (int) ServicesHandler.VerticalAccuracy);
    }

    public void setDebugAltAccuracy( int value) {
        setIntSetting("debugAltAccuracy", value);
        ServicesHandler.VerticalAccuracy =value;
    }

    public boolean getDebugIsEnabled() {
        return getIntSetting("debugIsEnabled",0) == 1;
    }

    public void setDebugIsEnabled( boolean value) {
        setIntSetting("debugIsEnabled", value ? 1 : 0);
    }

    /**
     * Unlike the other debug getters, this one defaults to 0 rather than to the static
     * FusedLocationService.ALTITUDE_SWITCH_DEBOUNCE, although the setter updates that static.
     */
    public int getDebugSwitchAltitudeDebounce() {
        return getIntSetting("debugSwitchAltitudeDebounce",0);
    }

    public void setDebugSwitchAltitudeDebounce( int value) {
        setIntSetting("debugSwitchAltitudeDebounce", value);
        FusedLocationService.ALTITUDE_SWITCH_DEBOUNCE =value;
    }

    // Map grid vision
    public void setShowGrid(boolean value) {
        setIntSetting("MapsGridVisible", value ? 1 : 0);
    }
    public boolean getShowGrid() {
        return getIntSetting("MapsGridVisible",0) == 1;
    }

    public int getLastRotationMode() {
        return getIntSetting("LastRotationMode", 0);
    }

    public void setLastRotationMode(int rotOn) {
        setIntSetting("LastRotationMode", rotOn);
    }

    public String getSurricateEmail() {
        return getStringSetting("SurricateEmail", "");
    }

    public void setSurricateEmail(String value) {
        setStringSetting("SurricateEmail", value);
    }

    public void setShowCenterAlt(boolean value) {
        setIntSetting("ShowCenterAlt", value ? 1 : 0);
    }
    public boolean getShowCenterAlt() {
        return getIntSetting("ShowCenterAlt",0) == 1;
    }

    public void setLongPressDisableGps(boolean value) {
        setIntSetting("LongPressDisableGps", value ? 1 : 0);
    }
    public boolean getLongPressDisableGps() {
        return getIntSetting("LongPressDisableGps",0) == 1;
    }

    public void setAllowLandscape(boolean value) {
        setIntSetting("AllowLandscape", value ? 1 : 0);
    }

    public boolean getAllowLandscape() {
        return getIntSetting("AllowLandscape",0) == 1;
    }

    public int getUseGPSAltOnly() {
        return getIntSetting("UseGPSAltOnly",0);
    }

    public void setUseGPSAltOnly(int value) {
        setIntSetting("UseGPSAltOnly", value);
    }


    public int getMyCommuneWeTrekID() {
        return  getIntSetting("MyCommuneWeTrekID", 0);
    }

    public void setMyCommuneWeTrekID( int value) {
        setIntSetting("MyCommuneWeTrekID", value);
    }

    public void setRoutePrefix(String value) {
        setStringSetting("ROUTE_PREFIX", value);
    }

    /**
     * Returns empty while pro mode is 0, whatever prefix is stored.
     */
    public String getRoutePrefix() {
        if(getIsProModeEnabled()==0){
            return "";
        }
        return getStringSetting("ROUTE_PREFIX","");
    }

    /**
     * Without a prefix, routeFile itself is used as the DateFormat pattern for the current local
     * time. Otherwise, non-empty date patterns from FireBaseDB's suggested prefixes replace
     * dtPrefix and dtPostfix. The result is the formatted prefix date, the separator, the stored
     * prefix, the separator again, then the formatted postfix date.
     */
    public String getRoutePrefixFormat(String routeFile, String dtPrefix, String dtPostfix) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        String value=getRoutePrefix();
        if(value.isEmpty()){
            return DateFormat.format(routeFile,calendar).toString();
        }

        String _dtPrefix=FireBaseDB.getInstance().getSuggestedRoutePrefixes().getDatePrefix();
        if(_dtPrefix!=null && !_dtPrefix.isEmpty()){
            dtPrefix=_dtPrefix;
        }

        String _dtPostfix=FireBaseDB.getInstance().getSuggestedRoutePrefixes().getDatePostfix();
        if(_dtPostfix!=null && !_dtPostfix.isEmpty()){
            dtPostfix=_dtPostfix;
        }
        var datePrefix=DateFormat.format(dtPrefix,calendar).toString();
        var datePostfix=DateFormat.format(dtPostfix,calendar).toString();
        var sep=FireBaseDB.getInstance().getSuggestedRoutePrefixes().getSeparator();
        return datePrefix+sep+value+sep+datePostfix;
    }

    public int getIsProModeEnabled() {
        return getIntSetting("PRO-MODE",0);
    }

    public void setIsProModeEnabled(int value) {
        setIntSetting("PRO-MODE", value);
    }

    public int getDontAskGPSPermission() {
        return getIntSetting("DontAskForGPS",0);
    }

    /**
     * New bits are OR-ed with the stored ones, so flags only accumulate and this setter can never
     * clear a bit. A stored 1 with value 2 gives 3, and value 0 leaves the stored value unchanged.
     */
    public void setDontAskGPSPermission(int value) {
        setIntSetting("DontAskForGPS",
                value | getDontAskGPSPermission());
    }

    public int getLastNavigationTrack() {
        return getIntSetting("LastNavigationTrack",0);
    }

    public void setLastNavigationTrack(int value) {
        setIntSetting("LastNavigationTrack",value );
    }

    /**
     * Each category has its own entry, with "0" as the first-read default.
     */
    public String getListFilters(int catid) {
        return getStringSetting("FILTERS_SELECTED_" + catid, "0");
    }

    public void setListFilters(int catid, String filters) {
        setStringSetting("FILTERS_SELECTED_" + catid, filters);
    }

    /**
     * Returns 0 whenever overrideTop25MapForApiCarto is set. Otherwise it returns the stored
     * option, which defaults to -1 and is kept from going below -1 by Init.
     */
    public int getTop25HighZoom() {
        if(overrideTop25MapForApiCarto){
            return 0;
        }
        return getIntSetting("Top25HighZoomOption", -1);
    }

    public void setTop25HighZoom(int value) {
        setIntSetting("Top25HighZoomOption", value);
    }

    public String getGSMProviderLayer() {
        return getStringSetting("CellProviderUsed", "");
    }

    /**
     * Finds a display-name index, first from the words of the stored provider name and then, only
     * if that fails, from the words of name, which must be non-null. Words are split on space, '|'
     * or '-'. When neither gives a match, 0 is returned, so the first entry is the fallback.
     */
    public int getGSMProviderLayer(String[] displayNames, String name) {
        var lc=getGSMProviderLayer().toLowerCase();
        var pos=-1;
        if(lc.isEmpty()==false){
            pos =  getBestProviderMatch( displayNames,lc.split("[ |\\-]"));
        }
        if(pos==-1 && name.isEmpty()==false){
            name=name.toLowerCase();

            pos=getBestProviderMatch( displayNames,name.split("[ |\\-]"));

        }
        return Math.max(0,pos);
    }

    /**
     * Returns the index of the display name holding the longest word equal, ignoring case, to any
     * word in tst, or -1 if nothing matches. Ties keep the earlier match because the length test
     * is strict. Names {"Alpha Net", "Beta-Networks"} with tst {"net", "networks"} give 1, since
     * networks (8 letters) beats net (3).
     */
    public static int getBestProviderMatch(String[] displayNames,String[] tst){

        var len=0;
        var pos=-1;
        for(var i=0;i<displayNames.length;i++){
            var dn=displayNames[i].toLowerCase().split("[ |\\-]");
            for(var z=0;z<tst.length;z++) {
                for (var word : dn) {
                    if (word.compareToIgnoreCase(tst[z]) == 0 && word.length() > len) {
                        len = word.length();
                        pos = i;
                    }
                }
            }
        }
        return pos;
    }

    public void setGSMProviderLayer(String name) {
        setStringSetting("CellProviderUsed", name);
    }


    public String getLastUsedProviderURL(String layerNumber) {
        return getStringSetting("CellProviderUrl_"+layerNumber, "");
    }
    public String getLastUsedProvider_pendingURL(String layerNumber) {
        return getStringSetting("CellProviderUrl_pend_"+layerNumber, "");
    }
    /**
     * Saving a confirmed URL also clears the pending URL for that layer.
     */
    public void setLastUsedProviderURL(String layerNumber,String url) {
        setStringSetting("CellProviderUrl_"+layerNumber, url);
        setLastUsedProviderURL_pending(layerNumber,"");

    }
    public void setLastUsedProviderURL_pending(String layerNumber,String url) {
        setStringSetting("CellProviderUrl_pend_"+layerNumber, url);
    }

    /**
     * Returns the saved comma-separated layer list. When GPS is on, 112 entries are dropped first:
     * 3,112,5 becomes 3,5; 112,5 becomes 5; 3,112 becomes 3; and 112 alone becomes empty. An empty
     * list still yields a one-element array holding an empty string, as String.split does.
     */
    public String[] getGSMProviderLayers(boolean isGPSOn) {
        String def = getStringSetting("CellProviderLayers", "");
        if(isGPSOn){
            def=def.replace(",112,",",").replace("112,","");
            if(def.endsWith(",112")){
                def=def.substring(0,def.length()-4);
            }else if(def.equals("112")){
                def="";
            }
        }
        String[] retVal = def.split(",");
        return retVal;
    }

    /**
     * Saves the layer order and returns the layers whose URL changed. For layer 112, a non-null
     * URL is checked: empty means default; otherwise the file name needs a dot, and the part
     * before the first dot needs a dash followed by a number that is not negative. For example,
     * .../grid-25.mbtiles gives grid-25, split into grid and 25, which is valid. A non-numeric
     * piece after the dash leaves startCode at 0, which also passes.
     */
    public String[]  setGSMProviderLayers(Context ctx,String[] layers,HashMap<String,String> urls) {
        StringBuilder val = new StringBuilder();
        var changed=new ArrayList<String>();
        for (String layer : layers) {
            String url="";
            if(urls.containsKey(layer)){
                url=     urls.get(layer);
            }
            boolean isDefault=false;
            var valid=false;
            // Only layer 112 is checked here; for every other layer valid stays false.
            if(url!=null && Objects.equals(layer, "112")){
                if(url.isEmpty()){
                    isDefault=true;
                }else{
                    var fileName=GetFileNameFromUrl(url);
                    valid=true;
                    String[] spl=fileName.split("\\.");
                    if(spl.length<=1){
                        valid=false;
                    }else{
                        spl=spl[0].split("-");
                        if(spl.length<=1){
                            valid=false;
                        }else {
                            int startCode = 0;
                            try {
                                startCode = Integer.parseInt(spl[1]);
                            } catch (NumberFormatException e) {
                                // Ignore
                            }
                            if (startCode < 0) {
                                valid = false;
                            }
                        }
                    }

                }
            }
            // A default or valid 112 URL clears both the confirmed and the pending URL for that
            // layer.
            if(isDefault || valid){
                setLastUsedProviderURL_pending(layer,"");
                setLastUsedProviderURL(layer,"");
            }
            if (val.length() > 0) {
                val.append(",");
            }
            // A URL that is not a valid 112 URL and differs from the confirmed one is saved as
            // pending and reported. A default 112 layer was just cleared to an empty confirmed
            // URL, so its empty url matches and it is not reported. A layer missing from urls is
            // compared as an empty string.
            var lastURL=getLastUsedProviderURL(layer);
            if(valid==false && Objects.equals(url,lastURL)==false) {
                changed.add(layer);
                setLastUsedProviderURL_pending(layer, url);
            }
            val.append(layer);
        }

        // An empty layers array leaves the previously saved list untouched.
        if (val.length() > 0) {
            setStringSetting("CellProviderLayers", val.toString());
        }
       return changed.toArray(new String[0]);
    }

    /**
     * Returns the text after the last slash. With no slash, lastIndexOf gives -1 and substring
     * starts at 0, so the whole string comes back.
     */
    public static String GetFileNameFromUrl(String link) {
        var index = link.lastIndexOf("/");
        return link.substring(index + 1);
    }

    // Import MBTILES Database files

    public boolean getImportMBTiles() {
        // Requires both a paid subscription reported by IGNConfiguration and the stored flag set
        // to 1.
        return IGNConfiguration.HasPaidSubscription() && getIntSetting("AllowImportMBtiles",0) == 1;
    }

    public void setImportMBTiles(boolean value) {
        setIntSetting("AllowImportMBtiles",  value ? 1 : 0);
    }
}
