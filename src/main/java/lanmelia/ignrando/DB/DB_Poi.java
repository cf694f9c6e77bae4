/*
 * Maps rows of the Pois SQLite table to in-memory points and back. Static queries build a
 * selection string, run it on the database from DBMapsHelper, and turn each cursor row into a
 * DB_Poi through ReadFromCursor. Instances are changed through setters and written back with Save,
 * which inserts when id is negative and otherwise updates the row with that id, so a newly built
 * point gets its row id on its first save. The listing filters treat trackid below 1 as a point
 * not tied to a track, and they select by folder, ign id or weTrek id columns. Query methods
 * return null, not an empty array, when nothing matches.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;

public class DB_Poi {
    /**
     * Values stored in the source column; getVisiblePois excludes POI_SOURCE_IGN_ROUTE, and
     * getPOIByID picks which id column to match from this value.
     */
    public static final String POI_SOURCE_IGN = "ign";
    public static final String POI_SOURCE_USER = "user";
    public static final String POI_SOURCE_IGN_ROUTE = "ign_ROUTE";
    public static final String POI_SOURCE_WETREK = "weTrek";
    /**
     * Values of the state column; a NULL state read from the database is treated as STATE_VISIBLE.
     */
    public static final int STATE_INVISIBLE = 0;
    public static final int STATE_VISIBLE = 1;
    //table name
    public static final String TABLE_NAME = "Pois";
    //table column names
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TRACKID = "trackid";
    public static final String COLUMN_TIMESTAMP = "created";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LON = "lng";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_ACTIVITY = "activity";
    public static final String COLUMN_ALT = "altitude";
    public static final String COLUMN_IGN_ID = "ign_id";
    public static final String COLUMN_IGN_JSON = "ign_json";
    public static final String COLUMN_FOLDERID = "folderid";
    public static final String COLUMN_WETREK_ID = "wetrek_id";

    //table creation query
    public static final String CREATE_TABLE = "CREATE TABLE Pois(id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,trackid INTEGER, lat REAL,lng REAL, name TEXT, source TEXT, state INTEGER, desc TEXT, activity INTEGER, altitude REAL, ign_id INTEGER, ign_json TEXT, folderid INTEGER, wetrek_id INTEGER )";

    /**
     * Row id, or -1 while the point has not been inserted; Save uses the sign to choose insert or
     * update.
     */
    private int id;
    private double lng;
    private int state = STATE_VISIBLE;
    private double lat;
    private String name, source, desc, timeCreated = "", ign_json = "";
    private int trackID;
    private double alt = 0f;
    private int activity = 1;
    /**
     * -1 means no ign id; the group filters in getPoints treat -1 or NULL as absent and any value
     * above 0 as present.
     */
    private int ign_id = -1; //id du POI ign
    /**
     * -1 is the default folder; getPoints(folderID, ...) with -1 also matches rows whose folderid
     * is NULL.
     */
    private long folderID = -1;
    /**
     * Same convention as ign_id: -1 or NULL means none, above 0 means the point has a weTrek id.
     */
    private long weTrekID = -1;

    //empty constructor
    public DB_Poi() {
        // -1 marks the point as not yet stored, so the first Save inserts it.
        this.id = -1;
        this.source = POI_SOURCE_USER;
        this.desc = "";
    }

    /**
     * Builds a point from column values, as ReadFromCursor does; ign_id, ign_json, folderID and
     * weTrekID keep their defaults unless set afterwards.
     */
    public DB_Poi(int id, int trackID, String datetime, double lat, double lng, String name, String source, int state, String desc, int activity, double alt) {
        this.id = id;
        this.timeCreated = datetime;
        this.trackID = trackID;
        this.lat = lat;
        this.lng = lng;
        this.name = name;
        this.source = source;
        this.state = state;
        this.desc = desc;
        this.activity = activity;
        this.alt = alt;
    }


    public static DB_Poi getPOIByID(long poiID) {
        return getPOIByID(poiID, "");
    }

    /**
     * The source chooses which column poiID is matched against: "" matches the primary id, user
     * matches id with that source, ign matches ign_id, and weTrek matches wetrek_id or ign_id with
     * source weTrek. Any other source gives a null selection, so the first row of the unfiltered
     * query is returned. Returns null when there is no helper instance or no row.
     */
    public static DB_Poi getPOIByID(long poiID, String source) {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        if (dbMapsHelper == null)
            return null;
        SQLiteDatabase db = dbMapsHelper.getReadableDatabase();
        String selection;
        String[] selectionArgs;
        if (source.length() > 0) {
            if (source.equals(POI_SOURCE_USER)) {
                selection = COLUMN_SOURCE + "=? AND " + COLUMN_ID + "=?";
                selectionArgs = new String[]{source, String.valueOf(poiID)};
            } else if (source.equals(POI_SOURCE_IGN)) {
                selection = COLUMN_SOURCE + "=? AND " + COLUMN_IGN_ID + "=?";
                selectionArgs = new String[]{POI_SOURCE_IGN, String.valueOf(poiID)};
            } else if (source.equals(POI_SOURCE_WETREK)) {
                selection = "(" + COLUMN_SOURCE + "=? AND " + COLUMN_WETREK_ID + "=?)" + " OR (" +
                        COLUMN_SOURCE + "=? AND " + COLUMN_IGN_ID + "=?)";
                selectionArgs = new String[]{POI_SOURCE_WETREK, String.valueOf(poiID), POI_SOURCE_WETREK, String.valueOf(poiID)};
            } else {
                selection = null;
                selectionArgs = null;
            }
        } else {
            selection = COLUMN_ID + "=?";
            selectionArgs = new String[]{String.valueOf(poiID)};
        }
        Cursor cursor = db.query(DB_Poi.TABLE_NAME, new String[]{
                        COLUMN_ID,
                        COLUMN_TRACKID,
                        COLUMN_TIMESTAMP,
                        COLUMN_LAT,
                        COLUMN_LON,
                        COLUMN_NAME,
                        COLUMN_SOURCE,
                        COLUMN_STATE,
                        COLUMN_DESC,
                        COLUMN_ACTIVITY,
                        COLUMN_ALT,
                        COLUMN_IGN_ID,
                        COLUMN_IGN_JSON,
                        COLUMN_FOLDERID,
                        COLUMN_WETREK_ID
                },
                selection, selectionArgs,
                null,
                null,
                null,
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<DB_Poi> pois = new ArrayList<>();
            // Only the first row is read; any further matches are ignored.
            DB_Poi poi = ReadFromCursor(cursor);
            cursor.close();
            return poi;
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * Returns the number of deleted rows; the where clause and arguments go to SQLite unchanged.
     */
    public static int deletePois(String whereClause, String[] whereArgs) {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbMapsHelper.getWritableDatabase();
        return db.delete(DB_Poi.TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Expects the cursor to be positioned on a row. Each column index is raised to at least 0, so
     * a column missing from the projection (index -1) reads column 0. NULL values fall back: state
     * to visible, desc to "", activity and altitude to 0. NULL folder, ign and weTrek ids and
     * ign_json keep the field defaults of -1 and "".
     */
    private static DB_Poi ReadFromCursor(Cursor cursor) {
        int idxState = cursor.getColumnIndex(COLUMN_STATE);
        int poiState;
        if (cursor.isNull(idxState)) {
            poiState = STATE_VISIBLE;
        } else {
            poiState = cursor.getInt(idxState);
        }
        DB_Poi poi = new DB_Poi(
                cursor.getInt(Math.max(0, cursor.getColumnIndex(COLUMN_ID))),
                cursor.getInt(Math.max(0, cursor.getColumnIndex(COLUMN_TRACKID))),
                cursor.getString(Math.max(0, cursor.getColumnIndex(COLUMN_TIMESTAMP))),
                cursor.getDouble(Math.max(0, cursor.getColumnIndex(COLUMN_LAT))),
                cursor.getDouble(Math.max(0, cursor.getColumnIndex(COLUMN_LON))),
                cursor.getString(Math.max(0, cursor.getColumnIndex(COLUMN_NAME))),
                cursor.getString(Math.max(0, cursor.getColumnIndex(COLUMN_SOURCE))),
                poiState,
                cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_DESC))) ? "" : cursor.getString(Math.max(0, cursor.getColumnIndex(COLUMN_DESC))),
                cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_ACTIVITY))) ? 0 : cursor.getInt(Math.max(0, cursor.getColumnIndex(COLUMN_ACTIVITY))),
                cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_ALT))) ? 0 : cursor.getDouble(Math.max(0, cursor.getColumnIndex(COLUMN_ALT)))
        );
        if (!cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_FOLDERID))))
            poi.setFolderID(cursor.getLong(Math.max(0, cursor.getColumnIndex(COLUMN_FOLDERID))));
        if (!cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_IGN_ID))))
            poi.setIgn_id(cursor.getInt(Math.max(0, cursor.getColumnIndex(COLUMN_IGN_ID))));
        if (!cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_IGN_JSON))))
            poi.setIgn_json(cursor.getString(Math.max(0, cursor.getColumnIndex(COLUMN_IGN_JSON))));
        if (!cursor.isNull(Math.max(0, cursor.getColumnIndex(COLUMN_WETREK_ID))))
            poi.setWeTrekID(cursor.getInt(Math.max(0, cursor.getColumnIndex(COLUMN_WETREK_ID))));
        return poi;
    }

    public static DB_Poi[] getPoints(String source) {
        return getPoints(source, "", null);
    }

    /**
     * Lists points of a folder and group, leaving out points attached to a track.
     */
    public static DB_Poi[] getPoints(long folderID, int group) {
        return getPoints(folderID, group, false);
    }

    /**
     * folderID -2 ignores folders and filters only by group: 1 means has an ign id, 2 means has a
     * weTrek id, 0 means has neither. Any other folderID filters on that folder, and -1 also
     * includes NULL folders. For example, folderID -1, group 0 and allPoints false gives
     * "(folderid=? OR folderid is NULL) AND (no ign id) AND (no weTrek id) AND (trackid<1)" with
     * the argument "-1". Unless allPoints is true, trackid<1 is appended so track points are
     * excluded.
     */
    public static DB_Poi[] getPoints(long folderID, int group, boolean allPoints) {
        String selection = "";
        String[] selectionArgs = null;
        if (folderID == -2) {
            if(group == 1)
                selection = COLUMN_IGN_ID + ">0";
            else if(group == 2)
                selection = COLUMN_WETREK_ID + ">0";
            else if(group == 0)
                selection = "(" + COLUMN_IGN_ID + "=-1 OR "+ COLUMN_IGN_ID + " IS NULL) AND (" + COLUMN_WETREK_ID + "=-1 OR " + COLUMN_WETREK_ID + " IS NULL)";
        }else{
            if(folderID == -1)
                selection = "(" + COLUMN_FOLDERID + "=? OR " + COLUMN_FOLDERID + " is NULL)";
            else
                selection = "(" + COLUMN_FOLDERID + "=?)";
            selectionArgs = new String[]{String.valueOf(folderID)};
            if(group == 1)
                selection += " AND " + COLUMN_IGN_ID + ">0";
            else if(group == 2)
                selection += " AND " + COLUMN_WETREK_ID + ">0";
            else if(group == 0)
                selection += " AND (" + COLUMN_IGN_ID + "=-1 OR "+ COLUMN_IGN_ID + " IS NULL) AND (" + COLUMN_WETREK_ID + "=-1 OR " + COLUMN_WETREK_ID + " IS NULL)";
            else {
                selection = "";
                selectionArgs = null;
            }
        }
        if (!allPoints)
            selection += (selection.isEmpty() ? "" : " AND ") + "(" + COLUMN_TRACKID + "<1)";
        // An empty selection here, for example folderID -2 with an unknown group and allPoints
        // true, becomes a query over all rows in getPoints.
        return getPoints("", selection, selectionArgs);
    }

    /**
     * Visible points that are not on a track and not of the ign_ROUTE source.
     */
    public static DB_Poi[] getVisiblePois() {
        return getPoints("", COLUMN_STATE + "=?"
                + " AND (" + COLUMN_TRACKID + "<1)"
                + " AND (" + COLUMN_SOURCE + "<>?)"
                , new String[]{String.valueOf(STATE_VISIBLE), POI_SOURCE_IGN_ROUTE});
    }

    /**
     * An empty selection is replaced by a source=? filter when source is non-empty, and by no
     * filter otherwise. A non-empty or null selection is used as given, so source has no effect
     * then. Returns null instead of an empty array when no rows match.
     */
    public static DB_Poi[] getPoints(String source, String selection, String[] selectionArgs) {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        if (dbMapsHelper == null)
            return null;
        SQLiteDatabase db = dbMapsHelper.getReadableDatabase();
        String _sel = selection;
        String[] _selArgs = selectionArgs;
        if (_sel != null && _sel.length() == 0) {
            _sel = null;
            _selArgs = null;
            if (!source.isEmpty()) {
                _sel = COLUMN_SOURCE + "=?";
                _selArgs = new String[]{String.valueOf(source)};
            }
        }
        String groupBy = null;
        String sortBy = null;

        Cursor cursor = db.query(DB_Poi.TABLE_NAME, new String[]{
                        COLUMN_ID,
                        COLUMN_TRACKID,
                        COLUMN_TIMESTAMP,
                        COLUMN_LAT,
                        COLUMN_LON,
                        COLUMN_NAME,
                        COLUMN_SOURCE,
                        COLUMN_STATE,
                        COLUMN_DESC,
                        COLUMN_ACTIVITY,
                        COLUMN_ALT,
                        COLUMN_IGN_ID,
                        COLUMN_IGN_JSON,
                        COLUMN_FOLDERID,
                        COLUMN_WETREK_ID
                },
                _sel, _selArgs,
                groupBy,
                null,
                sortBy,
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<DB_Poi> pois = new ArrayList<>();
            do {
                pois.add(ReadFromCursor(cursor));

            } while (cursor.moveToNext());
            cursor.close();
            return pois.toArray(new DB_Poi[0]);
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    /**
     * Writes every field except id and created, then stores the new row id in poi.id.
     * SQLiteDatabase.insert returns -1 on failure, which leaves the id negative, so a later Save
     * tries to insert again.
     */
    public static long insertPoi(DB_Poi poi) {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbMapsHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TRACKID, poi.getTrackID());
        values.put(COLUMN_LAT, poi.getLat());
        values.put(COLUMN_LON, poi.getLng());
        values.put(COLUMN_NAME, poi.getName());
        values.put(COLUMN_SOURCE, poi.getSource());
        values.put(COLUMN_STATE, poi.getState());
        values.put(COLUMN_DESC, poi.getDesc());
        values.put(COLUMN_ACTIVITY, poi.getActivity());
        values.put(COLUMN_ALT, poi.getAlt());
        values.put(COLUMN_IGN_ID, poi.getIgn_id());
        values.put(COLUMN_IGN_JSON, poi.getIgn_json());
        values.put(COLUMN_FOLDERID, poi.getFolderID());
        values.put(COLUMN_WETREK_ID, poi.getWeTrekID());

        // Row ids are cast to int to fit the id field.
        poi.id = (int) db.insert(TABLE_NAME, null, values);
        return poi.id;

    }

    /**
     * Updates the row whose id equals this point's id and returns the number of rows changed, 0 if
     * that id is not in the table.
     */
    public long updatePoi() {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbMapsHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_TRACKID, getTrackID());
        values.put(COLUMN_LAT, getLat());
        values.put(COLUMN_LON, getLng());
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_SOURCE, getSource());
        values.put(COLUMN_STATE, getState());
        values.put(COLUMN_DESC, getDesc());
        values.put(COLUMN_ACTIVITY, getActivity());
        values.put(COLUMN_ACTIVITY, getActivity());
        values.put(COLUMN_ALT, getAlt());
        values.put(COLUMN_IGN_ID, getIgn_id());
        values.put(COLUMN_IGN_JSON, getIgn_json());
        values.put(COLUMN_FOLDERID, getFolderID());
        values.put(COLUMN_WETREK_ID, getWeTrekID());
        return db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
    }

    /**
     * Persists at once through Save, unlike setAlt, which changes only the field.
     */
    public void updateAltitude(double altitude) {
        this.alt = altitude;
        Save();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLat() {
        // Clamped on read, so a stored 95 comes back as 90; insert and update write this clamped
        // value, not the raw field.
        return Math.min(Math.max(lat, -90), 90);
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        // Clamped to [-180, 180] on read, so -200 gives -180.
        return Math.min(Math.max(lng, -180), 180);
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public LatLng getPosition() {
        // Built from the raw fields, not the clamped getters.
        return new LatLng(lat, lng);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void deletePoi() {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbMapsHelper.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
        // Photos are removed by the same row id after the point's row is deleted.
        DB_Images.deletePoiPhotos(getId());
    }

    /**
     * Deletes every point whose trackid equals trackID.
     */
    public static void deleteTrackPOis(int trackID) {
        DBMapsHelper dbMapsHelper = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbMapsHelper.getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_TRACKID + " = ?", new String[]{String.valueOf(trackID)});
    }

    public static DB_Poi[] getTrackPOis(int trackID) {
        return getPoints("", COLUMN_TRACKID + " = ?", new String[]{String.valueOf(trackID)});
    }

    public int getTrackID() {
        return trackID;
    }

    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    /**
     * The id sign decides the path: -1 from the empty constructor inserts, while an id from the
     * database updates.
     */
    public void Save() {
        if (id < 0)
            insertPoi(this);
        else
            updatePoi();
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public int getIgn_id() {
        return ign_id;
    }

    public void setIgn_id(int ign_id) {
        this.ign_id = ign_id;
    }

    public long getWeTrekID() {
        return weTrekID;
    }

    public void setWeTrekID(long weTrekID) {
        this.weTrekID = weTrekID;
    }

    public String getIgn_json() {
        return ign_json;
    }

    public void setIgn_json(String ign_json) {
        this.ign_json = ign_json;
    }

    /**
     * Any state other than visible becomes visible; only the field changes until Save is called.
     */
    public void ToggleVisiblity() {
        if (this.state == STATE_VISIBLE)
            this.state = STATE_INVISIBLE;
        else
            this.state = STATE_VISIBLE;
    }

    public long getFolderID() {
        return folderID;
    }

    public void setFolderID(long folderID) {
        this.folderID = folderID;
    }

    public String getNameFiltered(){
        return DB_Folder.folderNameCheck(name);
    }

    /**
     * Saves a new row copied from this point, with a name from String.format, so "%s (copy)" and
     * "Summit" give "Summit (copy)". The copy starts with id -1, so Save inserts it instead of
     * overwriting this point; lat and lng are copied through the clamping getters.
     */
    public void duplicate(String duplicateTxt) {
        DB_Poi pt = new DB_Poi();
        pt.setName(String.format(duplicateTxt, getName()));
        pt.setActivity(getActivity());
        pt.setAlt(getAlt());
        pt.setDesc(getDesc());
        pt.setFolderID(getFolderID());
        pt.setIgn_id(getIgn_id());
        pt.setIgn_json(getIgn_json());
        pt.setLat(getLat());
        pt.setLng(getLng());
        pt.setSource(getSource());
        pt.setState(getState());
        pt.setTimeCreated(getTimeCreated());
        pt.setTrackID(getTrackID());
        pt.Save();
    }
}
