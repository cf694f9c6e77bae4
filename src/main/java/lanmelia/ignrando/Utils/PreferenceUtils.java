/*
 * Stores and reads int and string values by key in one private SharedPreferences file named by
 * PREFERENCES_GROUP. The file is opened again on every call, so all setters and getters here share
 * that single store.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static final String PREFERENCES_GROUP = "IGNRANDO";


    public static final String PREFERENCE_MANUAL_TRACK = "PREFERENCE_MANUAL_TRACK";


    public static void setInt(Context ctx, String name, int value) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PreferenceUtils.PREFERENCES_GROUP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(name, value);
        // apply writes to disk asynchronously and returns at once, but a later getter on the same
        // file already sees the new value.
        editor.apply();
    }
    public static int getInt(Context ctx, String name, int defValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PreferenceUtils.PREFERENCES_GROUP, Context.MODE_PRIVATE);
        // Returns defValue when the key is absent; a key stored under a different type makes
        // getInt throw ClassCastException.
        return sharedPref.getInt(name, defValue);
    }
    public static void setString(Context ctx, String name, String value) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PreferenceUtils.PREFERENCES_GROUP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static String getString(Context ctx, String name, String defValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PreferenceUtils.PREFERENCES_GROUP, Context.MODE_PRIVATE);
        // Same lookup as getInt, returning defValue when the key is absent.
        return sharedPref.getString(name, defValue);
    }
}
