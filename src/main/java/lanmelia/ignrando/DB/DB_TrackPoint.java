/*
 * Maps rows of the TrackPoints SQLite table to point objects and back, using the database from
 * DBMapsHelper.getInstance(). A point holds its row id, track id, position index ptidx,
 * coordinates, height, timestamp and polyline fields. Save inserts the point when its id is
 * negative and otherwise updates the row with that id. Static methods read a track's points
 * ordered by ptidx, count them, copy them, delete them or change their heights by track id.
 * reverseTrackPoints first reads a track through getPoints, then rewrites ptidx and polyline_type
 * for the whole track inside one transaction.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class DB_TrackPoint {
    public static final String TABLE_NAME = "TrackPoints";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TRACKID = "trackid";
    public static final String COLUMN_ORDER = "ptidx";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lng";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_TRACKTYPE = "trktype";
    public static final String COLUMN_POLYLINE = "polyline";
    public static final String COLUMN_POLYLINE_TYPE = "polyline_type";

    /**
     * Same schema as CREATE_TABLE without the trktype, polyline and polyline_type columns. The
     * query in getPointsPaginated names those columns, so it needs a table built from
     * CREATE_TABLE.
     */
    public static final String CREATE_TABLE_NOTRACK_TYPE =
            "CREATE TABLE " + DB_TrackPoint.TABLE_NAME
                    + "("
                    + DB_TrackPoint.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DB_TrackPoint.COLUMN_TRACKID + " INTEGER, "
                    + DB_TrackPoint.COLUMN_ORDER + " INTEGER, "
                    + DB_TrackPoint.COLUMN_LAT + " REAL,"
                    + DB_TrackPoint.COLUMN_LON + " REAL, "
                    + DB_TrackPoint.COLUMN_HEIGHT + " REAL, "
                    + DB_TrackPoint.COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + " )";
    /**
     * The id column autoincrements on insert. The timestamp column falls back to SQLite's
     * CURRENT_TIMESTAMP only when an insert leaves it out, and insertTrackPoint here always writes
     * it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + DB_TrackPoint.TABLE_NAME
            + "("
            + DB_TrackPoint.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DB_TrackPoint.COLUMN_TRACKID + " INTEGER, "
            + DB_TrackPoint.COLUMN_ORDER + " INTEGER, "
            + DB_TrackPoint.COLUMN_LAT + " REAL,"
            + DB_TrackPoint.COLUMN_LON + " REAL, "
            + DB_TrackPoint.COLUMN_HEIGHT + " REAL, "
            + DB_TrackPoint.COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
            + DB_TrackPoint.COLUMN_TRACKTYPE + " INTEGER, "
            + DB_TrackPoint.COLUMN_POLYLINE + " TEXT, "
            + DB_TrackPoint.COLUMN_POLYLINE_TYPE + " INTEGER"
            + " )";
    private int trackID;
    private int order;
    private double lat;
    private double lng;
    private double height;
    private String timeStamp;
    /**
     * Row id. A negative value marks a point not yet stored, and Save uses that to choose insert
     * over update.
     */
    private int id;
    private int trackType;
    private String polyline;
    private int polylineType;

    /**
     * Height kept only in memory: no method here writes it to the table or reads it back, so
     * points loaded by getPoints have it at 0.0.
     */
    private double hFused;

    public DB_TrackPoint(int pID, int tID, int pOrder, double lati, double longi, double alti, String tStamp,
                         int tType, String polyL, int polyT) {
        id = pID;
        trackID = tID;
        order = pOrder;
        lat = lati;
        lng = longi;
        height = alti;
        trackType = tType;
        polyline = polyL;
        polylineType = polyT;

        // A null timestamp is replaced by the current time in UTC, formatted as
        // yyyy-MM-dd'T'HH:mm:ss. getPoints passes null for a NULL column, so timeStamp is never
        // null after construction.
        if (tStamp != null)
            timeStamp = tStamp;
        else {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");  //GPX datetime format
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeStamp = sdf.format(Calendar.getInstance().getTime());
        }
    }

    //Accessors
    public String getTimeStamp() {
        return timeStamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int pId) {
        id = pId;
    }

    public int getTrackID() {
        return trackID;
    }

    public void setTrackID(int tID) {
        trackID = tID;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int pOrder) {
        order = pOrder;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lati) {
        lat = lati;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double longi) {
        lng = longi;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double alti) {
        height = alti;
    }

    public double getHeightFused() {
        return hFused;
    }

    public void setHeightFused(double alti) {
        hFused = alti;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int tType) {
        trackType = tType;
    }

    public String getPolyline() {
        return polyline;
    }

    public void setPolyline(String polyL) {
        polyline = polyL;
    }

    public int getPolylineType() {
        return polylineType;
    }

    public void setPolylineType(int polyT) {
        polylineType = polyT;
    }

    /**
     * With id below 0 it inserts a new row and keeps the generated id, so a second Save updates
     * that row. With id 0 or more it updates by id, which changes nothing if no row has that id.
     * If the insert fails the id becomes -1, and the next Save tries to insert again.
     */
    public void Save() {
        if (id < 0)
            id = (int) insertTrackPoint(this);
        else updateTrackPoint();
    }

    /**
     * Loads all points of the track; -1 means no ptidx filter.
     */
    public static DB_TrackPoint[] getPoints(int trackID) {
        return getPoints(trackID, -1);
    }

    /**
     * A pOrder below 0 returns the whole track; 0 or more returns only the rows at that ptidx,
     * with no limit.
     */
    public static DB_TrackPoint[] getPoints(int trackID, int pOrder) {
        return getPointsPaginated(trackID, pOrder, -1, -1);
    }

    /**
     * Get points from a track with optional pagination support.
     * 
     * @param trackID The track ID
     * @param pOrder The specific point order (-1 for all points)
     * @param limit Maximum number of points to return (-1 for no limit)
     * @param offset Starting offset for pagination (ignored if limit is -1)
     * @return Array of track points or null/empty
     */
    public static DB_TrackPoint[] getPointsPaginated(int trackID, int pOrder, int limit, int offset) {
        // Returns null, not an empty array, when the helper is missing, when the track has no
        // rows, or when the first cursor move throws, so callers must check for null.
        if (DBMapsHelper.getInstance() == null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        String[] str;
        String cl;
        if (pOrder < 0) {
            str = new String[]{String.valueOf(trackID)};
            cl = COLUMN_TRACKID + "=?";
        } else {
            str = new String[]{String.valueOf(trackID), String.valueOf(pOrder)};
            cl = COLUMN_TRACKID + "=? AND " + COLUMN_ORDER + "=?";
        }

        // Add pagination support
        String limitClause = null;
        // A limit of 0 or less drops both limit and offset. Example: limit 500 with offset 1000
        // gives "1000,500", which skips 1000 rows in ptidx order and returns the next 500; offset
        // 0 gives just "500".
        if (limit > 0) {
            if (offset > 0) {
                // SQLite syntax for LIMIT with OFFSET: LIMIT offset,count
                limitClause = offset + "," + limit;
            } else {
                limitClause = String.valueOf(limit);
            }
        }

        Cursor dbCursor = db.query(DB_TrackPoint.TABLE_NAME,
                new String[]{COLUMN_ID, COLUMN_TRACKID, COLUMN_ORDER, COLUMN_LAT, COLUMN_LON, COLUMN_HEIGHT,
                        COLUMN_TIMESTAMP, COLUMN_TRACKTYPE, COLUMN_POLYLINE, COLUMN_POLYLINE_TYPE},
                cl, str, null, null, COLUMN_ORDER, limitClause);

        if (dbCursor != null) {
            boolean hasRows;
            try {
                hasRows = dbCursor.moveToFirst();
            } catch (Exception e) {
                Log.e("DB_TrackPoint", "Failed to read track points", e);
                dbCursor.close();
                return null;
            }
            if (hasRows) {
                List<DB_TrackPoint> _points = new ArrayList<DB_TrackPoint>();
                // The optional columns are looked up once before the loop. Their NULL values
                // become null (then filled in by the constructor), 0 for the types and an empty
                // polyline string.
                int timeStampColumn = dbCursor.getColumnIndex(DB_TrackPoint.COLUMN_TIMESTAMP);
                int trackTypeColumn = dbCursor.getColumnIndex(DB_TrackPoint.COLUMN_TRACKTYPE);
                int polylineColumn = dbCursor.getColumnIndex(DB_TrackPoint.COLUMN_POLYLINE);
                int polylineTypeColumn = dbCursor.getColumnIndex(DB_TrackPoint.COLUMN_POLYLINE_TYPE);

                // Memory monitoring: track iteration count and check periodically
                int iterationCount = 0;
                // After every 1000th point the heap is checked. Once it is past 80% of max memory
                // the loop stops, and the returned array holds only the points read so far, so its
                // length can be below getPointsCount.
                final int MEMORY_CHECK_INTERVAL = 1000; // Check every 1000 points
                final double MEMORY_THRESHOLD = 0.8; // 80% of max memory

                do {
                    try {
                    _points.add(new DB_TrackPoint(dbCursor.getInt(dbCursor
                            .getColumnIndex(DB_TrackPoint.COLUMN_ID)),
                            dbCursor.getInt(dbCursor
                                    .getColumnIndex(DB_TrackPoint.COLUMN_TRACKID)),
                            dbCursor.getInt(dbCursor
                                    .getColumnIndex(DB_TrackPoint.COLUMN_ORDER)),
                            dbCursor.getDouble(dbCursor
                                    .getColumnIndex(DB_TrackPoint.COLUMN_LAT)),
                            dbCursor.getDouble(dbCursor
                                    .getColumnIndex(DB_TrackPoint.COLUMN_LON)),
                            dbCursor.getDouble(dbCursor
                                    .getColumnIndex(DB_TrackPoint.COLUMN_HEIGHT)),
                            dbCursor.isNull(timeStampColumn) ? null : dbCursor
                                    .getString(timeStampColumn),
                            dbCursor.isNull(trackTypeColumn) ? 0 : dbCursor
                                    .getInt(trackTypeColumn),
                            dbCursor.isNull(polylineColumn) ? "" : dbCursor
                                    .getString(polylineColumn),
                            dbCursor.isNull(polylineTypeColumn) ? 0 : dbCursor
                                    .getInt(polylineTypeColumn)));

                        iterationCount++;

                        // Periodic memory check
                        if (iterationCount % MEMORY_CHECK_INTERVAL == 0) {
                            Runtime runtime = Runtime.getRuntime();
                            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                            long maxMemory = runtime.maxMemory();

                            // Example: with maxMemory at 256 MB, the cutoff is 204.8 MB of used
                            // heap (totalMemory minus freeMemory).
                            if (usedMemory > maxMemory * MEMORY_THRESHOLD) {
                                Log.w("DB_TrackPoint", "Memory pressure detected, stopping at " + iterationCount + " points");
                                break;
                            }
                        }
                    } catch (OutOfMemoryError oom) {
                        // An OutOfMemoryError while building a point also ends the loop early and
                        // returns the partial list instead of propagating.
                        Log.e("DB_TrackPoint", "OutOfMemoryError loading track points after " + iterationCount + " points", oom);
                        break;
                    }
                } while (dbCursor.moveToNext());
                // The cursor is closed on each return path, before the collected points are turned
                // into an array.
                dbCursor.close();
                return _points.toArray(new DB_TrackPoint[0]);
            } else
                try {
                    dbCursor.close();
                } catch (Exception e) {
                    //
                }
        }
        return null;
    }

    /**
     * Get the count of points for a track without loading them all into memory.
     * 
     * @param trackID The track ID
     * @return The number of points in the track
     */
    public static int getPointsCount(int trackID) {
        // Counts rows in SQL, so the result is not cut short by the memory check in
        // getPointsPaginated. Returns 0 when the helper or the cursor is missing.
        if (DBMapsHelper.getInstance() == null)
            return 0;

        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        Cursor dbCursor = db.rawQuery(
                "SELECT COUNT(*) FROM " + DB_TrackPoint.TABLE_NAME + " WHERE " + COLUMN_TRACKID + "=?",
                new String[]{String.valueOf(trackID)});

        if (dbCursor != null) {
            int count = 0;
            if (dbCursor.moveToFirst()) {
                count = dbCursor.getInt(0);
            }
            dbCursor.close();
            return count;
        }
        return 0;
    }

    public static long insertTrackPoint(DB_TrackPoint point) {
        return insertTrackPoint(point, null);
    }

    /**
     * Inserts every column except id, including the point's own timestamp. The new row id, or -1
     * when SQLiteDatabase.insert fails, is stored in point.id and also returned. Passing a
     * database lets callers run many inserts in their own transaction; null falls back to the
     * helper's writable database.
     */
    public static long insertTrackPoint(DB_TrackPoint point, SQLiteDatabase db) {
        if (db == null)
            db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_TrackPoint.COLUMN_TRACKID, point.getTrackID());
        values.put(DB_TrackPoint.COLUMN_ORDER, point.getOrder());
        values.put(DB_TrackPoint.COLUMN_LAT, point.getLat());
        values.put(DB_TrackPoint.COLUMN_LON, point.getLng());
        values.put(DB_TrackPoint.COLUMN_HEIGHT, point.getHeight());
        values.put(DB_TrackPoint.COLUMN_TRACKTYPE, point.getTrackType());
        values.put(DB_TrackPoint.COLUMN_POLYLINE, point.getPolyline());
        values.put(DB_TrackPoint.COLUMN_POLYLINE_TYPE, point.getPolylineType());
        values.put(DB_TrackPoint.COLUMN_TIMESTAMP, point.getTimeStamp());

        return point.id = (int) db.insert(DB_TrackPoint.TABLE_NAME, null, values);
    }

    /**
     * Copies every row of src_trackid under dst_trackid in one INSERT ... SELECT. It keeps ptidx,
     * coordinates, types, polyline and timestamp, while SQLite assigns fresh ids, and it leaves
     * the source rows unchanged. Both track ids are concatenated into the SQL text as ints, and
     * the method returns 0 whatever the number of rows copied.
     */
    public static long copyTrackPoints(int src_trackid, int dst_trackid){
        String sql;
        sql="INSERT INTO "+ DB_TrackPoint.TABLE_NAME +" \n (" +
            DB_TrackPoint.COLUMN_TRACKID + "," +
            DB_TrackPoint.COLUMN_ORDER + "," +
            DB_TrackPoint.COLUMN_LAT + "," +
            DB_TrackPoint.COLUMN_LON + "," +
            DB_TrackPoint.COLUMN_HEIGHT + "," +
            DB_TrackPoint.COLUMN_TRACKTYPE + "," +
            DB_TrackPoint.COLUMN_POLYLINE + "," +
            DB_TrackPoint.COLUMN_POLYLINE_TYPE + "," +
            DB_TrackPoint.COLUMN_TIMESTAMP + ") \n"+
        "SELECT "+
            dst_trackid +","+
            DB_TrackPoint.COLUMN_ORDER + "," +
            DB_TrackPoint.COLUMN_LAT + "," +
            DB_TrackPoint.COLUMN_LON + "," +
            DB_TrackPoint.COLUMN_HEIGHT + "," +
            DB_TrackPoint.COLUMN_TRACKTYPE + "," +
            DB_TrackPoint.COLUMN_POLYLINE + "," +
            DB_TrackPoint.COLUMN_POLYLINE_TYPE + "," +
            DB_TrackPoint.COLUMN_TIMESTAMP +
            " FROM "+ DB_TrackPoint.TABLE_NAME +
            " WHERE "+ DB_TrackPoint.COLUMN_TRACKID + " = " + src_trackid;

        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.execSQL(sql);
        return 0;
    }

    public long updateTrackPoint() {
        return updateTrackPoint(DBMapsHelper.getInstance().getWritableDatabase());
    }

    /**
     * Rewrites the row with this point's id but does not write trackid or timestamp, so setTrackID
     * has no effect on a stored row. Returns the number of rows changed, which is 0 when no row
     * has that id.
     */
    public long updateTrackPoint(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(DB_TrackPoint.COLUMN_ORDER, getOrder());
        values.put(DB_TrackPoint.COLUMN_LAT, getLat());
        values.put(DB_TrackPoint.COLUMN_LON, getLng());
        values.put(DB_TrackPoint.COLUMN_HEIGHT, getHeight());
        values.put(DB_TrackPoint.COLUMN_TRACKTYPE, getTrackType());
        values.put(DB_TrackPoint.COLUMN_POLYLINE, getPolyline());
        values.put(DB_TrackPoint.COLUMN_POLYLINE_TYPE, getPolylineType());

        return db.update(DB_TrackPoint.TABLE_NAME, values, DB_TrackPoint.COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
    }

    /**
     * Writes only height, matched by row id, on the caller's database so that many points can be
     * updated in one transaction.
     */
    public long updateHeight(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(DB_TrackPoint.COLUMN_HEIGHT, getHeight());

        return db.update(DB_TrackPoint.TABLE_NAME, values, DB_TrackPoint.COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
    }

    public void deleteTrackPoint() {
        DBMapsHelper.getInstance().getWritableDatabase().delete(DB_TrackPoint.TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
    }

    public static void deleteTrack(int pTrackID) {
        DBMapsHelper.getInstance().getWritableDatabase()
                .delete(DB_TrackPoint.TABLE_NAME, COLUMN_TRACKID + " = ?", new String[]{String.valueOf(pTrackID)});
    }

    /**
     * Passes selection and selectionArgs straight to SQLiteDatabase.delete, so a null selection
     * deletes every row of every track. Returns the number of rows removed.
     */
    public static int deletePoints(String selection, String[] selectionArgs) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        return db.delete(DB_TrackPoint.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Matches by track and ptidx rather than by id, so every row in the track with that index gets
     * the altitude. Returns how many rows changed.
     */
    public static long updateAltitude(int pTrackID, int pOrder, double pAltitude) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_TrackPoint.COLUMN_HEIGHT, pAltitude);
        return db.update(DB_TrackPoint.TABLE_NAME, values, COLUMN_TRACKID + " = ? AND " + COLUMN_ORDER + " = ?", new String[]{String.valueOf(pTrackID), String.valueOf(pOrder)});
    }

    /**
     * Called only by reverseTrackPoints. Sets ptidx and polyline_type on this point's row, matched
     * by id, inside the caller's transaction, and returns the number of rows changed.
     */
    private long updateOrder(SQLiteDatabase db, int pOrder, int polylineType) {
        ContentValues values = new ContentValues();
        values.put(DB_TrackPoint.COLUMN_ORDER, pOrder);
        values.put(DB_TrackPoint.COLUMN_POLYLINE_TYPE, polylineType);

        return db.update(DB_TrackPoint.TABLE_NAME, values, DB_TrackPoint.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns true only when at least one row was changed.
     */
    public static boolean reverseTrackPoints(int pTrackID) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        boolean result = false;

        try {
            int changes = 0;  // actual changes in the loop, must be > 0 if we have changes

            DB_TrackPoint[] tp = DB_TrackPoint.getPoints(pTrackID);

            // The reversal runs only when every point was loaded. If getPoints stopped early on
            // memory pressure, the lengths differ and nothing is renumbered; the transaction still
            // commits and false is returned.
            if (tp != null && tp.length > 0 && tp.length == getPointsCount(pTrackID)) {
                int size = tp.length;
                HashMap<Integer, Integer> polylines = new HashMap<>();
                // First step is to collect polyline types
                for (int i = size - 1; i >= 0; i--) {
                    // Records the original index of each point that has a non-zero polyline type;
                    // index 0 is read later to seed nextType.
                    int polylineType = tp[i].getPolylineType();
                    if (polylineType != 0)
                        polylines.put(i, polylineType);
                }

                // second step reverse the points
                // A typed point ends the segment that arrives at it, so once reversed each typed
                // point takes the type of the next typed point, and the old last point, now
                // first, takes the type of the old first one.
                int nextType = polylines.containsKey(0) ? polylines.get(0) : 0;
                // Example with four points whose types are 0, 5, 0, 7 for tp[0] to tp[3]. nextType
                // starts at 0. Then i=3 becomes ptidx 0 with type 0 and sets nextType to 7; i=2
                // becomes ptidx 1 with 0; i=1 becomes ptidx 2 with 7 and sets nextType to 5; i=0
                // becomes ptidx 3 with 0.
                for (int i = size - 1; i >= 0; i--) {
                    // tp[i] gets ptidx size-1-i.
                    int currentIndex = size - i;
                    int pOrder = currentIndex - 1;
                    int polyType = 0;

                    if (polylines.containsKey(i)) {
                        polyType = nextType;
                        nextType = polylines.get(i);
                    }

                    // Rows are matched by id, so giving one point its new ptidx never touches
                    // another point that still has that index.
                    if (tp[i].updateOrder(db, pOrder, polyType) > 0)
                        changes++;
                }
            }

            // The commit is marked even when no row changed. An exception thrown before this line
            // skips it, so endTransaction rolls back every update and false is returned.
            db.setTransactionSuccessful();
            // set result to true only if we have changes
            if (changes > 0)
                result = true;
        } catch (Exception e) {
            Log.e("DB_Tile", e.getMessage());
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
