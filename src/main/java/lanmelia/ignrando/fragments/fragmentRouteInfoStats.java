/*
 * Shows an elevation profile for a route inside an inflated layout. DisplayRoute walks the route's
 * trace points once, adding up the distance along the route and tracking the lowest and highest
 * altitude, then plots a thinned set of points as a filled GraphView line with a cursor. Tapping a
 * plotted point highlights that spot on the map. The last result is kept in a field so that
 * onMainViewCreated can redraw it. A touch listener decides whether a drag belongs to the graph or
 * to the scrolling parent.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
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

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DataPointObject;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.objects.AltitudesNormalizer;
import lanmelia.ignrando.views.CustomLinearLayout;

public class fragmentRouteInfoStats extends CustomLinearLayout {

    GraphView graph = null;
    /**
     * The last route given to DisplayRoute, kept so the profile can be rebuilt when the view is
     * created again.
     */
    private RouteInfoResult lastResult = null;
    /**
     * Start point of the current drag, used to tell a horizontal drag on the graph from a vertical
     * swipe of the parent.
     */
    private float graphTouchX = 0;
    private float graphTouchY = 0;
    TextView  text_max_alt;
    TextView  text_min_alt;
    TextView  text_neg_dif;
    TextView text_pos_dif;

    public fragmentRouteInfoStats(Context context) {
        super(context);
    }

    public fragmentRouteInfoStats(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteInfoStats(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * Precondition: this view must be hosted by MainActivity, or the cast throws.
     */
    public MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    @Override
    protected void onMainViewCreated(View currentView) {
        graph = currentView.findViewById(R.id.graph);
        text_pos_dif =  (TextView)currentView.findViewById(R.id.text_pos_dif);
        text_max_alt =  (TextView)currentView.findViewById(R.id.text_max_alt);
        text_neg_dif =  (TextView)currentView.findViewById(R.id.text_neg_dif);
        text_min_alt =  (TextView)currentView.findViewById(R.id.text_min_alt);
        // On ACTION_DOWN the parent is stopped from intercepting, so horizontal drags reach the
        // graph's cursor. Returning false still lets GraphView handle every event.
        graph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    graphTouchX = event.getX();
                    graphTouchY = event.getY();
                    graph.getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dX = Math.abs(graphTouchX - event.getX());
                float dY = Math.abs(graphTouchY - event.getY());
                // A mostly vertical swipe is handed back to the parent
                if (dX <= 20 && dY >= 150)
                    graph.getParent().requestDisallowInterceptTouchEvent(false);
                else if (dX > 50) {
                    graphTouchX = event.getX();
                    graphTouchY = event.getY();
                }
                return false;
            }
        });
        // Replays a route that was set before, so the profile comes back after the layout is
        // inflated again.
        if (this.lastResult != null)
            DisplayRoute(lastResult);
    }

    /**
     * Rebuilds the graph from scratch: old series are removed, a new series is built, and the
     * axes, cursor, labels and four summary texts are filled in.
     */
    public void DisplayRoute(RouteInfoResult routeResult)
    {
        lastResult = routeResult;
        graph.removeAllSeries();

        ArrayList<DataPointObject> values = new ArrayList<>();
        double totalDistance = 0;
        double minAltitude = 0;
        double maxAltitude = 0;
        RouteInfoResult.trace_pt[] traces = routeResult.getObjet().getTrace();

        // Runs before any altitude is read, so the extremes and plotted values use whatever it
        // changes in the array.
        AltitudesNormalizer.Normalize(traces);

        int tracesCount = traces.length;
        // Keeps the point count bounded: 12000 traces give a step of 2, about 6000 points. Below
        // 10000 traces the cast yields 0 or 1, and max(1, …) stops a modulo by zero.
        int traceStep = Math.max(1, (int)(tracesCount / 5000.0));

        for (int index = 0; index  < tracesCount; index++)
        {
            // The first point seeds both extremes and adds no distance. Each later point adds its
            // distance from the point before, so X is the cumulative distance.
            if (index > 0) {
                if (minAltitude > traces[index].getAltitude())
                    minAltitude = traces[index].getAltitude();
                if (maxAltitude < traces[index].getAltitude())
                    maxAltitude = traces[index].getAltitude();
              totalDistance += SphericalUtil.computeDistanceBetween(
                      new LatLng(traces[index-1].getLatitude(),traces[index-1].getLongitude()),
                      new LatLng(traces[index].getLatitude(),traces[index].getLongitude()));
            } else {
                minAltitude = traces[index].getAltitude();
                maxAltitude = traces[index].getAltitude();
            }

            // Index 0 is always plotted. The last trace is plotted only when its index is a
            // multiple of the step.
            if (index % traceStep == 0)
                values.add(new DataPointObject(totalDistance, traces[index].getAltitude(), index, traces[index]));
        }

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(values.toArray(new DataPoint[values.size()]));
        series.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                DataPointObject pt = (DataPointObject) dataPoint;
                RouteInfoResult.trace_pt ptTrace = (RouteInfoResult.trace_pt) pt.getValue();
                getActivity().getFragmentMap().ShowHighLightMarker(ptTrace.getLatitude(), ptTrace.getLongitude());
            }
        });
        series.setColor(0xFF2D3336);
        Paint customPaint = new Paint();
        customPaint .setStyle(Paint.Style.FILL);
        customPaint.setColor(0xFF5ECDF8);
        series.setCustomPaint(customPaint );
        series.setGradientBackgroundPaint(Color.parseColor("#309EEF"), Color.parseColor("#5ECDEF"));
        series.setStroke(DisplayUnitsConvert.Dp2Pixels(2.0F), Color.WHITE);
        series.setSelectionSizes(DisplayUnitsConvert.Dp2Pixels(10.0F), DisplayUnitsConvert.Dp2Pixels(8.0F));
        series.setDrawBackground(true);
        series.setDrawAsPath(true);
        graph.addSeries(series);

        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
        graph.getGridLabelRenderer().setGridColor(0xFFEBEBEB);
        graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
        graph.setBackgroundColor(0xFFEBEBEB);


        // Adds a 3% margin on each side. A 10000 m route gives an X range of -300 to 10300.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMaxX(Math.round(totalDistance * 1.03));
        graph.getViewport().setMinX(-Math.round(totalDistance * 0.03));

        // The Y range is set by the shared helper from the computed extremes.
        fragmentNavRecRecording.setGraphYAxis(graph,maxAltitude, minAltitude);

        graph.getLegendRenderer().setFixedPosition(0,0);

        graph.setCursorMode(true);
        graph.getCursorMode().setTextColor(Color.WHITE);
        graph.getCursorMode().setBackgroundColor(0xFF309EEF);
        graph.getCursorMode().setAxisChars(Color.WHITE, Color.WHITE);
        graph.getCursorMode().setLabelOnAxis(1);
        graph.getCursorMode().setStrokesWidth(DisplayUnitsConvert.Dp2Pixels(2.0F), DisplayUnitsConvert.Dp2Pixels(2.0F), DisplayUnitsConvert.Dp2Pixels(2.0F));
        graph.getCursorMode().setDashEffect(new float[]{DisplayUnitsConvert.Dp2Pixels(5.0F), DisplayUnitsConvert.Dp2Pixels(5.0F)}, 0);

        // X labels are treated as metres: 0 gives "0", 850 gives the default text plus "\nm", and
        // 2500 gives "2.5\nkm". Y labels are whole metres, and String.format uses the default
        // locale.
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    if (value == 0)
                        return "0";
                    if (value < 1000)
                        return super.formatLabel(value, isValueX) + "\nm";
                    return String.format("%.1f\nkm", (value / 1000));
                } else {
                    return String.format("%.0f m", value);
                }
            }
        });

        // The summary texts come from the result object's own fields, not from the minimum and
        // maximum computed above.
        text_pos_dif.setText(UnitsFormatter.FormatDistance(getContext(), lastResult.getObjet().getDenivele_positif(),true, true));
        text_neg_dif.setText(UnitsFormatter.FormatDistance(getContext(), lastResult.getObjet().getDenivele_negatif(),true, true));
        text_max_alt.setText(UnitsFormatter.FormatDistance(getContext(), lastResult.getObjet().getAltitude_maximum(),true));
        text_min_alt.setText(UnitsFormatter.FormatDistance(getContext(), lastResult.getObjet().getAltitude_minimum(),true));

    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_route_details_stats;
    }
}
