/*
 * Compares the version code from the package manager with the one stored in AppSettings; on any
 * difference it empties the cache folder and stores the new code. getVersionName supplies the
 * display version, which Email puts in its subject.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

import lanmelia.ignrando.DB.AppSettings;

/**
 * Empties the app's cache folder the first time a new app version runs.
 */
public class ClearData {
    private static final String TAG = "ClearData";

    public static void CheckClearData(Context context) {
        int current = getVersionCode(context);
        // getVersionCode returns 0 when the package lookup fails, so nothing is cleared or stored
        // then.
        if (current <= 0)
            return;
        int last = AppSettings.getInstance().getLatestVersion(current);
        // Any difference counts, a downgrade as well as an upgrade.
        if (last != current) {
            Log.d(TAG, "Version changed from " + last + " to " + current + ", clearing cache");
            deleteContents(context.getCacheDir());
            // The new code is stored only after the clear, so a run stopped mid-clear clears again
            // on the next start.
            AppSettings.getInstance().setLatestVersion(current);
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName == null ? "" : pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        return "";
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }
        return 0;
    }

    private static void deleteContents(File dir) {
        if (dir == null)
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            // Children go first because File.delete fails on a directory that is not empty; the
            // top folder passed in is kept, only its entries go.
            if (f.isDirectory())
                deleteContents(f);
            if (!f.delete())
                Log.d(TAG, "Could not delete " + f.getPath());
        }
    }
}
