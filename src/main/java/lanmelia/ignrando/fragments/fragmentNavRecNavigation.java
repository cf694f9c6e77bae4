/*
 * Shows a route being followed as an elevation profile and warns when the current position strays
 * from it. DisplayRoute builds one graph point per trace point, with cumulative distance on X and
 * altitude on Y, and stores each segment's heading on its trace point. updateLocation then matches
 * each new fix to the nearest point heading the same way. It either moves the graph cursor there
 * or shows the away-from-route banner and calls PlayWarning. The mute flag and the active route
 * live in the NavigationPlayback singleton, so a recreated view picks them up again in
 * onMainViewCreated.
 */
package lanmelia.ignrando.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DataPointObject;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.objects.NavigationPlayback;
import lanmelia.ignrando.views.CustomRelativeLayout;

/**
 * The hosting context must be a MainActivity, because getActivity casts to it for every map and
 * service call.
 */
public class fragmentNavRecNavigation extends CustomRelativeLayout {
    GraphView graph = null;
    /**
     * Anchor of the current touch gesture, used to decide whether the parent may take the gesture
     * over for scrolling.
     */
    private float graphTouchX=0;
    private float graphTouchY=0;
    /**
     * True while a finger is on the graph; updateLocation skips fixes and point taps are only
     * acted on while it is set.
     */
    private boolean isGraphTouched=false;
    private RouteInfoResult lastResult = null;
    TextView btnClose = null;
    ImageView btnMuteSound = null;

    TextView route_description = null;
    TextView routeDistance = null;
    TextView showRouteDescription = null;

    ImageButton actionsButton = null;

    LineGraphSeries<DataPoint> dataSeries = null;
    /**
     * DataPointObject entries in trace order, each with x = cumulative distance, y = altitude, its
     * index and its trace point; null until the first DisplayRoute, which makes updateLocation a
     * no-op.
     */
    ArrayList<DataPoint> dataPoints = null;
    LinearLayout ll_away_from_route = null;

    Vibrator vibrator = null;

    /**
     * Total route length, the sum of segment lengths computed in DisplayRoute; DistanceLabel
     * subtracts from it to show what remains.
     */
    double maxDistance = 0;
    private String lastInfo="";

    /**
     * Time of the last warning, or 0 when none has been given for the current route; DisplayRoute
     * resets it.
     */
    long lastPlayed=0;
    MediaPlayer warningMP3 = null;

    boolean isVisible = false;
    boolean isMuted = false;

    public fragmentNavRecNavigation(Context context) {
        super(context);
    }

    public fragmentNavRecNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentNavRecNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isFragmentVisible() {
        return isVisible;
    }

    public void setFragmentVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * Reads the out-of-route option. Option 1 allows only the first warning per route, option 2
     * allows one after more than 30000 ms since the last, and option 3 allows every call; any
     * other value suppresses warnings.
     */
    private boolean shouldPlay() {
        switch(AppSettings.getInstance().getOutOfRouteOption()){
            case 1: //Play once
                return lastPlayed == 0;
            case 2: //Play every 30 s
                return (System.currentTimeMillis() - lastPlayed) > 30000;
            case 3: //Play when out-of-route
                return true;
        }

        return false;
    }

    /**
     * Gives the warning only while the navigation view is shown and not muted, and never while the
     * sound is still playing. The player is created lazily and released in onDetachedFromWindow.
     * lastPlayed is stamped before the bit checks, so the timing in shouldPlay applies even when
     * only vibration is enabled.
     */
    public void PlayWarning(){
        if(isVisible && !isMuted) {
            if(warningMP3==null)
                warningMP3 = MediaPlayer.create(getContext(), R.raw.ignrando_alert);

            if(!warningMP3.isPlaying()) {
                if (shouldPlay()) {
                    lastPlayed = System.currentTimeMillis();
                    // Bit 1 of the setting enables the sound and bit 2 enables vibration; both can
                    // be set together.
                    if((AppSettings.getInstance().getOutOfRouteVibration()&1)==1)
                        warningMP3.start();
                    if (vibrator != null) {
                        if ((AppSettings.getInstance().getOutOfRouteVibration() & 2) == 2) {
                            // The VibrationEffect API exists only from Android O, so older devices
                            // use the 500 ms overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                            else
                                vibrator.vibrate(500);
                        }
                    }
                }
            }
        }
    }

    private MainActivity getActivity(){
        return (MainActivity)getContext();
    }

    @Override
    protected void onMainViewCreated(View v) {
        // May be null on devices without a vibrator, which PlayWarning checks before vibrating.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        graph = v.findViewById(R.id.graph);
        graph.setOnTouchListener(new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                graphTouchX = event.getX();
                graphTouchY = event.getY();
                // Stops the enclosing scroll container from stealing horizontal drags, so
                // scrubbing the cursor along the profile works.
                graph.getParent().requestDisallowInterceptTouchEvent(true);
                isGraphTouched=true;
            }
            if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL) ||(event.getAction() == MotionEvent.ACTION_OUTSIDE)){
                isGraphTouched=false;
                // Lifting the finger removes the map marker that point taps placed while
                // scrubbing.
                getActivity().getFragmentMap().HideHighLightMarker();
            }

            float xDiff = Math.abs(graphTouchX-event.getX());
            float yDiff = Math.abs(graphTouchY-event.getY());
            // A mostly vertical drag hands the gesture back to the parent. Example: down at
            // (100,300), move to (110,460) gives xDiff 10 and yDiff 160, so the parent may scroll.
            // A move to (170,310) gives xDiff 70 > 50 instead, so the anchor moves to (170,310).
            if(xDiff<=20 && yDiff>=150){
                graph.getParent().requestDisallowInterceptTouchEvent(false);
            }else{
                if(xDiff>50){
                    graphTouchX = event.getX();
                    graphTouchY = event.getY();
                }
            }

            // Returning false lets GraphView still process the event for its cursor and tap
            // handling.
            return false;
        }
        });
        ll_away_from_route = v.findViewById(R.id.ll_away_from_route);

        btnClose = v.findViewById(R.id.back_button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.cancel_navigation_prompt);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        R.string.stop,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared first so no warning plays while navigation is being torn
                                // down.
                                isVisible = false;

                                getActivity().getFragmentMap().showStatsLabel();
                                // Clearing the stored route keeps a recreated view from
                                // redisplaying it in onMainViewCreated.
                                NavigationPlayback.get_instance().setLastResult(null);
                                getActivity().StartStopService(false, false);

                                getActivity().getFragmentMap().StopNavigation();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        // Restores the mute flag kept across view recreation; DisplayRoute later syncs the icon
        // through setMuted.
        isMuted = NavigationPlayback.get_instance().isMutedNavigation();

        btnMuteSound = v.findViewById(R.id.btnMuteSound);
        btnMuteSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMuted(!isMuted);
            }
        });

        route_description = v.findViewById(R.id.route_description);
        routeDistance = v.findViewById(R.id.routeDistance);
        showRouteDescription = v.findViewById(R.id.showRouteDescription);

        actionsButton = v.findViewById(R.id.add_button);

        // Resumes an active navigation when the view is recreated.
        if(NavigationPlayback.get_instance().getLastResult()!=null){
            DisplayRoute(NavigationPlayback.get_instance().getLastResult());
        }
    }

    /**
     * Keeps the field, the singleton and the icon in step; btnMuteSound must already be bound, so
     * this runs only after onMainViewCreated.
     */
    private void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
        NavigationPlayback.get_instance().setMutedNavigation(this.isMuted);
        btnMuteSound.setImageResource(this.isMuted ? R.drawable.icon_mute_red : R.drawable.icon_mute_grey);
    }

    public RouteInfoResult getLastRoute(){
        return lastResult;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(warningMP3!=null) {
            warningMP3.release();
            warningMP3 = null;
        }
    }

    /**
     * Must be called after onMainViewCreated has bound the views. It marks the view visible,
     * resets the warning timer and replaces any previous series, so calling it again switches
     * routes cleanly.
     */
    public void DisplayRoute(RouteInfoResult result){

        isVisible = true;
        lastResult = result;
        lastPlayed = 0;

        setMuted(NavigationPlayback.get_instance().isMutedNavigation());

        route_description.setText(result.getObjet().getTitre());
        routeDistance.setText(UnitsFormatter.FormatDistance(getContext(), result.getObjet().getDistance()));

        // Both buttons capture this result, so they always show the route passed to the latest
        // call.
        showRouteDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getFragmentMap().ShowRoute(result, true, false, true);
            }
        });

        actionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getFragmentMap().ShowRoute(result, true, false,true);
            }
        });


        graph.removeAllSeries();

        dataPoints = new ArrayList<DataPoint>();

        // The trace points are modified in place, since each receives its segment heading through
        // setAngleDif.
        RouteInfoResult.trace_pt[] points = result.getObjet().getTrace();

        final int count = points.length;
        double lastDir= 0;
        maxDistance=0;
        // Altitude bounds are seeded from the first point. With an empty trace the loop never
        // runs, leaving distance and both bounds at 0.
        double minAltitude = 0;
        double maxAltitude = 0;
        for(int i=0; i<count; i++) {
            if (i > 0) {
                if (minAltitude > points[i].getAltitude())
                    minAltitude = points[i].getAltitude();
                if (maxAltitude < points[i].getAltitude())
                    maxAltitude = points[i].getAltitude();

                // Heading of the segment ending at point i, as atan2(dLat, dLon) in radians
                // measured counterclockwise from east; for example, a due-north step gives PI/2.
                // The first point gets 0.
                lastDir = Math.atan2(points[i].getLatitude() - points[i - 1].getLatitude(), points[i].getLongitude() - points[i - 1].getLongitude());
                points[i].setAngleDif(lastDir);

                LatLng ptLast = new LatLng(points[i - 1].getLatitude(), points[i - 1].getLongitude());
                LatLng ptCurrent = new LatLng(points[i].getLatitude(), points[i].getLongitude());
                // Cumulative distance, so each point's X is the distance travelled from the start
                // up to it.
                double dist = SphericalUtil.computeDistanceBetween(ptLast, ptCurrent);
                maxDistance += dist;

            }else{
                points[i].setAngleDif(0);
                minAltitude = points[i].getAltitude();
                maxAltitude= points[i].getAltitude();
            }

            DataPoint pt = new DataPointObject(maxDistance, points[i].getAltitude(), i, points[i]);
            dataPoints.add(pt);
        }

        dataSeries = new LineGraphSeries<>(dataPoints.toArray(new DataPoint[dataPoints.size()]));
        dataSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                DataPointObject dpo = (DataPointObject)dataPoint;
                // Taps are ignored unless a finger is down, so the map marker follows only active
                // scrubbing.
                if(!isGraphTouched) return;
                RouteInfoResult.trace_pt data = (RouteInfoResult.trace_pt)dpo.getValue();
                getActivity().getFragmentMap().ShowHighLightMarker(data.getLatitude(), data.getLongitude());
            }
        });

        dataSeries.setColor(Color.rgb(0x2d,0x33,0x36));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x5e,0xcd, 0xf8));
        dataSeries.setCustomPaint(paint);

        dataSeries.setGradientBackgroundPaint(Color.parseColor("#309EEF"), Color.parseColor("#5ECDEF"));
        dataSeries.setStroke(DisplayUnitsConvert.Dp2Pixels(2), Color.WHITE);
        dataSeries.setSelectionSizes(DisplayUnitsConvert.Dp2Pixels(10), DisplayUnitsConvert.Dp2Pixels(8));

        dataSeries.setDrawBackground(true);
        dataSeries.setDrawAsPath(true);

        graph.addSeries(dataSeries);

        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graph.getGridLabelRenderer().setGridColor(0xFFEBEBEB);
        graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graph.setBackgroundColor(0xFFEBEBEB);

        // Pads the X range by 3% each side. Example: for maxDistance 10000 the axis runs from -300
        // to 10300, so the end points are not drawn on the edge.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMaxX(Math.round(maxDistance*1.03));
        graph.getViewport().setMinX(-Math.round(maxDistance*0.03));

        fragmentNavRecRecording.setGraphYAxis(graph, maxAltitude, minAltitude);

        graph.getLegendRenderer().setFixedPosition(0,0);

        graph.setCursorMode(true);
        graph.getCursorMode().setTextColor(Color.WHITE);
        graph.getCursorMode().setBackgroundColor(0xFF309EEF );
        graph.getCursorMode().setAxisChars(Color.WHITE, Color.WHITE);
        graph.getCursorMode().setLabelOnAxis(1);
        graph.getCursorMode().setStrokesWidth(DisplayUnitsConvert.Dp2Pixels(2), DisplayUnitsConvert.Dp2Pixels(2), DisplayUnitsConvert.Dp2Pixels(2));
        graph.getCursorMode().setDashEffect(new float[]{DisplayUnitsConvert.Dp2Pixels(5), DisplayUnitsConvert.Dp2Pixels(5)}, 0);

        // Axis labels are hidden above, but the cursor mode also uses this formatter, so the
        // cursor readout shows distance done and remaining.
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter(){
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if(isValueX)
                    return DistanceLabel(value);
                else
                    return String.format(Locale.getDefault(), "%.0f m", value);
            }
        });

        graph.setTapEnabled(true);
    }

    /**
     * Example: with maxDistance 5000 and a point at 1200, the label shows 1200 travelled and 3800
     * to go. At or past the end, the remaining part is "-".
     */
    public String DistanceLabel(double distanceOnGraph){
        if(maxDistance>distanceOnGraph)
            return String.format("\u2190 %s | %s \u2192", UnitsFormatter.FormatDistance(getContext(), distanceOnGraph), UnitsFormatter.FormatDistance(getContext(), maxDistance-distanceOnGraph));
        else
            return String.format("\u2190 %s | %s \u2192", UnitsFormatter.FormatDistance(getContext(), distanceOnGraph), "-");
    }

    /**
     * Matches a fix to the route: it skips the fix while the user scrubs or when it is less than 1
     * unit of Location.distanceTo from the last processed fix. The saved position starts at (0,0),
     * so the first fix is always processed.
     */
    public void updateLocation(Location locationCurrent){
        if(dataPoints==null || locationCurrent==null) return;
        if(isGraphTouched) return;

        double latitude = locationCurrent.getLatitude();
        double longitude = locationCurrent.getLongitude();

        Location lastLocation0 = new Location("CUSTOM");
        lastLocation0.setLongitude(lastLng0);
        lastLocation0.setLatitude(lastLat0);

        if(locationCurrent.distanceTo(lastLocation0)<1) return;


        // Converts the compass bearing (degrees clockwise from north) into the same east-based
        // counterclockwise radians as the stored segment headings. Example: bearing 0 gives PI/2,
        // which matches a northward segment; bearing 90 gives 0.
        double currentDir = ((90)-(locationCurrent.getBearing()))*Math.PI/180;

        lastLat0 = latitude;
        lastLng0 = longitude;
        // Reset so that a label left over from the previous fix is never published.
        lastInfo="";

        int index=-1;
        double lastDiff=-1;
        double closestLng = 0;
        double closestLat = 0;
        DataPoint lastfoundpoint = null;

        for (DataPoint dp : dataPoints){
            DataPointObject dpo = (DataPointObject)dp;
            RouteInfoResult.trace_pt data = (RouteInfoResult.trace_pt)dpo.getValue();
            double angDif = Math.abs(data.getAngleDif() - currentDir);

            // Folds the difference by whole turns, so angDif ends up between 0 and PI before the 2*PI/3 (120
            // degree) test below.
            while(angDif>Math.PI)
                angDif = Math.abs(angDif - 2*Math.PI);

            // Squared difference in degrees, used only for ranking; the real distance is measured
            // afterwards with Location.distanceTo.
            double newDiff = ((data.getLatitude()-latitude)*(data.getLatitude()-latitude)+(data.getLongitude()-longitude)*(data.getLongitude()-longitude));
            //distance
            if(lastDiff==-1 || (lastDiff>newDiff && angDif< (2*Math.PI/3))){
                lastInfo = DistanceLabel(dp.getX());
                closestLng = data.getLongitude();
                closestLat = data.getLatitude();
                index = dpo.getIndex();
                lastDiff = newDiff;
                lastfoundpoint = dp;
            }
        }

        Location lastLocation = new Location("CUSTOM");
        lastLocation.setLongitude(closestLng);
        lastLocation.setLatitude(closestLat);

        // Distance from the fix to the matched trace point, not to the segment between points,
        // compared against the user's guidance tolerance.
        double distanceOut= locationCurrent.distanceTo(lastLocation);
        if(distanceOut < AppSettings.getInstance().getGuidanceTolerance()) {
            NavigationPlayback.get_instance().setAwayFromRoute(0);

            ll_away_from_route.setVisibility(GONE);

            dataSeries.setGradientBackgroundPaint(Color.parseColor("#309EEF"), Color.parseColor("#5ECDEF"));

            // Moves the graph cursor to the matched point, so the profile shows the current
            // progress.
            graph.getCursorMode().setSelection(dataSeries, lastfoundpoint);
        }else{
            NavigationPlayback.get_instance().setAwayFromRoute(distanceOut);
            // Replaces the progress label while off route.
            lastInfo = "----";

            ll_away_from_route.setVisibility(VISIBLE);
            // Same gradient as on route but with an alpha byte, which dims the profile while off
            // route.
            dataSeries.setGradientBackgroundPaint(Color.parseColor("#AF309EEF"), Color.parseColor("#Af5ECDEF"));

            PlayWarning();

        }

        // Published so other screens can show the latest progress label.
        NavigationPlayback.get_instance().setLastLabel(lastInfo);

        Log.d("NAVIGATION", String.format("Found index %d (%f)", index, lastDiff));
    }

    /**
     * Position of the last processed fix, used by updateLocation's 1-unit movement filter; both
     * start at 0.
     */
    double lastLat0=0;
    double lastLng0=0;

    public String getInfo() {
        return lastInfo;
    }

    /**
     * Layout inflated by CustomRelativeLayout, whose views onMainViewCreated looks up.
     */
    @Override
    protected int getResourceID() {
        return R.layout.fragment_navrec_navigation;
    }
}
