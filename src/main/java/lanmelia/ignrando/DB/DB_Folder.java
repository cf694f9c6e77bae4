/*
 * Models a folder tree for tracks, POIs and favorites, stored in the "folders" table as id, name,
 * type and parent id. Negative constants act as ids or types of virtual folders, and
 * getRootLevelFolders builds the top level in memory instead of reading it. Lookups run through
 * fillData. createSubFolders walks a slash-separated path and creates any missing level.
 * iterateFolderItems walks the tree depth-first and reports items and folders to an
 * IFoldersIterate callback. New ids come from a time-based constructor that shares the static
 * lastID across all instances.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lanmelia.ignrando.R;

public class DB_Folder {
    /**
     * id is not autoincrement; insertFolder writes the id the object already holds.
     */
    public final static String CREATE_TABLE             = "CREATE TABLE folders(id INTEGER PRIMARY KEY,name TEXT,type INTEGER, parentid INTEGER )";
    public final static String TABLE_NAME               = "folders";
    public final static String COLUMN_ID                = "id";
    public final static String COLUMN_TYPE              = "type";
    public final static String COLUMN_NAME              = "name";
    public final static String COLUMN_PARENTID          = "parentid";

    /**
     * Type codes stored in the type column: track kinds use 1 to 4 and POI kinds use 10 to 14;
     * iterateFolderItems switches on them.
     */
    public final static int FOLDER_NONE                 = 0;
    public final static int FOLDER_TYPE_FAV_TRACK       = 1;
    public final static int FOLDER_TYPE_IGN_TRACK       = 2;
    public final static int FOLDER_TYPE_USER_TRACK      = 3;
    public final static int FOLDER_TYPE_WETREK_TRACK    = 4;
    public final static int FOLDER_TYPE_FAV_POI         = 10;
    public final static int FOLDER_TYPE_IGN_POI         = 11;
    public final static int FOLDER_TYPE_USER_POI        = 12;
    public final static int FOLDER_TYPE_WETREK_POI      = 14;
    /**
     * Several of these negative values coincide: -1 for ROOT_TRACKS and ROOT, -2 for ROOT_POIS and
     * DEFAULT, -3 for ROOT_EXPORT and PARENT. Comparisons therefore cannot tell the paired names
     * apart.
     */
    public final static int FOLDER_TYPE_ROOT_TRACKS     = -1;
    public final static int FOLDER_TYPE_ROOT_POIS       = -2;
    public final static int FOLDER_TYPE_ROOT_EXPORT       = -3;
    public final static int FOLDER_DEFAULT              = -2;
    public final static int FOLDER_PARENT               = -3;
    public final static int FOLDER_ROOT                 = -1;
    public final static int FOLDER_FAVORITES            = -4;
    public final static int FOLDER_IGN_DATA             = -5;
    public final static int FOLDER_USER_DATA             = -6;
    public final static int FOLDER_ROOT_TYPES             = -10;

    private int type;
    private String name;
    private long id;
    private long parentId;
    /**
     * Not a table column; it is set only through the constructors or setSubTitle.
     */
    private String subTitle;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() {
        return name;
    }
    public String getSubTitle() {
        return subTitle;
    }
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
    /**
     * Makes the name usable as a single path segment, so "a/b" becomes "a_b".
     */
    public String getNameFiltered() {
        String ret =  folderNameCheck(name);
        return ret;
    }


    public void setName(String name) {
        this.name = name;
    }

    public long getParentId() {
        return parentId;
    }
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    /**
     * Ids are millisecond timestamps. A new id is bumped by one if it equals the parent id, then
     * raised above the last id issued, so folders made within one millisecond still get distinct
     * ids. For example, if parent is 1000 and lastID is 1001 and the clock reads 1000, the id
     * becomes 1002. lastID lives in memory for this process only.
     */
    public DB_Folder(String name, int type, long parentId)
    {
        long newId = System.currentTimeMillis();

        if (newId == parentId) {
            newId++;
        }

        if (newId <= lastID) {
            newId = lastID + 1;
        }

        id = newId;
        lastID = id;

        this.type = type;
        this.name = name;
        this.parentId = parentId;
    }

    /**
     * Splits on "/" and skips empty segments from leading, trailing or doubled slashes. At each
     * level it reuses a child with the same name and type under the current parent or inserts a
     * new one, then descends into it. For "a//b/" under parent 5, it finds or creates "a" under 5,
     * then "b" under a's id. Returns the deepest folder, or null if no segment is non-empty.
     */
    public static DB_Folder createSubFolders(String path, int type, long parentFolder) {
        String[] array = path.split("/");
        DB_Folder newFolder = null;

        long parentId = parentFolder;
        for(String foldername : array) {
            if (foldername.length() <= 0) {
                continue;
            }

            newFolder = getFolderWithName(foldername, type, parentId);
            if (null == newFolder) {
                newFolder = new DB_Folder(foldername, type, parentId);
                DB_Folder.insertFolder(newFolder);
            }

            parentId = newFolder.id;
        }

        return newFolder;
    }

    /**
     * For rows that already exist: the id is taken as given and lastID is left untouched.
     */
    public DB_Folder(long Id, String name, int type, long parentId)
    {
        id = Id;
        this.type = type;
        this.name = name;
        this.parentId = parentId;
        this.subTitle = "";
    }

    public DB_Folder(long Id, String name, int type, long parentId, String subTitle)
    {
        id = Id;
        this.type = type;
        this.name = name;
        this.parentId = parentId;
        this.subTitle = subTitle;
    }

    /**
     * Nothing is read from the database. Every entry gets id FOLDER_ROOT (-1) and parent
     * FOLDER_ROOT_TYPES (-10). FOLDER_DEFAULT yields the two POI roots, FOLDER_ROOT yields the two
     * track roots, and any other value yields all four. Two names are fixed English text rather
     * than resources.
     */
    public static DB_Folder[] getRootLevelFolders(int rootType, Context context)
    {
        DB_Folder[] subFolders = null;

        if (rootType == FOLDER_DEFAULT) {
            subFolders = new DB_Folder[]{
                    new DB_Folder(FOLDER_ROOT, context.getString(R.string.folder_wetrek_pois), FOLDER_TYPE_WETREK_POI, FOLDER_ROOT_TYPES),
                    new DB_Folder(FOLDER_ROOT, context.getString(R.string.folder_own_pois), FOLDER_TYPE_USER_POI, FOLDER_ROOT_TYPES)};
        } else if (rootType == FOLDER_ROOT) {
            subFolders = new DB_Folder[]{
                    new DB_Folder(FOLDER_ROOT, context.getString(R.string.folder_wetrek_tracks), FOLDER_TYPE_WETREK_TRACK, FOLDER_ROOT_TYPES),
                    new DB_Folder(FOLDER_ROOT, context.getString(R.string.folder_own_rowtes), FOLDER_TYPE_USER_TRACK, FOLDER_ROOT_TYPES)};
        } else {
            subFolders = new DB_Folder[]{
                    new DB_Folder(FOLDER_ROOT, context.getString(R.string.folder_own_rowtes), FOLDER_TYPE_USER_TRACK, FOLDER_ROOT_TYPES),
                    new DB_Folder(FOLDER_ROOT, "WeTrek Tracks", FOLDER_TYPE_WETREK_TRACK, FOLDER_ROOT_TYPES),
                    new DB_Folder(FOLDER_ROOT, context.getString(R.string.folder_own_pois), FOLDER_TYPE_USER_POI, FOLDER_ROOT_TYPES),
                    new DB_Folder(FOLDER_ROOT, "WeTrek POIs", FOLDER_TYPE_WETREK_POI, FOLDER_ROOT_TYPES)
            };
        }

        return subFolders;
    }

    /**
     * Returns null only when the helper is missing; otherwise it returns an array, possibly empty
     * and sorted by name. For a real parent it matches that parent id exactly. For a null parent
     * or one whose id is FOLDER_ROOT, it also matches rows whose parentid is NULL.
     */
    public static DB_Folder[] getAllOfType(int type, DB_Folder folderParent)
    {
        if (null == DBMapsHelper.getInstance()) {
            return null;
        }

        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        String selection = "type= ? AND ";

        if (null != folderParent && (folderParent.getId() != FOLDER_ROOT)) {
            selection += "(parentid=?)";
        }
        else {
            selection += "(parentid=? OR parentid is NULL)";
        }

        // Both selections hold exactly one parent placeholder after the type, so two arguments
        // always fit; a null parent binds FOLDER_ROOT (-1).
        ArrayList<DB_Folder> arrayResult = fillData(db, selection, new String[]{String.valueOf(type), String.valueOf(null != folderParent ? folderParent.getId() : FOLDER_ROOT)});

        if (null == arrayResult) {
            arrayResult = new ArrayList<>();
        }

        return arrayResult.toArray(new DB_Folder[0]);
    }

    /**
     * Returns the first matching row, or null when none matches or the helper is missing.
     */
    public static DB_Folder getFolderWithID(long id)
    {
        if (null == DBMapsHelper.getInstance()) {
            return null;
        }

        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        String selection = "id= ? ";

        ArrayList<DB_Folder> arrayResult = fillData(db, selection, new String[]{String.valueOf(id)});

        if ((null != arrayResult) && (arrayResult.size() > 0)) {
            return arrayResult.toArray(new DB_Folder[0]) [0];
        }

        return null;
    }

    /**
     * Needs name, parent and type all to match; if several rows do, the first in name order is
     * returned.
     */
    public static DB_Folder getFolderWithName(String name, int type, long parentId)
    {
        if (null == DBMapsHelper.getInstance()) {
            return null;
        }

        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        String selection = "name= ? AND parentid=? AND type=? ";

        ArrayList<DB_Folder> arrayResult = fillData(db, selection,  new String[]{String.valueOf(name),String.valueOf(parentId),String.valueOf(type)});

        if ((null != arrayResult) && (arrayResult.size() > 0)) {
            return arrayResult.toArray(new DB_Folder[0]) [0];
        }

        return null;
    }

    /**
     * private helper function to fill ArrayList with data read from db depending on selection params
     */
    private static ArrayList<DB_Folder> fillData(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Rows come back ordered by name. The method returns null rather than an empty list when
        // nothing matches, so every caller checks for null.
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_PARENTID} ,
                selection, selectionArgs
                , null, null, COLUMN_NAME, null);

        if ((cursor != null) && (cursor.moveToFirst())) {
            ArrayList<DB_Folder> arrayOfResult = new ArrayList<>();

            do {
                DB_Folder favItem = new DB_Folder(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                        cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)),
                        cursor.getLong(cursor.getColumnIndex(COLUMN_PARENTID))
                );

                arrayOfResult.add(favItem);
            } while (cursor.moveToNext());

            cursor.close();
            return arrayOfResult;
        }

        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * The folder's own id is written and returned, whatever the result of db.insert.
     */
    public static long insertFolder(DB_Folder newfolder)
    {
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, newfolder.getId());
        values.put(COLUMN_NAME, newfolder.getName());
        values.put(COLUMN_TYPE, newfolder.getType());
        values.put(COLUMN_PARENTID, newfolder.getParentId());

        db.insert(TABLE_NAME, null, values);

        return newfolder.id;
    }

    /**
     * Rewrites type, name and parent for the row with this id and returns the number of rows
     * changed, 0 if no row has it.
     */
    public long updateFolder() {
        long rowId = -1;
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, getType());
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_PARENTID, getParentId());


        rowId = db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                new String[] { String.valueOf(getId()) });

        return rowId;
    }


    /**
     * Changes only the name column, leaving type and parent as stored.
     */
    public long updateFolderName() {
        long rowId = -1;
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, getName());

        rowId = db.update(TABLE_NAME, values, COLUMN_ID + " = ?",
                new String[] { String.valueOf(getId()) });

        return rowId;
    }

    /**
     * Adds up favorites, child folders, tracks and POIs that point at folderId, so 2 subfolders
     * and 3 tracks give 5. It returns -1 when the helper is missing or any of the four queries
     * throws.
     */
    public static long getCountOfObjectsInFolder(long folderId) {
        if (null == DBMapsHelper.getInstance()) {
            return -1;
        }

        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

        try {
            long favCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Favorites WHERE folderid=?", new String[]{String.valueOf(folderId)});
            long dirCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM folders WHERE parentid=?", new String[]{String.valueOf(folderId)});
            long tracksCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Tracks WHERE folderid=?", new String[]{String.valueOf(folderId)});
            long poisCount = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Pois WHERE folderid=?", new String[]{String.valueOf(folderId)});

            return Math.max(dirCount, 0) + Math.max(tracksCount, 0) + Math.max(poisCount, 0) + Math.max(favCount, 0);
        }catch(Exception ex) {
            return -1;
        }
    }

    /**
     * Removes only this folder's row; child folders and items that reference its id stay in their
     * tables. Returns true if a row was deleted.
     */
    public boolean deleteFolder() {
        DBMapsHelper dbg = DBMapsHelper.getInstance();
        SQLiteDatabase db = dbg.getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(this.getId())});
        return rows > 0;
    }

    /**
     * For each known type it loads the subfolders of that same type plus that type's items. Items
     * are reported first, then each subfolder is recursed into before the subfolder itself is
     * reported, so a folder's contents always precede it. An unrecognised type reports nothing.
     * folderParent must not be null.
     */
    public static void iterateFolderItems(String strPathParent, final DB_Folder folderParent, final IFoldersIterate iterator) {
        DB_Track[] tracks = null;
        DB_Poi[] pois = null;
        DB_Favorite[] favs = null;
        DB_Folder[] subfolders = null;

        switch (folderParent.getType()) {
            case DB_Folder.FOLDER_TYPE_FAV_TRACK:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_FAV_TRACK, folderParent);
                favs = DB_Favorite.getAllOfType("parcours", folderParent.getId(), 1);
                break;
            case DB_Folder.FOLDER_TYPE_IGN_TRACK:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_IGN_TRACK, folderParent);
                tracks = DB_Track.getTracks(3, folderParent.getId(), 0);
                break;
            case DB_Folder.FOLDER_TYPE_USER_TRACK:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_USER_TRACK, folderParent);
                tracks = DB_Track.getTracks(3, folderParent.getId(), 1);
                break;
            case DB_Folder.FOLDER_TYPE_WETREK_TRACK:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_WETREK_TRACK, folderParent);
                tracks = DB_Track.getTracks(3, folderParent.getId(), 3);
                break;
            case DB_Folder.FOLDER_TYPE_FAV_POI:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_FAV_POI, folderParent);
                favs = DB_Favorite.getAllOfType("poi", folderParent.getId(), 1);
                break;
            case DB_Folder.FOLDER_TYPE_IGN_POI:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_IGN_POI, folderParent);
                // The IGN and WeTrek POI cases fetch points with the same arguments.
                pois = DB_Poi.getPoints(folderParent.getId(), 1);
                break;
            case DB_Folder.FOLDER_TYPE_USER_POI:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_USER_POI, folderParent);
                pois = DB_Poi.getPoints(folderParent.getId(), 0);
                break;
            case DB_Folder.FOLDER_TYPE_WETREK_POI:
                subfolders = DB_Folder.getAllOfType(DB_Folder.FOLDER_TYPE_WETREK_POI, folderParent);
                pois = DB_Poi.getPoints(folderParent.getId(), 1);
                break;
        }

        if (null != tracks) {
            for(DB_Track track : tracks) {
                iterator.onItemMatched(strPathParent, track);
            }
        }

        if (null != pois) {
            for(DB_Poi poi : pois) {
                iterator.onItemMatched(strPathParent, poi);
            }
        }

        if (null != favs) {
            for(DB_Favorite favorite : favs) {
                iterator.onItemMatched(strPathParent, favorite);
            }
        }

        if (null != subfolders) {
            for(DB_Folder folder : subfolders) {
                // Subfolders whose parent id is 0 or negative are skipped. Paths join with "/" and
                // slashes in names become "_", so a child "c" of "a/b" at top level gets the path
                // "a_b/c".
                if (folder.getParentId() > 0) {
                    String strPath = folder.getNameFiltered();

                    if (strPathParent.length() > 0) {
                        strPath = strPathParent + "/" + folder.getNameFiltered();
                    }

                    iterateFolderItems(strPath, folder, iterator);
                    iterator.onFolderMatched(strPath, folder);
                }
            }
        }
    }

    /**
     * Shared by every instance for the life of the process; -1 means no id has been issued yet.
     */
    private static long lastID = -1; // static storage for the last id used
    public static String folderNameCheck(String name) {
        return name.replace('/', '_');
    }

    /**
     * onItemMatched receives a DB_Track, DB_Poi or DB_Favorite with its containing folder's path;
     * onFolderMatched receives the folder's own path.
     */
    public interface IFoldersIterate {
        void onItemMatched(String strPathParent, Object item);
        void onFolderMatched(String strPathParent, DB_Folder item);
    }
}
