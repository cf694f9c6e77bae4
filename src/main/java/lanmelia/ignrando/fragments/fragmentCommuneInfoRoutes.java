/*
 * A horizontally scrolling, snapping list of hiking routes for one commune. DisplayRoute is the
 * entry point: it either reuses routes already held on the result or the DB_Commune record, or
 * fetches them from the IGN client or from WeTrek, saves them to the commune as JSON and fills the
 * adapter. Tapping or selecting a route highlights it and, for signed-in users, downloads its
 * geometry and shows it on the map fragment. The details button then asks for the full route with
 * its POIs. Network callbacks compare their request with lastResult or lastShownItem and drop
 * answers that are no longer current.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteRouteResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourListResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.adapters.SearchResultsAdapter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.FragmentCommuneDetailsRoutesBinding;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.objects.RouteDownloader;
import lanmelia.ignrando.views.CustomLinearSnapHelper;
import lanmelia.ignrando.views.CustomScrollView;

public class fragmentCommuneInfoRoutes extends CustomScrollView {
    FragmentCommuneDetailsRoutesBinding bind;
    LinearLayoutManager layoutManager;

    public fragmentCommuneInfoRoutes(Context context) {
        super(context);
    }

    public fragmentCommuneInfoRoutes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentCommuneInfoRoutes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    MainActivity getActivity(){
        return (MainActivity) this.getContext();
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_commune_details_routes;
    }

    @Override
    protected void onMainViewCreated(View mainView) {
        // Change animations are turned off so that the adapter's setSelectedItem refreshes redraw
        // rows in place. The cast works for RecyclerView's default animator.
        bind = FragmentCommuneDetailsRoutesBinding.bind(mainView);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bind.searchResults.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = bind.searchResults.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        // DisplayRoute returns early while snapHelper is null, so calls made before this view
        // exists only record their arguments. They are replayed just below.
        snapHelper = new CustomLinearSnapHelper();
        snapHelper.attachToRecyclerView(bind.searchResults);

        // The replay passes setMapExtend false, so rebuilding the view does not refit the map.
        if(lastResult != null) {
            DisplayRoute(lastResult, lastDBCommune, false);
        }
    }

    /**
     * lastResult marks the current request; fetch callbacks compare against it to drop stale
     * responses.
     */
    CommunauteInfoResult lastResult;
    DB_Commune lastDBCommune = null;
    RouteDownloader lastDownloader = null;
    CustomLinearSnapHelper snapHelper = null;
    SearchResultsAdapter adapter = null;
    /**
     * lastRoutes is the array that the adapter, SelectItem and showItem all index into, so
     * positions must stay in step with it.
     */
    SearchResult.object_info[] lastRoutes = null;

    /**
     * On a non-null body the routes become lastRoutes and are attached to result. When a commune
     * record exists, the whole response is also stored on it as JSON and saved. A later
     * DisplayRoute for the same result, or one made offline, can then skip the request. A failed
     * request does nothing, so the list stays hidden.
     */
    private void getIGNComuneRoutes(CommunauteInfoResult result, DB_Commune commune, boolean setMapExtend){
        Client.getInstance().getCommunautesRoutes(result.getIgn_id(), new Callback<CommunauteRouteResult>() {
            @Override
            public void onResponse(Call<CommunauteRouteResult> call, Response<CommunauteRouteResult> response) {
                // DisplayRoute may have been called with another commune while this request was in
                // flight; its answer must not replace the newer list.
                if (result != lastResult)
                    return;
                if (response.body() != null) {
                    lastRoutes = response.body().getParcours();
                    if(commune != null) {
                        CommunauteRouteResult routes = response.body();
                        Gson gson = new Gson();
                        commune.setRoutes(gson.toJson(routes));
                        commune.Save(getContext());
                    }
                    result.setRoutes(lastRoutes);
                    displayRoutes(setMapExtend);
                }
                // The panel is revealed even when the body is null, with whatever adapter is
                // already set.
                bind.nofavWarn.setVisibility(View.GONE);
                bind.searchResults.setVisibility(View.VISIBLE);
                bind.searchBtnLL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<CommunauteRouteResult> call, Throwable t) {
            }
        });
    }

    /**
     * Follows the same flow as the IGN fetch. The WeTrek list is converted with
     * toCommunauteRouteResult first, so the cached JSON and lastRoutes have the same shape for
     * both sources.
     */
    private void getWeTrekComuneRoutes(CommunauteInfoResult result, DB_Commune commune, boolean setMapExtend){
        WeTrek.getInstance().getCommuneParcours(String.valueOf(result.getWeTrek_id()), getActivity(), new Callback<WT_ParcourListResponse>() {
            @Override
            public void onResponse(Call<WT_ParcourListResponse> call, Response<WT_ParcourListResponse> response) {
                if (result != lastResult)
                    return;
                if (response.body() != null) {
                    CommunauteRouteResult routes = response.body().toCommunauteRouteResult();
                    lastRoutes = routes.getParcours();
                    if(commune != null) {
                        Gson gson = new Gson();
                        commune.setRoutes(gson.toJson(routes));
                        commune.Save(getContext());
                    }
                    result.setRoutes(lastRoutes);
                    displayRoutes(setMapExtend);
                }
                bind.nofavWarn.setVisibility(View.GONE);
                bind.searchResults.setVisibility(View.VISIBLE);
                bind.searchBtnLL.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<WT_ParcourListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * isNewResult is true only for a different result while the network is available, so being
     * offline forces the cached branch whenever a cache exists. The cached branch needs result
     * routes when commune is null, and commune routes otherwise. Example: offline, with a commune
     * record holding routes, the list is shown with no request. With no cache, the fetch branch
     * runs even offline.
     */
    public void DisplayRoute(CommunauteInfoResult result, DB_Commune commune, boolean setMapExtend){
        boolean isNewResult = (result != lastResult);
        isNewResult = isNewResult && Network.isNetworkAvailable(getContext());

        // These are stored before the early return, so onMainViewCreated can replay them. A null
        // result also clears lastResult, which makes any pending callback discard its answer.
        lastResult = result;
        lastDBCommune = commune;
        if(snapHelper == null || result == null)
            return;

        if(!isNewResult && (commune != null || result.getRoutes() != null) && (commune == null || commune.getRoutes() != null)){
            bind.nofavWarn.setVisibility(View.GONE);
            bind.searchResults.setVisibility(View.VISIBLE);
            bind.searchBtnLL.setVisibility(View.VISIBLE);
            // Routes already on the result are preferred; the commune's stored routes are only the
            // fallback.
            if(result.getRoutes() == null)
                lastRoutes = commune.getRoutes();
            else
                lastRoutes = result.getRoutes();
            displayRoutes(setMapExtend);
        }
        else{
            // The list and buttons stay hidden until the fetch callback shows them again.
            bind.nofavWarn.setVisibility(View.INVISIBLE);
            bind.searchResults.setVisibility(View.GONE);
            bind.searchBtnLL.setVisibility(View.GONE);
            if(result.isWeTrek()){
                getWeTrekComuneRoutes(result, commune, setMapExtend);
            }else {
                getIGNComuneRoutes(result, commune, setMapExtend);
            }
        }
    }

    /**
     * Builds a new adapter on the UI thread each time and reattaches the snap helper to it. A
     * click snaps to that row and opens it. With setMapExtend, the map also gets the routes and a
     * box fitted around them.
     */
    private void displayRoutes(boolean setMapExtend){
        if(lastRoutes != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter = new SearchResultsAdapter(getActivity(), (lastRoutes != null ? lastRoutes : null), new SearchResultsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(SearchResult.object_info item, int position) {
                            snapHelper.smoothScrollToPosition(position);
                            showItem(position);
                        }
                    });
                    if(setMapExtend)
                        getActivity().getFragmentMap().ShowCommuneResults(false, lastRoutes, getBounds(lastRoutes));

                    bind.searchResults.setAdapter(adapter);
                    snapHelper.attachToRecyclerView(bind.searchResults);
                }
            });
        }
    }

    /**
     * Finds the first route with this id and opens it. Lists under 10 items scroll smoothly;
     * longer ones jump straight there instead of animating past many rows. An unknown id does
     * nothing.
     */
    public void SelectItem(int parcourID){
        int count =  (lastRoutes == null ? 0 : lastRoutes.length);
        for(int i = 0; i < count; i++){
            SearchResult.object_info route = lastRoutes[i];
            if(route.getId() == parcourID){
                showItem(i);
                if(count < 10)
                    snapHelper.smoothScrollToPosition(i);
                else
                    snapHelper.scrollToPosition(i);
                return;
            }
        }
    }


    /**
     * Returns a box around all route positions, or around the GPS position when there are none.
     */
    private LatLngBounds getBounds(SearchResult.object_info[] object_infoArray)
    {
        LatLng southwest;
        LatLng northeast;

        if(object_infoArray != null && object_infoArray.length > 0){
            // The starting values lie outside every valid degree range, so the first route sets
            // all four limits.
            double minLat=1000, minLng=1000, maxLat=-1000, maxLng=-1000;
            for(SearchResult.object_info object_info: object_infoArray){
                if(object_info.getLocalisation().getLatitude() < minLat)
                    minLat = object_info.getLocalisation().getLatitude();
                if(object_info.getLocalisation().getLatitude() > maxLat)
                    maxLat = object_info.getLocalisation().getLatitude();
                if(object_info.getLocalisation().getLongitude() > maxLng)
                    maxLng = object_info.getLocalisation().getLongitude();
                if(object_info.getLocalisation().getLongitude() < minLng)
                    minLng = object_info.getLocalisation().getLongitude();
            }
            // A margin of 0.015 degrees is added. Example: routes at latitudes 45.0 and 45.2 with
            // longitude 5.0 give southwest (44.985, 4.985) and northeast (45.215, 5.015).
            southwest = new LatLng(minLat-0.015, minLng-0.015);
            northeast = new LatLng(maxLat+0.015, maxLng+0.015);
        }else{
            // With no routes, the box is 0.15 degrees on each side of the map's GPS position.
            LatLng center = getActivity().getFragmentMap().getGpsLatLng();
            southwest = new LatLng(center.getLatitude()-0.15, center.getLongitude() - 0.15);
            northeast = new LatLng(center.getLatitude()+0.15, center.getLongitude() + 0.15);
        }

        // LatLngBounds.from takes north, east, south and west in that order.
        LatLngBounds bounds = LatLngBounds.from(northeast.getLatitude(), northeast.getLongitude(), southwest.getLatitude(), southwest.getLongitude());
        return bounds;
    }


    /**
     * Ignores negative positions and positions past the current array. Otherwise it highlights the
     * row in the adapter and opens that route.
     */
    private void showItem(int position){
        if(position <= -1)
            return;
        if(lastRoutes == null)
            return;
        if(lastRoutes == null || position >= lastRoutes.length)
            return;
        adapter.setSelectedItem(position);
        SearchResult.object_info value = lastRoutes[position];
        ShowItem(value);
    }

    /**
     * autoRoute false shows only the route header, not the details.
     */
    public void ShowItem(SearchResult.object_info value){
        ShowItem(value, false);
    }

    /**
     * When fragmentClosed is true, responses stop touching the view unless autoRoute asked for the
     * route.
     */
    boolean fragmentClosed = false;
    /**
     * The WeTrek callbacks compare against lastShownItem, so a slow answer for an earlier tap is
     * ignored.
     */
    SearchResult.object_info lastShownItem = null;
    public void ShowItem(SearchResult.object_info value, boolean autoRoute){
        // Signed-out users only get the map centred on the item. The details button becomes a
        // login prompt that opens screen 2 on its first account page.
        if(!FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()){
            getActivity().getFragmentMap().CenterAt(value.getLocalisation().getLatitude(), value.getLocalisation().getLongitude());
            bind.btnRouteDetails.setEnabled(true);
            bind.btnRouteDetails.setText(R.string.login_to_view_description);

            bind.btnRouteDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the account screen on its first page
                    getActivity().setFragment(2);
                    getActivity().getFragmentAccount().SelectPage(0, -1);
                }
            });
            return;
        }


        String ign_id = IGNConfiguration.ign_id;

        // Only items of type "parcours" load a route; other types stop after the sign-in check.
        if(value.getType().equals("parcours")) {
            lastShownItem = value;
            startStopLoading(true, true);

            // WeTrek geometry is converted to a RouteInfoResult and shown as a header on the UI
            // thread. With autoRoute the details are shown at once, and the details button is
            // rebound to this result.
            if(value.isWeTrek()){
                int parcourID = value.getId();
                WeTrek.getInstance().getParcour(String.valueOf(parcourID), getActivity(), new Callback<WT_ParcourGetResponse>() {
                    @Override
                    public void onResponse(Call<WT_ParcourGetResponse> call, Response<WT_ParcourGetResponse> response) {
                        if (value != lastShownItem)
                            return;
                        startStopLoading(false, true);
                        if (fragmentClosed && !autoRoute) {
                            return;
                        }
                        // An unsuccessful response only ends the loading state, because that
                        // already re-enables the button.
                        if (response.isSuccessful() && response.body() != null) {

                            RouteInfoResult results = RouteInfoResult.fromParcourGeometryResponse(getContext(), response.body());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowRoute(results, false);
                                }
                            });
                            if (autoRoute) {
                                ShowRoute(results, true);
                            }

                            bind.btnRouteDetails.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ShowRoute(results, true);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<WT_ParcourGetResponse> call, Throwable t) {
                        if (value != lastShownItem)
                            return;
                        startStopLoading(false, true);
                        if (fragmentClosed) {
                            return;
                        }
                        // On failure, the map still centres on the item, and the details button
                        // stays disabled because there is no route to open.
                        getActivity().getFragmentMap().CenterAt(value.getLocalisation().getLatitude(), value.getLocalisation().getLongitude());
                        bind.btnRouteDetails.setEnabled(false);
                    }
                });
            }else {
                // The previous IGN download is aborted before a new one is created, so
                // lastDownloader always belongs to the latest tap.
                if (lastDownloader != null)
                    lastDownloader.abort();

                lastDownloader = new RouteDownloader(ign_id, value.getId(), new Callback<RouteInfoResult>() {
                    @Override
                    public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                        startStopLoading(false, true);
                        if (fragmentClosed && !autoRoute) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null body goes through ShowRoute's header-only path.
                                ShowRoute(response.body(), false);
                            }
                        });
                        if (autoRoute) {
                            ShowRoute(response.body(), true);
                        }

                        bind.btnRouteDetails.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShowRoute(response.body(), true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                        startStopLoading(false, true);
                        if (fragmentClosed) {
                            return;
                        }
                        getActivity().getFragmentMap().CenterAt(value.getLocalisation().getLatitude(), value.getLocalisation().getLongitude());
                        bind.btnRouteDetails.setEnabled(false);
                    }
                });
                // This starts only after lastDownloader is assigned, because ShowRoute later uses
                // that field to download POIs.
                lastDownloader.start(false);
            }
        }
    }

    /**
     * Decides between drawing the route as it is and first downloading details for its linked
     * POIs. The first path is used when details are not forced, when results or lastDownloader is
     * missing (as on the WeTrek path when no IGN download has run), or when there are no POIs.
     * Forced details also take the direct path when every POI already has details.
     */
    private void ShowRoute(RouteInfoResult results, boolean forceDetails){

        boolean headerOnly = false;
        if(results == null || !forceDetails || lastDownloader == null || results.getObjet() == null || results.getObjet().getPoi_lies() == null || results.getObjet().getPoi_lies().length == 0)
            headerOnly = true;

        if(forceDetails && !headerOnly) {
            boolean haveDetail = true;
            // Example: with three POIs of which one has no details, haveDetail becomes false and
            // the download runs.
            for (RouteInfoResult.poi_info info : results.getObjet().getPoi_lies()) {
                if (info.getPoiDetails() == null) {
                    haveDetail = false;
                    break;
                }
            }
            if (haveDetail)
                headerOnly = true;
        }

        if(headerOnly)
            getActivity().getFragmentMap().ShowRoute(results, forceDetails, false, true);
        else{
            // The wait dialog blocks input until downloadPois answers. It is dismissed on both
            // outcomes; a failure shows nothing further.
            PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.downloading));
            dlg.show();

            lastDownloader.downloadPois(results, new Callback<RouteInfoResult>() {
                @Override
                public void onResponse(Call<RouteInfoResult> call, Response<RouteInfoResult> response) {
                    dlg.dismiss();
                    getActivity().getFragmentMap().ShowRoute(response.body(), true, false, true);
                }

                @Override
                public void onFailure(Call<RouteInfoResult> call, Throwable t) {
                    dlg.dismiss();
                }
            });
        }

    }

    /**
     * While loading, the button is disabled and the progress bar shown. The route flag picks route
     * or POI wording, and every call in this class passes true.
     */
    private void startStopLoading(boolean loading, boolean route){
        bind.btnRouteDetails.setEnabled(!loading);
        bind.pBarLoading.setVisibility(loading ? View.VISIBLE : View.GONE);

        // The enable state and progress bar are updated before this check, so they change even
        // when no activity is available for the strings.
        if(getActivity() == null)
            return;

        if(route)
            bind.btnRouteDetails.setText(loading ? getActivity().getString(R.string.loading_route) : getActivity().getString(R.string.route_info_details));
        else
            bind.btnRouteDetails.setText(loading ? getActivity().getString(R.string.loading_poi) : getActivity().getString(R.string.poi_info_details));
    }
}
