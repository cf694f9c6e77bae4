package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.Locale;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.activities.MapSearchActivity;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.MapLegendDesc;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.LongPressButton;
import lanmelia.ignrando.views.MapScale.MapScaleView;

/**
 * Map screen controller. It wires the map view, the floating buttons, the three bottom-sheet
 * panels and the manual track and POI editing controls. It also receives tile-provider,
 * fragment-stack and swipe-dismiss events.
 */
public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {
    ActivityMainBinding bind = null;
    private LinearLayout searchLL;

    private FrameLayout mAddButton;
    private ImageButton btnSelectLayers;
    private ImageButton mcurLoc;
    private ImageView mrec_image;
    int startingRecording = 3;

    private ImageView map_lic_image = null;
    private TextView map_lic_name = null;
    View originalView = null;

    private FrameLayout mapTouchIntercept = null;
    MapScaleView scaleView = null;
    ColorStateList csEnabled = null;
    ColorStateList csEnabledBlue = null;
    ColorStateList csDisabled = null;
    View mainView = null;
    Activity activity = null;

    private ArrayList<MapLegendDesc> selectedMapLegendTypes = new ArrayList<>();

    private MapView mapboxView = null;
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;
    private fragmentMapTypes mapTypesFrag = null;
    private fragmentRouteFilters routeFiltersFrag = null;
    private FragmentStack fragmentStack = new FragmentStack(this);
    private ImageView imgCompass = null;
    private ImageView manual_route_mode = null;
    private TextView zoom_label = null;
    private boolean allow_zoom_label = false;
    private TextView searchInArea = null;
    private View actions_cancel_view = null;
    private LatLngBounds lastViewRange = null;
    private int rotationMode = 0;
    private ViewGroup manual_edit_controls = null;
    private LongPressButton manual_edit_prev = null;
    private LongPressButton manual_edit_next = null;
    private LongPressButton manual_edit_del = null;
    private Button manual_edit_add = null;
    private Button manual_edit_menu = null;
    private ImageButton cancel_manual_track = null;
    private ImageButton hide_fragment = null;
    private ManualRecording manual_Recording = null;
    private RelativeLayout manual_recording_layout = null;
    private ImageView manual_recording_marker = null;
    private RelativeLayout poi_recording_layout = null;
    private ImageView poi_recording_marker = null;

    private boolean lastDisplayedRouteFromList = false;
    private boolean lastDisplayedPoiFromList = false;

    private double centerLast_Angle = -1;
    private boolean clusterClicked = false;
    private float lastDraggingOffsetFull = -1;
    private boolean onDemandPanelChangeFull = false;

    private int lastPanelDetailState = BottomSheetBehavior.STATE_HIDDEN;
    private float lastDraggingOffsetDetail = -1;
    private boolean onDemandPanelChangeDetail = false;
    private boolean lastFloatingStatus = false;

    /**
     * Must run once the layout is inflated. The order matters: bind comes first, and every view
     * the panel callbacks read is looked up before setState and initFragments at the end can
     * trigger a state change.
     */
    public void Create(View view, Activity activity_in) {
        bind = ActivityMainBinding.bind(view);

        // Tile-provider events are delivered to this instance from here on.
        BasicTileProvider.set_listener(this);

        originalView = view;
        activity = activity_in;

        // Kept false, so zoom_label below is set INVISIBLE, which still keeps its space in the
        // layout.
        allow_zoom_label = false;

        mapboxView = bind.mapboxView;

        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.black_light);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);
        csEnabledBlue = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);

        mrec_image = view.findViewById(R.id.rec_image);
        mainView = view;

        mAddButton = view.findViewById(R.id.frame_addbutton);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFragment(1, false, null);
            }
        });

        btnSelectLayers = view.findViewById(R.id.layers_button);
        btnSelectLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapTypesFrag != null) mapTypesFrag.ApplySelectedMaps();
                ShowFragment(0, false, null);
            }
        });

        // Only the zoom changes. A null centre and -1 are passed for the values left alone, the
        // same style the GPS button uses with -1 for "keep current zoom".
        bind.zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapboxMap != null) {
                    double zoom = getZoom();
                    centerMap(null, -1, zoom + 1, 100);
                }
            }
        });

        bind.zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mapboxMap != null) {
                    double zoom = getZoom();
                    centerMap(null, -1, zoom - 1, 100);
                }
            }
        });
        searchLL = view.findViewById(R.id.searchLL);

        mcurLoc = view.findViewById(R.id.my_location_button);

        mcurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcurLoc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_back_normal));

                // Defaults to the current mode, a north-up angle of 0 and the long (500 ms)
                // animation. They are only used once GPS, location services and permission are all
                // in place.
                int goal_rotationMode = rotationMode;
                double goal_angle = 0;
                int duration = 1;

                // a tap first switches the gps on, then cycles through the tracking modes

                MainActivity main = (MainActivity) getActivity();
                boolean gpsOn = main.isGpsOn();

                if (!gpsOn) {
                    setGPS(true);
                } else if (!main.isLocationEnabled()) {
                    main.setGPSOn();
                } else if (main.CheckGPSPermission(true, true))     //success fine location
                {
                    //set mode but keep current zoom
                    switch (rotationMode) {
                        // Cycle: 0 -> 1 -> 2 -> 1. Mode 0 is only left here, and only the compass
                        // returns to it.
                        case 0: //SIMPLE_CENTERED
                            goal_rotationMode = 1; //TRACK_CENTERED_NO_ROT
                            duration = 1;
                            break;
                        case 1: //TRACK_CENTERED_NO_ROT
                            goal_rotationMode = 2;   //TRACK_CENTERED_FOLLOW_GPS
                            duration = 1;
                            // Entering follow mode starts from the last known heading instead of
                            // snapping to north.
                            goal_angle = getLastAngle();
                            break;
                        case 2: //TRACK_CENTERED_FOLLOW_GPS
                            goal_rotationMode = 1;    //TRACK_CENTERED_NO_ROT
                            // Leaving follow mode uses the short 150 ms animation. The other two
                            // transitions use 500 ms.
                            duration = 2;
                            break;
                    }

                    setRotationMode(goal_rotationMode);
                    centerMap(getGpsLatLng(), goal_angle, -1, duration == 1 ? 500 : 150);
                }
            }
        });

        mcurLoc.setLongClickable(true);

        mcurLoc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean longPressDisableGps = AppSettings.getInstance().getLongPressDisableGps();
                // Returning false leaves the event unconsumed, so with the setting off a long
                // press still ends in the normal tap above.
                if (!longPressDisableGps) return false;

                MainActivity main = (MainActivity) getActivity();
                boolean gpsOn = main.isGpsOn();
                if (gpsOn) {
                    // GPS may not be switched off while a recording runs unpaused. The event is
                    // still consumed, so the tap handler does not fire either.
                    if (DB_Track.getLastRecording() != null && !DB_Track.isRecordingPaused()) {
                        //impossible to turn off gps during recording!!!
                        return true;
                    }
                    setGPS(false);

                } else {
                    setGPS(true);
                }

                return true;
            }
        });

        setGPSIcon();

        scaleView = view.findViewById(R.id.scaleView);
        scaleView.metersOnly();

        map_lic_image = view.findViewById(R.id.map_provider_logo);
        map_lic_name = view.findViewById(R.id.map_provider);

        // On first creation the map arrives later through MainActivity's onMapReady. When the map
        // already exists, the URL check can run right away.
        if (mapboxMap == null) {
            mapboxView.getMapAsync((MainActivity) getActivity());
        } else {
            checkShowFromUrl();
        }

        imgCompass = view.findViewById(R.id.compass);
        imgCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to mode 0 with the last centring angle cleared, then the map turns to north
                // (angle 0) and keeps its centre and zoom.
                setRotationMode(0);
                centerLast_Angle = -1;
                centerMap(null, 0, -1, 150);
            }
        });

        zoom_label = view.findViewById(R.id.zoom_label);
        zoom_label.setVisibility(allow_zoom_label ? View.VISIBLE : View.INVISIBLE);

        actions_cancel_view = view.findViewById(R.id.actions_cancel_view);

        view.findViewById(R.id.searchLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is not opened at all without a network, and nothing is shown
                // to the user.
                if (!Network.isNetworkAvailable(getContext())) return;
                Intent intent = new Intent(fragmentMap.this.getActivity(), MapSearchActivity.class);
                intent.putExtra("center_lat",getMapCenter().getLatitude() );
                intent.putExtra("center_lng",getMapCenter().getLongitude() );
                // Started on the activity, so the 1012 result is delivered to the activity's
                // onActivityResult, not to this class.
                fragmentMap.this.getActivity().startActivityForResult(intent, 1012);

            }
        });

        // close search routes poi region
        actions_cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideFragment();
            }
        });
        searchInArea = view.findViewById(R.id.searchInArea);
        searchInArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeFiltersFrag != null) {
                    HideFragment();
                    // Disabled before the search starts, so a second tap cannot launch a parallel
                    // search on the same range.
                    searchInArea.setEnabled(false);

                    routeFiltersFrag.performSearchRoutes(lastViewRange);
                }
            }
        });

        mapTouchIntercept = view.findViewById(R.id.mapTouchIntercept);
        mapTouchIntercept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events still reach the map below when the map or its projection is missing. Only
                // the cluster handling is skipped.
                if (mapboxMap != null && mapboxMap.getProjection() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            setMapTouched(false);
                            //refine routing after dragging
                            if (manual_Recording != null) {
                                manual_Recording.updateRouting();
                            }
                            // A cluster tap counts only if ACTION_DOWN hit a cluster with a single
                            // pointer and no ACTION_MOVE came in between, because MOVE clears
                            // clusterClicked.
                            if (event.getPointerCount() == 1) {
                                if (clusterClicked) {
                                    PointF p = new PointF(event.getX(), event.getY());
                                    LatLng latLngConv = mapboxMap.getProjection().fromScreenLocation(p);

                                    boolean noTouch = layersManager.handleClickOnCluster(latLngConv, true);
                                    if (noTouch) {
                                        clusterClicked = true;
                                        // The UP is consumed and not forwarded to the map, so the
                                        // map does not also treat it as a tap.
                                        return true;
                                    }
                                }
                            }
                            clusterClicked = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            clusterClicked = false;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            setMapTouched(true);
                            clusterClicked = false;
                            // Multi-finger gestures (pinch, rotate) skip the cluster hit test.
                            if (event.getPointerCount() != 1) break;
                            PointF p = new PointF(event.getX(), event.getY());
                            LatLng latLngConv = mapboxMap.getProjection().fromScreenLocation(p);

                            boolean noTouch = layersManager.handleClickOnCluster(latLngConv, false);
                            if (noTouch) clusterClicked = true;
                            break;
                    }
                }

                // Every other event is forwarded to the map view, so panning and zooming keep
                // working under this overlay.
                return mapboxView.dispatchTouchEvent(event);
            }
        });

        MainActivity.bottomSheetBehaviorPanelFull.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    // Tracks whether the user dragged the sheet. Only a hide that follows a drag
                    // removes the panel fragment, so hiding it from code keeps the fragment on the
                    // stack.
                    private boolean hasDragged = false;

                    @Override
                    public void onStateChanged(View view, int newState) {
                        Log.d("PANEL","Full:onStateChanged " + newState);
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Posted with a 1 ms delay on the main looper, so this work runs after the
                        // current state dispatch has returned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newState != BottomSheetBehavior.STATE_DRAGGING) {
                                    if (onDemandPanelChangeFull) {
                                        // This flag is only cleared here. Unlike the detail panel,
                                        // an on-demand change still goes through the hide check
                                        // below.
                                        onDemandPanelChangeFull = false;
                                    }
                                    if (newState == BottomSheetBehavior.STATE_HIDDEN && hasDragged) {
                                        Log.d("PANEL","Remove panel fragment");
                                        lastDisplayedPoiFromList = false;
                                        fragmentStack.remove(2);

                                        hasDragged = false;
                                    }
                                } else hasDragged = true;
                                Log.d("PANEL","has Dragged "+hasDragged);

                                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                                    int[] location = {0, 0};
                                    view.getLocationOnScreen(location);

                                    // Compute the height taken by bottom_sheet on the screen from the top of the screen
                                    int panelFullHeight = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                                    RestoreZoomToBounds(panelFullHeight);
                                }
                            }
                        }, 1);
                    }

                    @Override
                    public void onSlide(View view, float fsliderOffset) {
                        // The offset is only recorded while the user drags, not during settling
                        // animations.
                        if (MainActivity.bottomSheetBehaviorPanelFull.getState() == BottomSheetBehavior.STATE_DRAGGING )  lastDraggingOffsetFull = fsliderOffset;
                    }
                }
        );

        MainActivity.bottomSheetBehaviorPanelStep.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                Log.d("PANEL","Step:onStateChanged " + newState);
                // startingRecording is 4 while the step panel is collapsed and 3 in every other
                // state.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    startingRecording = 4;
                    moveSlightTopMapUI();
                } else {
                    startingRecording = 3;
                    moveOnTopMapUI();
                }

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        // While the sheet moves, the centre crosshair and the manual recording
                        // marker are hidden and shown again once it rests.
                        bind.mapCurLoc.setVisibility(View.INVISIBLE);
                        if (manual_recording_marker.getVisibility() != View.GONE) {
                            manual_recording_marker.setVisibility(View.GONE);
                        }
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        // Fully expanded hides the marker. Half expanded lets CheckShowCrossHair
                        // decide.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                             if (manual_recording_marker.getVisibility() != View.GONE) {
                                manual_recording_marker.setVisibility(View.GONE);
                            }
                        } else {
                            CheckShowCrossHair();
                        }

                        bind.mapCurLoc.setVisibility(newState == BottomSheetBehavior.STATE_EXPANDED ? View.INVISIBLE : View.VISIBLE);

                        int[] location = {0, 0};
                            view.getLocationOnScreen(location);
                            // Compute the height taken by bottom_sheet on the screen from the top of the screen
                            int panelStepHeight = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                            RestoreZoomToBounds(panelStepHeight);

                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        bind.mapCurLoc.setVisibility(View.VISIBLE);
                        CheckShowCrossHair();
                        break;
                }

                // Floating layout is reapplied for the new state only when it is currently on.
                if (lastFloatingStatus) setfloating(lastFloatingStatus, newState);
            }

            @Override
            public void onSlide(View view, float fsliderOffset) {
            }
        });

        MainActivity.bottomSheetBehaviorPanelDetail.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    private boolean hasDragged = false;

                    @Override
                    public void onStateChanged(View view, int newState) {
                        Log.d("PANEL","Detail:onStateChanged " + newState);
                        // The add button belongs to fragment 13 only. It hides once that panel is
                        // hidden or collapsed.
                        if (fragmentStack.getVisibleFragment() == 13) {
                            bind.panelDetailAddButton.setVisibility(newState== BottomSheetBehavior.STATE_HIDDEN || newState== BottomSheetBehavior.STATE_COLLAPSED  ? View.GONE : View.VISIBLE);
                        } else {
                            bind.panelDetailAddButton.setVisibility(View.GONE);
                        }

                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (newState != BottomSheetBehavior.STATE_DRAGGING) {

                                    // A change requested from code is skipped once: no fragment
                                    // removal, and hasDragged is left as it is.
                                    if (onDemandPanelChangeDetail) {
                                        onDemandPanelChangeDetail = false;
                                    } else {
                                        // After a drag the sheet passes through SETTLING. Keeping
                                        // hasDragged true only for SETTLING lets the following
                                        // HIDDEN count as hidden by the user. Any other resting
                                        // state clears it.
                                        boolean dragStop = newState == BottomSheetBehavior.STATE_SETTLING;

                                        if (newState == BottomSheetBehavior.STATE_HIDDEN && hasDragged) {
                                            lastDisplayedRouteFromList = false;
                                            fragmentStack.remove(2);
                                        }
                                        hasDragged = dragStop;
                                    }
                                } else hasDragged = true;
                                // Only visible resting states are remembered, never HIDDEN or the
                                // transient ones.
                                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                                    lastPanelDetailState = MainActivity.bottomSheetBehaviorPanelDetail.getState();
                                }
                                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {

                                    int[] location = {0, 0};
                                    view.getLocationOnScreen(location);

                                    // Compute the height taken by bottom_sheet on the screen from the top of the screen
                                    int panelDetailHeight = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                                    RestoreZoomToBounds(panelDetailHeight);
                                }
                            }
                        }, 1);
                    }

                    @Override
                    public void onSlide(View view, float fsliderOffset) {
                        if (fragmentStack.getVisibleFragment() == 13) {
                            // Example: with fragment 13 shown, a slide offset of 0.3 shows the
                            // button and 0.2 hides it.
                            bind.panelDetailAddButton.setVisibility(fsliderOffset > 0.25 ? View.VISIBLE : View.GONE);
                        } else {
                            bind.panelDetailAddButton.setVisibility(View.GONE);
                        }
                        if (MainActivity.bottomSheetBehaviorPanelDetail.getState() == BottomSheetBehavior.STATE_DRAGGING )  lastDraggingOffsetDetail = fsliderOffset;
                    }
                }
        );

        Space statusBarSpacer = view.findViewById(R.id.notchSpacer);
        ViewUtils.setStatusBarHeightSpacer(getActivity(), statusBarSpacer);

        manual_edit_controls = view.findViewById(R.id.manual_edit_controls);
        manual_edit_controls.setVisibility(View.GONE);

        manual_edit_prev = view.findViewById(R.id.manual_edit_prev);
        manual_edit_prev.setClickListener(new LongPressButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manual_Recording != null) {
                    // A single tap moves one point. A repeated press moves by the accelerator
                    // value the button passes in.
                    SetManualRecordingIcon(manual_Recording.MovePrev(1));
                }
            }

            @Override
            public int onRepeatedPress(int accelerator) {
                if (manual_Recording != null) {
                    SetManualRecordingIcon(manual_Recording.MovePrev(accelerator));
                }

                return 0;
            }
        }, true);
        // The step and delete buttons are tuned separately through setPeriod. Only delete uses a
        // different set of values.
        manual_edit_prev.setPeriod(1000, 200, 10, 50);

        manual_edit_next = view.findViewById(R.id.manual_edit_next);
        manual_edit_next.setClickListener(new LongPressButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manual_Recording != null) {
                    SetManualRecordingIcon(manual_Recording.MoveNext(1));
                }
            }

            @Override
            public int onRepeatedPress(int accelerator) {
                if (manual_Recording != null) {
                    SetManualRecordingIcon(manual_Recording.MoveNext(accelerator));
                }
                return 0;
            }
        }, true);
        manual_edit_next.setPeriod(1000, 200, 10, 50);

        manual_edit_del = view.findViewById(R.id.manual_edit_del);
        manual_edit_del.setClickListener(new LongPressButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manual_Recording != null) {
                    int index = manual_Recording.DelPoint();
                    // -1 from DelPoint leads to ToggleManualRecording(true) instead of selecting a
                    // point.
                    if (index == -1) {
                        ToggleManualRecording(true);
                    } else {
                        SetManualRecordingIcon(index);
                    }
                }
            }

            @Override
            public int onRepeatedPress(int accelerator) {
                // Holding delete does nothing extra. Only the single click deletes, and repeats
                // are not enabled for this button (false).
                return 0;
            }
        }, false);
        manual_edit_del.setPeriod(1000, 300, 10, 5);

        manual_edit_add = view.findViewById(R.id.manual_edit_add);
        manual_edit_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual track takes precedence over POI recording when both could apply.
                if (manual_Recording != null) {
                     SetManualRecordingIcon(manual_Recording.MarkPoint());
                } else if (isPOIRecording()) {
                    StorePoi();
                }
            }
        });

        manual_route_mode = view.findViewById(R.id.manual_route_mode);
        manual_route_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (manual_Recording != null) {
                    int index;
                    index = manual_Recording.toggleMode();
                    UpdateForManualRecMode(index);
                }
            }
        });

        manual_edit_menu = view.findViewById(R.id.manual_edit_menu);
        manual_edit_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveManualRecording();
            }
        });

        cancel_manual_track = view.findViewById(R.id.cancel_manual_track);
        cancel_manual_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Priority: close fragment 1 if it is shown, else ask about deleting the manual
                // track, else toggle POI recording.
                if (fragmentStack.getVisibleFragment() == 1) HideFragment();
                else if (manual_Recording != null) checkDeleteManualTrack();
                else TogglePOIRecording();
            }
        });

        hide_fragment = view.findViewById(R.id.hide_fragment);
        hide_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideFragment();
            }
        });

        // These must be found before setState below, because the step panel callback reads
        // manual_recording_marker on every state change.
        manual_recording_layout = view.findViewById(R.id.manual_recording_layout);
        manual_recording_marker = view.findViewById(R.id.manual_recording_marker);

        poi_recording_layout = view.findViewById(R.id.poi_recording_layout);
        poi_recording_marker = view.findViewById(R.id.poi_recording_marker);

        showSearchInArea(false);

        bind.mapLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  // The legend panel only opens when at least one legend type is selected.
                  if (selectedMapLegendTypes.size() > 0) {
                      ShowFragment(15, true, null);
                  }
            }
        });


        setState(null, R.integer.panel_start);

        bind.mapCurLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the camera target, meaning the map centre under the crosshair, not the
                // GPS position.
                CameraPosition pos = mapboxMap.getCameraPosition();
                double from_lat = pos.target.getLatitude();
                double from_lng = pos.target.getLongitude();

                String latFormat;
                String lngFormat;
                // Any failure in the configured format falls back to plain decimal degrees.
                try {

                    CoordsTransform c = new CoordsTransform();
                    String[] res = (c.Transform(from_lat, from_lng, AppSettings.getInstance().getCoordsFormat()));
                    latFormat = res[0];
                    lngFormat = res[1];
                } catch (Exception e) {
                    // Locale.US keeps a dot as the decimal separator. Example: 45.123456 becomes
                    // "45.12346". Five decimals is about a metre.
                    latFormat = String.format(Locale.US, "%.5f", from_lat);
                    lngFormat = String.format(Locale.US, "%.5f", from_lng);
                }
                // Latitude and longitude are separated by one space.
                String toCopy = latFormat + " " + lngFormat;
                Toast toast = NQToast.makeText(getContext(), getContext().getString(R.string.coord_copied), NQToast.LENGTH_LONG);

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getActivity().getString(R.string.app_name), toCopy);
                clipboard.setPrimaryClip(clip);

                // The toast is shown only after the clipboard has been set.
                toast.show();

            }
        });

        bind.mapCurLoc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ShowCoordsDialog();
                // Consumed, so a long press opens the dialog without also copying the coordinates.
                return true;
            }
        });

        // Runs last, after every view and callback above is in place.
        initFragments(true);

    }
}
