/*
 * Maps rows of the TrackPointsTemp table, which has the same columns as TrackPoints, to point
 * objects and back, using the database from DBMapsHelper.getInstance(). Save inserts a point whose
 * id is negative and otherwise updates the row with its id. getPoints loads a whole track ordered
 * by ptidx, and the delete methods remove one row, one track or any selection. Reads load every
 * row at once, with no limit or memory check, and inserts leave the timestamp to the column
 * default.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DB_TrackPointTemp {
    public static final String TABLE_NAME = "TrackPointsTemp";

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
     * The id column autoincrements. The timestamp column defaults to SQLite's CURRENT_TIMESTAMP,
     * which every row inserted by insertTrackPoint gets because that method never writes the
     * column.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + DB_TrackPointTemp.TABLE_NAME
                    + "("
                    + DB_TrackPointTemp.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DB_TrackPointTemp.COLUMN_TRACKID + " INTEGER, "
                    + DB_TrackPointTemp.COLUMN_ORDER + " INTEGER, "
                    + DB_TrackPointTemp.COLUMN_LAT + " REAL,"
                    + DB_TrackPointTemp.COLUMN_LON + " REAL, "
                    + DB_TrackPointTemp.COLUMN_HEIGHT + " REAL, "
                    + DB_TrackPointTemp.COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP, "
                    + DB_TrackPointTemp.COLUMN_TRACKTYPE + " INTEGER, "
                    + DB_TrackPointTemp.COLUMN_POLYLINE + " TEXT, "
                    + DB_TrackPointTemp.COLUMN_POLYLINE_TYPE + " INTEGER"
                    + " )";
    private int trackID;
    private int order;
    private double lat;
    private double lng;
    private double height;
    private String timeStamp;
    /**
     * Negative until the point is stored; Save inserts when it is negative and updates by id
     * otherwise.
     */
    private int id;
    private int trackType;
    private String polyline;
    private int polylineType;

    public DB_TrackPointTemp(int pID, int tID, int pOrder, double lati, double longi, double alti, String tStamp, int tType, String polyL, int polyT) {
        id = pID;
        trackID = tID;
        order = pOrder;
        lat = lati;
        lng = longi;
        height = alti;
        trackType = tType;
        polyline = polyL;
        polylineType = polyT;

        // A null timestamp, which getPoints passes for a NULL column, becomes the current UTC time
        // in the pattern yyyy-MM-dd'T'HH:mm:ss, so timeStamp is never null after construction.
        // This value stays in memory only, because inserts do not store it.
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
     * With id below 0 the point is inserted and its new id kept, so the next Save updates the same
     * row. A failed insert leaves id at -1, so the next Save inserts again.
     */
    public void Save() {
        if (id < 0)
            id = (int) insertTrackPoint(this);
        else updateTrackPoint();
    }

    /**
     * Returns null rather than an empty array when the helper is missing or the track has no rows.
     * Otherwise it returns every row of the track ordered by ptidx, with NULL timestamp, type and
     * polyline columns turned into null, 0 and an empty string.
     */
    public static DB_TrackPointTemp[] getPoints(int trackID) {
        if (DBMapsHelper.getInstance() == null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        String[] str = new String[]{String.valueOf(trackID)};
        String cl = COLUMN_TRACKID + "=?";

        Cursor dbCursor = db.query(DB_TrackPointTemp.TABLE_NAME,
                new String[]{COLUMN_ID, COLUMN_TRACKID, COLUMN_ORDER, COLUMN_LAT, COLUMN_LON, COLUMN_HEIGHT, COLUMN_TIMESTAMP, COLUMN_TRACKTYPE, COLUMN_POLYLINE, COLUMN_POLYLINE_TYPE},
                cl, str, null, null, COLUMN_ORDER, null);
        if (dbCursor != null) {
            if (dbCursor.moveToFirst()) {
                List<DB_TrackPointTemp> _points = new ArrayList<DB_TrackPointTemp>();
                // The optional column indexes are looked up once before the loop, while the fixed
                // columns are looked up again for each row.
                int timeStampColumn = dbCursor.getColumnIndex(DB_TrackPointTemp.COLUMN_TIMESTAMP);
                int trackTypeColumn = dbCursor.getColumnIndex(DB_TrackPointTemp.COLUMN_TRACKTYPE);
                int polylineColumn = dbCursor.getColumnIndex(DB_TrackPointTemp.COLUMN_POLYLINE);
                int polylineTypeColumn = dbCursor.getColumnIndex(DB_TrackPointTemp.COLUMN_POLYLINE_TYPE);
                do {
                    _points.add(new DB_TrackPointTemp(dbCursor.getInt(dbCursor
                            .getColumnIndex(DB_TrackPointTemp.COLUMN_ID)),
                            dbCursor.getInt(dbCursor
                                    .getColumnIndex(DB_TrackPointTemp.COLUMN_TRACKID)),
                            dbCursor.getInt(dbCursor
                                    .getColumnIndex(DB_TrackPointTemp.COLUMN_ORDER)),
                            dbCursor.getDouble(dbCursor
                                    .getColumnIndex(DB_TrackPointTemp.COLUMN_LAT)),
                            dbCursor.getDouble(dbCursor
                                    .getColumnIndex(DB_TrackPointTemp.COLUMN_LON)),
                            dbCursor.getDouble(dbCursor
                                    .getColumnIndex(DB_TrackPointTemp.COLUMN_HEIGHT)),
                            dbCursor.isNull(timeStampColumn) ? null : dbCursor.getString(timeStampColumn),
                            dbCursor.isNull(trackTypeColumn) ? 0 : dbCursor.getInt(trackTypeColumn),
                            dbCursor.isNull(polylineColumn) ? "" : dbCursor.getString(polylineColumn),
                            dbCursor.isNull(polylineTypeColumn) ? 0 : dbCursor.getInt(polylineTypeColumn)));
                } while (dbCursor.moveToNext());
                // The cursor is closed both when rows were found and when the track was empty.
                dbCursor.close();
                return _points.toArray(new DB_TrackPointTemp[0]);
            } else dbCursor.close();
        }
        return null;
    }

    /**
     * Writes every column except id and timestamp, so the stored timestamp is the insertion time
     * from the column default, not the object's value. The new row id, or -1 when the insert
     * fails, is stored in tPoint.id and returned.
     */
    public static long insertTrackPoint(DB_TrackPointTemp tPoint) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_TrackPointTemp.COLUMN_TRACKID, tPoint.getTrackID());
        values.put(DB_TrackPointTemp.COLUMN_ORDER, tPoint.getOrder());
        values.put(DB_TrackPointTemp.COLUMN_LAT, tPoint.getLat());
        values.put(DB_TrackPointTemp.COLUMN_LON, tPoint.getLng());
        values.put(DB_TrackPointTemp.COLUMN_HEIGHT, tPoint.getHeight());
        values.put(DB_TrackPointTemp.COLUMN_TRACKTYPE, tPoint.getTrackType());
        values.put(DB_TrackPointTemp.COLUMN_POLYLINE, tPoint.getPolyline());
        values.put(DB_TrackPointTemp.COLUMN_POLYLINE_TYPE, tPoint.getPolylineType());

        return tPoint.id = (int) db.insert(DB_TrackPointTemp.TABLE_NAME, null, values);
    }

    /**
     * Rewrites the row with this point's id and leaves trackid and timestamp as stored. Returns
     * the number of rows changed, which is 0 when no row has that id.
     */
    public long updateTrackPoint() {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DB_TrackPointTemp.COLUMN_ORDER, getOrder());
        values.put(DB_TrackPointTemp.COLUMN_LAT, getLat());
        values.put(DB_TrackPointTemp.COLUMN_LON, getLng());
        values.put(DB_TrackPointTemp.COLUMN_HEIGHT, getHeight());
        values.put(DB_TrackPointTemp.COLUMN_TRACKTYPE, getTrackType());
        values.put(DB_TrackPointTemp.COLUMN_POLYLINE, getPolyline());
        values.put(DB_TrackPointTemp.COLUMN_POLYLINE_TYPE, getPolylineType());

        return db.update(DB_TrackPointTemp.TABLE_NAME, values, DB_TrackPointTemp.COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
    }

    public void deleteTrackPoint() {
        DBMapsHelper.getInstance().getWritableDatabase().delete(DB_TrackPointTemp.TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
    }

    /**
     * Removes all rows with the given track id, from the temp table only.
     */
    public static void deleteTrack(int pTrackID) {
        DBMapsHelper.getInstance().getWritableDatabase()
                .delete(DB_TrackPointTemp.TABLE_NAME, COLUMN_TRACKID + " = ?", new String[]{String.valueOf(pTrackID)});
    }

    /**
     * Passes the selection straight to SQLiteDatabase.delete, so a null selection removes every
     * row in the table. Returns the number of rows removed.
     */
    public static int deletePoints(String selection, String[] selectionArgs) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        return db.delete(DB_TrackPointTemp.TABLE_NAME, selection, selectionArgs);
    }
}
