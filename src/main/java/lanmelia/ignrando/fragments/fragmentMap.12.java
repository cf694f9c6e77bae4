package lanmelia.ignrando.fragments;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.GpsUtils;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.Power;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.markers.CurrentLocationMarker;
import lanmelia.ignrando.objects.AnglesNormalizer;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.objects.RouteOnMap;
import lanmelia.ignrando.services.FusedLocationService;
import lanmelia.ignrando.services.GPSManager;

public class fragmentMap  implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener{

    ActivityMainBinding bind;
    //Map
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;
    int startingRecording=3;

    //fragments
    private fragmentStartRec fragmentStartRec = null;
    private fragmentNavRec navigationRecFrag = null;
    private RouteOnMap acttivePolyline = null;

    //Location
    private Location lastLocationFused = null;
    private Location lastLocationGPS = null;
    private Location lastLocationUsed = null;
    private FragmentStack fragmentStack = new FragmentStack(this);
    //User interface
    private LinearLayout searchLL;
    private ImageView imgCompass = null;
    private ImageButton mcurLoc;
    private LatLngBounds lastViewRange = null;
    private ImageView map_lic_image = null;
    private TextView map_lic_name = null;
    //Map current position
    private int rotationMode = 0; //0 -> no rotation, 1 follow user location, 2 rotate wiTh user location
    private float lastAngle = 0;

    private ViewGroup manual_edit_controls = null;
    private Button manual_edit_add = null;
    private ImageButton cancel_manual_track = null;
    private ImageView mrec_image;
    private ManualRecording manual_Recording = null;

    private RelativeLayout manual_recording_layout=null;

    private ImageView manual_recording_marker=null;
    private RelativeLayout poi_recording_layout=null;

    private long lastFollowingFetchRequest =-1;
    public LatLng getGpsLatLng(){
        if (GPSManager.getLocation() != null) {
            return new LatLng(GPSManager.getLocation().getLatitude(), GPSManager.getLocation().getLongitude());
        }
        // With no fix this returns 0,0, which callers cannot tell apart from a real position at
        // 0,0.
        return new LatLng(0, 0);
    }

    /**
     * Setting 0 uses the GPS fix, 1 the fused fix, and 2 whichever the fused service last used.
     * Any other value, or no fix, gives 0.
     */
    public double getGpsAltitude()
    {
        Location location = null;
        switch (AppSettings.getInstance().getUseGPSAltOnly()) {
            case 0:
                location = lastLocationGPS;
                break;
            case 1:
                location = lastLocationFused;
                break;
            case 2:
                if (FusedLocationService.isLastUsedFusedAlt()){
                    location = lastLocationFused;
                }else{
                    location = lastLocationGPS;
                }
                break;
        }
        if (location != null){
             // The geoid correction is subtracted and the result clamped at 0, e.g. 120 m with a
             // 50 m correction gives 70 m. Heights below sea level read 0.
             return Math.max(location.getAltitude()-GPSManager.getGeoIdCorrection(), 0);
        }
        return 0;
    }
    private CurrentLocationMarker currentLocationMarker = null;
    public LatLngBounds getVisibleRegion(){
        return lastViewRange;
    }

    /**
     * Fused fixes are copied into one reused Location; GPS fixes go through LocationGPSUpdated.
     */
    public void LocationUpdated(Location location, boolean gps)
    {
        if (!gps) {
            if (lastLocationFused == null) {
                lastLocationFused = new Location(location);
            } else {
                lastLocationFused.set(location);
            }
        } else {
            // The first GPS fix seeds lastLocationGPS from GPSManager, so LocationGPSUpdated
            // always has a previous fix for bearing and speed.
            if (lastLocationGPS == null) {
                lastLocationGPS = new Location(GPSManager.get_lastLocationGPS());
            }
            LocationGPSUpdated(location);
        }
        // Runs for both sources, so GPS fixes also move the marker, the track and the camera.
        LocationFusedUpdated();
    }

    public void LocationGPSUpdated(Location location)
    {
        int bearing = 0;
        if (location.hasBearing()){
            // Adding 360 before the modulo keeps the result in 0..359, e.g. -30 becomes 330.
            bearing = (((int)(location.getBearing()+360))%360);
        }else{
            // With no bearing on the fix, the bearing is taken from the previous GPS fix;
            // bearingTo gives -180..180, so -90 becomes 270.
            bearing = (Math.round(lastLocationGPS.bearingTo(location))+360)%360;
        }

        // Compute speed when the fix has none
        if (!location.hasSpeed()) {
            double deltaDist = lastLocationGPS.distanceTo(location);
            double deltaTime = (location.getTime() - lastLocationGPS.getTime()) / 1000.;
            if (deltaTime > 0) {
                location.setSpeed((float) (deltaDist / deltaTime));
            }
        }
        // This overwrite must stay after the bearing and speed steps, because both read the
        // previous fix held in lastLocationGPS.
        lastLocationGPS.set(location);

        UpdateAngle(bearing, false);
    }


    public void LocationFusedUpdated()
    {
        // A move under 1e-5 degrees (about 1.1 m of latitude) is ignored. The marker is still
        // re-shown if it was hidden.
        if ((lastLocationUsed != null) &&
                (Math.abs(lastLocationUsed.getLatitude() - GPSManager.getLocation().getLatitude()) < 1.0E-5) &&
                (Math.abs(lastLocationUsed.getLongitude() - GPSManager.getLocation().getLongitude()) < 1.0E-5)) {
            if (currentLocationMarker != null && !currentLocationMarker.isVisible()){
                if (layersManager != null && layersManager.getMapStyle()!=null){
                    checkCurLocationMarker(layersManager.getMapStyle(), true);
                }
            }
            return;
        }
        // Keeps the object returned by GPSManager.getLocation(), not a copy.
        lastLocationUsed =  GPSManager.getLocation();

        if (currentLocationMarker != null && currentLocationMarker.isVisible()){
            LatLng markerLocation =
                    new LatLng(GPSManager.getLocation().getLatitude(), GPSManager.getLocation()
                            .getLongitude());
            currentLocationMarker.setLocation(markerLocation);
        }else if (layersManager != null && layersManager.getMapStyle()!=null){
            checkCurLocationMarker(layersManager.getMapStyle(), true);
        }
        // Points are added only while a recording exists, is not paused and the map is ready. The
        // polyline is created on first use.
        if (DB_Track.getLastRecording() != null) {
            if (!DB_Track.isRecordingPaused()) {
                if (mapboxMap != null) {
                    LatLng mll = getGpsLatLng();
                    if (acttivePolyline != null && acttivePolyline.getOutLine()!= null) {
                        acttivePolyline.AddPt(mll, DB_Track.getLastRecording());
                    } else {
                        acttivePolyline = AddTrack(DB_Track.getLastRecording(), true, true, null);
                    }
                }
            }
        }
        // The camera follows only while the visible fragment index is below 11. In follow mode, -1
        // is passed instead of the angle.
        if (rotationMode != 0 && fragmentStack.getVisibleFragment() < 11 ) {
            double aAngle =  (rotationMode == 2) ? lastAngle : -1;
            centerMap(getGpsLatLng(), aAngle, -1, 500);
            if (rotationMode == 2){
                updateAngleMarker();
            }
        }
        if (navigationRecFrag!=null) {
            navigationRecFrag.OnNewLocation(GPSManager.getLocation());
        }

            if (IGNConfiguration.getCustomer_info() != null) {
                //a user is logged, check if followed positions should be fetched
                if (Network.isConnected()) {
                    if (Network.isNetworkAvailable(getContext(), false, false)) {
                        if (IGNConfiguration.followingClients != null && IGNConfiguration.followingClients.length > 0) {
                            if (AppSettings.getInstance().getReportingFollowingEnabled() == 1) {
                                // The period setting is in seconds. The timestamp starts at -1, so
                                // the first check always passes.
                                if ((System.currentTimeMillis()-lastFollowingFetchRequest) >= AppSettings.getInstance().getReportingFollowingPeriod() * 1000L){
                                    // The time is stored before the request, so a failed fetch
                                    // also waits a full period.
                                    lastFollowingFetchRequest = System.currentTimeMillis();

                                    if (AppSettings.getInstance().getReportingAutoDisOption() > 0 && AppSettings.getInstance().getReportingStarted() > 0) {
                                        // The auto-disable option is in minutes, e.g. 30 gives
                                        // 1,800,000 ms after reporting started.
                                        long autoDisInMs = (AppSettings.getInstance().getReportingAutoDisOption() * 60 * 1000L) ;
                                        if ((System.currentTimeMillis() - AppSettings.getInstance().getReportingStarted()) > autoDisInMs) {
                                            //interval is passed, switch off report next reports
                                            AppSettings.getInstance().setReportingFollowedEnabled(0);
                                            //update icon and show notification if enabled
                                            ((MainActivity)getActivity()).StartStopReportingService(false, false);
                                            //update "following" user location on map
                                            updateCurrentPos(null);
                                            // Returning here skips the fetch. The position shown
                                            // is refreshed just above.
                                            return;
                                        }
                                    }
                                    Client.getInstance().getFollowed(new Callback<PositionPartageVisible>() {
                                        @Override
                                        public void onResponse(Call<PositionPartageVisible> call, Response<PositionPartageVisible> response) {
                                            loadFollowing();
                                        }

                                        @Override
                                        public void onFailure(Call<PositionPartageVisible> call, Throwable t) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        updateCurrentPos(null);
    }


    private void rotateMap(float angle){
        if (GPSManager.getLocation() != null) {
            centerMap(getGpsLatLng(), angle, -1, 200);
        }else{
            centerMap(null, angle, -1, 200);
        }
    }

    public float getLastAngle()
    {
        return lastAngle;
    }

    /**
     * Set at construction, so angle updates in the first 500 ms are ignored.
     */
    private long lastAngleUpdate = System.currentTimeMillis();
    public void UpdateAngle(float angle, boolean fromCompass)
    {
        double speed = 0 ;
        if (lastLocationGPS!=null){
            if (lastLocationGPS.hasSpeed()){
                speed = lastLocationGPS.getSpeed();
            }
        }

        float localAngle  = AnglesNormalizer.getInstance().NormalizeAngle(angle, fromCompass, speed);

        // Redraws only when the angle moves by more than 1 degree and over 500 ms have passed,
        // e.g. 10.0 to 10.8 is ignored.
        boolean shouldRedraw = ((localAngle != lastAngle) && (System.currentTimeMillis()-lastAngleUpdate>500) && (Math.abs(lastAngle-localAngle)> 1));
        if (shouldRedraw){
            lastAngle = localAngle;
            lastAngleUpdate = System.currentTimeMillis();
            updateAngleMarker();
        }
        if ((shouldRedraw ) && (rotationMode == 2) && fragmentStack.getVisibleFragment() < 11  ) {
            // The camera move runs on the UI thread. It rotates to lastAngle as read when the
            // runnable executes, while the log shows the raw angle.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("fragmentMap", "Angle Changed Rotate Map isCompass= " + fromCompass + " angle=" + angle);
                    rotateMap(lastAngle);
                }
            });
        }
    }

    public void UpdataAngleAccuracy(int acc)
    {
        if ((currentLocationMarker != null)&&(currentLocationMarker.isVisible()))
        {
            currentLocationMarker.setAngleAccuracy(acc);
        }
    }

    private void StartRecording()
    {
        StartRecording(true);
    }

    public void gpsEnabled(boolean enabled)
    {
        if (mapboxMap != null){
            ShowCurrentLocation(enabled);
        }

        setGPSIcon();
    }

    public void onTimerTick()
    {
        //update location since we will not receive new ones
        if (navigationRecFrag != null) {
            // With no new fixes, the last GPS fix is passed again, which may be null before the
            // first fix.
            navigationRecFrag.OnNewLocation(lastLocationGPS);
        }
    }

    private void StartRecording(boolean createTrack)
    {
        StartRecording(createTrack, false);
    }

    /**
     * Order: notification permission, then location on, then Doze, then battery saving. When
     * location is off, the user is asked once and the retry passes checkGPS=true. If it is still
     * off on that retry, nothing starts.
     */
    private void StartRecording(boolean createTrack, boolean checkGPS){
        MainActivity ctx = (MainActivity) getActivity();
        if (!ctx.checkNotificationPermission()) return;

        if (!ctx.isLocationEnabled()) {
            if (!checkGPS) {
                GpsUtils gpsUtils = new GpsUtils(getActivity());
                gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        if (isGPSEnable) {
                            StartRecording(createTrack, true);
                        }
                    }
                });
                return;
            }
        }else{
            // A true result proceeds at once. Otherwise the listener proceeds only when
            // enabled_not_handled is true.
            if (Power.CheckDoseMode(getActivity(), new Power.IPowerOptionListener() {
                @Override
                public void OnResult(boolean enabled_not_handled) {
                    if (enabled_not_handled) {
                        CheckBatterySaving(createTrack, false);
                    }
                }
            })) {
                CheckBatterySaving(createTrack, false);
            }
        }
    }

    /**
     * Recording starts on both paths; the listener ignores its argument.
     */
    private void CheckBatterySaving(boolean createTrack, boolean forcePrompt){
        if( Power.CheckPowerSaving(getActivity(),forcePrompt, new Power.IPowerOptionListener() {
            @Override
            public void OnResult(boolean enabled_not_handled) {
                StartRecordingInt(createTrack);
            }
        })){
            StartRecordingInt(createTrack);
        }
    }

    /**
     * Priority: GPS off, then location disabled or no permission, then the icon for rotationMode.
     */
    public void setGPSIcon()
    {
        int resId = -1;
        MainActivity ctx = (MainActivity) getActivity();
        if (!ctx.isGpsOn()){
            resId = R.drawable.icon_gps_off;
        }else{
            if (!(ctx.isLocationEnabled()) || !ctx.CheckGPSPermission(false, false)){
                resId = R.drawable.icon_gps_quest;
            }else{
                switch(rotationMode){
                    case 0:
                        resId = R.drawable.icon_gps_not_fixed;
                        break;
                    case 1:
                        resId = R.drawable.icon_gps_fixed;
                        break;
                    case 2:
                        resId = R.drawable.icon_compass_mode;
                        break;
                    default:
                        resId = R.drawable.icon_location;
                }
            }
        }
        mcurLoc.setImageDrawable(getContext().getDrawable(resId));

        checkCurLocationMarker();
    }

    /**
     * A failed guard returns without recording. When GPS is off, setGPS(true) is called and
     * recording is not started in this call.
     */
    private void StartRecordingInt(boolean createTrack){
        MainActivity ctx = (MainActivity) getActivity();
        if (!ctx.isGpsOn()){
            setGPS(true);
            return;
        }
        if (!(ctx.isLocationEnabled()) || !ctx.CheckGPSPermission(false, true)) {
            setGPSIcon();
            return;
        }
        if (!ctx.checkNotificationPermission()) {
            setGPSIcon();
            return;
        }

        startingRecording = 3;
        mrec_image.setVisibility(View.VISIBLE);
        mrec_image.setImageResource(R.drawable.rec_dot);
        // An existing recording is kept; a new track is created only when none is active.
        if ((createTrack)&&(DB_Track.getLastRecording() == null)) {
            DB_Track.setLastRecording(new DB_Track(), false);
        }
        ((MainActivity)getActivity()).checkScreenOn(-1);
        HideFragment();
        ((MainActivity)getActivity()).UpdateGPSNotification(true);
        // After 300 ms this switches to fragment 2. fragmentStartRec and navigationRecFrag must be
        // set by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentStartRec.enableGPSRec(false);
                ShowFragment(2, false, null);
                navigationRecFrag.OnNewLocation(lastLocationGPS);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 200);
                }
        }, 300);
    }
    public void ToggleRecording()
    {

        if (DB_Track.getLastRecording() == null) {
            StartRecording();
        }else{
            EndTrackRecording(null);
        }
    }



    void setManualRecordingButtons(boolean enable){
        int visibility = enable?View.VISIBLE : View.GONE;
            int visibility2 = enable ? View.INVISIBLE : View.VISIBLE;
            bind.zoomIn.setVisibility(visibility);
            bind.zoomOut.setVisibility(visibility);
            // INVISIBLE rather than GONE keeps the add button frame's space in the layout.
            bind.frameAddbutton.setVisibility(visibility2);

    }

    public void EditTrack(DB_Track track)
    {
        manual_edit_controls.setVisibility(View.VISIBLE);
        map_lic_image.setVisibility(View.GONE);
        // Each edit gets a new ManualRecording bound to the tracks layer; orientation stays locked
        // until the edit ends.
        map_lic_name.setVisibility(View.GONE);
        manual_Recording = new ManualRecording(getActivity(), layersManager.getMapObject(LayersManager.Layer.TRACKS), track);
        ((MainActivity)getActivity()).setLockOrientation(true);
        manual_Recording.setDistanceText(bind.manualRecDist);
        manual_recording_layout.setVisibility(View.VISIBLE);
        manual_edit_add.setVisibility(View.VISIBLE);
        cancel_manual_track.setVisibility(View.VISIBLE);
        UpdateForManualRecMode(manual_Recording.getDrawingMode());
        SetManualRecordingIcon(R.drawable.manual_track_cross);
        imgCompass.setVisibility(View.GONE);
        searchLL.setVisibility(View.GONE);
        // The track's drawn polyline uses the negated id. It is removed while ManualRecording
        // draws the edit, and reloadTrack restores it on forced stop.
        layersManager.deletePolylineFromMap(-track.getId());
        // The camera padding is reset 300 ms later, after the layout changes above.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mapboxMap.easeCamera( CameraUpdateFactory.paddingTo(0,0,0,0));
            }
        }, 300);

        SetManualRecordingIcon(manual_Recording.MoveNext(1));
        setManualRecordingButtons(true);
    }
    public void ToggleManualRecording(boolean forcestop){
        if (manual_Recording == null) {
            // Starting a manual track while in navigation mode needs a network connection.
            if (isInNavigationMode() && !Network.isNetworkAvailable(getContext())) {
                NQToast.makeText(getActivity(), R.string.network_required, NQToast.LENGTH_LONG).show();
                return ;
            }
            manual_edit_controls.setVisibility(View.VISIBLE);
            map_lic_image.setVisibility(View.GONE);
            map_lic_name.setVisibility(View.GONE);
            manual_Recording = new ManualRecording(getActivity(), layersManager.getMapObject(LayersManager.Layer.TRACKS));
            ((MainActivity)getActivity()).setLockOrientation(true);
            manual_Recording.setDistanceText(bind.manualRecDist);
            manual_recording_layout.setVisibility(View.VISIBLE);;
            manual_edit_add.setVisibility(View.VISIBLE);
            cancel_manual_track.setVisibility(View.VISIBLE);
            UpdateForManualRecMode(manual_Recording.getDrawingMode());
            SetManualRecordingIcon(R.drawable.manual_track_cross);
            HideFragment();
            imgCompass.setVisibility(View.GONE);
            searchLL.setVisibility(View.GONE);
            ShowHideNavigationBar(false);
            setManualRecordingButtons(true);
        } else {
            // Without forcestop the track is saved. With forcestop it is discarded, and an edited
            // track is reloaded from the database.
            if (!forcestop) {
                SaveManualRecording();
            }else {
                map_lic_image.setVisibility(View.VISIBLE);
                map_lic_name.setVisibility(View.VISIBLE);
                searchLL.setVisibility(View.VISIBLE);
                imgCompass.setVisibility(View.VISIBLE);
                manual_edit_controls.setVisibility(View.GONE);
                manual_edit_add.setVisibility(View.GONE);
                cancel_manual_track.setVisibility(View.GONE);
                manual_Recording.dispose();
                if (manual_Recording.getStartingDBTrack() != null) {
                    reloadTrack(manual_Recording.getStartingDBTrack().getId());
                }
                manual_Recording = null;
                setManualRecordingButtons(false);
                ((MainActivity) getActivity()).setLockOrientation(false);
                SetManualRecordingIcon(0);
                // With no fragments the map leaves floating mode. Otherwise the fragment is hidden
                // unless 1 or 2 is the one showing.
                if (fragmentStack.getFragmentsCount() == 0) {
                    setfloating(false);
                } else {
                    if (!((fragmentStack.getVisibleFragment() == 2)||(fragmentStack.getVisibleFragment() == 1))) {
                        HideFragment();
                    }
                }
                ShowHideNavigationBar(true);
            }
        }
    }

    public void TogglePOIRecording()
    {
        if (!isPOIRecording()){
            map_lic_image.setVisibility(View.GONE);
            map_lic_name.setVisibility(View.GONE);
            poi_recording_layout.setVisibility(View.VISIBLE);
            manual_recording_marker.setVisibility(View.GONE);
            manual_edit_add.setVisibility(View.VISIBLE);
            // The add button is raised 57 dp in POI mode and reset to 0 on exit.
            float translation = DisplayUnitsConvert.Dp2Pixels(57);
            manual_edit_add.setTranslationY(-translation);
            cancel_manual_track.setVisibility(View.VISIBLE);
            HideFragment();
            imgCompass.setVisibility(View.GONE);
            searchLL.setVisibility(View.GONE);
        }else {
            map_lic_image.setVisibility(View.VISIBLE);
            map_lic_name.setVisibility(View.VISIBLE);
            searchLL.setVisibility(View.VISIBLE);
            imgCompass.setVisibility(View.VISIBLE);
            manual_edit_add.setVisibility(View.GONE);
            manual_edit_add.setTranslationY(0);
            cancel_manual_track.setVisibility(View.GONE);
            poi_recording_layout.setVisibility(View.GONE);
            manual_recording_marker.setVisibility(View.VISIBLE);
            // Fragments 1 and 2 stay visible when leaving POI mode; any other is hidden.
            if (fragmentStack.getVisibleFragment() == 2 || (fragmentStack.getVisibleFragment() == 1)) {
            }else{
                HideFragment();
            }
            ShowHideNavigationBar(true);

        }

    }

}
