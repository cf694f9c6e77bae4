package lanmelia.ignrando.fragments;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Altitude;
import lanmelia.ignrando.APIS.IGN.Models.AltitudeResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.dialogs.SaveRoute;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.objects.RouteOnMap;
import lanmelia.ignrando.services.ServicesHandler;

public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {
    ActivityMainBinding bind;
    private ImageButton mcurLoc;
    private RouteInfoResult navigationRoute = null;
    private PleaseWaitDialog waitDialogOnShowRoute = null;

    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;

    private fragmentNavRec navigationRecFrag = null;

    private FragmentStack fragmentStack = new FragmentStack(this);


    private ImageView manual_route_mode = null;
    private int rotationMode =0;


    private ManualRecording manual_Recording = null;
    private RelativeLayout poi_recording_layout = null;

    private boolean onDemandPanelChangeFull = false;
    private boolean onDemandPanelChangeDetail = false;

    public interface ITrackLoaded {
        void onTrackLoaded(boolean success);
    }

    /**
     * The setting is stored inverted as a disabled flag; turning GPS off also stops the background
     * service before the location component.
     */
    public void setGPS(boolean gps) {
        DB_Track.setGpsDisabled(!gps);
        ((MainActivity)getActivity()).setGPSOn(gps);
        if (!gps) {
            ServicesHandler.StopService(getActivity().getApplication(),true);
            stopLocationComponent();
        }
        else {
            enableLocationComponent();
        }


        setGPSIcon();
    }

    /**
     * Touching clears the cached altitude; on release it is fetched again only when rotationMode
     * is 0 and the centre altitude setting is on.
     */
    private void setMapTouched(boolean val) {
        mMapTouched = val;
        if (val) {
            lastAltFromAPI = null;
            return;
        }
        if (rotationMode != 0)
            return;
        if (mapboxMap != null && mapboxMap.getCameraPosition()!=null) {

            if (AppSettings.getInstance().getShowCenterAlt()) {

                // On failure or an empty body lastAltFromAPI stays null; on success the position
                // display is refreshed on the UI thread.
                Altitude.getInstance().getAltitudesSingle(mapboxMap.getCameraPosition().target, new Callback<AltitudeResult>() {
                    @Override
                    public void onResponse(Call<AltitudeResult> call, Response<AltitudeResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            lastAltFromAPI = response.body().getElevationSingle();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCurrentPos(null);
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<AltitudeResult> call, Throwable t) {

                    }
                });
            }
        }
    }

    boolean mMapTouched = false;
    int startingRecording = BottomSheetBehavior.STATE_EXPANDED;
    int lastState = 0;


    Double lastAltFromAPI = null;

    private void ShowCoordsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.coord_dialog_title));


        builder.setSingleChoiceItems(CoordsTransform.CoordinatesType.getStrings(getActivity()), AppSettings.getInstance().getCoordsFormat(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().setCoordsFormat(which);
                dialog.dismiss();
                UpdateScale();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }
        );

        builder.create().show();
    }


    private void setPanelHeight() {
        // The last item in the stack is the visible fragment; an empty stack leaves every height
        // unchanged.
        int currentVisibleFragmentPos = fragmentStack.getItems().size()-1;
        if (currentVisibleFragmentPos==-1)
            return;
        int currentVisibleFragmentID = fragmentStack.getItems().get(currentVisibleFragmentPos).getFragmentID();

         // Fragment 11 takes 85% and 13 takes 80% of the window height; the rest are capped at two
         // thirds. Fragment 2 is absent, so it gets no height from here.
         switch (currentVisibleFragmentID) {
             case 0:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentMapTypesFrag);
                 break;
             case 1:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentFragmentStartRec);
                 break;
             case 12:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentRouteResultsFrag);
                 break;
             case 11:
                 this.setHeightInPercent(bind.panelFull.fragmentRouteFiltersFrag,85f);
                 break;
             case 13:
                 this.setHeightInPercent(bind.panelDetail.fragmentRouteDetailsFrag);
                 break;
             case 19:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentGeocodingResult);
                 break;
             case 18:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentPrsInfo);
                 break;
             case 17:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentPartageInfo);
                 break;
             case 14:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentPoiDetailsFrag);
                 break;
             case 16:
                 this.setHeightOnTwoOfThree(bind.panelDetail.fragmentCommune);
                 break;
             case 15:
                 this.setHeightOnTwoOfThree(bind.panelFull.fragmentMapLegend);
                 break;
         }
    }

    private void setHeightInPercent(View view) {
        setHeightInPercent(view,80f);
    }
    private void setHeightInPercent(View view,float percentage) {
        int views_height = view.getMeasuredWidth();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 30 the window bounds are read directly; older versions fill the metrics from
        // the default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        // Example: a 2400 px window at 85% gives 2040 px.
        float cur_height = (displayMetrics.heightPixels*percentage)/100f;
        float real_height = (cur_height);
        view.getLayoutParams().height = (int) real_height;
        view.requestLayout();
    }
    private void setHeightOnTwoOfThree(View view) {
        float views_height = view.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The view keeps its current height up to two thirds of the window: with a 2400 px window
        // the cap is 1600, so 1800 becomes 1600 and 1200 stays 1200.
        float cur_height = ((displayMetrics.heightPixels*2f)/3f);
        if (cur_height<views_height) {
            view.getLayoutParams().height = (int) cur_height;
        }
        else {
            view.getLayoutParams().height = (int) views_height;
        }
        view.requestLayout();
    }
    private void setHeightAccountingForStatusBar(View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int statusBarHeight = ViewUtils.getStatusBarHeightOnCreate(getContext());
        int bottomNavBarHeight = ViewUtils.getNavigationBarHeight(getContext());

        // Example: 2400 px window, 72 px status bar and 144 px navigation bar give 2184 px.
        float cur_height = (displayMetrics.heightPixels-statusBarHeight-bottomNavBarHeight);
        view.getLayoutParams().height = (int) cur_height;
        view.requestLayout();
    }

    void setState(BottomSheetBehavior<LinearLayout> behavior,int state) {

        // lastState keeps the state the caller asked for, before the fragment-based override
        // below, so isCurrentTransitionState compares against the request and not the applied
        // state.
        lastState = state;

        if (state == R.integer.panel_start) {
            Log.d("PANEL", "Set panelState " + state);

            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
            bind.panelFull.getRoot().setVisibility(View.GONE);
            bind.panelDetail.getRoot().setVisibility(View.GONE);
            setPanelState(MainActivity.bottomSheetBehaviorPanelStep, BottomSheetBehavior.STATE_HIDDEN);
            setPanelState(MainActivity.bottomSheetBehaviorPanelFull, BottomSheetBehavior.STATE_HIDDEN);
            setPanelState(MainActivity.bottomSheetBehaviorPanelDetail, BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        else if (behavior ==MainActivity.bottomSheetBehaviorPanelStep) {

            Log.d("PANEL", "Step : Set panelState " + state);
            MainActivity.bottomSheetBehaviorPanelStep.setPeekHeight(getNavFragmentPeekHeight());
            bind.panelStep.getRoot().setVisibility(View.VISIBLE);
                    bind.panelFull.getRoot().setVisibility(View.GONE);
                bind.panelDetail.getRoot().setVisibility(View.GONE);
        }

        else if (behavior ==MainActivity.bottomSheetBehaviorPanelFull && state == BottomSheetBehavior.STATE_HIDDEN) {
            Log.d("PANEL", "Full :Set panelState " + state);
            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
            bind.panelDetail.getRoot().setVisibility(View.GONE);
            bind.panelFull.getRoot().setVisibility(View.VISIBLE);
        }
        else if (behavior ==MainActivity.bottomSheetBehaviorPanelDetail && state==BottomSheetBehavior.STATE_HIDDEN) {
            Log.d("PANEL", "Detail :Set panelState " + state);
            bind.panelStep.getRoot().setVisibility(View.INVISIBLE);
            bind.panelDetail.getRoot().setVisibility(View.VISIBLE);
            bind.panelFull.getRoot().setVisibility(View.GONE);
        }


        // The panel opens fully unless the visible fragment asks for another state
        int visibleFragment = fragmentStack.getVisibleFragment();
        // The state passed in only picks which panel is shown above; from here the applied state
        // is chosen by the visible fragment, and only fragments 13 and 2 change it from expanded.
        state = BottomSheetBehavior.STATE_EXPANDED;
        if (visibleFragment == 13) {
            MainActivity.bottomSheetBehaviorPanelDetail.setFitToContents(false);
            MainActivity.bottomSheetBehaviorPanelDetail.setPeekHeight(275);
            state = BottomSheetBehavior.STATE_HALF_EXPANDED;

        }
        else if (visibleFragment == 16) {
            MainActivity.bottomSheetBehaviorPanelDetail.setFitToContents(true);
            MainActivity.bottomSheetBehaviorPanelDetail.setPeekHeight(220);

        }
        else if (visibleFragment == 2) {

            // For fragment 2 the step panel is always the one driven, whatever behavior was passed
            // in.
            behavior = MainActivity.bottomSheetBehaviorPanelStep;
            MainActivity.bottomSheetBehaviorPanelStep.setPeekHeight(getNavFragmentPeekHeight());

            if (startingRecording == BottomSheetBehavior.STATE_COLLAPSED) {
                moveSlightTopMapUI();
            }
            else resetMovedMapUI();

            // navigationRecFrag must already exist when fragment 2 is visible; the stats tab is
            // forced unless its mode is 1 or 3.
            if (navigationRecFrag.getMode() != 1 && navigationRecFrag.getMode() != 3)
                navigationRecFrag.setSelectedTab(2);
            state = startingRecording;

        }

            setPanelState(behavior, state);


    }

    public int getNavFragmentPeekHeight() {
        boolean gestures = DisplayUnitsConvert.isUserUsesGestures();
        // pad_y grows as zoomFactor drops below 0.9: at 0.45 it is (0.45*35)/0.9 = 17.5, cast to
        // 17, giving 67 dp; at 0.9 it is 0, and above 0.9 it goes negative.
        int pad_y = (int) (((0.9 - DisplayUnitsConvert.zoomFactor()) * 35) / 0.9);
        DisplayUnitsConvert.Dp2PixelsY(gestures ? 60f : 66f);
        // With gesture navigation the peek is a flat 50 dp and pad_y is ignored.
        if (gestures) {
            return (int) DisplayUnitsConvert.Dp2Pixels(50f);
        } else {
            return (int) DisplayUnitsConvert.Dp2Pixels((float) (50 + pad_y));
        }
    }

    public void checkShowFromUrl() {
        int idToShow = ( (MainActivity) getActivity() ).getRouteToShowOnLoad();
        // An id of 0 means nothing to show. The id is cleared only when the route opens, so a
        // failed attempt is retried on the next call.
        if (idToShow != 0) {
            // The wait dialog is created once and reused across calls; on failure it is dismissed
            // and dropped so the next attempt shows a new one.
            if (waitDialogOnShowRoute == null) {
                waitDialogOnShowRoute = new  PleaseWaitDialog(getContext());
                waitDialogOnShowRoute.show();
            }
            if (ShowRouteFromUrl(idToShow)) {
                ((MainActivity) getActivity()).setRouteToShowOnLoad(0);
            } else {
                NQToast.makeText(getContext(),getContext().getString(R.string.login_to_view_description),NQToast.LENGTH_LONG).show();
                waitDialogOnShowRoute.dismiss();
                waitDialogOnShowRoute = null;
            }
        }
        idToShow = ( (MainActivity) getActivity() ).getPoiToShowOnLoad();
        if (idToShow != 0) {
            // A POI that fails to open keeps its id and shows no message.
            if (ShowPoiFromUrl(idToShow)) {
                ((MainActivity) getActivity()).setPoiToShowOnLoad(0);
            }

        }

    }

    private int dpToPixels(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 2.625 is 7.875, plus
        // 0.5 truncates to 8.
        return (int) (dp * (getContext().getResources().getDisplayMetrics().density) + 0.5f);
    }

    private void setPanelState(BottomSheetBehavior<LinearLayout> MbehaviorPanel, int behaviorState) {
        Log.d("PANEL", "setPanelState " + behaviorState);
        // Posting to the main looper with a 1 ms delay runs the change after the current call
        // returns, so several setState calls in a row apply in order and never inside the caller's
        // own layout pass.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Heights are only recalculated when a full or detail panel is opening; the step
                // panel keeps its peek height.
                if ((behaviorState == BottomSheetBehavior.STATE_EXPANDED || behaviorState == BottomSheetBehavior.STATE_HALF_EXPANDED) && MbehaviorPanel!=MainActivity.bottomSheetBehaviorPanelStep)
                    setPanelHeight();
                // A panel that cannot hide is collapsed instead, and the isHideable check below
                // keeps HIDDEN from ever reaching it.
                if (!MbehaviorPanel.isHideable() && behaviorState == BottomSheetBehavior.STATE_HIDDEN) {
                    MbehaviorPanel.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }

                if (MbehaviorPanel == MainActivity.bottomSheetBehaviorPanelFull) {
                    // The flag is raised before setState below, so it is already set while the
                    // requested change is applied.
                    onDemandPanelChangeFull = true;

                } else if (MbehaviorPanel == MainActivity.bottomSheetBehaviorPanelDetail) {
                    onDemandPanelChangeDetail = true;
                }


                if (MbehaviorPanel.isHideable()) {
                    MbehaviorPanel.setState(behaviorState);
                }
            }}, 1);
    }

    /**
     * Compares with the last requested state, not the one finally applied.
     */
    boolean isCurrentTransitionState(int state) {
        return lastState==state;
    }


    /**
     * The hidden fragment goes first, then the route is remembered as the last navigation track;
     * StopNavigation resets that id to 0.
     */
    public void StartNavigation(RouteInfoResult routeInfoResult) {
        HideFragment();
        navigationRoute = routeInfoResult;
        AppSettings.getInstance().setLastNavigationTrack(navigationRoute.getObjet().getId());
        RouteOnMap rom = layersManager.getMapObject(LayersManager.Layer.RECORDING).getPolylineFromMap(navigationRoute.getObjet().getId());
        if (rom!=null)
            rom.setDisplay_mode(getContext(),6);
        ShowFragment(2,false, routeInfoResult);
        // Expanding after 100 ms lets ShowFragment set up the step panel first.
        new Handler(Looper.getMainLooper()).postDelayed( new Runnable() {

        @Override
        public void run() {
            Log.d("PANEL","Step:forceShow ");

            MainActivity.bottomSheetBehaviorPanelStep.setState( BottomSheetBehavior.STATE_EXPANDED );

        }
    }, 100);

    }

    public void setNavPanelExpanded() {
        // startingRecording is read by setState when fragment 2 becomes visible; collapsed also
        // shifts the map UI up.
        startingRecording = BottomSheetBehavior.STATE_EXPANDED;
    }

    public void showStatsLabel() {
        navigationRecFrag.setSelectedTab(2);
    }

    public void StopNavigation() {
        if (navigationRoute!=null) {
            RouteOnMap rom = layersManager.getMapObject(LayersManager.Layer.RECORDING).getPolylineFromMap(navigationRoute.getObjet().getId());
            if (rom != null)
                rom.setDisplay_mode(getContext(), -6);
        }
        AppSettings.getInstance().setLastNavigationTrack(0);
        navigationRoute = null;
        HideNavigation(true);

    }


    boolean isPOIRecording() {
        // poi_recording_layout must be set before this is called.
        return (poi_recording_layout.getVisibility()==View.VISIBLE);
    }

    public void setCurlocationVisiblity(int visiblity) {
        mcurLoc.setVisibility(visiblity);
    }



    private void UpdateForManualRecMode(int mode) {
        int bkg;
        int msg;
        if (mode == R.drawable.ic_act_cat_a_pied) {
            msg = R.string.pedestrian_routing;
            bkg = R.drawable.button_background_manul_rec_pedest;
        } else if (mode == R.drawable.ic_act_cat_moteur) {
            msg = R.string.motor_veh_routing;
            bkg = R.drawable.button_background_manul_rec_driving;
        } else if (mode == R.drawable.icon_route_manual) {
            msg = R.string.manual_input;
            bkg = R.drawable.button_background_manul_rec_none;
        } else {
            msg = -1;
            bkg = -1;
        }
        manual_route_mode.setImageDrawable(getContext().getDrawable(mode));
        manual_route_mode.setBackground(getContext().getDrawable(bkg));

        NQToast.makeText(getContext(),getContext().getString(msg),NQToast.LENGTH_SHORT).show();

    }

    private void SaveManualRecording()
    {
        // An invalid recording ends manual mode without offering the save dialog.
        if (manual_Recording.isInvalid()) {
            ToggleManualRecording(true);
            return;
        }
        SaveRoute routeDialog = new SaveRoute(getContext(),manual_Recording.getStartingDBTrack(), R.string.title_manual_recording_ended, (saveRouteObj, result, attachments_received) -> {
            // Result 1 saves and result 2 saves then uploads; any other result leaves the
            // recording untouched.
            if (result==1 || result==2) {
                DB_Track route = manual_Recording.toDBTrack();
                route.setColor(saveRouteObj.getColorSelected());
                route.setName(saveRouteObj.getText());
                route.setDesc(saveRouteObj.getDesc());
                route.setDuration(saveRouteObj.getDuration());
                route.setActivityCode(saveRouteObj.getActivityCode());
                route.setDifficulty(saveRouteObj.getDifficulty());
                route.setState(1);
                // The track is added to the map only when the recording did not start from an
                // existing track.
                if (manual_Recording.getStartingDBTrack()==null)
                    AddTrack(route,false,true, new ITrackLoaded() {
                        @Override
                        public void onTrackLoaded(boolean success) {
                        }
                    });
                route.Save();
                ArrayList<DB_Images> images_pois = new ArrayList<DB_Images>();
                if (attachments_received!=null && attachments_received.length>0) {
                    int pos = 0;
                    for (Object object : attachments_received) {
                        if (object instanceof Bitmap) {//Images
                            Bitmap image = (Bitmap) object;
                            DB_Images imgs = DB_Images.FromBitmap(getContext(), image,
                                    -route.getId(), 10, pos);
                            if (imgs!=null)
                                images_pois.add(imgs);
                            // The bitmap is recycled right after conversion and must not be used
                            // afterwards.
                            image.recycle();
                        }
                        // pos counts every attachment, bitmap or not, so each image keeps its
                        // index in the original array.
                        pos++;
                    }

                }



                ToggleManualRecording(true);
                //Start Calculating Altitude Stuff.
                List<LatLng> points = route.getPointsAsLatLng(false);
                // Altitude lookup starts at pass 0 after the recording mode is closed.
                UpdateAltitude(route,points,0);
                if (result==2) {
                    UploadTrack(route);
                }
            }

        });
        routeDialog.setForceShowEdit(true);
        routeDialog.setCancelable(true);
        routeDialog.setMainActivity((MainActivity)getActivity());
        routeDialog.show();

    }


    public void UpdateAltitude(DB_Track route, List<LatLng> points, int nbre_pass) {
        // The short form passes null as the fourth argument.
        UpdateAltitude(route,points,nbre_pass,null);
    }

}
