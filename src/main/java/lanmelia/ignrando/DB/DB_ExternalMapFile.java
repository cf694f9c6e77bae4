/*
 * Keeps a record of each external map file (geopackage, geojson or mbtiles) as one row of an
 * SQLite table, reached through the shared DBMapsHelper instance. Static getPackages reads rows
 * into instances, and static insert adds a row from an instance. The instance methods update and
 * delete act on the row whose id equals this object's id, so that id must come from a row read
 * back or be set from insert's result. Deleting also closes the file in MBTilesWrapper and removes
 * the file and its "-journal" companion from storage before the row goes.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import lanmelia.ignrando.mapbox.MBTilesWrapper;

/**
 * Classe permettant de gérer les geopackages et mbtiles
 *
 */

public class DB_ExternalMapFile {
    /**
     * The id is assigned by SQLite, and created defaults to CURRENT_TIMESTAMP, which SQLite stores
     * as UTC text in the form parseCreated reads back.
     */
    public final static String CREATE_TABLE       = "CREATE TABLE ExternalMapFiles(id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,fname TEXT,filepath TEXT,geotable TEXT,visible INTEGER,tabletype TEXT,ftype TEXT)";
    public final static String TABLE_NAME         = "ExternalMapFiles";
    public final static String COLUMN_ID          = "id";
    public final static String COLUMN_TIMESTAMP   = "created";
    public final static String COLUMN_FNAME       = "fname";
    public final static String COLUMN_PATH        = "filepath";
    public final static String COLUMN_TABLE       = "geotable";
    public final static String COLUMN_TABLETYPE   = "tabletype";
    public final static String COLUMN_FTYPE       = "ftype";

    /**
     * Values meant for the ftype column.
     */
    public final static String FILE_TYPE_GEOPACKAGE  = "geopackage";
    public final static String FILE_TYPE_GEOJSON     = "geojson";
    public final static String FILE_TYPE_MBTILES     = "mbtiles";

    public final static String COLUMN_VISIBLE     = "visible";

    /**
     * -1 until the object mirrors a stored row.
     */
    private int id;
    private String fname;
    private String path;
    private String table;
    private int visible;
    private String tableType;
    private String fileType;
    /**
     * Milliseconds since the epoch; insert and update never write it, so the stored value is
     * always the database default.
     */
    private long timeCreated;

    /**
     * Empty strings rather than null keep every ContentValues put in insert and update non-null;
     * visible starts as 1.
     */
    public DB_ExternalMapFile() {
        this.id = -1;
        this.visible = 1;
        this.fname = "";
        this.path = "";
        this.table = "";
        this.tableType = "";
        this.fileType = "";
        this.timeCreated = 0;
        this.timeCreated = System.currentTimeMillis();
    }

    /**
     * Used only by getPackages to wrap a row read from the cursor.
     */
    private DB_ExternalMapFile(int id, String fname, String path, String table, String tableType, String ftype, int visible, long created) {
        this.id = id;
        this.fname = fname;
        this.path = path;
        this.table = table;
        this.fileType = ftype;
        this.tableType = tableType;
        this.visible = visible;
        this.timeCreated = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    /**
     * Reads the stored timestamp as UTC, so "1970-01-01 00:00:01" gives 1000; a null value or text
     * in another format gives 0 instead of throwing.
     */
    private static long parseCreated(String value) {
        if (value == null) {
            return 0;
        }
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            return fmt.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static DB_ExternalMapFile[] getPackages()
    {
        return getPackages(null, null);
    }

    /**
     * Literal condition with no placeholders, so no selection arguments are passed.
     */
    public static DB_ExternalMapFile[] getVisiblePackage()
    {
        return getPackages("visible = 1", null);
    }

    /**
     * Returns null when the helper is missing, when no row matches, or when anything throws (which
     * is logged); it never returns an empty array. Each ? in selection is filled from
     * selectionArgs, and no ORDER BY is given, so row order is whatever SQLite yields.
     */
    public static DB_ExternalMapFile[] getPackages(String selection, String[] selectionArgs)
    {
        if (null == DBMapsHelper.getInstance()) {
            return null;
        }

        DB_ExternalMapFile[] result = null;
        ArrayList<DB_ExternalMapFile> files = new ArrayList<>();

        try {
            SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

            // Columns are then found by name with getColumnIndex, so the order of this list does
            // not matter.
            Cursor cursor = db.query( TABLE_NAME, new String[]{COLUMN_ID, COLUMN_TIMESTAMP, COLUMN_FNAME, COLUMN_PATH, COLUMN_TABLE, COLUMN_VISIBLE, COLUMN_TABLETYPE, COLUMN_FTYPE} ,
                    selection, selectionArgs
                    , null, null, null, null);

            if ((cursor != null) && (cursor.moveToFirst()))
            {
                do {
                    DB_ExternalMapFile f = new DB_ExternalMapFile(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_FNAME)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_PATH)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_TABLE)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_TABLETYPE)),
                            cursor.getString(cursor.getColumnIndex(COLUMN_FTYPE)),
                            cursor.getInt(cursor.getColumnIndex(COLUMN_VISIBLE)),
                            parseCreated(cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)))
                    );
                    files.add(f);

                } while (cursor.moveToNext());
                cursor.close();
            }
            else
            {
                if ( null != cursor )
                    cursor.close();
                return null;
            }
        } catch (Exception e) {
            Log.e("DATABASE_ERROR", e.getMessage());
            return null;
        }

        result = files.toArray(new DB_ExternalMapFile[0]);
        return result;
    }

    /**
     * Writes neither id nor created, leaving both to the database, and returns
     * SQLiteDatabase.insert's row id (-1 on failure). The id is not stored back into file, so the
     * caller must setId before calling update or delete on it.
     */
    public static long insert(DB_ExternalMapFile file)
    {
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TABLE, file.getTable());
        values.put(COLUMN_TABLETYPE, file.getTableType());
        values.put(COLUMN_FTYPE, file.getFileType());
        values.put(COLUMN_FNAME, file.getFname());
        values.put(COLUMN_PATH, file.getPath());
        values.put(COLUMN_VISIBLE, file.getVisible());

        long newRowId = db.insert(TABLE_NAME, null, values);
        return newRowId;
    }

    /**
     * Rewrites every column except id and created, and returns the number of rows changed, so 0
     * means no row had this id (for example an unsaved object with id -1).
     */
    public long update()
    {
        long rowId = -1;
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_FNAME, getFname());
        values.put(COLUMN_TABLE, getTable());
        values.put(COLUMN_TABLETYPE, getTableType());
        values.put(COLUMN_FTYPE, getFileType());
        values.put(COLUMN_PATH, getPath());
        values.put(COLUMN_VISIBLE, getVisible());

        rowId = db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                new String[] { String.valueOf(getId()) });

        return rowId;
    }

    /**
     * Returns the number of rows removed; the row is deleted whether or not the file deletions
     * succeed.
     */
    public int delete() {
        int ret = 0;
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();
        // The id is an int, so concatenating it needs no quoting.
        final String where = COLUMN_ID + " = " + getId();

        // The file is closed by its fname first, so any open handle is released before the file is
        // removed.
        MBTilesWrapper.getInstance().closeDatabase(getFname());

        File f = new File(getPath());
        if (f.exists()) {
            f.delete();
        }

        // Also removes the SQLite rollback journal that can sit beside the database file.
        File fjournal = new File(getPath() + "-journal");
        if (fjournal.exists()) {
            fjournal.delete();
        }

        ret = db.delete(TABLE_NAME, where, null);
        return ret;
    }

    /**
     * Removes every row whose fname equals the argument, including duplicates, but leaves the
     * files on disk and closes nothing.
     */
    public static void delete(String tablename) {
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();
        final String where = COLUMN_FNAME + " = ?";
        db.delete(TABLE_NAME, where, new String[] { tablename });
    }
}
