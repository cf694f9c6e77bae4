/*
 * Lets the user pick map layers and then start, edit or delete an offline tile download. The area
 * is either a rectangle from the launching intent or the trace of a stored route. onCreate loads
 * the route on a background thread, then continueLoading wires the views and preselects maps
 * through ApplySelectedMaps and ToggleSelection. Each selection change runs UpdateTotalTiles,
 * which recomputes the shared counters that EnableButtonDownload turns into the main button's
 * label and state. Selection state lives in the visibility of the selectionMarks views. The button
 * leads to StartDownload, which writes the group records, deletes deselected maps and hands new
 * ones to DownloadMapServiceHandler.
 */
package lanmelia.ignrando.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.Tile2LatLngConversions;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.databinding.ActivityDownloadMapBinding;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.fragments.fragmentIGNMaps;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.services.DownloadMapServiceHandler;
import lanmelia.ignrando.services.DownloadStatusReceiver;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class MapDownload extends LocalizedFragmentActivity {
    /**
     * Result codes for the caller. The only one passed to setResult in this class is
     * CLOSE_PRESSED, and it always carries an "action" extra of 1.
     */
    public static final int BACK_PRESSED = 1000;
    public static final int CLOSE_PRESSED = 1001;
    public static final int DOWNLOAD_COMPLETE = 1002;

    ActivityDownloadMapBinding bind;
    /**
     * Map type ids for the eleven selector rows. Index i here matches index i in layouts,
     * selectionMarks and mapTexts, and in the view arrays built in continueLoading, so the order
     * must stay in step with those arrays.
     */
    final int[] idMapTypes = new int[]{1, 2, 5, 101, 3, 8, 10, 9, 102, 12, 50};
    LinearLayout[] layouts = new LinearLayout[idMapTypes.length];
    /**
     * A row counts as selected exactly when its mark is VISIBLE. ToggleSelection flips it between
     * VISIBLE and GONE, and UpdateTotalTiles and StartDownload read the selection back from it.
     */
    View[] selectionMarks = new View[idMapTypes.length];
    TextView[] mapTexts = new TextView[idMapTypes.length];

    /**
     * The group being edited when an existing download was opened, or null for a new one. It
     * decides whether maps can be deleted, whether the back button shows and whether a rename is
     * saved.
     */
    DB_MapDownload_Group lastDnldGroup = null;

    /**
     * Low and high multipliers applied per tile in UpdateTotalTiles to give the two ends of the
     * size estimate. TOP25 ids use the TOP25 pair, ids 101 to 103 and 1101 to 1103 use the OSM
     * pair, and every other row uses the IGN pair.
     */
    private static final double IGN_SCALE_SIZE_MAX_IGN = 1.;
    private static final double IGN_SCALE_SIZE_MIN_IGN = .5;
    private static final double IGN_SCALE_SIZE_MAX_OSM = 2.;
    private static final double IGN_SCALE_SIZE_MIN_OSM = 1.5;
    private static final double IGN_SCALE_SIZE_MAX_TOP25 = .2f;
    private static final double IGN_SCALE_SIZE_MIN_TOP25 = .1f;

    /**
     * While downloading is true the map rows ignore clicks and the main button aborts instead of
     * starting. It is assigned only in setDownloading.
     */
    boolean downloading = false;
    boolean abortDownload = false;
    boolean isPaused = false;
    /**
     * Tile counts of the rectangle, indexed by zoom level. fillTilesPerZoom writes zooms 1 to 19
     * only, so index 0 always contributes nothing, and the whole array stays zero when a route is
     * shown.
     */
    long[] tilesPerZoom = new long[20];
    /**
     * Recomputed from scratch by UpdateTotalTiles: tiles still to fetch, stored maps now
     * deselected, and selected maps not yet stored. EnableButtonDownload and StartDownload decide
     * from these three values.
     */
    long TilesToDownload = 0;
    long MapTypesToDelete = 0;
    long MapTypesToDownload = 0;
    long downloadTotal = 0;
    long tilesDownloaded = 0;
    int downloadProgress = 0;

    /**
     * Rectangle read from the intent in continueLoading. It is also saved as the bounds of a new
     * group in route mode.
     */
    double lat_min = 0, lat_max = 0, lng_min = 0, lng_max = 0;
    boolean super_zoom = true;

    /**
     * Map ids already stored in the edited group, filled once by ApplySelectedMaps. It is empty
     * for a new download, so every selection then counts as a download and nothing as a delete.
     */
    ArrayList<Integer> downloadedMaps = new ArrayList<>();

    /**
     * Route loaded in onCreate. When it is non-null, all tile counts follow the trace instead of
     * the rectangle.
     */
    RouteInfoResult lastRoute = null;
    String lastTrackInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bind = ActivityDownloadMapBinding.inflate(getLayoutInflater());
        bind.mapselector.gsmLayersLl.setVisibility(View.GONE);
        setContentView(bind.getRoot());

        Window window = getWindow();
        // Draws edge to edge. The status bar is tinted black at alpha 64 of 255, and bars hidden
        // by the system reappear on swipe.
        window.setStatusBarColor(Color.argb(64, 0, 0, 0));

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowCompat.setDecorFitsSystemWindows(window, false);

        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            insetsController.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // The sign of routeid picks the source. Zero or positive reads an IGN track by that id;
        // negative reads a local track by the negated id. A missing extra gives 0, which takes the
        // IGN branch.
        final int routeid;
        if (getIntent().hasExtra("routeid"))
            routeid = getIntent().getIntExtra("routeid", -1);
        else
            routeid = 0;

        // The wait dialog covers a database read done off the UI thread. continueLoading must run
        // only after lastRoute is set, because it picks the layout and the counting mode from it,
        // so each thread posts it back to the UI thread as its last step.
        PleaseWaitDialog dlg = new PleaseWaitDialog(this, getString(R.string.please_wait));
        dlg.show();
        if (routeid > -1)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final DB_Track_IGN trk = DB_Track_IGN.getTrackByID(routeid, true);
                    if (trk != null) {
                        Gson n = new Gson();
                        Type r = new TypeToken<RouteInfoResult>() {
                        }.getType();

                        // The track's stored info is JSON parsed into a RouteInfoResult. When the
                        // track exists, its download group id replaces the intent's dnld_id.
                        lastTrackInfo = trk.getInfo();
                        lastRoute = n.fromJson(lastTrackInfo, r);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dlg.dismiss();
                            } catch (Exception ex) {
                            }
                            continueLoading(trk != null ? trk.getDnld_group() : getIntent().getIntExtra("dnld_id", -1));
                        }
                    });
                }
            }).start();
        else
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lastRoute = null;
                    DB_Track t = DB_Track.getTrackByID(-routeid);
                    if (t != null) {
                        // A null conversion leaves lastRoute null, so the screen falls back to the
                        // rectangle from the intent.
                        RouteInfoResult pr = RouteInfoResult.fromDB_Track(t, MapDownload.this);
                        if (pr != null) {
                            lastRoute = pr;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dlg.dismiss();
                            continueLoading(getIntent().getIntExtra("dnld_id", -1));
                        }
                    });
                }
            }).start();
    }

    /**
     * Reads the rectangle and options from the intent, loads the edited group if there is one,
     * wires every listener and preselects maps. A dnldid below 0 means a new download.
     */
    private void continueLoading(long dnldid) {
        String name = getIntent().getStringExtra("name");
        lat_min = getIntent().getDoubleExtra("lat_min", 0);
        lat_max = getIntent().getDoubleExtra("lat_max", 0);
        lng_min = getIntent().getDoubleExtra("lng_min", 0);
        lng_max = getIntent().getDoubleExtra("lng_max", 0);
        // super_zoom defaults to on when the extra is absent. When it is off and there is no
        // route, the switch stays enabled only if the product of the two spans in degrees is under
        // 0.25. For example, 0.4 by 0.5 gives 0.2 and keeps it enabled, while 0.6 by 0.5 gives 0.3
        // and disables it.
        super_zoom = getIntent().getIntExtra("super_zoom", 1) == 1;
        bind.superZoomSpinner.setChecked(super_zoom);
        if (lastRoute == null && !super_zoom) {
            double width = Math.abs(lat_min - lat_max);
            double height = Math.abs(lng_min - lng_max);
            bind.superZoomSpinner.setEnabled(width * height < 0.25);
        }

        try {
            // LatLngBounds.from takes north, east, south and west. If it throws, the error is only
            // logged and tilesPerZoom stays all zero, so every rectangle estimate comes out as
            // zero.
            LatLngBounds bounds = LatLngBounds.from(lat_max, lng_max, lat_min, lng_min);
            fillTilesPerZoom(bounds);

        } catch (Exception ex) {
            Log.e("LatLngBounds", ex.getMessage());
        }

        if (dnldid > -1) {
            lastDnldGroup = DB_MapDownload_Group.getByID(dnldid);
            if (lastDnldGroup != null) {
                // An existing group imposes its stored super zoom choice and locks the switch, so
                // the estimate uses the zoom range the group was created with.
                bind.superZoomSpinner.setChecked(lastDnldGroup.getSuperZoom());
                bind.superZoomSpinner.setEnabled(false);
            }
        }

        bind.downloadName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done renames the title only when editing an existing group and the name is
                // non-empty. The action is consumed either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (lastDnldGroup != null) {
                        if (bind.downloadName.getText().toString().length() > 0) {
                            bind.routetitle.setText(bind.downloadName.getText().toString());
                            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // The intent's name prefills the field. When a route exists, its title replaces it just
        // below.
        if (name != null && name.length() > 0)
            bind.downloadName.setText(name);

        if (lastRoute == null) {
            bind.setNameLL.setVisibility(View.VISIBLE);
            bind.routetitle.setText(name);
        } else {
            // With a route the name row is hidden, and the route title becomes both the heading
            // and the download name.
            bind.setNameLL.setVisibility(View.GONE);
            bind.routetitle.setText(lastRoute.getObjet().getTitre());
            bind.downloadName.setText(lastRoute.getObjet().getTitre());
        }

        // Every edit re-evaluates the button: an empty name disables it, and a changed name turns
        // Close into Validate.
        bind.downloadName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                EnableButtonDownload();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                EnableButtonDownload();
            }
        });
        bind.btnMapDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While downloading, the same button aborts the service.
                if (downloading)
                    AbortDownload();
                else {
                    // A changed name on an existing group is saved and the map list reloaded
                    // before anything else. With nothing to add or delete, the click then just
                    // closes; otherwise StartDownload runs.
                    if (lastDnldGroup != null &&
                            !lastDnldGroup.getName().equals(bind.downloadName.getText().toString())) {
                        lastDnldGroup.setName(bind.downloadName.getText().toString());
                        lastDnldGroup.updateDnld();
                        fragmentIGNMaps.reloadData(true);
                    }
                    if (MapTypesToDelete == 0 && MapTypesToDownload == 0)
                        finish();
                    else
                        StartDownload();
                }
            }
        });
        // Local arrays listed in the same order as idMapTypes. initLayout copies each entry into
        // the field arrays of the same name.
        LinearLayout[] layouts = new LinearLayout[]{
                bind.mapselector.llMapTypeCartesIgn,
                bind.mapselector.llMapTypeTop25,
                bind.mapselector.llMapTypeOaci,
                bind.mapselector.llMapTypeOutdoors,
                bind.mapselector.llMapTypePhotosAerienne,
                bind.mapselector.llMapTypePlanIgn,
                bind.mapselector.llMapTypeMilitary1866,
                bind.mapselector.llMapTypeCartes1950,
                bind.mapselector.llMapTypeOsmCycle,
                bind.mapselector.llMapTypeSpain,
                bind.mapselector.llMapTypeSwiss};
        TextView[] texts = new TextView[]{
                bind.mapselector.txtMapTypeCartesIgn,
                bind.mapselector.txtMapTypeTop25,
                bind.mapselector.txtMapTypeOaci,
                bind.mapselector.txtMapTypeOutdoors,
                bind.mapselector.txtMapTypePhotosAerienne,
                bind.mapselector.txtMapTypePlanIgn,
                bind.mapselector.txtMapTypeMilitary1866,
                bind.mapselector.txtMapTypeCartes1950,
                bind.mapselector.txtMapTypeOsmCycle,
                bind.mapselector.txtMapTypeSpain,
                bind.mapselector.txtMapTypeSwiss};
        View[] selectionMarks = new View[]{
                bind.mapselector.selMapTypeCartesIgn,
                bind.mapselector.selMapTypeTop25,
                bind.mapselector.selMapTypeOaci,
                bind.mapselector.selMapTypeOutdoors,
                bind.mapselector.selMapTypePhotosAerienne,
                bind.mapselector.selMapTypePlanIgn,
                bind.mapselector.selMapTypeMilitary1866,
                bind.mapselector.selMapTypeCartes1950,
                bind.mapselector.selMapTypeOsmCycle,
                bind.mapselector.selMapTypeSpain,
                bind.mapselector.selMapTypeSwiss};
        // 11 is the length of idMapTypes and of the three arrays above.
        for (int i = 0; i < 11; i++)
            initLayout(i, layouts[i], texts[i], selectionMarks[i], idMapTypes[i]);

        // Each overlay switch re-runs the estimate, because its tiles and its map count feed the
        // totals.
        bind.mapselector.swRoadspaths.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateTotalTiles();
            }
        });
        bind.mapselector.swSlopes30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateTotalTiles();
            }
        });
        bind.mapselector.swParcelles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateTotalTiles();
            }
        });
        bind.mapselector.swDrones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateTotalTiles();
            }
        });

        // When editing an existing group the back button is hidden, leaving the close button and
        // the system back.
        if (lastDnldGroup != null)
            bind.backButton.setVisibility(View.GONE);
        else
            bind.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkExitOnDownload(false);
                }
            });
        bind.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkExitOnDownload(true);
            }
        });
        // The super zoom switch changes maxZoom, so the estimate is recomputed.
        bind.superZoomSpinner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateTotalTiles();
            }
        });

        // Must run after the initLayout loop: ToggleSelection and UpdateTotalTiles read
        // selectionMarks and mapTexts, which that loop fills.
        ApplySelectedMaps();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // When idle, back finishes without setting a result; during a download it asks
                // first.
                if (!downloading)
                    finish();
                else {
                    checkExitOnDownload(false);
                }
            }
        });
    }

    /**
     * Close sets CLOSE_PRESSED with action 1 so the caller can tell it apart from back, which sets
     * no result. While a download runs, a dialog asks first: OK stops the service and then closes,
     * and cancel keeps the screen.
     */
    private void checkExitOnDownload(boolean closePressed) {
        if (!downloading) {
            if (closePressed) {
                Intent res = new Intent();
                res.putExtra("action", 1);
                setResult(MapDownload.CLOSE_PRESSED, res);
            }
            finish();
            return;
        }

        AlertDialog.Builder d = new AlertDialog.Builder(MapDownload.this);
        d.setTitle(getString(R.string.abort_download_prompt));
        d.setCancelable(true);
        d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AbortDownload();
                if (closePressed) {
                    Intent res = new Intent();
                    res.putExtra("action", 1);
                    setResult(MapDownload.CLOSE_PRESSED, res);
                }
                finish();
                dialogInterface.dismiss();
            }
        });
        d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        d.show();
    }

    boolean isEnabledDownload(int idMapType) {
        // Types 5 and 1005 need the OACI subscription alone. Every other type needs the map
        // download subscription or an active trial.
        if (idMapType == 5 || idMapType == 1005)
            return IGNConfiguration.HasMapOACISubscription();
        return IGNConfiguration.HasMapDownloadSubscription() ||
                IGNConfiguration.hasTrialEnabled();
    }

    /**
     * The row index is stored as the view's tag, so the shared click listener can find its row.
     * Rows that fail isEnabledDownload are disabled and get no listener, so a click can never
     * select them.
     */
    private void initLayout(int indexType, LinearLayout layout, TextView text, View selection, int idMapType) {
        this.layouts[indexType] = layout;
        this.layouts[indexType].setTag(indexType);
        this.mapTexts[indexType] = text;
        this.selectionMarks[indexType] = selection;

        boolean enabledDownload = isEnabledDownload(idMapType);

        this.layouts[indexType].setEnabled(enabledDownload);
        if (enabledDownload)
            this.layouts[indexType].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is frozen while a download runs.
                    if (downloading)
                        return;
                    int index = (int) v.getTag();
                    ToggleSelection(index);
                    UpdateTotalTiles();
                }
            });
    }

    /**
     * For a new download, preselects from the active layers setting, a comma-separated list of map
     * ids. Entries that fail to parse are dropped by the empty catch. Because ToggleSelection
     * flips state, an id listed twice ends up unselected. For an existing group, its stored maps
     * are selected without the subscription check and recorded in downloadedMaps, so deselecting
     * one later counts as a deletion.
     */
    private void ApplySelectedMaps() {
        if (lastDnldGroup == null) {
            String[] layers = AppSettings.getInstance().getActiveLayers().split(",");
            for (String str : layers) {
                try {
                    Integer mapType = Integer.parseInt(str);
                    if (isEnabledDownload(mapType)) {
                        boolean found = false;
                        for (int i = 0; i < idMapTypes.length; i++)
                            if (idMapTypes[i] == mapType) {
                                ToggleSelection(i);
                                found = true;
                            }
                        // Ids that are not rows map onto the overlay switches: 7, 6, 11, 13, 14
                        // and 103. Any other id is ignored.
                        if (!found) {
                            if (mapType == 7)
                                bind.mapselector.swRoadspaths.setChecked(true);
                            else if (mapType == 6)
                                bind.mapselector.swSlopes30.setChecked(true);
                            else if (mapType == 11)
                                bind.mapselector.swParcelles.setChecked(true);
                            else if (mapType == 13)
                                bind.mapselector.swDrones.setChecked(true);
                            else if (mapType == 14)
                                bind.mapselector.swDfci.setChecked(true);
                            else if (mapType == 103)
                                bind.mapselector.swPistes.setChecked(true);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            DB_MapDownload[] dnldMaps = DB_MapDownload.getDnldsOfGroup(lastDnldGroup.getId());
            if (dnldMaps != null)
                for (DB_MapDownload m : dnldMaps) {
                    // Recording every stored id here is what later lets UpdateTotalTiles and
                    // StartDownload tell new maps from maps to delete.
                    downloadedMaps.add(m.getMapId());
                    boolean found = false;
                    for (int i = 0; i < idMapTypes.length; i++)
                        if (idMapTypes[i] == m.getMapId()) {
                            ToggleSelection(i);
                            found = true;
                        }
                    if (!found) {
                        if (m.getMapId() == 7)
                            bind.mapselector.swRoadspaths.setChecked(true);
                        else if (m.getMapId() == 6)
                            bind.mapselector.swSlopes30.setChecked(true);
                        else if (m.getMapId() == 11)
                            bind.mapselector.swParcelles.setChecked(true);
                        else if (m.getMapId() == 13)
                            bind.mapselector.swDrones.setChecked(true);
                        else if (m.getMapId() == 14)
                            bind.mapselector.swDfci.setChecked(true);
                        else if (m.getMapId() == 103)
                            bind.mapselector.swPistes.setChecked(true);
                    }
                }
        }
        // setChecked above may already have run UpdateTotalTiles through the switch listeners.
        // This call covers the case where only rows changed.
        UpdateTotalTiles();
    }

    /**
     * Reads the current state from the mark's visibility, flips it and recolours the label.
     * Selecting or deselecting type 3 also shows or hides the roads and paths switch. The estimate
     * and StartDownload count that switch only while it is visible, so a checked switch under a
     * deselected type 3 is ignored.
     */
    private void ToggleSelection(int indexType) {
        int indicatorColor = ContextCompat.getColor(this, R.color.blue_button_enabled);
        int indicatorColorTransparent = ContextCompat.getColor(this, R.color.black_light);
        boolean toggleState = selectionMarks[indexType].getVisibility() == View.GONE;
        if (idMapTypes[indexType] == 3) {
            bind.mapselector.swRoadspaths.setVisibility(toggleState ? View.VISIBLE : View.INVISIBLE);
            bind.mapselector.swRoadspathsText.setVisibility(toggleState ? View.VISIBLE : View.INVISIBLE);
        }

        if (toggleState) {
            // Types 4 and 1004 only show a toast and stay unselected. The roads switch step above
            // has already run by this point.
            if (idMapTypes[indexType] == 4 || idMapTypes[indexType] == 1004) {
                NQToast.makeText(getApplicationContext(), R.string.scan_express_depreciate, NQToast.LENGTH_LONG).show();
                return;
            }
            selectionMarks[indexType].setVisibility(View.VISIBLE);
            mapTexts[indexType].setTextColor(indicatorColor);
        } else {
            selectionMarks[indexType].setVisibility(View.GONE);
            mapTexts[indexType].setTextColor(indicatorColorTransparent);
        }
    }

    /**
     * Recomputes the size range shown in txtEstimateDnld together with TilesToDownload,
     * MapTypesToDownload and MapTypesToDelete. The size counts every selected map, including
     * stored ones, while the tile count covers only maps still to fetch.
     */
    private void UpdateTotalTiles() {
        long size_min = 0, size_max = 0;
        // Super zoom raises the highest counted zoom from 16 to 18. tilesPerZoom has 20 entries,
        // so index 18 fits.
        int maxZoom = bind.superZoomSpinner.isChecked() ? 18 : 16;
        MapTypesToDelete = 0;
        MapTypesToDownload = 0;
        ArrayList<LatLng> route = null;
        double scale_min = 0, scale_max = 0;
        TilesToDownload = 0;

        if (lastRoute != null) {
            route = new ArrayList<LatLng>();
            for (RouteInfoResult.trace_pt pt : lastRoute.getObjet().getTrace()) {
                route.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
            }
        }

        for (int i = 0; i < idMapTypes.length; i++) {
            if (selectionMarks[i].getVisibility() == View.VISIBLE) {
                scale_min = IGN_SCALE_SIZE_MIN_IGN;
                scale_max = IGN_SCALE_SIZE_MAX_IGN;
                switch (idMapTypes[i]) {
                    case 2:
                    case 1002: // TOP25
                        scale_min = IGN_SCALE_SIZE_MIN_TOP25;
                        scale_max = IGN_SCALE_SIZE_MAX_TOP25;
                        break;
                    case 101:
                    case 102:
                    case 1101:
                    case 1102:
                    case 103: // pistes
                    case 1103:
                        scale_min = IGN_SCALE_SIZE_MIN_OSM;
                        scale_max = IGN_SCALE_SIZE_MAX_OSM;
                        break;
                }
                // A selected map that is already stored is neither fetched again nor deleted. It
                // only adds to the size estimate.
                boolean alreadyDnld = downloadedMaps.contains(idMapTypes[i]);
                if (!alreadyDnld)
                    MapTypesToDownload++;

                BasicTileProvider tp = BasicTileProvider.getTileProvider(idMapTypes[i], false);

                if (route == null) {
                    // Rectangle mode sums the precomputed counts for each zoom the provider
                    // supports, capped at maxZoom. For example, an IGN-scaled row with 6 tiles at
                    // one zoom adds 34000 × 0.5 × 6 = 102000 to the low bound and 34000 × 1 × 6 =
                    // 204000 to the high bound.
                    for (int zoom = tp.getMinZoom(); zoom <= tp.getMaxZoom(); zoom++) {
                        // zoom > -1 keeps the index inside tilesPerZoom, and maxZoom applies the
                        // super zoom cap.
                        if (zoom > -1 && zoom <= maxZoom) {
                            size_min += 34000. * scale_min * tilesPerZoom[zoom];
                            size_max += 34000. * scale_max * tilesPerZoom[zoom];
                            if (!downloadedMaps.contains(idMapTypes[i]))
                                TilesToDownload += tilesPerZoom[zoom];
                        }
                    }
                } else {
                    // Route mode asks Tile2LatLngConversions for the tile count along the trace
                    // for this one type, up to maxZoom. It passes the same 1000 that StartDownload
                    // passes for the route download.
                    long tilesCountInZoom = Tile2LatLngConversions.CountTilesForRoute(route, new int[]{idMapTypes[i]}, 1000, maxZoom);
                    size_min += 34000. * scale_min * tilesCountInZoom;
                    size_max += 34000. * scale_max * tilesCountInZoom;
                    if (!downloadedMaps.contains(idMapTypes[i]))
                        TilesToDownload += tilesCountInZoom;
                }
            } else if (downloadedMaps.contains(idMapTypes[i]))
                MapTypesToDelete++;
        }
        // The overlay blocks repeat the same sums with fixed multipliers of 0.5 and 1. The roads
        // overlay also requires the switch to be visible, that is, type 3 to be selected.
        if (bind.mapselector.swRoadspaths.isChecked() && bind.mapselector.swRoadspaths.getVisibility() == View.VISIBLE) {
            BasicTileProvider tp = BasicTileProvider.getTileProvider(7, false);

            if (!downloadedMaps.contains(7))
                MapTypesToDownload++;

            if (route == null) {
                for (int zoom = tp.getMinZoom(); zoom <= tp.getMaxZoom(); zoom++) {
                    if (zoom > -1 && zoom <= maxZoom) {
                        size_min += 34000. * .5 * tilesPerZoom[zoom];
                        size_max += 34000. * 1. * tilesPerZoom[zoom];
                        if (!downloadedMaps.contains(7))
                            TilesToDownload += tilesPerZoom[zoom];
                    }
                }
            } else {
                long tilesCountInZoom = Tile2LatLngConversions.CountTilesForRoute(route, new int[]{7}, 1000, maxZoom);
                size_min += 34000. * .5 * tilesCountInZoom;
                size_max += 34000. * 1. * tilesCountInZoom;
                if (!downloadedMaps.contains(7))
                    TilesToDownload += tilesCountInZoom;
            }
        } else if (downloadedMaps.contains(7))
            MapTypesToDelete++;

        // Slopes and parcels count whenever their switch is checked, with no visibility condition.
        if (bind.mapselector.swSlopes30.isChecked()) {
            if (!downloadedMaps.contains(6))
                MapTypesToDownload++;
            BasicTileProvider tp = BasicTileProvider.getTileProvider(6, false);
            if (route == null) {
                for (int zoom = tp.getMinZoom(); zoom <= tp.getMaxZoom(); zoom++) {
                    if (zoom > -1 && zoom <= maxZoom) {
                        size_min += 34000. * .5 * tilesPerZoom[zoom];
                        size_max += 34000. * 1. * tilesPerZoom[zoom];
                        if (!downloadedMaps.contains(6))
                            TilesToDownload += tilesPerZoom[zoom];
                    }
                }
            } else {
                long tilesCountInZoom = Tile2LatLngConversions.CountTilesForRoute(route, new int[]{6}, 1000, maxZoom);
                size_min += 34000. * .5 * tilesCountInZoom;
                size_max += 34000. * 1. * tilesCountInZoom;
                if (!downloadedMaps.contains(6))
                    TilesToDownload += tilesCountInZoom;
            }
        } else if (downloadedMaps.contains(6))
            MapTypesToDelete++;

        if (bind.mapselector.swParcelles.isChecked()) {
            if (!downloadedMaps.contains(11))
                MapTypesToDownload++;
            BasicTileProvider tp = BasicTileProvider.getTileProvider(11, false);
            if (route == null) {
                for (int zoom = tp.getMinZoom(); zoom <= tp.getMaxZoom(); zoom++) {
                    if (zoom > -1 && zoom <= maxZoom) {
                        size_min += 34000. * .5 * tilesPerZoom[zoom];
                        size_max += 34000. * 1. * tilesPerZoom[zoom];
                        if (!downloadedMaps.contains(11))
                            TilesToDownload += tilesPerZoom[zoom];
                    }
                }
            } else {
                long tilesCountInZoom = Tile2LatLngConversions.CountTilesForRoute(route, new int[]{11}, 1000, maxZoom);
                size_min += 34000. * .5 * tilesCountInZoom;
                size_max += 34000. * 1. * tilesCountInZoom;
                if (!downloadedMaps.contains(11))
                    TilesToDownload += tilesCountInZoom;
            }
        } else if (downloadedMaps.contains(11))
            MapTypesToDelete++;

        // Both bounds go through UnitsFormatter.FormatBytes, so the products above are treated as
        // byte counts.
        bind.txtEstimateDnld.setText(String.format(Locale.getDefault(), " %s ~ %s",
                UnitsFormatter.FormatBytes(this, size_min),
                UnitsFormatter.FormatBytes(this, size_max)));

        // The counters have just changed, so the button is refreshed to match.
        EnableButtonDownload();
    }

    /**
     * For each zoom from 1 to 19, the north-west and south-east corners are turned into tile
     * coordinates. The count is the width times the height in tiles, both ends inclusive. For
     * example, corners at tiles (10, 20) and (12, 21) give 3 × 2 = 6. Routes skip this, since
     * their counts follow the trace.
     */
    private void fillTilesPerZoom(LatLngBounds bounds) {
        if (lastRoute != null)
            return;
        for (int i = 1; i < tilesPerZoom.length; i++) {
            Point pt_min = Tile2LatLngConversions.TileFromLatLng(i, bounds.getNorthEast().getLatitude(), bounds.getSouthWest().getLongitude(), true);
            Point pt_max = Tile2LatLngConversions.TileFromLatLng(i, bounds.getSouthWest().getLatitude(), bounds.getNorthEast().getLongitude(), false);
            tilesPerZoom[i] = (pt_max.x - pt_min.x + 1) * (pt_max.y - pt_min.y + 1);
        }
    }

    /**
     * Total tiles for the given types, saved as the tile count of a new group. Unlike
     * UpdateTotalTiles it does not skip stored maps, but a new group has none. The downward zoom
     * loop gives the same sum as an upward one.
     */
    private long getTotalTilesInZooms(int[] idTypes) {
        long total = 0;
        int maxZoom = bind.superZoomSpinner.isChecked() ? 18 : 16;
        if (lastRoute == null) {
            for (int i = 0; i < idTypes.length; i++) {
                BasicTileProvider tp = BasicTileProvider.getTileProvider(idTypes[i], false);

                for (int zoom = tp.getMaxZoom(); zoom >= tp.getMinZoom(); zoom--)
                    if (zoom > -1 && zoom <= maxZoom)
                        total += tilesPerZoom[zoom];
            }
        } else {
            ArrayList<LatLng> route = new ArrayList<LatLng>();
            for (RouteInfoResult.trace_pt pt : lastRoute.getObjet().getTrace()) {
                route.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
            }
            total = Tile2LatLngConversions.CountTilesForRoute(route, idTypes, 1000, maxZoom);
        }
        return total;
    }

    /**
     * With nothing to add or delete, the button shows Close: disabled on an empty name, enabled
     * when the name equals the edited group's. Otherwise it shows Validate. With only additions it
     * offers the area download, enabled only when TilesToDownload is above zero. With deletions it
     * is always enabled. It reads delete all maps when every stored map is deselected and no new
     * tiles are counted, delete maps when only some are, and download and delete when tiles are
     * also due.
     */
    private void EnableButtonDownload() {
        if (MapTypesToDelete == 0 && MapTypesToDownload == 0) {
            if (bind.downloadName.getText().toString().length() == 0) {
                bind.btnMapDownload.setText(R.string.close);
                bind.btnMapDownload.setEnabled(false);
            } else if (lastDnldGroup != null && lastDnldGroup.getName().equals(bind.downloadName.getText().toString())) {
                bind.btnMapDownload.setText(R.string.close);
                bind.btnMapDownload.setEnabled(true);
            } else {
                bind.btnMapDownload.setEnabled(true);
                bind.btnMapDownload.setText(R.string.validate);
            }
        } else if (MapTypesToDelete == 0) {
            bind.btnMapDownload.setEnabled(TilesToDownload > 0);
            bind.btnMapDownload.setText(R.string.download_area);
        } else {
            bind.btnMapDownload.setEnabled(true);
            if (TilesToDownload == 0)
                bind.btnMapDownload.setText(MapTypesToDelete == downloadedMaps.size() ? R.string.delete_all_maps : R.string.delete_maps);
            else
                bind.btnMapDownload.setText(R.string.download_and_delete_maps);
        }
    }

    private void StartDownload() {
        // An empty name stops here, matching the disabled button.
        if (bind.downloadName.getText().toString().length() == 0)
            return;

        // Deselecting every stored map without adding any deletes the whole group after
        // confirmation, returns CLOSE_PRESSED and reloads the map list, with no download.
        // lastDnldGroup cannot be null here, because downloadedMaps is filled only from it.
        if (MapTypesToDelete > 0 && MapTypesToDownload == 0 && MapTypesToDelete == downloadedMaps.size()) {
            DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == AlertDialog.BUTTON_POSITIVE) {
                        lastDnldGroup.deleteDnld();
                        Intent res = new Intent();
                        res.putExtra("action", 1);
                        setResult(MapDownload.CLOSE_PRESSED, res);
                        finish();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragmentIGNMaps.reloadData(true);
                            }
                        });
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.warn_delete_all_maps)
                    .setPositiveButton(android.R.string.ok, onclick)
                    .setNegativeButton(R.string.cancel, onclick);
            builder.show();
            return;
        }

        // Builds two lists: new ids to fetch and stored ids to remove. Rows come first, then every
        // overlay switch, including drones, DFCI and pistes.
        ArrayList<Integer> selectedMaps = new ArrayList<>();
        ArrayList<Integer> unselectedMaps = new ArrayList<>();
        // check selected layers to determine download or delete
        for (int i = 0; i < idMapTypes.length; i++) {
            if (selectionMarks[i].getVisibility() == View.VISIBLE) {
                if (!downloadedMaps.contains(idMapTypes[i]))
                    selectedMaps.add(idMapTypes[i]);
            } else if (downloadedMaps.contains(idMapTypes[i]))
                unselectedMaps.add(idMapTypes[i]);
        }

        // check additional layers
        if (bind.mapselector.swRoadspaths.isChecked() && bind.mapselector.swRoadspaths.getVisibility() == View.VISIBLE) {
            if (!downloadedMaps.contains(7))
                selectedMaps.add(7);
        } else if (downloadedMaps.contains(7))
            unselectedMaps.add(7);

        if (bind.mapselector.swSlopes30.isChecked()) {
            if (!downloadedMaps.contains(6))
                selectedMaps.add(6);
        } else if (downloadedMaps.contains(6))
            unselectedMaps.add(6);

        if (bind.mapselector.swParcelles.isChecked()) {
            if (!downloadedMaps.contains(11))
                selectedMaps.add(11);
        } else if (downloadedMaps.contains(11))
            unselectedMaps.add(11);

        if (bind.mapselector.swDrones.isChecked()) {
            if (!downloadedMaps.contains(13))
                selectedMaps.add(13);
        } else if (downloadedMaps.contains(13))
            unselectedMaps.add(13);

        if (bind.mapselector.swDfci.isChecked()) {
            if (!downloadedMaps.contains(14))
                selectedMaps.add(14);
        } else if (downloadedMaps.contains(14))
            unselectedMaps.add(14);

        if (bind.mapselector.swPistes.isChecked()) {
            if (!downloadedMaps.contains(103))
                selectedMaps.add(103);
        } else if (downloadedMaps.contains(103))
            unselectedMaps.add(103);

        // Holds only the new ids and shadows the field of the same name for the rest of this
        // method.
        final int[] idMapTypes = new int[selectedMaps.size()];
        if (selectedMaps.size() != 0)
            for (int i = 0; i < selectedMaps.size(); i++) {
                idMapTypes[i] = selectedMaps.get(i);
            }

        // Deselected maps are removed from the edited group at once, before the service is even
        // checked.
        if (lastDnldGroup != null) {
            DB_MapDownload[] dnldMaps = DB_MapDownload.getDnldsOfGroup(lastDnldGroup.getId());
            if (dnldMaps != null)
                for (DB_MapDownload m : dnldMaps) {
                    for (Integer uns : unselectedMaps)
                        if (uns.intValue() == m.getMapId()) {
                            m.deleteDnld();
                            break;
                        }
                }
        }
        // Shows the progress area and resets the downloaded tile count before the service is
        // contacted.
        bind.downloadProgressLL.setVisibility(View.VISIBLE);
        tilesDownloaded = 0;
        boolean superZoom = bind.superZoomSpinner.isChecked();
        if (lastRoute == null) {
            LatLngBounds bounds = LatLngBounds.from(lat_max, lng_max, lat_min, lng_min);
            final String name = bind.downloadName.getText().toString();
            long dnldID = -1;
            // An existing group is renamed and reused. A new group is inserted first so its id can
            // go to the service. Its type is 0 with super zoom and 100 without.
            if (lastDnldGroup != null) {
                lastDnldGroup.setName(name);
                lastDnldGroup.updateDnld();
                dnldID = lastDnldGroup.getId();
            } else {
                DB_MapDownload_Group dnld = new DB_MapDownload_Group();
                dnld.setName(name);
                dnld.setNorth(lat_max);
                dnld.setSouth(lat_min);
                dnld.setWest(lng_min);
                dnld.setEast(lng_max);
                dnld.setDnldType(superZoom ? 0 : 100);
                dnld.setTilesCount(getTotalTilesInZooms(idMapTypes));

                dnldID = DB_MapDownload_Group.insertDnld(dnld);
            }

            startDownload(name, bounds, idMapTypes, dnldID);
        } else {
            ArrayList<LatLng> route = new ArrayList<LatLng>();
            for (RouteInfoResult.trace_pt pt : lastRoute.getObjet().getTrace()) {
                route.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
            }
            String name = bind.downloadName.getText().toString();
            long dnldID = -1;
            if (lastDnldGroup != null) {
                lastDnldGroup.setName(name);
                lastDnldGroup.updateDnld();
                dnldID = lastDnldGroup.getId();
            } else {
                DB_MapDownload_Group dnld = new DB_MapDownload_Group();
                dnld.setName(name);
                dnld.setNorth(lat_max);
                dnld.setSouth(lat_min);
                dnld.setWest(lng_min);
                dnld.setEast(lng_max);
                dnld.setTilesCount(getTotalTilesInZooms(idMapTypes));
                // Route groups use type 1 with super zoom and 101 without, and keep the intent's
                // rectangle as their bounds.
                dnld.setDnldType(superZoom ? 1 : 101);

                dnldID = DB_MapDownload_Group.insertDnld(dnld);
                // Links the new group back to its route. A positive id is an IGN track; otherwise
                // the local track is found by the negated id, mirroring the lookup in onCreate.
                // The local track stores the group id as an int.
                if (lastRoute.getObjet().getId() > 0) {
                    DB_Track_IGN trk = DB_Track_IGN.getTrackByID(lastRoute.getObjet().getId(), true);
                    if (trk != null) {
                        trk.setDnld_group(dnldID);
                        trk.Save();
                    }
                } else {
                    DB_Track trk = DB_Track.getTrackByID(-lastRoute.getObjet().getId());
                    if (trk != null) {
                        trk.setMapDnldID((int) dnldID);
                        trk.Save();
                    }
                }
            }
            // Exceptions from the route download are printed and swallowed, so the screen stays
            // open.
            try {
                startDownload(bind.downloadName.getText().toString(), lastRoute.getObjet(), 1000, idMapTypes, dnldID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the service for the first map type. On OK it starts the route download with
     * TilesToDownload as the expected total and closes the screen; on failure it reports that the
     * server is not responding.
     */
    public void startDownload(final String name, final RouteInfoResult.object_info track, double distanceRoute, final int[] idMapTypes, final long groupID) {

        DownloadMapServiceHandler.checkService(idMapTypes[0], 1, 1,
                1, new DownloadMapServiceHandler.CheckServiceResult() {
                    @Override
                    public void OnResultOK() {
                        DownloadMapServiceHandler.StartServiceTrackDownload(getApplication(), name, track, distanceRoute, idMapTypes, groupID, TilesToDownload);
                        // StartDownload is reached only when downloading is false, so this closes
                        // with CLOSE_PRESSED and no prompt.
                        checkExitOnDownload(true);
                    }

                    @Override
                    public void OnFailed() {
                        showServerNotResponding();
                    }
                });
    }

    /**
     * The same flow for a rectangle. A null or empty type list returns at once, for example when
     * the only changes were deletions, and the screen stays open.
     */
    public void startDownload(final String name, final LatLngBounds bounds,
                              final int[] idMapTypes, final long groupID) {
        if (idMapTypes == null || idMapTypes.length == 0)
            return;

        DownloadMapServiceHandler.checkService(idMapTypes[0], 1, 1,
                1, new DownloadMapServiceHandler.CheckServiceResult() {
                    @Override
                    public void OnResultOK() {
                        DownloadMapServiceHandler.StartServiceRectDownload(getApplication(), name, bounds, idMapTypes, groupID, TilesToDownload);
                        checkExitOnDownload(true);
                    }

                    @Override
                    public void OnFailed() {
                        showServerNotResponding();
                    }
                });
    }

    /**
     * Receives download service callbacks. Only the progress value reaches the screen. Completion,
     * on the UI thread, refreshes the group's size and count, clears the downloading state,
     * reloads the map list and hides the progress area.
     */
    DownloadStatusReceiver receiverDnld = new DownloadStatusReceiver() {
        @Override
        public void OnProgress(int idMapService, int activeDownloads, int tileProgress) {
            IncrementDownload(idMapService, activeDownloads, tileProgress);
        }

        @Override
        public void OnCompleted(int idMapService, long groupid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DB_MapDownload_Group.updateSizeCount(groupid);
                    setDownloading(false);
                    fragmentIGNMaps.reloadData(true);
                    bind.downloadProgressLL.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * The dialog is built on the UI thread and skipped when the screen is finishing or in the
     * background, so the failure callback can fire at any time.
     */
    private void showServerNotResponding() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isPaused)
                    return;
                AlertDialog.Builder d = new AlertDialog.Builder(MapDownload.this);
                d.setTitle(getString(R.string.server_not_responding));
                d.setCancelable(true);
                d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                d.show();
            }
        });
    }

    /**
     * Only progress is shown: it fills the text format and the progress bar. Posting to the UI
     * thread lets the receiver call this from any thread.
     */
    synchronized void IncrementDownload(int idMapDownloaded, int mapType, int progress) {
        final int porc = progress;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bind.downloadProgressTxt.setText(getString(R.string.downloading_progress, porc));
                bind.downloadProgressBar.setProgress(porc);
            }
        });
    }

    /**
     * Takes no group id: it stops the download service itself.
     */
    public void AbortDownload() {
        DownloadMapServiceHandler.StopService(getApplication());
    }

    /**
     * downloading is assigned before the exit check. So when value is false, checkExitOnDownload
     * takes its idle path and closes with CLOSE_PRESSED without prompting. That exit is skipped
     * while abortDownload is true.
     */
    void setDownloading(boolean value) {
        bind.mapselector.swRoadspaths.setEnabled(!value);
        bind.mapselector.swSlopes30.setEnabled(!value);
        bind.mapselector.swParcelles.setEnabled(!value);
        downloading = value;
        bind.downloadProgressLL.setVisibility(value ? View.VISIBLE : View.GONE);
        bind.downloadName.setEnabled(!value);
        bind.btnMapDownload.setText(getString(value ? R.string.abort_download : R.string.download_area));
        if (!value && !abortDownload)
            checkExitOnDownload(true);
    }

    @Override
    protected void onDestroy() {
        // isPaused is true from onPause until the next onStart or onResume, and stays true after
        // onStop and onDestroy. showServerNotResponding reads it before building its dialog.
        isPaused = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();
    }

    @Override
    protected void onStart() {
        isPaused = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isPaused = true;
        super.onStop();
    }
}
