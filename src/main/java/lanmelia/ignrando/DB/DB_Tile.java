/*
 * Stores map tile images as SQLite blobs, in a base table for cached tiles and in one table per
 * download id, both built from the same schema. Reads look first in the tables of downloads that
 * hold the tile, only when a paid subscription is active, and then in the base table. While a map
 * download runs, inserts go into a shared static queue that a background thread writes in batched
 * transactions every 500 ms. startDownload and endDownload bracket that phase, with two
 * synchronized static flags coordinating the thread. Cache trimming keeps only the newest 1000
 * base-table tiles with z above 12 and a negative download id.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;

public class DB_Tile{

    /**
     * True between startDownload and endDownload; while set, the public insertTile queues tiles
     * instead of writing them, and the writer thread keeps looping.
     */
    private static boolean downloadingMap;
    private static synchronized boolean isDownloadingMap () { return downloadingMap; }
    private static synchronized void setDownloadingMap (boolean downloadingMap) { DB_Tile.downloadingMap =downloadingMap ; }

    /**
     * Set by the writer thread for as long as it runs, including its final flush, so callers can
     * poll until every queued tile is written.
     */
    private static boolean downloadingThreadActive;
    public static synchronized boolean isDownloadingThreadActive () {return downloadingThreadActive;}
    public static synchronized void setDownloadingThreadActive (boolean downloadingThreadActive) {DB_Tile.downloadingThreadActive = downloadingThreadActive;}

    /**
     * Created anew by each startDownload and guarded by the class lock through the synchronized
     * helpers below.
     */
    private static ArrayList<DB_Tile> tilesToSave;

    public static final String TABLE_NAME = "tiles";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_MAPID = "mapid";
    public static final String COLUMN_Z = "z";
    public static final String COLUMN_X = "x";
    public static final String COLUMN_Y = "y";
    public static final String COLUMN_TIMESTAMP = "created";
    public static final String COLUMN_DATA = "image";
    public static final String COLUMN_DOWNLOAD_ID = "dnld_id";

    /**
     * Two statements joined by ';': the table plus a unique index on (mapid, z, x, y). The index
     * means a second insert of the same tile into one table fails rather than adding a duplicate
     * row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
            + COLUMN_MAPID + " INTEGER,"
            + COLUMN_Z + " INTEGER,"
            + COLUMN_X + " INTEGER,"
            + COLUMN_Y + " INTEGER,"
            + COLUMN_DATA +" BLOB,"
            + COLUMN_DOWNLOAD_ID +" INTEGER"
            + ");"

            + "CREATE UNIQUE INDEX IF NOT EXISTS "+ TABLE_NAME + "_idx on " +TABLE_NAME +" ("
            + COLUMN_MAPID +","
            + COLUMN_Z +","
            + COLUMN_X +","
            + COLUMN_Y +");"
             ;
    /**
     * Zero or a negative id selects the base table, so -1 gives "tiles" and 42 gives "tiles_42".
     */
    public static String Table_Name (long mapId )
    {
        if(mapId <=0)
            return TABLE_NAME;

        return  String.format(Locale.US, "%s_%d", TABLE_NAME, mapId);

    }

    /**
     * Returns false if either statement throws; the table may already exist by then if only the
     * index failed.
     */
    public static Boolean CREATE_Table(SQLiteDatabase db, long mapId )
    {
        // Every occurrence of the base name is replaced, so for id 42 the index name also becomes
        // "tiles_42_idx" and each download table gets its own index.
        String createTblStmo = CREATE_TABLE.replace(TABLE_NAME,Table_Name(mapId) );
        try {
            // String.split drops the trailing empty piece after the last ';', so exactly the two
            // statements run.
            for (String stmt : createTblStmo.split(";"))
                db.execSQL(stmt);
            return true;
        }catch (Exception Ex)
        {
            return false;
        }
    }

    /**
     * Always formats the name with the id suffix, unlike Table_Name; returns false if the
     * statement throws.
     */
    public static Boolean DROP_Table(SQLiteDatabase db, int mapId)
    {
        String dropStmt = String.format(Locale.US, "DROP TABLE %s_%d",TABLE_NAME,mapId);
        try {
            db.execSQL(dropStmt);
            return true;
        }catch (Exception Ex){return false;}
    }

    private int id;
    private int mapId;

    /**
     * -1 means the tile belongs to the base cache table; a positive value names the download table
     * it is written to.
     */
    private long dnld_id =-1;


    private int x,y,z;
    private String timeCreated = "";

    private byte[] image;

    /**
     * Leaves id at 0 and dnld_id at -1, so inserting this tile targets the base table.
     */
    public DB_Tile(int mapId, int z, int x, int y, byte[] image)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.mapId = mapId;
        this.image = image;
    }


    public DB_Tile()
    {
        id = -1;
        mapId = -1;
        dnld_id = -1;
    }

    /**
     * Used only when rebuilding a tile from a query row.
     */
    private DB_Tile (int id, int mapId, int z, int x, int y,String timeCreated, byte[] image, int dwnId)
    {
        this.id =id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.mapId = mapId;
        this.image = image;
        this.timeCreated = timeCreated;
        this.dnld_id = dwnId ;
    }

    public int getId() {
        return this.id;
    }
    public int getMapId() { return this.mapId;}
    public void setMapId(int mapId) { this.mapId = mapId;}
    public int getX() {
        return this.x;
    }
    public void setX(int x) { this.x = x;}
    public int getY() {
        return this.y;
    }
    public void setY(int y) { this.y = y; }
    public int getZ() {
        return this.z;
    }
    public void setZ(int z) { this.z = z;}
    public String getTimeCreated(){
            return this.timeCreated;
        }

    public byte[] getImage() {
        return this.image;
    }
    public void setImage(byte[] image) { this.image = image;}

    public long getDnld_id () { return dnld_id;}
    public void setDnld_id (long dnld_id) { this.dnld_id = dnld_id;}

    /**
     * Updates only the base table, and matches the map id modulo 1000, so a mapId of 12345 is
     * matched as 345. Returns true when at least one row changed.
     */
    public static boolean setDownloadID(long mapId, long z, long x, long y, long dlnd_id) {

        SQLiteDatabase db =
                    DBMapsHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_DOWNLOAD_ID, dlnd_id);

        if (db.update(DB_Tile.TABLE_NAME,
                values,
                "mapid=? AND z=? AND x=? AND y=? ",
                new String[]{
                        String.valueOf(mapId % 1000L),
                        String.valueOf(z),
                        String.valueOf(x),
                        String.valueOf(y)
                }) > 0)
            return true;

        return false;
    }


    /**
     * Tries each download id that the lookup reports for this tile, querying that download's table
     * and stopping at the first hit. If none is found, or there is no paid subscription, it falls
     * back to the base table.
     */
    public static  DB_Tile getTile( long mapId,  long z,  long x,  long y)
    {
        boolean paidSub = false;

        paidSub =  IGNConfiguration.HasPaidSubscription();

        ArrayList<Long> dwnLst = null;
        if(paidSub)
             //check if any active map has this tile
             dwnLst = DBMapDownloadsLookup.getMapDnldIs(mapId, z, x, y);

        DB_Tile tile = null;
        if(dwnLst!= null && dwnLst.size()> 0)
        {
             for (long dwnMapId : dwnLst)
                {
                    // The download id is narrowed to int before it picks the table name, while
                    // mapid, z, x and y are bound as text arguments.
                    tile = getTile((int) dwnMapId,
                            "mapid=? AND z=? AND x=? AND y=? ",
                            new String[]{String.valueOf(mapId), String.valueOf(z), String.valueOf(x), String.valueOf(y)});
                    if (tile != null ) break;
                }
        }

        if(tile == null)
            tile = getTile(-1,
                        "mapid=? AND z=? AND x=? AND y=? ",
                        new String[]{String.valueOf(mapId), String.valueOf(z), String.valueOf(x), String.valueOf(y)});

        return tile;

    }

    /**
     * Queries the table chosen by Table_Name(mapId) with a limit of one row; it returns null when
     * the helper instance is missing or nothing matches.
     */
    public  static DB_Tile getTile(int mapId, String wCls, String[] wArgs)
    {
        if(DBMapsHelper.getInstance() == null)
            return null;

            SQLiteDatabase db =
                    DBMapsHelper.getInstance().getReadableDatabase();

            Cursor cursor = db.query(DB_Tile.Table_Name(mapId),
                    new String[]{
                            DB_Tile.COLUMN_ID,
                            DB_Tile.COLUMN_TIMESTAMP,
                            DB_Tile.COLUMN_MAPID,
                            DB_Tile.COLUMN_Z,
                            DB_Tile.COLUMN_X,
                            DB_Tile.COLUMN_Y,
                            DB_Tile.COLUMN_DATA,
                            DB_Tile.COLUMN_DOWNLOAD_ID},
                    wCls,
                    wArgs,
                    null, null, null, "1");

            if (cursor != null && cursor.moveToFirst()) {
                // Index 7 is the position of dnld_id in the projection above, so a NULL download
                // id becomes -1 and the tile reads as a base-cache tile.
                DB_Tile tile = new DB_Tile(
                        cursor.getInt(cursor.getColumnIndex(DB_Tile.COLUMN_ID)),
                        cursor.getInt(cursor.getColumnIndex(DB_Tile.COLUMN_MAPID)),
                        cursor.getInt(cursor.getColumnIndex(DB_Tile.COLUMN_Z)),
                        cursor.getInt(cursor.getColumnIndex(DB_Tile.COLUMN_X)),
                        cursor.getInt(cursor.getColumnIndex(DB_Tile.COLUMN_Y)),
                        cursor.getString(cursor.getColumnIndex(DB_Tile.COLUMN_TIMESTAMP)),
                        cursor.getBlob(cursor.getColumnIndex(DB_Tile.COLUMN_DATA)),
                        cursor.isNull(7)? -1 : cursor.getInt(cursor.getColumnIndex(DB_Tile.COLUMN_DOWNLOAD_ID))

                );

                cursor.close();
                return tile;
            } else {
                if(cursor != null)
                    cursor.close();
                return null;
            }

    }

    /**
     * Does nothing if no download has ever started, since the list is created only in
     * startDownload.
     */
    private static synchronized void AddTileToSave (DB_Tile tile){
        if(tilesToSave == null) return;

        tilesToSave.add(tile);
    }
    /**
     * Takes a snapshot and empties the list under the same lock, so tiles queued after this call
     * wait for the next batch.
     */
    private static synchronized DB_Tile[] getTilesToSave(){
        if(tilesToSave == null) return null;

        DB_Tile[] toSave =  tilesToSave.toArray(new DB_Tile[0]) ;
        tilesToSave.clear();
        return toSave;
    }
    private static synchronized  int getTilesToCount(){
        if(tilesToSave == null) return 0;
        return tilesToSave.size() ;
    }

    /**
     * Writes one batch in a single transaction. If any insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the whole batch.
     */
    private static void saveDownloadTiles(Context ctx){
        SQLiteDatabase db =
                DBMapsHelper.getInstance().getWritableDatabase();

        DB_Tile[] tilesToSave = getTilesToSave();
        if (tilesToSave != null) {
            db.beginTransaction();
            try {

                for (DB_Tile insToDB : tilesToSave)
                    insertTile(db, insToDB);


                db.setTransactionSuccessful();
            }
            catch (Exception ex){
                Log.e("DB_Tile", ex.getMessage());
            }
            finally {
                db.endTransaction();
            }
        }
    }
    public static synchronized void startDownload(  final Context ctx){
        // Stops a previous run first, so its writer thread flushes its queue before the list is
        // replaced. Unlike endDownload's sleep, wait releases this class's lock, which the writer
        // thread's synchronized accessors need.
        if(isDownloadingMap()) {
            setDownloadingMap(false);
            while (isDownloadingThreadActive()) {
                try {
                    DB_Tile.class.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The flag is raised before the new list is assigned, inside this synchronized method, so
        // queue helpers that need the lock wait until the list exists.
        setDownloadingMap (true);
        tilesToSave = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set from inside the thread, so an endDownload called right after startDownload
                // may see false before the thread has started.
                setDownloadingThreadActive ( true);
             while (isDownloadingMap()) {
                 try {
                     int tcount = getTilesToCount();
                     saveDownloadTiles (ctx);
                     try {
                         Thread.sleep(500);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                 }catch (Exception ex){
                     Log.e("DB_Tile-EX", ex.getMessage());
                 }
             }
             //save all the tiles not saved yet.
             saveDownloadTiles (ctx);
             setDownloadingThreadActive ( false);
            }
        }).start();
    }
    /**
     * Not synchronized, so polling here does not block the writer thread's synchronized accessors;
     * it returns only after the thread's final flush.
     */
    public static void endDownload(){
        setDownloadingMap(false);

        while(isDownloadingThreadActive()){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Routes the row by download id through Table_Name, so -1 writes to "tiles" and 7 writes to
     * "tiles_7". It returns SQLiteDatabase.insert's row id, or -1 on failure such as a duplicate
     * key.
     */
    private static long insertTile(SQLiteDatabase db, DB_Tile tile){

        ContentValues values = new ContentValues();
        values.put(DB_Tile.COLUMN_MAPID, tile.getMapId());
        values.put(DB_Tile.COLUMN_X, tile.getX());
        values.put(DB_Tile.COLUMN_Y, tile.getY());
        values.put(DB_Tile.COLUMN_Z, tile.getZ());
        values.put(DB_Tile.COLUMN_DATA, tile.getImage());
        values.put(DB_Tile.COLUMN_DOWNLOAD_ID, tile.getDnld_id());

        return db.insert (DB_Tile.Table_Name(tile.getDnld_id()),null,values );

    }
    /**
     * Returns -1 while a download runs because the tile is only queued; otherwise it writes at
     * once and returns the new row id.
     */
    public static long insertTile( DB_Tile tile)
    {
        if(isDownloadingMap()) {
            AddTileToSave(tile) ;
            return -1;

        }else {
            SQLiteDatabase db =
                    DBMapsHelper.getInstance().getWritableDatabase();

            return insertTile(db, tile);
        }
    }
    /**
     * Rewrites every column except the timestamp on the base-table row with this tile's id, and
     * returns the number of rows changed.
     */
    public long updateTile()
    {
        SQLiteDatabase db =
                DBMapsHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DB_Tile.COLUMN_MAPID, getMapId());
        values.put(DB_Tile.COLUMN_X, getX());
        values.put(DB_Tile.COLUMN_Y, getY());
        values.put(DB_Tile.COLUMN_Z, getZ());
        values.put(DB_Tile.COLUMN_DATA, getImage());
        values.put(DB_Tile.COLUMN_DOWNLOAD_ID, getDnld_id());


        return db.update (DB_Tile.TABLE_NAME,
                values,
                DB_Tile.COLUMN_ID + " = ?", new String[] {String.valueOf(getId())});

    }
    /**
     * Changes only the download id column of the base-table row matching this tile's id.
     */
    public long updateDnldID()
    {
        SQLiteDatabase db =
                DBMapsHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DB_Tile.COLUMN_DOWNLOAD_ID, getDnld_id());

        return db.update (DB_Tile.TABLE_NAME,
                values,
                DB_Tile.COLUMN_ID + " = ?", new String[] {String.valueOf(getId())});

    }
    /**
     * Removes only from the base table, by row id.
     */
    public void deleteTile ()
    {
        SQLiteDatabase db =
                DBMapsHelper.getInstance().getWritableDatabase();
        db.delete (DB_Tile.TABLE_NAME,
                 DB_Tile.COLUMN_ID + " = ?", new String[] {String.valueOf(this.getId())});
    }
    /**
     * Sorts the cache tiles newest-first by id and skips 1000, so the id returned is the 1001st
     * newest. With 1000 or fewer such rows the query finds no row, longForQuery throws, and -1
     * comes back.
     */
    public static long getIDOf1000OldestTile()
    {
        long tileID = -1;

        if (DBMapsHelper.getInstance ()== null)
            return tileID;
        try {
             SQLiteDatabase db =
              DBMapsHelper.getInstance ().getWritableDatabase();

            tileID = DatabaseUtils.longForQuery(db, "SELECT " + DB_Tile.COLUMN_ID + " FROM " + DB_Tile.TABLE_NAME + " WHERE "+ COLUMN_Z + ">12 AND "+COLUMN_DOWNLOAD_ID + "<0 " + "  ORDER BY " + DB_Tile.COLUMN_ID + " DESC LIMIT 1000,1", null);
        }
        catch (Exception ex)
        {
            return tileID;
        }
        return tileID;
    }
    /**
     * Counts only base-table tiles with z above 12 and a negative download id; returns -1 when
     * there is no helper or the query throws.
     */
    public static long getCountOfTiles()
    {
        long count = -1;

        if (DBMapsHelper.getInstance ()== null)
            return count;

        SQLiteDatabase db =
                    DBMapsHelper.getInstance ().getWritableDatabase();
        try {

            count = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + DB_Tile.TABLE_NAME+ " WHERE "+ COLUMN_Z + ">12 AND "+COLUMN_DOWNLOAD_ID + "<0", null);
        }
        catch (Exception ex)
        {
            return count;
        }
        return count;
    }

    /**
     * Uses the same cache filter as getCountOfTiles, with -1 on a missing helper or on an
     * exception.
     */
    public static long getMinID()
    {
        long id = -1;
        if (DBMapsHelper.getInstance ()== null)
            return id;

        SQLiteDatabase db =
                DBMapsHelper.getInstance ().getWritableDatabase();
        try {

            id = DatabaseUtils.longForQuery(db, "SELECT Min(" + DB_Tile.COLUMN_ID+ ")" + " FROM " + DB_Tile.TABLE_NAME + " WHERE "+ COLUMN_Z + ">12 AND "+COLUMN_DOWNLOAD_ID + "<0", null);
        }
        catch (Exception ex)
        {
            return id;
        }
        return id;
    }
    /**
     * Uses the same cache filter and -1 fallback as getMinID.
     */
    public static long getMaxID()
    {
        long id = -1;
        if (DBMapsHelper.getInstance ()== null)
            return id;

        SQLiteDatabase db =
                DBMapsHelper.getInstance ().getWritableDatabase();
        try {

            id = DatabaseUtils.longForQuery(db, "SELECT Max(" + DB_Tile.COLUMN_ID+ ")" + " FROM " + DB_Tile.TABLE_NAME + " WHERE "+ COLUMN_Z + ">12 AND "+COLUMN_DOWNLOAD_ID + "<0", null);
        }
        catch (Exception ex)
        {
            return id;
        }
        return id;
    }
    /**
     * Runs on its own thread so the caller does not wait on the delete.
     */
    public static void deleteCacheTiles(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A negative result means there are too few cache tiles to trim, or the query
                    // failed, so nothing is deleted.
                    long tID = DB_Tile.getIDOf1000OldestTile();
                    if (tID < 0)
                        return;

                    try {

                        SQLiteDatabase db =
                                DBMapsHelper.getInstance().getWritableDatabase();
                        // Removes every cache tile at z above 12 up to that id, so the newest 1000
                        // are kept.
                        int tileCount =
                                db.delete(DB_Tile.TABLE_NAME,
                                        COLUMN_Z + ">12 AND "+COLUMN_DOWNLOAD_ID + "<0 AND "+DB_Tile.COLUMN_ID + "<=?", new String[]{String.valueOf(tID)});
                        System.out.print(tileCount);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }).start();
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Empties the base table entirely, including tiles at z 12 or less and rows with a download
     * id; per-download tables are untouched.
     */
    public static void deleteAllCacheTiles()
    {
        SQLiteDatabase db =
                DBMapsHelper.getInstance().getWritableDatabase();
        int tileCount =
                db.delete(DB_Tile.TABLE_NAME,
                        null, null);
        System.out.print(tileCount);
    }

    /**
     * Applies the caller's where clause and arguments to the base table only; a null clause
     * deletes every row.
     */
    public static void deleteTiles(String wCls, String[] wArgs)
    {
        SQLiteDatabase db =
                DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(DB_Tile.TABLE_NAME, wCls, wArgs);

    }

}
