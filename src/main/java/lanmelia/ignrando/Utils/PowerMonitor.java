/*
 * Keeps a process-wide battery percentage and charging status in static fields that every caller
 * shares. The getters refresh these fields from BatteryManager only when they are older than ten
 * minutes. onReceive, when this class is registered for battery broadcasts, overwrites them,
 * passes the percentage on to NavigationPlayback and resets the timestamp.
 */
package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import lanmelia.ignrando.objects.NavigationPlayback;

public class PowerMonitor extends BroadcastReceiver {

    private static float batteryPrc = -1;
    private static int chargingStatus=-1;
    /**
     * Starts at -1, so the first getter call always refreshes; UpdateLevel and onReceive both
     * reset it.
     */
    private static long lastUpdated=-1;

    public static void setBatteryLevel(int batteryLevel)
    {
        // Sets only the percentage; lastUpdated is unchanged, so a later getter may still
        // overwrite it from the system.
        batteryPrc = batteryLevel;
    }

    public static float getBatteryPrc(Context context)
    {
        if(System.currentTimeMillis()- lastUpdated >10*60*1000) // 10 minutes
            UpdateLevel(context);
        return batteryPrc;
    }
    public static int getChargingStatus(Context context)
    {
        if(System.currentTimeMillis()- lastUpdated >10*60*1000) // 10 minutes
            UpdateLevel(context);
        return chargingStatus;
    }

    private static void UpdateLevel(Context context)
    {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        batteryPrc = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        // Above 95 percent the status is set to full without checking the plug; for example, 96
        // gives BATTERY_STATUS_FULL.
        if(batteryPrc >95)
            chargingStatus = BatteryManager.BATTERY_STATUS_FULL;
        else
        {
            //Default
            chargingStatus = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
            //Check
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED) );
            // A null receiver makes registerReceiver return the last sticky ACTION_BATTERY_CHANGED
            // intent without registering anything; a missing EXTRA_PLUGGED gives -1, which counts
            // as not charging.
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isCharging = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
                    chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) ;

            if(isCharging)
                chargingStatus = BatteryManager.BATTERY_STATUS_CHARGING;
        }
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * Accepts both CHARGING and FULL, so a refreshed level of 96 percent returns true whatever the
     * plug state.
     */
    public static boolean isCharging(Activity context) {

        int chargingStatus = getChargingStatus(context);
        return (chargingStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
        chargingStatus == BatteryManager.BATTERY_STATUS_FULL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryStatus == null)
            return;

        // The status comes from the received intent, while level and scale below come from the
        // sticky intent.
        chargingStatus =status;

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Converts the raw level to a percentage; for example, level 45 on scale 50 gives 90.0.
        batteryPrc = (level * 100) / (float) scale;

        NavigationPlayback.get_instance().setBatteryLevel((double) batteryPrc);
        Log.e("BC Received Level", level+"Prc = "+batteryPrc);
        lastUpdated = System.currentTimeMillis();
    }


}
