/*
 * Maps one row of the Tracks_ign table to an object and persists it through the shared
 * DBMapsHelper database. An instance starts with id -1 until Save inserts it, and later Save calls
 * update the row with that id. Reads go through getTrackByID, which picks the lookup column and
 * turns NULL columns into -1 or 0 defaults. Deletes spread to related data: a row can take its
 * linked local DB_Track, its download group and its DB_UserRatings rows with it.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DB_Track_IGN {

    static final String TABLE_NAME = "Tracks_ign";
    static final String COLUMN_ID = "id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_TIMESTAMP = "created";
    static final String COLUMN_STATE = "state";
    static final String COLUMN_INFO = "info";
    static final String COLUMN_IGN_ID = "ign_id";
    static final String COLUMN_TRACK_ID = "track_id";
    static final String COLUMN_DNLD_GROUP = "dnld_grp_id";
    static final String COLUMN_SOURCE = "source";
    static final String COLUMN_WETREK_ID = "wetrek_id";
    /**
     * The created column is filled by the CURRENT_TIMESTAMP default, since neither insertTrack nor
     * updateTrack writes it; the other INT columns may be NULL, which getTrackByID reads back as
     * defaults.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NAME + " TEXT, " +
            COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
            COLUMN_STATE + " INT, " +
            COLUMN_INFO + " TEXT, " +
            COLUMN_TRACK_ID + " INT, " +
            COLUMN_IGN_ID + " INT, " +
            COLUMN_DNLD_GROUP + " INT, " +
            COLUMN_SOURCE + " INT, " +
            COLUMN_WETREK_ID + " INT" +
            " )";

    private List<DB_TrackPoint> points = null;

    private int id;
    private int ign_id;
    private String name;
    private String timeCreated;
    private int state;
    private String info;
    private int trackID;
    private long dnld_group;
    private int source;
    private long weTrekID;


    /**
     * Defaults describe a track not yet stored: id -1 makes Save insert, and -1 in trackID,
     * ign_id, dnld_group and weTrekID stands for no link, the same values getTrackByID gives for
     * NULL columns.
     */
    public DB_Track_IGN() {
        timeCreated = "";
        points = null;
        id = -1;
        name = "";
        state = 0;
        info = "";
        trackID = -1;
        ign_id = -1;
        dnld_group = -1;
        source = 0;
        weTrekID = -1;
    }

    /**
     * Used only by getTrackByID to rebuild a track from a cursor row; points is left null.
     */
    private DB_Track_IGN(int id, String name, String timeCreated, int state, String info, int trackID, int ign_id, long dnld_group, int src, int weTrekID) {
        points = null;
        this.id = id;
        this.name = name;
        this.timeCreated = timeCreated;
        this.state = state;
        this.info = info;
        this.trackID = trackID;
        this.ign_id = ign_id;
        this.dnld_group = dnld_group;
        this.source = src;
        this.weTrekID = weTrekID;
    }

    public int getId() { return id; }

    public int getIgn_id() {
        return ign_id;
    }

    public void setIgn_id(int ign_id) {
        this.ign_id = ign_id;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTimeCreated() { return timeCreated; }

    public void setTimeCreated(String timeCreated) { this.timeCreated = timeCreated; }

    public String getInfo() { return info; }

    public void setInfo(String info) { this.info = info; }

    public int getState() { return state; }

    public void setState(int state){ this.state = state; }

    public int getTrackID(){ return trackID; }

    public void setTrackID(int trackID){ this.trackID = trackID; }

    public long getDnld_group() {
        return dnld_group;
    }

    public void setDnld_group(long dnld_group) {
        this.dnld_group = dnld_group;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getWeTrekID() {
        return weTrekID;
    }

    public void setWeTrekID(long weTrekID) {
        this.weTrekID = weTrekID;
    }

    /**
     * A negative id leads to an insert, and the new row id is stored; SQLiteDatabase.insert
     * returns -1 on failure, so id stays -1 and the next Save tries to insert again.
     */
    public void Save(){
        if(this.id < 0)
            this.id = (int)insertTrack(this);
        else
            updateTrack();
    }

    /**
     * true looks up by ign_id (dataType 0) and false by local id (dataType -1); a wetrek_id lookup
     * needs the int overload.
     */
    public static DB_Track_IGN getTrackByID(long ID, boolean IGNid){

        return getTrackByID(ID, IGNid ? 0 : -1);
    }

    public static DB_Track_IGN getTrackByID(long ID, int dataType){   // dataType: 0 = ign_id, 1 = wetrek_id, otherwise local Track ID
        DB_Track_IGN Track = null;
        // Returns null without querying when the database helper has not been created.
        if(DBMapsHelper.getInstance() == null) return Track;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        String where;
        if(dataType == 0)
            where = COLUMN_IGN_ID;
        else if(dataType == 1)
            where = COLUMN_WETREK_ID;
        else
            where = COLUMN_ID;
        where = where.concat("=?");
        // ID is bound as a string argument, so a long such as 12345 is matched as '12345' against
        // the chosen column.
        String[] wherelist = new String[]{String.valueOf(ID)};

        Cursor cursor = db.query(
                TABLE_NAME,// Table Name
                new String[]{COLUMN_ID, COLUMN_TIMESTAMP, COLUMN_INFO, COLUMN_NAME, COLUMN_STATE, COLUMN_TRACK_ID, COLUMN_IGN_ID, COLUMN_DNLD_GROUP, COLUMN_SOURCE, COLUMN_WETREK_ID },// The columns to return
                where, // The columns for the WHERE clause
                wherelist,// The values for the WHERE clause
                null,// don't group the rows
                null,// don't filter by row groups
                null,// don't order the rows
                null// The limit clause, null disables it
        );


        Track = null;
        // If several rows share the value, such as two rows with the same ign_id, all are read but
        // only the first one the unordered query returns is kept.
        if( cursor != null && cursor.moveToFirst()) {   // set the cursor at the first row
            List<DB_Track_IGN>   TrackList = new ArrayList<DB_Track_IGN>();

            do {
                // NULL track_id, ign_id, dnld_grp_id and wetrek_id come back as -1 and a NULL
                // source as 0, the same defaults as the public constructor.
                TrackList.add(
                        new DB_Track_IGN(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_STATE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_INFO)),
                                cursor.isNull(cursor.getColumnIndex(COLUMN_TRACK_ID)) ? -1 : cursor.getInt(cursor.getColumnIndex(COLUMN_TRACK_ID)),
                                cursor.isNull(cursor.getColumnIndex(COLUMN_IGN_ID)) ? -1 : cursor.getInt(cursor.getColumnIndex(COLUMN_IGN_ID)),
                                cursor.isNull(cursor.getColumnIndex(COLUMN_DNLD_GROUP)) ? -1 : cursor.getLong(cursor.getColumnIndex(COLUMN_DNLD_GROUP)),
                                cursor.isNull(cursor.getColumnIndex(COLUMN_SOURCE)) ? 0 : cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE)),
                                cursor.isNull(cursor.getColumnIndex(COLUMN_WETREK_ID)) ? -1 : cursor.getInt(cursor.getColumnIndex(COLUMN_WETREK_ID))
                        ));
            }while(cursor.moveToNext());

            cursor.close();
            Track = TrackList.size() > 0 ? TrackList.get(0) : null;

        } else {
            // No match gives null; the cursor is still closed when one was returned.
            if(cursor != null) cursor.close();
            Track = null;
        }
        return Track;
    }

    /**
     * Writes every column except id and created, so the table assigns both; returns the new row
     * id, or -1 if the insert fails.
     */
    public static long insertTrack(DB_Track_IGN ign) {

        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, ign.getName());
        values.put(COLUMN_INFO, ign.getInfo());
        values.put(COLUMN_STATE, ign.getState());
        values.put(COLUMN_TRACK_ID,ign.getTrackID());
        values.put(COLUMN_IGN_ID, ign.getIgn_id());
        values.put(COLUMN_DNLD_GROUP, ign.getDnld_group());
        values.put(COLUMN_SOURCE, ign.getSource());
        values.put(COLUMN_WETREK_ID, ign.getWeTrekID());
        long Id = db.insert(TABLE_NAME, null, values);
        return Id;
    }

    /**
     * Rewrites the same columns as insertTrack on the row whose id equals this.id and returns the
     * number of rows changed, 0 when that row no longer exists; timeCreated is never written back.
     */
    public long updateTrack() {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, this.getName());
        values.put(COLUMN_INFO, this.getInfo());
        values.put(COLUMN_STATE,this.getState());
        values.put(COLUMN_TRACK_ID, this.getTrackID());
        values.put(COLUMN_IGN_ID, this.getIgn_id());
        values.put(COLUMN_DNLD_GROUP, this.getDnld_group());
        values.put(COLUMN_SOURCE, this.getSource());
        values.put(COLUMN_WETREK_ID, this.getWeTrekID());

        // updating row
        long id = db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(this.getId())});

        return id;
    }

    public void deleteTrack() {
        deleteTrack(false);
    }

    /**
     * With force false and trackID 5, local track 5 is deleted but this row stays. With trackID
     * -1, no lookup is done and the row and its ratings are deleted. With force true, the lookup
     * runs for any trackID, and then the row and its ratings go.
     */
    public void deleteTrack(boolean force) {

        if(force || getTrackID() > -1)
        { // delete the linked local track
            DB_Track track = DB_Track.getTrackByID(getTrackID());
            if(track != null)
                track.deleteTrack();
        }
        // keep this row while it is linked to a local track, unless forced
        if(!force && getTrackID() >= 0) return;

        // The row is matched by its local id, while ratings are removed by ign_id, which clears
        // ratings of every object type sharing that ign_id.
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        // delete row
        db.delete(TABLE_NAME, COLUMN_ID + " = ?",
                new String[]{String.valueOf(this.getId())});
        // delete rating if exist
        DB_UserRatings.deleteRating(this.getIgn_id());
    }
    
    /**
     * The first row found with this ign_id only decides which download group to delete; the delete
     * then removes every row with that ign_id. Linked local tracks are not deleted here, and the
     * rows and ratings are deleted even when no row was found.
     */
    public static void deleteTrackFromIGNID(int ignID){
        DB_Track_IGN dbTrack = DB_Track_IGN.getTrackByID(ignID, 0);
        if (dbTrack != null && dbTrack.getDnld_group() > -1) // check if associated maps
        {
            DB_MapDownload_Group dnld = DB_MapDownload_Group.getByID(dbTrack.getDnld_group());
            if (dnld != null)   // delete all associated dnlds
                dnld.deleteDnld();
        }

        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_IGN_ID + " = ?",
                new String[]{String.valueOf(ignID)});
        // delete rating if exist
        DB_UserRatings.deleteRating(ignID);
    }

    /**
     * Passes the caller's where clause and arguments straight to SQLite and returns the count of
     * deleted rows; a null where deletes every row in the table.
     */
    public static int deleteTracks(String where, String[] grps) {

        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        return db.delete(TABLE_NAME, where, grps);
    }
}
