/*
 * Stores a rating and review text for objects identified by an ign_id plus an integer object type,
 * in the userRatings table of the shared DBMapsHelper database. Objects built with the
 * four-argument constructor have id -1, so saveRating inserts them and records the new id; later
 * saves update only the rating and comments. getRating reads back all ratings for one type and
 * ign_id, and deleteRating removes rows by ign_id alone.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DB_UserRatings {

    public enum ObjTypes {TRACK, POI, COMMUNE};

    public static final String TABLE_NAME = "userRatings";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TIMESTAMP = "created";
    public static final String COLUMN_IGNID = "ign_id";
    public static final String COLUMN_OBJTYPE = "objType";
    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_REVIEW = "userComments";
    /**
     * IF NOT EXISTS makes running this statement on a database that already has the table do
     * nothing.
     */
    public static final String CREATE_TABLE =   "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
            COLUMN_IGNID + " INTEGER," +
            COLUMN_OBJTYPE + " INTEGER," +
            COLUMN_RATING  + " INTEGER," +
            COLUMN_REVIEW + " TEXT)" +
            ";";

    private long id = -1;
    private long ign_id;
    private int objType;
    private int rating;
    private String userComments;
    private String timeStamp;

    /**
     * For new ratings: id stays -1 and timeStamp null, since created is set only by the table
     * default and read back by getRating.
     */
    public DB_UserRatings(long ign, int type, int rating, String revw) {
        this.ign_id = ign;
        this.objType = type;
        this.rating = rating;
        this.userComments = revw;
    }

    /**
     * Rebuilds a stored rating from a row, as getRating does.
     */
    public DB_UserRatings( long id, long ign, int type, int rating, String revw, String ts) {
        this.id = id;
        this.ign_id = ign;
        this.objType = type;
        this.rating = rating;
        this.userComments = revw;
        this.timeStamp = ts;
    }

    public long getId() { return id; }

    public String getTimeStamp() { return timeStamp; }

    public long getIgn_id() {
        return ign_id;
    }

    public void setIgn_id(long ign_id) {
        this.ign_id = ign_id;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getUserComments() {
        return userComments;
    }

    public void setUserComments(String userComments) {
        this.userComments = userComments;
    }

    /**
     * Returns null, never an empty array, when there is no helper, the cursor cannot be
     * positioned, or no row matches. Otherwise ratings come newest first, because AUTOINCREMENT
     * ids grow with each insert.
     */
    public static DB_UserRatings[] getRating(int type , int ign_id )
    {
        List<DB_UserRatings> list = null;
        Cursor cursor = null;

        if(DBMapsHelper.getInstance() == null) return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String where = COLUMN_OBJTYPE + "=? AND " + COLUMN_IGNID + "=?" ;
        String[] wherelist = new String[] {String.valueOf(type), String.valueOf(ign_id)};

        // latest reviews first
        cursor = db.query(TABLE_NAME, new String[] {COLUMN_ID, COLUMN_IGNID, COLUMN_OBJTYPE, COLUMN_RATING, COLUMN_REVIEW, COLUMN_TIMESTAMP  }
                , where, wherelist
                , null, null
                , COLUMN_ID + " DESC", null
        );

        boolean hasRows;
        try {
            // An exception while moving to the first row is treated as no data, and the method
            // returns null.
            hasRows = cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return null;
        }

        if( hasRows ) {
            list = new ArrayList<DB_UserRatings>();
            do {
                list.add(
                        new DB_UserRatings(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                                cursor.getLong(cursor.getColumnIndex(COLUMN_IGNID)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_OBJTYPE)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_RATING)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_REVIEW)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP))
                        )
                );
            }while(cursor.moveToNext());

            cursor.close();
            return list.toArray(new DB_UserRatings[0]);

        }
        else {
            if( cursor != null ) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }

    }

    /**
     * An id above -1 means the row exists, so the call goes to updateRating and returns its
     * changed-row count instead of an id. On insert the new id is cast to int before it is stored,
     * and -1 comes back if the insert fails.
     */
    public static long saveRating(DB_UserRatings info) {
        if(info.id > -1)
            return updateRating(info);

        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_IGNID, info.getIgn_id());
        values.put(COLUMN_OBJTYPE, info.getObjType());
        values.put(COLUMN_RATING, info.getRating());
        values.put(COLUMN_REVIEW, info.getUserComments());

        info.id = (int) db.insert(TABLE_NAME, null, values);
        return info.id;
    }

    /**
     * Only rating and userComments are written, so the stored ign_id and objType stay as first
     * inserted even if the setters changed them; returns the number of rows changed.
     */
    public static long updateRating(DB_UserRatings info) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_RATING, info.getRating());
        values.put(COLUMN_REVIEW, info.getUserComments());

        // updating row
        long id = db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                new String[]{String.valueOf(info.getId())});

        return id;
    }

    /**
     * Deletes the ratings of the object with this ign_id. Deleting an absent id changes nothing.
     */
    public static void deleteRating(int ign_id) {
        // Matches on ign_id alone, so ratings of every object type sharing that id are removed.
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_IGNID + " = ?",
                new String[]{String.valueOf(ign_id)});
    }
}
