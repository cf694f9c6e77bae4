/*
 * Static entry points that drive FusedLocationService by sending intents whose action string
 * ("START", "STOP", "STOP_FORCE", "NOTIFY", "HIDE_NOTIFY") tells the service what to do, plus thin
 * wrappers that start and stop the embedded web server.
 */
package lanmelia.ignrando.services;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import lanmelia.ignrando.objects.WebServerWrapper;

public class ServicesHandler {

    public static final double Accuracy = 25.;     // in meters
    /**
     * Derived as the negated horizontal accuracy, so it starts at -25.0; it is not final and can
     * be changed by other code.
     */
    public static double VerticalAccuracy = Accuracy*-1.0;     // in meters

    public static void StartService(Application application) {
        Intent intentStart = new Intent(application, FusedLocationService.class);
        intentStart.setAction("START");
        application.startService(intentStart);
    }

    /**
     * Compares the given class name with every running service reported by ActivityManager.
     */
    private static boolean isMyServiceRunning(Application application, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void StopService(Application application, boolean force ) {

        Intent intentStop = new Intent(application, FusedLocationService.class);
        // A forced stop calls stopService directly; a normal stop sends a "STOP" intent through
        // startService and falls back to stopService if that call throws.
        intentStop.setAction(force?"STOP_FORCE":"STOP");
        if (force)
            application.stopService(intentStop);
        else {
            try {
                application.startService(intentStop);
            }
            catch (Exception ignored) {
                try {
                    application.stopService(intentStop);
                }
                catch (Exception ex2) {

                }
            }
        }
    }

    public static void StartWebServer(Application application) {
        WebServerWrapper.Start();
    }

    public static void StopWebServer(Application application) {
        WebServerWrapper.Stop();
    }

    /**
     * The notification actions are delivered through startService, so they also start the service
     * if it is not running.
     */
    public static void UpdateNotification(Application application) {
        Intent intentStart = new Intent(application, FusedLocationService.class);
        intentStart.setAction("NOTIFY");
        application.startService(intentStart);
    }

    public static void HideNotification(Application application) {
        Intent intentStart = new Intent(application, FusedLocationService.class);
        intentStart.setAction("HIDE_NOTIFY");
        application.startService(intentStart);
    }


}
