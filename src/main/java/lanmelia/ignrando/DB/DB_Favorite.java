/*
 * Stores the user's favorite and self-authored tracks and points of interest in the local SQLite
 * Favorites table, and keeps that table in step with the IGN client API and the WeTrek API. Each
 * instance mirrors one row: static queries build WHERE clauses for fillData, which turns cursor
 * rows into instances, and Save inserts or updates depending on whether id is still negative.
 * syncFavorites first pushes unsynced rows one at a time through UploadFavs. It then fetches the
 * server's favorites list and authored list into one shared FetchResult, and PerformSync merges
 * them, downloads images and prunes stale rows. A static flag with a five-second expiry keeps sync
 * runs from overlapping, and syncWeTrekFavorites separately pulls WeTrek tracks and then POIs. The
 * is_fav column is a bit mask with one bit for favorited and one for authored by the user.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.ClientObject;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.Locomotion;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Category;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourInfo;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiInfo;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiListResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.objects.FetchResult;

/**
 * Serves both as the row model and as the static data access layer; the download-state fields
 * below are cached per instance and are never written to the table.
 */
public class DB_Favorite {
    /**
     * Table name used by CREATE_TABLE and by every query, insert, update and delete in this class.
     */
    static final String TABLE_NAME="Favorites";

    public static final String COLUMN_ID="id";
    public static final String COLUMN_TYPE="objtype";
    public static final String COLUMN_NAME="name";
    /**
     * Holds 1 once the remote side has confirmed the row. getNotSynced selects rows whose value is
     * not 1, and PerformSync and the WeTrek fetches delete rows they still see as 0 after merging.
     */
    public static final String COLUMN_IN_SYNC="synced";
    /**
     * Object id on the IGN side; exists, getTrackByID and getTrackByTypeID match on it, and WeTrek
     * rows also store the IGN id of their item here.
     */
    public static final String COLUMN_IGN_ID="ign_id";
    /**
     * JSON text of the remote object; getCategory parses it back as SearchResult.object_info when
     * the category column is empty.
     */
    public static final String COLUMN_OBJECT_INFO="objinfo";
    public static final String COLUMN_FOLDER_ID="folderid";
    public static final String COLUMN_AUTHOR_ID="author_id";
    /**
     * Bit mask built from FAV_MASK_IS_FAV (1) and FAV_MASK_IS_MINE (2), so stored values range
     * from 0 to 3; 3 means both favorited and authored by the user.
     */
    public static final String COLUMN_IS_FAV="is_fav";
    public static final String COLUMN_CATEGORY="category";
    /**
     * 0 for IGN rows and 1 for WeTrek rows, matching FAV_SOURCE_IGN and FAV_SOURCE_WETREK.
     */
    public static final String COLUMN_SOURCE="source";
    public static final String COLUMN_WETREK_ID="wetrek_id";
    /**
     * Built from the column constants, so the schema and the queries share names; a table created
     * earlier keeps its old column names if a constant is renamed.
     */
    public static final String CREATE_TABLE="CREATE TABLE "+TABLE_NAME+"("+
            COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
            COLUMN_TYPE+" TEXT, "+
            COLUMN_NAME+" TEXT, "+
            COLUMN_IGN_ID+" INT, "+
            COLUMN_IN_SYNC+" INT, "+
            COLUMN_OBJECT_INFO+" TEXT, "+
            COLUMN_FOLDER_ID+" INT, "+
            COLUMN_AUTHOR_ID+" INT, "+
            COLUMN_IS_FAV+" INT, "+
            COLUMN_CATEGORY+" TEXT, "+
            COLUMN_SOURCE+" INT, "+
            COLUMN_WETREK_ID+" INT )";

    /**
     * Null means the download state has not been computed yet; updateDownloaded fills these three
     * flags and the three cached records together.
     */
    private Boolean isDownloaded=null;
    private Boolean isDownloadedVisible=null;
    private Boolean isMapDownloaded=null;
    /**
     * Local download records found by updateDownloaded; they stay null when nothing matching is
     * stored locally.
     */
    private DB_Track_IGN downloadedTrackIGN=null;
    private DB_Track downloadedTrack=null;
    private DB_Poi downloadedPoiIGN=null;
    /**
     * -1 marks a row that has not been inserted; Save relies on it to choose between insert and
     * update.
     */
    private int id=-1;
    private String objtype="";
    private String name;
    private int ign_id=-1;
    /**
     * 0 until the server confirms the row, so new instances are picked up by getNotSynced once
     * saved.
     */
    private int synced=0;
    private String objInfo="";
    /**
     * -1 stands for no folder; getAllOfType with folderId -1 also matches rows whose folder column
     * is NULL.
     */
    private long folderID=-1;
    private long authorID=-1;
    /**
     * Defaults to the favorited bit alone, the same value fillData uses when the column is NULL.
     */
    private int isFav=1;
    private String category="";
    /**
     * New rows default to the IGN source unless setSource is called before Save.
     */
    private int source=0;
    private long weTrekID=-1;

    /**
     * Creates an unsaved row with the field defaults above; Save will insert it.
     */
    public DB_Favorite(){
    }
    /**
     * Used by fillData to rebuild a row; the int weTrekID argument widens into the long field.
     */
    private DB_Favorite(int id, String objtype, String name, int ign_id, int synced, String objInfo, long folderID,
                        long authorID, int isFav, String category, int source, int weTrekID){
        this.id=id;
        this.objtype=objtype;
        this.name=name;
        this.synced=synced;
        this.ign_id=ign_id;
        this.objInfo=objInfo;
        this.folderID=folderID;
        this.authorID=authorID;
        this.isFav=isFav;
        this.category=category;
        this.source=source;
        this.weTrekID=weTrekID;
    }
    /**
     * Uses the cached download state when it has already been computed.
     */
    public void updateDownloaded(){
        updateDownloaded(false);
    }
    /**
     * Looks up the local download records once and caches the result. Tracks go through a
     * DB_Track_IGN link record to a DB_Track, and POIs are looked up as a DB_Poi tagged by source.
     * Pass true to re-query after a download or delete, since the getters below never refresh on
     * their own.
     */
    public void updateDownloaded(boolean forceRecalculation){
        // A non-null isDownloaded shows the other cached values are already filled in, so they are
        // reused unless a refresh is forced.
        if(isDownloaded==null || forceRecalculation) {
            if(getSource()==0) {
                if (Objects.equals(objtype, "parcours")) {
                    // IGN tracks are found by their IGN id, with 0 passed as the source argument.
                    downloadedTrackIGN = DB_Track_IGN.getTrackByID(getIgn_id(), 0);
                    // The link record alone does not count as downloaded; the DB_Track it points
                    // to must also exist.
                    downloadedTrack = downloadedTrackIGN == null ? null : DB_Track.getTrackByID(downloadedTrackIGN.getTrackID(), -1);

                    isDownloaded = downloadedTrack != null;
                    isDownloadedVisible = downloadedTrack != null && downloadedTrack.getState() == 1;
                    // Either record can carry a map download. For example, a link record with
                    // dnld_group 0 and no DB_Track gives isMapDownloaded true while isDownloaded
                    // is false.
                    isMapDownloaded = (downloadedTrackIGN != null && downloadedTrackIGN.getDnld_group() > -1) || (downloadedTrack != null && downloadedTrack.getMapDnldID() > -1);
                } else {
                    downloadedPoiIGN = DB_Poi.getPOIByID(getIgn_id(), "ign");
                    isDownloaded = downloadedPoiIGN != null;
                    isDownloadedVisible = downloadedPoiIGN != null && downloadedPoiIGN.getState() == 1;
                    // POIs have no map download, so this is always false for them.
                    isMapDownloaded = false;
                }
            }else{
                if (Objects.equals(objtype, "parcours")) {
                    // WeTrek tracks are found by their WeTrek id, with 1 as the source argument,
                    // rather than by ign_id.
                    downloadedTrackIGN = DB_Track_IGN.getTrackByID(getWeTrekID(), 1);
                    downloadedTrack = downloadedTrackIGN == null ? null : DB_Track.getTrackByID(downloadedTrackIGN.getTrackID(), -1);

                    isDownloaded = downloadedTrack != null;
                    isDownloadedVisible = downloadedTrack != null && downloadedTrack.getState() == 1;
                    isMapDownloaded = (downloadedTrackIGN != null && downloadedTrackIGN.getDnld_group() > -1) || (downloadedTrack != null && downloadedTrack.getMapDnldID() > -1);
                } else {
                    // WeTrek POIs are still looked up by ign_id, under the "weTrek" tag instead of
                    // "ign".
                    downloadedPoiIGN = DB_Poi.getPOIByID(getIgn_id(), "weTrek");
                    isDownloaded = downloadedPoiIGN != null;
                    isDownloadedVisible = downloadedPoiIGN != null && downloadedPoiIGN.getState() == 1;
                    isMapDownloaded = false;
                }
            }
        }
    }
    /**
     * Each of these getters computes the download state on first use and then returns the cached
     * value.
     */
    public DB_Track getDownloadedTrack(){updateDownloaded();return downloadedTrack;}
    public DB_Track_IGN getDownloadedTrackIGN(){updateDownloaded();return downloadedTrackIGN;}
    public DB_Poi getDownloadedPoiIGN(){updateDownloaded();return downloadedPoiIGN;}
    public Boolean getDownloaded(){updateDownloaded();return isDownloaded;}
    public Boolean getDownloadedVisible(){updateDownloaded();return isDownloadedVisible;}
    public Boolean getMapDownloaded(){updateDownloaded();return isMapDownloaded;}
    public int getId() {
        return id;
    }
    public int getIgn_id(){return ign_id;}
    public void setIgn_id(int ign_id){this.ign_id=ign_id;}
    public String getObjtype(){return objtype;}
    /**
     * Maps the plural track type "parcours" to "parcour" for the WeTrek call in UploadFavs; any
     * other type, such as "poi", is returned unchanged.
     */
    public String getObjtypeSingle(){
        if(TYPE_TRACK.equals(objtype)) return TYPE_TRACK_SINGLE;
        return objtype;
    }
    public void setObjtype(String objtype){ this.objtype=objtype;}
    public String getName(){return name;}
    public void setName(String name){this.name=name;}
    public int getSynced() {return synced;}
    public void setSynced(int synced) {this.synced = synced;}
    public String getObjInfo() {return objInfo;}
    public void setObjInfo(String objInfo) {this.objInfo = objInfo;}
    public long getFolderID() {return folderID;}
    public void setFolderID(long folderID){ this.folderID = folderID;}
    public long getAuthorID(){return authorID;}
    public void setAuthorID(long authorID){this.authorID=authorID;}
    /**
     * When no category is stored but objInfo holds JSON, reads the category from that JSON and
     * caches it in the field. Because insert and update call this getter, the parsed category is
     * also written to the column on the next save.
     */
    public String getCategory(){
        if((category==null || category.length()==0) && getObjInfo()!=null && getObjInfo().length()>0){
            SearchResult.object_info info=new Gson().fromJson(getObjInfo(), SearchResult.object_info.class);
            category=info.getCategory();
        }
        return category;
    }
    public void setCategory(String category){ this.category=category;}
    public int getSource(){return source;}
    public void setSource(int source){ this.source=source;}
    public long getWeTrekID(){return weTrekID;}
    public void setWeTrekID(long weTrekID){ this.weTrekID=weTrekID;}
    /**
     * Checks only the favorited bit; for example, a value of 3 returns true and a value of 2
     * returns false.
     */
    public boolean isFav(){return  (isFav & FAV_MASK_IS_FAV)==FAV_MASK_IS_FAV;}
    /**
     * Sets or clears only the favorited bit and leaves the mine bit alone; for example, 3 with
     * false becomes 2, and 2 with true becomes 3. The change is only in memory until Save.
     */
    public void setIsFav(boolean isFavValue){
            if(isFavValue)
                isFav|=FAV_MASK_IS_FAV;
            else
                isFav &=(~FAV_MASK_IS_FAV);
    }
    /**
     * Tests the mine bit, which PerformSync sets for the user's authored list and the WeTrek
     * fetches set when the author's id matches the signed-in user.
     */
    public boolean isOwn(){ return  (isFav & FAV_MASK_IS_MINE)==FAV_MASK_IS_MINE;}

    /**
     * Inserts when id is negative and keeps the new row id; SQLiteDatabase.insert returns -1 on
     * failure, so id stays -1 and the next Save tries to insert again. Otherwise it updates the
     * row with this id.
     */
    public void Save(){
        if(id<0)
            id = (int) insertFavorite(this);
        else
            updateFavorite();
    }
    /**
     * Passes source -1, which turns off the source filter.
     */
    public static DB_Favorite getTrackByID(int id, boolean isIgnID) {
        return getTrackByID(id,isIgnID,-1);
    }
    /**
     * Looks up by ign_id when isIgnID is true, otherwise by the local id; the source filter is
     * applied only with ign_id and a source of 0 or more. Returns the first match in name order,
     * or null when nothing matches or the database helper has no instance.
     */
    public static DB_Favorite getTrackByID(int id, boolean isIgnID,int source) {
        DB_Favorite newReturn=null;
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String Where=(isIgnID?COLUMN_IGN_ID:COLUMN_ID)+"=?";
        String[] WhereData;
        // For example, id 42 with isIgnID true and source 1 binds "42" and "1" to ign_id=? AND
        // source=?.
        if(isIgnID && source>=0){
            Where=COLUMN_IGN_ID+"=? AND "+COLUMN_SOURCE+"=?";
            WhereData = new String[]{String.valueOf(id),String.valueOf(source)};
        }
        else
            WhereData=new String[]{String.valueOf(id)};
        ArrayList<DB_Favorite> lFavs=fillData(db, Where, WhereData);
        if (lFavs != null && lFavs.size() > 0) {
            newReturn =lFavs.get(0);
        }
        return newReturn;
    }
    /**
     * Reads all twelve columns for the given filter, ordered by name, and builds one instance per
     * row. NULL columns get the same defaults as the fields: -1 for ids, 0 for synced and source,
     * 1 for is_fav and an empty string for text. Returns null rather than an empty list when
     * nothing matches, and closes the cursor on both paths.
     */
    private static ArrayList<DB_Favorite> fillData(SQLiteDatabase db,String where,String[] whereArgs){
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_IGN_ID,COLUMN_IN_SYNC,COLUMN_OBJECT_INFO,COLUMN_FOLDER_ID,COLUMN_AUTHOR_ID,COLUMN_IS_FAV,COLUMN_CATEGORY,COLUMN_SOURCE,
                        COLUMN_WETREK_ID},
                        where,
                        whereArgs,
                null, null, COLUMN_NAME, null);
        // moveToFirst is false for an empty result, which sends control to the
        // close-and-return-null branch.
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<DB_Favorite> myReturn=new ArrayList<>();
            do {
                int fID = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                String ftype = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                String fname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                // Type and name are read without a NULL check and may come back null; the
                // remaining columns fall back to the defaults when NULL.
                int fign_id = cursor.isNull(cursor.getColumnIndex(COLUMN_IGN_ID))?-1:cursor.getInt(cursor.getColumnIndex(COLUMN_IGN_ID));
                int fsynched = cursor.isNull(cursor.getColumnIndex(COLUMN_IN_SYNC))?0:cursor.getInt(cursor.getColumnIndex(COLUMN_IN_SYNC));
                String objinfo = cursor.isNull(cursor.getColumnIndex(COLUMN_OBJECT_INFO))?"":cursor.getString(cursor.getColumnIndex(COLUMN_OBJECT_INFO));
                long factFolderID = cursor.isNull(cursor.getColumnIndex(COLUMN_FOLDER_ID))?-1:cursor.getLong(cursor.getColumnIndex(COLUMN_FOLDER_ID));
                long factAuthorID = cursor.isNull(cursor.getColumnIndex(COLUMN_AUTHOR_ID))?-1:cursor.getLong(cursor.getColumnIndex(COLUMN_AUTHOR_ID));
                // A NULL flag column reads as 1, so older rows without the column count as plain
                // favorites.
                int factIsFav = cursor.isNull(cursor.getColumnIndex(COLUMN_IS_FAV))?1:cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FAV));
                String category="";
                category = cursor.isNull(cursor.getColumnIndex(COLUMN_CATEGORY))?"":cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY));
                int source=0;
                source = cursor.isNull(cursor.getColumnIndex(COLUMN_SOURCE))?0:cursor.getInt(cursor.getColumnIndex(COLUMN_SOURCE));
                // Read as an int and then widened to long by the constructor.
                int wetrekID=cursor.isNull(cursor.getColumnIndex(COLUMN_WETREK_ID))?-1:cursor.getInt(cursor.getColumnIndex(COLUMN_WETREK_ID));
                DB_Favorite newReturn = new DB_Favorite(fID, ftype, fname, fign_id, fsynched,objinfo,factFolderID,factAuthorID,factIsFav,category,source,wetrekID);
                myReturn.add(newReturn);
            } while(cursor.moveToNext());
            cursor.close();
            return myReturn;
        }
        else if(cursor!=null)cursor.close();
        // Callers test for null before using the list.
        return null;
    }

    /**
     * Passes source -1, so rows of every source match.
     */
    public static DB_Favorite getTrackByTypeID(int id,String objtype){
        return getTrackByTypeID(id,objtype,-1);
    }
    /**
     * Matches both ign_id and object type, and also the source when it is 0 or more; for example,
     * source 1 adds a third bound argument for source=?. Returns the first match by name, or null.
     */
    public static DB_Favorite getTrackByTypeID(int id,String objtype,int source) {
        DB_Favorite newReturn=null;
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        // The trailing space keeps the appended AND clause separated.
        String Where = COLUMN_IGN_ID+"=? AND "+COLUMN_TYPE+"=? ";
        String[] WhereData;
        if(source>=0) {
            WhereData = new String[]{String.valueOf(id), objtype ,String.valueOf(source)};
            Where = Where + " AND "+COLUMN_SOURCE+"=?";
        }else{
            WhereData = new String[]{String.valueOf(id), objtype};
        }

        ArrayList<DB_Favorite> lFavs = fillData(db, Where, WhereData);
        if (lFavs != null && lFavs.size() > 0) {
            newReturn = lFavs.get(0);
        }
        return newReturn;
    }

    /**
     * Matches the WeTrek id when isWeTrek is above 0 and the IGN id otherwise, always together
     * with the type; no source filter is applied.
     */
    public static DB_Favorite getTrackByTypeWeTrekID(int id,String objtype,int isWeTrek) {
        DB_Favorite newReturn=null;
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String Where = "";
        String[] WhereData;
        if(isWeTrek>0) {
            Where = COLUMN_WETREK_ID+"=? AND "+COLUMN_TYPE+"=?";
            WhereData = new String[]{String.valueOf(id), objtype};
        }else{
            Where = COLUMN_IGN_ID+"=? AND "+COLUMN_TYPE+"=? ";
            WhereData = new String[]{String.valueOf(id), objtype};
        }

        ArrayList<DB_Favorite> lFavs = fillData(db, Where, WhereData);
        if (lFavs != null && lFavs.size() > 0) {
            newReturn = lFavs.get(0);
        }
        return newReturn;
    }

    /**
     * Returns every row whose synced value is not 1, whatever its source, or null when there are
     * none or the database cannot be opened; opening errors are logged rather than thrown.
     */
    public static DB_Favorite[] getNotSynced()
    {
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db;
        try {
            db = DBMapsHelper.getInstance().getReadableDatabase();
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("DB_Favorite", "Cannot open database - directory may not exist", e);
            return null;
        } catch (Exception e) {
            Log.e("DB_Favorite", "Error opening database", e);
            return null;
        }
        if (db == null) {
            return null;
        }
        // In SQL a NULL compared with <> gives NULL, so a row whose synced column is NULL is not
        // returned here even though fillData would read it as 0.
        String Where=COLUMN_IN_SYNC+"<>? ";
        ArrayList<DB_Favorite> favros = fillData(db, Where, new String[]{String.valueOf(1)});
        if (favros != null && favros.size() > 0) {
            return  favros.toArray(new DB_Favorite[0]);

        }
        return null;
    }
    /**
     * A folderId of -2 means any folder; with source 0 and isFav -1 this returns every IGN row of
     * the type.
     */
    public static DB_Favorite[] getAllOfType(String type){return getAllOfType(type,-2,0,-1);}
    public static DB_Favorite[] getAllOfType(String type,long folderId, int source){return getAllOfType(type,folderId,source,-1);}
    /**
     * Picks one of three filters. folderId -2 with isFav below 1 matches type and source. folderId
     * -2 with isFav 1 or more also matches exact flag values. Any other folderId matches the
     * folder, type and source and ignores isFav.
     */
    public static DB_Favorite[] getAllOfType(String type,long folderId, int source,int isFav) {
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String Where;
        String[] WhereData;
        if(folderId==-2){
            if(isFav<1) {
                Where = COLUMN_TYPE + "= ? AND "+COLUMN_SOURCE+"= ?";
                WhereData = new String[]{type,String.valueOf(source)};
            }
            else  {
                // isFav 1 matches stored values 1 or 3, that is the favorited bit set; any larger
                // isFav matches 2 or 3, the mine bit set. A stored 0 matches neither.
                int isFavJustValue= isFav==1 ? FAV_MASK_IS_FAV : FAV_MASK_IS_MINE;;
                Where = COLUMN_TYPE + "= ? AND "+COLUMN_SOURCE+"= ? "+" AND ("+COLUMN_IS_FAV+"= ? OR "+COLUMN_IS_FAV+"= ? )";
                WhereData = new String[]{type,String.valueOf(source),String.valueOf(isFavJustValue),String.valueOf(FAV_MASK_IS_MINE | FAV_MASK_IS_FAV)};
            }
        }
        else {
            // Folder -1 also takes rows with a NULL folder, so rows saved without a folder show up
            // at the top level.
            Where = folderId == -1 ? "(" + COLUMN_FOLDER_ID + "=? OR " + COLUMN_FOLDER_ID + " is NULL)" : "(" + COLUMN_FOLDER_ID + "=?)";
            Where = Where + " AND " + COLUMN_TYPE + "= ? AND "+COLUMN_SOURCE+"= ?";
            WhereData = new String[]{String.valueOf(folderId), type,String.valueOf(source)};
        }
        ArrayList<DB_Favorite> favros = fillData(db, Where, WhereData);
        if (favros != null && favros.size() > 0) {
            return  favros.toArray(new DB_Favorite[0]);
        }
        return null;
    }
    /**
     * With no source, no type and no synced override, the WHERE clause stays null and every row is
     * returned.
     */
    public static DB_Favorite[] getAll(){return getAll(-1,null,-1);}
    /**
     * With source 0 or more, filters on source, and also on type when one is given. An isSynced
     * other than -1 overwrites synced on the returned objects in memory only. PerformSync passes 0
     * so that every row starts out unconfirmed and only the rows it matches are set back to 1.
     */
    public static DB_Favorite[] getAll(int source,String type,int isSynced) {
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String Where;
        String[] WhereData;
        Where =  COLUMN_SOURCE+"= ?";
        if(source==-1){
            if(type!=null)
            {
                WhereData = new String[]{String.valueOf(source)};
            }else{
                WhereData=null;
                Where=null;
            }
        }else {
            if (type != null) {
                Where = COLUMN_TYPE + "= ? AND " + Where;
                WhereData = new String[]{type, String.valueOf(source)};
            } else {
                WhereData = new String[]{String.valueOf(source)};
            }
        }
        ArrayList<DB_Favorite> favros = fillData(db, Where, WhereData);
        if (favros != null && favros.size() > 0) {
            // The table itself is not changed here; the override only affects later decisions made
            // on these objects, such as deletion.
            if(isSynced!=-1) {
                for (DB_Favorite fav : favros)
                    fav.setSynced(isSynced);
            }
            return  favros.toArray(new DB_Favorite[0]);
        }
        return null;
    }
    /**
     * Same filter as getAll plus a test that is_fav is at least 2, which with the two mask bits
     * means values 2 or 3, the mine bit set.
     */
    public static DB_Favorite[] getAllMine(int source,String type,int isSynced) {
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String Where;
        String[] WhereData;
        Where =  COLUMN_SOURCE+"= ?";
        if(source==-1){
            if(type!=null)
            {
                WhereData = new String[]{String.valueOf(source)};
            }else{
                WhereData=null;
                Where=null;
            }
        }else {
            if (type != null) {
                Where = COLUMN_TYPE + "= ? AND " + Where;
                WhereData = new String[]{type, String.valueOf(source)};
            } else {
                WhereData = new String[]{String.valueOf(source)};
            }
        }
        // The mask value is written into the SQL text instead of being bound, so WhereData keeps
        // the same number of arguments as before this line.
        Where = Where==null ? COLUMN_IS_FAV+">="+FAV_MASK_IS_MINE : COLUMN_IS_FAV+">="+FAV_MASK_IS_MINE+" AND "+Where;

        ArrayList<DB_Favorite> favros = fillData(db, Where, WhereData);
        if (favros != null && favros.size() > 0) {
            if(isSynced!=-1) {
                for (DB_Favorite fav : favros)
                    fav.setSynced(isSynced);
            }
            return  favros.toArray(new DB_Favorite[0]);
        }
        return null;
    }

    /**
     * Writes every column except id, which SQLite assigns, and returns the new row id or -1 on
     * failure. Category goes through getCategory, so an empty category may be filled from objInfo
     * first.
     */
    public static long insertFavorite(DB_Favorite instance) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, instance.getObjtype());
        cv.put(COLUMN_NAME, instance.getName());
        cv.put(COLUMN_IN_SYNC, instance.getSynced());
        cv.put(COLUMN_IGN_ID, instance.getIgn_id());
        cv.put(COLUMN_OBJECT_INFO, instance.getObjInfo());
        cv.put(COLUMN_FOLDER_ID, instance.folderID);
        cv.put(COLUMN_AUTHOR_ID, instance.authorID);
        cv.put(COLUMN_IS_FAV, instance.isFav);
        cv.put(COLUMN_CATEGORY,instance.getCategory());
        cv.put(COLUMN_SOURCE,instance.getSource());
        cv.put(COLUMN_WETREK_ID,instance.getWeTrekID());
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Writes every column of the row whose id matches this instance and returns the count of
     * updated rows; an id that matches no row gives 0.
     */
    public long updateFavorite() {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, this.getObjtype());
        cv.put(COLUMN_NAME, this.getName());
        cv.put(COLUMN_IN_SYNC, this.getSynced());
        cv.put(COLUMN_IGN_ID, this.getIgn_id());
        cv.put(COLUMN_OBJECT_INFO, this.getObjInfo());
        cv.put(COLUMN_FOLDER_ID, this.getFolderID());
        cv.put(COLUMN_AUTHOR_ID, this.getAuthorID());
        cv.put(COLUMN_IS_FAV, this.isFav);
        cv.put(COLUMN_CATEGORY, this.getCategory());
        cv.put(COLUMN_SOURCE, this.getSource());
        cv.put(COLUMN_WETREK_ID, this.getWeTrekID());
        return db.update(TABLE_NAME, cv, COLUMN_ID + " = ?", new String[] { String.valueOf(this.getId()) });
    }
    /**
     * Deletes only the row with this instance's id; the instance keeps its fields and id.
     */
    public void deleteFavorite() {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(this.getId()) });
    }

    /**
     * Deletes every row with this IGN id, whatever its type or source; for example, a POI and a
     * track sharing id 7 are both removed.
     */
    public static void deleteFromIGNID(int ign_id) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_IGN_ID + " = ?", new String[] { String.valueOf(ign_id) });
    }

    /**
     * OnResult receives the final outcome of a sync, and addedFavorite is called once for each
     * server item merged. hasPendingAdding is called with true after each image download finishes,
     * and with false at the end of PerformSync to check whether work is still outstanding.
     */
    public interface OnSyncResult{
        void OnResult(boolean isSuccess);
        void addedFavorite();
        boolean hasPendingAdding(boolean removePending);
    }
    /**
     * State shared by every sync path in the process: whether a run is active and when it was last
     * marked active.
     */
    private static boolean _syncFavoritesActive=false;
    private static long _syncFavoritesStartedTime=0;
    /**
     * Treats the flag as expired 5000 ms after it was last set; for example, a run marked at t and
     * checked at t+6000 is cleared and reported inactive.
     */
    private static boolean isSyncFavoritesActive(){
        if(_syncFavoritesActive && (_syncFavoritesStartedTime< (System.currentTimeMillis()-5000))){
            _syncFavoritesActive=false;
        }
        return _syncFavoritesActive;
    }
    /**
     * Setting the flag to true restarts the five-second window; setting it to false leaves the
     * timestamp unchanged.
     */
    private static void setSyncFavoritesActive(boolean value){
        if(value)
            _syncFavoritesStartedTime=System.currentTimeMillis();
        _syncFavoritesActive=value;
    }
    /**
     * When a run is already active, reports success to the callback at once and returns without
     * syncing. Otherwise it marks the flag and starts a thread that uploads pending rows before
     * fetching from the server.
     */
    public static void syncFavorites(Context ctx, OnSyncResult cb){
        if(isSyncFavoritesActive()) {
            if(cb!=null)
                cb.OnResult(true);
            return;
        }
        setSyncFavoritesActive(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database reads run on the new thread, off the caller's thread.
                DB_Favorite[] favToUpload=getNotSynced();
                if(favToUpload==null || favToUpload.length<=0){
                    FetchFavAndMineTracks(ctx, cb);
                }else{
                    UploadFavs(ctx,favToUpload,0, cb);
                }

            }
        }).start();

    }
    /**
     * Walks the array one item per network round trip, with each callback calling the next index.
     * A null array or an index outside the array ends the walk and starts the fetch. Each item is
     * tried once, and a failed call does not stop the chain.
     */
    private static void UploadFavs( final Context ctx, final DB_Favorite[] favsToAdd, final int currentLoad, final OnSyncResult cb){
        if(favsToAdd==null || currentLoad<=-1 || currentLoad>=favsToAdd.length){
            FetchFavAndMineTracks(ctx, cb);
            return;
        }
        // Rows need source 1 and a positive WeTrek id to go to WeTrek; any other row, including a
        // WeTrek row without an id, is sent to the IGN client below.
        DB_Favorite current = favsToAdd[currentLoad];
        // WeTrek favorites
        if (current.getSource() == 1 && current.getWeTrekID() > 0) {
            // Sends the singular type, for example "parcour" for tracks, with the WeTrek id
            // narrowed to int.
            WeTrek.getInstance().setFavoris((int)current.getWeTrekID(), current.getObjtypeSingle(), true, ctx, new Callback<WT_FavorisSetResponse>() {
                @Override
                public void onResponse(Call<WT_FavorisSetResponse> response, Response<WT_FavorisSetResponse> res) {
                    if (res.isSuccessful()) {
                        // Marked synced and saved only on success; rows that fail stay at 0, so
                        // the next sync uploads them again.
                        favsToAdd[currentLoad].synced = 1;
                        favsToAdd[currentLoad].updateFavorite();
                    }
                    // Moves on to the next item whether or not this one succeeded.
                    UploadFavs(ctx, favsToAdd, currentLoad + 1, cb);
                }
                @Override
                public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                    UploadFavs(ctx, favsToAdd, currentLoad + 1, cb);
                }
            });
            return;
        }
        // IGN favorites
        Client.getInstance().addFavorite(favsToAdd[currentLoad].ign_id,favsToAdd[currentLoad].objtype,new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> response, Response<GenericResponse> res) {
                // IGN path: uploads by ign_id with the plural type, and on success marks the row
                // synced and saves it in the same way as the WeTrek path.
                if (res.isSuccessful()) {
                    favsToAdd[currentLoad].synced=1;
                    favsToAdd[currentLoad].updateFavorite();
                }
                UploadFavs(ctx, favsToAdd, currentLoad + 1, cb);
            }
            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                UploadFavs(ctx, favsToAdd, currentLoad + 1, cb);
            }
        });
    }

    /**
     * Creates one FetchResult that both fetches report into; the first argument of setResult is
     * true for the favorites list and false for the authored list. PerformSync runs only when
     * setResult returns true. Also restarts the active window, since this method can be called
     * directly.
     */
    public static void FetchFavAndMineTracks(Context ctx, OnSyncResult cb){
        FetchResult fr = new FetchResult(ctx, cb);
        setSyncFavoritesActive(true);
        FetchFavorites(ctx, fr);
        FetchPersonalFavorites(ctx, fr);
    }

    private static String contactFavorites="{\n" +
                    "    \"time\": 0.22,\n" +
                    "    \"total\": 8,\n" +
                    "    \"objets\": [\n" +
                    "        {\n" +
                    "            \"type\": \"poi\",\n" +
                    "            \"id\": 3093669,\n" +
                    "            \"derniere_modification\": \"2025-10-21 14:34:56\",\n" +
                    "            \"titre\": \"Lac Orédon\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/media/source/r/100/100/59914924.jpg\",\n" +
                    "            \"category\": \"Lac / Etendue d'eau\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"65017\",\n" +
                    "                \"libelle_commune\": \"Aragnouet\",\n" +
                    "                \"departement\": \"65\",\n" +
                    "                \"region\": \"Occitanie\",\n" +
                    "                \"longitude\": 0.164726,\n" +
                    "                \"latitude\": 42.8269,\n" +
                    "                \"altitude\": 1843,\n" +
                    "                \"denivele_positif\": \"\",\n" +
                    "                \"denivele_negatif\": \"\"\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": \"6567\",\n" +
                    "                \"nom\": \"BETAHIKE\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00//110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/communautes/betahike\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"parcours\",\n" +
                    "            \"id\": 3093665,\n" +
                    "            \"derniere_modification\": \"2025-10-21 14:33:37\",\n" +
                    "            \"titre\": \"Oredon\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/miniature/3093665.jpg\",\n" +
                    "            \"category\": \"Rando pédestre\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"65017\",\n" +
                    "                \"libelle_commune\": \"Aragnouet\",\n" +
                    "                \"departement\": \"65\",\n" +
                    "                \"region\": \"Occitanie\",\n" +
                    "                \"longitude\": 0.16883,\n" +
                    "                \"latitude\": 42.825,\n" +
                    "                \"altitude\": 1853,\n" +
                    "                \"denivele_positif\": 464,\n" +
                    "                \"denivele_negatif\": -109\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": \"6567\",\n" +
                    "                \"nom\": \"BETAHIKE\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00//110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/communautes/betahike\"\n" +
                    "            },\n" +
                    "            \"payant\": false,\n" +
                    "            \"difficulte\": \"Facile\",\n" +
                    "            \"duree\": \"2h00\",\n" +
                    "            \"classement\": 0,\n" +
                    "            \"longueur\": \"4,83 km\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"poi\",\n" +
                    "            \"id\": 117519,\n" +
                    "            \"derniere_modification\": \"2025-09-29 06:52:01\",\n" +
                    "            \"titre\": \"La Saline\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/media/source/r/100/100/58826172.jpg\",\n" +
                    "            \"category\": \"Restaurants / Brasserie\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"44069\",\n" +
                    "                \"libelle_commune\": \"Guerande\",\n" +
                    "                \"departement\": \"44\",\n" +
                    "                \"region\": \"Pays de la Loire\",\n" +
                    "                \"longitude\": -2.42815,\n" +
                    "                \"latitude\": 47.3275,\n" +
                    "                \"altitude\": 50,\n" +
                    "                \"denivele_positif\": \"\",\n" +
                    "                \"denivele_negatif\": \"\"\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": null,\n" +
                    "                \"nom\": \"Réseau e-SPRIT\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00/110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"parcours\",\n" +
                    "            \"id\": 2648162,\n" +
                    "            \"derniere_modification\": \"2025-04-16 07:36:51\",\n" +
                    "            \"titre\": \"Miage boucle\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/miniature/2648162.jpg\",\n" +
                    "            \"category\": \"Rando pédestre\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"74236\",\n" +
                    "                \"libelle_commune\": \"Saint-gervais-les-bains\",\n" +
                    "                \"departement\": \"74\",\n" +
                    "                \"region\": \"Auvergne-Rhône-Alpes\",\n" +
                    "                \"longitude\": 6.73923,\n" +
                    "                \"latitude\": 45.8459,\n" +
                    "                \"altitude\": 1114,\n" +
                    "                \"denivele_positif\": 736,\n" +
                    "                \"denivele_negatif\": -736\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": \"6567\",\n" +
                    "                \"nom\": \"BETAHIKE\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00//110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/communautes/betahike\"\n" +
                    "            },\n" +
                    "            \"payant\": false,\n" +
                    "            \"difficulte\": \"\",\n" +
                    "            \"duree\": \"0h00\",\n" +
                    "            \"classement\": 0,\n" +
                    "            \"longueur\": \"7,86 km\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"poi\",\n" +
                    "            \"id\": 361054,\n" +
                    "            \"derniere_modification\": \"2025-02-17 12:39:35\",\n" +
                    "            \"titre\": \"POI Test\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/miniature/361054.jpg\",\n" +
                    "            \"category\": \"Autre;Auberge de jeunesse;Camping;Gîte/chambre d'hôtes;Hôtel;Refuge;Relais château;Village vacances;Hébergements divers;Arrivée;Départ;Etape, fanion;Infos tourisme / Office de tourisme;Point de rencontre;Autres informations;Art & Musées;Château;Chute d'eau;Col;Lac / Etendue d'eau;Eglise, Abbaye, monastère;Gorge;Histoires et légendes;Lieux de mémoire;Lieu historique;Monument & architecture;Parcs et jardins;Parc animalier, Zoo;Parc d'attractions;Patrimoine industriel;Patrimoine Mondial de l'Unesco;Points de vue, panorama;Point d'intérêt naturel;Réserve naturelle;Point Shopping;Patrimoine religieux;Lieux d'intérêt divers;Zone de pratique;Alcool;Artisans;Boulangerie / Pâtisserie;Dégustation;Ferme bio;Poisson;Produit de la ferme;Viande et charcuterie;Restaurants / Brasserie;Cafés, Bars;Fast-Food;Pique-Nique;Tables d'hôtes;Commerces;Transport;Banques / Distributeurs;Parking;Location;Garage / Réparation;Revendeur cartes IGN\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"18093\",\n" +
                    "                \"libelle_commune\": \"Faverdines\",\n" +
                    "                \"departement\": \"18\",\n" +
                    "                \"region\": \"Centre\",\n" +
                    "                \"longitude\": 2.47558,\n" +
                    "                \"latitude\": 46.6318,\n" +
                    "                \"altitude\": 192,\n" +
                    "                \"denivele_positif\": \"\",\n" +
                    "                \"denivele_negatif\": \"\"\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": \"6567\",\n" +
                    "                \"nom\": \"BETAHIKE\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00//110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/communautes/betahike\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"parcours\",\n" +
                    "            \"id\": 2175591,\n" +
                    "            \"derniere_modification\": \"2025-02-17 12:19:21\",\n" +
                    "            \"titre\": \"balade Floirac\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/miniature/2175591.jpg\",\n" +
                    "            \"category\": \"Rando pédestre\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"33167\",\n" +
                    "                \"libelle_commune\": \"Floirac\",\n" +
                    "                \"departement\": \"33\",\n" +
                    "                \"region\": \"Nouvelle-Aquitaine\",\n" +
                    "                \"longitude\": -0.53001,\n" +
                    "                \"latitude\": 44.835,\n" +
                    "                \"altitude\": 4,\n" +
                    "                \"denivele_positif\": 81,\n" +
                    "                \"denivele_negatif\": -28\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": \"6567\",\n" +
                    "                \"nom\": \"BETAHIKE\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00//110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/communautes/betahike\"\n" +
                    "            },\n" +
                    "            \"payant\": false,\n" +
                    "            \"difficulte\": \"\",\n" +
                    "            \"duree\": \"0h00\",\n" +
                    "            \"classement\": 5,\n" +
                    "            \"longueur\": \"1,35 km\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"parcours\",\n" +
                    "            \"id\": 164024,\n" +
                    "            \"derniere_modification\": \"2024-06-06 12:46:08\",\n" +
                    "            \"titre\": \"Le Pic d'Anie depuis le refuge de l'Abérouat\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/media/source/r/100/100/2178426.jpg\",\n" +
                    "            \"category\": \"Rando pédestre;Ski de randonnée;Raquettes à neige;Trail\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": \"fr\",\n" +
                    "                \"insee_commune\": \"64336\",\n" +
                    "                \"libelle_commune\": \"Lescun\",\n" +
                    "                \"departement\": \"64\",\n" +
                    "                \"region\": \"Nouvelle-Aquitaine\",\n" +
                    "                \"longitude\": -0.66458,\n" +
                    "                \"latitude\": 42.9503,\n" +
                    "                \"altitude\": 1431,\n" +
                    "                \"denivele_positif\": 1263,\n" +
                    "                \"denivele_negatif\": -1261\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": \"1481\",\n" +
                    "                \"nom\": \"ALPHAMAPS\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/2017/02/11/16/110/alphamaps_ignrando_15963487517408.png.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/communautes/alphamaps\"\n" +
                    "            },\n" +
                    "            \"payant\": false,\n" +
                    "            \"difficulte\": \"Moyen;Difficile;Difficile;Difficile\",\n" +
                    "            \"duree\": \"7h00;6h00;8h00;4h00\",\n" +
                    "            \"classement\": 4.1,\n" +
                    "            \"longueur\": \"14,59 km\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"type\": \"parcours\",\n" +
                    "            \"id\": 42523,\n" +
                    "            \"derniere_modification\": \"2021-04-26 08:55:06\",\n" +
                    "            \"titre\": \"Chiemgauer100\",\n" +
                    "            \"url_image\": \"https://ignrando.fr/cirkwi-server/fichier/image/media/source/r/100/100/17563.jpg\",\n" +
                    "            \"category\": \"Running / course à pied;Trail\",\n" +
                    "            \"localisation\": {\n" +
                    "                \"code_pays\": false,\n" +
                    "                \"insee_commune\": false,\n" +
                    "                \"libelle_commune\": \"\",\n" +
                    "                \"departement\": false,\n" +
                    "                \"region\": \"\",\n" +
                    "                \"longitude\": 12.6567,\n" +
                    "                \"latitude\": 47.7469,\n" +
                    "                \"altitude\": 0,\n" +
                    "                \"denivele_positif\": 0,\n" +
                    "                \"denivele_negatif\": 0\n" +
                    "            },\n" +
                    "            \"ddr\": [],\n" +
                    "            \"auteur\": {\n" +
                    "                \"id_communaute\": null,\n" +
                    "                \"nom\": \"Randonneur Anonyme\",\n" +
                    "                \"avatar\": \"https://ignrando.fr/fr/media/upload/avatar/1970/01/01/00/110/default.png\",\n" +
                    "                \"page\": \"https://ignrando.fr/fr/\"\n" +
                    "            },\n" +
                    "            \"payant\": false,\n" +
                    "            \"difficulte\": \"Difficile;Difficile\",\n" +
                    "            \"duree\": \"22h00;48h00\",\n" +
                    "            \"classement\": 0,\n" +
                    "            \"longueur\": \"157,55 km\"\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
    public static final boolean useFakeFavs=false;
    /**
     * Requests the "favoris" list. A successful response with a body reports success with the
     * object, and a non-successful response or a network failure reports failure with null.
     */
    public static void FetchFavorites(Context ctx,FetchResult fr){
        Client.getInstance().getobjects("tous", "favoris", new Callback<ClientObject>() {
            @Override
            public void onResponse(Call<ClientObject> call, Response<ClientObject> response) {
                if(response.isSuccessful()){
                    if(response.body()!=null) {
                        ClientObject oc = response.body();
                        if (oc != null) {
                            if (fr.setResult(true, true, oc))
                                PerformSync(fr);
                        }
                    }
                }else{
                    if(fr.setResult(true,false,null))
                        PerformSync(fr);
                }

            }

            @Override
            public void onFailure(Call<ClientObject> call, Throwable t) {
                if(fr.setResult(true,false,null))
                    PerformSync(fr);
            }
        });
    }
    /**
     * Without customer info, reports failure for the authored list at once and makes no request,
     * so only the favorites list can be merged.
     */
    private static void FetchPersonalFavorites(Context ctx,FetchResult fr){
        if(IGNConfiguration.getCustomer_info()==null || IGNConfiguration.getCustomer_info().getInfo()==null){
            if(fr.setResult(false,false,null))
                PerformSync(fr);
            return;
        }

        // Requests the "auteur" list and reports it exactly as FetchFavorites reports its list.
        Client.getInstance().getobjects("tous", "auteur", new Callback<ClientObject>() {
            @Override
            public void onResponse(Call<ClientObject> call, Response<ClientObject> response) {
                if(response.isSuccessful()){
                    ClientObject oc = response.body();
                    if(oc!=null) {
                        if(fr.setResult(false,true,oc))
                            PerformSync(fr);
                    }

                }else{
                    if(fr.setResult(false,false,null))
                        PerformSync(fr);
                }

            }

            @Override
            public void onFailure(Call<ClientObject> call, Throwable t) {
                if(fr.setResult(false,false,null))
                    PerformSync(fr);
                return ;
            }
        });

    }
    /**
     * These type strings are stored in the objtype column and compared with the server's type
     * field in exists.
     */
    public static final String TYPE_TRACK="parcours";
    public static final String TYPE_POI="poi";
    /**
     * Singular track type used only by the WeTrek call in UploadFavs, through getObjtypeSingle.
     */
    public static final String TYPE_TRACK_SINGLE="parcour";
    /**
     * Source codes stored in the source column.
     */
    public static final int FAV_SOURCE_IGN=0;
    public static final int FAV_SOURCE_WETREK=1;
    /**
     * getAllOfType compares exact flag values and getAllMine tests is_fav >= 2, so any new bit
     * would change which rows those queries return.
     */
    private static final int FAV_MASK_IS_FAV=1;
    private static final int FAV_MASK_IS_MINE=2;


    /**
     * Saves the item's image keyed by its IGN id, as image type 3 for tracks or 4 for POIs. When
     * the image is saved, its local path replaces the URL in info. On success or failure alike,
     * info is serialized into objInfo and the row is saved again. The sync ends with success once
     * the callback reports nothing pending.
     */
    public static void downloadFavorite(Context context,String objType,String imageUrl,Object info, OnSyncResult cb,DB_Favorite f){
        int imageType=3;
        if(objType.equals(TYPE_POI))
            imageType=4;

        DB_Images.downloadAndsaveImageToDisc(context,f.getIgn_id(),imageType,imageUrl,info,new DB_Images.ImageSavedCallback(){

            @Override
            public void onImageRaady( Object injectedInfo, DB_Images newImage) {
                SearchResult.object_info info=(SearchResult.object_info) injectedInfo;
                // Length is called before serializing on both paths; keep that order.
                info.Length();
                info.setUrl_image(newImage.getImage());
                Gson g= new Gson();
                f.setObjInfo(g.toJson(info));
                f.Save();
                // The flag is cleared only here and at the end of PerformSync, and only when a
                // callback exists and reports nothing left pending.
                if(cb!=null && !cb.hasPendingAdding(true)) {
                    cb.OnResult(true);
                    setSyncFavoritesActive(false);
                }
            }

            @Override
            public void onImageFailed(Object injectedInfo) {
                SearchResult.object_info info=(SearchResult.object_info) injectedInfo;
                Gson g= new Gson();
                info.Length();
                f.setObjInfo(g.toJson(info));
                f.Save();
                if(cb!=null && !cb.hasPendingAdding(true)) {
                    cb.OnResult(true);
                    setSyncFavoritesActive(false);
                }

            }
        });
    }
    public interface OnCommuneResult{
        void OnResult(CommunauteInfoResult cir);
        void OnFailed();

    }

    /**
     * Returns failure and clears the flag when neither fetch succeeded. Otherwise it merges the
     * favorites list and then the authored list into the IGN rows, queues one image download per
     * distinct IGN id, and deletes rows that no successful list mentioned. Finally it reports
     * success if nothing is pending.
     */
    private static void PerformSync(FetchResult fr) {
        if(!fr.getMineResult() && !fr.getFavResult()){
            if(fr.getCb()!=null)fr.getCb().OnResult(false);
            setSyncFavoritesActive(false);
            return;
        }
        // Loads every IGN row with synced forced to 0 in memory; any row the merge does not touch
        // keeps that 0 and becomes a deletion candidate.
        DB_Favorite[] favs = getAll(0,null,0);
        ArrayList<SearchResult.object_info> lObjects = new ArrayList<>();
        ArrayList<DB_Favorite> lFavorites = new ArrayList<>();
        if(fr.getObjFav()!=null && fr.getObjFav().getObjets()!=null){
            for (SearchResult.object_info temp : fr.getObjFav().getObjets()) {
                // exists returns the very object held in favs, so setting synced to 1 on it below
                // also spares it from the deletion loop.
                DB_Favorite itemDB = exists(temp,favs);
                if(fr.getCb()!=null){fr.getCb().addedFavorite();}
                if (itemDB == null) {
                    itemDB = new DB_Favorite();
                    // A new row gets only the favorited bit; an existing row keeps its mine bit
                    // and gains the favorited bit.
                    itemDB.isFav=FAV_MASK_IS_FAV;
                }
                else {
                    itemDB.isFav |= FAV_MASK_IS_FAV;
                }
                // Uses the author's community id when present and -1 otherwise.
                long AuthorID=(temp.getAuteur()!=null && temp.getAuteur().getId_communaute()!=null)?temp.getAuteur().getId_communaute():-1;
                itemDB.setSynced(1);
                itemDB.setIgn_id(temp.getId());
                itemDB.setName(temp.getTitre());
                itemDB.setObjtype(temp.getType());
                itemDB.setAuthorID(AuthorID);
                // A new row is inserted here, so it already has an id when the image callback
                // saves it again.
                itemDB.Save();
                lObjects.add(temp);
                lFavorites.add(itemDB);
            }
        }
        if(fr.getObjMine()!=null && fr.getObjMine().getObjets()!=null){
            for ( SearchResult.object_info temp:fr.getObjMine().getObjets()) {
                // Matches against the snapshot loaded before the favorites loop, so rows inserted
                // by that loop are not found here.
                DB_Favorite itemDB = exists(temp,favs);
                if(fr.getCb()!=null){fr.getCb().addedFavorite();}
                if (itemDB == null) {
                    itemDB = new DB_Favorite();
                    // A new row gets only the mine bit; an existing row keeps its favorited bit
                    // and gains the mine bit.
                    itemDB.isFav=FAV_MASK_IS_MINE;
                }else{
                    itemDB.isFav |= FAV_MASK_IS_MINE;
                }
                long AuthorID=(temp.getAuteur()!=null && temp.getAuteur().getId_communaute()!=null)?temp.getAuteur().getId_communaute():-1;
                itemDB.setSynced(1);
                itemDB.setIgn_id(temp.getId());
                itemDB.setName(temp.getTitre());
                itemDB.setObjtype(temp.getType());
                itemDB.setAuthorID(AuthorID);
                itemDB.Save();
                // Compares only IGN ids already queued in this run, so an item that is in both
                // lists gets a single image download.
                boolean found=false;
                for (DB_Favorite f:lFavorites
                ) {
                    if(f.getIgn_id()==itemDB.ign_id){
                        found=true;
                        // The skipped item will have no download of its own to call
                        // hasPendingAdding(true), so the call is made here once instead.
                        if(fr.getCb()!=null){fr.getCb().hasPendingAdding(true);}
                        break;
                    }
                }
                if(!found) {
                    lObjects.add(temp);
                    lFavorites.add(itemDB);
                }
            }

        }
        // lObjects and lFavorites are filled in step, so the same index pairs a server item with
        // its row.
        int count=lObjects.size();
        for(int i=0;i<count;i++){
            SearchResult.object_info info=lObjects.get(i);
            DB_Favorite f= lFavorites.get(i);
            // Requests the image URL at 256 by 256.
            downloadFavorite(fr.getCtx(),info.getType(),info.getUrl_image(256,256),info,fr.getCb(),f);
        }
        // End sync: remove the favorites that are no longer on the server
        if(favs!=null){
            for (DB_Favorite item:favs
            ) {
                // A row still at 0 was in neither fetched list. Rows with the favorited bit are
                // removed only if the favorites fetch succeeded, and other rows only if the
                // authored fetch succeeded; for example, when the favorites fetch fails, stale
                // favorites stay.
                if(item.getSynced()==0 && ((item.isFav() && fr.getFavResult()) || (!item.isFav() && fr.getMineResult()))){
                    item.deleteFavorite();
                }
            }
        }
        // Without a callback the flag is not cleared here and is left to expire after five
        // seconds.
        if(fr.getCb()!=null && !fr.getCb().hasPendingAdding(false)) {
            fr.getCb().OnResult(true);
            setSyncFavoritesActive(false);
        }
    }

    /**
     * Linear search of the snapshot for an IGN-source row with the same IGN id and type; returns
     * the array's own instance, or null when there is no snapshot or no match.
     */
    private static DB_Favorite exists(SearchResult.object_info info, DB_Favorite[] favs){
        int ignID=info.getId();
        if(favs==null)
            return null;
        for (DB_Favorite item:favs) {
            if(item.getIgn_id()==ignID && item.getObjtype().equals(info.getType()) && item.getSource()==0)
                return item;
        }
        return null;
    }

    /**
     * Passes the clause and its arguments straight to SQLiteDatabase.delete; a null clause deletes
     * every row. Returns the number of rows removed.
     */
    public static int deleteFavorites(String where,String[] whereData){
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        return db.delete(TABLE_NAME,where,whereData);
    }

    // WeTrek Favorites Sync Methods

    /**
     * Sync WeTrek favorites (parcours and POIs) to local database
     */
    public static void syncWeTrekFavorites(Context ctx, OnSyncResult cb) {
        // Does not check or set the shared active flag used by syncFavorites. Waits two seconds,
        // continues even if interrupted, then starts the chain of tracks followed by POIs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // ignore
                }
                // First fetch parcours (tracks)
                fetchWeTrekParcours(ctx, cb);
            }
        }).start();
    }

    /**
     * Merges the user's WeTrek tracks into rows with source 1. The POI fetch always follows, after
     * both success and failure.
     */
    private static void fetchWeTrekParcours(Context ctx, OnSyncResult cb) {
        WeTrek.getInstance().getUserParcours(ctx, new Callback<WT_ParcourListResponse>() {
            @Override
            public void onResponse(Call<WT_ParcourListResponse> call, Response<WT_ParcourListResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    Gson gson = new Gson();
                    
                    // Get existing WeTrek parcours
                    DB_Favorite[] existingFavs = getAll(1, TYPE_TRACK, 0);
                    
                    // existingFavs comes from getAll with synced forced to 0. Matched rows are set
                    // to 1 in this loop, so the cleanup below removes only rows the response no
                    // longer lists.
                    for (WT_ParcourInfo parcour : response.body().getData()) {
                        // A skipped item's existing row is never matched, so it stays at 0 and is
                        // deleted in the cleanup.
                        if (parcour.getId_ign() == null) {
                            continue; // Skip parcours without IGN ID
                        }
                        
                        DB_Favorite fav = null;
                        
                        // Check if favorite already exists
                        if (existingFavs != null) {
                            for (DB_Favorite existing : existingFavs) {
                                // Matches on the WeTrek id, not on the IGN id.
                                if (existing.getWeTrekID() == parcour.getId()) {
                                    fav = existing;
                                    break;
                                }
                            }
                        }
                        
                        if (fav == null) {
                            fav = new DB_Favorite();
                        }
                        
                        // Map WeTrek parcour data to DB_Favorite
                        fav.setIgn_id(parcour.getId_ign().intValue());
                        // Every field is overwritten from the response, so local edits to an
                        // existing row are replaced.
                        fav.setName(parcour.getTitre());
                        fav.setObjtype(TYPE_TRACK);
                        fav.setObjInfo(gson.toJson(parcour));
                        fav.setSynced(1);
                        fav.setSource(1); // WeTrek source
                        fav.setWeTrekID(parcour.getId());
                        
                        // Set isFav flag correctly using bitmask
                        fav.isFav = 0; // Clear all flags first
                        // The flag bits are rebuilt from the response alone; the field was reset
                        // to 0 just above.
                        if (parcour.isFav()) {
                            fav.isFav |= FAV_MASK_IS_FAV; // Add favorite flag
                        }
                        // Sets the mine bit only when a user is signed in and their uid equals the
                        // author's user id; with no signed-in user, no row is marked as mine.
                        if (parcour.getAuteur() != null && parcour.getAuteur().getUserId() != null &&
                                FirebaseAuthManager.getInstance().getCurrentUser() != null &&
                                Objects.equals(parcour.getAuteur().getUserId(), FirebaseAuthManager.getInstance().getCurrentUser().getUid())) {
                            fav.isFav |= FAV_MASK_IS_MINE; // Add mine flag if authored by current user
                        }

                        // Set category from locomotions
                        StringBuilder categoryBuilder = new StringBuilder();
                        // Joins the activity names with ';'; for example, locomotions named Walk
                        // and Bike give "Walk;Bike".
                        if (parcour.getLocomotions() != null && !parcour.getLocomotions().isEmpty()) {
                            for (Locomotion loco : parcour.getLocomotions()) {
                                if (categoryBuilder.length() > 0) categoryBuilder.append(';');
                                categoryBuilder.append(loco.getActivityName());
                            }
                        }
                        // With no locomotions this is an empty string, so getCategory will try to
                        // read a category from objInfo when the row is saved.
                        fav.setCategory(categoryBuilder.toString());
                        
                        // Save favorite
                        fav.Save();
                        // Called once per saved item; OnResult comes only at the end of the POI
                        // fetch.
                        if (cb != null) cb.addedFavorite();
                    }
                    
                    // Clean up unused favorites
                    if (existingFavs != null) {
                        // Only rows left unmatched by the response are still at 0 here.
                        for (DB_Favorite existing : existingFavs) {
                            if (existing.getSynced() == 0) {
                                existing.deleteFavorite();
                            }
                        }
                    }
                }
                
                // After parcours sync, fetch POIs
                fetchWeTrekPois(ctx, cb);
            }

            // On a network failure, keeps the existing rows untouched and goes on to POIs.
            @Override
            public void onFailure(Call<WT_ParcourListResponse> call, Throwable t) {
                // Continue with POIs even if parcours fail
                fetchWeTrekPois(ctx, cb);
            }
        });
    }

    /**
     * Merges the user's WeTrek POIs in the same way as tracks and ends the chain. A response
     * reports success even when it was not successful, and only a network failure reports false.
     */
    private static void fetchWeTrekPois(Context ctx, OnSyncResult cb) {
        WeTrek.getInstance().getUserPois(ctx, new Callback<WT_PoiListResponse>() {
            @Override
            public void onResponse(Call<WT_PoiListResponse> call, Response<WT_PoiListResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    Gson gson = new Gson();
                    
                    // Get existing WeTrek POIs
                    DB_Favorite[] existingFavs = getAll(1, TYPE_POI, 0);
                    
                    for (WT_PoiInfo poi : response.body().getData()) {
                        // A skipped item's existing row stays at 0 and is removed in the cleanup
                        // below.
                        if (poi.getId_ign() == null) {
                            continue; // Skip POIs without IGN ID
                        }
                        
                        DB_Favorite fav = null;
                        
                        // Check if favorite already exists
                        if (existingFavs != null) {
                            for (DB_Favorite existing : existingFavs) {
                                // Matches on the WeTrek id, as for tracks.
                                if (existing.getWeTrekID() == poi.getId()) {
                                    fav = existing;
                                    break;
                                }
                            }
                        }
                        
                        if (fav == null) {
                            fav = new DB_Favorite();
                        }
                        
                        // Map WeTrek POI data to DB_Favorite
                        fav.setIgn_id(poi.getId_ign().intValue());
                        fav.setName(poi.getTitre());
                        fav.setObjtype(TYPE_POI);
                        fav.setObjInfo(gson.toJson(poi));
                        fav.setSynced(1);
                        fav.setSource(1); // WeTrek source
                        fav.setWeTrekID(poi.getId());
                        
                        // Set isFav flag correctly using bitmask
                        fav.isFav = 0; // Clear all flags first
                        // The bits were cleared just above, so both come only from this response.
                        if (poi.isFav()) {
                            fav.isFav |= FAV_MASK_IS_FAV; // Add favorite flag
                        }
                        // Same rule as for tracks: the mine bit needs a signed-in user whose uid
                        // equals the author's user id.
                        if (poi.getAuteur() != null && poi.getAuteur().getUserId() != null &&
                                FirebaseAuthManager.getInstance().getCurrentUser() != null &&
                                Objects.equals(poi.getAuteur().getUserId(), FirebaseAuthManager.getInstance().getCurrentUser().getUid())) {
                            fav.isFav |= FAV_MASK_IS_MINE; // Add mine flag if authored by current user
                        }

                        // Set category from category arrays
                        StringBuilder categoryBuilder = new StringBuilder();
                        // Prefers the list of category names joined with ';', and falls back to
                        // the name CategoryResMapPOI gives for the main category; with neither,
                        // the category stays empty.
                        if (poi.getCategories() != null && !poi.getCategories().isEmpty()) {
                            for (WT_Category cat : poi.getCategories()) {
                                if (categoryBuilder.length() > 0) categoryBuilder.append(';');
                                categoryBuilder.append(cat.getCategoriePoiName());
                            }
                        } else if (poi.getCategory() != null) {
                            // Use main category for POI
                            categoryBuilder.append(CategoryResMapPOI.getActivityName(poi.getCategory()));
                        }
                        fav.setCategory(categoryBuilder.toString());
                        
                        // Save favorite
                        fav.Save();
                        // Counted per saved POI, as for tracks.
                        if (cb != null) cb.addedFavorite();
                    }
                    
                    // Clean up unused favorites
                    if (existingFavs != null) {
                        // Deletes WeTrek POI rows the response did not list, when the response was
                        // successful.
                        for (DB_Favorite existing : existingFavs) {
                            if (existing.getSynced() == 0) {
                                existing.deleteFavorite();
                            }
                        }
                    }
                }
                
                // Reached after a successful or an unsuccessful response, so the result here is
                // always true.
                if (cb != null) {
                    cb.OnResult(true);
                }
            }

            // Only a network failure of the POI call reports false; a failed track call earlier is
            // not reflected in the result.
            @Override
            public void onFailure(Call<WT_PoiListResponse> call, Throwable t) {
                if (cb != null) {
                    cb.OnResult(false);
                }
            }
        });
    }


}
