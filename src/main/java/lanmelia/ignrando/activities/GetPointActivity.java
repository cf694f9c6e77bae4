/*
 * Lets the user pick a geographic point on a MapLibre map and returns it to the caller as the
 * activity result. onCreate builds the view around a map layout chosen from the map-scale setting
 * and wires the buttons, the coordinates editor and the back handling. onMapReady loads the raw
 * style, centers the camera and, once the style is loaded, builds the map-type table, restores the
 * saved selection and applies layer visibility. lat and lng follow the camera target through the
 * camera listeners and the coordinates editor, and submitClick returns them.
 * skipUpdateCoordsEditor stops camera moves started from the editor from writing back into it
 * until the camera goes idle.
 */
package lanmelia.ignrando.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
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
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.maplibre.android.MapLibre;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;
import lanmelia.ignrando.Utils.CustomTileInterceptor;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.databinding.ActivityGetPointBinding;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.MapTypeDescriptor;
import lanmelia.ignrando.services.GPSManager;
import lanmelia.ignrando.suricate.ReportObject;
import lanmelia.ignrando.views.CoordsEditorView;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class GetPointActivity extends LocalizedFragmentActivity implements OnMapReadyCallback {

    /**
     * Callback shape for a point result: coordinates on success, or a cancel notice.
     */
    public interface Listener {
        void OnResultOK(double pLat,double pLng);
        void OnCancel();
    }

    /**
     * Intent extra keys: LAT, LNG and ZOOM are read from the starting intent, and LAT and LNG are
     * written into the OK result.
     */
    public static final String LAT  = "LAT";
    public static final String LNG  = "LNG";
    public static final String ZOOM = "ZOOM";


    /**
     * Map type ids cycled by the layers button; without a subscription only the first three are
     * used.
     */
    private int[] mapTypesIDs = {
            8,
            3,
            101,
            2
    };

    /**
     * Position in mapTypesIDs of the current base map; -1 until a toggle, or until a saved
     * selection contains mapTypesIDs[0].
     */
    int mapTypeIdx  = -1;
    
    /**
     * Keyed by map type id; stays null until initMapTypes runs after the style loads, which
     * toggleMapLayers checks before doing anything.
     */
    private HashMap<Integer, MapTypeDescriptor> mapTypes = null;
    /**
     * Order in which ApplyActiveLayers walks the map types.
     */
    private ArrayList<Integer> mapTypesOrder = new ArrayList<Integer>();

    ActivityGetPointBinding bind = null;

    /**
     * Current point, kept equal to the camera target or to the last editor input, and returned by
     * submitClick.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    private double zoom = 0.0 ;

    /**
     * Set in onMapReady; centerMap does nothing while it is null.
     */
    private MapLibreMap mapboxMap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context ctx = this;
        MapLibre.getInstance(ctx, ctx.getString(R.string.mapbox_access_token), WellKnownTileServer.Mapbox);
        MapLibre.setConnected(true);

        // The layout is inflated by hand so the placeholder map view can be swapped before the
        // binding is created.
        View vMap = getLayoutInflater().inflate(R.layout.activity_get_point, null);

        ViewGroup layout = (ViewGroup) vMap.findViewById(R.id.mapContainerFrame);
        // Removes the placeholder map view; the scale-specific layout inflated below supplies the
        // map view the binding will find.
        layout.removeViewInLayout(vMap.findViewById(R.id.mapboxView));

        // Any scale outside 1 to 5 keeps the scale-3 layout.
        int iMapScale = AppSettings.getInstance().getMapScale();
        int iLayoutId = R.layout.mapbox_3;
        switch( iMapScale ) {
            case 1: iLayoutId = R.layout.mapbox_1; break;
            case 2: iLayoutId = R.layout.mapbox_2; break;
            case 3: iLayoutId = R.layout.mapbox_3; break;
            case 4: iLayoutId = R.layout.mapbox_4; break;
            case 5: iLayoutId = R.layout.mapbox_5; break;
        }

        getLayoutInflater().inflate(iLayoutId, layout, true);

        // Binding comes after the swap so bind.mapboxView refers to the map view from the chosen
        // layout.
        bind = ActivityGetPointBinding.bind(vMap);

        setContentView(bind.getRoot()); // inflate the layout from binding
        ViewUtils.ensureViewAboveNavButtons(bind.getRoot());

        Window window = getWindow();
        window.setStatusBarColor(0x40000000);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Let the content draw behind the status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowCompat.setDecorFitsSystemWindows(window, false);

        final WindowInsetsControllerCompat c =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (c != null) {
            // System bars show transiently on swipe
            c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        ViewUtils.setStatusBarHeightSpacer(this, bind.notchSpacer, 0f);

        lat  = getIntent().getDoubleExtra(LAT, 0.0);
        lng  = getIntent().getDoubleExtra(LNG, 0.0);
        // Zoom is never below 16: a missing extra gives 16, 12 becomes 16, and 18 stays 18.
        zoom = Math.max(getIntent().getDoubleExtra(ZOOM, 16.0),16.0);


        bind.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClick();
            }
        });


        // Now initialize mapboxView
        bind.mapboxView.getMapAsync(this);

        // Set touch listeners
        bind.mapboxView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Prevent the user from moving the map and scrolling the screen at same time
                        bind.mainScroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        bind.mainScroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is always passed on to the map view, so the map still receives every
                // gesture.
                return bind.mapboxView.onTouchEvent(event);
            }
        });

        bind.btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negative zooms are centerMap sentinels: -2 adds one level to the current zoom,
                // -3 removes one and -4 moves to the GPS location.
                centerMap(null, -2f ); // zoom +1
            }
        });
        bind.btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerMap(null, -4f ); // center current location
            }
        });
        bind.btnLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMapLayers();
            }
        });
        bind.btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerMap(null, -3f ); // zoom -1
            }
        });


        bind.coordsEditor.setListener(new CoordsEditorView.onCoordsChanged() {
            @Override
            public void coordsChanged(double lat, double lng) {
                GetPointActivity.this.lat = lat;
                GetPointActivity.this.lng = lng;
                // Set before the camera moves so the move and idle callbacks do not write camera
                // values back into the editor while the user edits; onCameraIdle clears it.
                skipUpdateCoordsEditor = true;
                // -1 keeps the current zoom and only moves the target.
                centerMap( new LatLng(lat, lng) , -1f);
            }
        });

        // Shows the starting coordinates before the map is ready.
        bind.coordsEditor.updateCoords(lat, lng);

        bind.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Cancel returns an empty intent; the caller gets no coordinates.
                setResult(RESULT_CANCELED, data);

                finish();
            }
        });

        // Back behaves like the cancel button instead of the default finish, so the result is
        // always RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);

                finish();
            }
        });

    }


    /*****
     * stop from editing text and hiding keyboard when the touch out of the field in android
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on a touch down that lands outside the focused text field's visible on-screen
        // rectangle; raw coordinates are used because getGlobalVisibleRect is in screen space.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final View view = getCurrentFocus();
            if (view instanceof EditText) {
                final Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touch still reaches the view it targets.
        return super.dispatchTouchEvent(event);
    }





    /*****
     * LIFESTYLE FUNCTIONS
     */

    private void applyObj(ReportObject obj){}

    /**
     * Advances to the next base map and shows it alone. Example without a subscription: mapTypeIdx
     * -1 becomes 0, then 1, 2, then (2 + 1) % 3 = 0, so ids 8, 3, 101 repeat; with a subscription
     * id 2 is also reached.
     */
    private void toggleMapLayers(){
        if( mapTypes == null ) return;

        int nb = IGN_Base.HAS_SUBSCRIPTION ?  mapTypesIDs.length : 3;
        mapTypeIdx = (mapTypeIdx + 1 ) % nb;
        for( Integer idx : mapTypes.keySet() ){
            // Every known map type is deselected except the new base map, which also clears
            // overlays restored from settings.
            boolean isTypeSelected = ( idx == mapTypesIDs[mapTypeIdx]);
            Log.d(GetPointActivity.class.getName(), String.format("Selected map %d",mapTypeIdx));
            mapTypes.get(idx).setSelected(isTypeSelected);
        }
        // With the licence check, a selected map whose provider is unsupported is not made
        // visible.
        ApplyActiveLayers(true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // MapLibre map views need each activity lifecycle event forwarded; bind is null only if
        // onCreate did not get as far as binding.
        if( bind!= null) bind.mapboxView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( bind!= null) bind.mapboxView.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if( bind!= null) bind.mapboxView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( bind!= null) bind.mapboxView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if( bind!= null) bind.mapboxView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if( bind!= null) bind.mapboxView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( bind!= null) bind.mapboxView.onDestroy();
    }

    /******
     * END LIFESTYLE FUNCTIONS
     */


    @Override
    public void onMapReady(MapLibreMap mapLibreMap) {
        // Stored first because centerMap and ApplyActiveLayers use the field.
        mapboxMap = mapLibreMap;
        CustomTileInterceptor.setHttpInterceptor();

        String styleJson =  MapBoxObj.readRawTextFile(GetPointActivity.this, R.raw.ignrando_tiles);

        // The style comes from a raw JSON resource; everything in the callback waits until the
        // style is loaded.
        mapboxMap.setStyle(new Style.Builder().fromJson(styleJson), new Style.OnStyleLoaded() {

            @Override
            public void onStyleLoaded(@NonNull Style style) {

                // On masque toutes les couches qui ne sont pas le fond de carte
                for( Layer l : style.getLayers()){
                    // Every layer but background starts hidden; ApplyActiveLayers then shows only
                    // the selected map types.
                    if( !l.getId().equals("background") ){
                        l.setProperties(PropertyFactory.visibility("none"));
                    }
                }

                Layer bg = style.getLayer("background");
                if( bg!=null )   bg.setProperties(PropertyFactory.visibility("visible"));

                style.getJson();

                // Hide attribution and logo
                mapboxMap.getUiSettings().setAttributionEnabled(false);
                mapboxMap.getUiSettings().setLogoEnabled(false);

                ShowCurrentLocation(style);

                // The map types must exist before ApplyActiveLayers reads them, and
                // toggleMapLayers works only from this point.
                initMapTypes();
                ApplyActiveLayers(true);
            }
        });


        mapLibreMap.getUiSettings().setAllGesturesEnabled(true);
        mapLibreMap.getUiSettings().setCompassEnabled(false);

        // Runs before the style loads, moving the camera to the intent point at a zoom of at least
        // 16.
        centerMap(new LatLng(lat, lng), zoom);

        mapLibreMap.addOnCameraIdleListener(new MapLibreMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // While skipUpdateCoordsEditor is still set this only updates lat and lng, so the
                // editor keeps the values the user typed.
                updateMapPos(true);
                skipUpdateCoordsEditor = false; // now we can poll positions
            }
        });
        mapLibreMap.addOnCameraMoveListener(new MapLibreMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Keeps lat and lng, and the editor unless skipped, in step with the camera during
                // every move.
                updateMapPos(false);
            }
        });

    }
    private boolean skipUpdateCoordsEditor = false; // true while the camera moves after an edit in the coordinates editor

    /**
     * Copies the camera target into lat and lng; the flag argument does not change what happens.
     */
    private void updateMapPos(boolean isLongTouch){
        LatLng p = mapboxMap.getCameraPosition().target;
        this.lat = p.getLatitude();
        this.lng = p.getLongitude();
        if( !skipUpdateCoordsEditor )  bind.coordsEditor.updateCoords(this.lat, this.lng);
    }


    private void initMapTypes() {
        // Registers each map type under its id with a localized name; overlay types get a lower
        // opacity.
        this.mapTypes = new HashMap<Integer, MapTypeDescriptor>();
        this.mapTypes.put(1,   new MapTypeDescriptor(1,   getString(R.string.map_name_ign_cartes_ign)));
        this.mapTypes.put(2,   new MapTypeDescriptor(2,   getString(R.string.map_name_ign_top25)));
        this.mapTypes.put(3,   new MapTypeDescriptor(3,   getString(R.string.map_name_ign_aerial)));
        this.mapTypes.put(4,   new MapTypeDescriptor(4,   getString(R.string.map_name_ign_scan_express)));
        this.mapTypes.put(102, new MapTypeDescriptor(102, getString(R.string.map_name_osm_cyclemap)));
        this.mapTypes.put(101, new MapTypeDescriptor(101, getString(R.string.map_name_osm_outdoor)));

        this.mapTypes.put(5,   new MapTypeDescriptor(5,   getString(R.string.map_name_ign_oaci)));
        this.mapTypes.put(8,   new MapTypeDescriptor(8,   getString(R.string.map_name_ign_plan_ign)));
        this.mapTypes.put(10,  new MapTypeDescriptor(10,  getString(R.string.map_name_ign_military_1866)));

        this.mapTypes.put(9,   new MapTypeDescriptor(9,   getString(R.string.map_name_ign_cartes_1950)));

        this.mapTypes.put(12,  new MapTypeDescriptor(12,  getString(R.string.map_name_ign_spain)));
        this.mapTypes.put(50,  new MapTypeDescriptor(50,  getString(R.string.map_name_swiss)));

        this.mapTypes.put(6,   new MapTypeDescriptor(6,   getString(R.string.map_name_ign_slopes30)));
        this.mapTypes.get(6).setOppacity(60);

        this.mapTypes.put(11,  new MapTypeDescriptor(11,  getString(R.string.map_name_ign_parcelles)));
        this.mapTypes.get(11).setOppacity(60);

        this.mapTypes.put(7,   new MapTypeDescriptor(7,   getString(R.string.map_name_ign_roads_paths)));
        this.mapTypes.get(7).setOppacity(60);
        this.mapTypes.put(13,  new MapTypeDescriptor(13,  getString(R.string.map_name_drones)));
        this.mapTypes.get(13).setOppacity(55);

        this.mapTypes.put(14,  new MapTypeDescriptor(14,  getString(R.string.map_name_dfci)));
        this.mapTypes.get(14).setOppacity(55);

        this.mapTypes.put(103, new MapTypeDescriptor(103, getString(R.string.map_name_pistes)));
        this.mapTypes.get(103).setOppacity(100);

        // Every id added here is also a key in mapTypes, so ApplyActiveLayers always finds a
        // descriptor.
        this.mapTypesOrder.add(8);
        this.mapTypesOrder.add(3);

        this.mapTypesOrder.add(101);
        this.mapTypesOrder.add(102);

        this.mapTypesOrder.add(1);
        this.mapTypesOrder.add(2);
        this.mapTypesOrder.add(4);
        this.mapTypesOrder.add(9);

        this.mapTypesOrder.add(10);
        this.mapTypesOrder.add(5);
        this.mapTypesOrder.add(12);
        this.mapTypesOrder.add(50);

        this.mapTypesOrder.add(6);
        this.mapTypesOrder.add(11);

        this.mapTypesOrder.add(13);
        this.mapTypesOrder.add(14);

        this.mapTypesOrder.add(7);
        this.mapTypesOrder.add(103);



        // Needs mapTypes filled, since it selects entries from it.
        loadLastMapTypes();
    }


    /**
     * Eases the camera to c at pZoom. Sentinels are resolved against the current camera: -1 keeps
     * the zoom, and -2 or -3 add or remove one level (zoom 15 with -2 gives 16). With a null c, -4
     * keeps the zoom and targets the GPS location, falling back to the current target, and any
     * other zoom keeps the current target.
     */
    public void centerMap( @Nullable LatLng c, double pZoom){
        if( mapboxMap == null )  return;

        if( pZoom == -1f ){ // keep current zoom
            pZoom = mapboxMap.getCameraPosition().zoom;
        }
        else if( pZoom == -2f ){ // +1 zoom
            pZoom = mapboxMap.getCameraPosition().zoom + 1.0f;
        }
        else if( pZoom == -3f ){ // -1 zoom
            pZoom = mapboxMap.getCameraPosition().zoom - 1.0f;
        }

        if( c == null ){
            if( pZoom == -4f ){
                pZoom = mapboxMap.getCameraPosition().zoom;
                Location l = GPSManager.getLocation();
                if( l != null )
                    c = new LatLng(l.getLatitude(), l.getLongitude());
                else
                    c = mapboxMap.getCameraPosition().target; // no change if no location available
            }
            else{
                c = mapboxMap.getCameraPosition().target; // no change
            }
        }


        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(c).zoom(pZoom).build());
        mapboxMap.easeCamera(cu);
    }


    /**
     * Coarse permission alone passes the first check but not the second, so the location component
     * is enabled only with fine permission.
     */
    public void ShowCurrentLocation(@NonNull Style style) {

        if (mapboxMap != null) {

            // Check if permissions are enabled
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Get an instance of the component
                    enableLocationComponent(style);
                }
            }
        }
    }

    private void enableLocationComponent( @NonNull Style loadedMapStyle) {
    }



    /**
     * Restores the selection saved as a comma-separated list of ids. An empty setting is treated
     * as "8". Entries that do not parse or are unknown are skipped; an entry equal to
     * mapTypesIDs[0] sets mapTypeIdx to 0. Example: "3,6" selects 3 and 6 and leaves mapTypeIdx at
     * -1.
     */
    void loadLastMapTypes(){

        String lastConf = AppSettings.getInstance().getActiveLayers();
        String[] sLayers;
        boolean hasLayer = false;

        if( lastConf.length() == 0 ){
            sLayers = String.valueOf(8).split(",");
        }
        else sLayers = lastConf.split(",");

        for( String s : sLayers){
            try{
                Integer layerId = Integer.parseInt(s);
                if( mapTypesIDs.length > 0 ){
                    if( mapTypesIDs[0] == layerId ) mapTypeIdx = 0;
                }

                if( mapTypes.containsKey(layerId) ){
                    mapTypes.get(layerId).setSelected(true);
                    hasLayer = true;
                }
            }
            catch (Exception e){}
        }

        Integer first = 8;
        // Fallback when nothing valid was restored: select id 8, but only if its provider is
        // supported.
        if( !hasLayer && mapTypes.containsKey(first) && BasicTileProvider.isProviderSupported(8)){
            mapTypes.get(first).setSelected(true);
        }
    }

    /**
     * Sets each map type's style layer visible when it is selected and, if checkLicence is set,
     * its provider is supported, and hidden when it is not selected. A selected but unsupported
     * type keeps whatever visibility it had. Needs mapboxMap set.
     */
    void ApplyActiveLayers( boolean checkLicence ){
        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {


                for (org.maplibre.android.style.layers.Layer l : style.getLayers()) {
                    Log.d("MAP_LAYER", l.getId());
                }

                for ( Integer mt_id : mapTypesOrder) {
                    MapTypeDescriptor mt = mapTypes.get(mt_id);

                    // Map types with no matching layer in the style are skipped.
                    org.maplibre.android.style.layers.Layer layer = style.getLayer(MapTypeDescriptor.MapBoxLayerName(mt.getMapTypeID()));
                    if (layer != null) {
                        if (mt.isSelected()){
                            if( !checkLicence || BasicTileProvider.isProviderSupported(mt_id) )
                                layer.setProperties(PropertyFactory.visibility("visible"));
                        }
                        else{
                            layer.setProperties(PropertyFactory.visibility("none"));
                        }
                    }
                }
            }
        });
    }


    private void submitClick() {
        // Activity finished ok, return the data

        Intent result = new Intent();
        // Returns the last camera target or editor input.
        result.putExtra(GetPointActivity.LAT, lat);
        result.putExtra(GetPointActivity.LNG, lng);
        setResult(RESULT_OK, result);
        finish();
    }


}
