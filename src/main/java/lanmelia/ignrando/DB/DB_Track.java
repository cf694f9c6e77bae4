/*
 * Maps one row of the SQLite Tracks table to an object that holds the track's metadata and a
 * lazily loaded list of DB_TrackPoint rows. It also provides static queries plus insert, update
 * and delete for that table. Points added through the addPoint chain are written at once through
 * DB_TrackPoint.insertTrackPoint, while the object keeps a running distance and a wall-clock
 * duration. The bulk adders open a transaction around their loop. Static fields hold the single
 * active recording and its pause timing, mirrored into AppSettings so setLastRecording(trk, true)
 * can restore them. A track needs a row id before points are inserted, and addPoint calls Save
 * itself when the id is still negative.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import io.ticofab.androidgpxparser.parser.domain.Point;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.AsyncExecute;
import lanmelia.ignrando.Utils.ElevationFix;
import lanmelia.ignrando.Utils.PolyUtil;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.objects.AltitudesNormalizer;
import lanmelia.ignrando.objects.NavigationPlayback;
import lanmelia.ignrando.services.GPSManager;

public class DB_Track {
    /**
     * Package-private table name, shared with the queries below and with code in the same package.
     */
    final static String TABLE_NAME = "Tracks";
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_NAME = "name";
    public final static String COLUMN_STATE = "state";
    public final static String COLUMN_POLYLINE = "polyline";
    public final static String COLUMN_COLOR = "color";
    public final static String COLUMN_IGN_ID = "ign_id";
    public final static String COLUMN_DESC = "desc";
    public final static String COLUMN_ACTIVITY = "activity";
    public final static String COLUMN_DIFFICULTY = "difficulty";
    public final static String COLUMN_TRACKTYPE = "trktype";
    public final static String COLUMN_DOWNLOADMAPID = "dnldmapid";
    public final static String COLUMN_FOLDERID = "folderid";
    public final static String COLUMN_DURATION = "duration";
    public final static String COLUMN_LASTTIME = "lasttime";
    public final static String COLUMN_DURATION_MOVE = "duration_move";
    public final static String COLUMN_DURATION_NOPAUSE = "duration_nopause";
    public final static String COLUMN_NORMALIZED_ALT= "normalizedAlt";
    public final static String COLUMN_WETREK_ID= "wetrek_id";
    /**
     * insertTrack and updateTrack never write this column, so SQLite fills it from the DEFAULT
     * CURRENT_TIMESTAMP clause when the row is inserted.
     */
    public final static  String COLUMN_TIMESTAMP = "created";

    /**
     * Stored state values are 0 while recording, 1 when finished and shown, and 2 when finished
     * and hidden. getTracks treats STATE_COMPLETED (3) as a filter that matches both 1 and 2.
     */
    public final static int STATE_INT_RECORDING = 0;
    public final static int STATE_COMPLETED = 3;
    public final static int STATE_INT_COMPLETED_VISIBLE = 1;
    public final static int STATE_INT_COMPLETED_INVISIBLE = 2;
    /**
     * In getTracks, any tracktype above this value adds a type filter, so both -1 and -2 mean "no
     * type filter". In getTrackByID, -1 falls through to a lookup by row id.
     */
    public final static int TRACK_TYPE_ANY = -1;

    public final static int TRACK_TYPE_IGN = 0;
    public final static int TRACK_TYPE_RECORDING = 1;
    public final static int TRACK_TYPE_IMPORTED = 2;
    public final static int TRACK_TYPE_WETREK = 3;

    /**
     * Column list used by every query here. getFromCursor finds columns by name, so their order is
     * free, but every column it reads must appear in this list.
     */
    public final static String[] SELECT_FIELDS =  { COLUMN_ID, COLUMN_TIMESTAMP, COLUMN_POLYLINE, COLUMN_NAME, COLUMN_STATE, COLUMN_COLOR, COLUMN_IGN_ID, COLUMN_DESC, COLUMN_ACTIVITY, COLUMN_DIFFICULTY, COLUMN_TRACKTYPE, COLUMN_DOWNLOADMAPID, COLUMN_FOLDERID, COLUMN_DURATION, COLUMN_LASTTIME, COLUMN_DURATION_MOVE, COLUMN_DURATION_NOPAUSE, COLUMN_NORMALIZED_ALT, COLUMN_WETREK_ID };

    /**
     * The polyline column is always written as an empty string by insertTrack and updateTrack.
     * Geometry lives in the track points.
     */
    public final static  String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID		 + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME + " TEXT, "
            + COLUMN_TIMESTAMP   + " DATETIME DEFAULT CURRENT_TIMESTAMP,"+ COLUMN_POLYLINE + " TEXT, "
            + COLUMN_STATE	+ " INT, "  + COLUMN_COLOR + " INT, " + COLUMN_IGN_ID + " INT, "
            + COLUMN_DESC + " TEXT, " + COLUMN_ACTIVITY + " INT, " + COLUMN_DIFFICULTY + " INT, "+ COLUMN_TRACKTYPE + " INT," + COLUMN_DOWNLOADMAPID + " INT, " + COLUMN_FOLDERID + " INT, "+ COLUMN_DURATION + " INT, "+ COLUMN_LASTTIME + " INT, "+ COLUMN_DURATION_MOVE + " INT, "+ COLUMN_DURATION_NOPAUSE + " INT, "+ COLUMN_NORMALIZED_ALT + " INT, "+ COLUMN_WETREK_ID + " INT "+   ")";



    /**
     * Distance in metres. When filterClosePoints is set, addPoint drops any new point closer than
     * this to the last stored point.
     */
    private double rejectDistance= 5;//tracking distance 5 meters;
    /**
     * Both constructors set this to true. addPoints(List<DB_TrackPoint>, ...) clears it for the
     * length of a bulk copy. It also gates the per-point Save in addPoint.
     */
    private boolean filterClosePoints; //true to reject points closer than rejectDistance

    private String timeCreated="";
    private int id= -1;
    private int activityCode= 0, difficulty= 0;
    private String name= "";
    private int state= 0;
    /**
     * ARGB value with alpha 0x7f. getOpacity turns that alpha into 127/255, which is about 0.5.
     */
    private int color= 0x7fff0000;
    private int ignid= 0;
    /**
     * -1 means no linked id. getTracks only counts a wetrek id above 0 as set.
     */
    private long wetrekID=-1;
    private String desc;
    private int trkType= TRACK_TYPE_IGN;
    private int mapDnldID= -1;
    private long folderID= -1;
    private long duration= -1;
    private long duration_move= -1;
    private long duration_nopause= -1;
    /**
     * Persisted 0/1 flag saying whether heights have been normalised. The background job in
     * NormalizeAlts sets it to 1.
     */
    private int normalizedAlt= 0;
    /**
     * Guard against starting a second normalisation. It is set on the caller's thread and cleared
     * when the job ends, hence volatile.
     */
    private volatile boolean normalizing= false;
    /**
     * Stays null until getPoints loads it or addPoint creates it. Setting it to null forces the
     * next getPoints to reload from the database.
     */
    List<DB_TrackPoint> _points;

    /**
     * Static state shared across all instances: the active recording and its paused and GPS flags.
     */
    static DB_Track lastRecording =null; //DB_Track for last recording is static and shared
    static boolean pausedRecording =false; //paused state of the last recording
    static boolean gpsDisabled=false;

    private ElevationFix elevation_fix1 = new ElevationFix();//elevation fix algorithm
    private ElevationFix elevation_fix2 = new ElevationFix();//elevation fix algorithm
    /**
     * Running climb and descent totals. This class only stores them; callers add to them through
     * adddAltInc and adddAltDec.
     */
    private double dAltInc = 0d, dAltDec= 0d;


    /**
     * Times in epoch milliseconds, except totalRecordingPaused, which is a length of time in
     * milliseconds. setRecordingPaused and setLastRecording keep them in step with AppSettings.
     */
    public static long        lastRecordingStart=0;
    public static long        lastRecordingPause=0;
    public static long        totalRecordingPaused=0;




    public static long getLastRecordingStart() {
        return lastRecordingStart;
    }

    public static long getLastRecordingPause() {
        return lastRecordingPause;
    }

    public static long getTotalRecordingPaused() {
        return totalRecordingPaused;
    }

    /**
     * Returns the total paused time, including the current pause if any
     */
    public static long getTotalRecordingPausedWithPause() {
        // Example: 60000 ms already paused, current pause began at 100000 and the clock reads
        // 130000, giving 60000 + 30000 = 90000.
        if (isRecordingPaused())
            return totalRecordingPaused + (System.currentTimeMillis() - lastRecordingPause);
        else
            return totalRecordingPaused;
    }

    public double getRejectDistance() {
        return rejectDistance;
    }

    public void setRejectDistance(double rejectDistance) {
        this.rejectDistance = rejectDistance;
    }

    /**
     * Get if gps is disabled
     */
    public static boolean isGpsDisabled() {
        return gpsDisabled;
    }

    public static void setGpsDisabled(boolean _gpsDisabled) {
        gpsDisabled = _gpsDisabled;
    }

    /**
     * Get if last recording is paused
     */
    public static boolean isRecordingPaused() {
        return pausedRecording;
    }

    /**
     * Get if last recording is paused
     */
    public static boolean isPausedRecording() {
        // Same value as isRecordingPaused.
        return pausedRecording;
    }

    /**
     * Expects alternating calls. The false branch measures from lastRecordingPause, which only the
     * true branch sets. Example: pause at 10000 and resume at 25000 adds 15000 ms to the total and
     * resets the pause start to 0.
     */
    public static void setRecordingPaused(boolean bPaused) {
        pausedRecording = bPaused;
        if (pausedRecording)
            lastRecordingPause= System.currentTimeMillis();
        else{
            totalRecordingPaused+= System.currentTimeMillis()- lastRecordingPause;
            lastRecordingPause= 0;
        }
        // Both values are saved so that setLastRecording(trk, true) can rebuild the pause state
        // later.
        AppSettings.getInstance().setLastRecordingPaused(lastRecordingPause);
        AppSettings.getInstance().setLastRecordingPausedTotal(totalRecordingPaused);
    }


    public double get_distance() {
        return _distance;
    }

    /**
     * -1 means not computed yet. getDistance caches only a positive sum, and addPoint turns a
     * negative value into 0 before adding to it.
     */
    double _distance= -1;



    /**
     * A new, unsaved track with id -1. The first Save or addPoint inserts its row.
     */
    public DB_Track() {
        filterClosePoints= true;
    }

    /**
     * Used only by getFromCursor. mapDnldID is forced to -1 here and set afterwards from the
     * cursor.
     */
    private DB_Track(int id, String name, String timeCreated, int state, int color, int ign_id, String desc, int activity, int difficulty, int tracktype, long folderid, long duration, long lastTime, long duration_move, long duration_nopause,int normalizedAlt, int wetrek_id) {
        firstPoint= null;
        this._distance= -1;
        filterClosePoints= true;
        this.id= id;
        this.name= name;
        this.timeCreated= timeCreated;
        this.state= state;
        this.color= color;
        this.ignid= ign_id;
        this.desc= desc;
        this.difficulty= difficulty;
        this.activityCode= activity;
        this.trkType= tracktype;
        this.mapDnldID= -1;
        this.folderID= folderid;

        this.duration= duration;
        this.duration_nopause= duration_nopause;
        this.duration_move= duration_move;
        Log.d("DURATION","ID:"+this.id+"CONSTRUCTOR->Duration/Move/NoPause="+this.duration+"/"+duration_move+"/"+duration_nopause);

        //update last point time for next compute
        this.lastTime= lastTime;
        this.normalizedAlt= normalizedAlt;
        this.wetrekID= wetrek_id;
    }

    /**
     * bForcePause false starts a fresh recording and zeroes the timers. true restores a recording
     * whose timing was saved earlier in AppSettings.
     */
    public static void setLastRecording(DB_Track trk, boolean bForcePause){

        lastRecording= trk;
        if (trk ==null){
            pausedRecording = false;

            // Clearing the recording without bForcePause also clears the stored start. With
            // bForcePause the stored timing is kept.
            if (!bForcePause) {
                AppSettings.getInstance().setLastRecordingStart(-1);
            }
        }else {
            // Whatever type the track had, it becomes a recording so later saves store that type.
            trk.trkType = DB_Track.TRACK_TYPE_RECORDING;//ensure recording type

            if (!bForcePause){
                //ensure /set as active recording track
                lastRecordingStart = System.currentTimeMillis();
                lastRecordingPause= 0;
                totalRecordingPaused= 0;
                AppSettings.getInstance().setLastRecordingStart(lastRecordingStart);
                AppSettings.getInstance().setLastRecordingPaused(0);
                AppSettings.getInstance().setLastRecordingPausedTotal(0);
            }
            else{
                //get current/last recording- track data for retrieving after paused
                lastRecordingStart = AppSettings.getInstance().getLastRecordingStart();
                lastRecordingPause = AppSettings.getInstance().getLastRecordingPaused();
                totalRecordingPaused= AppSettings.getInstance().getLastRecordingPausedTotal();

                // If the start time was lost but a pause time survived, the pause time stands in
                // as the start. If nothing survived, timing restarts from now.
                if (lastRecordingStart==0 && lastRecordingPause>0){//when start recording was lost
                    lastRecordingStart= lastRecordingPause;
                    totalRecordingPaused= 0;
                    AppSettings.getInstance().setLastRecordingStart(lastRecordingStart);
                    AppSettings.getInstance().setLastRecordingPausedTotal(0);
                }else if (lastRecordingStart==0){//none recoverable
                    lastRecordingStart = System.currentTimeMillis();
                    lastRecordingPause= 0;
                    totalRecordingPaused= 0;
                    AppSettings.getInstance().setLastRecordingStart(lastRecordingStart);
                    AppSettings.getInstance().setLastRecordingPaused(0);
                    AppSettings.getInstance().setLastRecordingPausedTotal(0);
                }

                // The restored track comes back paused only when a pause start was stored.
                pausedRecording= lastRecordingPause>0;//comes paused if lastRecording Pause>0 else recording

            }
            // Only a new recording starts NavigationPlayback. A restored one does not call it.
            if (!bForcePause)
                NavigationPlayback.get_instance().StartRecording();
        }

    }


    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * An unsaved track reports 0 instead of the field, whose default is -1.
     */
    public long getDuration() {
        if (id < 0)
            return 0;
        else
            return duration;
    }

    public long getDuration_move() {
        return duration_move;
    }

    public long getDuration_nopause() {
        return duration_nopause;
    }

    /**
     * The argument order is nopause, move, duration, which differs from the order of the fields.
     */
    public void setDurations(long duration_nopause, long duration_move, long duration){
        this.duration = duration;
        this.duration_move = duration_move;
        this.duration_nopause = duration_nopause;
        Log.d("DURATION","ID:"+this.id+"SET : Duration/Move/NoPause="+this.duration+"/"+this.duration_move+"/"+this.duration_nopause);
    }

    /**
     * Recomputes the duration from the stored point timestamps and writes the whole row.
     * getDurationFromDB also moves lastTime to the newest point time as a side effect.
     */
    public void fixDuration(){


        duration= getDurationFromDB();
        Log.d("DURATION","ID:"+this.id+"->Fixing new value = "+duration);
        updateTrack();

    }



    /**
     * Takes the newest and oldest timestamp strings of this track's rows in TrackPoints and
     * returns their difference in whole seconds. It returns 0 when the helper is missing, the
     * query fails or no rows match.
     */
    private int getDurationFromDB(){
        int duration = 0;
        Cursor cursor = null;
        // The track id goes into the SQL text through %d. Locale.US keeps the digits ASCII.
        String query =
                String.format(Locale.US, "Select Max(%s) ,  Min(%s) from %s WHERE %s= %d" , "timestamp", "timestamp", "TrackPoints", "trackid", getId());


        SQLiteDatabase db ;
        if (DBMapsHelper.getInstance()==null)
            return 0;
        else
            db = DBMapsHelper.getInstance().getReadableDatabase();
        try {
            cursor = db.rawQuery(query, null);
            if (null != cursor && cursor.moveToFirst() && !cursor.isClosed()) {
                String max="";
                String min;
                // A null maximum leaves max unparseable by getTime, which then returns 0. A null
                // minimum falls back to the maximum, so a single timestamp gives a duration of 0.
                if (!cursor.isNull(0)) max= cursor.getString(0);
                if (!cursor.isNull(1)) min= cursor.getString(1);
                else min= max;
                long lmax= getTime(max);
                long lmin= getTime(min);

                Log.d("DURATION","ID:"+this.id+"->lmax="+lmax+" ("+max+")");
                Log.d("DURATION","ID:"+this.id+"->lmin="+lmin+" ("+min+")");

                // lastTime now holds a point time rather than a wall-clock time. The next addPoint
                // measures elapsed time from it.
                lastTime = lmax;

                // Milliseconds to seconds, truncated. Example: times 30 minutes 30 seconds apart
                // give 1830000 / 1000 = 1830.
                duration = (int)((lmax - lmin)/1000);

                return duration;
            } else {
                return duration;
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null)
                cursor.close();
        }
        return duration;

    }

    /**
     * Parses in the device's default time zone, or in UTC for the form with a T written by
     * addPoint. Any string that does not match the pattern gives 0.
     */
    private long getTime(String sTime){
        // A fresh formatter is built on each call, so no SimpleDateFormat instance is shared
        // between threads.
        java.text.SimpleDateFormat sdf =
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (sTime.indexOf('T')>=0){
            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        Date parsedDate;
        try {
            parsedDate = sdf.parse(sTime);
        } catch (ParseException e) {
            return 0;
        }
        return parsedDate.getTime();
    }

    /**
     * Only in memory until Save. Any state other than 1, including 0 for recording, becomes 1.
     */
    public void ToggleVisiblity(){
        if (state ==1) state =2;
        else state =1;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public String getNameFiltered() {
        return DB_Folder.folderNameCheck(name);
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public int getTrkType() {
        return trkType;
    }

    public void setTrkType(int trkType) {
        this.trkType = trkType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The int is widened to long and masked, so the shift gives 0 to 255 even when the top bit is
     * set. Example: 0x7fff0000 gives 127 and 0.498, 0xff00ff00 gives 1.0. This reads the raw
     * field, not getColor, so a colour with no alpha bits gives 0 here.
     */
    public float getOpacity(){

        float a = (int)((color & 0xff000000L) >> 24)/255f ;

        return a;

    }

    public int getColor() {
        // A value with an empty top byte is made opaque. Example: 0x00ff00 becomes 0xff00ff00.
        // insert and update store getColor, so a saved row never has a zero alpha byte.
        if ((color& 0xffffff)==color) return color | 0xff000000; //color without alpha: make it opaque
        else return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getMapDnldID() {
        return mapDnldID;
    }

    public void setMapDnldID(int mapDnldID) {
        this.mapDnldID = mapDnldID;
    }

    public long getFolderID() {
        return folderID;
    }

    public void setFolderID(long folderID) {
        this.folderID = folderID;
    }


    public long getWeTrekID() {
        return wetrekID;
    }

    public void setWeTrekID(long wetrekID) {
        this.wetrekID = wetrekID;
    }

    /**
     * Loads once and then returns the same cached list object, so changes made by callers show in
     * later calls. A track with id 0 or less gets an empty list, which addPoint then fills.
     */
    public List<DB_TrackPoint> getPoints(){

        if (_points ==null) {
            _points = new ArrayList<>();
            if(id>0){
                // Use paginated loading for tracks with more than 1000 points
                int pointCount = DB_TrackPoint.getPointsCount(getId());
                if(pointCount > 1000) {
                    android.util.Log.w("DB_Track", "Track " + getId() +
                        " has " + pointCount + " points, using paginated loading");
                    loadPointsPaginated();
                } else {
                    // Small track - load all at once
                    DB_TrackPoint[] dtps = DB_TrackPoint.getPoints(id);
                    if(dtps!=null)
                        _points.addAll(Arrays.asList(dtps));
                }
            }
        }


        return _points;

    }

    /**
     * Load points in chunks of 1000 until a chunk comes back short
     */
    private void loadPointsPaginated() {
        // Stops when a chunk comes back shorter than CHUNK_SIZE. Example: 2500 points load as
        // 1000, 1000, 500. Exactly 2000 needs a third, empty query before the loop ends.
        final int CHUNK_SIZE = 1000; // Load in chunks of 1000 points

        int loadedCount = 0;
        DB_TrackPoint[] chunk;

        do {
            chunk = DB_TrackPoint.getPointsPaginated(getId(), -1, CHUNK_SIZE, loadedCount);
            if(chunk!=null && chunk.length > 0) {
                _points.addAll(Arrays.asList(chunk));
                loadedCount += chunk.length;
            }
        } while(chunk!=null && chunk.length == CHUNK_SIZE);
    }

    /**
     * Cache for getFirstPoint. Resetting _points, as updateAltitudes does, does not clear it.
     */
    DB_TrackPoint firstPoint= null;
    public DB_TrackPoint getFirstPoint(){


        if (firstPoint!=null)
            return firstPoint;

        // Once points are loaded, the list is used. An empty list gives null, which is not cached,
        // so the next call looks again.
        if (_points !=null){
            firstPoint= _points.isEmpty() ? null : _points.get(0);
            return firstPoint;
        }

        if (id>0){
            DB_TrackPoint dtps[]= DB_TrackPoint.getPoints(id,0);
            if(dtps!=null){
                firstPoint= dtps[0];
                return firstPoint;
            }

        }

        return null;


    }

    // Normalizes the altitudes in the background and stores them
    private void NormalizeAlts(final List<DB_TrackPoint> _orig_points){


        // The work runs through AsyncExecute with no callbacks. The caller only sees completion
        // through the normalizing and normalizedAlt fields.
        AsyncExecute.Execute(() -> {
            // _orig_points is the copy made by getPointsFiltered, so points appended to _points
            // meanwhile do not disturb the iteration here.
            ArrayList<DB_TrackPoint> pts = AltitudesNormalizer.Normalize(_orig_points);

            SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();

            db.beginTransaction();
            try {

                if (pts != null) {
                    if (!pts.isEmpty())
                        for (DB_TrackPoint pt : pts) {
                            pt.updateHeight(db);
                        }
                }
                // Set even when Normalize returns null or empty, so each track is normalised at
                // most once unless an earlier step throws.
                normalizedAlt = 1;

                ContentValues values = new ContentValues();


                values.put(COLUMN_NORMALIZED_ALT, 1);

                // updating row
                db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] { String.valueOf(getId()) });
                updateTrack();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // Cleared even on failure. If updateHeight threw, normalizedAlt is still 0, so the
                // next getPointsFiltered tries again.
                normalizing= false;
            }
        }, null, null);

    }

    /**
     * Returns the current points immediately. Heights normalised by the background job go to the
     * database and are not waited for here.
     */
    public List<DB_TrackPoint> getPointsFiltered(){

        List<DB_TrackPoint> pts = getPoints();

        if (normalizedAlt ==0 && !normalizing) {
            normalizing= true;
            NormalizeAlts(new ArrayList<>(pts));
        }

        return pts;
    }

    /**
     * Counts only loaded points and does not trigger loading, so an unloaded track with stored
     * points reports 0.
     */
    public int getPtsCount(){
        if (_points!=null)
            return _points.size();
        else
            return 0;
    }

    public DB_TrackPoint getLastPt(){
        if (_points==null || _points.size()==0)
            return null;
        return _points.get(_points.size()-1);
    }

    /**
     * With bWithPolylines, the decoded points of each point's polyline are inserted before that
     * point's own coordinate.
     */
    public List<LatLng> getPointsAsLatLng(boolean bWithPolylines){
        List<LatLng> l=null;

        List<DB_TrackPoint> _db_trpts = getPoints();

        if (_db_trpts ==null)
            return l;

        l= new ArrayList<>();
        for (DB_TrackPoint pt:_db_trpts) {

            if (bWithPolylines && pt.getPolyline().length()>0){
                l.addAll(getPointsFromPolyline(pt.getPolyline()));
            }
            l.add(new LatLng(pt.getLat(), pt.getLng()));
        }

        return l;
    }

    public LatLngBounds getBounds(){

        // Starting values lie outside every valid coordinate, so the first point replaces all
        // four.
        double lngMAX=-1800;
        double lngMIN=1800;

        double latMAX=-1800;
        double latMIN=1800;

        List<LatLng> l= getPointsAsLatLng(true);
        if (l==null)
            return null;


        for (int i=0; i<l.size(); i++){
            LatLng p = l.get(i);

            latMAX= Math.max(p.getLatitude(),latMAX);
            lngMAX= Math.max(p.getLongitude(),lngMAX);

            latMIN= Math.min(p.getLatitude(),latMIN);
            lngMIN= Math.min(p.getLongitude(),lngMIN);
        }

        LatLng southwest= new LatLng(latMIN, lngMIN);
        LatLng northeast= new LatLng(latMAX, lngMAX);

        // MapLibre's from takes north latitude, east longitude, south latitude, west longitude, in
        // that order.
        return LatLngBounds.from(northeast.getLatitude(), northeast.getLongitude(), southwest.getLatitude(), southwest.getLongitude());
    }

    /**
     * Sums great-circle distances between consecutive points. Example: legs of 100 m and 50 m give
     * 150. Only a positive result is reused from the cache, so a 0 total is recomputed on every
     * call.
     */
    public double getDistance(){

        double dist= 0.0;

        if (_distance >0)
            return _distance;


        List<DB_TrackPoint> _db_trpts = getPoints();

        if (_db_trpts ==null || _db_trpts.size()<=1) {
            _distance= dist;
            return dist;
        }

        LatLng curLatLng= new LatLng(_db_trpts.get(0).getLat(), _db_trpts.get(0).getLng());
        LatLng lastLatLng= new LatLng(_db_trpts.get(0).getLat(),_db_trpts.get(0).getLng());
        for (int i=1; i<_db_trpts.size(); i++){
            curLatLng= new LatLng(_db_trpts.get(i).getLat(), _db_trpts.get(i).getLng());
            dist+= SphericalUtil.computeDistanceBetween(lastLatLng, curLatLng);
            lastLatLng= new LatLng(curLatLng.getLatitude(), curLatLng.getLongitude());
        }

        _distance= dist;

        return dist;
    }

    /**
     * Any encoding exception gives an empty string instead of propagating.
     */
    public static String getPolyline(List<LatLng> points){
        try {
            return PolyUtil.encode(points);

        }catch(Exception e){
            return "";
        }
    }
    /**
     * A decoding exception leaves the result null.
     */
    public static List<LatLng> getPointsFromPolyline(String sPPoints){
        List<LatLng> l=null;
        try{
            l= PolyUtil.decode(sPPoints);
        } catch(Exception ignored){

        }
        return l;
    }


    public int getIgnid() {
        return ignid;
    }

    public void setIgnid(int ignid) {
        this.ignid = ignid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(int activityCode) {
        this.activityCode = activityCode;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void Save(){
        Save(null);
    }

    /**
     * Inserts when the id is negative, otherwise updates. A failed insert returns -1, so the id
     * stays negative and the next Save tries to insert again.
     */
    public void Save(SQLiteDatabase db) {
        if (id <0)
            id = (int) insertTrack(this, db);
        else
            updateTrack(db);
    }

    /**
     * Subtracts the correction from GPSManager.getGeoIdCorrection before storing the altitude. The
     * point then goes through the filtered path with optimize set.
     */
    public void addPoint(Location lc){
        double geoIdCorrection = GPSManager.getGeoIdCorrection();
        double altcorrected = lc.getAltitude() - geoIdCorrection;
        addPoint(new LatLng(lc.getLatitude(), lc.getLongitude()), altcorrected);
    }

    /**
     * Wall-clock milliseconds of the last accepted point, or -1 before the first one. It is saved
     * in the lasttime column and restored by getFromCursor.
     */
    long lastTime = -1;
    public void addPoints(List<LatLng> pts){
        addPoints(pts,null,null);
    }

    public void addPoints(List<LatLng> pts, ArrayList<Double> heights){
        addPoints(pts,heights,null);
    }

    /**
     * Copies latitude, longitude and height from existing points, with filtering off so every
     * input point is stored. Each height is used as both height and fused height.
     */
    public void addPoints(List<DB_TrackPoint> pts, HashMap<Integer,Integer> pointsType){
        filterClosePoints= false;

        ArrayList<LatLng> latLngs = new ArrayList<>();
        ArrayList<Double> heights = new ArrayList<>();
        for (DB_TrackPoint pt:pts) {
            latLngs.add(new LatLng(pt.getLat(),pt.getLng()));
            heights.add(pt.getHeight());
        }

        addPoints(latLngs, heights, pointsType);

        filterClosePoints= true;
    }

    /**
     * pointsType maps a position in pts to a drawable id, which becomes point-type codes 1 to 4.
     * Unknown ids give 0. With heights null or shorter than pts, the remaining points get height
     * 0. optimize is false, so no per-point Save happens.
     */
    public void addPoints(List<LatLng> pts, ArrayList<Double> heights, HashMap<Integer,Integer> pointsType){
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {

            int npts = -1;
            if (heights!=null)
                npts= heights.size();

            int nCount = 0;
            // nCount grows even when addPoint rejects a point, so pointsType and heights are keyed
            // by position in pts, not by stored index.
            for (Iterator<LatLng> iterator = pts.iterator(); iterator.hasNext(); nCount++) {
                LatLng p = iterator.next();
                int ptype = 0;
                if (pointsType!=null && pointsType.containsKey(nCount) && (pointsType.get(nCount))!=null) {
                    switch(pointsType.get(nCount)){
                        case R.drawable.ic_act_cat_moteur:
                            ptype= 3;
                            break;
                        case R.drawable.ic_act_cat_a_pied:
                            ptype= 2;
                            break;
                        case R.drawable.icon_route_manual:
                            ptype= 1;
                            break;
                        case R.drawable.icon_add_point:
                            ptype= 4;
                            break;
                    }
                }


                if (nCount <npts){
                    addPoint(p, heights.get(nCount), heights.get(nCount),"",ptype, false);
                }else{
                    addPoint(p,0,0,"",ptype, false);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Each GPX point keeps its own timestamp, and a missing elevation becomes 0. Close-point
     * filtering stays as the instance has it, so near-duplicates may be dropped.
     */
    public void addGPXPoints(List<Point> gpxpoints){

        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {

            long timeStart= -1; //initial timeStamp for first point
            long timeCurrent= -1;

            for (Point p : gpxpoints){
                double h = 0d;
                if (p.getElevation()!=null)
                    h= (double)p.getElevation();

                Long timestamp = null;

                if (p.getTime()!=null){
                    timestamp= p.getTime().getMillis();
                }

                if (timestamp !=null){

                    // The earliest and latest times are taken over all points, not just the first
                    // and last. Example: times from 10:00:00 to 10:45:00 give 2700 s.
                    if (timeStart== -1 || timeStart>timestamp){
                        timeStart= timestamp;
                    }

                    if (timeCurrent== -1 || timeCurrent<timestamp){
                        timeCurrent= timestamp;
                    }


                }


                LatLng pt = new LatLng(p.getLatitude(),p.getLongitude());



                addPoint(pt, h, h, "", 0, false, timestamp);

            }

            // With no timestamps, both bounds are -1 and the duration is 0. The value is only set
            // in memory and reaches the row on a later Save or updateTrack.
            setDuration((timeCurrent-timeStart)/1000);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }
    /**
     * Zero heights, with filtering and optimize on, as used for live additions.
     */
    public void addPoint(LatLng newPoint){
        addPoint(newPoint,0,0,"",0,true);
    }

    /**
     * Returns the distance added, or 0 when the point was rejected.
     */
    public double addPoint(LatLng newPoint, double height){
        return addPoint(newPoint,height,height,"",0,true);
    }
    public double addPoint(LatLng newPoint, double height, double height_fused){
        return addPoint(newPoint,height,height_fused,"",0,true);
    }

    public double addPoint(LatLng newPoint, double height, String desc, int ptType){
        return addPoint(newPoint,height,height,desc,ptType,true);
    }


    public double addPoint(LatLng newPoint, double height, double height_fused, String desc, int ptType, boolean optimize){
        //returns distance appended  ( 0 when rejected )

        //for on-the-fly saved path points

        return addPoint( newPoint,  height,  height_fused,  desc,  ptType,  optimize,  null) ;
    }


    public double addPoint(LatLng newPoint, double height, double height_fused, String desc, int ptType, boolean optimize, Long timeStamp){
        return addPoint(newPoint,height,height_fused,desc,ptType,optimize,timeStamp, null );
    }

    /**
     * Returns the metres added from the previous point, or 0 when the point is too close. db, when
     * given, is passed to the point insert and the in-loop Save.
     */
    public double addPoint(LatLng newPoint, double height, double height_fused, String desc, int ptType, boolean optimize, Long timeStamp, SQLiteDatabase db){
        //returns distance appended  ( 0 when rejected )

        if (id <0)
            Save();


        // A missing list is created empty, not loaded, so the new point's index and the
        // close-point check count only points held in memory.
        if (_points ==null)
            _points=new ArrayList<>();

        double dist;
        if (_points.size()>0){
            DB_TrackPoint dtp= _points.get(_points.size()-1);
            LatLng llLast= new LatLng(dtp.getLat(),dtp.getLng());
            dist= SphericalUtil.computeDistanceBetween(llLast, newPoint);
            // A rejected point leaves lastTime and duration unchanged, so elapsed time keeps
            // counting from the last accepted point. Example: with a 5 m limit, a point 3 m away
            // returns 0.
            if (filterClosePoints && dist<getRejectDistance()) {
                return 0;//too close reject
            }

        }else
            dist= 0;

        int currentIndex= _points.size();
        // If the total was never computed, it restarts from 0 here instead of including the stored
        // points.
        if (_distance <0)
            _distance=0;

        _distance+=dist;

        String strTimeStamp = null;
        if (timeStamp !=null){
            // Written in UTC with a T separator, the form getTime recognises and parses as UTC.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            strTimeStamp=df.format(timeStamp);
        }

        DB_TrackPoint db_trackPoint= new DB_TrackPoint(-1, this.id, currentIndex,newPoint.getLatitude(),newPoint.getLongitude(),height,strTimeStamp, trkType, desc, ptType);
        db_trackPoint.setHeightFused(height_fused);

        //accumulate duration since the last point
        long now= System.currentTimeMillis();
        if (lastTime>0){
            // Adds the whole wall-clock seconds since the last accepted point, carrying the
            // sub-second remainder. It does not use the point's timestamp. Nothing is added until
            // lastTime has been set once.
            long tcompute= now-lastTime;
            duration+= tcompute/1000;
            // Example: lastTime 10000 and now 12700 give tcompute 2700. duration gains 2 and now
            // drops to 12000, so the leftover 700 ms counts toward the next interval.
            now-= tcompute%1000;
            // The bulk adders pass optimize false and skip this per-point row update.
            if (filterClosePoints && tcompute>0 && optimize)//disable when recording by path (no cancellation)
                Save(db);//update track duration
        }


        // Updated for every accepted point, including the first, which is what starts duration
        // counting.
        lastTime= now;

        //Saving new point;
        DB_TrackPoint.insertTrackPoint(db_trackPoint, db);

        _points.add(db_trackPoint);

        return dist;

    }

    /**
     * -2 folder and -2 type mean neither a folder filter nor a type filter.
     */
    public static DB_Track[] getTracks(int state){
        return getTracks( state, null, -2);
    }

    public static DB_Track[] getTracks(int state, long folderid, int tracktype){
        return getTracks( state, null, folderid, tracktype, null);
    }

    public static DB_Track[] getTracks(int state, long folderid, int tracktype, DB_Favorite[] exclude){
        return getTracks( state, null, folderid, tracktype, exclude);
    }

    public static DB_Track[] getTracks(int state, DB_Track[] extratracks, int tracktype){
        return getTracks( state, extratracks, -2, tracktype, null);
    }

    /**
     * extratracks go at the front of the result. Without a database helper, the method returns
     * only extratracks, or null.
     */
    public static DB_Track[] getTracks(int state, DB_Track[] extratracks, long folderid, int tracktype, DB_Favorite[] exclude){

        String sel;
        String[] selArgs;
        SQLiteDatabase db ;
        if (DBMapsHelper.getInstance()==null){
            if (extratracks ==null)
                return null;
        }else {

            db = DBMapsHelper.getInstance().getReadableDatabase();

            // -2 ignores folders, -1 matches folder -1 or a NULL folder, and any other value
            // matches exactly.
            if (folderid == -2) {//sin selección
                if (state == STATE_COMPLETED) {
                    sel = "(" + COLUMN_STATE + "=? OR " + COLUMN_STATE + "=? )";
                    selArgs = new String[]{"" + STATE_INT_COMPLETED_VISIBLE, "" + STATE_INT_COMPLETED_INVISIBLE};
                } else {
                    sel = COLUMN_STATE + "=?";
                    selArgs = new String[]{"" + state};
                }
            } else {
                String _sel;
                if (folderid == -1)
                    _sel = "(" + COLUMN_FOLDERID + "=? OR " + COLUMN_FOLDERID + " is NULL)";
                else
                    _sel = "(" + COLUMN_FOLDERID + "=?)";

                if (state == STATE_COMPLETED) {
                    sel = _sel + " AND (" + COLUMN_STATE + "=? OR " + COLUMN_STATE + "=?)";
                    selArgs = new String[]{String.valueOf(folderid), "" + STATE_INT_COMPLETED_VISIBLE, "" + STATE_INT_COMPLETED_INVISIBLE};
                } else {
                    sel = _sel + " AND " + COLUMN_STATE + "=?";
                    selArgs = new String[]{String.valueOf(folderid), "" + state};
                }
            }

            // The type filter uses the linked ids, not the trktype column. IGN needs ign_id above
            // 0, WeTrek needs wetrek_id above 0, and any other type needs no WeTrek link.
            if (tracktype > TRACK_TYPE_ANY) {
                if (tracktype == TRACK_TYPE_IGN)
                    sel+= " AND "+COLUMN_IGN_ID+">0";
                else if (tracktype == TRACK_TYPE_WETREK)
                    sel+= " AND "+COLUMN_WETREK_ID+">0";
                else
                    sel+= " AND ("+COLUMN_WETREK_ID+"<=0 OR "+COLUMN_WETREK_ID+" IS NULL)";
            }

            // The excluded ids are numbers joined with commas straight into the SQL. WeTrek ids
            // are used for the WeTrek type and IGN ids for every other type.
            if (exclude != null && exclude.length>0){

                StringBuilder sid = new StringBuilder();
                for (DB_Favorite dbf : exclude){
                    if (sid.length()>0)
                        sid.append(',');
                    if (tracktype == TRACK_TYPE_WETREK)
                        sid.append(String.valueOf(dbf.getWeTrekID()));//excluded wetrek
                    else
                        sid.append(String.valueOf(dbf.getIgn_id()));//excluded IGN Track
                }

                if (tracktype == TRACK_TYPE_WETREK)
                    sel += " AND (" + COLUMN_WETREK_ID + " NOT IN (" + sid + "))";
                else
                    sel += " AND (" + COLUMN_IGN_ID + " NOT IN (" + sid + "))";

            }

            // Results are ordered by the name column.
            Cursor cursor = db.query(TABLE_NAME, SELECT_FIELDS, sel, selArgs, null, null, "name", null);
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<DB_Track> tracks = getFromCursor(cursor);
                //Cargar las tracks que se añaden desde fuera
                if (extratracks != null) {
                    for (int i = 0; i < extratracks.length; i++) {
                        // Each extra track goes in at index i, so the extras keep their order
                        // ahead of the database rows.
                        tracks.add(i, extratracks[i]);
                    }
                }
                cursor.close();
                return tracks.toArray(new DB_Track[]{});

            } else {
                if (cursor != null) cursor.close();
                // No matching rows returns just the extras, or null.
                if (extratracks != null) return extratracks;
                else return null;
            }
        }

        return extratracks;

    }

    /**
     * The cursor must already be on its first row, since the do-while reads the current row before
     * moving on. NULL columns fall back to 0 for the IGN id, an empty description, or -1 for the
     * other numeric fields.
     */
    static ArrayList<DB_Track> getFromCursor(Cursor cursor){
        int columnIndex_id = cursor.getColumnIndex(DB_Track.COLUMN_ID);
        int columnIndex_name = cursor.getColumnIndex(DB_Track.COLUMN_NAME);
        int columnIndex_created = cursor.getColumnIndex(DB_Track.COLUMN_TIMESTAMP);
        int columnIndex_state = cursor.getColumnIndex(DB_Track.COLUMN_STATE);
        int columnIndex_color = cursor.getColumnIndex(DB_Track.COLUMN_COLOR);
        int columnIndex_IGN = cursor.getColumnIndex(DB_Track.COLUMN_IGN_ID);
        int columnIndex_Desc = cursor.getColumnIndex(DB_Track.COLUMN_DESC);

        int columnIndex_Activity = cursor.getColumnIndex(DB_Track.COLUMN_ACTIVITY);
        int columnIndex_Difficulty = cursor.getColumnIndex(DB_Track.COLUMN_DIFFICULTY);
        int columnIndex_TrkType = cursor.getColumnIndex(DB_Track.COLUMN_TRACKTYPE);
        int columnIndex_DldID = cursor.getColumnIndex(DB_Track.COLUMN_DOWNLOADMAPID);

        int columnIndex_FolderID = cursor.getColumnIndex(DB_Track.COLUMN_FOLDERID);
        int columnindex_Duration= cursor.getColumnIndex(DB_Track.COLUMN_DURATION);
        int columnindex_Last_Time= cursor.getColumnIndex(DB_Track.COLUMN_LASTTIME);
        int columnindex_Duration_Move= cursor.getColumnIndex(DB_Track.COLUMN_DURATION_MOVE);
        int columnindex_Duration_Nopause= cursor.getColumnIndex(DB_Track.COLUMN_DURATION_NOPAUSE);


        int columnindex_Normalized_Alt= cursor.getColumnIndex(DB_Track.COLUMN_NORMALIZED_ALT);

        int columnindex_WeTrekID= cursor.getColumnIndex(DB_Track.COLUMN_WETREK_ID);

        ArrayList<DB_Track> tracks = new ArrayList<>();

        do {
            long duration = -1;
            long last_Time = -1;
            long duration_move = -1;
            long duration_nopause = -1;
            int normalizedAlt = 0;
            int weTrekID= -1;

            int id = cursor.getInt(columnIndex_id);
            String name = cursor.getString(columnIndex_name);
            String created = cursor.getString(columnIndex_created);

            int state = cursor.getInt(columnIndex_state);
            int color = cursor.getInt(columnIndex_color);
            int ign = 0; if (!cursor.isNull(columnIndex_IGN)) {ign= cursor.getInt(columnIndex_IGN);}
            String desc = ""; if (!cursor.isNull(columnIndex_Desc)) {desc= cursor.getString(columnIndex_Desc);}
            int activityCode = -1; if (!cursor.isNull(columnIndex_Activity)) {activityCode= cursor.getInt(columnIndex_Activity);}
            int difficulty = -1; if (!cursor.isNull(columnIndex_Difficulty)) {difficulty= cursor.getInt(columnIndex_Difficulty);}
            int tracktype  = -1; if (!cursor.isNull(columnIndex_TrkType)) {tracktype= cursor.getInt(columnIndex_TrkType);}

            long folderid  = -1; if (!cursor.isNull(columnIndex_FolderID)) {folderid= cursor.getLong(columnIndex_FolderID);}
            if (!cursor.isNull(columnindex_Duration)) {duration= cursor.getLong(columnindex_Duration);}
            if (!cursor.isNull(columnindex_Last_Time)) {last_Time= cursor.getLong(columnindex_Last_Time);}
            if (!cursor.isNull(columnindex_Duration_Move)) {duration_move= cursor.getLong(columnindex_Duration_Move);}
            if (!cursor.isNull(columnindex_Duration_Nopause)) {duration_nopause= cursor.getLong(columnindex_Duration_Nopause);}

            if (!cursor.isNull(columnindex_Normalized_Alt)) {normalizedAlt= cursor.getInt(columnindex_Normalized_Alt);}


            if (!cursor.isNull(columnindex_WeTrekID)) {weTrekID= cursor.getInt(columnindex_WeTrekID);}

             DB_Track track = new DB_Track(id, name, created, state, color, ign, desc, activityCode, difficulty, tracktype, folderid, duration, last_Time,duration_move, duration_nopause,normalizedAlt, weTrekID);

            // Set after construction because the constructor resets mapDnldID to -1.
            int mapDnldID= -1;

            if (!cursor.isNull(columnIndex_DldID)) {mapDnldID= cursor.getInt(columnIndex_DldID);}

            track.setMapDnldID(mapDnldID);


            tracks.add(track);
        }while(cursor.moveToNext());

        return tracks;
    }

    public static DB_Track getTrackByID(long id){
        return getTrackByID(id, TRACK_TYPE_ANY);
    }

    /**
     * true looks up by IGN id. false looks up by row id.
     */
    public static DB_Track getTrackByID(long id, boolean isIgnID){
        int iType= TRACK_TYPE_ANY;
        if (isIgnID)
            iType=TRACK_TYPE_IGN;
        return getTrackByID(id, iType);
    }

    /**
     * 0 matches ign_id with trktype 0. The literal 1 searches by WeTrek id, or by ign_id with
     * trktype 3. Any other value matches the row id. Only the first matching row is returned.
     */
    public static DB_Track getTrackByID(long id, int tracktype){
        SQLiteDatabase db;
        if (DBMapsHelper.getInstance()==null)
            return null;
        else
            db = DBMapsHelper.getInstance().getReadableDatabase();

        String s; String[] selArgs;

        if (tracktype== TRACK_TYPE_IGN){
            s = COLUMN_IGN_ID+"=? AND "+COLUMN_TRACKTYPE+"=?";
            selArgs = new String[] { String.valueOf(id), String.valueOf(TRACK_TYPE_IGN) };
        }else if (tracktype== 1){//search by WeTrek id
            s = COLUMN_WETREK_ID+"=? OR ("+COLUMN_IGN_ID+"=? AND "+COLUMN_TRACKTYPE+"=?)";
            selArgs = new String[] { String.valueOf(id), String.valueOf(id), String.valueOf(TRACK_TYPE_WETREK) };
        }else {
            s = COLUMN_ID+"=?";
            selArgs = new String[] { String.valueOf(id) };
        }

        Cursor cursor = db.query(TABLE_NAME, SELECT_FIELDS , s, selArgs , null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<DB_Track> tracks = getFromCursor(cursor);
            cursor.close();
            if (tracks.size() >0)
                return tracks.get(0);
            return null;
        }

        if (cursor != null) cursor.close();

        return null;
    }

    public static long insertTrack(DB_Track track){
        return insertTrack( track, null);
    }

    /**
     * Uses the given database or the writable one. The created column is left to its default.
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public static long insertTrack(DB_Track track, SQLiteDatabase db2){

        SQLiteDatabase db = db2;
        if (db ==null)
            db= DBMapsHelper.getInstance().getWritableDatabase();

        long id;
        ContentValues values = new ContentValues();

        values.put(DB_Track.COLUMN_NAME, track.getName());
        values.put(DB_Track.COLUMN_POLYLINE, "");
        values.put(DB_Track.COLUMN_STATE, track.getState());
        values.put(DB_Track.COLUMN_COLOR, track.getColor());
        values.put(DB_Track.COLUMN_IGN_ID, track.getIgnid());
        values.put(DB_Track.COLUMN_DESC, track.getDesc());
        values.put(DB_Track.COLUMN_ACTIVITY, track.getActivityCode());
        values.put(DB_Track.COLUMN_DIFFICULTY, track.getDifficulty());
        values.put(DB_Track.COLUMN_TRACKTYPE, track.getTrkType());
        values.put(DB_Track.COLUMN_DOWNLOADMAPID, track.getMapDnldID());
        values.put(DB_Track.COLUMN_FOLDERID, track.getFolderID());
        values.put(DB_Track.COLUMN_DURATION, track.duration);
        values.put(DB_Track.COLUMN_LASTTIME, track.lastTime);
        values.put(DB_Track.COLUMN_DURATION_MOVE, track.duration_move);
        values.put(DB_Track.COLUMN_DURATION_NOPAUSE, track.duration_nopause);
        values.put(DB_Track.COLUMN_NORMALIZED_ALT, track.normalizedAlt);
        values.put(DB_Track.COLUMN_WETREK_ID, track.getWeTrekID());


        // insert row
        id = db.insert(DB_Track.TABLE_NAME, null, values);

        return id;
    }

    public long updateTrack(){
        return updateTrack(null);
    }

    /**
     * Rewrites every column except created for this id and returns the number of rows changed. An
     * unsaved track with id -1 matches nothing and gives 0.
     */
    public long updateTrack(SQLiteDatabase db2){

        SQLiteDatabase db = db2;
        if (db ==null)
            db= DBMapsHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DB_Track.COLUMN_NAME, getName());
        values.put(DB_Track.COLUMN_POLYLINE, "");
        values.put(DB_Track.COLUMN_STATE, getState());
        values.put(DB_Track.COLUMN_COLOR, getColor());
        values.put(DB_Track.COLUMN_IGN_ID, getIgnid());
        values.put(DB_Track.COLUMN_DESC, getDesc());
        values.put(DB_Track.COLUMN_ACTIVITY, getActivityCode());
        values.put(DB_Track.COLUMN_DIFFICULTY, getDifficulty());
        values.put(DB_Track.COLUMN_TRACKTYPE, getTrkType());
        values.put(DB_Track.COLUMN_DOWNLOADMAPID, getMapDnldID());
        values.put(DB_Track.COLUMN_FOLDERID, getFolderID());
        values.put(DB_Track.COLUMN_DURATION, duration);
        values.put(DB_Track.COLUMN_LASTTIME, lastTime);
        values.put(DB_Track.COLUMN_DURATION_MOVE, duration_move);
        values.put(DB_Track.COLUMN_DURATION_NOPAUSE, duration_nopause);
        values.put(DB_Track.COLUMN_NORMALIZED_ALT, normalizedAlt);
        values.put(DB_Track.COLUMN_WETREK_ID, getWeTrekID());


        // updating row
        return db.update(DB_Track.TABLE_NAME, values, DB_Track.COLUMN_ID + " = ?",
                new String[] { String.valueOf(getId()) });
    }

    /**
     * Removes the row, then the linked map download, the points, the IGN record and the POIs, each
     * in its own call with no shared transaction.
     */
    public void deleteTrack() {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();

        // delete row by id
        db.delete(DB_Track.TABLE_NAME, DB_Track.COLUMN_ID + " = ?",
                new String[] { String.valueOf(getId()) });


        if (getMapDnldID()>0){
            DB_MapDownload_Group dwnl= DB_MapDownload_Group.getByID(getMapDnldID());
            if (dwnl!=null)
                dwnl.deleteDnld();
        }

        //delete associated points
        DB_TrackPoint.deleteTrack(this.id);

        if (getIgnid()>0){
            DB_Track_IGN.deleteTrackFromIGNID(getIgnid());
        }

        //Delete associated POis
        DB_Poi.deleteTrackPOis(id);

    }

    /**
     * Deletes only matching Tracks rows. Unlike deleteTrack, it leaves points, downloads and POIs
     * in place.
     */
    public static int deleteTracks(String selection, String[] selectionArgs) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();

        // delete rows
        return db.delete(DB_Track.TABLE_NAME, selection, selectionArgs);

    }

    public static DB_Track getLastRecording(){
        return lastRecording;
    }

    /**
     * Passes db so each point insert uses the transaction's handle. optimize false avoids a Save
     * per point, and the altitude serves as both heights.
     */
    public void AddRoute(RouteInfoResult.trace_pt[] route) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            for (RouteInfoResult.trace_pt trk_pt : route) {
                //add point without optimize (do not save db on-the-fly)
                addPoint(new LatLng(trk_pt.getLatitude(), trk_pt.getLongitude()), trk_pt.getAltitude(), trk_pt.getAltitude(), "", 0, false, null,  db);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * altitudes[i] goes to the point at index offset + i. Values not above -99990, and indices
     * past the end of the list, are skipped. Example: offset 10 with three values updates points
     * 10, 11 and 12.
     */
    public void updateAltitudes( double[] altitudes, int offset) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();

        db.beginTransaction();
        try {
            // Reloading makes the heights land on freshly loaded point objects. firstPoint keeps
            // its cached object.
            _points = null;//reload points from DB
            List<DB_TrackPoint> _dpts = getPoints();



            for (int i=0; i< altitudes.length; i++){
                if (altitudes[i]>-99990)
                    if (_dpts.size()>i+offset){
                        DB_TrackPoint pt = _dpts.get(i+offset);
                        pt.setHeight(altitudes[i]);
                        pt.updateHeight(db);
                    }
            }



            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    public ElevationFix getElevation_fix1() {
        return elevation_fix1;
    }

    public ElevationFix getElevation_fix2() {
        return elevation_fix2;
    }

    public double getdAltInc() {
        return dAltInc;
    }

    /**
     * Returns the new running total after adding.
     */
    public double adddAltInc(double altInc) {
        this.dAltInc += altInc;
        return dAltInc;
    }

    public double getdAltDec() {
        return dAltDec;
    }

    public double adddAltDec(double altDec) {
        this.dAltDec += altDec;
        return dAltDec;
    }

    //Duplicate track and copy its points
    public void duplicate(String sNewName_format){
        // Copies most metadata into a new row, then copies the point rows. The WeTrek id, move and
        // no-pause durations and the normalised flag are not copied. Example: the format "%s
        // (copy)" turns "Walk" into "Walk (copy)".
        DB_Track dtrack = new DB_Track();

        dtrack.setName(String.format(sNewName_format, getName()));
        
        dtrack.setActivityCode(this.getActivityCode());
        dtrack.setDesc(this.getDesc());
        dtrack.setColor(this.getColor());
        dtrack.setDifficulty(this.getDifficulty());
        // getDuration returns 0 when the source itself is unsaved.
        dtrack.setDuration(this.getDuration());
        dtrack.setFolderID(this.getFolderID());
        dtrack.setIgnid(this.getIgnid());
        dtrack.setMapDnldID(this.getMapDnldID());

        dtrack.setRejectDistance(this.getRejectDistance());
        dtrack.setState(this.getState());
        // Only in memory. insertTrack does not write created, so the copy's row gets its own
        // default timestamp.
        dtrack.setTimeCreated(this.getTimeCreated());
        dtrack.setTrkType(this.getTrkType());
 
        // Saving first gives the copy a row id, which copyTrackPoints needs as its target.
        dtrack.Save();

        DB_TrackPoint.copyTrackPoints(this.id, dtrack.getId());

    }


}
