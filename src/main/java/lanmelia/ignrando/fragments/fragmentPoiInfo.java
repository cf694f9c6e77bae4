/*
 * Shows the details panel for a point of interest or a route stage, and runs the actions offered
 * on it. Those actions are favourite toggling through the IGN client or the weTrek service, saving
 * into the local POI database with images, map visibility, editing, GPX export, upload and
 * deletion. setRoute or setEtape fills the title and the description child. For a point,
 * updateFlagsColors also reads the database and caches download, visibility, favourite and upload
 * state in fields. showPoiActions passes that cached state to the actions dialog and refreshes it
 * after each action. The static helpers take a context and a PoiActionListener, so they work
 * without an instance and report back only through that listener.
 */
package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.GenericResponse;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.databinding.FragmentPoiDetailsBinding;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;
import lanmelia.ignrando.dialogs.PoiActions;
import lanmelia.ignrando.dialogs.SavePOI;
import lanmelia.ignrando.views.CustomRelativeLayout;

/**
 * Layout-backed panel whose state fields are written by setRoute, setEtape and updateFlagsColors
 * and read when the actions dialog is built or refreshed.
 */
public class fragmentPoiInfo extends CustomRelativeLayout {
    FragmentPoiDetailsBinding bind;
    /**
     * Identifiers passed to showFragment; only FRAGMENT_DETAILS has handling there.
     */
    final int FRAGMENT_DETAILS = 1;
    final int FRAGMENT_STATS = 2;
    final int FRAGMENT_POIS = 3;

    /**
     * Last value given to showFragment, -1 before the first call; a repeated value makes
     * showFragment return early.
     */
    int lastFragment = -1;
    /**
     * lastRoute is the point shown now. lastRoute_skip holds the same object so onMainViewCreated
     * and showFragment can re-apply it; setEtape clears both.
     */
    PoiInfoResult lastRoute = null;
    PoiInfoResult lastRoute_skip = null;
    /**
     * Stage to re-apply when no point is pending; setRoute clears it.
     */
    RouteInfoResult.etapes_info lastEtape = null;
    RouteInfoResult.etapes_info etape = null;
    /**
     * Local DB_Poi ID of the shown point, or -1 when no stored copy was found; downloadPoi refuses
     * to save again while it is above -1.
     */
    int last_downloaded_ID = -1;
    int mapsDownloadCount = 0;
    boolean last_visible = false;
    boolean last_favourite = false;
    /**
     * Map download group; updateFlagsColors resets it to -1 and reads map counts only when it is
     * above -1.
     */
    long last_mapdnld = -1;
    /**
     * Pending image downloads shared by every instance, changed only through the synchronized
     * static accessors below, which lock on the class.
     */
    private static int _imgsToDownloadCount = 0;
    /**
     * 0, 1 or 2 as set by updateFlagsColors; the first setEnable argument is true only when it is
     * 0.
     */
    int lastUploadStatus = 0;
    /**
     * Tints for flag icons, loaded once the view exists and swapped by updateFlagsColors and
     * UpdateFavoriteFlag.
     */
    ColorStateList csEnabled = null;
    ColorStateList csDisabled = null;
    fragmentPoiInfoDesc desc = null;
    private PoiActions poiActionsDlg = null;
    public fragmentPoiInfo(Context context) {
        super(context);
    }

    public fragmentPoiInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentPoiInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMainViewCreated(View mainView) {
        // bind, the tints and desc must be ready before setRoute or setEtape run, since both write
        // through them.
        bind = FragmentPoiDetailsBinding.bind(mainView);
        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);
        desc = bind.fragmentContainer;
        desc.initView();

        bind.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getFragmentMap().HideFragment();
            }
        });

        bind.addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoiActions();
            }
        });

        // Re-applies content assigned before the view was inflated, preferring a point over a
        // stage.
        if (lastRoute_skip != null) {
            setRoute(lastRoute_skip);
            showFragment(FRAGMENT_DETAILS);
        } else if (lastEtape != null) {
            setEtape(lastEtape);
            showFragment(FRAGMENT_DETAILS);
        }
        // Sizes the top spacer to the status bar height so the header sits below it.
        Space spacer = (Space)findViewById(R.id.notchSpacer);
        ViewUtils.setStatusBarHeightSpacer(getActivity(), spacer);
    }

    private MainActivity getActivity() {
        return (MainActivity)getContext();
    }
    public void showPoiActions() {
        // Only one actions dialog is kept; an open one is dismissed before a new one replaces it.
        if (poiActionsDlg != null) {
            poiActionsDlg.dismiss();
            poiActionsDlg = null;
        }
        poiActionsDlg = new PoiActions(getContext(), new PoiActions.OnActionSelected() {
            @Override
            public void OnAction(int nAction) {
                // Actions that open another screen or remove the point close the dialog; the rest
                // keep it open and refresh its enabled states.
                boolean bClose = false;
                switch (nAction) {
                    case 2: // favorite
                        // Returning here when offline also skips the tracks reload and the dialog
                        // refresh below.
                        if(!Network.isNetworkAvailable(getContext())) return;
                        toggleFavorite();
                        break;
                    case 1: // share
                        sharePoi();
                        break;
                    case 4: // download
                        if(!Network.isNetworkAvailable(getContext())) return;
                        // An empty or default IGN ID shows a login prompt instead of saving the
                        // point.
                        if (IGNConfiguration.ign_id.length() == 0 || IGNConfiguration.isDefaultIGNID()) {
                            (new DialogLoginToDownload(getActivity(), new DialogLoginToDownload.DialogCb() {
                                @Override
                                public void onLoginRequested() {
                                    DialogLoginToDownload.DoLogin(getActivity());
                                }
                            })).show();
                        } else {
                            downloadPoi();
                        }
                        break;
                    case 3: // toggle visibility
                        toggleView();
                        break;
                    case 10: // edit
                        bClose = true;
                        EditPoi();
                        break;
                    case 9: // save as GPX
                        bClose = true;
                        SavePoikAsGPX();
                        break;
                    case 8: // upload
                        if(!Network.isNetworkAvailable(getContext())) return;
                        bClose = true;
                        UploadPoi();
                        break;
                    case 6: // delete
                        deletePoi();
                        bClose = true;
                        break;

                }
                fragmentIGNTracks.reloadData();
                if (poiActionsDlg != null) {
                    if (bClose) {
                        poiActionsDlg.dismiss();
                    } else {
                        // Refreshes the open dialog from the cached fields as they stand once the
                        // action's synchronous part has returned.
                        poiActionsDlg.setEnable(lastUploadStatus == 0, last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount, lastUploadStatus);
                    }
                }
            }
        });
        poiActionsDlg.setCancelable(true);
        poiActionsDlg.setEnable(lastUploadStatus == 0, last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount, lastUploadStatus);
        poiActionsDlg.show();
    }

    private void sharePoi() {
        DB_Poi.getPOIByID(last_downloaded_ID);
        // Shares only when the shown point has a positive object ID.
        if (lastRoute != null && lastRoute.getObjet() != null && lastRoute.getObjet().getId() > 0) {
            getActivity().ShareLink(false, lastRoute.getObjet().getId());
        }
    }

    private void toggleView() {
        // Expects a stored copy. The visibility change is saved before the flags are recomputed
        // from the database, then the map adds the point when its state is 1 and removes it
        // otherwise.
        DB_Poi poi = DB_Poi.getPOIByID(last_downloaded_ID);
        poi.ToggleVisiblity();
        poi.Save();
        updateFlagsColors();
        if (poi.getState() == 1) {
            getActivity().getFragmentMap().AddPoi(poi);
        } else {
            getActivity().getFragmentMap().RemovePoi(poi);
        }
    }

    private void deletePoi() {
        deletePoi(getContext(), last_downloaded_ID, new PoiActionListener() {
            @Override
            public void OnPoiDownloaded(long ID) {

            }

            @Override
            public void OnActionResult(boolean success, boolean isFav) {
                if (success) {
                    // Clears the local ID before refreshing the dialog so it reports no stored
                    // copy, then resyncs the tracks list, closes this panel and reloads map
                    // tracks.
                    last_downloaded_ID = -1;
                    if (poiActionsDlg != null) {
                        poiActionsDlg.setEnable(lastUploadStatus == 0, last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount, lastUploadStatus);
                    }
                    updateFlagsColors();
                    if (fragmentIGNTracks.getInstance() != null) {
                        fragmentIGNTracks.getInstance().SyncRoutesAndReload();
                    }
                    getActivity().getFragmentMap().HideFragment();
                    getActivity().getFragmentMap().loadTracks(true, false);
                }
            }
        });
    }

    /**
     * Asks for confirmation and calls the listener only once a button is pressed. Confirm deletes
     * the stored point if one exists and reports success even when none was found; cancel reports
     * failure.
     */
    public static void deletePoi(Context context, int poiID, PoiActionListener _listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.poi_action_delete_warn);

        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DB_Poi p = DB_Poi.getPOIByID(poiID);
                        if (p != null) {
                            p.deletePoi();
                        }
                        _listener.OnActionResult(true, false);
                    }
                });

        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        _listener.OnActionResult(false, false);

                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void downloadPoi() {
        // A known local ID means a copy already exists, so nothing is saved twice.
        if (last_downloaded_ID > -1) return;
        AddPoiToDB();
    }

    private void AddPoiToDB() {
        // Saves with state 1, the value toggleView and updateFlagsColors treat as visible, and
        // passes the current local ID, which decides whether images are fetched.
        AddPoiToDB(getActivity(), lastRoute, last_downloaded_ID, 1, new PoiActionListener() {
            @Override
            public void OnPoiDownloaded(long ID) {
                // Runs on the thread that SaveIGNRouteInfo ran on; only the map reload is posted
                // to the UI thread.
                last_downloaded_ID = (int) ID;
                updateFlagsColors();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().getFragmentMap().loadTracks(true, false);
                    }
                });
            }

            @Override
            public void OnActionResult(boolean success, boolean isFav) {

            }
        });
    }

    private void SavePoikAsGPX() {
        // Exports only a stored copy; without one nothing happens.
        DB_Poi poi = DB_Poi.getPOIByID(last_downloaded_ID);
        if (poi == null) {
            return;
        }
        getActivity().getFragmentMap().SavePoiAsGPX(poi);
    }

    private void EditPoi() {
        // Edits the stored copy; nothing happens if the point was never saved.
        final DB_Poi trk = DB_Poi.getPOIByID(last_downloaded_ID);
        if (trk == null) return;
        SavePOI poi = new SavePOI(getContext(), trk, R.string.title_edit_poi, new SavePOI.OnActionSelected() {
            @Override
            public void OnAction(SavePOI dialog, int nResult, double dLat, double dLng, Object[] images) {
                // Only result 1 applies changes; any other result leaves the record untouched.
                if (nResult != 1) {
                    return;
                }

                // Only latitude and longitude are written back from the dialog; the title shown
                // below is read from the stored record.
                trk.setLat(dLat);
                trk.setLng(dLng);
                trk.Save();
                ArrayList<DB_Images> saved_imgs = new ArrayList<>();
                if (images != null && images.length > 0) {
                    for (int i = 0; i < images.length; i++) {
                        Object o = images[i];
                        // Non-bitmap entries are skipped. Each bitmap is stored under the negated
                        // record ID, with its array index as position, and then recycled, so the
                        // dialog cannot reuse it afterwards.
                        if (o instanceof Bitmap) {
                            Bitmap b = (Bitmap) o;
                            DB_Images img = DB_Images.FromBitmap(getContext(), b, -trk.getId(), 11, i);
                            if (img != null) saved_imgs.add(img);
                            b.recycle();
                        }
                    }
                }

                bind.routetitle.setText(trk.getName());
                // Redraws the description only when the details view is the current one.
                if (lastFragment == FRAGMENT_DETAILS) desc.DisplayRoute(lastRoute);
                ((MainActivity) getActivity()).getFragmentMap().loadTracks(true, false);

            }

            @Override
            public Activity getActivity() {
                return fragmentPoiInfo.this.getActivity();
            }

        });
        poi.setCancelable(true);
        poi.setMainActivity(getActivity());
        poi.show();
    }

    private void UploadPoi() {
        DB_Poi poi = DB_Poi.getPOIByID(last_downloaded_ID);
        getActivity().getFragmentMap().UploadPoi(poi);
    }

    private void toggleFavorite() {
        // Uses the shown point's object ID both as key and for the favourite row; without a point
        // nothing happens.
        if (lastRoute == null) return;

        int ign_id = lastRoute.getObjet().getId();
        Long weTrekID = lastRoute.getWeTrekID();
        toggleFavorite(ign_id, lastRoute.getObjet().getTitre(), lastRoute.getObjet().getId(), weTrekID, getActivity(), new PoiActionListener() {
            @Override
            public void OnPoiDownloaded(long ID) {

            }

            @Override
            public void OnActionResult(boolean success, boolean isFav) {
                if (success) {
                    // Only a successful result changes the cached flag; the tint update is posted
                    // through runOnUiThread, then favourites are synced and the track list
                    // reloaded.
                    last_favourite = isFav;
                    UpdateFavoriteFlag();
                    DB_Favorite.syncFavorites(getContext(), null);
                    fragmentIGNTracks.reloadData();
                }
            }
        });
    }

    /**
     * Chooses the service by weTrekID: a positive value goes through weTrek, anything else through
     * the IGN client. A stored row whose isFav is true is removed, otherwise a favourite is added.
     * Example: weTrekID null and no stored row lead to Client.addFavorite.
     */
    public static void toggleFavorite(int ign_id, String name, int objID, Long weTrekID, Context context, final PoiActionListener _listener) {
        DB_Favorite fav = DB_Favorite.getTrackByTypeID(objID, "poi");
        boolean isWeTrek = weTrekID != null && weTrekID > 0;
        if (fav != null && fav.isFav()) {
            if (isWeTrek) {
                WeTrek.getInstance().setFavoris(weTrekID.intValue(), "poi", false, context, new Callback<WT_FavorisSetResponse>() {
                    @Override
                    public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {

                        // Removes the local favourite when the server accepts or when the row was
                        // never synced; otherwise the listener is not called at all.
                        if (response.isSuccessful() || fav.getSynced() == 0) {
                            fav.deleteFavorite();
                            _listener.OnActionResult(true, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                        // A network failure on removal reports failure and keeps the local row.
                        _listener.OnActionResult(false, false);
                    }
                });
            } else {
                Client.getInstance().delFavorite(objID, "poi", new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

                        if (response.code() == 200 || fav.getSynced() == 0) {
                            fav.deleteFavorite();
                            _listener.OnActionResult(true, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        _listener.OnActionResult(false, false);
                    }
                });
            }
        } else {
            if (isWeTrek) {
                WeTrek.getInstance().setFavoris(weTrekID.intValue(), "poi", true, context, new Callback<WT_FavorisSetResponse>() {
                    @Override
                    public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {
                        // Any weTrek answer, even an error status, counts as success for adding.
                        if (fragmentIGNTracks.getInstance() != null) {
                            fragmentIGNTracks.getInstance().SyncRoutesAndReload();
                        }
                        _listener.OnActionResult(true, true);
                    }

                    @Override
                    public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                        // An unreachable weTrek still reports success. The favourite is stored
                        // locally with synced 0, which lets the removal branch above delete it
                        // without a server answer.
                        DB_Favorite fav = new DB_Favorite();
                        fav.setObjtype("poi");
                        fav.setName(name);
                        fav.setIgn_id(objID);
                        fav.setSynced(0);
                        DB_Favorite.insertFavorite(fav);
                        _listener.OnActionResult(true, true);
                    }
                });
            } else {
                Client.getInstance().addFavorite(objID, "poi", new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        // A non-2xx answer takes the same local-save path as a network failure,
                        // with a null Throwable.
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        if (fragmentIGNTracks.getInstance() != null) {
                            fragmentIGNTracks.getInstance().SyncRoutesAndReload();
                        }
                        _listener.OnActionResult(true, true);
                    }

                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        DB_Favorite fav = new DB_Favorite();
                        fav.setObjtype("poi");
                        fav.setName(name);
                        fav.setIgn_id(objID);
                        fav.setSynced(0);
                        DB_Favorite.insertFavorite(fav);
                        _listener.OnActionResult(true, true);
                    }
                });
            }
        }
    }

    private void UpdateFavoriteFlag() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Colours the favourite flag from the cached value.
                ImageViewCompat.setImageTintList(bind.flagFavorite, last_favourite ? csEnabled : csDisabled);
            }
        });
    }

    /**
     * Builds a DB_Poi from the result and saves it to obtain its ID, then hands over to
     * SaveIGNRouteInfo, which calls OnPoiDownloaded with that ID. A null route returns without
     * calling the listener.
     */
    public static void AddPoiToDB(Context context, PoiInfoResult route, int last_downloaded_ID, int state, final PoiActionListener _listener) {
        if (route == null) {
            return;
        }

        DB_Poi poi = new DB_Poi();
        PoiInfoResult.object_info obj = route.getObjet();
        String source = route.getSource();
        // A missing or empty source defaults to ign, the source updateFlagsColors looks up first.
        poi.setSource((source == null || source.isEmpty()) ? "ign" : source);
        poi.setState(state);
        poi.setName(obj.getTitre());
        poi.setIgn_id(obj.getId());
        // The JSON saved here still holds remote image URLs; SaveIGNRouteInfo rewrites it after
        // the downloads.
        poi.setIgn_json(new Gson().toJson(route));
        poi.setActivity(obj.getActivityCode());
        poi.setDesc(obj.getDescription());
        poi.setAlt(obj.getAltitude());
        poi.setLat(obj.getLocalisation().getLatitude());
        poi.setLng(obj.getLocalisation().getLongitude());
        poi.Save();

        SaveIGNRouteInfo(context, poi.getId(), last_downloaded_ID, route, _listener);
    }

    /**
     * Images are fetched only when lastDnldID is -1: the main image, each photo and the author
     * avatar. Each one is counted in the shared counter before its download starts and uncounted
     * in either callback. The method then waits for zero and re-saves the JSON with the local
     * paths the callbacks wrote into the objects.
     */
    private static void SaveIGNRouteInfo(Context context, long id, final int lastDnldID, PoiInfoResult lastRoute, final PoiActionListener _listener) {

        final PoiInfoResult r = lastRoute;

        if (lastDnldID == -1) {
            final int ign_id = lastRoute.getObjet().getId();
            // Resetting first keeps leftovers from an earlier save from holding the wait below
            // open.
            resetImgsToDownloadCount();
            PoiInfoResult.object_info obj = lastRoute.getObjet();
            // Counted before the request so the wait cannot see zero while this download is still
            // pending.
            incDecImgsToDownloadCount(1);
            DB_Images.downloadAndsaveImageToDisc(context, ign_id, 1, SearchResult.getFullImageUrl(obj.getUrl_image()), obj, new DB_Images.ImageSavedCallback() {
                @Override
                public void onImageRaady(Object owner, DB_Images img) {
                    ((PoiInfoResult.object_info)owner).setUrl_image(img.getImage());
                    incDecImgsToDownloadCount(-1);
                }
                @Override
                public void onImageFailed(Object owner) {
                    incDecImgsToDownloadCount(-1);
                }
            });

            if (obj.getPhotos() != null && obj.getPhotos().length > 0) {
                for (int i = 0; i < obj.getPhotos().length; i++) {
                    incDecImgsToDownloadCount(1);
                    // The photo index is passed as owner so the callback knows which slot to
                    // replace with the local image.
                    DB_Images.downloadAndsaveImageToDisc(context, ign_id, 11, SearchResult.getFullImageUrl(obj.getPhotos()[i]), i, new DB_Images.ImageSavedCallback() {
                        @Override
                        public void onImageRaady(Object owner, DB_Images img) {
                            int index  = ((Integer)owner).intValue();
                            obj.setPhoto(index, img.getImage());
                            incDecImgsToDownloadCount(-1);
                        }
                        @Override
                        public void onImageFailed(Object owner) {
                            incDecImgsToDownloadCount(-1);
                        }
                    });
                }
            }
            if (obj.getAuteur() != null) {
                incDecImgsToDownloadCount(1);
                // The author object is passed as owner; its avatar is replaced with the local
                // image when saved.
                DB_Images.downloadAndsaveImageToDisc(context, ign_id, 2, obj.getAuteur().getAvatar(), obj.getAuteur(), new DB_Images.ImageSavedCallback() {
                    @Override
                    public void onImageRaady(Object owner, DB_Images img) {
                        ((SearchResult.auteur_info)owner).setAvatar(img.getImage());
                        incDecImgsToDownloadCount(-1);
                    }
                    @Override
                    public void onImageFailed(Object owner) {
                        incDecImgsToDownloadCount(-1);
                    }
                });
            }
        }
        // run() is called directly rather than start(), so the wait and the listener call happen
        // on the calling thread before this method returns.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms until every counted download has reported success or failure.
                while (getImgsToDownloadCount() > 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Re-serialises r, whose image fields the callbacks replaced, so the stored JSON
                // refers to the saved images.
                if (lastDnldID == -1) {
                    DB_Poi poi = DB_Poi.getPOIByID((int) id);
                    poi.setIgn_json(new Gson().toJson(r));
                    poi.Save();
                }
                // Called in both cases with the new record's ID, whether or not images were
                // fetched.
                _listener.OnPoiDownloaded(id);
            }
        });
        t.run();
    }

    /**
     * Synchronized static accessors, so they lock on the class and every instance shares one
     * count.
     */
    static synchronized int  getImgsToDownloadCount() {
        return _imgsToDownloadCount;
    }

    static synchronized void incDecImgsToDownloadCount(int  incDec) {
        _imgsToDownloadCount += incDec;
    }

    static synchronized void resetImgsToDownloadCount() {
        _imgsToDownloadCount = 0;
    }

    /**
     * Calling again with the current value does nothing. After switching, it re-applies the
     * pending point or stage and asks for details, and that inner call returns at once. Example:
     * lastFragment -1 and nFragment 1 show details, set lastFragment to 1, call
     * setRoute(lastRoute_skip), and showFragment(1) returns.
     */
    void showFragment(int nFragment) {
        if (nFragment == lastFragment) return;
        if (nFragment == FRAGMENT_DETAILS) {
            desc.setVisibility(VISIBLE);
            desc.DisplayRoute(lastRoute);
        }
        lastFragment = nFragment;
        if (lastRoute_skip != null) {
            setRoute(lastRoute_skip);
            showFragment(FRAGMENT_DETAILS);
        } else if (lastEtape != null) {
            setEtape(lastEtape);
            showFragment(FRAGMENT_DETAILS);
        }
    }

    /**
     * Clears the stage so onMainViewCreated and showFragment prefer this point. The source must be
     * non-null; the actions button is hidden when it is ign_ROUTE.
     */
    public void setRoute(PoiInfoResult route) {
        lastEtape = null;
        bind.routetitle.setText(route.getObjet().getTitre());
        lastRoute = route;
        lastRoute_skip = route;
        desc.DisplayRoute(route);
        bind.addButton.setVisibility(route.getSource().equals("ign_ROUTE") ? GONE : VISIBLE);
        bind.flagDownloaded.setVisibility(VISIBLE);
        bind.flagVisible.setVisibility(VISIBLE);
        bind.flagFavorite.setVisibility(VISIBLE);
        updateFlagsColors();
    }

    /**
     * Resets every cached flag, then rebuilds each from the database. The stored copy is looked up
     * first by object ID with source ign, then by the negated object ID as a local ID. Example:
     * object ID -7 with no ign entry is found as local record 7.
     */
    private void updateFlagsColors() {
        last_downloaded_ID = -1;
        last_visible = false;
        last_favourite = false;
        last_mapdnld = -1;
        mapsDownloadCount = 0;
        lastUploadStatus = 0;

        if (lastRoute != null) {
            // Favourite means any stored favourite row exists, whatever its isFav value.
            last_favourite = DB_Favorite.getTrackByTypeID(lastRoute.getObjet().getId(), "poi") == null ? false : true;
            DB_Poi poi = DB_Poi.getPOIByID(lastRoute.getObjet().getId(), "ign");
            if (poi == null) {
                poi = DB_Poi.getPOIByID(-lastRoute.getObjet().getId());
            }
            if (poi != null) {
                last_downloaded_ID = poi.getId();
                last_visible = poi.getState() == 1;
                mapsDownloadCount = 0;
                DB_MapDownload maps[] = null;
                if (last_mapdnld > -1) {
                    maps = DB_MapDownload.getDnldsOfGroup((int) last_mapdnld);
                    mapsDownloadCount = maps != null ? maps.length : 0;
                }
            }
        }
        // For status -12346 the upload status becomes 1, or 2 when the local copy at the negated
        // ID already has a positive IGN ID, and the favourite flag is hidden.
        if (lastRoute != null && lastRoute.getStatus() == -12346) {
            lastUploadStatus = 1;
            if (lastRoute.getObjet().getId() < 0) {
                DB_Poi poi = DB_Poi.getPOIByID(-lastRoute.getObjet().getId());
                if (poi != null) {
                    if (poi.getIgn_id() > 0) {
                        lastUploadStatus = 2;
                    }
                    last_downloaded_ID = poi.getId();
                    last_visible = poi.getState() == 1;
                    mapsDownloadCount = 0;
                    DB_MapDownload maps[] = null;
                    if (last_mapdnld > -1) {
                        maps = DB_MapDownload.getDnldsOfGroup((int) last_mapdnld);
                        mapsDownloadCount = maps != null ? maps.length : 0;
                    }
                }
            }

            bind.flagFavorite.setVisibility(INVISIBLE);
        } else {
            bind.flagFavorite.setVisibility(VISIBLE);

        }
        // Tints reflect the values just computed; with no point loaded all three show as disabled.
        ImageViewCompat.setImageTintList(bind.flagDownloaded, last_downloaded_ID > -1 ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(bind.flagVisible, last_visible ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(bind.flagFavorite, last_favourite ? csEnabled : csDisabled);
    }

    /**
     * Clears the point, so updateFlagsColors would leave every flag at its default, and hides the
     * actions button and all flags, since they apply only to points.
     */
    public void setEtape(RouteInfoResult.etapes_info etape) {
        lastRoute = null;
        lastRoute_skip = null;
        lastEtape = etape;
        bind.routetitle.setText(etape.getTitre());
        desc.DisplayEtape(etape);
        bind.addButton.setVisibility(GONE);
        bind.flagDownloaded.setVisibility(GONE);
        bind.flagVisible.setVisibility(GONE);
        bind.flagFavorite.setVisibility(GONE);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_poi_details;
    }

    /**
     * OnPoiDownloaded gets the new local ID after a save; OnActionResult reports success and, for
     * favourites, whether the point is now a favourite.
     */
    public interface PoiActionListener {
        void OnPoiDownloaded(long ID);
        void OnActionResult(boolean success, boolean bFav);
    }


}
