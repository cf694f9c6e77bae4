/*
 * Runs a background sync of the user's own favorites with WeTrek, with every stage chained through
 * asynchronous callbacks. It reports the favorites sync stage, then starts a commune sync that
 * runs on its own, then syncs favorites. Once that sync reports back, it gathers the user's own
 * parcours and POI favorites, fetches any IGN data that is missing, and uploads each item to
 * WeTrek. It finishes with a WeTrek favorites sync and a completion callback that carries the
 * counters. Each network callback recurses with the next index, so items are handled strictly one
 * after another, and a static class-locked flag lets only one transfer run at a time.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_Communaute;
import lanmelia.ignrando.APIS.weTrek.Models.WT_CommunauteResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourPostResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiPostResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.fragments.fragmentPoiInfo;

public class DataTransferManager {
    /**
     * Status of data transfer operations
     */
    public enum TransferStatus {
        NOT_STARTED,
        STARTED,
        /**
         * Sent first, with counts 0/0, before the commune and favorites syncs start.
         */
        SYNCING_FAVORITES,
        /**
         * Sent with the zero-based index and list size just before each IGN fetch, and only for
         * items that actually need fetching.
         */
        DOWNLOADING,
        /**
         * Sent as 0/size when the upload phase begins, and as pos/size before each track upload.
         */
        UPLOADING,
        COMPLETED_OK,
        COMPLETED_ERRORS
    }

    /**
     * Callback interface for data transfer operations
     */
    public interface DataTransferCallback {
        /**
         * current is a zero-based position in the combined favorites list and total is that list's
         * size; both are 0 for the sync stage.
         */
        void onTransferProgress(TransferStatus status, int current, int total);
        /**
         * success reflects only the result of the final WeTrek favorites sync; failed uploads show
         * up in stats, not in this flag.
         */
        void onTransferCompleted(boolean success, String message, TransferStatistics stats);
    }

    /**
     * Statistics for data transfer operations
     */
    public static class TransferStatistics {
        /**
         * Updated from the upload callbacks; each favorite increments at most one counter, and
         * none if it has no downloaded track or POI or an unrecognised type.
         */
        public int uploadedTracks = 0;
        public int uploadedPois = 0;
        public int skippedTracks = 0;
        public int skippedPois = 0;
        public int failedTracks = 0;
        public int failedPois = 0;

        public TransferStatistics() {}
    }

    /**
     * Notify progress callback with current status
     */
    private static void notifyStatus(DataTransferCallback callback, TransferStatus status, int current, int total) {
        // A null callback is allowed, and progress is then silently dropped.
        if (callback != null) {
            callback.onTransferProgress(status, current, total);
        }
    }
    /**
     * Set under the class lock when a transfer starts and cleared only in the final sync callback,
     * so a second call during a run returns without ever invoking its callback.
     */
    private static boolean _performDataTransferActive=false;
 /**
  * Entry point: the favorites and commune syncs still run even when a transfer is already active,
  * because only the transfer step checks the flag.
  */
 public static void SyncAndUpdateSilentForService(Context context, DataTransferManager.DataTransferCallback callback)
 {
     notifyStatus(callback, DataTransferManager.TransferStatus.SYNCING_FAVORITES, 0, 0);
     // The commune sync runs on its own; nothing here waits for it or reads its result.
     synchCommune(context);
     // The transfer starts from OnResult whatever its boolean, so a failed favorites sync still
     // goes on to upload whatever is stored locally.
     DB_Favorite.syncFavorites(context, new DB_Favorite.OnSyncResult() {
         // Counts favorites being added: addedFavorite raises it and hasPendingAdding(true) lowers
         // it. Example: two adds give 2, then hasPendingAdding(true) gives 1 and returns true, and
         // a second call gives 0 and returns false.
         int favsToAdd=0;
         @Override
         public void OnResult(boolean b) {
             performDataTransferSilentForService(context,callback);
         }
         @Override
         public void addedFavorite()
         {
             favsToAdd++;
             Log.d("FAVORITES",String.format("addedFavorite %d",favsToAdd));
         }
         @Override
         public boolean hasPendingAdding(boolean end)
         {
             if(end)
             {
                 favsToAdd--;
             }
             Log.d("FAVORITES",String.format("hasPendingAdding %d",favsToAdd));

             return favsToAdd>0;
         }
     });

 }
    /**
     * Silent version of data transfer with progress callback
     */
    private static void performDataTransferSilentForService(Context context, DataTransferManager.DataTransferCallback callback) {
        // The check and the set share one class lock, so two near-simultaneous triggers cannot
        // both pass.
        synchronized(DataTransferManager.class) {
            if (_performDataTransferActive) {
                Log.d("DATA_TRANSFER", "performDataTransferSilentForService already running, skipping duplicate call");
                return;
            }
            _performDataTransferActive = true;
        }

        DB_Favorite[] allf= DB_Favorite.getAll(0,null,-1);
        ArrayList<DB_Favorite> parcourFavs=new ArrayList<>();
        ArrayList<DB_Favorite> poiFavs=new ArrayList<>();
        if(allf!=null && allf.length>0)
        {
            try {

                // Only favorites marked as own are kept, and types other than poi and parcours are
                // ignored; if an exception occurs, it is printed and whatever was collected so far
                // is still transferred.
                for (DB_Favorite f:allf) {
                    if(f.isOwn()) {
                        if (Objects.equals(f.getObjtype(), "poi")) {
                            poiFavs.add(f);
                        } else if (Objects.equals(f.getObjtype(), "parcours")) {
                            parcourFavs.add(f);
                        }
                    }
                }

                int s=parcourFavs.size();
                s=poiFavs.size();
            }catch (Exception exc)
            {   exc.printStackTrace();
            }
        }
        // Parcours come before POIs, so all tracks are fetched and uploaded before any POI.
        ArrayList<DB_Favorite> allPf=new ArrayList<>();
        allPf.addAll(parcourFavs);
        allPf.addAll(poiFavs);
        TransferStatistics stats = new TransferStatistics();
        // Starts the download phase at index 0; the upload phase only begins after this chain
        // reaches the end of the list.
        checkDownloadedForService(context,allPf,0, callback, stats);
    }

    private static void checkDownloadedForService(Context ctx,ArrayList<DB_Favorite> Fav,int idx, DataTransferManager.DataTransferCallback callback, TransferStatistics stats)
    {
        Log.d("FAVORITES",String.format("checkDownloadedForService %d/%d",idx,Fav.size()));

        String ign_id=IGNConfiguration.ign_id;
        // Recursion ends once idx reaches the size. Example: with 3 items it visits 0, 1 and 2,
        // and idx 3 switches to uploading; an empty list switches at once.
        if(Fav!=null && idx<Fav.size())
        {
            DB_Favorite f=Fav.get(idx);
            if(Objects.equals(f.getObjtype(), "poi"))
            {
                // Only POIs with no stored IGN data are fetched; the rest go straight to the next
                // index.
                if(f.getDownloadedPoiIGN()==null)
                {
                    notifyStatus(callback, DataTransferManager.TransferStatus.DOWNLOADING, idx, Fav.size());
                    SearchRest.getInstance().getPoi(ign_id, f.getIgn_id(), new Callback<PoiInfoResult>() {
                        @Override
                        public void onResponse(Call<PoiInfoResult> call, Response<PoiInfoResult> response) {
                            PoiInfoResult pi=response.body();
                            if(pi!=null)
                            {
                                pi.setStatus(-12345);
                                // Either listener method advances to the next index; download
                                // results do not touch the statistics.
                                fragmentPoiInfo.AddPoiToDB(ctx, pi, -1, 1, new fragmentPoiInfo.PoiActionListener() {

                                    @Override
                                    public void OnActionResult(boolean b, boolean downloaded) {

                                        checkDownloadedForService(ctx, Fav,idx+1, callback, stats);
                                    }
                                    @Override
                                    public void OnPoiDownloaded(long poiId) {
                                    checkDownloadedForService(ctx, Fav,idx+1, callback, stats);
                                    }
                                });
                            }
                            else {
                                // An empty body or a failed call just moves on, leaving that
                                // favorite without data, so the upload phase will skip it.
                                checkDownloadedForService(ctx, Fav,idx+1, callback, stats);
                            }

                        }

                        @Override
                        public void onFailure(Call<PoiInfoResult> call, Throwable t) {

                            checkDownloadedForService(ctx, Fav,idx+1, callback, stats);

                        }
                    });
                }
                else
                    checkDownloadedForService(ctx, Fav,idx+1, callback, stats);



            }else if(Objects.equals(f.getObjtype(), "parcours")){
                // Same pattern for parcours: a fetch happens only when no IGN track is stored.
                if(f.getDownloadedTrackIGN()==null)
                {
                    notifyStatus(callback, DataTransferManager.TransferStatus.DOWNLOADING, idx, Fav.size());
                    SearchRest.getInstance().getRoute(f.getIgn_id(), new Callback<RouteInfoResult>() {
                        @Override
                        public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                        checkDownloadedForService(ctx, Fav,idx+1, callback, stats);
                        }
                        @Override
                        public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                            RouteInfoResult ri=response.body();
                            if(ri!=null) {
                                // Only CompletedOK continues the chain, and its arguments are
                                // ignored.
                                RouteActionActions.downloadTrack(ri, -1, ctx,
                                        new RouteActionActions.OnResponseCallback() {
                                            @Override
                                            public void CompletedOK(boolean b, int result) {

                                                checkDownloadedForService(ctx, Fav,idx+1, callback, stats);

                                            }
                                        }, null, false, f.getFolderID(), true, true);
                            }else {
                                checkDownloadedForService(ctx, Fav,idx+1, callback, stats);

                            }
                        }

                    });
                }else {
                    checkDownloadedForService(ctx, Fav,idx+1, callback, stats);
                }


            }


        }
        else
        {

            // End of the download phase: reports 0/size and starts uploading from position 0 on
            // the same list.
            notifyStatus(callback, DataTransferManager.TransferStatus.UPLOADING, 0, Fav.size());
            Log.d("DATA_TRANSFER-dup","Uploading "+Fav.size() + " favorites");
            performDataTransferForService(ctx, 0, Fav, callback, stats);

        }



    }


    /**
     * Walks the list from pos, uploading one favorite per recursion step, and each outcome
     * (failed, uploaded or already existed) moves on to pos+1. When pos passes the end, it syncs
     * WeTrek favorites and reports completion.
     */
    private static void performDataTransferForService(Context context, int pos, ArrayList<DB_Favorite> Fav, DataTransferManager.DataTransferCallback callback, TransferStatistics stats)
    {

        if(Fav!=null && pos<Fav.size())
        {
            DB_Favorite f= Fav.get(pos);
            // Called before the WeTrek ID check, so it runs for every visited favorite, including
            // those that are skipped.
            f.updateDownloaded(true);

            // Check if already exists in WeTrek
            if (f.getWeTrekID() > 0) {
                // Any positive stored WeTrek ID counts as already uploaded: the item is counted as
                // skipped and never posted again.
                Log.d("DATA_TRANSFER", "IGNID:" + f.getIgn_id() + " already uploaded to WeTrek with ID: " + f.getWeTrekID() + ", skipping");

                // Update statistics
                if (Objects.equals(f.getObjtype(), "poi")) {
                    stats.skippedPois++;
                } else if (Objects.equals(f.getObjtype(), "parcours")) {
                    stats.skippedTracks++;
                }

                // Skip to next item
                performDataTransferForService(context, pos + 1, Fav, callback, stats);
                return;
            }

            // A downloaded track takes priority; the POI branch is checked only when there is
            // none.
            if(f.getDownloadedTrack()!=null)
            {
                Log.d("DATA_TRANSFER-dup","Uploading parcour"+f.getDownloadedTrack().getIgnid());

                notifyStatus(callback, DataTransferManager.TransferStatus.UPLOADING, pos, Fav.size());
                WT_ParcourCreate parcour=WT_ParcourCreate.fromDBTrack(f.getDownloadedTrack());
                // Attaches the signed-in user's ID to the parcours before posting it.
                parcour.setUser_id(FirebaseAuthManager.getUserID());
                WeTrek.getInstance().postParcourWithImages(parcour, context, new WeTrek.ExtCallback<WT_ParcourPostResponse>() {
                    @Override
                    public void onResponse(Call<WT_ParcourPostResponse> call, Response<WT_ParcourPostResponse> response) {
                        // A non-success HTTP status counts as a failure, and the request body is
                        // logged as JSON to help diagnose it.
                        if(!response.isSuccessful())
                        {
                            String errs=new Gson().toJson(parcour);
                            Log.e("DATA_TRANSFER","IGNID:"+f.getIgn_id()+"-Error uploading track: :"+errs);
                            stats.failedTracks++;

                        }
                        else
                        {
                            Log.d("DATA_TRANSFER","IGNID:"+f.getIgn_id()+"-transfer OK");
                            stats.uploadedTracks++;

                            // Store WeTrek ID for future duplicate checking
                            if (response.body() != null && response.body().getData() != null && response.body().getData().getId() != null) {
                                // Storing the returned ID makes later runs take the skip path for
                                // this favorite.
                                f.setWeTrekID(response.body().getData().getId());

                                Log.d("DATA_TRANSFER", "Saved WeTrek ID " + f.getWeTrekID() + " for IGN ID: " + f.getIgn_id());
                            }
                        }

                        // Advances whatever the outcome, so one failure never stops the rest of
                        // the list.
                        performDataTransferForService(context, pos+1, Fav, callback, stats);


                    }

                    @Override
                    public void onFailure(Call<WT_ParcourPostResponse> call, Throwable t) {
                        stats.failedTracks++;

                        performDataTransferForService(context, pos+1, Fav, callback, stats);


                    }

                    @Override
                    public void onAlreadyExisted(Call<WT_ParcourPostResponse> call) {
                        // The server reported a duplicate, so it counts as skipped rather than
                        // failed.
                        stats.skippedTracks++;

                        performDataTransferForService(context, pos+1, Fav, callback, stats);


                    }
                });


            }
            else if(f.getDownloadedPoiIGN()!=null)
            {
                Log.d("DATA_TRANSFER-dup","Uploading poi"+f.getDownloadedPoiIGN().getIgn_id());

                // Unlike the track branch, no UPLOADING progress is sent here and no user ID is
                // set.
                WT_PoiCreate poi= WT_PoiCreate.fromDBPoi(f.getDownloadedPoiIGN());
                WeTrek.getInstance().postPoiWithImages(poi, context, new WeTrek.ExtCallback<WT_PoiPostResponse>() {
                    @Override
                    public void onResponse(Call<WT_PoiPostResponse> call, Response<WT_PoiPostResponse> response) {
                        if(!response.isSuccessful())
                        {
                            String errs=new Gson().toJson(poi);
                            Log.e("DATA_TRANSFER","IGNID:"+f.getIgn_id()+"-Error uploading poi: :"+errs);
                            stats.failedPois++;

                        }
                        else
                        {
                            Log.d("DATA_TRANSFER","IGNID:"+f.getIgn_id()+"-transfer OK");
                            stats.uploadedPois++;

                            // Store WeTrek ID for future duplicate checking
                            if (response.body() != null && response.body().getData() != null && response.body().getData().getId() != null) {
                                f.setWeTrekID(response.body().getData().getId());

                                Log.d("DATA_TRANSFER", "Saved WeTrek ID " + f.getWeTrekID() + " for IGN ID: " + f.getIgn_id());
                            }
                        }

                        performDataTransferForService(context, pos+1, Fav, callback, stats);

                    }

                    @Override
                    public void onFailure(Call<WT_PoiPostResponse> call, Throwable t) {
                        stats.failedPois++;

                        performDataTransferForService(context, pos+1, Fav, callback, stats);

                    }

                    @Override
                    public void onAlreadyExisted(Call<WT_PoiPostResponse> call) {
                        stats.skippedPois++;

                        performDataTransferForService(context, pos+1, Fav, callback, stats);

                    }
                });


            }

            else
            {

                // A favorite with neither a downloaded track nor a POI is passed over without
                // touching any counter.
                performDataTransferForService(context, pos+1, Fav, callback, stats);
            }
        }
        else
        {
            // Synchronize WeTrek favorites, then report completion
            DB_Favorite.syncWeTrekFavorites(context, new DB_Favorite.OnSyncResult() {
                @Override
                public void OnResult(boolean success) {
                    // The message depends only on the WeTrek favorites sync; upload failures are
                    // visible only in stats.
                    String message = success ? "Data transfer completed successfully" : "Data transfer completed but sync failed";
                    // The flag is cleared before the callback runs, so the callback can start a
                    // new transfer without being rejected.
                    synchronized(DataTransferManager.class) {
                        _performDataTransferActive = false;
                    }

                    if (callback != null) {
                        callback.onTransferCompleted(success, message, stats);
                    }
                }

                @Override
                public void addedFavorite() {
                    // Not needed for sync
                }

                @Override
                public boolean hasPendingAdding(boolean end) {
                    // Returning false tells the sync that there is nothing pending to wait for.
                    return false; // No pending operations for WeTrek sync
                }
            });
        }
    }

    /**
     * Sync customer's commune to WeTrek.
     * Fetches commune info from IGN API and posts to WeTrek if communaute_id is valid.
     * @param context Application context
     */
    private static void synchCommune(Context context) {
        // Check if customer info and commune ID exist
        if (IGNConfiguration.getCustomer_info() == null ||
            IGNConfiguration.getCustomer_info().getInfo() == null ||
            IGNConfiguration.getCustomer_info().getInfo().getId_communaute() == null ||
            IGNConfiguration.getCustomer_info().getInfo().getId_communaute().isEmpty()) {
            // A missing or empty commune ID is not an error; the sync just does nothing.
            Log.d("DATA_TRANSFER", "No commune ID found, skipping commune sync");
            return;
        }

        try {
            // The ID is stored as a string and must parse as a long. Example: "12345" gives 12345,
            // while any non-numeric text ends up in the NumberFormatException log.
            long communeId = Long.parseLong(IGNConfiguration.getCustomer_info().getInfo().getId_communaute());
            Log.d("DATA_TRANSFER", "Syncing commune with ID: " + communeId);

            // Fetch commune info from IGN API
            Client.getInstance().getCommunautesInfo(communeId, new Callback<CommunauteInfoResult>() {
                @Override
                public void onResponse(Call<CommunauteInfoResult> call, Response<CommunauteInfoResult> response) {
                    // Only a successful response with a body is converted and posted; every other
                    // outcome is just logged.
                    if (response.isSuccessful() && response.body() != null) {
                        CommunauteInfoResult communeInfo = response.body();
                        WT_Communaute wtCommune = WT_Communaute.fromCommunauteInfo(communeInfo.getCommunaute());
                        // Post commune to WeTrek
                        WeTrek.getInstance().postCommune(wtCommune, context, new Callback<WT_CommunauteResponse>() {
                            @Override
                            public void onResponse(Call<WT_CommunauteResponse> call, Response<WT_CommunauteResponse> response) {
                                // The WeTrek post result is only logged and is never reported to
                                // any callback.
                                if (response.isSuccessful()) {
                                    Log.d("DATA_TRANSFER", "Successfully synced commune ID: " + communeId);
                                } else {
                                    Log.e("DATA_TRANSFER", "Failed to post commune to WeTrek: " + response.code());
                                }
                            }

                            @Override
                            public void onFailure(Call<WT_CommunauteResponse> call, Throwable t) {
                                Log.e("DATA_TRANSFER", "Error posting commune to WeTrek: " + t.getMessage());
                            }
                        });
                    } else {
                        Log.e("DATA_TRANSFER", "Failed to fetch commune info from IGN: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<CommunauteInfoResult> call, Throwable t) {
                    Log.e("DATA_TRANSFER", "Error fetching commune info from IGN: " + t.getMessage());
                }
            });
        } catch (NumberFormatException e) {
            Log.e("DATA_TRANSFER", "Invalid commune ID format: " + IGNConfiguration.getCustomer_info().getInfo().getId_communaute());
        }
    }


}
