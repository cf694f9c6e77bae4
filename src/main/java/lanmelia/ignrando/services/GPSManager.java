/*
 * Tracks the device position from two sources at once, the Google fused provider and the platform
 * GPS provider, and fans each fix out to registered GPSListener objects. Adding the first listener
 * starts both sources and removing the last stops them, all under the lock on the listener list.
 * Each fix is also kept in a static field per source, so the static getLocation can choose between
 * them without an instance. A separate NMEA listener is registered on demand and is used only to
 * read the geoid separation from the first usable GGA sentence.
 */
package lanmelia.ignrando.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.DB.AppSettings;

public class GPSManager {

    /**
     * Update period in milliseconds and minimum displacement in meters, used for both the GPS
     * request and the fused LocationRequest.
     */
    public static final int LOCATION_INTERVAL = 1000;
    public static final int LOCATION_DISTANCE = 0;
    private static final String TAG = "GPS";

    @SuppressWarnings({"MethodDoesntCallSuperMethod", "FieldCanBeLocal", "unused"})
    static Location _lastLocationFused;
    /**
     * Static so the static getLocation can read it; stays null until the first GPS fix, and
     * get_lastLocationGPS then falls back to the fused value.
     */
    static Location _lastLocationGPS;
    /**
     * Replaced by parseNmeaString once a GGA sentence with a fix is seen; until then callers get
     * this default.
     */
    private static double  geoIdCorrection = 50;

    private Context _context = null;
    private ArrayList<GPSListener> _listeners = new ArrayList<>();


    private LocationManager mLocationManager = null;
    /**
     * Null whenever no NMEA listener is registered; AddListener relies on this to avoid starting
     * NMEA twice.
     */
    public OnNmeaMessageListener mNmeaListener = null;

    /**
     * Boxed so null can mean "not checked yet".
     */
    private static Boolean hasGooglePlayServices;

    private LocationRequest locationRequest;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationListener mLocationListener = null;
    private static GPSManager _instance = null;

    /**
     * Only the first call queries Play services; the result is cached statically, so later calls
     * ignore their context.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (hasGooglePlayServices == null) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int result = api.isGooglePlayServicesAvailable(context);
            hasGooglePlayServices = result == ConnectionResult.SUCCESS;
        }
        return hasGooglePlayServices;
    }

    /**
     * Lazy singleton: the context passed on the first call is the one kept for the life of the
     * process.
     */
    public static GPSManager getInstance(Context context) {
        if (_instance == null)
            _instance = new GPSManager(context);
        return _instance;

    }


    /**
     * Picks a fix according to the user's location mode: 1 always returns fused, 2 always returns
     * GPS, and any other value compares the two. Neither result is ever null, because both getters
     * fall back to a built-in default.
     */
    public static synchronized Location getLocation() {

        Location lastLocationFused = get_lastLocationFused();
        Location lastLocationGPS = get_lastLocationGPS();
        long tsnow, diff;
        int locationMode;


        locationMode = AppSettings.getInstance().getUseLocationMode();
        switch (locationMode) {

            case 1:
                return lastLocationFused;

            case 2:
                return lastLocationGPS;

            default:
                tsnow = SystemClock.elapsedRealtimeNanos();
            // Ages are converted from nanoseconds to milliseconds; diffFGps is positive when the
            // fused fix is older than the GPS fix.
            diff = (tsnow - lastLocationFused.getElapsedRealtimeNanos())/1000000L;
            long diffGps = (tsnow -lastLocationGPS.getElapsedRealtimeNanos())/1000000L;
            double diffFGps = diff - diffGps;
            Log.d("LOCATIONTIME", "Fused-GPS timestamp Fused="+diff+" gps="+ diffGps + " diff= " + diffFGps  );
            if (lastLocationFused.hasAccuracy()) {
                // GPS wins when it is more accurate and not more than 10 s older than fused.
                // Example: fused 5000 ms old at 20 m, GPS 2000 ms old at 8 m gives diffFGps =
                // 3000, so GPS is returned.
                if (lastLocationGPS.hasAccuracy() && (diffFGps>-10000.) && lastLocationFused.getAccuracy() > lastLocationGPS.getAccuracy())
                    return lastLocationGPS;

                // A fused fix more than 30 s older than the GPS fix is dropped even if it is more
                // accurate; fused 40000 ms old and GPS 5000 ms old gives 35000, so GPS wins.
                if (diffFGps>30000.)
                    return lastLocationGPS;

                return lastLocationFused;
            }
            else if (lastLocationGPS.hasAccuracy() || diffFGps>30000.)
                return lastLocationGPS;
            else
                return lastLocationFused;
        }



    }


    /**
     * Builds a default once, under provider name "FAKE" with 500 m accuracy at a fixed coordinate,
     * so callers never get null before the first real fix; before any fix both getters return this
     * same object.
     */
    public static Location get_lastLocationFused() {
        if (_lastLocationFused == null) {
            _lastLocationFused = new Location("FAKE");
            _lastLocationFused.setAccuracy(500);
            LatLng initialPos = new LatLng(46, 2);
            _lastLocationFused.setLatitude(initialPos.getLatitude());
            _lastLocationFused.setLongitude(initialPos.getLongitude());
        }
        return _lastLocationFused;
    }

    public static Location get_lastLocationGPS() {
        return _lastLocationGPS==null  ?  get_lastLocationFused():_lastLocationGPS;
    }


    private GPSManager(Context ctx) {
        _context = ctx;

    }

    public static double getGeoIdCorrection() {
        return geoIdCorrection;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isLocationEnabled() {

        if (Build.VERSION.SDK_INT >= 28) {
            return getLocationManager() !=  null && getLocationManager().isLocationEnabled() && getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            int locationMode = android.provider.Settings.Secure.getInt(_context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    public interface GPSListener {
        /**
         * fromGps is true for platform GPS fixes and false for fused fixes.
         */
        void HandleLocation(Location newLocation, boolean fromGps);

        void OnProviderStateChanged(String provider, boolean enabled);

        /**
         * Read on add and remove to decide whether an NMEA listener must be running.
         */
        boolean NeedsNMEA();
    }

    public void AddListener(GPSListener lst) {
        synchronized (_listeners) {
            // The first listener starts tracking before it is added, so startTracking creates
            // mLocationListener before startNMEA needs it.
            if (_listeners.size() == 0)
                startTracking();
            _listeners.add(lst);
            if (lst.NeedsNMEA() && mNmeaListener == null)
                startNMEA();
        }
    }

    public void RemoveListener(GPSListener lst) {
        synchronized (_listeners) {

            _listeners.remove(lst);

            // NMEA is torn down only once no remaining listener asks for it.
            if (mNmeaListener != null) {
                boolean anyNmea = false;
                for (GPSListener cl : _listeners) {
                    if (cl.NeedsNMEA()) {
                        anyNmea = true;
                        break;
                    }
                }
                if (!anyNmea)
                    unRegisterNMEAListener();
            }

            if (_listeners.size() == 0)
                stopTracking();
        }
    }

    /*
     *
     *
     * Internal apis
     *
     */

    private void HandleLocation(Location newLocation, boolean fromGPS) {

        // The newest fix of each source is stored before listeners are notified, so a listener
        // calling getLocation already sees it.
        if (!fromGPS)
            _lastLocationFused = newLocation;
        else
            _lastLocationGPS = newLocation;

        synchronized (_listeners) {
            for (GPSListener listener : _listeners) {
                listener.HandleLocation(newLocation, fromGPS);
            }
        }
    }

    private void ProviderStatusChanged(String provider, boolean enabled) {
        synchronized (_listeners) {
            for (GPSListener listener : _listeners) {
                listener.OnProviderStateChanged(provider, enabled);
            }
        }
    }

    /**
     * StopListeners runs first so a GPS listener from an earlier start is removed before a new one
     * replaces it; getLocationManager must run before mLocationManager is used below.
     */
    private void startTracking() {

        Log.i(TAG, "Start Tracking");


        StopListeners();
        getLocationManager();
        buildGoogleApiClient();
        this.mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);

        try {
            // GPS updates are only requested when the provider is enabled; otherwise only fused
            // updates run until tracking restarts.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListener);
                Log.i(TAG, "Starting location updates");
            }

        } catch (SecurityException | IllegalArgumentException ex) {
            //Error occurs if location provider not available on device
        }

    }

    private void stopTracking() {
        Log.i(TAG, "Stop Tracking");

        // Fused updates, GPS updates and NMEA are all removed; the fused client itself is kept, so
        // a later start only re-requests updates.
        stopUpdates();
        StopListeners();
        unRegisterNMEAListener();
    }

    @SuppressLint("MissingPermission")
    private void startNMEA() {

        try {

            // Requests GPS updates again with the existing listener so the NMEA stream is fed.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListener);

            Log.i(TAG, "Starting NMEA location updates");
            registerNMEAListener();

        } catch (SecurityException | IllegalArgumentException ex) {
            //Error occurs if location provider not available on device
        }

    }

    private LocationManager getLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        }
        return mLocationManager;
    }

    private void StopListeners() {
        // Without a LocationManager nothing was ever registered, so there is nothing to remove.
        if (mLocationManager != null) {
            try {
                if (mLocationListener != null)
                    mLocationManager.removeUpdates(mLocationListener);
                mLocationListener = null;
                unRegisterNMEAListener();
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listeners, ignore", ex);
            }
        }
    }

    /*
     *
     *
     * Listener implementation
     */


    private class LocationListener implements android.location.LocationListener {
        final String TAG;
        int updIdx = 0;

        public LocationListener(String provider) {
            // The log tag carries the provider, e.g. "GPS:gps".
            TAG = GPSManager.TAG + ":" + provider;
        }

        @Override
        public void onLocationChanged(Location location) {

            if (location == null)
                return;

            try {
                // Exceptions from listeners are printed and swallowed so one failing listener does
                // not break the update callback.
                HandleLocation(location, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
            ProviderStatusChanged(provider, false);
        }
        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
            ProviderStatusChanged(provider, true);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + status);
        }
    }

    /*************************************************************
     *
     *
     *  Google fused location provider management
     *
     *
     ***********************************************************/

    private void buildGoogleApiClient() {

        // On later starts the client and callback already exist, so only the update request is
        // renewed.
        if (mFusedLocationClient != null) {
            requestUpdates();
            return;
        }

        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(_context);
            // Seeds listeners with the last known fused position, if any, before periodic updates
            // arrive.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(location -> { if (location != null) HandleLocation(location, false); });

            locationRequest = LocationRequest.create();

            locationRequest.setInterval(LOCATION_INTERVAL);
            locationRequest.setFastestInterval(LOCATION_INTERVAL);
            locationRequest.setSmallestDisplacement(LOCATION_DISTANCE);
            locationRequest.setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY);

            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {

                    // A result may batch several fixes; each is forwarded in order as a non-GPS
                    // fix.
                    for (Location location : locationResult.getLocations()) {
                        HandleLocation(location, false);
                    }
                }
            };

            requestUpdates();

        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates()        {

        // Removes any earlier registration first, so the same callback is never registered twice.
        stopUpdates();
        try {

            // With neither fine nor coarse permission granted, no updates are requested and the
            // method returns.
            if (ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                Log.i("GPSSERVICE", "Starting location updates");
                return;
            }

            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);

            mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        HandleLocation(location, false);
                    }
                });

        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }

    private void stopUpdates() {
        // A null callback means the fused client was never set up, so there is nothing to remove.
        if (mLocationCallback != null) {
            Log.i(TAG, "Removing location updates");
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }


    private void registerNMEAListener() {

        // Clears any earlier registration so only one NMEA listener is attached.
        unRegisterNMEAListener();
        @SuppressLint("MissingPermission") boolean noError = _context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Registration needs fine location permission and API 24 or later; otherwise nothing is
        // added and mNmeaListener stays as is.
        if (noError && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mNmeaListener == null) {
                mNmeaListener = new OnNmeaMessageListener() {
                    @Override
                    public void onNmeaMessage(String message, long timestamp) {
                        parseNmeaString(message);
                    }
                };
            }

            mLocationManager.addNmeaListener(mNmeaListener);
        }
    }

    private void unRegisterNMEAListener() {
        @SuppressLint("MissingPermission") boolean noErrors = _context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;


        if (noErrors && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mLocationManager != null) {
                if (mNmeaListener != null)
                    mLocationManager.removeNmeaListener(mNmeaListener);
                mNmeaListener = null;
            }
        }
    }

    /**
     * Reads the geoid separation from a GGA sentence and then unregisters NMEA, so the value is
     * taken once per registration.
     */
    private void parseNmeaString(String nmeaString) {

        String hdr = "$GPGGA";


        if (nmeaString.startsWith("$")) {
            try {
                String[] elements = nmeaString.split(",");
                // Only sentences starting with "$GPGGA" with more than 11 fields are used; field
                // 11 holds the geoid separation and field 6 the fix quality.
                if (!(elements[0].startsWith(hdr) && elements.length > 11))
                    return;
                if (elements[11].isEmpty())
                    return;
                if (elements[6].isEmpty())
                    return;

                // A fix quality of "0" means no position, so the separation is not trusted.
                if (elements[6].equals("0"))    // pas de position
                    return;

                // Parsed with the US locale so a dot is the decimal separator; a field "47.3" sets
                // 47.3.
                geoIdCorrection = NumberFormat.getInstance(Locale.US).parse(elements[11]).doubleValue();
                unRegisterNMEAListener();


            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
