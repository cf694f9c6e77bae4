/*
 * Shows a route's linked points of interest and its stages as two lists, each with a count in
 * brackets, and centres the map on whichever row is tapped. DisplayRoute stores the result, builds
 * one RouteInfoStepsAdapter per array and gives each list its own ClickPoiListener holding that
 * adapter. Once the views are found, onMainViewCreated replays the stored result. A tapped point
 * is resolved from its embedded details or, failing that, from the local POI table, while a tapped
 * stage uses the route's own id.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.RouteInfoStepsAdapter;
import lanmelia.ignrando.markers.DualIconMarker;
import lanmelia.ignrando.views.CustomScrollView;

public class fragmentRouteInfoPois extends CustomScrollView {

    ListView list_steps, list_etapes;
    TextView txtPoiCount, txtEtapeCount;

    RouteInfoStepsAdapter stepsAdapter, etapesAdapter;

    RouteInfoResult lastResult = null;

    public fragmentRouteInfoPois(Context context) {
        super(context);
    }

    public fragmentRouteInfoPois(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteInfoPois(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainActivity getActivity() {return (MainActivity) getContext();}

    protected int getResourceID() {return R.layout.fragment_route_details_pois;}

    @Override
    protected void onMainViewCreated(View v) {

        list_steps = v.findViewById(R.id.list_steps);
        list_etapes = v.findViewById(R.id.list_etapes);
        txtPoiCount = v.findViewById(R.id.pois_count);
        txtEtapeCount = v.findViewById(R.id.etapes_count);

        // If a result was stored before the views were bound, it is shown now that they exist.
        if (lastResult != null) DisplayRoute(lastResult);
    }

    /**
     * Keeps the result in lastResult, which onMainViewCreated and the click listener also read.
     */
    public void DisplayRoute(RouteInfoResult lastResult) {
        this.lastResult = lastResult;

        final RouteInfoResult.poi_info[] steps = lastResult.getObjet().getPoi_lies();
        final RouteInfoResult.etapes_info[] etapes = lastResult.getObjet().getEtapes();

        // A null array counts as zero, so a route with three linked points shows "(3)" and one
        // with none shows "(0)".
        txtPoiCount.setText(String.format(Locale.getDefault(),"(%d)", steps == null ? 0 : steps.length));
        txtEtapeCount.setText(String.format(Locale.getDefault(),"(%d)", etapes == null ? 0 : etapes.length));

        // A null array gives a null adapter, which leaves that list with no rows.
        stepsAdapter = (steps == null) ? null : new RouteInfoStepsAdapter(getContext(), steps);
        etapesAdapter = (etapes == null) ? null : new RouteInfoStepsAdapter(getContext(), etapes);

        list_steps.setAdapter(stepsAdapter);
        list_etapes.setAdapter(etapesAdapter);

        // Each listener holds the adapter of its own list, so a position is always looked up in
        // the right array; with a null adapter no row exists to be clicked.
        list_steps.setOnItemClickListener(new ClickPoiListener(stepsAdapter));
        list_etapes.setOnItemClickListener(new ClickPoiListener(etapesAdapter));

        // The height fix is posted to the main looper 300 ms later instead of running now, so the
        // adapters set above are in place when ViewUtils sizes each list from its children.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setListViewHeightBasedOnChildren(list_steps);
                        ViewUtils.setListViewHeightBasedOnChildren(list_etapes);
                    }
                }, 300);
    }

    /**
     * Turns a row click into a marker selection and a map view for the item's type.
     */
    public class ClickPoiListener implements AdapterView.OnItemClickListener {
        RouteInfoStepsAdapter adapter;
        public ClickPoiListener(RouteInfoStepsAdapter adapter) {
            this.adapter = adapter;
        };

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = adapter.getItem(position);
            if (item == null) return;

            // The exact class is compared, so a subclass of either info type would match neither
            // branch.
            if (item.getClass() == RouteInfoResult.poi_info.class) {
                RouteInfoResult.poi_info step = (RouteInfoResult.poi_info) item;
                // Embedded details are used first; without them, the point is looked up by id in
                // the local POI table under "ign_ROUTE", and nothing happens if that lookup
                // returns null.
                if (step.getPoiDetails() != null) {
                    PoiInfoResult poi = step.getPoiDetails();
                    if (poi.getObjet() != null) {
                        DualIconMarker.SelectItem(poi.getObjet().getId(), 5);
                        getActivity().getFragmentMap().showRoutePoi(poi);
                    }
                } else {
                    DB_Poi poi = DB_Poi.getPOIByID(step.getId(), "ign_ROUTE");
                    if (poi != null) {
                        DualIconMarker.SelectItem(poi.getId(), 1);
                        getActivity().getFragmentMap().showRoutePoi(poi);
                    }
                }
            } else if (item.getClass() == RouteInfoResult.etapes_info.class) {
                RouteInfoResult.etapes_info etape = (RouteInfoResult.etapes_info) item;
                // The route's id is passed together with the stage number plus 10, so stage 2
                // passes 12.
                DualIconMarker.SelectItem(lastResult.getObjet().getId(), etape.getNumero() + 10);
                getActivity().getFragmentMap().showRouteEtape(etape);
            }
        }
    }
}
