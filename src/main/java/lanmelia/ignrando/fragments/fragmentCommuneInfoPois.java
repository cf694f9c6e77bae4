/*
 * Lists the points of interest of a commune in a horizontal, snapping card list and passes a
 * selected POI's details to the map fragment. DisplayRoute decides whether to fetch the POIs from
 * the IGN or WeTrek service or to show POIs already held on the result or in the favourite's
 * database record. Fetched POIs are written back to the result and, for favourites, cached as JSON
 * in the record. The fields lastResult, lastIsFav and lastRoutes hold the shared state: each
 * network callback compares its result with lastResult and drops its response once another commune
 * has been asked for. DisplayRoute may be called before the view exists; the request is stored and
 * replayed by onMainViewCreated.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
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
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePoiResult;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiGetResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiListResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.adapters.SearchResultsAdapter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.FragmentCommuneDetailsPoisBinding;
import lanmelia.ignrando.views.CustomLinearSnapHelper;
import lanmelia.ignrando.views.CustomScrollView;

/**
 * A page built on CustomScrollView: getResourceID names its layout and onMainViewCreated binds the
 * created view.
 */
public class fragmentCommuneInfoPois extends CustomScrollView {
//region variables
    FragmentCommuneDetailsPoisBinding bind;
    LinearLayoutManager layoutManager;
	/**
	 * Database record of the commune when it is a favourite, otherwise null; its stored POIs act
	 * as an offline cache.
	 */
	DB_Commune lastIsFav = null;
	/**
	 * Read by the detail callbacks: when true, responses are dropped unless a card was requested.
	 */
	boolean fragmentClosed = false;
	SearchResultsAdapter adapter = null;
	/**
	 * POIs currently in the list; adapter positions, showItem and SelectItem all index into this
	 * array.
	 */
	SearchResult.object_info[] lastRoutes = null;
	/**
	 * Commune last passed to DisplayRoute, compared by identity so late responses for an earlier
	 * commune are ignored.
	 */
	CommunauteInfoResult lastResult;
	/**
	 * Stays null until the view is created, so DisplayRoute also uses it to tell whether the views
	 * exist yet.
	 */
	CustomLinearSnapHelper snapHelper = null;
//endregion

//region constructors
	public fragmentCommuneInfoPois(Context context) {
		super(context);
	}

	public fragmentCommuneInfoPois(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public fragmentCommuneInfoPois(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
//endregion

//region getters / setters
	MainActivity getActivity(){return (MainActivity) getContext();}
//endregion

//region Display details
	@Override
	protected void onMainViewCreated(View view) {
		bind = FragmentCommuneDetailsPoisBinding.bind(view);

		layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		bind.searchResults.setLayoutManager(layoutManager);
		((SimpleItemAnimator) bind.searchResults.getItemAnimator()).setSupportsChangeAnimations(false);

		snapHelper = new CustomLinearSnapHelper();
		snapHelper.attachToRecyclerView( bind.searchResults);

		// Replays a DisplayRoute call made before the view existed; startResized is false, so the
		// map extent is left as it is.
		if(lastResult != null) //already requested result (load data after fragment loading)
			DisplayRoute(lastResult, lastIsFav, false);
	}

	/**
	 * Shows the POIs of result, fetching them first when needed; fromDB is the favourite record or
	 * null; startResized also puts the POIs on the map and fits the map to them.
	 */
	public void DisplayRoute(CommunauteInfoResult result, DB_Commune fromDB, boolean startResized){
		//new result and network available: ask the API for fresh data
		boolean refetchRequested = (result != lastResult && Network.isNetworkAvailable(getContext()));

		lastIsFav = fromDB;
		lastResult = result;
		// State is stored before this check so a call made before the view exists can be replayed
		// later.
		if(result == null || snapHelper == null)
			return; //can't show data now
		// Fetches when a new result arrives while online, when a non-favourite has no POIs, or
		// when a favourite has no cached POIs. Offline, a new result that already holds POIs is
		// shown directly.
		if(refetchRequested || (fromDB == null && result.getPois() == null) || (fromDB != null && fromDB.getPois() == null)){ //pois not loaded yet
			bind.nofavWarn.setVisibility(View.INVISIBLE);
			bind.searchResults.setVisibility(View.GONE);
			bind.searchBtnLL.setVisibility(View.GONE);
			if(result.isWeTrek())
				getWeTrekComunePois(result, fromDB, startResized);
			else
				getIGNComunePois(result, fromDB, startResized);
		}else{
			bind.nofavWarn.setVisibility(View.GONE); //already requested data
			bind.searchResults.setVisibility(View.VISIBLE);
			bind.searchBtnLL.setVisibility(View.VISIBLE);
			// Safe dereference: reaching here with result POIs null means fromDB is non-null and
			// holds POIs, otherwise the fetch branch would have been taken.
			lastRoutes = result.getPois() == null ? fromDB.getPois() : result.getPois();
			displayRoutes(startResized);
		}
	}

    private void getIGNComunePois(CommunauteInfoResult result, DB_Commune fromDB, boolean startResized) {
		Client.getInstance().getCommunautesPois(result.getIgn_id(), new Callback<CommunautePoiResult>() {
			@Override
			public void onResponse(Call<CommunautePoiResult> call, Response<CommunautePoiResult> response) {
				// Another commune was requested meanwhile; this response is stale.
				if (result != lastResult)
					return;
				// With a null body, lastRoutes keeps its previous value but the list is still made
				// visible. On failure the cached POIs, if any, are shown.
				if(response.body() != null){
					lastRoutes = response.body().getPois();

					// The whole response is serialised and saved so the favourite can be shown
					// later without a request.
					if(fromDB != null) { //favourite from DB -> cache results
						CommunautePoiResult poiResults = response.body();

						Gson gson = new Gson();
						String poiresJson = gson.toJson(poiResults);

						fromDB.setPois(poiresJson);
						fromDB.Save(getContext());
					}
					// Stored on the result so a later DisplayRoute with the same object skips the
					// request.
					result.setPois(lastRoutes);
					displayRoutes(startResized);
				}

				bind.nofavWarn.setVisibility(View.GONE); //already requested data
				bind.searchResults.setVisibility(View.VISIBLE);
				bind.searchBtnLL.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(Call<CommunautePoiResult> call, Throwable t) {
				// Falls back to cached data rather than leaving the list hidden.
				showCachedPois(result, fromDB, startResized);
			}
		});
    }

	/** Request failed: shows the cached POIs, if any, unless another commune is shown by now. */
	private void showCachedPois(CommunauteInfoResult result, DB_Commune fromDB, boolean startResized) {
		if (result != lastResult)
			return;
		// Prefers the favourite's cache, then the result's own POIs; both may be null, giving an
		// empty adapter.
		lastRoutes = (fromDB != null && fromDB.getPois() != null) ? fromDB.getPois() : result.getPois();
		displayRoutes(startResized);

		bind.nofavWarn.setVisibility(View.GONE);
		bind.searchResults.setVisibility(View.VISIBLE);
		bind.searchBtnLL.setVisibility(View.VISIBLE);
	}

    /**
     * WeTrek counterpart of getIGNComunePois: the id is sent as a string and the reply is
     * converted to the IGN model, so caching and display treat both sources alike.
     */
    private void getWeTrekComunePois(CommunauteInfoResult result, DB_Commune fromDB, boolean startResized) {
		WeTrek.getInstance().getCommunePois(String.valueOf(result.getWeTrek_id()), getActivity(), new Callback<WT_PoiListResponse>() {
			@Override
			public void onResponse(Call<WT_PoiListResponse> call, Response<WT_PoiListResponse> response) {
				if (result != lastResult)
					return;
				if (response.body() != null) {
					CommunautePoiResult poiResults = response.body().toCommunautePoiResult();
					lastRoutes = poiResults.getPois();

					if (fromDB != null) { //favourite from DB -> cache results
						Gson gson = new Gson();
						String poiresJson = gson.toJson(poiResults);

						fromDB.setPois(poiresJson);
						fromDB.Save(getContext());
					}

					result.setPois(lastRoutes);
					displayRoutes(startResized);
				}

				bind.nofavWarn.setVisibility(View.GONE); //already requested data
				bind.searchResults.setVisibility(View.VISIBLE);
				bind.searchBtnLL.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(Call<WT_PoiListResponse> call, Throwable t) {
				showCachedPois(result, fromDB, startResized);
			}
		});
    }

    /**
     * Rebuilds the adapter from lastRoutes on the UI thread, so it can be called from network
     * callbacks.
     */
    private void displayRoutes(boolean startResized){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter = new SearchResultsAdapter(getActivity(),
						lastRoutes == null ? null : lastRoutes ,
						new SearchResultsAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(SearchResult.object_info item, int pos) {
								// Tapping a card snaps it into place and selects it, which also
								// loads its details.
								snapHelper.smoothScrollToPosition(pos);
								showItem(pos);
							}

						});
				if(startResized) //show the pois on the map and fit its extent
					getActivity().getFragmentMap().ShowCommuneResults(true, lastRoutes, getBounds(lastRoutes));

				bind.searchResults.setAdapter(adapter);
				// Attached again after the adapter is swapped.
				snapHelper.attachToRecyclerView(bind.searchResults);
			}
		});
    }

	/**
	 * Selects the first POI whose id matches, for example a POI picked elsewhere. With fewer than
	 * 10 POIs the list scrolls smoothly; with 10 or more it jumps straight to the position.
	 * Unknown ids do nothing.
	 */
	public void SelectItem(int id) {
		int len = lastRoutes == null ? 0 : lastRoutes.length;
		for(int i=0;i<len;i++)
			if(lastRoutes[i].getId() == id){
				showItem(i);
				if(len < 10)
					snapHelper.smoothScrollToPosition(i);
				else
					snapHelper.scrollToPosition(i);
				return;
			}
	}

	/**
	 * Box around all POIs padded by 0.015 degrees. A single POI at 45.0, 5.0 gives 44.985..45.015
	 * by 4.985..5.015. With no POIs it falls back to a box around the map's GPS position.
	 */
	private LatLngBounds getBounds(SearchResult.object_info[] results) {
		LatLng southwest = null;
		LatLng northeast = null;
		if(results != null && results.length > 0){
			// Sentinels outside any valid degree range, so the first POI sets all four extremes.
			double minLat = 1000;
			double minLng = 1000;
			double maxLat = -1000;
			double maxLng = -1000;

			for(SearchResult.object_info result : results){
				if(result.getLocalisation().getLatitude() < minLat)
					minLat = result.getLocalisation().getLatitude();
				if(result.getLocalisation().getLatitude() > maxLat)
					maxLat = result.getLocalisation().getLatitude();
				if(result.getLocalisation().getLongitude() > maxLng)
					maxLng = result.getLocalisation().getLongitude();
				if(result.getLocalisation().getLongitude() < minLng)
					minLng = result.getLocalisation().getLongitude();
			}
			southwest = new LatLng(minLat - 0.015, minLng - 0.015);
			northeast = new LatLng(maxLat + 0.015, maxLng + 0.015);
		}else{ //default bounds, around map gps
			LatLng loc = getActivity().getFragmentMap().getGpsLatLng();
			// Wider fallback padding of 0.15 degrees in each direction around the GPS position.
			southwest = new LatLng(loc.getLatitude() - 0.15, loc.getLongitude() - 0.15);
			northeast = new LatLng(loc.getLatitude() + 0.15, loc.getLongitude() + 0.15);
		}
		// LatLngBounds.from takes north, east, south, west in that order.
		return LatLngBounds.from(northeast.getLatitude(), northeast.getLongitude(), southwest.getLatitude(), southwest.getLongitude());
	}

	/**
	 * Ignores negative or out-of-range positions, which keeps the adapter selection and lastRoutes
	 * in step.
	 */
	private void showItem(int pos){
		if(pos > -1){
			if(lastRoutes != null)
			{
				if(lastRoutes != null && pos < lastRoutes.length){
					adapter.setSelectedItem(pos);
					ShowItem(lastRoutes[pos]);
				}
			}
		}
	}

	//region results display description
	public void ShowItem(SearchResult.object_info object){
		ShowItem(object, false);

	}
	/**
	 * Loads and shows details for a POI. Signed-out users only get the map centred on it, and the
	 * details button is rebound to switch the activity to fragment 2 and call SelectPage(0, -1) on
	 * the account fragment. showCard also opens the full card once the details arrive.
	 */
	public void ShowItem(SearchResult.object_info object, boolean showCard){
		if(!FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()){
			getActivity().getFragmentMap().CenterAt(object.getLocalisation().getLatitude(), object.getLocalisation().getLongitude());
			bind.btnRouteDetails.setEnabled(true);
			bind.btnRouteDetails.setText(R.string.login_to_view_description);
			bind.btnRouteDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().setFragment(2);
					getActivity().getFragmentAccount().SelectPage(0, -1);
				}
			});
			return;
		}
		String user = IGNConfiguration.ign_id;

		// Only objects of type "poi" load details; other types leave the view unchanged.
		if(object.getType().equals("poi")){
			// Disables the details button and shows the loading label until a callback resets it.
			startStopLoading(true, false);
			if(object.isWeTrek())
				WeTrek.getInstance().getPoi(String.valueOf(object.getId()), getActivity(), new Callback<WT_PoiGetResponse>() {
					@Override
					public void onResponse(Call<WT_PoiGetResponse> call, Response<WT_PoiGetResponse> response) {
						startStopLoading(false, false);

						// The loading state is reset first so the button is not left disabled when
						// the response is dropped.
						if(fragmentClosed && !showCard) return;

						if(response.isSuccessful() && response.body() != null && response.body().getData() != null){
							PoiInfoResult infos = response.body().getData().getPoiDetails(getContext());

							// The map preview goes through the UI thread; when showCard is set,
							// the full card is opened as well.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowPoi(infos, false);
								}
							});
							if(showCard)
								ShowPoi(infos, true);

							// The details button is bound to these details, so pressing it later
							// opens their card without another request.
							bind.btnRouteDetails.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ShowPoi(infos, true);
								}
							});

						}
					}

					@Override
					public void onFailure(Call<WT_PoiGetResponse> call, Throwable t) {
						startStopLoading(false, false);
						if(fragmentClosed) return;

						// On failure the map is still centred on the POI, but the details button
						// stays disabled.
						getActivity().getFragmentMap().CenterAt(object.getLocalisation().getLatitude(), object.getLocalisation().getLongitude());
						bind.btnRouteDetails.setEnabled(false);
					}
				});
			else
				SearchRest.getInstance().getPoi(user, object.getId(), new Callback<PoiInfoResult>() {
					@Override
					public void onResponse(Call<PoiInfoResult> call, Response<PoiInfoResult> response) {
						startStopLoading(false, false);
						if(fragmentClosed && !showCard) return;

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowPoi(response.body(), false);
							}
						});
						if(showCard)
							ShowPoi(response.body(), true);

						bind.btnRouteDetails.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowPoi(response.body(), true);
							}
						});
					}

					@Override
					public void onFailure(Call<PoiInfoResult> call, Throwable t) {
						startStopLoading(false, false);
						if(fragmentClosed) return;

						getActivity().getFragmentMap().CenterAt(object.getLocalisation().getLatitude(), object.getLocalisation().getLongitude());
						bind.btnRouteDetails.setEnabled(false);
					}
				});
		}
	}

    private void ShowPoi(PoiInfoResult body, boolean showCard) {
		getActivity().getFragmentMap().showPOI(body, showCard, true, false);

	}

	/**
	 * route selects between the route and POI labels; every call in this class passes false.
	 */
	private void startStopLoading(boolean start, boolean route){
		bind.btnRouteDetails.setEnabled(!start);
		bind.pBarLoading.setVisibility(start ? View.VISIBLE : View.GONE);

		// The button state and progress bar are updated even when no activity is available; only
		// the label needs one.
		if(getActivity() == null)
			return;
		if(route)
			bind.btnRouteDetails.setText(getActivity().getString(start ? R.string.loading_route : R.string.route_info_details));
		else
			bind.btnRouteDetails.setText(getActivity().getString(start ? R.string.loading_poi : R.string.poi_info_details));
	}


//endregion

	@Override
	protected int getResourceID() {
		// Layout that onMainViewCreated binds.
		return R.layout.fragment_commune_details_pois;
	}
//endregion
}
