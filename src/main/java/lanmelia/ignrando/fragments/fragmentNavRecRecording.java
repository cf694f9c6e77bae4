/*
 * Draws the elevation profile of a recorded track in a GraphView, with cumulative distance on X
 * and altitude on Y. DisplayRoute(RouteInfoResult) rebuilds the whole series. It sums the
 * spherical distance between consecutive points and tracks the lowest and highest altitude.
 * DisplayRoute(DB_Track) converts a track on a worker thread and posts the drawing back to the UI
 * thread. updateLocation appends the newest recorded point when the recording has grown past the
 * drawn distance, and otherwise redraws from the database. The fields ptsCount, maxDistance,
 * minAlt, maxAlt and lastPt are shared by the rebuild and the append, so they must match what the
 * series holds.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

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
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DataPointObject;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.services.GPSManager;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentNavRecRecording extends CustomRelativeLayout {
    GraphView graph = null;
    LineGraphSeries<DataPoint> dataSeries = null;
    /**
     * Number of trace points last drawn; updateLocation compares it with the recording's point
     * count to detect new points.
     */
    int ptsCount = 0;
    /**
     * Cumulative distance of the last drawn point, used as the X value of the next appended point
     * and as the end for DistanceLabel.
     */
    double maxDistance=0d;
    double minAlt=0.0,maxAlt=0.0;
    /**
     * Most recent drawn point, or a seed built from a GPS fix before any series exists;
     * updateLocation appends only when both this and dataSeries are set.
     */
    RouteInfoResult.trace_pt lastPt=null;
    public fragmentNavRecRecording(Context context) {
        super(context);
    }

    public fragmentNavRecRecording(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentNavRecRecording(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Assumes the view was inflated with a MainActivity context; any other context makes this cast
     * throw.
     */
    private MainActivity getActivity() {
        return (MainActivity)getContext();
    }

    /**
     * graph must be looked up before any DisplayRoute call, since the drawing code dereferences it
     * without a null check.
     */
    @Override
    protected void onMainViewCreated(View view) {
        graph = view.findViewById(R.id.graph);
        if (DB_Track.getLastRecording() != null) {
            DisplayRoute(RouteInfoResult.fromDB_Track(DB_Track.getLastRecording(), getContext()));
        }
    }
    /**
     * A null track is drawn from a default-constructed RouteInfoResult, so the graph is redrawn
     * from that instead of from a converted recording.
     */
    public void DisplayRoute(DB_Track trk){
        if(trk==null){
            DisplayRoute(new RouteInfoResult());
            return;
        }
        AsyncDisplayRoute(trk);
    }
    /**
     * The conversion from DB_Track runs on its own thread, and only the drawing is posted back,
     * because Android views may be changed only from the UI thread.
     */
    private void AsyncDisplayRoute(DB_Track trk){
        final DB_Track trkDB=trk;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RouteInfoResult res=RouteInfoResult.fromDB_Track(trkDB, getContext());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayRoute(res);
                    }
                });
            }
        }).start();
    }
    /**
     * Clears the graph and rebuilds every point, the axis ranges, the tap handler, the styling and
     * the cursor setup from the given route.
     */
    public void DisplayRoute(RouteInfoResult result) {
        graph.removeAllSeries();
        ArrayList<DataPoint> points = new ArrayList<>();
        RouteInfoResult.trace_pt[] trkPts = result.getObjet().getTrace();
        // The running totals are reset so that a redraw does not add to the previous track's
        // distance or altitude range.
        int i, len = trkPts.length;
        ptsCount = trkPts.length;
        maxDistance = 0.0;
        minAlt = 0.0;
        maxAlt = 0.0;
        for (i = 0; i < len; i++) {
            if (i > 0) {
                if (minAlt > trkPts[i].getAltitude())
                    minAlt = trkPts[i].getAltitude();
                if (maxAlt < trkPts[i].getAltitude())
                    maxAlt = trkPts[i].getAltitude();
                double lat0 = trkPts[i].getLatitude();
                double lat1 = trkPts[i - 1].getLatitude();

                double lng0 = trkPts[i].getLongitude();
                double lng1 = trkPts[i - 1].getLongitude();
                // Heading of the segment from the previous point in radians, measured from east;
                // for example a step due north (lat up, lng unchanged) gives atan2(+, 0) = π/2.
                double angDif = Math.atan2(lat0 - lat1, lng0 - lng1);
                trkPts[i].setAngleDif(angDif);
                double dMin = SphericalUtil.computeDistanceBetween(new LatLng(lat1, lng1), new LatLng(lat0, lng0));
                maxDistance += dMin;
            } else {
                // The first point has no previous segment, so its angle is 0, and it seeds min/max
                // so that a track lying entirely at, say, 1500 m does not keep a minimum of 0.
                trkPts[i].setAngleDif(0);
                minAlt = trkPts[i].getAltitude();
                maxAlt = trkPts[i].getAltitude();
            }
            lastPt=trkPts[i];
            // X is the distance covered up to and including this point. The index and the trace
            // point ride along so the tap handler can recover the original point.
            points.add(new DataPointObject(maxDistance, trkPts[i].getAltitude(), i, trkPts[i]));
        }
        dataSeries = new LineGraphSeries<DataPoint>(points.toArray(new DataPoint[points.size()])) ;

        dataSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                // The cast holds because every point added in the loop above is a DataPointObject
                // carrying its trace_pt.
                RouteInfoResult.trace_pt pt=((RouteInfoResult.trace_pt)((DataPointObject) dataPoint).getValue());
                getActivity().getFragmentMap().ShowHighLightMarker(pt.getLatitude(),pt.getLongitude());
            }
        });
        dataSeries.setColor(0xFF2D3336);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF5ECDF8);
        dataSeries.setCustomPaint(paint);
        dataSeries.setGradientBackgroundPaint(Color.parseColor("#309EEF"), Color.parseColor("#5ECDEF"));

        dataSeries.setStroke(DisplayUnitsConvert.Dp2Pixels(2.0f), 0xffffffff);
        dataSeries.setSelectionSizes(DisplayUnitsConvert.Dp2Pixels(10.0f), DisplayUnitsConvert.Dp2Pixels(8.0f));

        dataSeries.setDrawBackground(true);
        dataSeries.setDrawAsPath(true);

        graph.addSeries(dataSeries);
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graph.getGridLabelRenderer().setGridColor(0xffebebeb);
        graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graph.setBackgroundColor(0xffebebeb);
        // The range is at least 200 so that a short or empty track still gets a usable X axis; for
        // example maxDistance 1000 gives bounds of -30 to 1030.
        double max = Math.max(maxDistance, 200.0);

        //céer une marge de 3% de part et d'autre
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMaxX(Math.round(max*1.03));
        graph.getViewport().setMinX(-Math.round(max*0.03));
        setGraphYAxis(graph,maxAlt,minAlt);
        graph.getLegendRenderer().setFixedPosition(0, 0);
        graph.setCursorMode(true);
        graph.getCursorMode().setTextColor(0xFFFFFFFF);
        graph.getCursorMode().setBackgroundColor(0xff309eef);
        graph.getCursorMode().setAxisChars(0xFFFFFFFF, 0xFFFFFFFF);
        graph.getCursorMode().setLabelOnAxis(1);
        graph.getCursorMode().setStrokesWidth(
                DisplayUnitsConvert.Dp2Pixels(2.0f),
                DisplayUnitsConvert.Dp2Pixels(2.0f),
                DisplayUnitsConvert.Dp2Pixels(2.0f)
        );
        graph.getCursorMode().setDashEffect(new float[]{
                DisplayUnitsConvert.Dp2Pixels(5.0f),
                DisplayUnitsConvert.Dp2Pixels(5.0f)}
            ,0.0f
        );
        // X labels show distance done and distance left through DistanceLabel; Y labels are whole
        // metres.
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return DistanceLabel(value);
                } else {
                    return String.format(Locale.getDefault(), "%.0f m", value);
                }

            }
        });
        graph.setTapEnabled(true);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_navrec_recording;
    }

    /**
     * Taps on the graph are accepted only while the view is visible.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if(graph!=null)
            graph.setTapEnabled(visibility==VISIBLE);
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Fixes the Y range with a span of at least 200, headroom of span/8 above and span/3 below.
     * Because mid is min + span/2, a flat track sits low. For example, min 500 and max 520 give
     * span 200, mid 600, and Y from about 433 to 725.
     */
    public static void setGraphYAxis(GraphView view,double alt_Max,double alt_min){
        double altDif = Math.max(alt_Max - alt_min, 200.0);
        double altMid = alt_min + altDif / 2.0;

        view.getViewport().setYAxisBoundsManual(true);
        view.getViewport().setMaxY(altMid + altDif / 2.0 + altDif / 8.0);
        view.getViewport().setMinY(altMid - altDif / 2.0 - altDif / 3.0);
    }
    /**
     * Before the end it shows covered and remaining distance; for example maxDistance 5000 and d
     * 2000 give "← 2000 | 3000 →" in formatted units. At or past the end only d is shown, and the
     * trailing "-" argument has no placeholder, so it is not printed.
     */
    public String DistanceLabel(double d){
        if(maxDistance>d) {
            return String.format("\u2190 %s | %s \u2192",
                    UnitsFormatter.FormatDistance(getContext(), d),
                    UnitsFormatter.FormatDistance(getContext(), (maxDistance - d))
            );
        }else{
            return String.format("%s", UnitsFormatter.FormatDistance(getContext(), d),"-"
            );
        }
    }
    public void updateLocation(Location loc) {
        if(loc!=null) {
            // With nothing drawn yet, the fix is stored only as a seed point, with its altitude
            // reduced by the geoid correction, and nothing is plotted.
            if (dataSeries == null||lastPt==null) {
                lastPt= RouteInfoResult.newTrace_pt(loc.getAltitude()- GPSManager.getGeoIdCorrection(),loc.getLatitude(),loc.getLongitude());
                return;
            }
            if (DB_Track.getLastRecording() != null) {
                // Acts only when the recording holds a different number of points than were drawn
                // and recording is not paused.
                if (ptsCount != DB_Track.getLastRecording().getPtsCount() &&!DB_Track.isRecordingPaused()) {

                    // This local shadows the lastPt field; the field is updated through
                    // this.lastPt further down.
                    DB_TrackPoint lastPt = DB_Track.getLastRecording().getLastPt();
                    if (lastPt != null) {
                        double totalDistance=DB_Track.getLastRecording().get_distance();
                        // A full redraw is done when nothing has been accumulated yet or the
                        // recording's total distance has not grown past the drawn one. That redraw
                        // runs asynchronously through DisplayRoute(DB_Track).
                        if(maxDistance==0||maxDistance>=totalDistance) {
                            DisplayRoute(DB_Track.getLastRecording());
                            return;
                        }

                        double alt = lastPt.getHeight();
                        minAlt = Math.min(minAlt, alt);
                        maxAlt = Math.max(maxAlt, alt);
                        RouteInfoResult.trace_pt newPt=RouteInfoResult.newTrace_pt(alt, lastPt.getLat(), lastPt.getLng());
                        // ptsCount jumps to the recording's count, so if several points arrived
                        // since the last call, only the latest is appended.
                        ptsCount = DB_Track.getLastRecording().getPtsCount();
                        maxDistance = totalDistance;
                        double max = Math.max(totalDistance, 200.0);

                        //céer une marge de 3% de part et d'autre
                        graph.getViewport().setXAxisBoundsManual(true);
                        graph.getViewport().setMaxX(Math.round(max*1.03));
                        graph.getViewport().setMinX(-Math.round(max*0.03));
                        setGraphYAxis(graph,maxAlt,minAlt);

                        this.lastPt=newPt;
                        DataPointObject pt = new DataPointObject(maxDistance, alt, ptsCount - 1, newPt);
                        // GraphView's appendData keeps at most ptsCount + 1 points, does not
                        // scroll to the end and notifies listeners.
                        dataSeries.appendData(pt, false, ptsCount + 1, false);
                        // When the user is not showing the cursor, the map highlight is hidden and
                        // the selection follows the newest point.
                        if(!graph.getCursorMode().isCursorVisible()) {
                            getActivity().getFragmentMap().HideHighLightMarker();
                            graph.getCursorMode().setSelection(dataSeries, pt);
                        }
                    }
                }
            }
        }
    }
}
