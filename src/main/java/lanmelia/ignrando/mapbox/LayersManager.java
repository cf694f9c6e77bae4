/*
 * Routes map-layer operations from the rest of the app to four SymbolTrackLayer objects that share
 * one Style and cluster marker: saved tracks, recording, following and IGN tracks. Callers name a
 * logical Layer, and getMapObject resolves it to the MapBoxObj of the backing layer. POIS is
 * folded into the tracks object and POIS_IGN into the IGN one, so a POI call and a track call can
 * reach the same object. Clicks and the click listener are fanned out over the layers, and
 * clearing IGN results re-shows saved data and reactivates saved routes. A separate pair of
 * methods collects GeoJSON features whose "bbox" property contains points of a route trace.
 */
package lanmelia.ignrando.mapbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.objects.RouteOnMap;

public class LayersManager {

    /**
     * Logical layers seen by callers: six constants map onto only four backing objects, see
     * getMapObject.
     */
    public enum Layer {
        RECORDING,
        TRACKS,
        POIS,
        TRACKS_IGN,
        POIS_IGN,
        FOLLOWING
    }

    /**
     * Each of these is created once in the constructor and never reassigned, so getMapObject
     * dereferences them without null checks.
     */
    private SymbolTrackLayer tracks = null;
    private SymbolTrackLayer recording = null;
    private SymbolTrackLayer following = null;
    private SymbolTrackLayer tracksIGN = null;

    private Style mapStyle;

    /**
     * Remembers the last listener passed to setClickListener, which is the only place it is
     * written.
     */
    private MapBoxObj.OnItemClicked clickListener = null;

    /**
     * Each layer gets its own name string but the same map, view, style and cluster marker.
     */
    public LayersManager(MapLibreMap main, MapView mapView, Style style, Drawable clusterMarker)
    {
        mapStyle = style;
        tracks = new SymbolTrackLayer("TRACKS", main, mapView, mapStyle, clusterMarker);
        recording = new SymbolTrackLayer("RECORDING",  main, mapView, mapStyle, clusterMarker);
        following = new SymbolTrackLayer("FOLLOWING",  main, mapView, mapStyle, clusterMarker);
        tracksIGN = new SymbolTrackLayer("TRACKS_IGN", main, mapView, mapStyle, clusterMarker);
        // Pois will now be in same layer of tracks
    }

    public Style getMapStyle() {
        return mapStyle;
    }

    /**
     * TRACKS and POIS share the tracks object, and TRACKS_IGN and POIS_IGN share the IGN object.
     * Every constant has a case, so the trailing null is reached only for a constant missing from
     * the switch. A null layer makes the switch throw a NullPointerException.
     */
    public MapBoxObj getMapObject(Layer layer)
    {
        switch(layer)
        {
            case RECORDING:
                return recording.getMapObject();
            case TRACKS:
            case POIS:
                return tracks.getMapObject();
            case FOLLOWING:
                return following.getMapObject();
            case TRACKS_IGN:
            case POIS_IGN:
                return tracksIGN.getMapObject();
        }
        return null;
    }

    /**
     * The order gives IGN results priority over saved data, and saved data over followed
     * positions, where clusters overlap. The recording layer is not consulted, so its clusters
     * never consume a click here.
     */
    public boolean handleClickOnCluster(LatLng point, boolean bLongClick)
    {
        // Layers are checked in order, the first one handling the click wins
        if(getMapObject(Layer.TRACKS_IGN).handleClickOnCluster(point, bLongClick)) {
            return true;
        }
        if(getMapObject(Layer.POIS_IGN).handleClickOnCluster(point, bLongClick)) {
            return true;
        }
        if(getMapObject(Layer.TRACKS).handleClickOnCluster(point, bLongClick)) {
            return true;
        }
        if(getMapObject(Layer.POIS).handleClickOnCluster(point, bLongClick)) {
            return true;
        }
        if(getMapObject(Layer.FOLLOWING).handleClickOnCluster(point, bLongClick)) {
            return true;
        }

        return false;
    }

    /**
     * Six calls reach the four backing objects through the shared mappings, so the tracks and IGN
     * objects receive the listener twice.
     */
    public void setClickListener(MapBoxObj.OnItemClicked clickMe)
    {
        clickListener = clickMe;
        getMapObject(Layer.TRACKS).setClickListener(clickListener);
        getMapObject(Layer.POIS).setClickListener(clickListener);
        getMapObject(Layer.TRACKS_IGN).setClickListener(clickListener);
        getMapObject(Layer.POIS_IGN).setClickListener(clickListener);
        getMapObject(Layer.FOLLOWING).setClickListener(clickListener);
        getMapObject(Layer.RECORDING).setClickListener(clickListener);
    }


    /**
     * Returns false before a style exists, instead of failing on the null.
     */
    public boolean isStyleLoaded() {
        return (getMapStyle() != null && getMapStyle().isFullyLoaded());
    }

    /**
     * Looks up the source by id and casts it, so a source of another type under that id makes the
     * cast throw.
     */
    public GeoJsonSource getJsonSource(String layer) {
        return (GeoJsonSource)getMapStyle().getSourceAs(layer);
    }

    /**
     * Returns the features of the source whose "bbox" property, read as [west, south, east,
     * north], strictly contains the point. For example, with bbox [2.0, 45.0, 3.0, 46.0] a point
     * at longitude 2.5, latitude 45.5 matches. A point at longitude 3.0 lies on the east edge and
     * is not returned.
     */
    public List<Feature> getFeaturesFromSourceForTrack(GeoJsonSource jsonSource, RouteInfoResult.trace_pt pt) {
        List<Feature> lf = null;
        lf = jsonSource.querySourceFeatures(Expression.all(
                Expression.gt(Expression.at(Expression.literal(2), Expression.get("bbox")), Expression.literal(pt.getLongitude())),
                Expression.lt(Expression.at(Expression.literal(0), Expression.get("bbox")), Expression.literal(pt.getLongitude())),
                Expression.gt(Expression.at(Expression.literal(3), Expression.get("bbox")), Expression.literal(pt.getLatitude())),
                Expression.lt(Expression.at(Expression.literal(1), Expression.get("bbox")), Expression.literal(pt.getLatitude()))));
        return lf;
    }

    /**
     * Walks the route trace and gathers features of the named source whose bbox contains trace
     * points, keeping one feature per "name". A point already inside a collected bbox is not
     * queried, so a second feature covering only such points is not added. An empty trace gives an
     * empty list. Features need a four-number "bbox" array and a "name" property, or reading them
     * throws.
     */
    public List<Feature> getFeaturesFromSourceForTrack(String layer, RouteInfoResult rir) {
        GeoJsonSource jsonSource = getJsonSource(layer);
        List<Feature> lf = new ArrayList<Feature>();
        RouteInfoResult.trace_pt[] pt = rir.getObjet().getTrace();
        for(RouteInfoResult.trace_pt onePt : pt)
        {
            // For optimization, don't search features already found that can contain this point
            boolean bBBoxFound = false;
            for (Feature f : lf) {
                JsonArray bbox = (JsonArray) f.getProperty("bbox");
                // Applies the same strict test as the query expression, so a point on a bbox edge
                // counts as outside and is queried again.
                if(onePt.getLongitude() > bbox.get(0).getAsDouble() &&
                        onePt.getLongitude() < bbox.get(2).getAsDouble() &&
                        onePt.getLatitude() > bbox.get(1).getAsDouble() &&
                        onePt.getLatitude() < bbox.get(3).getAsDouble()) {
                    bBBoxFound = true;
                    break;
                }
            }
            if(bBBoxFound)
                continue;

            List<Feature> lf2 = getFeaturesFromSourceForTrack(jsonSource, onePt);
            if(lf2.size() > 0) {
                for(int i=0;i <lf2.size(); i++) {
                    // Features are compared by name string only: a returned feature whose name
                    // matches one already kept is dropped even if its geometry differs.
                    String name = lf2.get(i).getProperty("name").getAsString();

                    boolean bFound = false;
                    for(Feature feat: lf) {
                        String existingName = feat.getProperty("name").getAsString();
                        if(name.compareTo(existingName) == 0) {
                            bFound = true;
                            break;
                        }
                    }
                    // Add this feature only if not found
                    if(!bFound)
                        lf.add(lf2.get(i));
                }
            }
        }
        return lf;
    }

    // Polyline management for activity
    synchronized public RouteOnMap getPolylineFromMap(boolean ign, int index)
    {
        // ign selects the IGN tracks layer instead of the saved tracks layer, and the index is
        // passed through unchanged.
        return getMapObject(ign ? Layer.TRACKS_IGN : Layer.TRACKS).getPolylineFromMap(index);
    }

    synchronized public void hideOtherSearchResults(Context activity) {
        // Only the IGN layer is switched to search mode.
        getMapObject(Layer.TRACKS_IGN).setToSearchMode(activity);
    }

    // Interface to manage main lists and maps
    synchronized public void addPolylineToMap(boolean ign, int index, RouteOnMap route)
    {
        getMapObject(ign ? Layer.TRACKS_IGN : Layer.TRACKS).addPolylineToMap(index, route);
    }

    synchronized public void deletePolylineFromMap(int index)
    {
        // Only the saved tracks layer is touched; there is no IGN variant of this call.
        getMapObject(Layer.TRACKS).deletePolylineFromMap(index);
    }

    // Interface to manage main lists and maps
    synchronized public void clearTracks(Context context, boolean bIncludingData) {
        // Clears saved tracks and the recording layer together, forwarding bIncludingData
        // unchanged to both.
        getMapObject(Layer.TRACKS).clearTracks(context, bIncludingData);
        getMapObject(Layer.RECORDING).clearTracks(context, bIncludingData);
    }
    public void clearPois() {
        // Goes to the tracks object, since POIS shares it.
        getMapObject(Layer.POIS).clearPois();
    }
    public void clearFollowing() {
        getMapObject(Layer.FOLLOWING).clearFollowing();
    }

    public void AddFollowing(Context context, PositionPartageVisible.PositionVisible pos) {
        getMapObject(Layer.FOLLOWING).AddFollowing(context, pos);
    }
    public void AddPoi(Context activity, DB_Poi pois) {
        getMapObject(Layer.POIS).AddPoi(activity, pois);
    }
    public void RemovePoi(Context activity, DB_Poi pois) {
        getMapObject(Layer.POIS).RemovePoi(activity, pois);
    }
    public void RemovePoi(int id) {
        getMapObject(Layer.POIS).RemovePoi(id);
    }

    public void ShowFollowing(Context activity, PositionPartageVisible.PositionVisible pos) {
        getMapObject(Layer.FOLLOWING).ShowFollowing(activity, pos);
    }

    public void setOthersModePolylines(Context activity, int mode, final int modeLineColor) {
        getMapObject(Layer.TRACKS_IGN).setOthersModePolylines(activity, mode, modeLineColor);
    }
    public void showItems(Context activity, boolean onlyOnLimit, boolean bSmallVersion) {
        // TRACKS and POIS resolve to the same tracks object, so it receives this call twice with
        // the same arguments.
        getMapObject(Layer.TRACKS).showItems(activity, onlyOnLimit, bSmallVersion);
        getMapObject(Layer.POIS).showItems(activity, onlyOnLimit, bSmallVersion);
    }
    public void showItems(Context activity, boolean onLimit, boolean forceUpdate, boolean bForce, boolean startPoint) {
        getMapObject(Layer.TRACKS).showItems(activity, onLimit, forceUpdate, bForce, startPoint);
        getMapObject(Layer.POIS).showItems(activity, onLimit, forceUpdate, bForce, startPoint);
    }


    synchronized public void SetRoutesActive(Context context, boolean bActive, RouteOnMap newBaseRoute)
    {
        getMapObject(Layer.TRACKS).SetRoutesActive(context, bActive, newBaseRoute);
    }

    public void setPermanentDataVisibility(boolean bShow) {
        // Both calls target the tracks object, which also carries the saved POIs.
        getMapObject(Layer.TRACKS).setLayerVisible(bShow);
        getMapObject(Layer.POIS).setLayerVisible(bShow);
    }

    synchronized public void ClearIGNRoutes(Context context)
    {
        // Uses + rather than a short-circuit operator, so ClearAll runs on both lookups before the
        // sum is tested. A total of zero means nothing was shown, and the saved data is left as it
        // is.
        if(getMapObject(Layer.TRACKS_IGN).ClearAll() + getMapObject(Layer.POIS_IGN).ClearAll() == 0) {
            // Nothing to do
            return;
        }

        // Restore other modes
        setPermanentDataVisibility(true); // Show saved tracks/pois
        // Passes active=true with a null base route through to the tracks layer.
        SetRoutesActive(context, true, null);
    }

    public RouteOnMap showPoi(Context context, PoiInfoResult poiInfoResult, int[] sourceNdx)
    {
        // Saved routes are deactivated before the POI is shown in the IGN layer, the reverse of
        // the steps in ClearIGNRoutes. sourceNdx is passed through unchanged.
        SetRoutesActive(context, false, null);
        return getMapObject(Layer.POIS_IGN).showPoi(poiInfoResult, sourceNdx);
    }
}
