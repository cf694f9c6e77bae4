/*
 * Represents one user-placed waypoint of a manual route, kept in a doubly linked chain through
 * prevPoint and nextPoint, together with its map marker and the polyline of the segment arriving
 * from the previous point. Moving or relinking a point rebuilds that segment through
 * updatePolyline, which hands a straight two-point line to routingCalculated. Later, update and
 * forceUpdate ask the IGN Route service for a routed line, and the callback posts that result back
 * through the parent recording on the UI thread. setPolyline snaps the point to the end of
 * whatever line it receives and recomputes the segment length. In vertex-editing mode, the points
 * list, ptMoveIdx and a virtual point let single track vertices be moved, inserted or deleted.
 */
package lanmelia.ignrando.objects;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.plugins.annotation.Symbol;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Route;
import lanmelia.ignrando.APIS.IGN.Models.RouteResult2;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.SphericalUtil;

public class ManualRecPoint {
    /**
     * Position of the waypoint; getPoint returns the virtual point's position instead while vertex
     * editing is active.
     */
    LatLng point;
    Symbol marker;
    /**
     * Line of the segment from prevPoint to this point; it is replaced through setPolyline, which
     * first removes the old line from the map.
     */
    RouteOnMap polyline;
    int polylineType; // Nature of type between prevPoint and point
    ManualRecPoint nextPoint;
    ManualRecPoint prevPoint;
    ManualRecording parent=null;
    boolean pointCorrected=false;
    /**
     * Set when the segment still needs a routed line; update walks the chain and routes the first
     * point it finds with this flag.
     */
    boolean _pendingUpdate=false;
    int id=0;
    /**
     * Shared counter that gives each new instance its own id, used in routing log messages.
     */
    static int pointIdx=0;
    /**
     * Vertices of the segment in vertex-editing mode; setUsePointsForMove may replace this list
     * with one supplied by the caller.
     */
    ArrayList<DB_TrackPoint> points=new ArrayList<DB_TrackPoint>();

    private boolean autoUpdate = true;
    private boolean usePointsForMove = false;
    /**
     * Index into points of the vertex being edited; -1 until editing starts.
     */
    private int ptMoveIdx = -1;
    /**
     * Point whose position follows the vertex at ptMoveIdx and is moved along with it.
     */
    private ManualRecPoint virtualPt = null;
    /**
     * Sum of SphericalUtil.computeDistanceBetween over consecutive vertices of the current
     * polyline, recomputed by setPolyline.
     */
    private double distance = 0;

    public ArrayList<DB_TrackPoint> getPoints() {
        return points;
    }
    /**
     * Builds a new LatLng list from points, so changing the result leaves points unchanged.
     */
    public ArrayList<LatLng> getLLPoints() {
        ArrayList<LatLng> res = new ArrayList<LatLng>();
        for (DB_TrackPoint pt : points)
            res.add(new LatLng(pt.getLat(), pt.getLng()));
        return res;
    }
    private LatLng getLLPoint(int idx) {
        DB_TrackPoint pt = points.get(idx);
        return new LatLng(pt.getLat(), pt.getLng());
    }

    private void deletePoint(int idx) {
        points.remove(idx);
    }
    private void setPoint(int idx, LatLng ll) {
        DB_TrackPoint pt = points.get(idx);
        pt.setLat(ll.getLatitude());
        pt.setLng(ll.getLongitude());
    }
    /**
     * Creates a track point with -1 identifiers and null or zero for the remaining fields, and
     * inserts it at idx, which shifts later points right.
     */
    private void insertPoint(int idx, LatLng ll, double Height) {
        DB_TrackPoint trkPt = new DB_TrackPoint(-1,
                -1,
                -1,
                ll.getLatitude(),
                ll.getLongitude(),
                Height,
                null,
                0,
                null,
                0);
        points.add(idx, trkPt);
    }


    public void setPoints(ArrayList<DB_TrackPoint> pointArrayList) {
        points = pointArrayList;
    }
    void setPendingUpdate(boolean pendingUpdate)
    {
        if(_pendingUpdate != pendingUpdate) {
            _pendingUpdate = pendingUpdate;
        }
    }
    boolean getPendingUpdate(){
        return _pendingUpdate;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }
    public boolean isUsePointsForMove() { return usePointsForMove; }

    /**
     * Editing is enabled only when a polyline exists; the given list is then adopted and editing
     * starts at its last vertex, which is this waypoint's end. Disabling only clears the flag and
     * keeps the list and the index.
     */
    public void setUsePointsForMove(boolean usePointsForMove, ManualRecPoint virtualPt, ArrayList<DB_TrackPoint> points) {

        this.usePointsForMove = usePointsForMove;
        if (usePointsForMove && (getPolyline() != null)) {
            this.virtualPt = virtualPt;
            this.points = points;
            ptMoveIdx = points.size() - 1;
        }
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public LatLng getPoint() {
        if (usePointsForMove && virtualPt != null)
            return virtualPt.getPoint();
        return point;
    }

    /**
     * Shifts the edited vertex by k positions, clamped to the list bounds, and moves the virtual
     * point onto it. Returns the direction moved, or 0 when already at that end or when k is 0.
     * Example: with 5 vertices, index 3 and k=4, the index clamps to 4 and 1 is returned.
     */
    public int MoveInPoly(int k) {
        int nbPts = points.size();
        if (k > 0) {
            if (ptMoveIdx < nbPts - 1) {
                ptMoveIdx = Math.min(nbPts - 1, ptMoveIdx + k);
                virtualPt.setPoint(getLLPoint(ptMoveIdx));
                return 1;
            }
        } else  if (k < 0) {
            if (ptMoveIdx > 0) {
                ptMoveIdx = Math.max(0, ptMoveIdx + k);
                virtualPt.setPoint(getLLPoint(ptMoveIdx));
                return -1;
            }
        }
        return 0;
    }

    public void setPoint(LatLng ll) {
        setPoint(ll, true);
    }

    /**
     * A null ll is ignored. Clears pointCorrected, which setPolyline puts back after snapping.
     */
    public void setPoint(LatLng ll, boolean checkLineEnd) {
        if(ll==null)
            return;
        if(marker!=null) {
            marker.setLatLng(ll);
            this.parent.updateMarker(marker);
        }
        pointCorrected=false;
        point=ll;

        if (checkLineEnd)
            checkLineEnd();
    }

    public RouteOnMap getPolyline() {
        return polyline;
    }

    /**
     * Swaps in the new line, snaps this point onto its end, joins its start to the previous
     * waypoint, recomputes distance and refreshes the parent's distance text.
     */
    public void setPolyline(RouteOnMap newpolyline) {
        RouteOnMap oldpolyline = polyline;

        if(oldpolyline!=null)
            oldpolyline.RemoveFromMap();
        polyline=newpolyline;

        if(newpolyline!=null) {

            List<LatLng> pts = polyline.getMainLine().getLatLngs();
            int nbPts=pts.size();
            // A line is kept only when it ends a real segment: the point is snapped to the last
            // vertex, and the first vertex is replaced by prevPoint's exact position so the two
            // segments meet. Otherwise the line is taken off the map.
            if(nbPts>0 && (prevPoint!=null || usePointsForMove)) {
                boolean oldCorrected = pointCorrected;
                LatLng pt = pts.get(nbPts - 1);
                // The last vertex counts as different when either coordinate differs by more than
                // 0.00001 degrees; only then does setPoint also run checkLineEnd.
                boolean moveMarker = Math.abs(pt.getLongitude() - point.getLongitude()) > 0.00001 ||
                        Math.abs(pt.getLatitude() - point.getLatitude()) > 0.00001;
                setPoint(pts.get(pts.size() - 1), moveMarker); // Snap the point to the end of the line
                // setPoint clears pointCorrected, so the earlier value is restored here.
                pointCorrected = oldCorrected;
                polyline.removePoint(0);
                if (prevPoint != null) // prevPoint may be missing
                    polyline.addPoint(0, prevPoint.getPoint());
            }
            else{
                polyline.RemoveFromMap();
            }

            // Compute distance
            distance = 0.0;
            if (polyline.getMainLine() != null){
                List<LatLng> polyPts = polyline.getMainLine().getLatLngs();
                int   nbTrkPts = polyPts.size();
                for(int i = 1; i < nbTrkPts; i++) {
                    LatLng p1 = polyPts.get(i - 1);
                    LatLng p2 = polyPts.get(i);
                    distance += SphericalUtil.computeDistanceBetween(p1,p2);
                }
            }
        }
        else {
            distance = 0.0;
        }
        // Also runs for a null line, so the parent's total distance text follows every change.
        parent.UpdateDistanceText();
    }

    private void checkLineEnd() {
        // Applies when this segment is manual and the next one is routed: the current point is
        // appended to this line, and the line is passed back to the parent with no pending state
        // and no error.
        if ((nextPoint != null) &&
                (nextPoint.polylineType != R.drawable.icon_route_manual) &&
                (polylineType == R.drawable.icon_route_manual)) {
            // The segment ending here is manual: extend its line to the point.
            if (polyline != null) {
                List<LatLng> pts = polyline.getMainLine().getLatLngs();
                pts.add(point);
                parent.setPolyline(this, (ArrayList<LatLng>) pts, false, false, "");
            }
        }
    }

    public Symbol getMarker() {
        return marker;
    }
    public void setMarker(Symbol newmarker ) {
        marker=newmarker;
    }

    public ManualRecPoint getPrevPoint(){ return prevPoint;}
    public void setPrevPoint(ManualRecPoint point){ setPrevPoint(point, true);}
    /**
     * With updateLine false, callers can relink without rebuilding the segment; otherwise the line
     * is rebuilt only while autoUpdate is on.
     */
    public void setPrevPoint(ManualRecPoint point, boolean updateLine){
        prevPoint = point;
        if (updateLine && autoUpdate)
            updatePolyline();
    }
    public ManualRecPoint getNextPoint(){ return nextPoint;}
    public void setNextPoint(ManualRecPoint point){ nextPoint = point;}
    /**
     * In vertex-editing mode, the add-point icon is reported instead of the stored type.
     */
    public int getPolylineType() { if (isUsePointsForMove()) return R.drawable.icon_add_point; else return polylineType;}
    public void setPolylineType( int type)
    {
        polylineType = type;
    }

    public void move(LatLng ll)
    {
        int nbPts = points.size();

        if(marker==null) // Not presently added to the map
            return;
        // In editing mode, the vertex moves and the line is redrawn. Moving the first vertex drags
        // the previous waypoint along. Moving the last vertex moves this waypoint itself and
        // rebuilds both adjoining segments.
        if (usePointsForMove && ptMoveIdx >= 0 && polyline != null)
        {
            setPoint(ptMoveIdx, ll);
            polyline.setPoints(getLLPoints());
            virtualPt.move(ll);
            if (ptMoveIdx == 0) {
                if (prevPoint != null)
                    prevPoint.move(ll);
            }
            if (ptMoveIdx == nbPts - 1)
            {
                setPoint(ll);
                if (autoUpdate)
                {
                    updatePolyline();
                    if (nextPoint != null)
                        nextPoint.updatePolyline();
                }
            }
        }
        else
        {
            // Plain move: both the segment ending here and the one starting here, which belongs to
            // nextPoint, are rebuilt.
            setPoint(ll);
            if (autoUpdate) {
                updatePolyline();
                if (nextPoint != null)
                    nextPoint.updatePolyline();
            }
        }
    }


    /**
     * Inserts the midpoint of the edited vertex and its successor, averaging latitude, longitude
     * and height, then selects the new vertex. At the last vertex, the pair before it is used
     * instead. Example: vertices (0,0) and (2,4) get (1,2) inserted between them. Returns false
     * outside editing mode.
     */
    public boolean addMedPoint() {
        if (!usePointsForMove)
            return false;
        int nbPts = points.size();
        int firstPt = ptMoveIdx;
        int lastPt = ptMoveIdx+1;
        if (lastPt == nbPts)
        {
            lastPt = ptMoveIdx;
            firstPt = lastPt-1;
        }
        if (lastPt == nbPts)
            return false;
        DB_TrackPoint pt1 = points.get(firstPt);
        DB_TrackPoint pt2 = points.get(lastPt);
        insertPoint(lastPt,
                new LatLng((pt1.getLat()+ pt2.getLat())/2,
                        (pt1.getLng()+ pt2.getLng())/2),
                (pt1.getHeight()+pt2.getHeight())/2);
        ptMoveIdx = lastPt;
        polyline.setPoints(getLLPoints());
        virtualPt.move(getLLPoint(ptMoveIdx));
        return true;
    }

    /**
     * Removes the edited vertex and selects the one before it, clamped to 0. When the selection
     * lands on the new last vertex, that vertex becomes this waypoint's position and the next
     * segment is rebuilt; otherwise updatePolyline runs.
     */
    public boolean deleteMedPoint() {
        int nbPts = points.size();
        if (!usePointsForMove)
            return false;
        if (ptMoveIdx < nbPts)
        {
            deletePoint(ptMoveIdx);
            ptMoveIdx--;
            polyline.setPoints(getLLPoints());
            if (ptMoveIdx < 0)
                ptMoveIdx = 0;
            // The new last point becomes the end of the segment
            if (ptMoveIdx == nbPts - 2) {
                setPoint(getLLPoint(ptMoveIdx), false);
                if (nextPoint != null) {
                    nextPoint.updatePolyline();
                }
            } else {
                updatePolyline();
            }
            virtualPt.move(getLLPoint(ptMoveIdx));
        }
        // nbPts is the count before removal, so 2 means a single vertex is left and editing mode
        // ends.
        if (nbPts == 2) {
            usePointsForMove = false;
        }
        return true;
    }

    /**
     * Removes the virtual point, the line and the marker. While autoUpdate is on, it then links
     * the neighbours to each other, and nextPoint.setPrevPoint rebuilds that neighbour's segment.
     */
    public void delete()
    {
        if (virtualPt != null)
            virtualPt.delete();
        if (polyline != null)
            polyline.RemoveFromMap();
        polyline = null;
        if(marker!=null)
            parent.removeMarker(marker);
        marker=null;
        if (autoUpdate) {
            if (prevPoint != null)
                prevPoint.setNextPoint(nextPoint);
            if (nextPoint != null)
                nextPoint.setPrevPoint(prevPoint);
        }
        nextPoint = null;
        prevPoint = null;
    }

    /**
     * Positions match when each coordinate differs by less than 0.000001 degrees.
     */
    static public boolean areLatLngEqual(LatLng pt1, LatLng pt2) {
        return (Math.abs(pt1.getLatitude()-pt2.getLatitude())<0.000001 &&
        Math.abs(pt1.getLongitude()-pt2.getLongitude())<0.000001);
    }

    /**
     * True when p1 starts with the last two vertices of p2 in reverse order, meaning the route
     * doubles back over the join. Both lists need at least three vertices.
     */
    static public boolean hasCommonPoints(List<LatLng> p1, List<LatLng> p2) {
        int nPts = p1.size();
        if (nPts<3 || p2.size()<3)
            return false;
        int nPoints2 =p2.size();
        if (areLatLngEqual(p1.get(0), p2.get(nPoints2 - 1)) &&
                areLatLngEqual(p1.get(1), p2.get(nPoints2 - 2))) {
            return true;
        }
        return false;
    }

    private void updatePolyline() {
        if (!autoUpdate)
            return;
        // In editing mode, with the first vertex selected, the previous waypoint is moved onto
        // that vertex and its own segment is rebuilt.
        if (isUsePointsForMove()) { // also update the previous point
            if (ptMoveIdx == 0 && prevPoint != null) {
                LatLng ll = getLLPoint(0);
                prevPoint.setPoint(ll, false);
                prevPoint.updatePolyline();
            }
        }
        else {
            if (polyline != null) {
                polyline.RemoveFromMap();
            }
            polyline = null;
            if (prevPoint != null) {
                ArrayList<LatLng> pts = new ArrayList<LatLng>();
                pts.add(prevPoint.getPoint());
                pts.add(point);
                // Only routed segments with a distance above 1.0 are flagged for a later routing
                // request; manual or shorter ones stay straight lines.
                double km = SphericalUtil.computeDistanceBetween(prevPoint.point, point);
                boolean doCallBack = (polylineType != R.drawable.icon_route_manual) && (km > 1.0);

                setPendingUpdate(doCallBack);
                // With noRun true, only the straight line is drawn, without clearing the flag or
                // continuing along the chain.
                routingCalculated(pts, doCallBack, false, true, "");
            }
        }

    }

    /**
     * Runs on the UI thread through the parent's context, because route callbacks may arrive on
     * another thread. pts may be null when error is true.
     */
    public void routingCalculated(ArrayList<LatLng> pts, boolean pendingUpdate, boolean error, boolean noRun, String ErrorMessage){
        parent.ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                parent.setPolyline(ManualRecPoint.this,pts, pendingUpdate, error, ErrorMessage);

                if(!noRun) {
                    setPendingUpdate(false);
                    ClipStartEnd();
                    // Routing moves down the chain one segment at a time: once this result is
                    // drawn, the next flagged point is updated; otherwise the map recenters on the
                    // selection.
                    if (nextPoint != null && nextPoint.getPendingUpdate()) {
                        nextPoint.update();
                    } else {
                        parent.CenterOnSelected();
                    }
                }
            }
        });
    }

    /**
     * Compares slopes in degree space, with longitude as x and latitude as y, and handles
     * axis-aligned cases before dividing. Example: directions (1,1) and (1,-1) give slopes 1 and
     * -1, so the result is true.
     */
    boolean areSegmentsPerpendicular(LatLng oldRealPos, LatLng prevPos,
                                     LatLng currentPos, LatLng prevPointPos) {

        double deltaX1 = oldRealPos.getLongitude() - prevPos.getLongitude();
        double deltaY1 = oldRealPos.getLatitude() - prevPos.getLatitude();
        double deltaX2 = currentPos.getLongitude() - prevPointPos.getLongitude();
        double deltaY2 = currentPos.getLatitude() - prevPointPos.getLatitude();

        // Check if either segment is vertical (avoid division by zero)
        final double epsilon = 1e-10;

        if (Math.abs(deltaX1) < epsilon) return Math.abs(deltaY2) < epsilon;
        if (Math.abs(deltaX2) < epsilon) return Math.abs(deltaY1) < epsilon;
        if (Math.abs(deltaY2) < epsilon) return Math.abs(deltaX1) < epsilon;
        if (Math.abs(deltaY1) < epsilon) return Math.abs(deltaX2) < epsilon;

        double slope1 = deltaY1 / deltaX1;
        double slope2 = deltaY2 / deltaX2;

        // Check if slopes are negative reciprocals
        if (slope2 == 0) return false;

        return Math.abs(slope1 - (-1/slope2)) < 1e-12;
    }

    private void ClipStartEnd() {
        if(polyline==null ||polyline.getMainLine()==null )
            return;
        if (polyline.getMainLine().getLatLngs().size() < 3 ) {
            return;
        }
    }

    /**
     * When the previous line's last two vertices reappear reversed at the start of this line, the
     * overlapping end is trimmed. The previous waypoint moves to the second-last vertex of its
     * line, this line loses its first vertex, and both pending flags are cleared.
     */
    private static boolean fixPoint(ManualRecPoint point) {
        if (point == null)
            return false;
        if ((point.polyline != null) && (point.prevPoint != null) && (point.prevPoint.polyline != null)) {
            List<LatLng> pts = point.prevPoint.polyline.getMainLine().getLatLngs();
            if (hasCommonPoints(point.polyline.getMainLine().getLatLngs(), pts)) {
                // Remove the last point of the previous line
                point.prevPoint.polyline.removePoint(pts.size() - 1);
                // Move manual point on the route
                point.prevPoint.setPoint(pts.get(pts.size() - 2));
                // Remove the first point of this line
                point.polyline.removePoint(0);
                // No update again
                point.autoUpdate = false;
                point.prevPoint.autoUpdate = false;
                point.setPendingUpdate(false);
                point.prevPoint.setPendingUpdate(false);
                point.parent.CenterOnSelected();
                point.autoUpdate = true;
                point.prevPoint.autoUpdate = true;
                return true;
            }
        }
        return false;
    }

    private boolean checkFilterTrucks() {
        if (fixPoint(this))
            return true;
        return fixPoint(nextPoint);
    }

    /**
     * Sends a route request between the previous point and this one, only for non-manual segments
     * that have a previous point; the walking type sets the custom-road option. A null body or a
     * failure reports an error with a null point list. Returns whether a request was sent.
     */
    private boolean updateRouting(){
        boolean res=false;
        if((polylineType!=R.drawable.icon_route_manual) && prevPoint!=null) {
            Log.d("ROUTING-MANUAL", "Start Routing for point " + id);

            boolean usePossibleCustomRoad=( polylineType==R.drawable.ic_act_cat_a_pied )  ;
            Route.getInstance().getRoute(prevPoint.getPoint(),
                            point,
                            usePossibleCustomRoad,
                            new Callback<RouteResult2>() {

                                @Override
                                public void onResponse(Call<RouteResult2> call, Response<RouteResult2> response) {
                                    RouteResult2 result= response.body();
                                    ArrayList<LatLng> pts=null;
                                    if(result!=null) {
                                        pts = result.getPoints();
                                        routingCalculated(pts,false, false, false, "");
                                    }
                                    else{
                                        routingCalculated(pts,false, true, false, "");
                                    }

                                }

                                @Override
                                public void onFailure(Call<RouteResult2> call, Throwable t) {
                                    routingCalculated(null,false, true, false, "");

                                }
                            }
                            );
            res=true;

        }
        return res;
    }

    public int getColor(){
        return getColor(polylineType);
    }

    /**
     * Driving maps to the driving colour, manual to the none colour, and any other type to the
     * pedestrian colour.
     */
    public static int getColor(int polyType){
        int polylineColor=0;
        switch (polyType){
            case R.drawable.ic_act_cat_moteur:polylineColor=R.color.manual_recording_driving;break;
            case R.drawable.icon_route_manual:polylineColor=R.color.manual_recording_none;break;
            default: polylineColor=R.color.manual_recording_pedestrian ;break;
        }
        return polylineColor;
    }

    public ManualRecPoint(ManualRecording parent, LatLng pt, int polylineType)
    {
        this.point = pt;
        this.polylineType = polylineType;
        this.parent = parent;
        pointCorrected=false;
        id=pointIdx++;
    }

    /**
     * Clears the flag before sending the request, so update does not pick this segment again while
     * the answer is pending.
     */
    public void forceUpdate() {
        setPendingUpdate(false);
        updateRouting();
    }

    /**
     * Recursively finds the first point from here onward that has a previous point and a pending
     * flag, and requests its route. Returns false when none is found or when autoUpdate is off at
     * a visited point.
     */
    public boolean update(){

        if (!autoUpdate)
            return false;
        ManualRecPoint prevPt=getPrevPoint();
        ManualRecPoint nextPt=getNextPoint();

        if( (prevPt!=null) && getPendingUpdate() ){
            forceUpdate();
            return true;
        }
        if( nextPt!=null ) {
            return nextPt.update();
        }
        return false;
    }

    public void setSelected(boolean sel){
    }
    /**
     * In editing mode, a later vertex counts as a next step before the next waypoint is checked.
     */
    public boolean hasNext() {
        int nbPts = points.size();
        if (usePointsForMove) {
            if (ptMoveIdx < nbPts - 1)
            return true;
        }
        return (nextPoint!=null);
    }

    public boolean hasPrev() {
        if (usePointsForMove) {
            if (ptMoveIdx > 0)
                return true;
        }
        return (prevPoint!=null);
    }

    public Double getDistance() {
        return distance;
    }
    public int getTotalPts() {
        int nbPts = points.size();
        return nbPts;
    }
}
