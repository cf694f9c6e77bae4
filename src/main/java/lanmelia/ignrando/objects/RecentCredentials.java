/*
 * Keeps the most recent shop logins, newest first, with one entry per user name, in a JSON array
 * stored as a single preference string. The constructor loads that string; Add reorders, caps and
 * rewrites it through save. getEntries and getValues give callers the same order, so an index
 * chosen among user names matches the credential at that index.
 */
package lanmelia.ignrando.objects;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import lanmelia.ignrando.IGNRandoApp;
import lanmelia.ignrando.Utils.PreferenceUtils;

/**
 * The last shop logins (at most maxEntries, newest first, one per user name), kept in the
 * "IGNRANDO" preferences, to fill the user name field and its password.
 */
public class RecentCredentials {

    /**
     * Preference key under which the JSON array is stored.
     */
    private static final String PREF_NAME = "RecentCredentials";
    /**
     * Cap on stored logins; Add drops the oldest beyond it.
     */
    private static final int maxEntries = 5;

    public static class Credential {
        private final String username;
        private final String password;

        Credential(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * Index 0 is the most recently added login.
     */
    private final ArrayList<Credential> entries = new ArrayList<>();

    /**
     * Read or parse errors are logged, not thrown; entries read before the error are kept, so a
     * damaged array can yield a partial list.
     */
    public RecentCredentials() {
        try {
            JSONArray jArr = new JSONArray(PreferenceUtils.getString(IGNRandoApp.getAppContext(), PREF_NAME, "[]"));
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jo = jArr.getJSONObject(i);
                entries.add(new Credential(jo.getString("username"), jo.getString("password")));
            }
        } catch (Exception e) {
            Log.e("RecentCredentials", "read: " + e.getMessage());
        }
    }

    /**
     * Replaces an existing entry whose user name matches exactly, case included, and moves it to
     * the front. For example, with A,B,C,D,E, adding C gives C,A,B,D,E and adding F gives
     * F,A,B,C,D.
     */
    public void Add(String username, String password) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getUsername().equals(username)) {
                entries.remove(i);
                break;
            }
        }
        entries.add(0, new Credential(username, password));
        // Removing index maxEntries repeatedly drops the oldest entries until the cap holds.
        while (entries.size() > maxEntries)
            entries.remove(maxEntries);
        save();
    }

    /**
     * Returns a new array, so changing it does not change the stored list.
     */
    public Credential[] getEntries() {
        return entries.toArray(new Credential[0]);
    }

    /**
     * User names, in the order of getEntries().
     */
    public String[] getValues() {
        String[] values = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++)
            values[i] = entries.get(i).getUsername();
        return values;
    }

    /**
     * Rewrites the whole list each time; a failure is logged and the in-memory list stays as it
     * is.
     */
    private void save() {
        try {
            JSONArray jArr = new JSONArray();
            for (Credential c : entries) {
                JSONObject jo = new JSONObject();
                jo.put("username", c.getUsername());
                jo.put("password", c.getPassword());
                jArr.put(jo);
            }
            PreferenceUtils.setString(IGNRandoApp.getAppContext(), PREF_NAME, jArr.toString());
        } catch (Exception e) {
            Log.e("RecentCredentials", "save: " + e.getMessage());
        }
    }
}
