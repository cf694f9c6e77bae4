/*
 * Keeps a local store of followed and suggested communities: one SQLite row per community holds
 * its identifiers, name, image URL, suggested rank and source, while the info, route and POI JSON
 * live in private files keyed by the community id. Instances are read through fillData, which
 * builds each row and then loads its files, and are written back through Save, which inserts or
 * updates the row and rewrites the three files. syncCommunes gathers communities from the IGN
 * client, the WeTrek service and the Firebase suggestions into a list to refresh and a list
 * already current. It ends in CompletedCommuneSync, which prunes rows missing from those lists
 * when the caller asks and saves the rest. A static flag and timestamp stop sync runs from
 * overlapping or repeating within two seconds, and separate helpers fetch a single community for
 * display, preferring the stored copy.
 */
package lanmelia.ignrando.DB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePoiResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePutDelResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteRouteResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautesInfoCollection;
import lanmelia.ignrando.APIS.IGN.Models.Client.Info;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Communaute;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.SuggestedCommunities;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.AsyncExecute;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.objects.NQToast;

/**
 * Each instance mirrors one table row. id is -1 until the row is inserted, and ign_id and
 * wetrek_id are -1 when the community has no such id.
 */
public class DB_Commune {


    public static final String WETREK_MY_COMMUNITY_ID="WeTrekMyCommunityID";

    /**
     * Values stored in the source column. CompletedCommuneSync treats a null source like
     * SOURCE_IGN when it prunes.
     */
    public static final int SOURCE_IGN = 1;
    public static final int SOURCE_WETREK = 2;

    static final String TABLE_NAME = "Communes";
    static final String COLUMN_ID = "id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_IGN_ID = "ign_id";
    /**
     * The objinfo, routes and pois columns are always written as empty strings by insertCommune
     * and updateCommune, and fillData never selects them; the real content lives in the files
     * named by getFileName.
     */
    static final String COLUMN_INFO = "objinfo";
    static final String COLUMN_ROUTES = "routes";
    static final String COLUMN_POIS="pois";
    static final String COLUMN_SUGGESTED = "suggested";
    static final String COLUMN_IMAGE_URL="imageurl";
    static final String COLUMN_WETREK_ID="wetrek_id";
    static final String COLUMN_SOURCE="source";

    /**
     * getCommuneByID matches ID_TYPE_IGN against ign_id and ID_TYPE_WETREK against wetrek_id; any
     * other value, ID_TYPE_DB included, matches the row id.
     */
    public static final String ID_TYPE_IGN="IGN";
    public static final String ID_TYPE_WETREK="WeTrek";
    public static final String ID_TYPE_DB="DB";

    /**
     * Columns carry no NOT NULL, so ign_id, wetrek_id, suggested and source may be NULL; fillData
     * maps NULL ids to -1 and NULL suggested or source to null.
     */
    static final public String CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NAME + " TEXT, " +
            COLUMN_IGN_ID + " INT, " +
            COLUMN_WETREK_ID + " INT, " +
            COLUMN_INFO + " TEXT, "+
            COLUMN_ROUTES+" TEXT, "+
            COLUMN_POIS+" TEXT, "+
            COLUMN_SUGGESTED + " INT, "+
            COLUMN_IMAGE_URL+" TEXT, "+
            COLUMN_SOURCE+" INT "+

            ")";

    /**
     * Row id in the table; a negative value makes Save insert. Resetting it to -1 on a loaded
     * instance makes the next Save create a second row instead of updating this one.
     */
    private int id;
    /**
     * Also names the content files of communes that are not WeTrek.
     */
    private long ign_id;
    /**
     * A positive value marks the commune as WeTrek (see isWeTrek) and switches its file names to
     * the WT prefix.
     */
    private long wetrek_id;
    private String name;
    /**
     * JSON of a CommunauteInfoResult; empty until it is read from file or downloaded.
     */
    private String objInfo="";
    private String imageUrl="";
    /**
     * routes and pois hold the JSON of a CommunauteRouteResult and a CommunautePoiResult;
     * getRoutes and getPois parse them on demand.
     */
    private String routes;
    private String pois;
    /**
     * null for a followed (regular) commune; otherwise the position of its id in the Firebase
     * suggestion list, set by addSuggestedForUpdate. A non-null value also adds an "s" suffix to
     * the file names.
     */
    private Integer suggested=null;
    /**
     * SOURCE_IGN, SOURCE_WETREK, or null when unknown.
     */
    private Integer source=null;

    /**
     * suggestedCommune is the stored instance when the info came from the local table, and null
     * when it came straight from the network.
     */
    public interface OnCommuneResult {
        public void OnResult(CommunauteInfoResult comInfo, DB_Commune suggestedCommune);
        public void OnFailed(String error);
    }

    /**
     * Called only by fillData, which passes empty strings for the content and fills it afterwards
     * through setValues. objInfo goes through setObjInfo, so the logging rule there applies.
     */
    private DB_Commune(int id, String name, int ign_id, int wetrek_id, String objInfo, String routes, String pois, Integer suggested, String imageurl, Integer source){
        this.id=id;
        this.routes=routes;
        this.name=name;
        this.pois=pois;
        this.ign_id=ign_id;
        this.wetrek_id=wetrek_id;
        setObjInfo(objInfo);
        this.suggested=suggested;
        this.imageUrl=imageurl;
        this.source=source;
    }

    /**
     * A fresh, unsaved commune: id -1 so Save inserts, no external ids, empty content, regular
     * rather than suggested, and no source.
     */
    public DB_Commune(){
        this.id=-1;
        this.ign_id=-1;
        this.wetrek_id=-1;
        this.objInfo="";
        this.routes="";
        this.pois="";
        this.imageUrl="";
        this.suggested=null;
        this.source = null;
    }

    /**
     * Loads the three content files into this instance. The ids and the suggested state must
     * already be set, because they choose the file names; a missing file gives an empty string.
     */
    public void setValues(Context ctx){
        this.routes = readFileContents(ctx, "routes", (getSuggested() != null));
        this.pois = readFileContents(ctx, "pois", (getSuggested() != null));
        setObjInfo(readFileContents(ctx, "objinfo", (getSuggested() != null)));
    }

    /**
     * Only a positive wetrek_id counts; the default -1 and 0 do not. A commune that has both ids
     * therefore uses its WeTrek id for its files.
     */
    public boolean isWeTrek(){
        return wetrek_id>0;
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

    public void setName(String name) {
        this.name = name;
    }

    public long getIgn_id() {
        return ign_id;
    }

    public void setIgn_id(long ign_id) {
        this.ign_id = ign_id;
    }

    public long getWetrek_id() {
        return wetrek_id;
    }

    public void setWetrek_id(long wetrek_id) {
        this.wetrek_id = wetrek_id;
    }

    public String getObjInfo() {
        return objInfo;
    }

    /**
     * Besides storing the value, it writes it to the debug log when wetrek_id is below -1; usual
     * ids, -1 or positive, are not logged.
     */
    public void setObjInfo(String objInfo) {
        if(wetrek_id<-1)
            Log.d("myCommune_WeTrek",objInfo);

        this.objInfo = objInfo;
    }

    public String getRoutesJson() {
        return routes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Parses routes on every call. Gson returns null for an empty string, so a commune with no
     * routes file gives null rather than an empty array.
     */
    public SearchResult.object_info[] getRoutes() {
        CommunauteRouteResult r= new Gson().fromJson(routes,CommunauteRouteResult.class);
        if(r!=null)
             return r.getParcours();
         return null;
    }

    public void setRoutes(String routes) {
        this.routes = routes;
    }

    public String getPoisJson() {
        return pois;
    }

    public Integer getSuggested() {
        return suggested;
    }

    public void setSuggested(Integer suggested) {
        this.suggested = suggested;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    /**
     * Same on-demand parsing as getRoutes, applied to the pois JSON.
     */
    public SearchResult.object_info[] getPois() {

        CommunautePoiResult r= new Gson().fromJson(pois,CommunautePoiResult.class);
        if(r!=null)
            return r.getPois();
        return null;
    }

    public void setPois(String pois) {
        this.pois = pois;
    }

    /**
     * Chooses insert or update by id. A negative id inserts a row and keeps the returned row id,
     * cast to int; otherwise the row with this id is updated. Both paths rewrite the three files.
     * Example: new DB_Commune().Save inserts and sets id to, say, 7, and a second Save updates row
     * 7. If SQLite rejects the insert it returns -1, so id stays negative and the next Save tries
     * to insert again.
     */
    public void Save(Context ctx){
        if (id < 0)
        {
            id=(int)insertCommune(ctx,this);
        }
        else
            updateCommune(ctx);
    }

    /**
     * Boolean form of the lookup: true matches ign_id, false matches the row id.
     */
    @Deprecated
    public static DB_Commune getCommuneByID(Context ctx, long ID, boolean IGN_ID, int suggested){
        return getCommuneByID(ctx,ID,IGN_ID ? ID_TYPE_IGN : ID_TYPE_DB,suggested);
    }

    /**
     * suggested picks the state: 0 matches only regular rows, 1 only suggested rows, and any other
     * value (callers pass -1) matches both. Example: ID_TYPE_WETREK with suggested 1 gives the
     * clause "wetrek_id=? AND (suggested IS NOT NULL)". Returns the first row in fillData order,
     * or null when the helper singleton is missing or no row matches.
     */
    public static DB_Commune getCommuneByID(Context ctx, long ID, String ID_TYPE, int suggested){
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        String where=ID_TYPE_IGN.equals(ID_TYPE) ? COLUMN_IGN_ID : (ID_TYPE_WETREK.equals(ID_TYPE) ? COLUMN_WETREK_ID : COLUMN_ID);
        where+="=?";
        if(suggested==0){
            where+=" AND ("+COLUMN_SUGGESTED+" IS NULL)";
        }
        else if(suggested==1)
            where+=" AND ("+COLUMN_SUGGESTED+" IS NOT NULL)";

        // The id goes in as a bound argument, not concatenated into the clause.
        ArrayList<DB_Commune> communes=fillData(ctx,db,where,new String[]{String.valueOf(ID)});
        if(communes!=null && communes.size()>0)
            return communes.get(0);
        return null;
    }

    /**
     * Example: id "123", type "routes", suggested gives "Commune_123_routess.txt"; a WeTrek
     * commune with wetrek_id 45, type "objinfo", not suggested, gives "Commune_WT45_objinfo.txt".
     * The suffix keeps a suggested copy and a regular copy of the same community in separate
     * files.
     */
    private static String getFileName(String ign_id, String type,boolean isSuggested){
        return "Commune_"+ign_id+"_"+type+(isSuggested ? "s" : "")+".txt";
    }

    /**
     * Writes the content to app-private storage, replacing any earlier file, and returns its file
     * URL; the callers here ignore the return value. Write errors are printed and otherwise
     * ignored, and the URL is still computed.
     */
    private String saveFileContents(Context ctx,String type, String contents,boolean isSuggested){
        String fileUrl="";
        // WeTrek communes are keyed as "WT" plus their WeTrek id, so they cannot share a name with
        // an IGN id of the same number.
        String ignId=isWeTrek() ? "WT"+wetrek_id : String.valueOf(ign_id);
        String filename=getFileName(ignId,type,isSuggested);

        FileOutputStream outputStream= null;
        try {
            outputStream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            // Encoded as UTF-8, the charset readFileContents decodes with.
            outputStream.write(contents.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fileUrl= ctx.getFileStreamPath(filename).toURI().toURL().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return fileUrl;
    }

    /**
     * Removes one content file if it exists. The suggested flag must match the one used when the
     * file was written, or the other file is targeted.
     */
    private void deleteFile(Context ctx,String type, boolean isSuggested){
        String ignId=isWeTrek() ? "WT"+wetrek_id : String.valueOf(ign_id);
        String filename=getFileName(ignId,type,isSuggested);
        try {
            File file=ctx.getFileStreamPath(filename);
            if(file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the whole file as UTF-8 and joins its lines without separators. A missing file or a
     * read error gives an empty string, which callers treat as no content.
     */
    private String readFileContents(Context ctx, String type, boolean isSuggested){

        String contents="";
        String ignId=isWeTrek() ? "WT"+wetrek_id : String.valueOf(ign_id);
        String filename=getFileName(ignId,type,isSuggested);

        try {
            FileInputStream inputStream = ctx.openFileInput(filename);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                contents=stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }

    /**
     * Runs the query, builds one instance per row and loads its content files; only the metadata
     * columns are selected. Rows are ordered by suggested then name, and SQLite sorts NULL first,
     * so regular communes come before suggested ones, which follow their rank. Returns null rather
     * than an empty list when there are no rows or the cursor fails.
     */
    private static ArrayList<DB_Commune> fillData(Context ctx, SQLiteDatabase db, String where, String[] args) {

        Cursor cc = db.query( TABLE_NAME, new String[]{COLUMN_ID,COLUMN_NAME,COLUMN_IGN_ID,COLUMN_WETREK_ID,COLUMN_SUGGESTED,COLUMN_IMAGE_URL, COLUMN_SOURCE},where, args, null, null, COLUMN_SUGGESTED+","+COLUMN_NAME, null);
        if(cc==null)
            return null;

        try {
            // An empty result closes the cursor and returns null, so callers check for null as
            // well as for size.
            if (!cc.moveToFirst()) {
                cc.close();
                return null;
            }
        } catch (Exception e) {
            cc.close();
            return null;
        }

        ArrayList<DB_Commune> communes=null;

        try {
            communes = new ArrayList<>();
        }
        catch (Exception e)
        {
            cc.close();
            return null;

        }
        try {
            do {
                // A row whose reading throws is skipped silently and the loop goes on to the next.
                try {
                    int id = cc.getInt(DBMapsHelper.ColumnIdx(cc,COLUMN_ID));
                    String name = cc.getString(DBMapsHelper.ColumnIdx(cc,COLUMN_NAME));
                    // NULL ids become -1, the same marker the default constructor uses.
                    int ign = cc.isNull(DBMapsHelper.ColumnIdx(cc,COLUMN_IGN_ID)) ? -1 : cc.getInt(DBMapsHelper.ColumnIdx(cc,COLUMN_IGN_ID));
                    int wt_id =  cc.isNull(DBMapsHelper.ColumnIdx(cc,COLUMN_WETREK_ID)) ? -1 : cc.getInt(DBMapsHelper.ColumnIdx(cc,COLUMN_WETREK_ID));
                    DB_Commune commune = new DB_Commune(id, name, ign, wt_id,"","","", cc.isNull(DBMapsHelper.ColumnIdx(cc,COLUMN_SUGGESTED)) ? null : cc.getInt(DBMapsHelper.ColumnIdx(cc,COLUMN_SUGGESTED)), cc.isNull(DBMapsHelper.ColumnIdx(cc,COLUMN_IMAGE_URL)) ? null : cc.getString(DBMapsHelper.ColumnIdx(cc,COLUMN_IMAGE_URL)), cc.isNull(DBMapsHelper.ColumnIdx(cc,COLUMN_SOURCE)) ? null : cc.getInt(DBMapsHelper.ColumnIdx(cc,COLUMN_SOURCE)));
                    // Must come after construction: the file names depend on the ids and suggested
                    // state just read.
                    commune.setValues(ctx);
                    communes.add(commune);
                }
                    catch (Exception e) { }
            } while (cc.moveToNext());
        }
        catch (Exception e)
        {
            cc.close();
            return null;
        }
        cc.close();
        return communes;
    }

    /**
     * All rows without a filter, in fillData order, or null when the table is empty or the helper
     * singleton is missing.
     */
    public static DB_Commune[] getAll(Context ctx) {
        if(DBMapsHelper.getInstance()==null)
            return null;
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        ArrayList<DB_Commune> communes=fillData(ctx,db,null,null);

        if(communes!=null && communes.size()>0)
            return communes.toArray(new DB_Commune[0]);
        return null;
    }

    /**
     * Inserts the metadata row and writes the three content files. suggested and source are put
     * only when non-null, so their columns stay NULL for regular or unsourced communes. Returns
     * the new row id, or -1 if SQLite rejects the insert; the files are written either way.
     */
    public static long insertCommune(Context ctx, DB_Commune commune) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, commune.getName());
        values.put(COLUMN_IGN_ID,commune.getIgn_id());
        values.put(COLUMN_WETREK_ID,commune.getWetrek_id());
        values.put(COLUMN_INFO,"");
        values.put(COLUMN_ROUTES,"");
        values.put(COLUMN_POIS,"");
        values.put(COLUMN_IMAGE_URL,commune.getImageUrl());
        if(commune.getSuggested()!=null)
            values.put(COLUMN_SUGGESTED,commune.getSuggested());
        if(commune.getSource()!=null)
            values.put(COLUMN_SOURCE,commune.getSource());
        // Inserting Row
        long commune_Id = db.insert(TABLE_NAME, null, values);
        // Files are keyed by the external id and the suggested state, not by the row id, so two
        // rows that share those values also share files.
        commune.saveFileContents(ctx,"objinfo",commune.getObjInfo(),commune.getSuggested() != null);
        commune.saveFileContents(ctx,"routes",commune.getRoutesJson(),commune.getSuggested() != null);
        commune.saveFileContents(ctx,"pois",commune.getPoisJson(),commune.getSuggested() != null);
        return commune_Id;
    }

    /**
     * Updates the row whose id matches this instance and rewrites its files. A null suggested or
     * source omits the key, which leaves the stored column unchanged instead of clearing it.
     * Returns the number of rows updated, 0 when no row has this id.
     */
    public long updateCommune(Context ctx) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_IGN_ID,getIgn_id());
        values.put(COLUMN_WETREK_ID,getWetrek_id());
        values.put(COLUMN_INFO,"");
        values.put(COLUMN_ROUTES,"");
        values.put(COLUMN_POIS,"");
        values.put(COLUMN_IMAGE_URL, getImageUrl());
        if(this.getSuggested()!=null)
            values.put(COLUMN_SUGGESTED,this.getSuggested());
        if(this.getSource()!=null)
            values.put(COLUMN_SOURCE,this.getSource());
        // updating row with given id
        long num = db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
        saveFileContents(ctx,"objinfo",getObjInfo(),this.getSuggested() != null);
        saveFileContents(ctx,"routes",getRoutesJson(),this.getSuggested() != null);
        saveFileContents(ctx,"pois",getPoisJson(),this.getSuggested() != null);
        return num;
    }

    /**
     * Removes the row by row id, then the three files named from the current ids and suggested
     * state.
     */
    public void delete(Context ctx) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = ?",
                new String[] { String.valueOf(getId()) });
        deleteFile(ctx,"objinfo",this.getSuggested() != null);
        deleteFile(ctx,"routes",this.getSuggested() != null);
        deleteFile(ctx,"pois", this.getSuggested() != null);
    }

    /**
     * Deletes every row with this ign_id, regular and suggested alike, and leaves their content
     * files on disk.
     */
    public static void deleteFromIGNID(int ignId) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_IGN_ID + " = ?", new String[] { String.valueOf(ignId)});
    }

    /**
     * Caller hooks for one sync run. updateAll decides whether CompletedCommuneSync prunes stored
     * rows that are missing from the fetched lists. forceUpdate decides whether communes already
     * stored go to the refresh list or the already-current list, and OnResult reports the end of
     * the run.
     */
    public interface OnSyncResult {
        public boolean updateAll();
        public boolean forceUpdate();
        public void OnResult(boolean success);
        public void addedFavorite();
        public boolean hasPendingAdding(boolean hasPendiing);

    }

    /**
     * Set when syncCommunes accepts a run. Cleared by CompletedCommuneSync, and also by the
     * wrapper callback of a single-commune run; while set, further runs are refused.
     */
    private static boolean syncFavoritesCommunesActive =false;
    /**
     * Time of the last accepted run; a full sync (info null) is refused within 2000 ms of it.
     */
    private static long lastSyncFavoritesCommunes=0;

    public static boolean isSyncFavoritesCommunesActive() {
        return syncFavoritesCommunesActive;
    }

    /**
     * Receives the WeTrek communes to refresh. When a callback is given it is called once, with an
     * empty list if WeTrek is unavailable, the user is not signed in, or the request fails.
     */
    private interface WeTrekSyncCallback {
        void onWeTrekSyncComplete(ArrayList<DB_Commune> weTrekCommunes);
    }

    /**
     * Fetches the user's WeTrek communities and turns each into a DB_Commune to refresh. A new
     * instance is built when no regular row holds that WeTrek id; a stored one is reused only when
     * forceUpdate is set and is otherwise left out. Instances are filled in memory with name,
     * image, source and info JSON, but are not saved here.
     */
    private static void syncWeTrekCommunes(Context ctx, boolean forceUpdate, WeTrekSyncCallback callback) {
        if (WeTrek.getInstance() == null || !FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()) {
            if(callback != null) {
                callback.onWeTrekSyncComplete(new ArrayList<>());
            }
            return;
        }

        final ArrayList<DB_Commune> weTrekCommunes = new ArrayList<>();
        // A one-element array so the anonymous Runnable can change it. It counts outstanding
        // requests, here the single favorites call, and the callback fires when the count reaches
        // 0.
        final int[] pendingCalls = {1}; // Counter for pending API calls

        // Run at the end of both the success path and the failure path, so the count always drops
        // for the one request.
        Runnable checkCompletion = new Runnable() {
            @Override
            public void run() {
                synchronized (pendingCalls) {
                    pendingCalls[0]--;
                    if (pendingCalls[0] == 0 && callback != null) {
                        callback.onWeTrekSyncComplete(weTrekCommunes);
                    }
                }
            }
        };

        WeTrek.getInstance().getFavoriteCommunes(ctx, new Callback<WT_CommunauteListResponse>() {
            @Override
            public void onResponse(Call<WT_CommunauteListResponse> call, Response<WT_CommunauteListResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    for (WT_Communaute wt_communaute : response.body().getData()) {
                        // Entries without an id are skipped: the id keys both the row lookup and
                        // the file names.
                        if(wt_communaute.getId() == null)
                            continue;
                        // An entry not flagged as favorite is taken as the user's own community,
                        // and its id is recorded in AppSettings.
                        if(!wt_communaute.isFav()) {
                            // This is my personal community
                            AppSettings.getInstance().setMyCommuneWeTrekID(wt_communaute.getId());
                        }

                        // Find existing commune or create new one
                        DB_Commune commune = null;
                        // Reuses an instance already built from this response for the same WeTrek
                        // id before looking in the table.
                        synchronized (weTrekCommunes) {
                            for (DB_Commune e : weTrekCommunes)
                                if (e.isWeTrek() && e.getWetrek_id() == wt_communaute.getId()) {
                                    commune = e;
                                    break;
                                }
                        }

                        if (commune == null) {
                            // Only regular rows (suggested 0) are matched.
                            commune = DB_Commune.getCommuneByID(ctx, wt_communaute.getId(), ID_TYPE_WETREK, 0);
                        }

                        if (commune == null) {
                            commune = new DB_Commune();
                            commune.wetrek_id = wt_communaute.getId();
                        } else if (!forceUpdate) {
                            continue; // Skip if not forcing update and commune already exists
                        }

                        // Set commune properties
                        commune.name = wt_communaute.getNom() != null ? wt_communaute.getNom() : "Commune " + wt_communaute.getId();
                        // The image falls back to the avatar URL and then to an empty string; the
                        // name set before it falls back to "Commune " plus the id, e.g. "Commune
                        // 42".
                        commune.imageUrl = wt_communaute.getImageUrl() != null ? wt_communaute.getImageUrl() : (wt_communaute.getAvatarUrl() != null ? wt_communaute.getAvatarUrl() : "");
                        // Marks the commune as WeTrek-sourced, so CompletedCommuneSync checks it
                        // against the WeTrek id list rather than the IGN one.
                        commune.source = SOURCE_WETREK;

                        // Store additional WeTrek-specific info in objInfo
                        CommunauteInfoResult communauteInfo = wt_communaute.toCommunauteInfoResult();
                        // The WeTrek entry is converted to the IGN info model and stored as JSON,
                        // so objInfo parses the same way for both sources.
                        String jsonInfo = new Gson().toJson(communauteInfo);
                        commune.setObjInfo(jsonInfo);

                        synchronized (weTrekCommunes) {
                            weTrekCommunes.add(commune);
                        }
                    }
                }
                checkCompletion.run();
            }

            @Override
            public void onFailure(Call<WT_CommunauteListResponse> call, Throwable t) {
                Log.d("COMMUNES", "WeTrek getCommunes failed: " + t.getMessage());
                checkCompletion.run();
            }
        });
    }

    /**
     * Entry point of a sync run. It answers OnResult(false) when offline, when a run is active,
     * when neither IGN nor WeTrek is usable, or when a full sync began under 2000 ms ago; a
     * single-commune sync (info non-null) skips the time check. Otherwise it marks the run active,
     * collects communes from the IGN followed list, the personal community, WeTrek and the
     * Firebase suggestions, and passes the lists to PerformSyncCommune.
     */
    public static void syncCommunes(Context ctx, CommunauteInfoResult info, OnSyncResult cb) {
        Info customerInfo = IGNConfiguration.getCustomer_info();
        // IGN needs both customer info and the client singleton; WeTrek needs a user signed in
        // with credentials.
        boolean hasIGN = (customerInfo != null && Client.getInstance() != null);
        boolean hasWeTrek = (FirebaseAuthManager.getInstance() != null &&
                FirebaseAuthManager.getInstance().isUserSignedInWithCredentials());

        // Example: a full sync at time t followed by another at t+1500 ms gets false; one at
        // t+2500 ms proceeds, provided the first run has already cleared the active flag.
        if (!Network.isNetworkAvailable(ctx) || syncFavoritesCommunesActive || (!hasIGN && !hasWeTrek)
                || (info == null && System.currentTimeMillis() - lastSyncFavoritesCommunes < 2000)) {
            if (cb != null)
                cb.OnResult(false);
            return;
        }

        Log.d("COMMUNES", "syncCommunes");
        syncFavoritesCommunesActive = true;
        // Set before any request, so a second call that arrives while callbacks are pending is
        // refused.
        lastSyncFavoritesCommunes = System.currentTimeMillis();

        // Read once and reused by every branch below; a null cb means no forced refresh.
        final boolean forceUpdate = (cb != null && cb.forceUpdate());

        // The commune is loaded if stored, or else built in memory, and passed straight on. If
        // updateAll() is true, CompletedCommuneSync treats it as the complete list of IGN communes
        // and prunes the other regular IGN rows.
        if (info != null) {
            // Handle single IGN commune sync
            final ArrayList<DB_Commune> syncedCommunes = new ArrayList<>();
            // Only a regular row is looked up; a suggested copy of the same id is not reused here.
            final DB_Commune storedCommune = DB_Commune.getCommuneByID(ctx, info.getIgn_id(), ID_TYPE_IGN, 0);
            final DB_Commune commune = storedCommune != null ? storedCommune : new DB_Commune();
            commune.ign_id = info.getIgn_id();
            commune.name = info.getCommunaute().getNom();
            syncedCommunes.add(commune);
            // The wrapper forwards each hook to cb, tolerating null, and clears the active flag
            // after OnResult. Nothing is downloaded on this path: the single commune goes in as
            // to-sync and CompletedCommuneSync saves it.
            PerformSyncCommune(ctx, syncedCommunes, new ArrayList<>(), new OnSyncResult() {
                @Override
                public boolean updateAll() {
                    return cb != null && cb.updateAll();
                }

                @Override
                public void OnResult(boolean success) {
                    if (cb != null)
                        cb.OnResult(success);
                    // By the time this runs, CompletedCommuneSync has already cleared the flag,
                    // because it posts OnResult before clearing it.
                    syncFavoritesCommunesActive = false;
                }

                @Override
                public void addedFavorite() {
                    if (cb != null)
                        cb.addedFavorite();
                }

                @Override
                public boolean hasPendingAdding(boolean hasPendingAdding) {
                    if (cb != null)
                        return cb.hasPendingAdding(hasPendingAdding);
                    return false;
                }

                @Override
                public boolean forceUpdate() {
                    return cb != null && cb.forceUpdate();
                }
            });
        } else {
            // Sync from both IGN and WeTrek APIs
            if (hasIGN) {
                // Full sync: the followed list is fetched first, then WeTrek is fetched and
                // merged, so IGN and WeTrek results end in one PerformSyncCommune call.
                Client.getInstance().getFollowedCommunautes(new Callback<CommunautesInfoCollection>() {
                    @Override
                    public void onResponse(Call<CommunautesInfoCollection> call, Response<CommunautesInfoCollection> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body() != null) {
                                CommunautesInfoCollection communautes = response.body();
                                ArrayList<DB_Commune> syncingCommunes = new ArrayList<>();
                                ArrayList<DB_Commune> syncedCommunes = new ArrayList<>();

                                // Handle personal community (only for IGN)
                                if (IGNConfiguration.getCustomer_info() != null && IGNConfiguration.getMyCommune().length() > 0) {
                                    Long myCommuneID = Long.parseLong(IGNConfiguration.getMyCommune());
                                    DB_Commune commune = DB_Commune.getCommuneByID(ctx, myCommuneID.intValue(), true, 0);
                                    DB_Commune suggestedCommune = DB_Commune.getCommuneByID(ctx, myCommuneID.intValue(), true, 1);

                                    // Not yet a regular row: the suggested copy is reused if there
                                    // is one, otherwise a placeholder row named from the customer
                                    // info is created. Either way the commune is saved now and
                                    // listed for refresh.
                                    if (commune == null) {
                                        boolean requestDl = true;
                                        if (suggestedCommune != null) {
                                            // Transfer from suggested to regular
                                            requestDl = false;
                                            // Clearing suggested and the id turns the suggested
                                            // copy into a new regular row on Save. The suggested
                                            // row itself stays in the table, and its files keep
                                            // the "s" suffix.
                                            suggestedCommune.setSuggested(null);
                                            suggestedCommune.setId(-1);
                                            suggestedCommune.Save(ctx);
                                            syncingCommunes.add(suggestedCommune);
                                        }
                                        if (requestDl) {
                                            commune = new DB_Commune();
                                            commune.setIgn_id(myCommuneID.intValue());
                                            commune.setName(IGNConfiguration.getCustomer_info().getInfo().getNom());
                                            commune.setSource(SOURCE_IGN);
                                            commune.Save(ctx);
                                            syncingCommunes.add(commune);
                                        }
                                    } else {
                                        // An existing row is tagged SOURCE_IGN in memory only; the
                                        // change is written when CompletedCommuneSync saves the
                                        // lists.
                                        if (commune.getSource() == null || commune.getSource() != SOURCE_IGN) {
                                            commune.setSource(SOURCE_IGN);
                                        }
                                        // With forceUpdate the stored commune goes on the refresh
                                        // list; otherwise it counts as already current.
                                        if (forceUpdate)
                                            syncingCommunes.add(commune);
                                        else
                                            syncedCommunes.add(commune);
                                    }
                                }

                                // Handle other IGN communes
                                for (CommunautesInfoCollection.CommunautesInfo communauteInfo : communautes.getCommunautes()) {
                                    // Same regular and suggested handling as the personal
                                    // community, applied to each followed community; new rows also
                                    // take their image URL from the list entry.
                                    DB_Commune commune = DB_Commune.getCommuneByID(ctx, communauteInfo.getId(), true, 0);
                                    DB_Commune suggestedCommune = DB_Commune.getCommuneByID(ctx, communauteInfo.getId(), true, 1);

                                    if (commune == null) {
                                        boolean requestDl = true;
                                        if (suggestedCommune != null) {
                                            // Transfer from suggested to regular
                                            requestDl = false;
                                            suggestedCommune.setSuggested(null);
                                            suggestedCommune.setId(-1);
                                            suggestedCommune.Save(ctx);
                                            syncingCommunes.add(suggestedCommune);
                                        }
                                        if (requestDl) {
                                            commune = new DB_Commune();
                                            commune.setIgn_id(communauteInfo.getId());
                                            commune.setName(communauteInfo.getNom());
                                            commune.imageUrl = communauteInfo.getUrl();
                                            commune.setSource(SOURCE_IGN);
                                            commune.Save(ctx);
                                            syncingCommunes.add(commune);
                                        }
                                    } else {
                                        if (commune.getSource() == null || commune.getSource() != SOURCE_IGN) {
                                            commune.setSource(SOURCE_IGN);
                                        }
                                        if (forceUpdate)
                                            syncingCommunes.add(commune);
                                        else
                                            syncedCommunes.add(commune);
                                    }
                                }

                                Log.d("COMMUNES", "IGN sync complete. syncingCommunes=" + syncingCommunes.size() + ", syncedCommunes=" + syncedCommunes.size());
                                // Sync WeTrek communes and then proceed
                                syncWeTrekCommunes(ctx, forceUpdate, new WeTrekSyncCallback() {
                                    @Override
                                    public void onWeTrekSyncComplete(ArrayList<DB_Commune> weTrekCommunes) {
                                        Log.d("COMMUNES", "WeTrek sync complete. weTrekCommunes=" + weTrekCommunes.size());
                                        // WeTrek communes always join the to-sync list; on this
                                        // path none go to the already-current list.
                                        syncingCommunes.addAll(weTrekCommunes);
                                        Log.d("COMMUNES", "After merge. Total syncingCommunes=" + syncingCommunes.size() + ", syncedCommunes=" + syncedCommunes.size());
                                        // addSuggestedForUpdate and PerformSyncCommune are handed
                                        // to AsyncExecute as its first and last steps. Both get
                                        // the same two lists, which addSuggestedForUpdate extends
                                        // with the suggested communities.
                                        AsyncExecute.Execute(() -> addSuggestedForUpdate(ctx, forceUpdate, syncingCommunes, syncedCommunes), null, () -> PerformSyncCommune(ctx, syncingCommunes, syncedCommunes, cb));
                                    }
                                });
                            }
                        } else {
                            // IGN failed, try WeTrek only
                            syncWeTrekCommunes(ctx, forceUpdate, new WeTrekSyncCallback() {
                                @Override
                                public void onWeTrekSyncComplete(ArrayList<DB_Commune> weTrekCommunes) {
                                    AsyncExecute.Execute(() -> addSuggestedForUpdate(ctx, forceUpdate, new ArrayList<>(weTrekCommunes), new ArrayList<>()), null, () -> PerformSyncCommune(ctx, new ArrayList<>(weTrekCommunes), new ArrayList<>(), cb));
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<CommunautesInfoCollection> call, Throwable t) {
                        // IGN failed, try WeTrek only
                        syncWeTrekCommunes(ctx, forceUpdate, new WeTrekSyncCallback() {
                            @Override
                            public void onWeTrekSyncComplete(ArrayList<DB_Commune> weTrekCommunes) {
                                // When IGN fails and WeTrek returns nothing, only the suggestions
                                // are refreshed, on a new thread through updateSuggested.
                                if (!weTrekCommunes.isEmpty()) {
                                    AsyncExecute.Execute(() -> addSuggestedForUpdate(ctx, forceUpdate, new ArrayList<>(weTrekCommunes), new ArrayList<>()), null, () -> PerformSyncCommune(ctx, new ArrayList<>(weTrekCommunes), new ArrayList<>(), cb));
                                } else {
                                    // Update suggested if no favorites
                                    updateSuggested(ctx, forceUpdate, cb);
                                }
                            }
                        });
                    }
                });
            } else {
                // Only WeTrek available
                syncWeTrekCommunes(ctx, forceUpdate, new WeTrekSyncCallback() {
                    @Override
                    public void onWeTrekSyncComplete(ArrayList<DB_Commune> weTrekCommunes) {
                        AsyncExecute.Execute(() -> addSuggestedForUpdate(ctx, forceUpdate, new ArrayList<>(weTrekCommunes), new ArrayList<>()), null, () -> PerformSyncCommune(ctx, new ArrayList<>(weTrekCommunes), new ArrayList<>(), cb));
                    }
                });
            }
        }
    }

    /**
     * Deletes every stored commune one at a time through delete, so each row's files go too.
     */
    private static void deleteAllCommunes(Context ctx) {
        DB_Commune[] comms = getAll(ctx);
        for(DB_Commune c : comms)
            c.delete(ctx);
    }

    /**
     * Builds both lists from the Firebase suggestions alone on a new thread and completes the run
     * with them; no followed communes are involved.
     */
    private static void updateSuggested(final Context ctx, final boolean forceUpdate, final OnSyncResult cb) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<DB_Commune> syncingCommunes = new ArrayList<>();
                ArrayList<DB_Commune> syncedCommunes = new ArrayList<>();
                addSuggestedForUpdate(ctx, forceUpdate, syncingCommunes, syncedCommunes);
                PerformSyncCommune(ctx, syncingCommunes, syncedCommunes, cb);
            }
        });
        t.start();
    }

    /**
     * Adds the Firebase suggested communities to the lists, using each id's position in the list
     * as its suggested rank. It does nothing without IGN customer info or without suggestions, and
     * skips ids that are null or 0. Rows are saved as soon as they are created or reranked.
     */
    private static void addSuggestedForUpdate(Context ctx, boolean forceUpdate, ArrayList<DB_Commune> syncingCommunes, ArrayList<DB_Commune> syncedCommunes) {
        if(IGNConfiguration.getCustomer_info()==null)
            return;

        SuggestedCommunities suggestedCommunities=null;
        if(FireBaseDB.getInstance() != null)
            suggestedCommunities = FireBaseDB.getInstance().getSuggestedCommunitiesInfo();

        if(suggestedCommunities == null ||  suggestedCommunities.getIgnids() == null || suggestedCommunities.getIgnids().size() <= 0)
            return;
        int nbSuggested = suggestedCommunities.getIgnids().size();
        for(int i=0;i<nbSuggested;i++)
        {
            // Example: ids [0, 15, 27] skip index 0 and give 15 rank 1 and 27 rank 2, so fillData
            // orders them after the regular rows, by rank.
            Integer ign_id=suggestedCommunities.getIgnids().get(i);
            if(ign_id==null || ign_id == 0)
                continue;
            DB_Commune commune = DB_Commune.getCommuneByID(ctx,ign_id, true, 0);
            DB_Commune suggestedCommune = DB_Commune.getCommuneByID(ctx, ign_id, true, 1);
            // No suggested row yet. A brand-new id gets a placeholder row named "s" plus its rank,
            // e.g. "s1". An id already followed gets a suggested copy of its regular row, made by
            // resetting the id, and the regular row stays. Both go on the refresh list.
            if(suggestedCommune==null){
                if(commune==null) {
                    DB_Commune c =new DB_Commune();
                    c.setIgn_id(ign_id);
                    c.setName("s"+i);
                    c.setSuggested(i);
                    c.Save(ctx);
                    syncingCommunes.add(c);
                }
                else
                {
                    commune.setSuggested(i);
                    commune.setId(-1);
                    commune.Save(ctx);
                    syncingCommunes.add(commune);
                }
            }
            else
            {
                // An existing suggested row takes its current rank, which may have moved, and is
                // saved at once; it is refreshed only with forceUpdate.
                suggestedCommune.setSuggested(i);
                suggestedCommune.Save(ctx);
                if(forceUpdate)
                    syncingCommunes.add(suggestedCommune);
                else
                {
                    syncedCommunes.add(suggestedCommune);
                }
            }
        }
    }

    /**
     * One download step of the sync chain: fetch the info for this commune's IGN id, store it,
     * then fetch its image. On an empty body or a failure, the commune leaves the to-sync list
     * without being counted as synced, and the chain moves on. Each step removes exactly one
     * commune from the to-sync list, which is what ends the chain.
     */
    public static void downloadCommune(Context ctx, DB_Commune communeDB, ArrayList<DB_Commune> syncingCommunes, ArrayList<DB_Commune> syncedCommunes, OnSyncResult cb) {
        Client.getInstance().getCommunautesInfo(communeDB.getIgn_id(), new Callback<CommunauteInfoResult>() {
            @Override
            public void onResponse(Call<CommunauteInfoResult> call, Response<CommunauteInfoResult> response) {
                if (response.body() != null) {
                    String jsonInfo = new Gson().toJson(response.body());
                    // The body must carry a communaute object; its avatar URL drives the image
                    // step.
                    String imgUrl=response.body().getCommunaute().getAvatar_url();
                    communeDB.setObjInfo(jsonInfo);
                    // Saved before the image step, so the info is kept even if the image fails.
                    communeDB.Save(ctx);
                    downloadCommuneImage(ctx,communeDB,imgUrl, syncingCommunes,syncedCommunes,cb);
                } else {
                    syncingCommunes.remove(communeDB);
                    MoveToNextCommuneDnld(ctx, syncingCommunes, syncedCommunes, cb);
                }
            }

            @Override
            public void onFailure(Call<CommunauteInfoResult> call, Throwable t) {
                syncingCommunes.remove(communeDB);
                MoveToNextCommuneDnld(ctx, syncingCommunes, syncedCommunes, cb);
            }
        });
    }

    /**
     * Finishes one commune of the chain. It downloads the image under the commune's IGN id and
     * rewrites the info JSON so its image URL points at the saved copy. With no URL, or on
     * failure, the commune still moves from to-sync to synced with its info unchanged. The
     * rewritten info stays in memory until CompletedCommuneSync saves the synced list.
     */
    public static void downloadCommuneImage(Context ctx, DB_Commune communeDB, String imgurl, ArrayList<DB_Commune> forSynch, ArrayList<DB_Commune> synched, OnSyncResult cb)
    {
        if(imgurl==null || imgurl.length()==0)
        {
            forSynch.remove(communeDB);
            synched.add(communeDB);
            MoveToNextCommuneDnld(ctx, forSynch, synched, cb);
            return;
        }
        DB_Images.downloadAndsaveImageToDisc(ctx, (int)communeDB.getIgn_id(), 5, imgurl,communeDB, new DB_Images.ImageSavedCallback() {
            @Override
            public void onImageRaady(Object tag, DB_Images img) {
                Gson gson = new Gson();
                // objInfo was set by downloadCommune just before, so it parses to info that has a
                // communaute object.
                CommunauteInfoResult info=gson.fromJson(communeDB.objInfo,CommunauteInfoResult.class);
                info.getCommunaute().setUrl_image(img.getImage());
                communeDB.setObjInfo(gson.toJson(info));
                forSynch.remove(communeDB);
                synched.add(communeDB);
                MoveToNextCommuneDnld(ctx, forSynch, synched, cb);

            }

            @Override
            public void onImageFailed(Object tag) {
                forSynch.remove(communeDB);
                synched.add(communeDB);
                MoveToNextCommuneDnld(ctx, forSynch, synched, cb);
            }
        });
    }

    /**
     * Drives the chain. While the to-sync list is non-empty it downloads the first entry, whose
     * callbacks remove it and call back here; once the list is empty it completes the run.
     * Example: with A and B, A is downloaded and moved, then B, then CompletedCommuneSync gets an
     * empty to-sync list and both in synced if both succeeded.
     */
    private static void MoveToNextCommuneDnld(Context ctx, ArrayList<DB_Commune> syncingCommunes, ArrayList<DB_Commune> syncedCommunes, OnSyncResult cb) {
        if(syncingCommunes.size() > 0)
            downloadCommune(ctx, syncingCommunes.get(0), syncingCommunes, syncedCommunes, cb);
        else
            // Sync is complete
            CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
    }

    /**
     * Ends a run: optional pruning, then saving both lists, then OnResult(true) posted to the main
     * thread, and finally the active flag cleared. The flag is cleared on the calling thread right
     * after posting, so it is already false when OnResult runs.
     */
    private static void CompletedCommuneSync(final Context ctx, final ArrayList<DB_Commune> syncingCommunes, ArrayList<DB_Commune> syncedCommunes, final OnSyncResult cb) {
        Log.d("COMMUNES", "CompletedCommuneSync: forSync=" + syncingCommunes.size() + ", synched=" + syncedCommunes.size());
        // Old rows are pruned only when the caller's updateAll() returns true. The keep-lists are
        // built from both syncingCommunes and syncedCommunes.
        if(cb!=null && cb.updateAll()) {
            StringBuilder ids = new StringBuilder();
            StringBuilder sugids = new StringBuilder();
            StringBuilder wetrek_ids = new StringBuilder();
            // Kept communes are sorted by kind. Regular IGN communes (source null or IGN) go into
            // ids; regular WeTrek communes with a known WeTrek id go into wetrek_ids; any
            // suggested commune goes into sugids by its IGN id.
            ArrayList<DB_Commune> keptCommunes = new ArrayList<>(syncingCommunes);
            keptCommunes.addAll(syncedCommunes);
            for (DB_Commune c : keptCommunes) {
                if(c.getSuggested() == null) {
                    // Handle IGN communes
                    if(c.getSource() == null || c.getSource() == SOURCE_IGN) {
                        if (ids.length() > 0)
                            ids.append(",");
                        ids.append(c.ign_id);
                    }
                    if(c.getSource() != null && c.getSource() == SOURCE_WETREK && c.getWetrek_id() != -1){
                        if(wetrek_ids.length() > 0)
                            wetrek_ids.append(",");
                        wetrek_ids.append(c.wetrek_id);
                    }
                } else  {
                    if (sugids.length() > 0)
                        sugids.append(",");
                    sugids.append(c.ign_id);
                }
            }

            // Delete old IGN communes
            if(ids.length() > 0) {
                // Example: kept IGN ids 12 and 34 give "(ign_id NOT IN ( 12,34)) AND (suggested IS
                // NULL) AND (source IS NULL OR source=1)", which deletes regular IGN rows not in
                // the list and leaves suggested and WeTrek rows alone. An empty keep-list skips
                // its delete entirely. Content files of deleted rows stay on disk.
                String ignFilter = "(" + COLUMN_IGN_ID + " NOT IN ( " + ids + "))" + " AND (" + COLUMN_SUGGESTED + " IS NULL)"+" AND ("+COLUMN_SOURCE+" IS NULL OR "+COLUMN_SOURCE+"="+SOURCE_IGN+")";
                Log.d("COMMUNES", "Deleting old IGN communes with filter: " + ignFilter);
                deleteCommunes(ignFilter, null);
            }

            // Delete old WeTrek communes
            if(wetrek_ids.length() > 0) {
                // Removes regular WeTrek-sourced rows whose WeTrek id is not kept; IGN and
                // suggested rows are untouched.
                String wt_Filter = "("+COLUMN_WETREK_ID+" NOT IN ( " + wetrek_ids+"))"+" AND ("+COLUMN_SUGGESTED+" IS NULL)"+" AND ("+COLUMN_SOURCE+"="+SOURCE_WETREK+") AND ("+COLUMN_WETREK_ID+" = -1 OR ("+COLUMN_WETREK_ID+" IS NOT NULL))";
                Log.d("COMMUNES", "Deleting old WeTrek communes with filter: " + wt_Filter);
                deleteCommunes(wt_Filter, null);
            }

            // Delete old suggested communes
            if(sugids.length() > 0)
                deleteCommunes("("+COLUMN_IGN_ID+" NOT IN ( " + sugids+"))"+" AND ("+COLUMN_SUGGESTED+" >=0)", null );
        }

        // Save synced communes
        for(DB_Commune c2: syncedCommunes) {
            Log.d("COMMUNES", "Saving synched commune: " + c2.getName() + " (ign_id=" + c2.getIgn_id() + ", wetrek_id=" + c2.getWetrek_id() + ", source=" + c2.getSource() + ")");
            // Synced communes are saved first, then the to-sync ones. Save inserts those still at
            // id -1 and updates the others, writing their files each time.
            c2.Save(ctx);
        }

        // Save communes to sync (these were added/updated during sync)
        for(DB_Commune c3: syncingCommunes) {
            Log.d("COMMUNES", "Saving forSync commune: " + c3.getName() + " (ign_id=" + c3.getIgn_id() + ", wetrek_id=" + c3.getWetrek_id() + ", source=" + c3.getSource() + ")");
            c3.Save(ctx);
        }


            if(cb!=null ) {
                // Posted to the main looper so OnResult runs on the UI thread, whichever thread
                // finished the chain.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.OnResult(true);
                    }
                });
            }

        // Cleared even when cb is null, so the next run is allowed.
        syncFavoritesCommunesActive =false;
    }

    /**
     * Fetches POI JSON for the synced communes and then completes the run; with none it completes
     * at once. A single commune uses the per-community endpoint and takes the whole body. Several
     * use the all-followed endpoint, which is split per commune with getForCommune. A failure
     * leaves pois as it was.
     */
    private static void GetCommunePois(final Context ctx, final ArrayList<DB_Commune> syncingCommunes, final ArrayList<DB_Commune> syncedCommunes, final OnSyncResult cb) {
        if(syncedCommunes.size()==0) {
            CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
            return;
        }
        if(syncedCommunes.size()==1)
        {
            Client.getInstance().getCommunautesPois(syncedCommunes.get(0).ign_id, new Callback<CommunautePoiResult>() {
                @Override
                public void onResponse(Call<CommunautePoiResult> call, Response<CommunautePoiResult> response) {
                    if (response.body() != null) {
                        Gson gson = new Gson();
                        for (DB_Commune c : syncedCommunes) {
                            c.pois = gson.toJson(response.body());
                        }
                    }
                    CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
                }
                @Override
                public void onFailure(Call<CommunautePoiResult> call, Throwable t) {
                    CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
                }
            });
            return;
        }
        // More than one commune to sync
        Client.getInstance().getAllFollowedCommunautesPois(new Callback<CommunautePoiResult>() {
            @Override
            public void onResponse(Call<CommunautePoiResult> call, Response<CommunautePoiResult> response) {
                if (response.body() != null) {
                    Gson gson = new Gson();
                    for (DB_Commune c : syncedCommunes) {
                        c.pois = gson.toJson(response.body().getForCommune(c.ign_id));
                    }
                }
                CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
            }

            @Override
            public void onFailure(Call<CommunautePoiResult> call, Throwable t) {
                CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
            }
        });
    }

    /**
     * Same pattern as GetCommunePois for routes, then continues to GetCommunePois. A null list
     * reports false and an empty one reports true directly through cb, returning without
     * CompletedCommuneSync.
     */
    private static void GetCommuneRoutes(final Context ctx, final ArrayList<DB_Commune> syncingCommunes, final ArrayList<DB_Commune> syncedCommunes, final OnSyncResult cb) {
        if(syncedCommunes==null) {
            if(cb!=null)
                cb.OnResult(false);
            return;
        }
        else
        {
            if (syncedCommunes.size() == 0)
            {
                if(cb!=null)
                    cb.OnResult(true);
                return;
            }

            if (syncedCommunes.size() == 1)
            {
                Client.getInstance().getCommunautesRoutes(syncedCommunes.get(0).ign_id, new Callback<CommunauteRouteResult>() {
                    @Override
                    public void onResponse(Call<CommunauteRouteResult> call, Response<CommunauteRouteResult> response) {
                        if (response.body() != null) {
                            Gson gson = new Gson();
                            for (DB_Commune c : syncedCommunes) {
                                c.routes = gson.toJson(response.body());
                            }
                        }
                        GetCommunePois(ctx, syncingCommunes, syncedCommunes, cb);
                    }

                    @Override
                    public void onFailure(Call<CommunauteRouteResult> call, Throwable t) {
                        GetCommunePois(ctx, syncingCommunes, syncedCommunes, cb);
                    }
                });
                return;
            }

            // More than one commune to sync
            Client.getInstance().getAllFollowedCommunautesRoutes(new Callback<CommunauteRouteResult>() {
                @Override
                public void onResponse(Call<CommunauteRouteResult> call, Response<CommunauteRouteResult> response) {
                    if (response.body() != null) {
                        Gson gson = new Gson();
                        for (DB_Commune c : syncedCommunes) {
                            c.routes = gson.toJson(response.body().getForCommune(c.ign_id));
                        }
                    }
                    GetCommunePois(ctx, syncingCommunes, syncedCommunes, cb);
                }

                @Override
                public void onFailure(Call<CommunauteRouteResult> call, Throwable t) {
                    GetCommunePois(ctx, syncingCommunes, syncedCommunes, cb);
                }
            });
        }

    }

    /**
     * Goes straight to CompletedCommuneSync; no download step runs between collecting the lists
     * and saving them.
     */
    private static void PerformSyncCommune(final Context ctx, final ArrayList<DB_Commune> syncingCommunes, final ArrayList<DB_Commune> syncedCommunes, final OnSyncResult cb) {
        CompletedCommuneSync(ctx, syncingCommunes, syncedCommunes, cb);
    }

    /**
     * Hands one community's info to cb. When a row exists in either suggested state, the stored
     * copy is used; otherwise the info is fetched from WeTrek or IGN and not stored. Only the
     * stored path posts to the main thread; network results arrive in the client's callback.
     */
    public static void downloadCommune(Context ctx, long ignID, boolean isWeTrek, OnCommuneResult cb) {
        DB_Commune commune = getCommuneByID(ctx, ignID,isWeTrek ? ID_TYPE_WETREK : ID_TYPE_IGN, -1);
        if (commune != null) {
            // An empty objInfo parses to null, so cb can get null info together with a stored
            // commune.
            CommunauteInfoResult info = new Gson().fromJson(commune.objInfo, CommunauteInfoResult.class);
            if (cb != null) {
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                final CommunauteInfoResult fInfo = info;
                final DB_Commune fCommune = commune;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.OnResult(fInfo, fCommune);
                    }
                });

            }
        } else {
            if (isWeTrek) {
                // Download from WeTrek
                WeTrek.getInstance().getMyCommuneById(String.valueOf(ignID), ctx, new Callback<WT_CommunauteResponse>() {
                    @Override
                    public void onResponse(Call<WT_CommunauteResponse> call, Response<WT_CommunauteResponse> response) {
                        if (response.body() != null) {
                            if (cb != null) {
                                cb.OnResult(response.body().getData().toCommunauteInfoResult(), null);
                            }
                        } else {
                            // The error detail starts as the raw error body and is replaced by
                            // messages.error[0].message when the body parses as JSON of that
                            // shape; if the body cannot be read, the detail stays empty. Example:
                            // {"messages":{"error":[{"message":"X"}]}} gives "X", while a
                            // plain-text body is passed on as it is.
                            String detail = "";
                            try {
                                detail = response.errorBody().string();
                                JSONObject j = new JSONObject(detail);
                                detail = j.getJSONObject("messages").getJSONArray("error").getJSONObject(0).getString("message");
                            } catch (Exception e) {
                            }
                            if (cb != null) {
                                cb.OnFailed(detail);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WT_CommunauteResponse> call, Throwable t) {
                        if (cb != null) {
                            cb.OnFailed(t.getLocalizedMessage());
                        }
                    }
                });
            } else {
                Client.getInstance().getCommunautesInfo(ignID, new Callback<CommunauteInfoResult>() {
                    @Override
                    public void onResponse(Call<CommunauteInfoResult> call, Response<CommunauteInfoResult> response) {
                        if (response.body() != null) {
                            if (cb != null) {
                                cb.OnResult(response.body(), null);
                            }
                        } else {
                            // Same error-detail extraction as in the WeTrek branch.
                            String detail = "";
                            try {
                                detail = response.errorBody().string();
                                JSONObject j = new JSONObject(detail);
                                detail = j.getJSONObject("messages").getJSONArray("error").getJSONObject(0).getString("message");
                            } catch (Exception e) {
                            }
                            if (cb != null) {
                                cb.OnFailed(detail);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommunauteInfoResult> call, Throwable t) {
                        if (cb != null) {
                            cb.OnFailed(t.getLocalizedMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * IGN ids with a request in flight in downloadAdapterCommune. A second request for the same id
     * returns without calling cb until the first one finishes.
     */
    private static ArrayList<Long> activeDownloadRequests=new ArrayList<>();

    /**
     * Loads info for list adapters. A stored row with non-empty info answers at once, on the
     * calling thread. Otherwise the info is fetched from IGN, saved under the requested suggested
     * state and returned; suggested null stores a regular row, a non-null value stores a suggested
     * row with that rank.
     */
    public static void downloadAdapterCommune(Context ctx, long ignID, Integer suggested, OnCommuneResult cb) {
        DB_Commune commune = getCommuneByID(ctx, ignID, true, -1);
        if (commune != null) {
            Gson gson = new Gson();
            if (commune.objInfo != null && commune.objInfo.length() > 0) {
                CommunauteInfoResult info = gson.fromJson(commune.objInfo, CommunauteInfoResult.class);
                if (cb != null) {
                    cb.OnResult(info, commune);
                }
                return;
            }
        }
        if(activeDownloadRequests.contains(ignID))
            return;
        activeDownloadRequests.add(ignID);
        Client.getInstance().getCommunautesInfo(ignID, new Callback<CommunauteInfoResult>() {
            @Override
            public void onResponse(Call<CommunauteInfoResult> call, Response<CommunauteInfoResult> response) {
                if (response.body() != null) {
                    // Looks for a row in the requested state, using the id returned in the body.
                    DB_Commune commune = DB_Commune.getCommuneByID(ctx, response.body().getIgn_id(), true, suggested!=null ? 1 : 0);
                    // When no row matches, a new instance is built; a row whose suggested state
                    // differs gets id -1, so it is stored as a separate row.
                    if(commune==null || ((commune.suggested==null && suggested!=null) || (commune.suggested!=null && suggested==null))) {
                        if (commune == null) {
                            commune = new DB_Commune();
                        } else {
                            commune.setId(-1);
                        }
                    }
                    commune.suggested=suggested;
                    commune.setObjInfo(new Gson().toJson(response.body()));
                    commune.setName(response.body().getCommunaute().getNom());
                    // The requested id is stored, not the one from the body.
                    commune.setIgn_id(ignID);
                    commune.Save(ctx);
                    if (cb != null) {
                        cb.OnResult(response.body(), null);
                    }
                } else {
                    String detail = "";
                    try {
                        detail = response.errorBody().string();
                        JSONObject j = new JSONObject(detail);
                        detail = j.getJSONObject("messages").getJSONArray("error").getJSONObject(0).getString("message");
                    } catch (Exception e) {
                    }
                    if (cb != null) {
                        cb.OnFailed(detail);
                    }
                }
                // ignID is a primitive long, so it boxes to Long and remove(Object) drops the
                // entry rather than removing by index.
                activeDownloadRequests.remove(ignID);
            }

            @Override
            public void onFailure(Call<CommunauteInfoResult> call, Throwable t) {
                if (cb != null) {
                    cb.OnFailed(t.getLocalizedMessage());
                }
                activeDownloadRequests.remove(ignID);
            }
        });
    }

    /**
     * Raw delete with a clause built by the caller; returns the number of rows removed and leaves
     * content files untouched.
     */
    public static int deleteCommunes(String where, String[] args )
    {
        SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        return db.delete(TABLE_NAME, where, args);
    }

    /**
     * Reacts to the error detail from downloadCommune. When the detail contains the server's
     * private-community message, it asks on the UI thread whether to follow the community; on yes
     * it sends the follow request and shows the server message or the parsed error as a toast. Any
     * other detail is ignored.
     */
    public static void HandleFailedResponseOnDownloadCommune(final Activity activity, String detail, Long communeID) {
        if(detail!=null)
        {
            if(detail.contains("Communauté privée non suivie"))
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.community_isprivate);
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The response callback moves back to the UI thread before showing
                                // its toast.
                                Client.getInstance().followCommunautes(communeID, new Callback<CommunautePutDelResponse>() {
                                    @Override
                                    public void onResponse(Call<CommunautePutDelResponse> call, Response<CommunautePutDelResponse> response) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (response.body() != null && response.body().getMessage() != null) {
                                                    NQToast.makeText(activity, response.body().getMessage(), NQToast.LENGTH_LONG).show();
                                                } else {
                                                    String detail = "";
                                                    try {
                                                        detail = response.errorBody().string();
                                                        JSONObject j = new JSONObject(detail);
                                                        detail = j.getJSONObject("messages").getJSONArray("error").getJSONObject(0).getString("message");
                                                        NQToast.makeText(activity, detail, NQToast.LENGTH_LONG).show();
                                                    } catch (Exception e) {
                                                        NQToast.makeText(activity, e.getMessage(), NQToast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Call<CommunautePutDelResponse> call, Throwable t) {
                                        NQToast.makeText(activity, t.getLocalizedMessage(), NQToast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });

                        // No does nothing beyond closing the dialog.
                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });
            }
        }

    }
}
