package lanmelia.ignrando.fragments;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.plugins.annotation.Symbol;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Altitude;
import lanmelia.ignrando.APIS.IGN.Models.AltitudeResult;
import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.NQToast;

public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {

	private FrameLayout mAddButton;
	private ImageButton btnSelectLayers = null;
	private ImageButton mcurLoc = null;
	private LinearLayout searchLL = null;
	ActivityMainBinding bind;

	private MapLibreMap mapboxMap = null;
	private LayersManager layersManager = null;
	private fragmentRouteResults routeResultsFrag = null;
	private fragmentGeocodingResult geocodingResultFrag = null;

	private fragmentNavRec navigationRecFrag = null;
	private fragmentCommuneInfo communeInfoFrag = null;

	private FragmentStack fragmentStack = new FragmentStack(this);

	private TextView zoom_label = null;
	private boolean allow_zoom_label = false;

	private TextView searchInArea = null;
	private String highLightMarkerIcon = null;
	private Symbol highLightMarker = null;
	private LatLngBounds lastViewRange = null;

	private boolean showLastLocationSet = false;

	private Button manual_edit_add = null;
	private ImageButton cancel_manual_track = null;

	private ManualRecording manual_Recording = null;

	private LatLngBounds bndsLastZoom = null;

	public class LastSearchResult {
		SearchResult.object_info[] searchResult = null;
		boolean isPoi = false;
		boolean isCommune = false;
		/**
		 * The *Int display methods overwrite this when results exist.
		 */
		LatLngBounds resultBnds = null;
		boolean manualSet = false;

		public boolean isPoi() {
			return isPoi;
		}

		public LatLngBounds getResultBnds() {
			return resultBnds;
		}

		public boolean isManualSet() {
			return manualSet;
		}

		public LastSearchResult(SearchResult.object_info[] searchResultItems, boolean itsAPoi, LatLngBounds bnds, boolean forcedManual)
		{
			searchResult = searchResultItems;
			isPoi = itsAPoi;
			resultBnds = bnds;
			manualSet = forcedManual;
		}

		public SearchResult.object_info[] getSearchResult() {
			return searchResult;
		}

		public boolean isCommune() {
			return isCommune;
		}

		public void setCommune(boolean isCommune) {
			this.isCommune = isCommune;
		}
	}

	public interface OnAltCalculationCompleted
	{
		void onCompleted(boolean result);
	}

	/**
	 * Fills in track altitudes in chunks: each reply's elevations are written from index onward,
	 * and the next request starts right after them. With replies of 4000 elevations for 12000
	 * points, calls start at 0, 4000 and 8000. cb fires once: true after the last chunk, false on
	 * the first empty body or failure. Chunks already written stay written.
	 */
	public void UpdateAltitude(final DB_Track trkSave, final List<LatLng> pts, final int index, final OnAltCalculationCompleted cb)
	{
		Altitude.getInstance().getAltitudes(pts, index, 5000, new retrofit2.Callback<AltitudeResult>() {
			@Override
			public void onResponse(retrofit2.Call<AltitudeResult> call, Response<AltitudeResult> response) {
				double[] elevations = null;
				if (response.body() != null) {
					elevations = response.body().getElevations();
				}
				if (elevations != null) {
					trkSave.updateAltitudes(elevations, index);
					// The recursion stops only once the elevations received cover the rest of pts.
					// The track is reloaded and reported only on that last reply.
					if (index + elevations.length < pts.size()) {
						//execute the call for remaining rests
						UpdateAltitude(trkSave, pts, index + elevations.length, cb);
					}
					else {
						reloadTrack(trkSave.getId(), false);
						showToast(R.string.altitudes_successfully_calculated);
						if (cb != null) {
							cb.onCompleted(true);
						}
					}
				}
				else
				{
					showToast(R.string.altitudes_calculation_failed);
					if (cb != null) {
						cb.onCompleted(false);
					}
				}
			}

			@Override
			public void onFailure(retrofit2.Call<AltitudeResult> call, Throwable t) {
				if (cb != null) {
					cb.onCompleted(false);
				}
				showToast(R.string.altitudes_calculation_failed);
			}

			// Toasts go through runOnUiThread so they appear on the UI thread whichever thread
			// runs the callback. getActivity() must still be attached when the reply arrives.
			public void showToast(int msgID)
			{
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							NQToast.makeText(getContext(), getContext().getString(msgID), NQToast.LENGTH_LONG).show();
						}
					});
			}
			public void showToast(String message)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						NQToast.makeText(getContext(), message, NQToast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	/**
	 * Only the first elevation is used, since a single position is sent. The POI is then redrawn
	 * with AddPoi.
	 */
	private void UpdateAltitude(final DB_Poi poiSave, final int index) {
		List<LatLng> pos = new ArrayList<>();
		pos.add(poiSave.getPosition());

		Altitude.getInstance().getAltitudes(pos, index, 5000, new retrofit2.Callback<AltitudeResult>() {
			@Override
			public void onResponse(retrofit2.Call<AltitudeResult> call, Response<AltitudeResult> response) {
				double[] elevations = null;
				if (response.body() != null) {
					elevations = response.body().getElevations();
				}
				if (elevations != null) {
					poiSave.updateAltitude(elevations[0]);
					layersManager.AddPoi(getActivity(), poiSave);
					showToast(R.string.altitudes_successfully_calculated);
				}
				else
				{
					showToast(R.string.altitudes_calculation_failed);
				}
			}

			@Override
			public void onFailure(retrofit2.Call<AltitudeResult> call, Throwable t) {
				showToast(R.string.altitudes_calculation_failed);
			}

			public void showToast(int msgID)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						NQToast.makeText(getContext(), getContext().getString(msgID), NQToast.LENGTH_LONG).show();
					}
				});
			}
			public void showToast(String message)
			{
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						NQToast.makeText(getContext(), message, NQToast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	void showSearchInArea(boolean isVisible) {
		// The search-in-area button never shows during a manual recording.
		searchInArea.setVisibility(isVisible && manual_Recording == null? View.VISIBLE : View.GONE);
	}

	private int searchStatus = 0;
	private String pendingSearchText = "";

	public synchronized int getSearchStatus() {
		return searchStatus;
	}

	public synchronized String getPendingSearchText() {
		return pendingSearchText;
	}

	/**
	 * Both fields change together under the instance lock. Reading them through the two getters is
	 * two separate locked reads.
	 */
	public synchronized void setSearchStatus(int searchStatus, String pendingSearchText) {
		this.searchStatus = searchStatus;
		this.pendingSearchText = pendingSearchText;
	}

	public void handleSearchResult(double latitude, double longitude, String fulltext, String type) {

		Look4Result.Result aresult = new Look4Result.Result();

		aresult.setY(latitude);
		aresult.setX(longitude);
		aresult.setFulltext(fulltext);
		aresult.setKind(type);

		ShowGeocodingResult(aresult, new LatLng(latitude,longitude));
	}

	public void ShowGeocodingResult(Look4Result.Result result, LatLng position) {
		CenterAt(position.getLatitude(), position.getLongitude(), 14);
		// The icon is registered once under this name and cached for later markers.
		if (highLightMarkerIcon == null) {
			highLightMarkerIcon = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).checkSymbol(getContext().getDrawable(R.drawable.marker_icon_pos_on_route), "R.drawable.marker_icon_pos_on_route");
		}
		if (highLightMarker == null) {
			// The highlight marker is created once and then moved. HideGeocodingResult deletes it
			// and nulls it, so the next result creates a fresh one.
			highLightMarker = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).AddSymbol(position, highLightMarkerIcon,0,0,null, null, 0.2f,  1, "", false, 100);
		}
		else
		{
			highLightMarker.setLatLng(position);
		}

		geocodingResultFrag.ShowResult(result, position);
		ShowFragment(19, false, null);
	}

	public void HideGeocodingResult() {
		if (highLightMarker != null) {
			layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).DeleteSymbol(highLightMarker, false);
			highLightMarker = null;
		}
		HideFragment(19);
	}

	public void CreatePoiAtLocation(Look4Result.Result result) {
		HideGeocodingResult();
		LatLng position = new LatLng(result.getY(), result.getX());
		CenterAt(position.getLatitude(), position.getLongitude(), -1);

		//Wait before storing the poi
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DB_Poi poi = new DB_Poi();
				poi.setName(result.getAddress());
				poi.setDesc(result.getFulltext());
				poi.setLat(position.getLatitude());
				poi.setLng(position.getLongitude());
				StorePoi(position, poi);
			}
		}, 300);
	}

	private void performHideFragment()
	{
		fragmentStack.remove();
	}

	public void HideFragment() {
		HideFragment(-1);
	}

	public void HideFragment(int fragmentToHide) {
		HideFragment(fragmentToHide, true);
	}

	/**
	 * -1 means "whatever is on top". With a real id, nothing happens unless that id is the visible
	 * one. When the stack is empty and -1 is given, the panels are hidden and OnHideFragment is
	 * called directly, because there is nothing to pop.
	 */
	public void HideFragment(int fragmentToHide, boolean remove) {
		Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide);
		// Fragment 2 is the navigation panel (see isInNavigationMode). It owns the step panel, so
		// that panel is hidden here rather than by hideAllPanels.
		if (fragmentStack.getVisibleFragment()==2 && fragmentToHide == -1) {
			Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide + "Case 1");
			fragmentStack.remove();
			bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
			resetMovedMapUI();
		}
		else
		if (fragmentStack.getVisibleFragment()!=-1 && (fragmentToHide == -1 || fragmentStack.getVisibleFragment() == fragmentToHide)) {
			Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide + "Case 2");
			hideAllPanels(fragmentStack.getVisibleFragment());
			// The results panel pops two stack entries instead of one. The search-in-area button
			// is hidden with it.
			if (fragmentStack.getVisibleFragment()==12) {
				showSearchInArea(false);
				fragmentStack.removeCounted(2);
			} else {
				fragmentStack.remove();
			}
		}
		else
		if (fragmentStack.getVisibleFragment()==-1 && fragmentToHide == -1) {
			hideAllPanels();
			OnHideFragment(null,0, false);
		}
		// This runs after the pop, so it checks the new top. The map UI is reset unless navigation
		// is now showing.
		if (fragmentToHide == -1 && fragmentStack.getVisibleFragment()!=2) {
			Log.d("PANEL", "HIDE FRAGMENT " + fragmentToHide + "Case 3");
			resetMovedMapUI();
		}
	}

	/**
	 * Maps a fragment id to the bottom sheet that hosts it. Ids not listed, such as 2, hide no
	 * sheet, so a new panel id must be added here.
	 */
	private void hideAllPanels(int fragmentId) {
		switch(fragmentId){
			case 0:
			case 1:
			case 11:
			case 12:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
				setPanelState(MainActivity.bottomSheetBehaviorPanelFull, BottomSheetBehavior.STATE_HIDDEN);
				break;
			case 13:
			case 16:
				setPanelState(MainActivity.bottomSheetBehaviorPanelDetail, BottomSheetBehavior.STATE_HIDDEN);
				break;
		}
	}

	private void hideAllPanels() {
		setPanelState(MainActivity.bottomSheetBehaviorPanelDetail, BottomSheetBehavior.STATE_HIDDEN);
		setPanelState(MainActivity.bottomSheetBehaviorPanelFull, BottomSheetBehavior.STATE_HIDDEN);
	}

	private void checkScreenOn() {
		if (this.getActivity() != null)
		{
			// This is an exact class match, so a subclass of MainActivity is skipped.
			if (this.getActivity().getClass() == MainActivity.class) {
				((MainActivity)this.getActivity()).checkScreenOn(-1);
			}
		}
	}

	/**
	 * If the navigation fragment reports true when asked to hide, it has handled the request and
	 * the map is left as is.
	 */
	public void HideNavigation(boolean removeFragments) {

		if (navigationRecFrag.setNavigationFragmentVisible(false))
		{
			return;
		}

		showSearchInArea(false);
		SetRoutesActive(true, null);
		HideHighLightMarker();
		ClearIGNRoutes();
		ShowHideControls(true);
		// The navigation bar comes back only when no manual recording is running.
		ShowHideNavigationBar(manual_Recording == null);
		HideFragment(-1, removeFragments);

		setPanelState(MainActivity.bottomSheetBehaviorPanelStep, BottomSheetBehavior.STATE_HIDDEN); //hide bottom stage
	}

	public void ShowRouteResults(SearchResult.object_info[] searchResult, LatLngBounds bnds) {
		ShowRouteResults(searchResult, bnds, false);
	}
	public void ShowRouteResults(SearchResult.object_info[] searchResult, LatLngBounds bnds, boolean forceManualSet) {
		LastSearchResult result = new LastSearchResult(searchResult, false, bnds, forceManualSet);
		// The previous zoom bounds are cleared so the new results are not framed with them.
		bndsLastZoom=null;
		ShowFragment(12, false, result);
	}

	private void ShowRouteResultInt(LastSearchResult result)
	{
		if (result.isPoi) {
			ShowPoiResultsInt(result);
			return;
		}

		searchInArea.setEnabled(true);

		ClearIGNRoutes();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		if (result.searchResult != null && result.searchResult.length > 0) {
			if (result.searchResult.length > 1) {
				for (SearchResult.object_info item : result.searchResult) {
					builder.include(new LatLng(item.getLocalisation().getLatitude(), item.getLocalisation().getLongitude()));
				}
			}
			else
			{
				SearchResult.object_info theItem = result.searchResult[0];
				LatLng aLatLng = new LatLng(theItem.getLocalisation().getLatitude(), theItem.getLocalisation().getLongitude());

				// Add a bounding for around the selected location
				LatLng sw = new LatLng(aLatLng.getLatitude()-0.0025, aLatLng.getLongitude()-0.0025);
				LatLng ne = new LatLng(aLatLng.getLatitude()+0.0025, aLatLng.getLongitude()+0.0025);
				builder.include(sw);
				builder.include(ne);
			}
			// The bounds passed by the caller are kept only when there are no results. Otherwise
			// they are replaced by the computed box.
			result.resultBnds = builder.build();
		}

		if(this.getActivity()!=null) {
			((MainActivity) this.getActivity()).getFragmentMap().AddMarkersRoutes(result.searchResult, result.resultBnds);
			routeResultsFrag.SetResultRoutes(result.searchResult, result.resultBnds, result.manualSet);
		}
	}

	public void ShowCommuneResults(boolean isPoi, SearchResult.object_info[] searchResult, LatLngBounds bnds) {
		LastSearchResult result = new LastSearchResult(searchResult, isPoi, bnds, false);
		result.setCommune(true);

		// If the commune panel is already on top, its stack data is replaced and it is redrawn in
		// place instead of pushing a second copy.
		if (fragmentStack.getVisibleFragment()!=16) {
			ShowFragment(16, false, result);
		} else {
			fragmentStack.setData(16,result);
			ShowCommuneResultsInt(result, false);
		}
	}

	public void ShowPoiResults(SearchResult.object_info[] searchResult, LatLngBounds bnds) {
		ShowPoiResults(searchResult, bnds, false);
	}

	public void ShowPoiResults(SearchResult.object_info[] searchResult, LatLngBounds bnds, boolean forceManualSet) {
		LastSearchResult result = new LastSearchResult(searchResult, true, bnds, forceManualSet);
		ShowFragment(12, false, result);
	}

	private void ShowPoiResultsInt(LastSearchResult result)
	{
		searchInArea.setEnabled(true);
		ClearIGNRoutes();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		if (result.searchResult != null && result.searchResult.length > 0) {
			if (result.searchResult.length > 1) {
				for (SearchResult.object_info item : result.searchResult) {
					builder.include(new LatLng(item.getLocalisation().getLatitude(), item.getLocalisation().getLongitude()));
				}
			}
			else
			{
				SearchResult.object_info theItem = result.searchResult[0];
				LatLng aLatLng = new LatLng(theItem.getLocalisation().getLatitude(), theItem.getLocalisation().getLongitude());

				// Add a bounding for around the selected location
				LatLng sw = new LatLng(aLatLng.getLatitude()- 0.025, aLatLng.getLongitude()- 0.025);
				LatLng ne = new LatLng(aLatLng.getLatitude()+ 0.025, aLatLng.getLongitude()+ 0.025);
				builder.include(sw);
				builder.include(ne);
			}
			result.resultBnds = builder.build();
		}
		routeResultsFrag.SetResultPois(result.searchResult, result.resultBnds, result.manualSet);
		AddMarkersPois(result.searchResult, result.resultBnds);
	}

	private void ShowCommuneResultsInt(final LastSearchResult result, boolean resetFirstTime)
	{
		searchInArea.setEnabled(false);
		ClearIGNRoutes();
		// Nothing is redrawn while communeInfoFrag reports last fragment 1. Its sub-view is 3 for
		// POI results and 2 otherwise.
		if (result != null && communeInfoFrag.getLastFragment()!=1) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if (result.searchResult != null && result.searchResult.length > 0) {
				if (result.searchResult.length > 1) {
					for (SearchResult.object_info anItem : result.searchResult) {
						builder.include(new LatLng(anItem.getLocalisation().getLatitude(), anItem.getLocalisation().getLongitude()));
					}
				} else {
					SearchResult.object_info theItem = result.searchResult[0];
					LatLng aLatLng = new LatLng(theItem.getLocalisation().getLatitude(), theItem.getLocalisation().getLongitude());

					// Add a bounding for around the selected location
					LatLng sw = new LatLng(aLatLng.getLatitude() - 0.025, aLatLng.getLongitude() - 0.025);
					LatLng ne = new LatLng(aLatLng.getLatitude() + 0.025, aLatLng.getLongitude() + 0.025);
					builder.include(sw);
					builder.include(ne);
				}
				result.resultBnds = builder.build();
			}

			communeInfoFrag.showFragment(result.isPoi()?3:2, resetFirstTime);
			final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(), getContext().getString(R.string.please_wait));
			dlg.show();
			// The markers are drawn 100 ms later on the main looper, behind a wait dialog. Any
			// exception while drawing is swallowed so the dialog is always dismissed.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (result.isPoi()) {
								AddMarkersPois(result.searchResult, result.resultBnds);
							} else {
								AddMarkersRoutes(result.searchResult, result.resultBnds);
							}
						} catch (Exception ex) {
						}
						dlg.dismiss();
					}
				});
				}
			}, 100);
		}
	}

	//show or hide the map controls
	private void ShowHideControls(boolean showPositionIndicator) {
		if (allow_zoom_label) {
			zoom_label.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		}
		mAddButton.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		btnSelectLayers.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		mcurLoc.setVisibility(showPositionIndicator ? View.VISIBLE : View.GONE);
		// The search bar stays hidden during a manual recording even when the controls are shown.
		searchLL.setVisibility(manual_Recording == null && showPositionIndicator ? View.VISIBLE : View.GONE);
		// The add and cancel buttons follow recording state only, not showPositionIndicator.
		boolean show_poi_button = manual_Recording != null || isPOIRecording();
		manual_edit_add.setVisibility(show_poi_button ? View.VISIBLE : View.GONE);
		cancel_manual_track.setVisibility(show_poi_button ? View.VISIBLE : View.GONE);

		if (mapboxMap!=null) {
			// Rotation is always enabled, while tilt follows the controls flag.
			mapboxMap.getUiSettings().setRotateGesturesEnabled(true);
			mapboxMap.getUiSettings().setTiltGesturesEnabled(showPositionIndicator);
		}
	}

	//Store the visible range of the map
	public void UpdateVisibleRange()
	{
		if (mapboxMap!=null) {
			lastViewRange = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
			// The camera is persisted only once showLastLocationSet is true. The visible range is
			// stored on every call.
			if (showLastLocationSet) {
				AppSettings.getInstance().setLastLocation(mapboxMap.getCameraPosition().target, mapboxMap.getCameraPosition().zoom);
			}
		}
	}

	public boolean isInNavigationMode() {
		return fragmentStack.getVisibleFragment()==2;
	}
}
