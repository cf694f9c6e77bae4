/*
 * Runs an Android foreground service that listens for GPS and fused location fixes through
 * GPSManager, decides which altitude source to trust, and feeds each position into the active
 * track recording, navigation playback and periodic position sharing for followed clients. Intent
 * actions control its lifecycle. START begins listening, STOP stops only when no recording,
 * guiding or sharing is active, STOP_FORCE stops unconditionally, and NOTIFY and HIDE_NOTIFY
 * refresh or clear the notification. Fixes flow from the listener to HandleLocation to
 * handlePosLocation, which updates elevation totals, may publish a position and rebuilds the
 * ongoing notification. A main-looper handler also refreshes that notification about once a
 * second.
 */
package lanmelia.ignrando.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionAddSet;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.objects.NavigationPlayback;

public class FusedLocationService extends Service {
    public static final String BROADCAST_LOCATION_ACTION = "lanmelia.ignrando.GPSLocationUpdates";
    /**
     * Horizontal accuracy limit in metres: GPS fixes whose accuracy radius is larger are dropped
     * by the listener, and positions are not shared above it.
     */
    public static final int MIN_ACCURACY_THRESHOLD = 100;
    /**
     * Action strings compared against the incoming intent's action in onStartCommand; CHECK_STOP
     * is the extra handed to sendMessageToActivity by checkStop.
     */
    public static final String START_SERVICE_ACTION = "START";
    public static final String STOP_SERVICE_ACTION = "STOP";
    public static final String FORCE_STOP_SERVICE_ACTION = "STOP_FORCE";
    public static final String UPDATE_NOTIFICATION = "NOTIFY";
    public static final String HIDE_NOTIFICATION = "HIDE_NOTIFY";
    public static final String CHECK_STOP = "CHECK_STOP";

    /**
     * Epoch milliseconds of the last published position, shared by all instances in the process;
     * zero means nothing was sent yet, which makes the first eligible fix send at once and shows a
     * waiting state in the notification.
     */
    static long lastGPSSharingTime;
    private static final String PRIMARY_CHANNEL = "default";
    private static final String default_channel = "Default channel";
    public static int ALTITUDE_SWITCH_DEBOUNCE = 10;
    /**
     * Elevation gain or loss is only counted once altitude moves more than this many metres from
     * lastElevation; with 12, going from 500 to 510 adds nothing, while 500 to 513 adds 13 and
     * moves the reference to 513.
     */
    public static double ALTITUDE_CHANGE_THRESHOLD = 12;
    public static boolean USE_GPS_ALT = true;
    /**
     * When true, the recording's second elevation correction is applied on top of the first in
     * handlePosLocation.
     */
    public static boolean UseDoubleElevationFix = false;
    private NotificationChannel channel;
    static int updIdx;
    /**
     * Both flags are true while no usable fix is available; they select the "waiting for GPS"
     * texts in showNotification.
     */
    boolean isWaitingGPSSharing = true;
    boolean isWaitingGPSRecording = true;
    boolean serviceRunning = false;
    private NotificationManager mNotificationManager;
    /**
     * One id is used for startForeground and every later notify, so each update replaces the
     * previous notification.
     */
    private final int NOTIFICATION_ID = 260304;
    /**
     * Set by showNotification so the periodic runnable skips a refresh when one happened less than
     * a second ago.
     */
    private long lastNotificationTime = 0;
    /**
     * Latest raw fixes per source; useFusedAlt reads both to pick the altitude, and
     * getLastLocation prefers the fused one.
     */
    private Location mLastLocationGPS;
    private Location mLastLocationFused;

    private NotificationCompat.Builder notificationBuilder = null;
    private Notification lastNotification = null;
    private boolean started = false;
    /**
     * lastElevation is the reference altitude from which the next climb or descent is measured.
     */
    private double lastElevation = 0, currentElevationFused = 0, currentElevationGPS = 0;
    /**
     * Starts high so the first-point vertical accuracy check fails until a fix reports a smaller
     * vertical accuracy, unless the required accuracy is negative.
     */
    private float currentElevationAccuracy = 1000;
    /**
     * True until the recording holds a point; while true, accepted points set the elevation
     * reference instead of adding gain or loss.
     */
    private boolean firstLocation = true;
    private static boolean currentElevationUseFused;
    private int debounceAltSwitchCount = 0;
    /**
     * When false, GPS fixes also stand in for fused fixes and are handed straight to
     * handlePosLocation.
     */
    private boolean hasGooglePlayServices = true;
    /**
     * Most recent start id, given to stopSelf so that a newer start command keeps the service
     * alive.
     */
    private int lastStartID = 0;

    private final String TAG = "FusedLocationGPSService";

    Handler handlerNotification = new Handler(Looper.getMainLooper());
    /**
     * Each second, refreshes the notification if none was shown in the last second, then
     * reschedules itself; stop and onDestroy remove the pending callback to end the loop.
     */
    Runnable handlerNotificationRunnable = new Runnable(){
        public void run() {
            if (System.currentTimeMillis() - lastNotificationTime>=1000)
                showNotification();
            StartHandlerNotification();
        }};

    /**
     * Reports which source supplied the altitude in the last handlePosLocation call; the
     * notification uses it to pick the altitude to display.
     */
    public static boolean isLastUsedFusedAlt(){
        return currentElevationUseFused;
    }

    /**
     * Returns true to use the fused altitude. It also stores both geoid-corrected altitudes for
     * display and playback. With setting 1 it prefers fused when present, and with 0 it prefers
     * GPS when present; otherwise fused is used only when there is no GPS fix. For example,
     * setting 1 with no fused fix but a GPS fix falls through and returns false, and any other
     * setting with both fixes returns false.
     */
    private boolean useFusedAlt(Location gpsLoc, Location fusedLoc) {
        int useGPSAltOnly = AppSettings.getInstance().getUseGPSAltOnly();

        if (gpsLoc != null)
            currentElevationGPS = gpsLoc.getAltitude() - GPSManager.getGeoIdCorrection();
        if (fusedLoc!=null)
            currentElevationFused = fusedLoc.getAltitude() - GPSManager.getGeoIdCorrection();

        if (useGPSAltOnly == 1 && fusedLoc != null) {
            return true;
        }
        if (useGPSAltOnly == 0 && gpsLoc != null) {
            return false;
        }
        // If not enabled or only one altitude is avaialble
        return (gpsLoc == null);
    }

    /**
     * Fused fixes pass straight through without an accuracy check. A GPS fix without an accuracy
     * value counts as 99 m, so it passes the threshold. Exceptions are printed, so one bad update
     * does not stop the listener.
     */
    private GPSManager.GPSListener gpsListener = new GPSManager.GPSListener() {
        @Override
        public void HandleLocation(Location location, boolean isGPS) {
            if (location != null) {
                double accuracy = 99;

                if (!isGPS){
                    try {
                        FusedLocationService.this.HandleLocation(location, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (location.hasAccuracy())
                    accuracy = location.getAccuracy();

                // A fix that is too coarse marks both recording and sharing as waiting and is not
                // processed at all.
                if (accuracy > MIN_ACCURACY_THRESHOLD) {
                    isWaitingGPSRecording = true;
                    isWaitingGPSSharing = true;
                    return; // skip update
                }

                // Any GPS fix within the threshold clears the sharing wait flag even before
                // sharing timing is checked.
                isWaitingGPSSharing = false;
                try {
                    FusedLocationService.this.HandleLocation(location, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void OnProviderStateChanged(String provider, boolean enabled) {

        }

        @Override
        public boolean NeedsNMEA() {
            return true;
        }
    };

    /**
     * The passed location supplies only the horizontal accuracy for the recording and sharing
     * checks. Coordinates come from GPSManager.getLocation(), and altitude comes from whichever of
     * the last GPS and fused fixes useFusedAlt picks. Any exception, for example a missing fix, is
     * logged and ends this update.
     */
    private void handlePosLocation(Location location) {
        try {
            // Compute Altitude
            Location finalLocation;
            if (useFusedAlt(mLastLocationGPS, mLastLocationFused)){
                finalLocation = mLastLocationFused;
                currentElevationUseFused = true;
            }else {
                finalLocation = mLastLocationGPS;
                currentElevationUseFused = false;
            }

            // Vertical accuracy exists only from API 26; if a fix lacks it, the previous value is
            // kept. On older devices it is set to 0, which passes the first-point check for any
            // positive required accuracy.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                boolean hasEleAcc = finalLocation.hasVerticalAccuracy();
                if (hasEleAcc)
                    currentElevationAccuracy = finalLocation.getVerticalAccuracyMeters();
            } else {
                currentElevationAccuracy = 0F;
            }
            // Same geoid correction as in useFusedAlt, so this altitude matches the stored
            // per-source elevations before the recording's corrections are applied.
            double altitude=finalLocation.getAltitude() - GPSManager.getGeoIdCorrection();

            // If guiding ,notify to update notification
            boolean notify = NavigationPlayback.get_instance().getLastResult() != null;

            // If tracking, add point and recalc elevation parameters
            if (DB_Track.getLastRecording() != null) {
                // The recording's elevation correction objects map the raw altitude to the value
                // that is stored and used for gain and loss.
                altitude = DB_Track.getLastRecording().getElevation_fix1().getElevation(altitude);
                if (UseDoubleElevationFix)
                    altitude = DB_Track.getLastRecording().getElevation_fix2().getElevation(altitude);
                Location final_loc = GPSManager.getLocation();
                // If test device or Recording Paused ignore
                boolean isTest = final_loc.getProvider().equals("FAKE");
                LatLng point = new LatLng(final_loc.getLatitude(), final_loc.getLongitude());
                // While skipped, lastElevation keeps following altitude, so after resuming the
                // change made during the pause is not counted as climb or descent.
                if (isTest || DB_Track.isRecordingPaused()) {
                    lastElevation = altitude;
                } else {
                    NavigationPlayback.get_instance().setLastElevation(currentElevationUseFused, currentElevationFused, currentElevationGPS);

                    // Reset to waiting on every fix; it is cleared only when a point actually
                    // passes the accuracy checks below.
                    isWaitingGPSRecording = true;
                    // Need accuracy at 25 meters to save a point
                    if(location.hasAccuracy() && location.getAccuracy() < 25) {
                        // First check if first location and right accuracy
                        boolean isOkAccuracy = !firstLocation || (ServicesHandler.VerticalAccuracy < 0 ||
                                currentElevationAccuracy < ServicesHandler.VerticalAccuracy);
                        // After the first point only the 25 m horizontal rule applies; the first
                        // point also needs vertical accuracy below
                        // ServicesHandler.VerticalAccuracy unless that limit is negative.
                        if (isOkAccuracy) {
                            isWaitingGPSRecording = false;
                            // Only a positive returned distance leads to saving and elevation
                            // accounting.
                            double dist = DB_Track.getLastRecording().addPoint(point, altitude, currentElevationFused);
                            if (dist > 0) {
                                int pointCount = DB_Track.getLastRecording().getPoints().size();
                                // Persists the recording on every tenth point, e.g. at 10, 20 and
                                // 30 points, instead of on each one.
                                if (pointCount % 10 == 0)
                                    DB_Track.getLastRecording().Save();
                                // recalc for full positive and negative
                                if (!firstLocation) {
                                    // Example: lastElevation 500 and altitude 487.5 give -12.5,
                                    // which exceeds 12, so 12.5 is added to the descent and the
                                    // reference becomes 487.5.
                                    double deltaAlt = altitude - lastElevation;
                                    if (Math.abs(deltaAlt) > ALTITUDE_CHANGE_THRESHOLD) {
                                        if (deltaAlt > 0) {
                                            NavigationPlayback.get_instance().setdAltInc(DB_Track.getLastRecording().adddAltInc(deltaAlt));
                                        } else
                                            NavigationPlayback.get_instance().setdAltDec(DB_Track.getLastRecording().adddAltDec(-deltaAlt));
                                        lastElevation = altitude;
                                    }
                                } else{
                                    // firstLocation stays true only while the recording is still
                                    // empty; either way this point becomes the elevation
                                    // reference.
                                    firstLocation = pointCount == 0;
                                    lastElevation = altitude;
                                }
                            }
                        }
                    }
                }
                // Playback receives the same combined location as both of its arguments.
                NavigationPlayback.get_instance().HandleLocation(final_loc, final_loc);
                // While recording, the notification is refreshed on every fix.
                notify = true;
            }

            if (AppSettings.getInstance().getReportingFollowedEnabled() != 0
                    && IGNConfiguration.followedClients != null && IGNConfiguration.followedClients.length > 0) {
                // The auto-disable option is in minutes; 30 becomes 1,800,000 ms. Once that long
                // has passed since sharing started, sharing is switched off and checkStop may stop
                // the service.
                long autoDisableMilli=(((long)AppSettings.getInstance().getReportingAutoDisOption())*60*1000);
                long millisInServer=System.currentTimeMillis()-AppSettings.getInstance().getReportingStarted();

                if (AppSettings.getInstance().getReportingAutoDisOption() > 0 &&
                        AppSettings.getInstance().getReportingStarted() > 0 &&  millisInServer > autoDisableMilli) {
                    AppSettings.getInstance().setReportingFollowedEnabled(0);
                    checkStop();
                } else {
                    // The sharing period is in seconds; 60 becomes 60,000 ms, and a position is
                    // sent once more time than that has passed since the last send.
                    long delayMilli= (((long)AppSettings.getInstance().getReportingFollowedPeriod())*1000);
                    double accuracy=99;
                    if(location.hasAccuracy())
                        accuracy = location.getAccuracy();

                    // With lastGPSSharingTime still zero this difference is huge, so the first
                    // eligible fix is sent immediately.
                    long timeSinceLastGPSMilli=System.currentTimeMillis()-lastGPSSharingTime;

                    // Time to send a position
                    if (timeSinceLastGPSMilli>delayMilli) {
                        // Set to waiting until accuracy and network both allow a send in this
                        // period.
                        isWaitingGPSSharing = true;
                        // Check accuracy and network
                        if (accuracy <= MIN_ACCURACY_THRESHOLD && Network.isNetworkAvailable(this)) {
                            isWaitingGPSSharing = false;
                            // The timestamp is recorded before the request, and the response and
                            // failure callbacks do nothing, so a failed send still waits a full
                            // period before the next try.
                            lastGPSSharingTime = System.currentTimeMillis();
                            // Coordinates come from GPSManager.getLocation(), and the altitude is
                            // the corrected one computed above.
                            PositionAddSet positionSend = new PositionAddSet(
                                    GPSManager.getLocation().getLatitude(),
                                    GPSManager.getLocation().getLongitude(),
                                    altitude,
                                    IGNConfiguration.getFollowingStatus()
                            );
                            // Send position
                            Client.getInstance().publishPosition(positionSend, new Callback<GenericResponse>() {
                                public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) { }
                                public void onFailure(Call<GenericResponse> call, Throwable t) { }
                            });
                        }
                    }
                }
            }
            // Refreshes when guiding, recording or sharing is enabled; otherwise only the periodic
            // runnable updates the notification.
            if (notify || AppSettings.getInstance().getReportingFollowedEnabled() > 0) {
                showNotification();
            }
        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stores the fix by source. With Play Services, a GPS fix during recording also hands the
     * latest fused and GPS fixes to playback. Then handlePosLocation runs: without Play Services
     * on this fix itself, otherwise on GPSManager.getLocation().
     */
    private void HandleLocation(Location location, boolean isGPS) {
        if (location == null) return ;
        Log.i(TAG, "LocationChanged: " + location);

        if(isGPS){
            mLastLocationGPS = location;
            if (!hasGooglePlayServices)
                mLastLocationFused = location;
            else if (DB_Track.getLastRecording() != null)
                NavigationPlayback.get_instance().HandleLocation(mLastLocationFused, mLastLocationGPS);
        }else
            mLastLocationFused = location;

        if (!hasGooglePlayServices)
            handlePosLocation(location);
        else
            handlePosLocation(GPSManager.getLocation());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent == null) {
            stop();
            this.started = false;
            return Service.START_NOT_STICKY;
        }
        lastStartID = startId;
        this.hasGooglePlayServices = GPSManager.isGooglePlayServicesAvailable(this);

        if (intent.getAction().equals(START_SERVICE_ACTION)) {
            Log.i(TAG, "Received Start Foreground Intent ");

            if (started) {
                showNotification();
            } else {
                started = true;
                startTracking();
            }
        } else if (intent.getAction().equals(STOP_SERVICE_ACTION)) {
            Log.i(TAG, "Received Stop Foreground Intent");

            // Check if the service should be stopped
            checkStop();

            return Service.START_NOT_STICKY;
        } else if (intent.getAction().equals(FORCE_STOP_SERVICE_ACTION)) {
            Log.i(TAG, "Received force Stop Foreground Intent");

            stop();
            this.started = false;
            return Service.START_NOT_STICKY;
        } else if (intent.getAction().equals(UPDATE_NOTIFICATION)) {
            Log.i(TAG, "Notification Update");
            if(started) {
                showNotification();
            } else {
                startTracking();
            }
        } else if (intent.getAction().equals(HIDE_NOTIFICATION)) {
            Log.i(TAG, "Notification Hide");
            RemoveAllNotification();
        }
        return Service.START_NOT_STICKY;
    }

    private void checkStop() {
        // The service stops only when sharing is off or has no followed clients, no guidance
        // result exists, and there is no recording or it is paused; otherwise the notification is
        // refreshed and the service stays.
        sendMessageToActivity(getContext(), mLastLocationFused, CHECK_STOP);
        if ((AppSettings.getInstance().getReportingFollowedEnabled() == 0 ||
                    IGNConfiguration.followedClients == null ||
                    IGNConfiguration.followedClients.length == 0)
                && NavigationPlayback.get_instance().getLastResult() == null
                && (DB_Track.getLastRecording() == null || DB_Track.isRecordingPaused())
        ) {
            // Posts a final notification update before stop clears every notification.
            if (started) {
                showNotification();
            }

            stop();
        } else {
            // If can't stop, refresh the notification
            Log.i(TAG, "Skip stopping showing notification");
            showNotification();
        }
    }

    /**
     * Order: clear notifications, remove the GPS listener, leave the foreground state, cancel the
     * refresh loop, then stopSelf with the last start id. stopSelf(int) has no effect if a newer
     * start command has arrived since.
     */
    private void stop() {
        RemoveAllNotification();
        stopTracking();
        stopForeground(true);
        handlerNotification.removeCallbacks(handlerNotificationRunnable);
        stopSelf(lastStartID);
        started = false;
    }

    /**
     * Looked up once from the application context and reused.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Rebuilds the notification text from the current state and posts it only when
     * POST_NOTIFICATIONS is granted. The built notification is always returned, because onCreate
     * needs it for startForeground. Speed is m/s times 3.6, so 2.5 m/s shows as 9.0 km/h. The
     * debug subtext adds both altitudes, the vertical accuracy and the switch counter. The title
     * lists each active section.
     */
    public Notification showNotification() {
        lastNotificationTime = System.currentTimeMillis();
        Log.i(TAG, "Showing Notification");
        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            // The channel is created once with minimum importance; on API 26+ the builder refers
            // to it by PRIMARY_CHANNEL.
            if (channel == null) {
                channel = new NotificationChannel(PRIMARY_CHANNEL, "IGN", NotificationManager.IMPORTANCE_MIN);
                getSystemService(NotificationManager.class).createNotificationChannel(channel);
            }
        }
        NotificationCompat.BigTextStyle bigTextStyle = null;

        Intent notificationIntent = new Intent(getContext(), MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent iDetail = new Intent(getContext(), MainActivity.class);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent; API 31+ needs an
        // explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 1,
                iDetail, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT: PendingIntent.FLAG_UPDATE_CURRENT);

        String subText = "";

        // Build rando subtext
        if (getLastLocation()!=null){
            if (AppSettings.getInstance().getDebugIsEnabled()){
                subText = getString(currentElevationUseFused?R.string.gps_notify_subtext_fused:
                                R.string.gps_notify_subtext_gps,
                        (int)currentElevationGPS,
                        getLastLocation().getSpeed()*3.6,
                        (int)currentElevationFused, (int)currentElevationAccuracy, debounceAltSwitchCount);
            }else{
                subText = getString(R.string.gps_notify_subtext,
                        (int)(isLastUsedFusedAlt()?currentElevationFused:currentElevationGPS),
                        getLastLocation().getSpeed()*3.6);
            }
        }

        String[] recording = {"", ""};
        String[] sharing = {"", ""};
        String[] guiding = {"", ""};

        int counts = 0;
        if (DB_Track.getLastRecording() != null) {
            double distance = DB_Track.getLastRecording().getDistance();
            String distFormat = UnitsFormatter.FormatDistance(this, distance, false, false);
            // Elapsed recording time excludes paused time; started 3,600,000 ms ago with 600,000
            // ms paused gives 3000 s.
            long deltaMili = System.currentTimeMillis() - DB_Track.lastRecordingStart;
            deltaMili -= DB_Track.getTotalRecordingPausedWithPause();
            double deltaSec = (deltaMili / 1000.0);
            String duration = UnitsFormatter.FormatTimeJustNumber((int) (deltaSec), 2);
            if (deltaSec > 0) {
                double speed = distance / deltaSec;
                String speedFormat;
                speed *= 3.6;
                // Speed in km/h
                if (speed < 10)
                    speedFormat = String.format(Locale.getDefault(), "%.1f km/h", speed);
                else
                    speedFormat = String.format(Locale.getDefault(), "%.0f km/h", speed);
            }

            recording[0] = getString(R.string.service_recording);
            if (DB_Track.isRecordingPaused())
                recording[0] += " " + getString(R.string.service_paused);
            recording[1] = getString(R.string.service_recording_format, duration, distFormat);
            counts++;
        }

        // Guiding and Away from route
        if (NavigationPlayback.get_instance().getLastResult() != null) {
            guiding[0] = getString(R.string.service_guiding);
            // The guiding line reuses the sharing wait flag, which the listener clears on any GPS
            // fix within the accuracy threshold.
            if(isWaitingGPSSharing) {
                guiding[0] += " " + getString(R.string.service_wait_gps);
            } else if ((NavigationPlayback.get_instance().getAwayFromRoute()>0)){
                guiding[0] += " " + getString(R.string.service_away_from_route);
                String distFormat = UnitsFormatter.FormatDistance(this, NavigationPlayback.get_instance().getAwayFromRoute(), false, false);
                guiding[1] = distFormat;
            } else{
                guiding[1] = NavigationPlayback.get_instance().getLastLabel();
            }

            counts++;
        }

        // If position sharing enabled
        if (AppSettings.getInstance().getReportingFollowedEnabled() != 0
                && IGNConfiguration.followedClients != null
                && IGNConfiguration.followedClients.length>0) {
            boolean hasNetwork = Network.isNetworkAvailable(this);
            sharing[0] = getString(R.string.service_sharing);
            // Shows waiting when there is no network, no acceptable fix, or nothing sent yet, with
            // the text telling which case applies.
            if (!hasNetwork || isWaitingGPSSharing || lastGPSSharingTime<=0){
                if(hasNetwork)
                    sharing[1] = getString(R.string.service_wait_gps);
                else
                    sharing[1] = getString(R.string.sharing_no_network);
            }            else {
                // Seconds over 59 are rounded to minutes. With a 300 s period and 150 s since the
                // last send, both values become Math.round(2.5) = 3 min. A time left of zero or
                // less shows "---".
                int timeSince =(int) ((System.currentTimeMillis()- lastGPSSharingTime) / 1000.0);
                int timeLeft = AppSettings.getInstance().getReportingFollowedPeriod() - timeSince;
                String unit = "min";
                String unitLeft = "min";

                if(timeSince> 59) {
                    timeSince = (int)Math.round(timeSince/60.0);
                }else
                    unit="sec";

                if(timeLeft> 59) {
                    timeLeft = (int)Math.round(timeLeft/60.0);
                }else
                    unitLeft="sec";

                String timeLeftStr="---";

                if (timeLeft>0)
                    timeLeftStr = String.valueOf(timeLeft);

                // TIME: xxx sec/min - try in yyy sec/min
                sharing[1] = getString(R.string.service_sharing_format, timeSince, unit, timeLeftStr, unitLeft);
            }

            counts++;
        }

        // Joins only the non-empty section labels with " | ".
        String title = getTitle(new String[] {recording[0], sharing[0], guiding[0]}," | ");
        Spanned shortText = getBigText(new String[] {recording[0], recording[1], subText}, sharing, guiding);

        // The builder is created once and reused; each call overwrites its title, text, style and
        // subtext. Before API 26 it is built without a channel.
        if (notificationBuilder == null)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(getContext(), PRIMARY_CHANNEL)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent);
            }else {
                notificationBuilder = new NotificationCompat.Builder(getContext())
                        .setSmallIcon(R.drawable.icon_notification)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent);
            }

        notificationBuilder.setSubText(subText);

        // With several sections the title lists them and the expanded text holds one line each.
        // With one or none, that single block goes into the content text under an empty title.
        if (counts>1) {
            bigTextStyle = new NotificationCompat.BigTextStyle().bigText(shortText).
                    setBigContentTitle("");
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(null);
            notificationBuilder.setStyle(bigTextStyle);
        }else{
            bigTextStyle = new NotificationCompat.BigTextStyle().
                    setBigContentTitle("");
            notificationBuilder.setContentTitle("");
            notificationBuilder.setContentText(shortText);
            notificationBuilder.setStyle(bigTextStyle);
        }

        if (subText.length()>0)
            notificationBuilder.setSubText(subText);

        notificationBuilder.setShowWhen(false);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        // Show the notification on the lock screen
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        lastNotification = notificationBuilder.build();
        // Marks the built notification as belonging to a foreground service before it is posted.
        lastNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            getNotificationManager().notify(NOTIFICATION_ID, lastNotification);
        }

        return lastNotification;
    }

    /**
     * Builds HTML with one bold label line per section whose label is non-empty, separated by
     * <br/>, then parses it with Html.fromHtml.
     */
    private Spanned getBigText(String[] recording, String[] sharing, String[] guiding ){
        StringBuilder result=new StringBuilder();
        if(recording[0].length()>0){
            result.append(getFormattedLine(recording[0], recording[1]));
        }
        if(sharing[0].length()>0){
            if (result.length()>0)
                result.append("<br/>");
            result.append(getFormattedLine(sharing[0], sharing[1]));
        }
        if(guiding[0].length()>0){
            if (result.length()>0)
                result.append("<br/>");
            result.append(getFormattedLine(guiding[0], guiding[1]));
        }
        return Html.fromHtml(result.toString());
    }

    /**
     * For example, {"Recording", "", "Guiding"} with " | " gives "Recording | Guiding".
     */
    private String getTitle(String[] parts, String separator){
        StringBuilder result=new StringBuilder();
        for (int i=0; i<parts.length; i++){
            if (parts[i].length()>0){
                if (result.length() > 0)
                    result.append(separator);
                result.append(parts[i]);
            }
        }
        return result.toString();
    }

    /**
     * Wraps the label in big bold tags, followed by a colon and the detail text.
     */
    private String getFormattedLine(String title, String line){
        return String.format("<big><b>%s</b></big>: %s", title, line);
    }

    /**
     * Returns null for an empty title, otherwise the parsed formatted line.
     */
    private Spanned getLine(String title, String line){
        return (title.length()>0)?Html.fromHtml(getFormattedLine(title, line)):null;
    }


    private void RemoveNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    /**
     * cancelAll removes every notification this app posted, not only NOTIFICATION_ID.
     */
    private void RemoveAllNotification() {getNotificationManager().cancelAll();  RemoveNotification();}

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        final Notification notification = getNotification(); // immediately post persistent notification
        if (notification!=null) {
            try {
                startForeground(NOTIFICATION_ID, notification);
                serviceRunning = true;
                StartHandlerNotification();
            } catch(Exception e){
            }
        }
    }

    /**
     * Schedules the next refresh one second ahead on the main looper while serviceRunning is set.
     */
    private void StartHandlerNotification(){
        if (!serviceRunning) return;
        handlerNotification.postDelayed(handlerNotificationRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        handlerNotification.removeCallbacks(handlerNotificationRunnable);
        RemoveAllNotification();
        started = false;
        stopTracking();
        stopForeground(true);
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    /**
     * Registers the listener and replays the last known GPS and fused fixes, so altitude and
     * notification have data before the next update. firstLocation is reset after the replay, so
     * the next accepted point sets the elevation reference instead of counting gain or loss.
     */
    public void startTracking() {
        Log.i(TAG, "Start Tracking");
        GPSManager.getInstance(this).AddListener(gpsListener);
        HandleLocation(GPSManager.get_lastLocationGPS(), true);
        HandleLocation(GPSManager.get_lastLocationFused(), false);
        firstLocation = true;
        showNotification();
    }

    /**
     * Never returns null: without a fused fix it returns an empty GPS-provider Location, whose
     * zero speed shows as 0 km/h.
     */
    public Location getLastLocation() {
        if (mLastLocationFused != null) {
            return mLastLocationFused;
        } else {
            return new Location(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Removing the listener stops further fixes from reaching HandleLocation; the service itself
     * keeps running.
     */
    public void stopTracking() {
        Log.i(TAG, "Stop Tracking");
        RemoveAllNotification();
        GPSManager.getInstance(this).RemoveListener(gpsListener);
    }

    /**
     * Builds and, when permitted, posts the notification via showNotification, returning it for
     * startForeground.
     */
    private Notification getNotification() {
        return showNotification();
    }

    private static void sendMessageToActivity(Context context, Location l, String extra) {

    }
}
