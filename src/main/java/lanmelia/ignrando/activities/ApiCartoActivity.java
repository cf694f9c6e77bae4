/*
 * Shows a swipeable list of map features from the static `features` next to a MapLibre map that
 * fills and outlines the selected feature, and can also draw `selectedRoute` and the current GPS
 * position. Callers fill the static fields before launching the activity. onCreate builds the
 * layout and wires page selection to displayItem, which writes the chosen feature into a GeoJSON
 * source and eases the camera to its bbox. onMapReady loads the style, hides every layer but the
 * background, then ApplyActiveLayers shows the selected base layer and adds the feature layers,
 * the location marker and the route, in that order. AppSettings.overrideTop25MapForApiCarto is
 * true only between onResume and onPause.
 */
package lanmelia.ignrando.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;

import org.maplibre.android.MapLibre;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.location.LocationComponent;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.LineManager;
import org.maplibre.android.plugins.annotation.LineOptions;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.plugins.annotation.SymbolOptions;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.sources.GeoJsonOptions;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.utils.ColorUtils;

import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.CustomTileInterceptor;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.ApiCartsAdapterPages;
import lanmelia.ignrando.databinding.ActivityApicartoBinding;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.MapTypeDescriptor;
import lanmelia.ignrando.services.GPSManager;
import lanmelia.ignrando.suricate.ReportObject;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class ApiCartoActivity extends LocalizedFragmentActivity implements OnMapReadyCallback {

    /**
     * Index of the displayed feature. Being static, it keeps its value between launches while the
     * process lives, and onCreate restores it through setCurrentItem.
     */
    public static int selectedItem = 0;
    /**
     * Must be set before the activity starts: onCreate, the page listener and displayItem read it
     * with no null check.
     */
    public static GeoGsonResponse features;
    /**
     * Route drawn over the map once the style is ready; null makes AddRoute draw nothing.
     */
    public static RouteInfoResult selectedRoute = null;

    private int[] mapTypesIDs = new int[]{
            2,
    };
    int mapTypeIdx = 0;

    /**
     * Stays null until initMapTypes runs in the style callback; ApplyActiveLayers reads it only
     * after that.
     */
    private HashMap<Integer, MapTypeDescriptor> mapTypes = null;
    private ArrayList<Integer> mapTypesOrder = new ArrayList<>();

    ActivityApicartoBinding bind = null;
    /**
     * Set by the pager callbacks; when null, displayItem resolves it from selectedItem.
     */
    public Feature selectedFeature = null;

    /**
     * Set by AddApiCartoLayer. While it is null, updateApiCartLayer does nothing, because the
     * GeoJSON source does not exist yet. AddSymbol and AddRoute also build their managers on it,
     * so they must run after AddApiCartoLayer.
     */
    private Style mapStyle = null;

    /**
     * Null until onMapReady; both centerMap overloads return early while it is null.
     */
    private MapLibreMap mapboxMap = null;
    LocationComponent locationComponent = null;
    /**
     * Id under which the location marker image is registered in the style and then referenced by
     * the symbol.
     */
    public final String MARKER_ICON_NO_BEARING = "marker_icon_gps_loc_no_bearing";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapLibre has to be initialised before any map view is inflated.
        MapLibre.getInstance(this, getString(R.string.mapbox_access_token), WellKnownTileServer.Mapbox);
        MapLibre.setConnected(true);

        // Inflated without a parent so the placeholder map view can be swapped before the binding
        // resolves its views.
        View view = getLayoutInflater().inflate(R.layout.activity_apicarto, null);

        ViewGroup mapContainerFrame = (ViewGroup) view.findViewById(R.id.mapContainerFrame);
        // Removes the placeholder map; the replacement layout is picked from the map scale
        // setting. Any value outside 1..5 keeps the mapbox_3 default. The binding then finds
        // mapboxView inside the inflated replacement, so each mapbox_N layout has to carry that
        // id.
        mapContainerFrame.removeViewInLayout(view.findViewById(R.id.mapboxView));
        int scaleID = R.layout.mapbox_3;
        switch (AppSettings.getInstance().getMapScale()) {
            case 1:
                scaleID = R.layout.mapbox_1;
                break;
            case 2:
                scaleID = R.layout.mapbox_2;
                break;
            case 3:
                scaleID = R.layout.mapbox_3;
                break;
            case 4:
                scaleID = R.layout.mapbox_4;
                break;
            case 5:
                scaleID = R.layout.mapbox_5;
                break;
        }
        getLayoutInflater().inflate(scaleID, mapContainerFrame, true);


        bind = ActivityApicartoBinding.bind(view);

        setContentView(bind.getRoot());

        Window window = getWindow();
        // Draws content behind a semi-transparent status bar (decor no longer fits system
        // windows). notchSpacer then restores the top gap using the status bar height.
        window.setStatusBarColor(0x40000000);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null)
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

        ViewUtils.setStatusBarHeightSpacer(this, bind.notchSpacer, 0);


        // Selecting an item stores it and redraws the map. Clicking an item opens the feature URL
        // with ACTION_VIEW in whatever app handles it.
        bind.apicartList.setAdapter(new ApiCartsAdapterPages(this, features, new ApiCartsAdapterPages.ApiCartsAdapterPropsCb() {
            @Override
            public void onItemSelected(Feature feature, int pos) {
                selectedItem = pos;
                selectedFeature = feature;
                displayItem();

            }

            @Override
            public void onItemClicked(Feature feature, int pos) {
                selectedItem = pos;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(feature.getUrl()));
                startActivity(i);
            }
        }));

        // A swipe resolves the feature by its position in the features list, so adapter pages must
        // follow the list order.
        bind.apicartList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedItem = position;
                selectedFeature = features.getFeatures().get(position);
                displayItem();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reopens on the last selected page; the indicator is attached afterwards so it reflects
        // that page.
        bind.apicartList.setCurrentItem(selectedItem);

        bind.indicator.setViewPager(bind.apicartList);

        // Sets the title right away; the map part is skipped here because mapStyle is still null.
        displayItem();

        // The back button and the system back gesture both end up in submitClick.
        bind.backButton.setOnClickListener(v -> submitClick());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                submitClick();
            }
        });
        bind.mapboxView.getMapAsync(this);

        // A null location keeps the current camera target, and -2/-3 are sentinels for one zoom
        // step in/out. For example, zoom 9 becomes 10 or 8.
        bind.btnZoomIn.setOnClickListener(view1 -> {
            centerMap(null, -2f);
        });

        // Runs displayItem again, which eases the camera back to the selected feature's bbox.
        bind.btnCenter.setOnClickListener(view1 -> {
            displayItem();
        });

        bind.btnZoomOut.setOnClickListener(view1 -> {
            centerMap(null, -3f);
        });
    }

    private void displayItem() {
        // Keeps a feature already set by a callback; only falls back to the list entry when none
        // is set.
        if (selectedFeature == null)
            selectedFeature = features.getFeatures().get(selectedItem);

        bind.textTitle.setText(selectedFeature.getProperties().getName());
        updateApiCartLayer(selectedFeature);
    }

    private void updateApiCartLayer(Feature feature) {
        if (mapStyle != null && feature != null) {
            GeoJsonSource source = mapStyle.getSourceAs("apicarto_layer_source");
            // Serialises the feature's complimentary feature with Gson and wraps it as the single
            // member of a FeatureCollection. This replaces whatever the source held before, so
            // only one feature is ever drawn.
            String json = String.format("{\"type\": \"FeatureCollection\",\"features\": [%s] }", new Gson().toJson(feature.getComplimentaryFeature()));
            source.setGeoJson(json);

            // Fits the camera to the feature's own bbox, not to the serialised geometry.
            centerMap(feature.getBbox());
        }
    }

    private void AddApiCartoLayer(Style style) {
        // Recording the style here is what later lets updateApiCartLayer, AddSymbol and AddRoute
        // run.
        mapStyle = style;
        // Create an empty GeoJSON source, filled later with the selected feature
        GeoJsonSource source = new GeoJsonSource("apicarto_layer_source");
        style.addSource(source);

        // Semi-transparent white fill (alpha 0x7F, about 50%) for the feature polygon.
        FillLayer l = new FillLayer("apicarto_layer", "apicarto_layer_source");
        l.setProperties(PropertyFactory.fillColor(Color.parseColor("#7FFFFFFF")));
        l.setProperties(PropertyFactory.backgroundOpacity(0f));

        style.addLayer(l);

        // Added after the fill, so the 1 px white border is drawn on top of it.
        LineLayer l2 = new LineLayer("apicarto_layer_borders", "apicarto_layer_source");
        l2.setProperties(PropertyFactory.lineColor(Color.parseColor("#FFFFFFFF")));
        l2.setProperties(PropertyFactory.lineWidth(1f));

        style.addLayer(l2);

        // The source was created empty, so the current selection is pushed into it now that it
        // exists.
        updateApiCartLayer(selectedFeature);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Remove focus if click outside EditText
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    // Faire perdre le focus à l'EditText
                    v.clearFocus();
                    // Cacher le clavier virtuel
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Cycle de vie
    @Override
    protected void onStart() {
        super.onStart();
        // The map view must be sent every activity lifecycle call; bind is checked in case
        // onCreate did not finish.
        if (bind != null)
            bind.mapboxView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (bind != null)
            bind.mapboxView.onStop();
        if (locationComponent != null)
            locationComponent.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when leaving the foreground and set again in onResume, so the flag is true only
        // while this activity is visible.
        AppSettings.getInstance().overrideTop25MapForApiCarto = false;
        if (bind != null)
            bind.mapboxView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.getInstance().overrideTop25MapForApiCarto = true;
        if (bind != null)
            bind.mapboxView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bind != null)
            bind.mapboxView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (bind != null)
            bind.mapboxView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bind != null)
            bind.mapboxView.onDestroy();
    }

    @Override
    public void onMapReady(@NonNull MapLibreMap map) {
        mapboxMap = map;
        // Install the tile HTTP interceptor
        CustomTileInterceptor.setHttpInterceptor();

        // The whole style comes from a raw resource JSON, not from a remote style URL.
        String json = MapBoxObj.readRawTextFile(this, R.raw.ignrando_tiles);

        mapboxMap.setStyle(new Style.Builder().fromJson(json), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                // Hide all layers but the background
                for (Layer l : style.getLayers()) {
                    // Hides every layer whose id is not exactly "background"; ApplyActiveLayers
                    // then shows the selected map type's layer again.
                    if (!l.getId().equals("background"))
                        l.setProperties(PropertyFactory.visibility("none"));
                }
                Layer bgLayer = style.getLayer("background");
                if (bgLayer != null)
                    bgLayer.setProperties(PropertyFactory.visibility("visible"));

                style.getJson();

                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);

                // Must come before ApplyActiveLayers, whose callback iterates mapTypes and
                // mapTypesOrder.
                initMapTypes();
                ApplyActiveLayers(true);
            }
        });
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(false);

        // Zoom is limited to 5..13, which also bounds the zoom buttons' ±1 steps.
        map.setMinZoomPreference(5.0);
        map.setMaxZoomPreference(13.0);
        // Moves the camera only if mapStyle is already set. Otherwise AddApiCartoLayer does it
        // once the style has loaded.
        displayItem();
    }

    /**
     * Registers a single selectable base map, type 2, marked as selected. Each call appends 2 to
     * mapTypesOrder.
     */
    private void initMapTypes() {
        mapTypes = new HashMap<>();

        mapTypes.put(2, new MapTypeDescriptor(2, getString(R.string.map_name_ign_top25), true));
        mapTypesOrder.add(2);
    }

    public void centerMap(ArrayList<Double> bbox) {
        if (mapboxMap == null)
            return;

        // Reads the bbox in GeoJSON order [west, south, east, north], passing index 3 as north, 2
        // as east, 1 as south and 0 as west, with 64 px padding. It needs at least four entries.
        CameraUpdate position = CameraUpdateFactory
                .newLatLngBounds(LatLngBounds.from(bbox.get(3), bbox.get(2), bbox.get(1), bbox.get(0)), 64);
        mapboxMap.easeCamera(position);
    }

    /**
     * A zoom of zero or more is absolute. Negative values are sentinels, and -4 also needs a null
     * location to take effect.
     */
    public void centerMap(LatLng location, double zoom) {
        if (mapboxMap == null)
            return;

        // -1: keep zoom, -2: zoom in, -3: zoom out, -4: center on GPS location
        if (zoom == -1)
            zoom = mapboxMap.getCameraPosition().zoom;
        else if (zoom == -2)
            zoom = mapboxMap.getCameraPosition().zoom + 1;
        else if (zoom == -3)
            zoom = mapboxMap.getCameraPosition().zoom - 1;

        if (location == null) {
            // After the -1..-3 substitution the zoom is a real value, so only an original -4
            // reaches the else branch. That branch keeps the current zoom and centres on the last
            // GPS fix, or on the current target when there is no fix.
            if (zoom != -4) {
                location = mapboxMap.getCameraPosition().target;
            } else {
                zoom = mapboxMap.getCameraPosition().zoom;
                Location curGPSloc = GPSManager.getLocation();
                if (curGPSloc != null) {
                    location = new LatLng(curGPSloc.getLatitude(), curGPSloc.getLongitude());
                } else {
                    location = mapboxMap.getCameraPosition().target;
                }
            }
        }

        CameraUpdate position = CameraUpdateFactory
                .newCameraPosition(
                        new CameraPosition.Builder()
                                .target(location)
                                .zoom(zoom)
                                .build());
        mapboxMap.easeCamera(position);
    }

    void ApplyActiveLayers(boolean hideNOTallowed) {
        // getStyle runs the callback once the style is available, so the layers below exist when
        // it executes.
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                for (Layer l : style.getLayers()) {
                    Log.d("MAP_LAYER", l.getId());
                }
                // For each registered map type, its layer is looked up by the name derived from
                // its id, and types with no layer in the style are skipped.
                for (int mapType : mapTypesOrder) {
                    MapTypeDescriptor md = mapTypes.get(mapType);
                    String layerName = MapTypeDescriptor.MapBoxLayerName(md.getMapTypeID());
                    Layer l = style.getLayer(layerName);
                    if (l == null)
                        continue;

                    if (md.isSelected()) {
                        // With hideNOTallowed set, a selected but unsupported provider keeps its
                        // current visibility. Right after the style loads, that means it stays
                        // hidden.
                        if (hideNOTallowed && !(BasicTileProvider.isProviderSupported(mapType))) {
                            // Unsupported provider: leave the layer as it is
                        } else {
                            l.setProperties(PropertyFactory.visibility("visible"));
                        }
                    } else {
                        l.setProperties(PropertyFactory.visibility("none"));
                    }
                }

                // Order matters: AddApiCartoLayer sets mapStyle, which the symbol and line
                // managers below are built on.
                AddApiCartoLayer(style);
                checkCurrentLocationMarker(mapboxMap, style);
                AddRoute(mapboxMap);
            }
        });
    }

    private void checkCurrentLocationMarker(MapLibreMap map, Style style) {
        if (GPSManager.getInstance(this).isLocationEnabled()) {
            // The marker is added only when location is enabled and both fine and coarse
            // permissions are granted.
            if (ActivityCompat.checkSelfPermission(ApiCartoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(ApiCartoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Passing null as the overlay registers the plain marker drawable, without
                // composing a bitmap.
                checkCurLocationMarkerImage(style, MARKER_ICON_NO_BEARING, ContextCompat.getDrawable(this, R.drawable.marker_icon_gps_loc), null);
                Location curGPSloc = GPSManager.getLocation();
                // dy 0.5 is not above 0.5, so the icon is centred on the fix. Without a last known
                // fix, no marker is added.
                if (curGPSloc != null)
                    AddSymbol(map, new LatLng(curGPSloc.getLatitude(), curGPSloc.getLongitude()), MARKER_ICON_NO_BEARING, 0.5f, 0.5f, null, null, .4f, 2, "", false, 1.0f);
            }
        }
    }

    public Symbol AddSymbol(MapLibreMap map, LatLng location, String name, float dx, float dy, Object data, Integer id, float scale, int gravity, String label, boolean isPredef, float zDepth) {
        // Only dy affects placement: above 0.5 the icon's bottom sits on the point, otherwise its
        // centre. dx is not read.
        String anchor = (dy > 0.5) ? "bottom" : "center";
        float actualScale = scale * MapBoxObj.getScaleFactor(gravity);
        // The id, label and sort value travel as the symbol's JSON data; a null id is stored as
        // -1.
        int actualID = (id == null) ? -1 : id;

        JsonObject jsondata = new JsonObject();
        jsondata.add("id", new JsonPrimitive(actualID));
        jsondata.add("label", new JsonPrimitive(label));
        jsondata.add("sort", new JsonPrimitive(zDepth));

        SymbolOptions options = new SymbolOptions()
                .withLatLng(location)
                .withData(jsondata)
                .withIconImage(name)
                .withSymbolSortKey(zDepth)
                .withIconSize(DisplayUnitsConvert.Dp2Pixels(actualScale))
                .withIconAnchor(anchor);

        // A zDepth of exactly 100 overrides the computed icon size with a fixed 0.6.
        if (zDepth == 100)
            options = options.withIconSize(0.6f);

        SymbolManager symbolManager = null;
        // A new SymbolManager is created on every call, so each symbol gets its own manager with
        // these overlap settings.
        symbolManager = new SymbolManager(bind.mapboxView, map, mapStyle);

        symbolManager.setIconAllowOverlap(true);
        symbolManager.setIconIgnorePlacement(true);
        symbolManager.setTextOptional(true);
        symbolManager.setIconPadding(0f);
        symbolManager.setIconOptional(true);
        symbolManager.setTextAllowOverlap(true);
        Symbol symbol = symbolManager.create(options);
        symbol.setTextField(label);
        symbol.setTextHaloWidth(2f);
        symbol.setTextHaloBlur(5f);
        symbol.setTextHaloColor(Color.WHITE);
        symbol.setTextAnchor(Property.TEXT_ANCHOR_TOP);
        symbol.setTextSize(16f);
        return symbol;
    }

    private void checkCurLocationMarkerImage(Style style, String imageName, Drawable sourceAsset, Drawable color) {
        // Add the marker image to map
        try {
            // The image is added only when the style does not already hold one under that name, so
            // repeated calls keep the first image.
            Bitmap im = style.getImage(imageName);
            if (im == null) {
                if (color == null) {
                    style.addImage(imageName, sourceAsset);
                } else {
                    Canvas canvas = new Canvas();
                    // Composes a 48 dp square. At a density of 2 that is 96 px, so the base
                    // drawable is inset by 12 px on each side (bounds 12..84) and the overlay
                    // covers the full square.
                    int width = (int) DisplayUnitsConvert.Dp2Pixels(48f);
                    int height = (int) DisplayUnitsConvert.Dp2Pixels(48f);

                    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(b);

                    Drawable bgDrawable = sourceAsset;
                    int paddingW = width / 8;
                    int paddingH = height / 8;
                    bgDrawable.setBounds(paddingW, paddingH, width - paddingW, height - paddingH);
                    bgDrawable.draw(canvas);

                    Drawable fgDrawable = color;
                    fgDrawable.setBounds(0, 0, width, width);
                    fgDrawable.draw(canvas);

                    style.addImage(imageName, b);
                }
            }
        } catch (Exception e) {

        }
    }

    private void AddRoute(MapLibreMap map) {

        if (selectedRoute == null)
            return;

        GeoJsonOptions optionsShadow = new GeoJsonOptions()
                .withTolerance(0.4f);
        // Both sources simplify geometry with a tolerance of 0.4.
        GeoJsonOptions optionsCore = new GeoJsonOptions()
                .withTolerance(0.4f);
        // The outline is drawn below the core line
        LineManager lineCoreManager = new LineManager(bind.mapboxView, map, mapStyle, null, null, optionsCore);
        // The outline manager is placed below the core manager's layer, so the wider outline shows
        // as a border around the core line.
        LineManager lineShadowManager = new LineManager(bind.mapboxView, map, mapStyle, lineCoreManager.getLayerId(), null, optionsShadow);
        lineCoreManager.setLineCap(Property.LINE_CAP_ROUND);
        lineShadowManager.setLineCap(Property.LINE_CAP_ROUND);


        ArrayList<LatLng> tracePoints = selectedRoute.getObjet().getTracePoints();

        // Core and outline share the same trace points. Their widths come from fragmentMap's dp
        // sizes converted to pixels and scaled by MapBoxObj.getScaleFactor(3).
        LineOptions linepoly = new LineOptions()
                .withLineColor(ColorUtils.colorToRgbaString(fragmentMap.POLYLINE_COLOR_ACTIVE_LINE))
                .withLineOpacity(1f)
                .withLineWidth(DisplayUnitsConvert.Dp2Pixels(fragmentMap.POLYLINE_SIZE_ACTIVE_LINE) * MapBoxObj.getScaleFactor(3))
                .withLineJoin(Property.LINE_JOIN_ROUND)
                .withLatLngs(tracePoints);

        lineCoreManager.create(linepoly);

        linepoly = new LineOptions()
                .withLineColor(ColorUtils.colorToRgbaString(fragmentMap.POLYLINE_COLOR_ACTIVE_OUTLINE))
                .withLineOpacity(1f)
                .withLineWidth(DisplayUnitsConvert.Dp2Pixels(fragmentMap.POLYLINE_SIZE_ACTIVE_OUTLINE) * MapBoxObj.getScaleFactor(3))
                .withLineJoin(Property.LINE_JOIN_ROUND)
                .withLatLngs(tracePoints);

        lineShadowManager.create(linepoly);
    }

    private void applyObj(ReportObject obj) {
    }

    public interface Listener {
        void OnResultOK(double lat, double lon);

        void OnCancel();
    }

    /**
     * Just finishes the activity; no result is set for the caller.
     */
    private void submitClick() {
        finish();
    }
}
