package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.dialogs.DialogBatteryOptimize;
import lanmelia.ignrando.dialogs.DialogBatterySaving;

/**
 * Checks run before a recording. Each returns true when nothing stands in the way; otherwise it
 * shows its dialog, returns false, and tells the listener the user's answer later.
 */
public class Power {
    private static final String TAG = "Power";

    public interface IPowerOptionListener {
        void OnResult(boolean enabled_not_handled);
    }

    /**
     * Battery optimisation (Doze) of this app. While it is on, DialogBatteryOptimize asks the user:
     * continue gives true, abort false; disabling asks the system to exempt the app and then
     * gives true. Its "do not show" box stores PowerSavingDNS, which skips the dialog.
     */
    public static boolean CheckDoseMode(Activity activity, final IPowerOptionListener listener) {
        PowerManager pm = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
        if (pm == null || pm.isIgnoringBatteryOptimizations(activity.getPackageName()))
            return true;
        if (AppSettings.getInstance().getPowerSavingDNS() == 1)
            return true;

        DialogBatteryOptimize dlg = new DialogBatteryOptimize(activity);
        dlg.set_listener(new DialogBatteryOptimize.DialogListener() {
            @Override
            public void OnContinue(Dialog d) {
                if (listener != null)
                    listener.OnResult(true);
            }

            @Override
            public void OnAbort(Dialog d) {
                if (listener != null)
                    listener.OnResult(false);
            }

            @Override
            public void OnDisablePM(Dialog d) {
                try {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot request battery optimisation exemption", e);
                }
                d.dismiss();
                if (listener != null)
                    listener.OnResult(true);
            }
        });
        dlg.show();
        return false;
    }

    /**
     * Battery saver. While it is on, DialogBatterySaving warns the user: continue gives true and
     * abort false. Its disable button opens the battery saver settings and leaves the dialog
     * open; when a later check finds the saver off, the open dialog is continued. Without
     * forcePrompt, a stored PowerSavingDNS skips the dialog.
     */
    public static boolean CheckPowerSaving(Activity activity, boolean forcePrompt, final IPowerOptionListener listener) {
        boolean powerSave = PowerSaveCompat.Instance.isPowerSaveMode(activity);
        DialogBatterySaving shown = DialogBatterySaving.getInstance();
        if (!powerSave) {
            if (shown != null)
                shown.Continue();
            return true;
        }
        if (shown != null)
            return false;
        if (!forcePrompt && AppSettings.getInstance().getPowerSavingDNS() == 1)
            return true;

        DialogBatterySaving dlg = new DialogBatterySaving(activity);
        dlg.set_listener(new DialogBatterySaving.DialogListener() {
            @Override
            public void OnContinue(Dialog d) {
                if (listener != null)
                    listener.OnResult(true);
            }

            @Override
            public void OnAbort(Dialog d) {
                if (listener != null)
                    listener.OnResult(false);
            }

            @Override
            public void OnDisablePM(Dialog d) {
                try {
                    activity.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                } catch (Exception e) {
                    Log.e(TAG, "No battery saver settings screen", e);
                }
            }
        });
        dlg.show();
        return false;
    }
}
