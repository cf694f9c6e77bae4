/*
 * turnGPSOn first asks GPSManager whether location is on, then checks for Play services. It then
 * asks the settings client whether a high-accuracy request would be met, and on a resolvable
 * failure starts the system dialog, whose result goes to the activity under
 * MainActivity.ACTIVITY_RESULT_GPS_ENABLED. isPointInFrance is a separate static test on
 * coordinates.
 */
package lanmelia.ignrando.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.services.GPSManager;

/**
 * Asks the user to turn location on. With Play services the system location dialog is shown;
 * without them the location settings screen opens. The listener hears true at once when location
 * is already on or the settings already satisfy the request; a change made in the dialog or the
 * settings screen arrives through the providers-changed broadcast instead.
 */
public class GpsUtils {
    private static final String TAG = "GpsUtils";

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    private final Activity activity;

    public GpsUtils(Activity activity) {
        this.activity = activity;
    }

    public void turnGPSOn(final onGpsListener listener) {
        if (GPSManager.getInstance(activity).isLocationEnabled()) {
            if (listener != null)
                listener.gpsStatus(true);
            return;
        }

        // Without Play services the listener is not called here; only the settings screen opens.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            openLocationSettings();
            return;
        }

        // The request only describes what the settings must allow, high accuracy at a 1000 ms
        // interval; no location updates start here.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build();
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity)
                .checkLocationSettings(settingsRequest)
                .addOnSuccessListener(activity, response -> {
                    if (listener != null)
                        listener.gpsStatus(true);
                })
                .addOnFailureListener(activity, e -> {
                    // A resolvable failure shows the system dialog, and its answer reaches the
                    // activity's onActivityResult, not the listener.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, MainActivity.ACTIVITY_RESULT_GPS_ENABLED);
                        } catch (IntentSender.SendIntentException ex) {
                            Log.e(TAG, "Location settings resolution failed", ex);
                            openLocationSettings();
                        }
                    } else {
                        // Other failures, and a dialog that cannot be launched, fall back to the
                        // settings screen.
                        Log.e(TAG, "Location settings check failed", e);
                        openLocationSettings();
                    }
                });
    }

    private void openLocationSettings() {
        try {
            // A missing settings screen is only logged; the user sees nothing.
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            Log.e(TAG, "No location settings screen", e);
        }
    }

    /**
     * Bounding boxes of metropolitan France and of Corsica.
     */
    public static boolean isPointInFrance(LatLng point) {
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        // Paris (48.86, 2.35) passes the mainland box; Ajaccio (41.92, 8.74) lies south of 42.3,
        // so only the Corsica box accepts it.
        boolean mainland = lat >= 42.3 && lat <= 51.1 && lng >= -5.2 && lng <= 8.3;
        boolean corsica = lat >= 41.3 && lat <= 43.1 && lng >= 8.5 && lng <= 9.6;
        return mainland || corsica;
    }
}
