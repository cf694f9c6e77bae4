/*
 * Shows search results, routes or points of interest, as a horizontal snapping list and loads the
 * details of the selected item. Selecting an item marks it in the adapter, then fetches its
 * details: routes through RouteDownloaderWeTrek and POIs through WeTrek.getPoi. Each result is
 * first drawn on the map without zoom, and the main button is rebound to show it zoomed. The
 * SetResult methods can run before the view exists, so they only store state. onMainViewCreated
 * later replays that state into the adapter. fragmentClosed, set by the back and modify actions
 * and cleared by the SetResult methods, makes late network responses be ignored.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import org.maplibre.android.geometry.LatLngBounds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiGetResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.SearchResultsAdapter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.objects.RouteDownloaderWeTrek;
import lanmelia.ignrando.views.CustomLinearLayout;
import lanmelia.ignrando.views.CustomLinearSnapHelper;

public class fragmentRouteResults extends CustomLinearLayout {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * The route download in progress. It is aborted before a new route download starts and when
     * going back.
     */
    RouteDownloaderWeTrek lastDownloader = null;
    /**
     * True when the results come from a manual search, which hides the modify-search button.
     */
    boolean lastManualSet = false;
    View modifySearch = null;
    SearchResultsAdapter adapter = null;
    LatLngBounds lastBounds = null;
    SearchResult.object_info[] lastResult = null;
    Button btnShowRoute = null;
    CustomLinearSnapHelper snapHelper = null;
    ProgressBar pBarLoading = null;
    /**
     * Set when the user leaves through back or modify. Callbacks check it so they don't redraw the
     * map.
     */
    boolean fragmentClosed = false;
    /**
     * Selects which setter onMainViewCreated calls to replay lastResult.
     */
    boolean lastResultTypeTracks = true;
    /**
     * The route last drawn by ShowRoute, redrawn when the same result array is set again.
     */
    RouteInfoResult lastShownRoute = null;

    public fragmentRouteResults(Context context) {
        super(context);
    }

    public fragmentRouteResults(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteResults(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    private MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    @Override
    protected void onMainViewCreated(View currentView) {

        recyclerView = currentView.findViewById(R.id.search_results);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator)recyclerView.getItemAnimator();
        // Selection changes from setSelectedItem refresh items without the change cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        snapHelper = new CustomLinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        // lastResult may still be null here; the data is supplied later through setData or the
        // replay below.
        adapter = new SearchResultsAdapter(getActivity(), lastResult == null ? null : lastResult, new SearchResultsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchResult.object_info item, int position) {

                snapHelper.smoothScrollToPosition(position);

                showItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
        snapHelper.attachToRecyclerView(recyclerView);

        currentView.findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back drops the remembered route, aborts any download and hides the map
                // panel. It hides it again 100 ms later on the UI thread and silently ignores a
                // failure of that second call.
                lastShownRoute = null;
                if (lastDownloader != null)
                    lastDownloader.abort();
                getActivity().getFragmentMap().HideFragment();
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getActivity().getFragmentMap().HideFragment();
                                }
                                catch (Exception e) {
                                    return;
                                }
                            }
                        });
                    }
                }, 100);
                fragmentClosed = true;
            }
        });

        modifySearch = currentView.findViewById(R.id.modifySearchReault);

        modifySearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lastShownRoute = null;
                fragmentClosed = true;
                // Opens the route filters panel. fragmentClosed is set first, so pending responses
                // won't draw over it.
                getActivity().getFragmentMap().ShowFragment(fragmentMap.ACTIVE_PANEL_ROUTE_FILTERS, false, null);
            }
        });

        modifySearch.setVisibility(lastManualSet ? View.INVISIBLE : View.VISIBLE);

        btnShowRoute = currentView.findViewById(R.id.btn_route_details);
        pBarLoading = currentView.findViewById(R.id.pBarLoading);
        // Replays results that were stored while the view did not exist.
        if (lastResult != null)
        {
            if (lastResultTypeTracks)
                SetResultRoutes(lastResult, lastBounds, false);
            else
                SetResultPois(lastResult, lastBounds, false);
        }

        Space notchSpacer = currentView.findViewById(R.id.notchSpacer);
        ViewUtils.setStatusBarHeightSpacer(getActivity(), notchSpacer);
    }

    private void showItem(int position) {
        // Rejects -1 and out-of-range positions before indexing lastResult.
        if (position > -1 && lastResult != null && lastResult != null && position < lastResult.length)
        {

            adapter.setSelectedItem( position);

            ShowItem(lastResult[position]);

        }
    }

    /**
     * Toggles between loading and idle: the button is disabled and the progress bar shown while
     * loading. The button text is chosen by item kind and state.
     */
    private void startStopLoading(boolean start, boolean isRoute)
    {
        btnShowRoute.setEnabled(!start);
        pBarLoading.setVisibility(start ? VISIBLE : GONE);

        if (getActivity() == null)
            return ;
        if (isRoute)
            btnShowRoute.setText(getActivity().getString(start ? R.string.loading_route : R.string.route_info_details));
        else
            btnShowRoute.setText(getActivity().getString(start ? R.string.loading_poi : R.string.poi_info_details));
    }

    public void ShowItem(SearchResult.object_info item)
    {
        ShowItem(item, false);
    }

    /**
     * Items of type "parcours" load as routes, and every other type loads as a POI. With autoClick
     * set, the response is shown zoomed even after the fragment was closed.
     */
    public void ShowItem(SearchResult.object_info item, boolean autoClick)
    {
        String ign_id = IGNConfiguration.ign_id;
        if (item.getType().equals("parcours"))
        {
            startStopLoading(true, true);
            if (lastDownloader != null)
                lastDownloader.abort();
            FirebaseAuthManager authMgr = FirebaseAuthManager.getInstance();
            // A route needs a signed-in user, so the button is re-enabled as a shortcut to the
            // account screen's first page instead of starting a download.
            if (!authMgr.isUserSignedInWithCredentials()) {
                btnShowRoute.setText(R.string.login_wt_routes);
                btnShowRoute.setEnabled(true);
                pBarLoading.setVisibility(GONE);
                btnShowRoute.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().setFragment(2);
                        getActivity().getFragmentAccount().SelectPage(0, -1);
                    }
                });
            } else {
                lastDownloader = new RouteDownloaderWeTrek(String.valueOf(item.getId()), item.getId(), getActivity(), new Callback<WT_ParcourGetResponse>() {

                    @Override
                    public void onResponse(@NonNull Call<WT_ParcourGetResponse> call, @NonNull Response<WT_ParcourGetResponse> response) {
                        startStopLoading(false, true);
                        // Late responses are dropped once the user has left, unless the load was
                        // requested with autoClick.
                        if (fragmentClosed && !autoClick)
                            return;
                        final RouteInfoResult rt = RouteInfoResult.fromParcourGeometryResponse(getContext(), response.body());
                        // The route is drawn first without zoom, and then zoomed right away for
                        // autoClick. The button is rebound to the zoomed view for this route.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowRoute(rt, false);
                            }
                        });
                        if (autoClick)
                            ShowRoute(rt, true);
                        btnShowRoute.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShowRoute(rt, true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull Call<WT_ParcourGetResponse> call, @NonNull Throwable t) {
                        startStopLoading(false, true);
                        if (fragmentClosed)
                            return;
                        // On failure the map is only centred on the item's own location, and the
                        // details button stays disabled.
                        getActivity().getFragmentMap().CenterAt(item.getLocalisation().getLatitude(), item.getLocalisation().getLongitude());
                        btnShowRoute.setEnabled(false);
                    }
                });
                lastDownloader.start(false);
            }

        }
        else {
            startStopLoading(true,false);
            WeTrek.getInstance().getPoi(String.valueOf(item.getId()), getActivity(),  new Callback<WT_PoiGetResponse>() {

                @Override
                public void onResponse(@NonNull Call<WT_PoiGetResponse> call, @NonNull Response<WT_PoiGetResponse> response) {
                    startStopLoading(false,false);
                    if (fragmentClosed && !autoClick)
                        return;
                    // An unsuccessful reply or missing data leaves the map unchanged. The loading
                    // state has already been cleared above.
                    if (!response.isSuccessful() || response.body() == null || response.body().getData() == null)
                        return;
                    final PoiInfoResult rt = response.body().getData().getPoiDetails(getContext());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowPoi(rt, false);
                        }
                    });
                    if (autoClick)
                        ShowPoi(rt, true);
                    btnShowRoute.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowPoi(rt, true);
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull Call<WT_PoiGetResponse> call, @NonNull Throwable t) {
                    startStopLoading(false,false);
                    if (fragmentClosed)
                        return;
                    getActivity().getFragmentMap().CenterAt(item.getLocalisation().getLatitude(), item.getLocalisation().getLongitude());
                    btnShowRoute.setEnabled(false);
                }
            });
        }

    }

    /**
     * Drawing is put off only when zooming on a downloaded route whose linked POIs are not all
     * loaded. For example, zoom=true with 3 linked POIs, one without details, draws nothing. A
     * call with zoom=false always draws.
     */
    private void ShowRoute(RouteInfoResult rt, boolean zoom) {
        lastShownRoute = rt;
        // When zooming on a route with linked POIs, wait until every POI has its details
        boolean showNow = !(rt != null && zoom && lastDownloader != null && rt.getObjet() != null && rt.getObjet().getPoi_lies() != null &&
                rt.getObjet().getPoi_lies().length != 0);
        if (zoom && !showNow) {

            showNow = true;
            RouteInfoResult.poi_info[] pois = rt.getObjet().getPoi_lies();
            for (RouteInfoResult.poi_info poi : pois)
            {
                if (poi.getPoiDetails() == null)
                {
                    showNow = false;
                    break;
                }
            }
        }
        if (showNow)
            getActivity().getFragmentMap().ShowRoute(rt, zoom, false,  true);
    }

    /**
     * Clears the remembered route, so setting the same result array again won't redraw an older
     * route over this POI.
     */
    private void ShowPoi(PoiInfoResult rt, boolean zoom) {
        lastShownRoute = null;
        getActivity().getFragmentMap().showPOI(rt, zoom, true, false);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_route_results;
    }

    /**
     * An identical array reference, compared by identity and not by content, only reopens the
     * panel and redraws the last route without zoom. A new array resets the button to its "select"
     * state, fills the adapter and scrolls to the first item. While the adapter is still null, the
     * values are only stored for the replay in onMainViewCreated.
     */
    public void SetResultRoutes(SearchResult.object_info[] resultInfo, LatLngBounds bounds, boolean manualSearch) {

        fragmentClosed = false;
        if (resultInfo == lastResult)
        {
            if (lastShownRoute != null)
                ShowRoute(lastShownRoute, false);
            return ;
        }
        lastResultTypeTracks = true;
        lastManualSet = manualSearch;
        if (btnShowRoute != null) {
            btnShowRoute.setText(R.string.select_a_route);
            btnShowRoute.setEnabled(false);
        }
        if (modifySearch != null)
            modifySearch.setVisibility(this.lastManualSet ? View.INVISIBLE : View.VISIBLE);

        fragmentClosed = false;
        lastResult = resultInfo;
        lastBounds = bounds;
        if (adapter != null) {
            adapter.setData(lastResult);
            if (lastResult != null && lastResult.length > 0)
                snapHelper.smoothScrollToPosition(0);
        }
    }

    /**
     * Same flow as SetResultRoutes, except that passing the same array again redraws nothing.
     */
    public void SetResultPois(SearchResult.object_info[] resultInfo, LatLngBounds bounds, boolean manualSearch) {
        fragmentClosed = false;
        if (resultInfo == lastResult )
            return ;

        lastResultTypeTracks = false;
        lastManualSet = manualSearch;
        if (btnShowRoute != null) {
            btnShowRoute.setText(R.string.select_a_poi);
            btnShowRoute.setEnabled(false);
        }
        if (modifySearch != null)
            modifySearch.setVisibility(this.lastManualSet ? View.INVISIBLE : View.VISIBLE);

        fragmentClosed = false;
        lastResult = resultInfo;
        lastBounds = bounds;
        if (adapter != null) {
            adapter.setData(lastResult);
            if (lastResult != null && lastResult.length > 0)
                snapHelper.smoothScrollToPosition(0);
        }
    }

    /**
     * Linear search by id that stops at the first match. Lists under 10 items scroll smoothly to
     * it, and longer ones jump, so index 25 of 40 is reached without animating through the list.
     */
    public void SelectItem(int id) {
        int count = (lastResult == null ? 0 : lastResult.length);
        for (int index = 0; index < count; index++)
        {
            if (lastResult[index].getId() == id)
            {
                showItem(index);
                if (count < 10)
                    snapHelper.smoothScrollToPosition(index);
                else
                    snapHelper.scrollToPosition(index);
                return;
            }
        }
    }
}
