/*
 * Holds live statistics for the track being recorded in one lazily created shared instance.
 * Elevation, route state and battery level are set from outside, and durations are computed from
 * the recording timestamps that DB_Track keeps. HandleLocation is the per-fix update: it folds the
 * stored GPS elevation into the min/max range, picks accuracy and speed from the two location
 * sources and tracks stop time. StartRecording resets the per-recording values so that figures
 * from an earlier recording do not carry over. Durations are in seconds and speeds in km/h.
 */
package lanmelia.ignrando.objects;

import android.location.Location;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Track;

public class NavigationPlayback {
    private static NavigationPlayback _instance = null;

    private RouteInfoResult lastResult = null;
    private double dAltInc=0,dAltDec=0;
    private Double lastElevationFused = null;
    private Double lastElevationGPS = null;
    private Double currentSpeed = null;
    private Double altMin=null,altMax=null,precision=null,latitude=null,longitude=null;
    private Double batteryLevel = null;
    /**
     * Stop-tracking state in milliseconds. A positive value is the time the current stop began, 0
     * means moving, and -1 means a stop was closed because recording was paused.
     */
    private long timeStopped=System.currentTimeMillis();
    /**
     * Accumulated stopped time in milliseconds, not counting a stop that is still in progress.
     */
    private long totalStops=0;
    /**
     * Previous speed in km/h; the initial -1 counts as below the stop threshold.
     */
    private double lastSpeed = -1;
    private boolean mutedNavigation = false;
    private String lastLabel="";
    private double awayFromRoute = 0;

    boolean isUsingFused = false;

    public static NavigationPlayback get_instance() {
        if (_instance == null) {
            _instance = new NavigationPlayback();
        }
        return _instance;
    }


    public String getLastLabel() {
        return lastLabel;
    }

    public void setLastLabel(String lastLabel) {
        this.lastLabel = lastLabel;
    }

    public double getAwayFromRoute() {
        return awayFromRoute;
    }

    public void setAwayFromRoute(double awayFromRoute) {
        this.awayFromRoute = awayFromRoute;
    }
    public void setBatteryLevel(Double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Double getBatteryLevel() {
        return batteryLevel;
    }

    public RouteInfoResult getLastResult() {
        return lastResult;
    }

    public void setLastResult(RouteInfoResult lastResult) {
        this.lastResult = lastResult;
    }

    public double getdAltInc() {
        return dAltInc;
    }

    public void setdAltInc(double dAltInc) {
        this.dAltInc = dAltInc;
    }

    public double getdAltDec() {
        return dAltDec;
    }

    public void setdAltDec(double dAltDec) {
        this.dAltDec = dAltDec;
    }


    public Double getLastElevationFused() {
        return lastElevationFused;
    }

    public Double getLastElevationGPS() {
        return lastElevationGPS;
    }

    /**
     * Returns whichever elevation source setLastElevation last marked as active.
     */
    public Double getLastElevation(){
        if(this.isUsingFused){
            return lastElevationFused;
        }
        return lastElevationGPS;
    }

    public void setLastElevation(boolean isUsingFused,Double lastElevationFused, Double lastElevationGPS) {
        this.lastElevationFused  = lastElevationFused;
        this.lastElevationGPS = lastElevationGPS;
        this.isUsingFused = isUsingFused;
    }

    public Double getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * Divides the distance by the total elapsed seconds, pauses included, then multiplies by 3.6;
     * e.g. 1800 over 900 s gives 7.2. Returns null when getDistance gives null or the total
     * duration is zero.
     */
    public Double getAverageSpeed(){
        Double distance = getDistance();
        long durationMoving = getDurationTotal();
        if(distance != null && durationMoving != 0){
            return (distance / durationMoving) * 3.6;
        }
        return null;
    }

    /**
     * Converts the average speed into minutes per kilometre; e.g. 7.2 gives about 8.33. Returns
     * null when the average is missing or zero, which avoids dividing by zero.
     */
    public Double getSpeedPerMin(){
        Double speed = getAverageSpeed();
        if(speed != null && speed != 0){
            // min/km
            return 60 / speed;
        }
        return null;
    }

    public long getTimeStartedRec(){
        return DB_Track.getLastRecordingStart();
    }

    /**
     * Paused time in seconds. During an ongoing pause, the time since the pause began is added, so
     * the value keeps growing until recording resumes.
     */
    public long getPausedDuration(){
        long paused;
        if (! DB_Track.isPausedRecording()){
            paused = (long) Math.floor(DB_Track.getTotalRecordingPaused() /1000.0);
        } else {
            paused = (long) Math.floor((DB_Track.getTotalRecordingPaused() +  (System.currentTimeMillis() - DB_Track.getLastRecordingPause()))  /1000.0);
        }
        return paused;
    }
    public long getDurationTotal(){

        // A start time of 0 means no recording start is stored, so no elapsed time is reported.
        if(getTimeStartedRec() == 0){
            return 0;
        }
        return (System.currentTimeMillis() - getTimeStartedRec()) / 1000;
    }
    public long getDurationWithoutPauseTotal(){
        return getDurationTotal()  - getPausedDuration();
    }
    /**
     * Subtracts completed stops and any stop in progress from the unpaused duration in
     * milliseconds, then clamps at zero. E.g. 600 s unpaused, 60000 ms of stops and a stop begun
     * 30 s ago give 510 s.
     */
    public long getDurationMoving(){
        long duration = (getDurationWithoutPauseTotal() * 1000) - totalStops;
        if(timeStopped > 0){
            duration -= (System.currentTimeMillis() - timeStopped);
        }
        return Math.max(0,(duration / 1000));
    }
    public Double getDistance(){
        // With no recording the distance is 0; a recording whose distance is not positive gives
        // null.
        if(DB_Track.getLastRecording() == null){return new Double (0);};
        double tmp = DB_Track.getLastRecording().get_distance();
        if(tmp > 0){
            return tmp;
        }
        return null;
    }
    public Double  getAltMin(){
        return altMin;
    }
    public Double  getAltMax(){
        return altMax;
    }
    public Double  getPrecision(){
        return precision;
    }
    public Double  getLatitude(){
        return  latitude;
    }
    public Double  getLongitude(){
        return longitude;
    }

    public boolean isMutedNavigation() {
        return mutedNavigation;
    }

    public void setMutedNavigation(boolean mutedNavigation) {
        this.mutedNavigation = mutedNavigation;
    }

    public void HandleLocation(Location fusedLocation, Location location){

        // Uses the GPS elevation stored by the last setLastElevation call, so the range only
        // includes the newest elevation if that call runs before this method.
        if(lastElevationGPS != null) {
            double z = lastElevationGPS;
            altMin = altMin == null ? z : Math.min(z, altMin);
            altMax = altMax == null ? z : Math.max(z, altMax);
        }

        // Accuracy prefers the fused fix. The raw fix is used only when the fused one is missing
        // or has no accuracy.
        if(fusedLocation != null && fusedLocation.hasAccuracy()){
            this.precision = (double) fusedLocation.getAccuracy();
        }
        else if(location != null && location.hasAccuracy()){
            this.precision = (double) location.getAccuracy();
        }

        // Speed prefers the raw fix and falls back to the fused one.
        Location dataLocation = location != null && location.hasSpeed() ? location : fusedLocation;
        if(dataLocation != null && dataLocation.hasSpeed()) {
            currentSpeed = dataLocation.getSpeed() * 3.6;
            if (! DB_Track.isPausedRecording()){
                // A -1 left by a pause restarts stop timing at the first fix after recording
                // resumes.
                if(timeStopped < 0) { timeStopped = System.currentTimeMillis(); }
                if (currentSpeed < 0.2){
                    // A stop begins only on the second consecutive reading below 0.2 km/h, so a
                    // single slow reading does not start one.
                    if(timeStopped == 0 && lastSpeed < 0.2 ){
                        timeStopped = System.currentTimeMillis();
                    }
                }
                else {
                    // Moving again closes the open stop and adds its length to totalStops.
                    if(timeStopped > 0){
                        totalStops += (System.currentTimeMillis() - timeStopped);
                        timeStopped=0;
                    }
                }
            }
            else if(timeStopped > 0){
                // While paused, the open stop is closed at the pause time rather than now, so
                // paused time is not subtracted a second time as stopped time in
                // getDurationMoving.
                totalStops += Math.max(0, DB_Track.getLastRecordingPause() - timeStopped);
                timeStopped = -1;
            }
            lastSpeed = currentSpeed;
        }

        if(fusedLocation != null){
            latitude = fusedLocation.getLatitude();
            longitude = fusedLocation.getLongitude();
        }
    }

    public void StartRecording(){

        // Starting the clock in the stopped state means a moving fix must arrive before moving
        // time accumulates.
        timeStopped = System.currentTimeMillis();
        totalStops=0;
        latitude=null;
        longitude=null;
        precision=null;
        altMax=null;
        altMin=null;
        dAltInc=0;
        dAltDec=0;
    }

}
