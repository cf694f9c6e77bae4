/*
 * Lets the user pick a rectangular map area for offline download and hands its bounds to
 * MapDownload. The style loads with only the layer for mapType visible. The first camera idle
 * builds the selection rectangle as a fill plus an outline annotation, and the SelectMapAreaView
 * overlay's handles then drive that rectangle through onPointMove and onPointMoveEnded. Each
 * change is checked against a square-degree limit that depends on the super zoom switch, and the
 * tile count is refreshed. A place search box queries Look4 through a small status machine that
 * merges fast typing into one request at a time, while saved tracks and earlier download areas are
 * loaded on a worker thread and drawn on the UI thread.
 */
package lanmelia.ignrando.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.maplibre.android.MapLibre;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.annotations.PolygonOptions;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.VisibleRegion;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.Fill;
import org.maplibre.android.plugins.annotation.FillManager;
import org.maplibre.android.plugins.annotation.FillOptions;
import org.maplibre.android.plugins.annotation.Line;
import org.maplibre.android.plugins.annotation.LineManager;
import org.maplibre.android.plugins.annotation.LineOptions;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.utils.ColorUtils;

import lanmelia.ignrando.APIS.IGN.Controllers.Look4;
import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.Tile2LatLngConversions;
import lanmelia.ignrando.TileProviders.TileCoords;
import lanmelia.ignrando.Utils.CustomTileInterceptor;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.Look4ResultsAdapter;
import lanmelia.ignrando.databinding.ActivityMapselectareaBinding;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.MapTypeDescriptor;
import lanmelia.ignrando.objects.PlineOptions;
import lanmelia.ignrando.objects.RecentSearches;
import lanmelia.ignrando.objects.RouteOnMap;
import lanmelia.ignrando.views.LocalizedFragmentActivity;
import lanmelia.ignrando.views.SelectMapAreaView;

public class MapSelectArea extends LocalizedFragmentActivity
        implements SelectMapAreaView.OnPointsMoveListener {

    /**
     * Largest selection accepted when super zoom is off, measured as latitude span times longitude
     * span in degrees; for example 1.0 by 1.0 passes and 1.1 by 1.0 is flagged.
     */
    public static final double MAX_AREA_SQUARE_DEGS_NORMAL = 1.0;
    /**
     * Stricter limit used while the super zoom switch is checked, which also raises the tile count
     * loop to zoom 16 instead of 14; for example 0.5 by 0.5 degrees is exactly 0.25 and still
     * passes.
     */
    public static final double MAX_AREA_SQUARE_DEGS_SUPER = 0.25;
    /**
     * Opaque ARGB colors for the outline; the fill uses the same value masked with 0x7fffffff,
     * which clears the top alpha bit and leaves alpha 0x7f, so the fill is about half transparent.
     */
    static final int SELECTION_COLOR_NORMAL = 0xff00007f;
    static final int SELECTION_COLOR_INVALID = 0xffff0000;
    ActivityMapselectareaBinding bind;
    /**
     * Request code for the MapDownload activity; onActivityResult also compares the result code
     * against this value.
     */
    static final int MAP_SELECT_ACITIVITY_REQUEST = 1001;
    private FillManager fillManager;
    LayersManager layersManager;
    private LineManager lineManager;
    /**
     * Search target chosen from the result list; StartSearch and an empty search answer reset it
     * to null, and moveCenterAt ignores null.
     */
    LatLng LatLngSelected=null;
    static final int LOCATION_SEARCH_MODE_GPS=0;
    static final int LOCATION_SEARCH_MODE_MAP=1;
    static final int LOCATION_SEARCH_MODE_TXT=2;
    static final int LOCATION_SEARCH_MODE_RECENT=3;
    int searchLocationMode=LOCATION_SEARCH_MODE_MAP;
    private MapView mapboxView = null;
    private MapLibreMap mapboxMap = null;
    /**
     * Optional intent extra read as [zoom, latitude, longitude], used both for the first camera
     * move and in InitMap.
     */
    private double[] input_location = null;
    /**
     * Picks the single style layer made visible once the style loads, through
     * MapTypeDescriptor.MapBoxLayerName.
     */
    private int mapType = 101;
    /**
     * Fill and outline of the selection, null until the first camera idle; the outline holds a
     * closed ring NW, NE, SE, SW, NW, and getBounds, moveCenterAt and UpdatePointsLocations read
     * the corners from it.
     */
    private Fill markPolygon=null;
    private Line markLine=null;

    private SelectMapAreaView viewSelect=null;
    /**
     * Set by enableMap; the next camera idle clears it and frames the selection with ZoomToArea.
     */
    boolean centerOnBounds=false;
    /**
     * Tile count from the last UpdateTilesToDownload call, passed to MapDownload as "totalTiles".
     */
    long totalTiles = 0;
    /**
     * True until the first camera idle, which is where the selection rectangle is first built.
     */
    boolean mapInitialMove = true;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapLibre is set up here, before the layout holding the MapView is inflated.
        MapLibre.getInstance(this, getString(R.string.mapbox_access_token), WellKnownTileServer.Mapbox);
        MapLibre.setConnected(true);
        bind = ActivityMapselectareaBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        input_location = getIntent().getDoubleArrayExtra("location");
        mapType = getIntent().getIntExtra("mapType", mapType);
        mapboxView = bind.map;
        // The MapView needs every activity lifecycle call forwarded; this one is done here and the
        // rest in the overrides near the end of the class.
        mapboxView.onCreate(savedInstanceState);

        Window w = getWindow();
            w.setStatusBarColor(0x40000000);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // With decor fitting off, content runs under the translucent status bar, so notchSpacer is
        // sized to the status bar height to keep the header clear of it.
        WindowCompat.setDecorFitsSystemWindows(w, false);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(w, w.getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        ViewUtils.setStatusBarHeightSpacer(this, (Space) findViewById(R.id.notchSpacer));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A hidden header means the selection state, and back then cancels with
                // RESULT_CANCELED; in any other state back returns to the selection state instead
                // of leaving.
                if(bind.mapHead.getVisibility()==View.GONE)
                {       Intent z = new Intent();
                    setResult(RESULT_CANCELED, z);
                    finish();
                    return;}
                enableMap(false);

            }

        });
        ViewUtils.ensureViewAboveNavButtons(bind.getRoot());
        viewSelect=(SelectMapAreaView)findViewById(R.id.mapSelect);
        viewSelect.setOnPointsMoveListener(this);
        bind.mapDownloadAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableMap(false);
            }
        });
        bind.btnStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });
        bind.dnldMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload();
            }
        });
        bind.searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entries whose kind starts with "_CUSTOM" are the synthetic rows built by
                // ShowDefaultSearchResults; the "no results" row does nothing.
                Look4Result.Result o = (Look4Result.Result) adapterView.getItemAtPosition(i);
                if (o.getKind().startsWith("_CUSTOM_NO_RESULTS"))
                    return;
                // The watcher is detached from searchText while the label is filled with the
                // chosen text, then attached again.
                bind.searchText.removeTextChangedListener(textWatcher);
                if (!o.getKind().startsWith("_CUSTOM_CLEAR_HISTORY"))
                    bind.searchTextHide.setText(o.getFulltext());
                bind.searchText.addTextChangedListener(textWatcher);
                bind.searchResults.setVisibility(View.GONE);
                if (o.getKind().startsWith("_CUSTOM")) {
                    String kind = o.getKind();
                    if (kind.startsWith("_CUSTOM_GPS_LOCATION")) {
                        Location l1 = MainActivity.get_lastLocation(MapSelectArea.this);

                        // With no last known location, LatLngSelected keeps its value (null after
                        // StartSearch), and moveCenterAt then returns without moving.
                        if (l1 != null) {
                            LatLngSelected = new LatLng(l1.getLatitude(), l1.getLongitude());
                        }
                    } else if (kind.startsWith("_CUSTOM_MAP_RECENT")) {
                        searchLocationMode=LOCATION_SEARCH_MODE_RECENT;
                        // Recent rows encode their index as "_CUSTOM_MAP_RECENT:i:", so splitting
                        // on ':' puts the index at position 1; for example "_CUSTOM_MAP_RECENT:2:"
                        // gives 2, and that entry is then moved to the top of the history.
                        int i1 = Integer.parseInt(kind.split("\\:")[1]);
                        Integer x = i1;
                        RecentSearches.RecentSearch recentSearch = RecentSearches.getInstance().getEntry(i1);
                        LatLngSelected = new LatLng(recentSearch.getLat(), recentSearch.getLng());

                        RecentSearches.getInstance().MoveOnTop(x);
                    } else if (kind.startsWith("_CUSTOM_CLEAR_HISTORY")) {
                        // Clearing the history leaves LatLngSelected as it was, so no move follows
                        // for this row.
                        RecentSearches.getInstance().Clear();
                    }
                }
                else {
                    searchLocationMode=LOCATION_SEARCH_MODE_TXT;
                    // Look4 results carry longitude in x and latitude in y, hence the swapped
                    // order; each picked place is also stored as a recent search.
                    LatLngSelected = new LatLng(o.getY(), o.getX());
                   RecentSearches.getInstance().Add(o.getY(), o.getX(), o.getFulltext(), "",0);
                }
                StopSearch();

                moveCenterAt(LatLngSelected);
            }
        });
        bind.searchText.addTextChangedListener(textWatcher);
        bind.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs a search on the current text even if the
                // watcher already sent one; performLook4Search merges the two.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performLook4Search(bind.searchText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        bind.cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StopSearch();
            }
        });
        bind.cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StopSearch();
            }
        });
        bind.searchTextHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartSearch();
            }
        });


        // Finishing here sets no result, so the caller gets Android's default RESULT_CANCELED.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        bind.currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Location location = MainActivity.get_lastLocation(MapSelectArea.this);
                if (location != null) {
                    LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
                    mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(target));
                }

            }
        });

        bind.zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mapboxMap != null) {
                    CameraUpdate update = CameraUpdateFactory.zoomBy(1);
                    mapboxMap.easeCamera(update);
                }

            }
        });

        bind.zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mapboxMap != null) {
                    CameraUpdate update = CameraUpdateFactory.zoomBy(-1);
                    mapboxMap.easeCamera(update);
                }

            }
        });

        bind.superZoomSpinner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Super zoom raises the minimum zoom to 11.5 (9.5 otherwise), then checks the
                // selection against the other area limit and recounts tiles; both steps wait until
                // the selection exists.
                if(mapboxMap!=null)
                    mapboxMap.setMinZoomPreference(isChecked?11.5:9.5);
                if(mapboxMap==null||markLine==null)
                    return;
                ensureMaxArea(viewSelect.getLatLng(mapboxMap.getProjection()));
                UpdateTilesToDownload();
            }
        });

        // Map setup runs in three steps: map ready, then the style from the raw JSON resource,
        // then the style-loaded callback that creates the annotation managers and everything that
        // depends on the style.
        mapboxView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapLibreMap mapLibreMap) {
                mapboxMap = mapLibreMap;
                CustomTileInterceptor.setHttpInterceptor();
                String mapJson = MapBoxObj.readRawTextFile(MapSelectArea.this, R.raw.ignrando_tiles);
                mapLibreMap.setStyle(new Style.Builder().fromJson(mapJson), new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        // init the annotation managers for the selection polygon and its outline
                        fillManager = new FillManager(mapboxView, mapboxMap, style);
                        lineManager = new LineManager(mapboxView, mapboxMap, style);
                        List<Layer> layers = style.getLayers();
                        String layerName = MapTypeDescriptor.MapBoxLayerName(mapType);
                        // Every style layer is hidden first, so that only the layer for mapType
                        // shows; if the style lacks that layer, nothing is visible.
                        for(Layer layer:layers)
                        {
                            layer.setProperties(PropertyFactory.visibility("none"));
                        }
                        Layer layer = style.getLayer(layerName);
                        if(layer!=null)
                            layer.setProperties(PropertyFactory.visibility("visible"));

                        mapboxMap.addOnCameraIdleListener(new MapLibreMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                // On the first idle the rectangle is built from the visible
                                // region, the tiles are counted and the overlay handles are moved
                                // onto its corners. onPointMove(1, ...) then reads the handles
                                // back into the rectangle and checks its area.
                                if(mapInitialMove){
                                    setMapSelectWithMarkers();
                                    UpdateTilesToDownload();
                                    UpdatePointsLocations();
                                    mapboxMap.setMinZoomPreference(9.5);
                                    onPointMove(1,0,0);
                                }
                                mapInitialMove=false;
                                if (centerOnBounds) {
                                    centerOnBounds = false;
                                    ZoomToArea();
                                }
                                // Every idle, including later pans and zooms, checks the area
                                // again using the overlay's handles projected at the new camera
                                // position.
                                ensureMaxArea(bind.mapSelect.getLatLng(mapboxMap.getProjection()));
                            }
                        });
                        // This move happens before the first idle, so the first rectangle is built
                        // around the requested location.
                        if (input_location != null) {
                            mapLibreMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(input_location[1], input_location[2]), input_location[0]));
                        }
                        MapSelectArea.this.onMapReady(mapLibreMap);
                        mapLibreMap.getUiSettings().setAttributionEnabled(false);
                        mapLibreMap.getUiSettings().setLogoEnabled(false);
                        enableLocationComponent(style);
                        // LoadTracksAsync is started only after layersManager exists, because its
                        // UI-thread part draws through it.
                        layersManager = new LayersManager(mapboxMap, mapboxView, style, AppCompatResources.getDrawable(MapSelectArea.this, R.drawable.icon_right_alt));
                        LoadTracksAsync();
                    }
                });
                mapboxMap.getUiSettings().setAllGesturesEnabled(true);
                mapboxMap.getUiSettings().setDisableRotateWhenScaling(true);
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                mapboxMap.getUiSettings().setCompassEnabled(false);
            }
        });

    }


    /**
     * Each text change goes through performLook4Search, which sends at most one request at a time
     * and keeps only the latest text as pending.
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            performLook4Search(bind.searchText.getText().toString());

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Replaces the label with an empty, focused edit box and clears the current target; the
     * keyboard is shown with showSoftInput on Android 9 and later, and forced with toggleSoftInput
     * before that.
     */
    private void StartSearch() {
        bind.searchTextHide.setVisibility(View.GONE);
        bind.cancelSearch.setVisibility(View.VISIBLE);
        bind.cancelSearchView.setVisibility(View.VISIBLE);
        bind.searchText.setVisibility(View.VISIBLE);
        bind.searchText.setText("");
        bind.searchText.setEnabled(true);
        bind.searchText.requestFocus();
        LatLngSelected=null;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                imm.showSoftInput(bind.searchText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        }
    }

    /**
     * Reverses StartSearch and hides the keyboard.
     */
    private void StopSearch() {
        bind.searchTextHide.setVisibility(View.VISIBLE);
        bind.cancelSearch.setVisibility(View.GONE);
        bind.cancelSearchView.setVisibility(View.GONE);
        bind.searchText.setVisibility(View.GONE);
        bind.searchText.setText("");
        bind.searchText.setEnabled(false);
        // The result list is hidden after the text is cleared, so a default list shown by the
        // watcher in reaction to the clearing does not stay on screen.
        bind.searchResults.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bind.searchText.getWindowToken(), 0);
    }

    /**
     * Search status: 0 idle, 1 request in flight, 2 request in flight with newer text waiting in
     * pendingSearchText. The accessors are synchronized because the status is set from the UI
     * thread and from the path the Look4 response takes.
     */
    private int searchStatus = 0;
    public synchronized int getSearchStatus() {
        Log.d("Look4", String.format("GET status = %d ", searchStatus));
        return searchStatus;
    }
    private String pendingSearchText = "";
    public synchronized String getpendingSearchText() {
        Log.d("Look4", String.format("GET string = %s ", pendingSearchText));
        return pendingSearchText;
    }

    public synchronized void setSearchStatus(int status,String text) {
        Log.d("Look4", String.format("SET status = %d -> %s", status,text));
        this.searchStatus=status;
        this.pendingSearchText=text;
    }

    public LatLng getMapCenter() {
        return mapboxMap.getCameraPosition().target;
    }


    /**
     * Sends the text together with the current map center; success and failure both end in
     * ShowLook4Result, with null for a failure.
     */
    private void doTheSearch(String text) {

        Log.d("Look4", String.format("Searching = %s ", text));
        Look4.getInstance().getResults(text, getMapCenter(), new Look4.Look4ResponseCB() {
            @Override
            public void onResponse(Look4Result ret) {
                ShowLook4Result(ret);
            }

            @Override
            public void onFailure(String str) {
                ShowLook4Result(null);
            }

        });
    }

    /**
     * On the UI thread: status 1 means the answer matches the latest text, so it is shown, or the
     * "no match" row is shown if it is empty, and the status returns to 0. Status 2 means newer
     * text arrived while waiting, so this answer is dropped and the pending text is searched
     * instead.
     */
    private void ShowLook4Result(Look4Result result){
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (getSearchStatus()==1)
    {
        if(result!=null&&result.getResults()!=null&&result.getResults().length!=0)
        {
            bind.searchResults.setVisibility(View.VISIBLE);
            Look4ResultsAdapter adapter = new Look4ResultsAdapter(
                    getApplicationContext(),
                    R.layout.list_completion_result_item,
                    result.getResults()
            );

            bind.searchResults.setAdapter(adapter);
            ViewUtils.setListViewHeightBasedOnChildren(bind.searchResults);
        }
        else
        {
            ShowDefaultSearchResults(true);
            LatLngSelected=null;
        }
        setSearchStatus(0,"");
    }
    else
    if(getSearchStatus()==2)
    {
        //repeat search
        String str=getpendingSearchText();
        if(str.length()>0) {
            Log.d("Look4", String.format("Repeat search for %s", str));
            setSearchStatus(0,"");
            // The status is reset to 0 first so that performLook4Search sends the pending text
            // rather than queueing it again.
            performLook4Search(str);
        }
        else {

            Log.d("Look4", "[EMPTY]");
            setSearchStatus(0,"");
            performLook4Search(str);
        }
    }
        }
    });
}

    /**
     * Builds synthetic rows: a single "no match" row, or a GPS row plus one row per recent search
     * and a final clear-history row. The clear-history row, with drawable 0, appears only when
     * recents exist. The list height is recomputed on the main looper 300 ms later.
     */
    private void ShowDefaultSearchResults(boolean no_results2)
    {
        ArrayList<String> kinds=new ArrayList<>();
        ArrayList<String> values=new ArrayList<>();
        ArrayList<Integer> drawables=new ArrayList<>();
        if(no_results2)
        {
            kinds.add("_CUSTOM_NO_RESULTS");
            values.add(getString(R.string.no_match_for_search));
            drawables.add(R.drawable.icon_close_small);
        }
        else
        {
            kinds.add("_CUSTOM_GPS_LOCATION");
            values.add((getString(R.string.custom_sel_gps_loc)));
            drawables.add(R.drawable.icon_location);
            RecentSearches.RecentSearch[] data = RecentSearches.getInstance().getEntries();
            if(data!=null&&data.length>0)
            {
                for(int i=0;i< data.length;i++) {
                    RecentSearches.RecentSearch recentSearch = data[i];
                    kinds.add(String.format(Locale.US, "%s:%d:", "_CUSTOM_MAP_RECENT", i));
                    values.add(recentSearch.getDesc());
                    drawables.add(R.drawable.icon_history);
                }
                kinds.add("_CUSTOM_CLEAR_HISTORY");
                drawables.add(0);
                values.add(getString(R.string.clear_search_history));
            }
        }


        Look4Result res = new Look4Result(kinds, values,
                drawables);

        bind.searchResults.setVisibility(View.VISIBLE);
        Look4ResultsAdapter adapter = new Look4ResultsAdapter(
                getApplicationContext(),
                R.layout.list_completion_result_item,
                res.getResults()
        );

        bind.searchResults.setAdapter(adapter);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.setListViewHeightBasedOnChildren(bind.searchResults);

            }
        }, 300);
    }
    /**
     * Empty text hides the list and either queues as pending, if a request is in flight, or shows
     * the default rows. Non-empty text is sent at once when idle, or else overwrites the pending
     * text. For example, typing "P", "Pa", "Par" quickly sends "P", drops its answer, then sends
     * "Par".
     */
    private void performLook4Search(String text) {
        if (text.length() == 0) {
            bind.searchResults.setVisibility(View.GONE);
            if(getSearchStatus()!=0)
                setSearchStatus(2,text);
            else
                ShowDefaultSearchResults(false);
        } else {
            if(getSearchStatus()!=0)
                setSearchStatus(2,text);
            else {
                setSearchStatus(1, text);
                doTheSearch(text);
            }
        }
    }
    public boolean checkNotificationPermission() {
        // Android 13 and later need POST_NOTIFICATIONS; without it, a request is made with code 13
        // and false is returned, so this tap does not start the download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 13);
                return false;
            }
        }
        return true;
    }

    private void startDownload() {
        if(!Network.isNetworkAvailable(this))
            return;
        if(!checkNotificationPermission())
            return;
        // Syncs the rectangle with the overlay handles and recounts tiles, so that the bounds and
        // totalTiles placed in the intent match what the user sees.
        onPointMove(0,0,0);
        onPointMoveEnded();
        LatLngBounds bnds = getBounds();
        Intent z = new Intent(this, MapDownload.class);
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(System.currentTimeMillis());
        // The download name is the current time formatted with the download_name_date_format
        // resource.
        z.putExtra("name", DateFormat.format(getString(R.string.download_name_date_format), cal).toString());
        z.putExtra("totalTiles", totalTiles);
        z.putExtra("route", "");
        z.putExtra("lat_max", bnds.getNorthEast().getLatitude());
        z.putExtra("lat_min", bnds.getSouthWest().getLatitude());
        z.putExtra("lng_max", bnds.getNorthEast().getLongitude());
        z.putExtra("lng_min", bnds.getSouthWest().getLongitude());
        // super_zoom is sent as 1 or 0 rather than as a boolean.
        z.putExtra("super_zoom", bind.superZoomSpinner.isChecked()?1:0);
        startActivityForResult(z, MAP_SELECT_ACITIVITY_REQUEST);

    }

    /**
     * true shows the header and footer, hides the overlay and the download button, and disables
     * gestures; false does the opposite. The bearing reset moves the camera, and the idle that
     * follows consumes centerOnBounds.
     */
    private void enableMap(boolean b) {
        bind.dnldMap.setVisibility(!b?View.VISIBLE:View.GONE);
        bind.mapHead.setVisibility(b?View.VISIBLE:View.GONE);
        bind.mapFooter.setVisibility(b?View.VISIBLE:View.GONE);
        viewSelect.setVisibility(b?View.GONE:View.VISIBLE);
        if(mapboxMap!=null)
        {
            mapboxMap.getUiSettings().setAllGesturesEnabled(!b);
            centerOnBounds=true;
            mapboxMap.moveCamera(CameraUpdateFactory.bearingTo(0));
        }

    }

    public void onMapReady(MapLibreMap map) {
        mapboxMap=map;
        InitMap();
    }


    /**
     * Turns off rotate and tilt gestures and eases to the input location if one was given.
     */
    private void InitMap() {
        if(mapboxMap==null) return;


        mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
        mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
        mapboxMap.getUiSettings().setZoomGesturesEnabled(true);
        mapboxMap.getUiSettings().setCompassEnabled(false);

        if (input_location != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(input_location[1], input_location[2])) // Sets the new camera position
                    .zoom(input_location[0]) // Sets the zoom
                    .build(); // Creates a CameraPosition from the builder
            mapboxMap.easeCamera(CameraUpdateFactory.newCameraPosition(position));
        }
        mapboxMap.addOnCameraMoveStartedListener(new MapLibreMap.OnCameraMoveStartedListener() {

            private final String[] REASONS = {"REASON_API_GESTURE", "REASON_DEVELOPER_ANIMATION", "REASON_API_ANIMATION"};


            @Override
            public void onCameraMoveStarted(int reason) {

            }
        });


    }






    /**
     * The margin is 0.2 inch in pixels, since xdpi and ydpi are pixels per inch; the smaller axis
     * is used, so at 420 dpi the margin is 84 px around the selection bounds.
     */
    private void ZoomToArea() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double fWidth = 0.2 * metrics.xdpi;
        double fHeight = 0.2 * metrics.ydpi;
        double fMinimalMargin = Math.min(fWidth, fHeight);
        final int margin = (int) fMinimalMargin;
        CameraPosition position = new CameraPosition.Builder()
                .padding(fWidth, fWidth, fWidth, fWidth)
                .zoom(10) // Sets the zoom to level 10
                .tilt(20) // Set the camera tilt to 20 degrees
                .build(); // Creates a CameraPosition from the builder

        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), margin));
    }

    /**
     * Projects the four corners to screen pixels, skipping the ring's repeated closing point, and
     * places overlay handles 0 to 3 there. Handle 4 goes to the average of the four corners; for
     * example x 100, 300, 300, 100 gives 200. The current color is passed so the overlay can show
     * the invalid state.
     */
    private void UpdatePointsLocations() {
        if(markLine==null) return;
        List<LatLng> latlngs = markLine.getLatLngs();
        int color = ColorUtils.rgbaToColor(markLine.getLineColor());
        int x=0,y=0;
        boolean isInvalidSelection = color == SELECTION_COLOR_INVALID;
        int size = latlngs.size()-1;
        for(int i=0;i<size;i++) {
            PointF point = mapboxMap.getProjection().toScreenLocation(latlngs.get(i));
            x += point.x;
            y += point.y;
            viewSelect.setPoints(i, (int)point.x, (int)point.y,false,isInvalidSelection);
        }
        y/=4;
        x/=4;
        viewSelect.setPoints(4,x,y,true,isInvalidSelection);
    }

    /**
     * Replaces any earlier rectangle with one centred on the visible region whose half-spans are a
     * quarter of the visible spans. For example, visible latitudes 44 to 46 give latSize 0.5 and a
     * rectangle from 44.5 to 45.5.
     */
    private void setMapSelectWithMarkers() {
        if(markPolygon!=null)
            fillManager.delete(markPolygon);
        if(markLine!=null)
            lineManager.delete(markLine);
        VisibleRegion vr = mapboxMap.getProjection().getVisibleRegion();
        LatLngBounds bnd = vr.latLngBounds;
        double cLat=bnd.getCenter().getLatitude();
        double cLng=bnd.getCenter().getLongitude();
        double latSize=(bnd.getNorthEast().getLatitude()-bnd.getSouthWest().getLatitude())/4;
        double lngSize=(bnd.getNorthEast().getLongitude()-bnd.getSouthWest().getLongitude())/4;
        boolean isInvalidSelection = latSize*lngSize > (bind.superZoomSpinner.isChecked()?MAX_AREA_SQUARE_DEGS_SUPER:MAX_AREA_SQUARE_DEGS_NORMAL);
        bind.dnldMap.setEnabled(!isInvalidSelection);
        LatLng northWest = new LatLng(cLat+latSize, cLng-lngSize);
        LatLng northEast = new LatLng(cLat+latSize,cLng+lngSize);
        LatLng southEast = new LatLng(cLat-latSize,cLng+lngSize);
        LatLng southWest = new LatLng(cLat-latSize,cLng-lngSize);

        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(northWest);
        latLngs.add(northEast);
        latLngs.add(southEast);
        latLngs.add(southWest);
        latLngs.add(northWest);
        List<List<LatLng>> latLngsList = new ArrayList<>();
        latLngsList.add(latLngs);

        FillOptions options = new FillOptions().withFillColor(ColorUtils.colorToRgbaString((isInvalidSelection ? SELECTION_COLOR_INVALID : SELECTION_COLOR_NORMAL)&0x7fffffff))
                .withLatLngs(latLngsList);
        LineOptions lineoptions = new LineOptions().withLineColor(ColorUtils.colorToRgbaString((isInvalidSelection ? SELECTION_COLOR_INVALID : SELECTION_COLOR_NORMAL)))
                .withLatLngs(latLngs);
        // The outline is created before the fill; later code reads the corners from markLine.
        markLine = lineManager.create(lineoptions);
        markPolygon = fillManager.create(options);

    }

    /**
     * Keeps the rectangle's size but recentres it on the target, with half-spans taken from
     * opposite corners 0 and 2. For example, corners at latitudes 45.5 and 45.0 give radLat 0.25,
     * so target 43.0 yields 42.75 to 43.25. It then recolors for validity and animates the camera
     * over 500 ms.
     */
    private void moveCenterAt(LatLng LatLngSelected) {
        if(LatLngSelected==null)
            return;
        List<LatLng> latLngs = markLine.getLatLngs();
        List<LatLng> newLatLngs = new ArrayList<>();
        double radLat = Math.abs(latLngs.get(0).getLatitude() - latLngs.get(2).getLatitude()) / 2;
        double radLng = Math.abs(latLngs.get(0).getLongitude() - latLngs.get(2).getLongitude()) / 2;

        boolean isInvalidSelection = (2*radLat)*(2*radLng) > (bind.superZoomSpinner.isChecked()?MAX_AREA_SQUARE_DEGS_SUPER:MAX_AREA_SQUARE_DEGS_NORMAL);

        markLine.setLineColor(ColorUtils.colorToRgbaString((isInvalidSelection ? SELECTION_COLOR_INVALID : SELECTION_COLOR_NORMAL)));
        markPolygon.setFillColor(ColorUtils.colorToRgbaString(((isInvalidSelection ? SELECTION_COLOR_INVALID : SELECTION_COLOR_NORMAL)&0x7fffffff)));
        bind.dnldMap.setEnabled(!isInvalidSelection);
        newLatLngs.add(new LatLng(LatLngSelected.getLatitude() + radLat, LatLngSelected.getLongitude() - radLng));
        newLatLngs.add(new LatLng(LatLngSelected.getLatitude() + radLat, LatLngSelected.getLongitude() + radLng));
        newLatLngs.add(new LatLng(LatLngSelected.getLatitude() - radLat, LatLngSelected.getLongitude() + radLng));
        newLatLngs.add(new LatLng(LatLngSelected.getLatitude() - radLat, LatLngSelected.getLongitude() - radLng));
        newLatLngs.add(new LatLng(LatLngSelected.getLatitude() + radLat, LatLngSelected.getLongitude() - radLng));

        markLine.setLatLngs(newLatLngs);
        List<List<LatLng>> latLngsList = new ArrayList<>();
        latLngsList.add(newLatLngs);
        markPolygon.setLatLngs(latLngsList);
        fillManager.update(markPolygon);
        lineManager.update(markLine);
        mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(LatLngSelected),500);
    }

    @Override
    public void onPointMove(int pt, float x, float y) {
        // The overlay returns its four handle positions converted to coordinates; the first is
        // appended again to close the ring that the outline and fill expect.
        List<LatLng> latLngs = bind.mapSelect.getLatLng(mapboxMap.getProjection());
        latLngs.add(latLngs.get(0));
        // Dragging the centre handle moves the rectangle without resizing it, so the area check
        // runs only for corner handles.
        boolean isCenterPoint = pt == 4;
        if(!isCenterPoint)
            ensureMaxArea(latLngs);
        markLine.setLatLngs(latLngs);
        List<List<LatLng>> latLngsList = new ArrayList<>();
        latLngsList.add(latLngs);
        markPolygon.setLatLngs(latLngsList);
        fillManager.update(markPolygon);
        lineManager.update(markLine);
    }

    /**
     * Converts the point to fractional tile coordinates at zoom z and rounds y by ceil and x by
     * ceIX, each up when its flag is true and down otherwise.
     */
    private void SnapPoint(LatLng point,int z,boolean ceil,boolean ceIX)
    {
        TileCoords coords = Tile2LatLngConversions.TileFromLatLngDouble(z, point.getLatitude(), point.getLongitude());
        double lng=coords.getX();
        double lat=coords.getY();
        if(ceil)
            lat=Math.ceil(lat);
        else
            lat=Math.floor(lat);
        if(ceIX)
            lng=Math.ceil(lng);
        else
            lng=Math.floor(lng);

    }
    /**
     * For a corner handle, the rounding direction follows its position: handles 0 and 1 round y
     * up, handles 0 and 3 round x up. The switch then rebuilds the two other corners from a
     * diagonal pair. For example, corner 0 at (46, 5) and corner 2 at (45, 6) give corner 1 at
     * (46, 6) and corner 3 at (45, 5).
     */
    private void SnapPoints(int pt, List<LatLng> latLngs,int z)
    {
        if(pt<4)
            SnapPoint(latLngs.get(pt),z,pt<2,pt==0||pt==3);
        else
        {
            SnapPoint(latLngs.get(0),z,true,true);
            SnapPoint(latLngs.get(2),z,false,false);
        }
        // realign the remaining corners on the two opposite corners
        switch (pt)
        {
            case 0:
            case 2:
            case 4:
            {
                latLngs.set(1,new LatLng(latLngs.get(0).getLatitude(),latLngs.get(2).getLongitude()));
                latLngs.set(3,new LatLng(latLngs.get(2).getLatitude(),latLngs.get(0).getLongitude()));
            }
            break;
            case 1:
            case 3:
            {
                latLngs.set(0,new LatLng(latLngs.get(1).getLatitude(),latLngs.get(3).getLongitude()));
                latLngs.set(2,new LatLng(latLngs.get(3).getLatitude(),latLngs.get(1).getLongitude()));
            }
            break;
        }
    }

    /**
     * With a null list the outline's corners are used. The area is the span between corners 0 and
     * 2; for example 0.6 by 0.5 degrees is 0.3, valid in normal mode and invalid under super zoom.
     * The download button is enabled only when the area is valid.
     */
    private void ensureMaxArea(List<LatLng> latLngs) {
        if(latLngs==null)
        {
            if(markLine==null)
                return;
            latLngs=markLine.getLatLngs();
        }
        double maxSelectSize = bind.superZoomSpinner.isChecked()?MAX_AREA_SQUARE_DEGS_SUPER:MAX_AREA_SQUARE_DEGS_NORMAL;

        if(maxSelectSize!=0) {
            boolean areaValid;
            double areaWidth = Math.abs(latLngs.get(0).getLatitude() - latLngs.get(2).getLatitude());
            double areaHeight = Math.abs(latLngs.get(0).getLongitude() - latLngs.get(2).getLongitude());
            areaValid = areaWidth * areaHeight <= maxSelectSize;

            markPolygon.setFillColor((areaValid ? SELECTION_COLOR_NORMAL : SELECTION_COLOR_INVALID) & 0x7fffffff);
            markLine.setLineColor(areaValid ? SELECTION_COLOR_NORMAL : SELECTION_COLOR_INVALID);
            bind.dnldMap.setEnabled(areaValid);

            fillManager.update(markPolygon);
            lineManager.update(markLine);
        }
    }

    /**
     * Tiles are recounted once a drag ends rather than on every move.
     */
    @Override
    public void onPointMoveEnded() {
        UpdateTilesToDownload();
    }

    /**
     * Takes the minimum and maximum over all ring points; the start values are the opposite
     * extremes, so the first point always replaces them.
     */
    private LatLngBounds getBounds()
    {
        double south=90,west=180,north=-90,east=-180;
        List<LatLng> ll = markLine.getLatLngs();
        for(LatLng l:ll) {
            if (l.getLatitude() < south)
                south = l.getLatitude();
            if (l.getLatitude() > north)
                north = l.getLatitude();
            if (l.getLongitude() < west)
                west = l.getLongitude();
            if (l.getLongitude() > east)
                east = l.getLongitude();
        }

        return LatLngBounds.from(north, east, south, west);
    }
    /**
     * Adds up tiles for zooms 1 through Zmax-1 (14 normally, 16 with super zoom). At each zoom it
     * takes the tile indices of the north-west and south-east corners, and the count is
     * (dx+1)*(dy+1); for example x 10 to 12 and y 20 to 21 give 3*2 = 6.
     */
    private void UpdateTilesToDownload() {
        LatLngBounds bnd = getBounds();
        int Zmax = bind.superZoomSpinner.isChecked()?17:15;
        long cnt=0;
        for(int zoom=1;zoom<Zmax;zoom++){
            Point p1 = Tile2LatLngConversions.TileFromLatLng(zoom, bnd.getNorthEast().getLatitude(), bnd.getSouthWest().getLongitude(),true);
            Point p2 = Tile2LatLngConversions.TileFromLatLng(zoom, bnd.getSouthWest().getLatitude(), bnd.getNorthEast().getLongitude(),false);
            cnt += (long) ((p2.x-p1.x + 1)*(p2.y-p1.y + 1));
        }
        totalTiles=cnt;
        String text  = getString(R.string.validate_area);
        bind.dnldMap.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when the returned result code equals
        // MAP_SELECT_ACITIVITY_REQUEST; a cancel or any other code keeps it open.
        if(resultCode==RESULT_CANCELED) return;
        if(resultCode!=MAP_SELECT_ACITIVITY_REQUEST) return;
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mapboxView!=null)
            mapboxView.onStart();
    }

    @Override
    public void onResume() {

        super.onResume();
        if(mapboxView!=null)
            mapboxView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapboxView!=null)
            mapboxView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapboxView!=null)
            mapboxView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mapboxView!=null)
            mapboxView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapboxView!=null)
            mapboxView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapboxView!=null)
            mapboxView.onDestroy();
    }

    private void LoadTracksAsync() {
        // Only runs when routes are shown; the database reads and point loading happen on a worker
        // thread, and drawing is posted to the UI thread.
        if(AppSettings.getInstance().getRoutesVisible()!=1)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DB_Track[] ts=null;
                if(AppSettings.getInstance().getRoutesVisible()==1)
                    ts= DB_Track.getTracks(1);
                final DB_Track[] tracks = ts;
                DB_MapDownload_Group[] dnlds = DB_MapDownload_Group.getDnlds(0);
                // preload the track points off the UI thread
                if (tracks != null) {
                    for (DB_Track t : tracks) {
                        t.getPoints();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates on the POIS and TRACKS layers are paused while all tracks are
                        // added, then resumed; the earlier download areas are drawn after that.
                        MapBoxObj circles = layersManager.getMapObject(LayersManager.Layer.POIS);
                        circles.setUpdatesEnabled(false);
                        layersManager.getMapObject(LayersManager.Layer.TRACKS).setUpdatesEnabled(false);
                        if(tracks!=null)
                            for(DB_Track t:tracks) {
                                AddTrack(t, false);
                            }
                        layersManager.getMapObject(LayersManager.Layer.POIS).setUpdatesEnabled(true);
                        layersManager.getMapObject(LayersManager.Layer.TRACKS).setUpdatesEnabled(true);
                        if(dnlds!=null)
                            for(DB_MapDownload_Group d:dnlds)
                                showDownloadArea(d.getNorth(),d.getEast(),d.getSouth(),d.getWest());
                    }
                });
            }
        }).start();

    }



    public RouteOnMap AddTrack(DB_Track t,boolean recording) {
        return AddTrack(t,recording,false,null);
    }
    /**
     * With a callback, the same call is posted to the UI thread without one, its outcome is
     * reported through the callback, and null is returned right away. An existing line, found by
     * route id or by IGN id, is only restyled unless force is set; force removes it and redraws. A
     * track with no points is removed and gives null.
     */
    public RouteOnMap AddTrack(DB_Track t,boolean recording,boolean force,fragmentMap.ITrackLoaded cb) {
        if(mapboxMap==null)
            return null;
        if(cb!=null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RouteOnMap r = AddTrack(t, recording,force,null);
                    cb.onTrackLoaded(r!=null);
                }
            });
            return null;
        }
        RouteInfoResult result = RouteInfoResult.fromDB_Track(t,this);
        // Status 2 marks tracks with an IGN id of 0 or more; the drawing branch below, however,
        // needs an id above 0.
        result.setStatus(t.getIgnid()>-1?2:1);
        RouteOnMap pLine = layersManager.getPolylineFromMap(false,result.getObjet().getId());
        if(pLine==null)
            pLine = layersManager.getPolylineFromMap(false, t.getIgnid());
        if(pLine!=null) {
            if(!force)
            {
                pLine.setDisplay_mode(this,t.getState()==2?0:1);
                return pLine;
            }
            RemoveTrack(result.getObjet().getId());
        }
        List<LatLng> latLngs = t.getPointsAsLatLng(true);
        if(latLngs==null||latLngs.size()==0) {
            RemoveTrack(result.getObjet().getId());
            return null;
        }
        int visibleLine=fragmentMap.POLYLINE_COLOR_ACTIVE_LINE;
        int color;
            color = t.getColor();

        // Recording tracks use fixed colors and widths; other tracks use the active-line style
        // from fragmentMap and the track's own color.
        PlineOptions polylineoutlineoptions=recording?new PlineOptions(-1,5.6f,14,latLngs):new PlineOptions(fragmentMap.POLYLINE_COLOR_ACTIVE_OUTLINE,fragmentMap.POLYLINE_SIZE_ACTIVE_OUTLINE,10,latLngs);
        PlineOptions polylineinsideoptions=recording?new PlineOptions(0xff309eef,4.0f,15,latLngs):new PlineOptions(color,fragmentMap.POLYLINE_SIZE_ACTIVE_LINE,11,latLngs);
        RouteOnMap polyline=null;
        // IGN tracks are drawn from the route info JSON stored with the IGN record, with the color
        // replaced by the track's color. If there is no such record or its info is null, nothing
        // is drawn and null is returned.
        if(t.getIgnid()>0) {
            DB_Track_IGN igndb = DB_Track_IGN.getTrackByID(t.getIgnid(), true);
            if(igndb!=null)
            {
                String info_ign_str = igndb.getInfo();
                if(info_ign_str!=null)
                {
                    Gson gson = new Gson();
                    Type resultType = new TypeToken<RouteInfoResult>() {
                    }.getType();
                    RouteInfoResult info_ign = gson.fromJson(info_ign_str, resultType);
                    info_ign.getObjet().setDisplayColor(t.getColor());
                    info_ign.setStatus(2);
                    RemoveTrack(info_ign.getObjet().getId());
                    polyline=RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS),info_ign, polylineinsideoptions.getOpacity(), polylineinsideoptions.getSolidColor(), polylineoutlineoptions.getSolidColor(), polylineinsideoptions.getLineSize(), polylineoutlineoptions.getLineSize(), latLngs,recording);
                }
            }
        }
        else if(polyline==null){
            result.setStatus(-12345);
            RemoveTrack(result.getObjet().getId());
            polyline = RouteOnMap.Create(layersManager.getMapObject(LayersManager.Layer.TRACKS), result, polylineinsideoptions.getOpacity(), polylineinsideoptions.getSolidColor(), polylineoutlineoptions.getSolidColor(), polylineinsideoptions.getLineSize(), polylineoutlineoptions.getLineSize(), latLngs,recording);
        }
        if(polyline!=null) {
            // Tracks with state 2 or above are added but kept hidden.
            polyline.setVisible(t.getState()<2);
            polyline.setDisplay_mode(this,1);
            layersManager.addPolylineToMap(false, polyline.getId(), polyline);
        }
        return polyline;
    }

    public void RemoveTrack(int id) {
        layersManager.deletePolylineFromMap(id);
    }

    /**
     * Callers pass north, east, south and west, so the polygon runs NE, NW, SW, SE and back to NE;
     * the fill alpha is 0x10, very faint, with the normal selection color as outline.
     */
    public void showDownloadArea(double lat1, double lng1, double lat2, double lng2) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
            LatLng latLng1 = new LatLng(lat1, lng1);
            LatLng latLng2 = new LatLng(lat1, lng2);
            LatLng latLng3 = new LatLng(lat2, lng2);
            LatLng latLng4 = new LatLng(lat2, lng1);
            builder.include(latLng1);
            builder.include(latLng2);
            builder.include(latLng3);
            builder.include(latLng4);
        mapboxMap.addPolygon(new PolygonOptions().add(latLng1, latLng2, latLng3, latLng4, latLng1)
                .strokeColor(SELECTION_COLOR_NORMAL)
                .fillColor(0x1000007f));
    }

    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
    }




    /**
     * Clamps a latitude to -90..90; for example 95 becomes 90. limitLng does the same for
     * longitude within -180..180.
     */
    private double limitLat(double lat) {
        if(lat<-90)
            return -90;
        if(lat>90)
            return 90;
        return lat;
    }
    private double limitLng(double lng) {
        if(lng<-180)
            return -180;
        if(lng>180)
            return 180;
        return lng;
    }


}
