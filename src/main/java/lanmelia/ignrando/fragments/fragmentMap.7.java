package lanmelia.ignrando.fragments;

import static org.maplibre.android.style.expressions.Expression.gt;
import static org.maplibre.android.style.expressions.Expression.gte;
import static org.maplibre.android.style.expressions.Expression.literal;
import static org.maplibre.android.style.expressions.Expression.step;
import static org.maplibre.android.style.expressions.Expression.stop;
import static org.maplibre.android.style.expressions.Expression.zoom;
import static org.maplibre.android.style.layers.Property.NONE;
import static org.maplibre.android.style.layers.PropertyFactory.fillColor;
import static org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.iconImage;
import static org.maplibre.android.style.layers.PropertyFactory.iconSize;
import static org.maplibre.android.style.layers.PropertyFactory.lineCap;
import static org.maplibre.android.style.layers.PropertyFactory.lineColor;
import static org.maplibre.android.style.layers.PropertyFactory.lineDasharray;
import static org.maplibre.android.style.layers.PropertyFactory.lineJoin;
import static org.maplibre.android.style.layers.PropertyFactory.lineWidth;
import static org.maplibre.android.style.layers.PropertyFactory.symbolPlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textAllowOverlap;
import static org.maplibre.android.style.layers.PropertyFactory.textAnchor;
import static org.maplibre.android.style.layers.PropertyFactory.textColor;
import static org.maplibre.android.style.layers.PropertyFactory.textField;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloBlur;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloColor;
import static org.maplibre.android.style.layers.PropertyFactory.textHaloWidth;
import static org.maplibre.android.style.layers.PropertyFactory.textIgnorePlacement;
import static org.maplibre.android.style.layers.PropertyFactory.textKeepUpright;
import static org.maplibre.android.style.layers.PropertyFactory.textOptional;
import static org.maplibre.android.style.layers.PropertyFactory.textSize;
import static org.maplibre.android.style.layers.PropertyFactory.visibility;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.gson.Gson;
import java.util.List;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.markers.CurrentLocationMarker;
import lanmelia.ignrando.objects.RouteDownloader;
import lanmelia.ignrando.services.GPSManager;
import lanmelia.ignrando.views.MapScale.MapScaleView;

/**
 * Map fragment that builds the custom MapLibre sources and layers, restores the last camera
 * position, resumes navigation and keeps the location marker and scale bar in step with the map.
 */
public class fragmentMap implements  OnMapReadyCallback,
        BasicTileProvider.TileProviderListener,
        FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {

    MapScaleView scaleView =         null;

    Activity activity              = null;
    private RouteInfoResult navigationRoute = null;

    private PleaseWaitDialog waitDialogOnShowRoute = null;

	private MapView mapboxView = null;
    private MapLibreMap mapboxMap = null;

    private LayersManager layersManager = null;

    private float lastAngle = 0;
    private boolean showLastLocationSet = false;
    private GeoGsonResponse lastGeoGsonResponse = null;

    private CurrentLocationMarker currentLocationMarker = null;

    private boolean lastShowCurLocationMarker = false;
    private void AddCustomJsonLayers(@NonNull Style style) {
        style.addSource(new GeoJsonSource("gsm_cover_layer_source"));

        FillLayer gsmCartoRouteLayer = new FillLayer("gsm_cover_layer", "gsm_cover_layer_source");
        gsmCartoRouteLayer.setProperties(fillColor(Color.parseColor("#7Fff6000")));

        // Both cover layers start hidden; their sources are created without data, so whatever
        // fills them also has to switch visibility on.
        gsmCartoRouteLayer.setFilter(gte(zoom(), literal(7)));
        gsmCartoRouteLayer.setProperties(visibility(NONE));
        style.addLayer(gsmCartoRouteLayer);

        style.addSource(new GeoJsonSource("gsm_cover_layer2_source"));
        FillLayer gsmCartoRouteLayer2 = new FillLayer("gsm_cover_layer2", "gsm_cover_layer2_source");
        gsmCartoRouteLayer2.setProperties(fillColor(Color.parseColor("#3f0000ff")));

        gsmCartoRouteLayer2.setFilter(gte(zoom(), literal(7)));
        gsmCartoRouteLayer2.setProperties(visibility(NONE));
        style.addLayer(gsmCartoRouteLayer2);

        String geoJsonData = "";
        // The source is added even when reading fails, because the three photo_prohibit layers
        // below need it to exist.
        try {
            geoJsonData = MapBoxObj.readRawTextFile(getContext(), R.raw.arrete_zicad_10_2023);
        } catch (OutOfMemoryError e) {
            Log.e("fragmentMap", "OutOfMemoryError loading ZICAD data, using empty string", e);
            geoJsonData = "";
        }
        GeoJsonSource source = new GeoJsonSource("photo_prohibit_layer_source", geoJsonData);
        style.addSource(source);

        FillLayer polygonFillLayer = new FillLayer("photo_prohibit_layer", "photo_prohibit_layer_source");
        polygonFillLayer.setProperties(
                fillColor(Color.parseColor("#7f9669AF"))
        );
        polygonFillLayer.setFilter(gte(zoom(), Expression.literal(6)));
        style.addLayer(polygonFillLayer);

        LineLayer polygonOutlineLayer = new LineLayer("photo_prohibit_layer_borders", "photo_prohibit_layer_source");
        polygonOutlineLayer.setProperties(
                lineColor(Color.parseColor("#FF8100BE")),
                lineWidth(1f)
        );
        polygonOutlineLayer.setFilter(gte(zoom(), Expression.literal(6)));
        style.addLayer(polygonOutlineLayer);

        SymbolLayer textLayer = new SymbolLayer("photo_prohibit_layer_labels", "photo_prohibit_layer_source");
        textLayer.setProperties(
                textField("{area}"),
                symbolPlacement("point"),
                textAnchor("center"),
                textAllowOverlap(Boolean.FALSE),
                textSize(15f),
                textColor(Color.BLACK),
                textOptional(false),
                textHaloColor(Color.WHITE),
                textHaloBlur(5f),
                textHaloWidth(2f),
                textKeepUpright(true));

        textLayer.setFilter(gt(zoom(), Expression.literal(10)));

        style.addLayer(textLayer);

        style.addSource(new GeoJsonSource("prs_fr_layer_source"));

        // Icons must be registered before a symbol layer names them in iconImage.
        style.addImage("PRS_ICON1", ContextCompat.getDrawable(getContext(), R.drawable.prsf_dot));

        style.addImage("PRS_ICON2", ContextCompat.getDrawable(getContext(), R.drawable.prsf_marker));

        SymbolLayer prsSymbolLayer = new SymbolLayer("prs_fr_layer", "prs_fr_layer_source")
                .withProperties(
                        iconImage(step(zoom(), literal("PRS_ICON1"),
                                stop(13, "PRS_ICON2")
                        )),

                        iconAllowOverlap(Boolean.TRUE),

                        iconIgnorePlacement(Boolean.TRUE),

                        iconSize(step(zoom(), literal(1),
                                stop(13, 0.7f)
                        )),

                        symbolPlacement("point")
                );

        prsSymbolLayer.setFilter(gt(zoom(), Expression.literal(7)));

        style.addLayer(prsSymbolLayer);

        style.addSource(createLargeGeoJsonSource("winter_routes_layer_source", R.raw.winter_france_segments_20241217));

		LineLayer layer;
        layer = new LineLayer("winter_routes_layer", "winter_routes_layer_source");

        layer.setProperties(lineColor(Color.parseColor("#FFFF451D")),
				                  lineCap("round"),
						          lineJoin("round"),
								  lineWidth(5f)
        );

        // Width grows linearly between stops, e.g. zoom 11.5 gives 2 and zoom 17 gives 6.5; this
        // replaces the fixed 5f set just above.
        Expression e = Expression.interpolate(Expression.Interpolator.linear(), Expression.zoom(),
                        Expression.stop(10, 1),
                        Expression.stop(13, 3),
                        Expression.stop(16, 5),
                        Expression.stop(18, 8));

        layer.setProperties(lineWidth(e));

        // Solid line for segments with passage_delicat false; the dotted layer2 takes the true
        // ones. A feature without the property matches neither filter and is not drawn.
        Expression e1 = Expression.eq(Expression.get("passage_delicat"), false);
        Expression e2 = Expression.gt(Expression.zoom(), 8);
        Expression f = Expression.all(e2, e1);

        layer.setFilter(f);
        style.addLayer(layer);

        LineLayer layer2 = new LineLayer("winter_routes_layer2", "winter_routes_layer_source");

        layer2.setProperties(lineColor(Color.parseColor("#FFFF451D")),
								  lineWidth(e),
						          lineCap("round"),
								  lineJoin("round"),
						          lineDasharray(new Float[] { 0.0f, 2.5f })
									        );

        Expression df1 = Expression.eq(Expression.get("passage_delicat"), true);
        Expression dfe2 = Expression.gt(Expression.zoom(), 8);
        Expression df = Expression.all(dfe2, df1);

        layer2.setFilter(df);
        style.addLayer(layer2);
 }


  /**
   * Returns a source with the requested id on every path, including OutOfMemoryError, so the
   * layers that name it can still be added to the style.
   */
  private GeoJsonSource createLargeGeoJsonSource(String sourceId, int resourceId) {
      try {
          Runtime runtime = Runtime.getRuntime();
          long maxMemory = runtime.maxMemory();
          long totalMemory = runtime.totalMemory();
          long freeMemory = runtime.freeMemory();
          // Heap still obtainable is the ceiling minus what is in use: with max 256 MB, total 120
          // MB and free 20 MB, 100 MB is used and 156 MB remain.
          long availableMemory = maxMemory - (totalMemory - freeMemory);

          // Only read the raw resource when more than 50 MB of heap is still available
          if (availableMemory > 50 * 1024 * 1024) {
              String geoJsonData = MapBoxObj.readRawTextFile(getContext(), resourceId);

              // An empty read counts as a failed load and falls through to the fallback source.
              if (!geoJsonData.isEmpty()) {
                  return new GeoJsonSource(sourceId, geoJsonData);
              }
          }

          Log.w("fragmentMap", "Creating empty GeoJSON source due to memory constraints or load failure for resource " + resourceId);
          GeoJsonSource source = new GeoJsonSource(sourceId);
          source.setGeoJson("");
          return source;

      } catch (OutOfMemoryError e) {
          Log.e("fragmentMap", "OutOfMemoryError creating GeoJSON source for resource " + resourceId + ", creating empty source", e);
          GeoJsonSource source = new GeoJsonSource(sourceId);
          source.setGeoJson("");
          return source;
      } catch (Exception e) {
          Log.e("fragmentMap", "Error creating GeoJSON source for resource " + resourceId, e);
          GeoJsonSource source = new GeoJsonSource(sourceId);
          source.setGeoJson("");
          return source;
      }
  }


    /**
     * Nothing happens, and nothing is remembered, until the style has loaded; after that the
     * response is kept in lastGeoGsonResponse.
     */
    public void RefreshApiCart(GeoGsonResponse result) {
        if (layersManager == null) return;
        if (!layersManager.isStyleLoaded()) return;

        lastGeoGsonResponse = result;

        GeoJsonSource jsonSource = layersManager.getJsonSource("apicarto_layer_source");
        GeoJsonSource jsonSourceLbl = layersManager.getJsonSource("apicarto_layerLABELS_source");

        if (result != null) {
            Gson gson = new Gson();
            // Polygons feed the fill and border layers; centroids feed the label layer so each
            // feature gets one label point.
            jsonSource.setGeoJson(gson.toJson(result.getFeaturesAsPolygons()));
            jsonSourceLbl.setGeoJson(gson.toJson(result.getFeaturesAsCentroids()));
        }
        else
        {
            // A null result clears both sources with an empty FeatureCollection instead of leaving
            // the previous shapes on screen.
            jsonSource.setGeoJson("{\"type\": \"FeatureCollection\",\"features\": [] }");
            jsonSourceLbl.setGeoJson("{\"type\": \"FeatureCollection\",\"features\": [] }");
        }
    }

    /**
     * Both sources start empty and are filled by RefreshApiCart; they must be added before the
     * layers that reference them.
     */
    private void AddApiCartoLayer(@NonNull Style style) {
        GeoJsonSource jsonSource = new GeoJsonSource("apicarto_layer_source");
        GeoJsonSource jsonSourceLbl = new GeoJsonSource("apicarto_layerLABELS_source");

        style.addSource(jsonSource);
        style.addSource(jsonSourceLbl);

        FillLayer apiCartoLayerFill = new FillLayer("apicarto_layer", "apicarto_layer_source");
        apiCartoLayerFill.setProperties(fillColor(Color.parseColor("#30FF7F00")));
        apiCartoLayerFill.setFilter(gte(zoom(), 6));
        style.addLayer(apiCartoLayerFill);
		
        LineLayer apiCartoLayerBorder = new LineLayer("apicarto_layer_borders", "apicarto_layer_source");
        apiCartoLayerBorder.setProperties(lineColor(Color.parseColor("#FFFF7F00")),
                lineWidth(5.0f));
        apiCartoLayerBorder.setFilter(gte(zoom(), 6));
        style.addLayer(apiCartoLayerBorder);
		

        SymbolLayer apicartLayerLbl = new SymbolLayer("apicarto_layer_labels", "apicarto_layerLABELS_source");
        apicartLayerLbl.setProperties(textField("{name}"),
                symbolPlacement("point"), textAnchor("center"), textAllowOverlap(Boolean.FALSE),
                textSize(18f),
                textColor(Color.BLACK),
                textHaloColor(Color.WHITE),
                textHaloBlur(5f),
                textHaloWidth(2f),
                textKeepUpright(Boolean.TRUE),
                textOptional(false),
                textIgnorePlacement(false));
        // Labels need zoom strictly above 6, while fill and border already show at exactly 6.
        apicartLayerLbl.setFilter(gt(zoom(), 6));

        style.addLayer(apicartLayerLbl);
    }

    public List<Feature> getFeaturesFromSourceForTrack(String sourceID, RouteInfoResult routeInfo)
    {
        return layersManager.getFeaturesFromSourceForTrack(sourceID, routeInfo);
    }


    private void checkContinueNavigation()
    {
        // 0 means no track to resume; otherwise the sign becomes the boolean passed to
        // getTrackByID and the magnitude the id, so -12 looks up id 12 with false.
        int ln = AppSettings.getInstance().getLastNavigationTrack();

        if (ln == 0)
            return;

        // An active navigation route is never replaced here.
        if (navigationRoute != null)
            return;

        DB_Track t = DB_Track.getTrackByID(Math.abs(ln), ln > 0);

        if (t != null) {
            RouteInfoResult navigationRoute = RouteInfoResult.fromDB_Track(t, getContext());
            StartNavigation(navigationRoute);
        }
    }

	
    private void checkCurLocationMarker()
    {
        if (mapboxMap == null)
            return;

        Style S = mapboxMap.getStyle();
		
		// Re-applies the last requested visibility with current permission and GPS state.
		checkCurLocationMarker(S, lastShowCurLocationMarker);
    }
	
	private void checkCurLocationMarker(Style style,boolean showMarker)
    {
        if (currentLocationMarker == null)
            return;

		// Remembered before the checks so the no-argument overload can re-apply it later.
		lastShowCurLocationMarker = showMarker;

		MainActivity ma = (MainActivity) getActivity();

        boolean visible = ma.isLocationEnabled() && ma.CheckGPSPermission(false, false) && showMarker;

        // No change in wanted visibility means no work, so the marker is not repositioned on every
        // call.
        if (visible == currentLocationMarker.isVisible())
            return;

        if ((! ((MainActivity) getActivity()).isGpsOn()) || (! visible))
        {
            currentLocationMarker.setVisible(false);
            return;
        }

        Location loc = GPSManager.getLocation();
        // Without a fix the marker stays hidden even when it should be visible; a failure while
        // placing it is swallowed.
        if (loc != null) {
			try {
				currentLocationMarker.setLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
				 currentLocationMarker.setAngle(lastAngle, (float) mapboxMap.getCameraPosition().bearing);
	            currentLocationMarker.setVisible(true);
			}
			catch (Exception ignored){}
        }
    }

    private boolean ShowRouteFromUrl(int routeId)
    {
        // Fails only when customer info is absent in both places; with an empty ign_id nothing is
        // downloaded but true is still returned.
        if ((IGNConfiguration.getCustomer_info() == null) && (AppSettings.getInstance().getCustomerInfo().length() == 0))
            return false;

        String UserId = IGNConfiguration.ign_id;
        if (UserId.length() > 0)
        {
            RouteDownloader routeDownloader = new RouteDownloader(UserId, routeId, new retrofit2.Callback<RouteInfoResult>() {

                @Override
                public void onResponse(@Nullable Call<RouteInfoResult> call, @NonNull Response<RouteInfoResult> response)
                {
                    ShowRoute(response.body(),true, false,true);
                    // The wait dialog is dismissed on both success and failure.
                    hideWaitDialogOnShowRoute();
                }

                @Override
                public void onFailure(@Nullable Call<RouteInfoResult> call, @NonNull Throwable e)
                {
                    hideWaitDialogOnShowRoute();
                }
            });

            routeDownloader.start(true);
        }

        return true;
    }

    private boolean ShowPoiFromUrl(int poiID)
    {
        if ((IGNConfiguration.getCustomer_info() == null) && (AppSettings.getInstance().getCustomerInfo().length() == 0))
            return false;

        String UserId = IGNConfiguration.ign_id ;

        SearchRest.getInstance().getPoi(UserId, poiID, new Callback<PoiInfoResult>()
        {
            @Override
            public void onResponse(@NonNull Call<PoiInfoResult> call, @NonNull Response<PoiInfoResult> response) {

                // Retrofit callback; the POI is shown on the UI thread.
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        showPOI(response.body(), true, false, true);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<PoiInfoResult> call, @NonNull Throwable t) {

            }
        });

        return true;
    }

    private void hideWaitDialogOnShowRoute()
    {
        if (waitDialogOnShowRoute == null)
            return;

        // Dismiss runs on the UI thread, and clearing the field makes later calls return early.
        getActivity().runOnUiThread( new Runnable() {
            @Override
            public void run() {
                waitDialogOnShowRoute.dismiss();
                waitDialogOnShowRoute = null;
            }
        });
    }
    public void showLastLocation() {

        final Handler h = new Handler(Looper.getMainLooper());
        // Polls once a second until the map exists; each retry posts a fresh delayed call.
        h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (mapboxMap == null) {
					showLastLocation();
					return;
				}

				// Set once the map exists, whichever branch below runs.
				showLastLocationSet = true;

				LatLng lastLocation = AppSettings.getInstance().getLastLocation();

				if (lastLocation != null) {
					float lastZoom = AppSettings.getInstance().getLastZoom();

					centerMap(lastLocation, -1, lastZoom, 500);
				} else {
					Location location = GPSManager.getLocation();

					// With no saved location, centres on the GPS fix if one exists, otherwise on a
					// fixed fallback point, both at zoom 9.
					centerMap((location != null) ? getGpsLatLng() : new LatLng(46.f, 2.f), -1, 9, 500);
				}

				setGPSIcon();
			}
        }, 1000);
    }

    private void UpdateScale() {
        if (scaleView == null) return;
        // Assumes the map is ready whenever scaleView is set.
        CameraPosition P = mapboxMap.getCameraPosition();
        float dpi_ratio = mapboxView.getPixelRatio();

        int mapScale = AppSettings.getInstance().getMapScale();

        // Settings 1 to 5 replace the device pixel ratio; any other value keeps it.
        switch (mapScale) {
            case 1:
                dpi_ratio = 1.3f;
                break;

            case 2:
                dpi_ratio = 1.6f;
                break;

            case 3:
                dpi_ratio = 2.0f;
                break;

            case 4:
                dpi_ratio = 2.5f;
                break;

            case 5:
                dpi_ratio = 3.2f;
                break;

            default:
                break;
        }

        // Normalised so setting 1 gives 1.0: setting 3 gives 2.0 / 1.3, about 1.54, and a device
        // ratio of 2.6 gives 2.0.
        dpi_ratio /= 1.3f;
        scaleView.setMapScale(dpi_ratio);

        scaleView.update(P.zoom, P.target.getLatitude());
        updateCurrentPos(P);
    }
}
