/*
 * Displays one route's details and lets the user act on it: a header with title, distance and
 * average rating, four switchable tab panels (description, stats, POIs, rating), and four tinted
 * flag icons. setRoute stores the route in lastRoute, fills the header and every panel, then calls
 * updateFlagsColors, which re-reads the local database and caches the favorite state, the linked
 * local track id, visibility, the map-download count and the upload status in fields.
 * showRouteActions feeds those cached fields to the RouteActions dialog to enable its entries, and
 * sends each chosen action to a RouteActionActions helper or to the map fragment, whose callbacks
 * refresh the cache and flags. onMainViewCreated must run before setRoute, because setRoute uses
 * the views and panels it looks up.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.RouteActionActions;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.databinding.FragmentRouteDetailsBinding;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;
import lanmelia.ignrando.dialogs.RouteActions;
import lanmelia.ignrando.dialogs.SaveRoute;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.CustomRelativeLayout;

/**
 * The layout hooks it overrides from CustomRelativeLayout are getResourceID and onMainViewCreated.
 * All route state is kept in fields, so each action works on whatever route setRoute stored last.
 */
public class fragmentRouteInfo extends CustomRelativeLayout {

    FragmentRouteDetailsBinding bind;

    /**
     * Tab identifiers used by showFragment and setRoute. FRAGMENT_NO_CHANGE tells setRoute to keep
     * the tab that is already shown.
     */
    public static final int FRAGMENT_NO_CHANGE = 0;
    public static final int FRAGMENT_DETAILS = 1;
    public static final int FRAGMENT_STATS = 2;
    public static final int FRAGMENT_POIS = 3;
    public static final int FRAGMENT_RATING = 4;


    ImageButton add_button;
    TextView txtDesc,txtStats,txtPois,txtRating;
    /**
     * Tab currently shown; -1 means none yet. showFragment returns early when asked for this same
     * value.
     */
    int lastFragment = -1;


    TextView routetitle = null;
    RatingBar ratingBar = null;
    TextView ratingValue = null;
    TextView routeDistance = null;

    /**
     * Folder passed on to track and map downloads; set by setRoute.
     */
    long lastFolderID = -1;

    /**
     * Route currently displayed. Actions, the rating click and updateFlagsColors dereference it,
     * so setRoute has to run first.
     */
    RouteInfoResult lastRoute = null;
    /**
     * Route to apply later. onMainViewCreated and showFragment replay it when it is non-null, and
     * setRoute clears it.
     */
    RouteInfoResult lastRoute_skip = null;
    boolean lastShowActions = false;


    ImageView flag_favorite = null;
    ImageView flag_visible = null;
    ImageView flag_downloaded = null;
    ImageView flag_mapdnld = null;


    /**
     * Id of the local DB_Track linked to lastRoute, or -1 when there is none. updateFlagsColors
     * resets it and recomputes it from the database.
     */
    int last_downloaded_ID = -1;

    /**
     * Number of DB_MapDownload rows in the route's download group. It drives the map flag tint and
     * is passed to the dialog.
     */
    int mapsDownloadCount = 0;
    boolean last_visible = false;
    boolean last_favourite = false;
    long last_mapdnld = -1;
    /**
     * 0 for ordinary routes. 1 for routes with status 1 or -12345. 2 when such a route's local
     * track has a WeTrekID above 0. The dialog enables its first group of entries only when this
     * is 0, and shareRoute runs only when it is not 1.
     */
    int lastUploadStatus = 0;
    /**
     * Link record between the route id and a local track, found by updateFlagsColors. Navigation
     * uses it to add the local track to the map, and EditTrack uses its null state to tell local
     * routes apart.
     */
    DB_Track_IGN lastTrkIGN = null;

    /**
     * Tints for the flag icons, loaded once in onMainViewCreated: enabled when a state is set,
     * disabled otherwise.
     */
    ColorStateList csEnabled =  null;
    ColorStateList csDisabled =  null;

    RelativeLayout tabContainer = null;
    LinearLayout tabHeaderLL = null;

    fragmentRouteInfoStats stats = null;
    fragmentRouteInfoDesc desc = null;
    fragmentRouteInfoPois pois = null;
    fragmentRouteInfoRating rating = null;


    /**
     * The open actions dialog, if any. showRouteActions dismisses it before building a new one, so
     * only one is open at a time.
     */
    private RouteActions routeActionsDlg = null;




    public fragmentRouteInfo(Context context) {
        super(context);
    }

    public fragmentRouteInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Casts the view's context, so this view must be created with a MainActivity as context or the
     * cast throws.
     */
    private MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    /**
     * Fetches the route again by id to pick up a new average rating after the user rates it; the
     * rating panel's listener calls this. Failures are ignored, and the old average stays on
     * screen.
     */
    public void updateRating(){

        SearchRest.getInstance().getRoute(lastRoute.getObjet().getId(), new Callback<RouteInfoResult>() {
            @Override
            public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                final  RouteInfoResult route = response.body();

                // Retrofit returns a null body for unsuccessful responses, so only a real answer
                // updates the UI.
                if ( route != null){
                    // Runs on the UI thread so the views are touched safely whatever thread
                    // delivers the callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ( ratingBar != null) ratingBar.setRating((float) route.getObjet().getNote_moyenne());

                            if ( ratingValue != null)
                                ratingValue.setText(String.format(Locale.getDefault(),"%.1f",route.getObjet().getNote_moyenne()));

                            // Copies only the new average into lastRoute, keeping the rest of the
                            // displayed route, then stores the updated route through
                            // RouteActionActions.
                            lastRoute.getObjet().setNote_moyenne(route.getObjet().getNote_moyenne());

                            RouteActionActions.updateIGNRouteInfo(lastRoute);

                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<RouteInfoResult> call, Throwable t) {

            }
        });
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_route_details;
    }

    @Override
    protected void onMainViewCreated(View root) {

        bind = FragmentRouteDetailsBinding.bind(root);

        // Two color states for the flag icons, used by updateFlagsColors and UpdateFavoriteFlag.
        csEnabled = AppCompatResources.getColorStateList(getContext(),R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);

        // Each tab panel is already in the layout and is set up once here. showFragment only
        // toggles their visibility.
        stats = root.findViewById(R.id.fragment_containerStats);
        stats.initView();

        desc = root.findViewById(R.id.fragment_containerDesc);
        desc.initView();

        pois = root.findViewById(R.id.fragment_containerPois);
        pois.initView();

        rating = root.findViewById(R.id.fragment_containerRating);
        rating.initView();

        // When the rating panel reports a change, updateRating reloads the average from the
        // server.
        rating.setListener(fragmentRouteInfo.this::updateRating);

        ((ImageButton) root.findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getFragmentMap().HideFragment();
            }
        });

        txtDesc = ((TextView) root.findViewById(R.id.button_description));
        txtDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(fragmentRouteInfo.FRAGMENT_DETAILS);
            }
        });

        txtStats = ((TextView) root.findViewById(R.id.button_stats));
        txtStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(fragmentRouteInfo.FRAGMENT_STATS);
            }
        });

        txtPois = ((TextView) root.findViewById(R.id.button_pois));
        txtPois.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(fragmentRouteInfo.FRAGMENT_POIS);
            }
        });

        txtRating = ((TextView) root.findViewById(R.id.button_rating));
        txtRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(fragmentRouteInfo.FRAGMENT_RATING);
            }
        });

        routetitle = (TextView) root.findViewById(R.id.routetitle);
        routeDistance = (TextView) root.findViewById(R.id.routeDistance);
        ratingBar = (RatingBar) root.findViewById(R.id.ratingBar);
        ratingValue = (TextView) root.findViewById(R.id.ratingValue);

        root.findViewById(R.id.ratingBarClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating tab exists only for routes with a positive id. updateFlagsColors
                // hides the rating views for all other routes.
                if ( lastRoute.getObjet().getId() > 0){
                    showFragment(fragmentRouteInfo.FRAGMENT_RATING);
                }
            }
        });

        // The add button is in the activity's layout, not in this view, so its listener is
        // attached through MainActivity's static binding.
        MainActivity.bind.panelDetailAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRouteActions();
            }
        });



        flag_favorite = (ImageView) root.findViewById(R.id.flag_favorite);
        flag_visible = (ImageView) root.findViewById(R.id.flag_visible);
        flag_downloaded = (ImageView) root.findViewById(R.id.flag_downloaded);
        flag_mapdnld = (ImageView) root.findViewById(R.id.flag_mapdnld);

        tabContainer = (RelativeLayout) root.findViewById(R.id.tabContainer);
        tabHeaderLL = (LinearLayout) root.findViewById(R.id.tabHeaderLL);



        // Applies a pending route that was stored before the views existed, and opens the details
        // tab.
        if ( lastRoute_skip != null) {
            setRoute(lastRoute_skip,lastShowActions,lastFolderID);
            showFragment(fragmentRouteInfo.FRAGMENT_DETAILS);
        }

        {
            // Sizes the top spacer to the status bar height so the header sits below it.
            Space notchSpacer = (Space) root.findViewById(R.id.notchSpacer);
            ViewUtils.setStatusBarHeightSpacer(getActivity(), notchSpacer);
        }

    }

    /**
     * Rebuilds the actions dialog each time it is opened. The callback runs one action per code.
     * Codes that need the network return early when offline, which also skips the list reload and
     * the refresh of the dialog's enabled entries at the end.
     */
    public void showRouteActions()
    {
        if (routeActionsDlg != null) {
            routeActionsDlg.dismiss();
            routeActionsDlg = null;
        }

        routeActionsDlg = new RouteActions(getContext(), new RouteActions.OnActionSelected() {
            @Override
            public void OnAction(int nAction) {

                boolean bCloseDlg = false;
                switch (nAction){
                    case 2:{
                        if (! Network.isNetworkAvailable(getContext())) return;
                        toggleFavorite();
                    }break;
                    case 5:{
                        if (! Network.isNetworkAvailable(getContext())) return;

                        // Map download (code 5) always needs a paid subscription. Routes with a
                        // positive id also need customer info. Example: route id 42 with a
                        // subscription but no customer info gets the login dialog; route id -7
                        // with a subscription downloads straight away; any route without a
                        // subscription gets the toast.
                        boolean hasCustomerInfo = IGNConfiguration.getCustomer_info() != null;
                        boolean hasSubscription = IGNConfiguration.HasPaidSubscription();

                        // IGN routes also require customer info, other routes only a paid subscription
                        boolean canDownload = lastRoute.getObjet().getId() > 0
                                ? hasCustomerInfo && hasSubscription
                                : hasSubscription;

                        if ( !canDownload ) {
                            if ( !hasSubscription ) {
                                NQToast.makeText(getContext(), getContext().getString(R.string.no_subscription), NQToast.LENGTH_LONG).show();
                            } else {
                                (new DialogLoginToDownload(getActivity()
                                        ,new DialogLoginToDownload.DialogCb() {
                                    @Override
                                    public void onLoginRequested() {
                                        if ( routeActionsDlg != null)
                                            routeActionsDlg.dismiss();
                                        DialogLoginToDownload.DoLogin(getActivity());
                                    }
                                })).show();
                            }
                        } else {
                            downloadTrackMap();
                            bCloseDlg = true;
                        }

                    }break;
                    case 4:{
                        if (! Network.isNetworkAvailable(getContext())) return;

                        boolean isLoggedIn = false;

                        // Track download (code 4) needs a real IGN account: an empty id or the
                        // default id opens the login dialog instead.
                        if( IGNConfiguration.ign_id.length() == 0 || IGNConfiguration.isDefaultIGNID() ){
                            (new DialogLoginToDownload(getActivity()
                                    ,new DialogLoginToDownload.DialogCb() {
                                @Override
                                public void onLoginRequested() {
                                    if ( routeActionsDlg != null)
                                        routeActionsDlg.dismiss();
                                    DialogLoginToDownload.DoLogin(getActivity());
                                }
                            })).show();
                        } else {
                            isLoggedIn = true;
                        }

                        if ( isLoggedIn )
                            downloadTrack();
                    }break;
                    case 1:{
                        shareRoute();
                    }break;
                    case 3:{
                        toggleView();
                    }break;
                    case 6:{
                        bCloseDlg = true;
                        deleteRoute();
                    }break;
                    case 7:{
                        bCloseDlg = true;

                        // Navigation (code 7) marks the route as not opened from the list, expands
                        // the navigation panel and shows the guide label. When a local track is
                        // linked, that track is added to the map before navigation starts on
                        // lastRoute.
                        fragmentMap fm = getActivity().getFragmentMap();

                        fm.setLastDisplayedRouteFromList(false);

                        fm.setNavPanelExpanded();
                        fm.showGuideLabel();

                        if(lastTrkIGN != null)
                        {
                            DB_Track trk = DB_Track.getTrackByID( lastTrkIGN.getTrackID() );

                            fm.AddTrack(trk, false);
                        }

                        fm.StartNavigation(lastRoute);

                    }break;
                    case 8:{

                        if (! Network.isNetworkAvailable(getContext())) return;
                        UploadTrack();
                        bCloseDlg = true;
                    }break;
                    case 9:{
                        SaveTrackAsGPX();
                        bCloseDlg = true;
                    }break;
                    case 10:{
                        EditTrack();
                        bCloseDlg = true;
                    }break;
                    case 11:{
                        if (! Network.isNetworkAvailable(getContext())) return;


                        // Altitude refresh (code 11) reloads the linked local track and recomputes
                        // altitudes from its points. When that finishes, the route is rebuilt from
                        // the updated track and shown again with tab code 0, which keeps the
                        // current tab.
                        final DB_Track trk = DB_Track.getTrackByID( last_downloaded_ID );

                        getActivity().getFragmentMap().UpdateAltitude(trk,trk.getPointsAsLatLng(false),0,new fragmentMap.OnAltCalculationCompleted() {
                            @Override
                            public void onCompleted(boolean error) {
                                lastRoute = null;
                                setRoute(RouteInfoResult.fromDB_Track(trk, getContext()), false, 0, trk.getFolderID());
                                routeActionsDlg.dismiss();
                            }
                        });
                    }break;
                    case 12:{
                        bCloseDlg = true;
                        reverseTrack();
                    }break;
                }

                // Reloads the IGN tracks list after every action that did not return early.
                fragmentIGNTracks.reloadData();

                // Either closes the dialog or re-enables its entries from the cache. Asynchronous
                // actions such as downloadTrack refresh the entries again from their own
                // callbacks.
                if ( routeActionsDlg != null) {
                    if (bCloseDlg)
                        routeActionsDlg.dismiss();
                    else
                        routeActionsDlg.setEnable(lastUploadStatus == 0,last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount,lastUploadStatus);
                }
            }
        });

        routeActionsDlg.setCancelable(true);
        routeActionsDlg.setEnable(lastUploadStatus == 0,last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount,lastUploadStatus);
        routeActionsDlg.show();
    }


    /**
     * Sharing is skipped when lastUploadStatus is 1, that is a status 1 or -12345 route without a
     * local track whose WeTrekID is above 0.
     */
    private void shareRoute() {
        if (lastUploadStatus != 1) {
            getActivity().ShareLink(true,lastRoute.getObjet().getId());
        }
    }

    /**
     * After the helper changes the track's visibility, updateFlagsColors re-reads it from the
     * database so the flag follows.
     */
    private void toggleView() {
        RouteActionActions.toggleView(last_downloaded_ID, getActivity());
        updateFlagsColors();
    }

    /**
     * On success this removes the deleted track from the map by the id the helper returns, clears
     * the cached id, refreshes the dialog and flags, and closes the detail view.
     */
    private void deleteRoute() {
        RouteActionActions.deleteRoute(getContext(), last_downloaded_ID, true, new RouteActionActions.OnResponseCallback() {
            @Override
            public void CompletedOK(boolean bOK, int lastReturnVal) {
                if (bOK) {
                    getActivity().getFragmentMap().deleteTrack(lastReturnVal);
                    last_downloaded_ID = -1;

                    if (routeActionsDlg != null)
                        routeActionsDlg.setEnable(lastUploadStatus == 0, last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount, lastUploadStatus);

                    updateFlagsColors();

                    getActivity().getFragmentMap().HideFragment();
                }
            }
        });
    }



    /**
     * Passes the current local id and folder to the helper. On success it keeps the returned track
     * id, forces the map to reload its tracks and shows the route again. The dialog's entries are
     * refreshed whether or not the download worked.
     */
    private void downloadTrack() {
        RouteActionActions.downloadTrack(lastRoute, last_downloaded_ID, getContext(), new RouteActionActions.OnResponseCallback() {
            @Override
            public void CompletedOK(boolean bOK, int lastReturnVal) {
                if (bOK) {
                    last_downloaded_ID = lastReturnVal;

                    // updateFlagsColors recomputes last_downloaded_ID from the database, so the
                    // value set above lasts only until then.
                    updateFlagsColors();

                    getActivity().getFragmentMap().setForceRefreshTracks(true);

                    getActivity().getFragmentMap().ShowRoute(lastRoute, true, false, false);

                }
                if (routeActionsDlg != null)
                    routeActionsDlg.setEnable(lastUploadStatus == 0, last_favourite, last_downloaded_ID > -1, last_visible, mapsDownloadCount, lastUploadStatus);
            }
        },null,lastFolderID);

    }

    private void SaveTrackAsGPX() {
        RouteActionActions.SaveTrackAsGPX(last_downloaded_ID, getActivity());

    }
    /**
     * Opens the edit dialog on the linked local track and does nothing if there is none. Action 1
     * saves edits in place; action 4 hands the track to the map's editor.
     */
    private void EditTrack() {
        DB_Track trk = DB_Track.getTrackByID(last_downloaded_ID);

        if( trk == null)
            return;

        SaveRoute SaveRouteDlg = new SaveRoute(getContext(),trk,R.string.title_edit_route,(route, action, saveData) -> {
            switch (action)
            {
                case 1:
                {
                    trk.Save();

                    // With no IGN link, the route is a local one. Its displayed data is reloaded
                    // from the saved track, the title and, on the details tab, the description are
                    // refreshed, and the map reloads its tracks.
                    if( lastTrkIGN == null)
                    {
                        lastRoute.getObjet().load_Track(trk, getContext());
                        routetitle.setText(trk.getName());
                        if (lastFragment == FRAGMENT_DETAILS)
                            desc.DisplayRoute(lastRoute);

                        getActivity().getFragmentMap().loadTracks(true, false);
                    }

                    ArrayList<DB_Images> alImg = new ArrayList<DB_Images>();
                    if (saveData != null) {
                        if (saveData.length > 0) {
                            // Each Bitmap entry of saveData is turned into a DB_Images using the
                            // negated track id, 10 and the entry's index. The bitmap is recycled
                            // right after, so it cannot be used again.
                            for (int nInd = 0; nInd < saveData.length; nInd++) {
                                if (saveData[nInd] instanceof Bitmap) {
                                    Bitmap bmSrc = (Bitmap) saveData[nInd];
                                    DB_Images img = DB_Images.FromBitmap(getContext(), bmSrc, -trk.getId(), 10, nInd);
                                    if (img != null) alImg.add(img);
                                    bmSrc.recycle();
                                }
                            }
                        }
                    }
                    // Redraws the route and reloads the edited track on the map so the map shows
                    // the saved changes.
                    getActivity().getFragmentMap().ReShowRoute(lastRoute);
                    getActivity().getFragmentMap().reloadTrack(trk.getId());

                }break;
                case 4:{

                    fragmentMap fm = getActivity().getFragmentMap();
                    fm.setLastDisplayedRouteFromList(false);
                    fm.HideFragment();
                    fm.EditTrack(trk);

                }break;
            }
        });

        SaveRouteDlg.setCancelable(true);
        SaveRouteDlg.setMainActivity(getActivity());
        SaveRouteDlg.show();
    }
    /**
     * Reverses the stored point order of the linked track. Only on success is the track re-added
     * to the map. When loading finishes, lastRoute is rebuilt from the database and shown again,
     * so the view follows the new direction.
     */
    private void reverseTrack() {

        if( DB_TrackPoint.reverseTrackPoints( last_downloaded_ID ) )
        {
            DB_Track trk = DB_Track.getTrackByID(last_downloaded_ID);
            trk.getPoints();
            getActivity().getFragmentMap().AddTrack(trk, false, true, new fragmentMap.ITrackLoaded() {
                @Override
                public void onTrackLoaded(boolean error) {
                    lastRoute = RouteInfoResult.fromDB_Track( DB_Track.getTrackByID(last_downloaded_ID), getContext());
                    getActivity().getFragmentMap().ReShowRoute(lastRoute);
                }
            });

        }
    }
    private void UploadTrack() {
        RouteActionActions.UploadTrack(last_downloaded_ID, getActivity());
    }

    private void downloadTrackMap() {
        RouteActionActions.downloadTrackMap(lastRoute, last_downloaded_ID, getContext(), lastFolderID);
    }

    /**
     * The helper reports the outcome in lastReturnVal. Case 2 has no break, so it falls through to
     * -2 and always ends with last_favourite true. Case 1 clears it and updates the tint only on
     * success. Case -1 clears it without updating the tint.
     */
    private void toggleFavorite() {
        RouteActionActions.toggleFavorite(lastRoute, getContext(), new RouteActionActions.OnResponseCallback() {
            @Override
            public void CompletedOK(boolean bOK, int lastReturnVal) {
                switch (lastReturnVal) {
                    case 2: {
                        if (!bOK)
                            last_favourite = true;
                        UpdateFavoriteFlag();
                    }
                    case -2: {
                        last_favourite = true;
                    }
                    break;
                    case 1: {
                        if (bOK) {
                            last_favourite = false;
                            UpdateFavoriteFlag();
                        }
                    }
                    break;
                    case -1: {
                        last_favourite = false;

                    }
                    break;
                }
            }
        });
    }

    /**
     * Tints the favorite flag from last_favourite on the UI thread, because the helper's callback
     * may come from elsewhere.
     */
    private void UpdateFavoriteFlag(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageViewCompat.setImageTintList(flag_favorite,last_favourite ? csEnabled : csDisabled);
            }
        });
    }

    /**
     * Switches the visible tab panel: it colors the four tab labels, hides the previous panel and
     * shows the new one with lastRoute. A value that matches no tab, such as -1, hides the old
     * panel and shows none. After that, any pending lastRoute_skip is applied on the details tab.
     */
    void showFragment(int nFragment){

        // Asking again for the current tab does nothing. setRoute sets lastFragment to -1 to force
        // a redisplay.
        if ( nFragment == lastFragment) return;

        int fragColorEna =  getContext().getResources().getColor(R.color.blue_button_enabled);
        int fragColorDis =  getContext().getResources().getColor(R.color.gray_button_enabled);

        txtDesc.setTextColor(nFragment == FRAGMENT_DETAILS ? fragColorEna : fragColorDis);
        txtStats.setTextColor(nFragment == FRAGMENT_STATS ? fragColorEna : fragColorDis);
        txtPois.setTextColor(nFragment == FRAGMENT_POIS ? fragColorEna : fragColorDis);
        txtRating.setTextColor(nFragment == FRAGMENT_RATING ? fragColorEna : fragColorDis);

        switch (lastFragment){
            case fragmentRouteInfo.FRAGMENT_DETAILS:{
                desc.setVisibility(View.GONE);
            }break;
            case fragmentRouteInfo.FRAGMENT_STATS:{
                stats.setVisibility(View.GONE);
            }break;
            case fragmentRouteInfo.FRAGMENT_POIS:{
                pois.setVisibility(View.GONE);
            }break;
            case fragmentRouteInfo.FRAGMENT_RATING:{
                rating.setVisibility(View.GONE);
            }break;
        }

        switch (nFragment){
            case fragmentRouteInfo.FRAGMENT_DETAILS:{
                desc.setVisibility(View.VISIBLE);
                desc.DisplayRoute(lastRoute);
            }break;
            case fragmentRouteInfo.FRAGMENT_STATS:{
                stats.setVisibility(View.VISIBLE);
                stats.DisplayRoute(lastRoute);
            }break;
            case fragmentRouteInfo.FRAGMENT_POIS:{
                pois.setVisibility(View.VISIBLE);
                pois.DisplayRoute(lastRoute);
            }break;
            case fragmentRouteInfo.FRAGMENT_RATING:{
                rating.setVisibility(View.VISIBLE);
                rating.DisplayRoute(lastRoute);
            }break;


        }

        // Stored before the pending-route replay, so the nested showFragment call compares against
        // the tab just shown.
        lastFragment = nFragment;


        if ( lastRoute_skip != null) {
            setRoute(lastRoute_skip,lastShowActions,lastFolderID);
            showFragment(fragmentRouteInfo.FRAGMENT_DETAILS);
        }

    };

    /**
     * Opens the details tab (1) by default.
     */
    public void setRoute(RouteInfoResult route, boolean showActions, long folderID) {
        setRoute(route,showActions,1,folderID);

    }
    /**
     * Shows a route and picks a tab, then optionally opens the actions dialog. Passing the same
     * object again with a non-zero tab only resets the description and returns. Tab 0 always
     * reloads.
     */
    public void setRoute(RouteInfoResult route, boolean showActions, int fragment, long folderID) {
        // Runs before the same-route check, so the description is reset even when the call returns
        // early.
        desc.reset();

        if (lastRoute == route && fragment != 0) {
            return;
        }

        lastFolderID = folderID;

        routetitle.setText(route.getObjet().getTitre());
        routeDistance.setText(UnitsFormatter.FormatDistance(getActivity(),route.getObjet().getDistance()));

        lastRoute = route;

        if ( ratingBar != null) ratingBar.setRating((float) route.getObjet().getNote_moyenne());

        if ( ratingValue != null) ratingValue.setText(String.format(Locale.getDefault(),"%.1f",route.getObjet().getNote_moyenne()));


        lastRoute_skip = null;

        desc.DisplayRoute(lastRoute);

        // Keeping the tab means reusing lastFragment and setting it to -1 so showFragment does not
        // return early. Example: on the stats tab (2), tab 0 becomes 2, lastFragment becomes -1,
        // and stats is shown again with the new route.
        if (fragment == FRAGMENT_NO_CHANGE) {
            fragment = lastFragment;
            lastFragment = -1;
        }
        showFragment(fragment);
        // Every panel gets the new route, not only the visible one, so switching tabs later shows
        // current data.
        stats.DisplayRoute(lastRoute);
        pois.DisplayRoute(lastRoute);
        rating.DisplayRoute(lastRoute);

        // The flags and cached state must be recomputed before the dialog opens, because setEnable
        // reads them.
        updateFlagsColors();

        if (showActions) showRouteActions();
    }


    /**
     * Recomputes every cached action state from the database for lastRoute, then updates the
     * rating views and flag tints. All fields are reset first, so values from a previous route
     * never carry over.
     */
    private void updateFlagsColors() {

        last_downloaded_ID = -1;
        last_visible = false;
        last_favourite = false;
        last_mapdnld = -1;
        mapsDownloadCount = 0;
        lastUploadStatus = 0;
        lastTrkIGN = null;

        if ( lastRoute != null) {
            // Marks routes that have a WeTrekID of 0 or more. Example: 0 gives 1; null or -1 gives
            // 0. The flag selects which favorite and link records match the route id.
            int IsWT = (lastRoute.getWeTrekID() != null && lastRoute.getWeTrekID() > -1) ? 1 : 0;
            DB_Favorite fav = DB_Favorite.getTrackByTypeWeTrekID(lastRoute.getObjet().getId(),"parcours",IsWT);
            last_favourite = fav != null && fav.isFav();


            // A link record means the route was downloaded. Its track gives the local id and
            // visibility (state 1), and its download group gives the number of downloaded map
            // parts.
            DB_Track_IGN trkIgn = lastTrkIGN = DB_Track_IGN.getTrackByID(lastRoute.getObjet().getId(),IsWT);
            if ( trkIgn != null) {
                DB_Track trk = DB_Track.getTrackByID(trkIgn.getTrackID());
                if ( trk != null) {
                    last_downloaded_ID = trk.getId();
                    last_visible = (trk.getState() == 1);
                }
                last_mapdnld = trkIgn.getDnld_group();
                if (last_mapdnld > -1) {
                    DB_MapDownload[] dnlds = DB_MapDownload.getDnldsOfGroup((int) last_mapdnld);
                    mapsDownloadCount = dnlds != null ? dnlds.length : 0;
                }

            }
        }
        // Status 1 or -12345 routes get the favorite flag hidden. A negative id refers to a local
        // track: for example id -15 loads track 15. Its WeTrekID decides between upload status 2
        // and 1, and its own map download id sets the map count.
        if (lastRoute.getStatus() == 1 || lastRoute.getStatus() == -12345) {
            lastUploadStatus = 1;

            if (lastRoute.getObjet().getId() < 0) {
                DB_Track trk = DB_Track.getTrackByID(-lastRoute.getObjet().getId());
                if (trk != null) {
                    lastUploadStatus = (trk.getWeTrekID() > 0) ? 2 : 1;
                    last_downloaded_ID = trk.getId();
                    last_visible = (trk.getState() == 1);

                    last_mapdnld = trk.getMapDnldID();
                    if (last_mapdnld > -1) {
                        DB_MapDownload[] dnlds = DB_MapDownload.getDnldsOfGroup((int) last_mapdnld);
                        mapsDownloadCount = dnlds != null ? dnlds.length : 0;
                    }
                }
            }
            flag_favorite.setVisibility(View.INVISIBLE);
        } else {
            flag_favorite.setVisibility(View.VISIBLE);
        }

        // Rating controls are shown only for positive ids, matching the rating click check in
        // onMainViewCreated.
        boolean bRating = lastRoute.getObjet().getId() > 0;

        txtRating.setVisibility(bRating ? View.VISIBLE: View.GONE);
        ratingBar.setVisibility(bRating ? View.VISIBLE: View.GONE);
        ratingValue.setVisibility(bRating ? View.VISIBLE: View.GONE);

        // Each flag is tinted enabled or disabled from the cached state just computed.
        ImageViewCompat.setImageTintList(flag_downloaded,last_downloaded_ID > -1 ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_visible,last_visible ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_favorite,last_favourite ? csEnabled : csDisabled);
        ImageViewCompat.setImageTintList(flag_mapdnld,mapsDownloadCount > 0 ? csEnabled : csDisabled);
    }

}
