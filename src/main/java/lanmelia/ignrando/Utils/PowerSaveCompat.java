/*
 * Reads whether battery saver is on and runs a callback on each battery saver change broadcast.
 * The single shared Instance holds at most one registered receiver; monitor and unregister are
 * synchronized so a new monitor always drops the previous one first.
 */
package lanmelia.ignrando.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

/**
 * Battery saver state and its change broadcast. One monitor at a time: a new monitor replaces the
 * previous one.
 */
public class PowerSaveCompat {
    public static final PowerSaveCompat Instance = new PowerSaveCompat();

    /**
     * The receiver currently registered, or null when none is.
     */
    private BroadcastReceiver receiver = null;

    private PowerSaveCompat() {
    }

    public boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public synchronized void monitorPowerSaveModeChange(Context context, final Runnable onChange) {
        unregisterPowerSaveModeChange(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A receiver registered without a handler runs on the main thread, so onChange
                // does too.
                if (onChange != null)
                    onChange.run();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    public synchronized void unregisterPowerSaveModeChange(Context context) {
        if (receiver == null)
            return;
        try {
            // Thrown when the receiver is not registered with this context; the field is cleared
            // either way.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.d("PowerSaveCompat", "Receiver was not registered");
        }
        receiver = null;
    }
}
