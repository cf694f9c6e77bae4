/*
 * Lets the user draw or edit a track by hand on a MapLibre map, keeping placed points as a doubly
 * linked chain of ManualRecPoint objects reached through one selected point. The map center acts
 * as a cursor: CenterChanged either stretches a dashed preview line from the selected point to the
 * center (adding mode, whenever movingPolyline exists) or drags the selected point along.
 * MarkPoint, DelPoint, MovePrev and MoveNext edit or walk the chain and return an icon resource
 * for the caller to show, while addToEnd decides whether new points go after or before the
 * selection. Routed segments arrive through setPolyline, and toDBTrack flattens the chain into a
 * DB_Track before tearing the drawing down with dispose.
 */
package lanmelia.ignrando.objects;

import android.app.Activity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.maplibre.android.annotations.IconFactory;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.plugins.annotation.Symbol;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.DB.DB_TrackPointTemp;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.PreferenceUtils;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.mapbox.MapBoxObj;

public class ManualRecording
{
    /**
     * Drawing modes are drawable resource ids, so the same int is both the mode value stored on
     * each point and the icon the caller can show for it; ManualRecPoint.getColor maps a mode to
     * its line color.
     */
    public static final int MODE_MULTIPOINT = R.drawable.icon_add_point;
    public static final int MODE_PEDESTRIAN = R.drawable.ic_act_cat_a_pied;
    public static final int MODE_NOROUTING = R.drawable.icon_route_manual;
    public static final int MODE_DRIVING = R.drawable.ic_act_cat_moteur;
    /**
     * Icon ids returned by the navigation and edit methods: ICON_CROSS when the recording is (or
     * stays) in adding mode with a preview line, ICON_ACTIVE when an existing point is selected.
     */
    public static final int ICON_CROSS = R.drawable.manual_track_cross;
    public static final int ICON_ACTIVE = R.drawable.rec_dot;
    public static final int ICON_DOT = R.drawable.rec_dot_gray;

    Activity ctx;
    MapBoxObj mMap;


    ManualRecPoint rootPt = null;
    /**
     * Cursor into the point chain; every walk over the chain starts here and goes back to the root
     * via getPrevPoint. Null means nothing has been placed yet, which isInvalid reports.
     */
    ManualRecPoint selectedPt = null;
    TextView distanceText = null;

    /**
     * Backing list of the preview line: either [selected point, center] or just [center]. The
     * center is always the last element, which CenterChanged relies on when it swaps that element.
     */
    ArrayList<LatLng> pointsMove = new ArrayList<LatLng>();

    /**
     * Non-null exactly while in adding mode; AddingPoint, MarkPoint, DelPoint and the Move methods
     * all branch on this.
     */
    RouteOnMap movingPolyline = null;
    /**
     * Latest map center seen by CenterChanged, seeded from the camera target in init; also reused
     * as the running point while initTrack replays a stored track.
     */
    LatLng lastPoint = null;

    /**
     * True when new points are linked after the selected point, false when they are linked before
     * it; MovePrev flips it off at the first point and MoveNext flips it back on at the last.
     */
    boolean addToEnd = true;

    /**
     * Set whenever this class moves the camera and cleared by onMapIdle, so the camera motion it
     * started is not applied to the preview line or the selected point.
     */
    boolean animating = false;

    /**
     * Holds the result of selectedPt.update(); while true CenterChanged only records the center.
     * CenterOnSelected clears it.
     */
    boolean updatingRoute = false;

    /**
     * Image ids returned by mMap.checkSymbol for the three marker drawables; placed dots use
     * bdsDot.
     */
    String bdsCross = null;
    String bdsDot = null;
    String bdsActive = null;

    /**
     * Track being edited, or null for a new drawing; toDBTrack overwrites its stored points
     * instead of creating a new track.
     */
    DB_Track trackPrev = null;

    private int drawingMode = MODE_PEDESTRIAN;

    /**
     * Every dot symbol placed by this class, so dispose can delete them all; removeMarker takes a
     * symbol out of this list as well.
     */
    ArrayList<Symbol> symbolsAdded = new ArrayList<Symbol>();

    public ManualRecording(Activity ctx, MapBoxObj mMap) {
        init(ctx, mMap, null);
    }

    public ManualRecording(Activity ctx, MapBoxObj mMap, DB_Track trackPrev) {
        init(ctx, mMap, trackPrev);
    }

    public TextView getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(TextView distanceText) {
        this.distanceText = distanceText;
    }

    public void updateMarker(Symbol symbol) {
        mMap.refreshMarker(symbol);
    }

    /**
     * Removes the symbol from the list too, so dispose does not delete it a second time.
     */
    public void removeMarker(Symbol symbol) {
        mMap.DeleteSymbol(symbol, false);
        symbolsAdded.remove(symbol);
    }

    public int getDrawingMode() {
        return drawingMode;
    }
    /**
     * With a paid subscription this cycles pedestrian, driving, no routing, then back to
     * pedestrian; otherwise the mode is forced to no routing. Redrawing the preview line makes its
     * color follow the new mode, and the new mode is returned so the caller can update its icon.
     */
    public int toggleMode() {
        if (!IGNConfiguration.HasPaidSubscription()) {
            drawingMode = MODE_NOROUTING;
        } else {
            switch (drawingMode) {
                case MODE_PEDESTRIAN:
                    drawingMode = MODE_DRIVING;
                    break;
                case MODE_DRIVING:
                    drawingMode = MODE_NOROUTING;
                    break;
                case MODE_NOROUTING:
                    drawingMode = MODE_PEDESTRIAN;
                    break;
            }
        }
        if (movingPolyline != null) {
            showMovingPolyline();
        }
        return drawingMode;
    }

    /**
     * Attaches a computed segment to pt on the UI thread via runOnUiThread. A null polyline clears
     * the point's segment. errorMessage must not be null: a non-empty message is shown as a long
     * toast and takes precedence over the generic routing_error toast that error alone triggers.
     */
    public void setPolyline(ManualRecPoint pt, ArrayList<LatLng> polyline, boolean fromCache, boolean error, String errorMessage)
    {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (polyline != null) {
                    int bgColor = ContextCompat.getColor(ctx, pt.getColor());
                    RouteOnMap pol = new RouteOnMap(mMap, Integer.MAX_VALUE);
                    ManualRecPoint prev = pt.getPrevPoint();
                    if (prev != null) {
                        // Segments are drawn from the previous point to pt, so the previous point
                        // is inserted at the front; this changes the caller's list in place.
                        polyline.add(0, prev.point);
                    }
                    pol.setPolylines(1f, bgColor, -1, 2.5f, 4.5f, polyline, pol);
                    pol.setRecording(true);
                    pt.setPolyline(pol);
                } else {
                    pt.setPolyline(null);
                }
                // Refreshed after the segment changes because calculateDistance sums the points'
                // distances.
                UpdateDistanceText();
                if (errorMessage.length() > 0) {
                    NQToast.makeText(ctx, errorMessage, NQToast.LENGTH_LONG).show();
                } else if (error) {
                    NQToast.makeText(ctx, ctx.getString(R.string.routing_error), NQToast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Order matters here: the three marker images are registered before initTrack places dots with
     * bdsDot, and showMovingPolyline runs after initTrack so the preview starts at the last loaded
     * point. A new recording therefore always begins in adding mode, and the
     * PREFERENCE_MANUAL_TRACK preference is reset to an empty string.
     */
    private void init(Activity ctx, MapBoxObj mMap, DB_Track trackPrev) {
        this.ctx = ctx;
        this.mMap = mMap;
        // The camera target becomes the first center; initTrack also reads it as the previous
        // point on its first pass.
        lastPoint = mMap.getMap().getCameraPosition().target;

        IconFactory.getInstance(ctx);

        // Each image is registered under a key built from its resource id, for example
        // ManualRecording_ followed by the id of manual_track_cross.
        bdsCross = mMap.checkSymbol(ctx.getDrawable(R.drawable.manual_track_cross), String.format("ManualRecording_%d", R.drawable.manual_track_cross));
        bdsActive = mMap.checkSymbol(ctx.getDrawable(R.drawable.rec_dot), String.format("ManualRecording_%d", R.drawable.rec_dot));
        bdsDot = mMap.checkSymbol(ctx.getDrawable(R.drawable.rec_dot_gray), String.format("ManualRecording_%d", R.drawable.rec_dot_gray));

        if(!IGNConfiguration.HasPaidSubscription()){
           drawingMode = MODE_NOROUTING;
        } else {
            drawingMode = MODE_PEDESTRIAN;
        }
        if (trackPrev != null) {
            initTrack(trackPrev);
        }
        showMovingPolyline();
        PreferenceUtils.setString(ctx, "PREFERENCE_MANUAL_TRACK", "");
    }
    /**
     * Rebuilds the point chain from a saved track. If any stored point has a nonzero polyline
     * type, the first point becomes the root and each typed point becomes a chain point whose
     * segment is made of the untyped points before it. If no point is typed, the whole track
     * becomes one no-routing point at the final position that carries every stored point for
     * stepping through.
     */
    private void initTrack(DB_Track trackPrev) {
        List<DB_TrackPoint> points = trackPrev.getPoints();
        if (points == null || points.size() == 0){
            return;
        }
        this.trackPrev = trackPrev;

        boolean hasType = false;
        for (DB_TrackPoint pt : points) {
            if (pt.getPolylineType() != 0) {
                hasType = true;
                break;
            }
        }  
        ArrayList<LatLng> segment = new ArrayList<LatLng>();
        ArrayList<DB_TrackPoint> trkPoints = new ArrayList<DB_TrackPoint>();
        LatLng lastPt = null;

        for (DB_TrackPoint pt : points) {
            // lastPt takes the value of the previous loop point before lastPoint moves on; on the
            // first pass it is the camera target captured in init.
            if (lastPoint != null) {
                lastPt = new LatLng(lastPoint.getLatitude(), lastPoint.getLongitude());
            }
            lastPoint = new LatLng(pt.getLat(), pt.getLng());
            if (hasType) {
                // The first stored point always becomes the root, whatever its type.
                if (selectedPt == null) {
                    //Point initial
                    setSelectedPt(new ManualRecPoint(this, lastPoint, ManualRecording.MODE_NOROUTING));
                    Symbol dot = mMap.AddSymbol(lastPoint, bdsDot, 0.0f, 0.5f, null, null, 1, "", false, 100);
                    symbolsAdded.add(dot);
                    selectedPt.setMarker(dot);
                } else {
                    // Type 0 points are intermediate geometry, collected until the next typed
                    // point closes the segment.
                    if (pt.getPolylineType() == 0) {
                        segment.add(lastPoint);
                        trkPoints.add(pt);
                    } else {
                        // Type codes: 1 no routing, 2 pedestrian, 3 driving, 4 a recorded track
                        // piece, which keeps the no-routing mode but is flagged isTrack.
                        int type = pt.getPolylineType();
                        int mode = MODE_NOROUTING;
                        boolean isTrack = false;
                        switch (type) {
                            case 1:
                                mode = MODE_NOROUTING;
                                break;
                            case 2:
                                mode = MODE_PEDESTRIAN;
                                break;
                            case 3:
                                mode = MODE_DRIVING;
                                break;
                            case 4:
                                isTrack = true;
                                break;
                        }
                        ManualRecPoint polyPt = new ManualRecPoint(this, lastPoint, mode);
                        Symbol dot = mMap.AddSymbol(lastPoint, bdsDot, 0.0f, 0.5f, null, null, 1, "", false, 100);
                        symbolsAdded.add(dot);
                        polyPt.setMarker(dot);
                        selectedPt.setNextPoint(polyPt);
                        polyPt.setPrevPoint(selectedPt, false);
                        // With no intermediate points the segment becomes a straight two-point
                        // line from the previous stored point to this one.
                        if (segment.size() == 0) {
                            if (lastPt != null) {
                                segment.add(lastPt);
                            } else {
                                segment.add(lastPoint);
                            }
                            segment.add(lastPoint);
                        }
                        // A track piece also includes its own end point in both the line and the
                        // list of stepped points.
                        if (isTrack){
                            segment.add(lastPoint);
                            trkPoints.add(pt);
                        }

                        setPolyline(polyPt, segment, false, false, "");
                        setSelectedPt(polyPt);

                        // A track piece shares its dot with a separate move point and gets the
                        // collected stored points, so the cursor can step through them one by one.
                        if (isTrack){
                            ManualRecPoint movePt = new ManualRecPoint(this, lastPoint, ManualRecording.MODE_NOROUTING);
                            movePt.setMarker(dot);
                            polyPt.setUsePointsForMove(true, movePt, trkPoints);
                        }
                        // New lists are created rather than cleared because the old ones were
                        // handed to setPolyline and setUsePointsForMove.
                        segment = new ArrayList<LatLng>();
                        trkPoints = new ArrayList<DB_TrackPoint>();
                    }
                }
            } else {
                segment.add(lastPoint);
                trkPoints.add(pt);
            }

        }
        // Untyped track: only one chain point exists, holding every stored point, with its segment
        // drawn through all of them.
        if (!hasType && trkPoints.size() > 0) {
            ManualRecPoint polyPt = new ManualRecPoint(this, lastPoint, ManualRecording.MODE_NOROUTING);
            Symbol dot = mMap.AddSymbol(lastPoint, bdsDot, 0.0f, 0.5f, null, null, 1, "", false, 100);
            symbolsAdded.add(dot);
            polyPt.setMarker(dot);
            ManualRecPoint movePt = new ManualRecPoint(this, lastPoint, ManualRecording.MODE_NOROUTING);
            movePt.setMarker(dot);
            polyPt.setUsePointsForMove(true, movePt, trkPoints);
            setPolyline(polyPt, segment, false, false, "");
            polyPt.setUsePointsForMove(true, movePt, trkPoints);
            setSelectedPt(polyPt);
        }
        center();
    }

    /**
     * Restores an unfinished drawing from the temporary point table (entries read with id -1), or
     * returns null when that table is empty. Each row becomes a chain point with its stored type
     * as mode; a non-empty encoded polyline is decoded and drawn as that point's segment.
     * Auto-update is switched off on every point, and the last row is made the selected point
     * directly, without setSelectedPt.
     */
    public static ManualRecording checkUnsaved(Activity ctx, MapBoxObj mMap) {
        ManualRecPoint pt;
        ManualRecording rec;
        DB_TrackPointTemp[] points = DB_TrackPointTemp.getPoints(-1);
        if (points == null || points.length == 0) {
            return null;
        }
        rec = new ManualRecording(ctx, mMap);
        ManualRecPoint prevPt = null;
        pt = null;
        for (DB_TrackPointTemp tmp : points) {
            pt = new ManualRecPoint(rec, new LatLng(tmp.getLat(), tmp.getLng()), tmp.getPolylineType());
            pt.setAutoUpdate(false);
            // Rows written by AddPointTemp store the segment encoded with DB_Track.getPolyline,
            // which getPointsFromPolyline reverses here.
            if (tmp.getPolyline().length() > 0) {
                int bgColor = ContextCompat.getColor(ctx, pt.getColor());
                List<LatLng> latLng = DB_Track.getPointsFromPolyline(tmp.getPolyline());
                RouteOnMap pol = new RouteOnMap(mMap, Integer.MAX_VALUE);
                pol.setPolylines(1f, bgColor, -1, 4f, 5.6f, latLng, pol);
                pol.setRecording(true);
                pt.setPolyline(pol);
            }
            if (prevPt != null) {
                prevPt.setNextPoint(pt);
                pt.setPrevPoint(prevPt);
                prevPt.setAutoUpdate(false);
            }
            prevPt = pt;
        }
        rec.selectedPt = pt;
        rec.center();
        return rec;
    }

    /**
     * Removing the preview and nulling the field is what leaves adding mode.
     */
    private void hideMovingPolyine(){
        if (movingPolyline != null) {
            movingPolyline.RemoveFromMap();
            movingPolyline = null;
        }
    }

    /**
     * Keeps exactly one point flagged as selected by clearing the flag on the old one before
     * setting it on the new one.
     */
    private void setSelectedPt(ManualRecPoint newPts) {
        if (selectedPt != null) selectedPt.setSelected(false);
        selectedPt = newPts;
        if (selectedPt != null) selectedPt.setSelected(true);
    }
    /**
     * Enters adding mode by rebuilding a dashed preview line from the selected point (if any) to
     * the current center, colored for the current drawing mode. The distance text is refreshed
     * because calculateDistance adds the preview length.
     */
    private void showMovingPolyline(){
        hideMovingPolyine();

        pointsMove.clear();

        if (selectedPt != null) {
            pointsMove.add(selectedPt.getPoint());
        }
        pointsMove.add(lastPoint);
        int primaryColor =ContextCompat.getColor(ctx, ManualRecPoint.getColor(drawingMode));

        movingPolyline = new RouteOnMap(mMap, Integer.MAX_VALUE - 1);
        movingPolyline.useSolidLines = false;
        movingPolyline.setPolylines(1f, primaryColor, fragmentMap.POLYLINE_COLOR_INACTIVE_OUTLINE, 2.5f, 4.5f,
            pointsMove, movingPolyline);
        movingPolyline.setRecording(true);
        UpdateDistanceText();
    }

    /**
     * Called with each new map center. Moves smaller than 1.0 from the previous center (as
     * measured by SphericalUtil) are ignored. The center is always recorded, but while the camera
     * is animating or a route update is pending nothing else changes; otherwise adding mode moves
     * the preview end and, outside it, the selected point is dragged to the center.
     */
    public void CenterChanged(LatLng pt) {
        if (lastPoint != null && SphericalUtil.computeDistanceBetween(lastPoint, pt) < 1.0) return;
        lastPoint = pt;
        if (!animating && !updatingRoute) {
            if (movingPolyline != null){
                // pointsMove is never empty while the preview exists, since showMovingPolyline
                // always adds the center.
                pointsMove.remove(pointsMove.size() - 1);
                pointsMove.add(pt);
                movingPolyline.setPoints(pointsMove);
            } else {
                if (selectedPt == null) return;
                selectedPt.move(pt);
            }
            UpdateDistanceText();
        }
    }


    /**
     * Steps the selection backwards and returns the icon to show, or 0 with no selection. A point
     * stepping through its own track points moves inside them first (by 0 while adding, to re-snap
     * without stepping). Adding mode is left before anything else. At the root, appending switches
     * to prepending and the preview reappears; for example with chain A-B-C and C selected, three
     * calls select B, then A, then return ICON_CROSS with a preview from A.
     */
    public int MovePrev(int inc) {
        if (selectedPt == null) return 0;
        boolean addingPt = movingPolyline != null;
        if (selectedPt.isUsePointsForMove() && selectedPt.MoveInPoly(addingPt ? 0 : -inc) != 0) {
            center();
            hideMovingPolyine();
            return ICON_ACTIVE;
        }
        if (addingPt)
        {
            hideMovingPolyine();
            center();
            return ICON_ACTIVE;
        }
        if (!addToEnd && selectedPt.getPrevPoint() == null)
        {
            showMovingPolyline();
            return ICON_CROSS;
        }
        if (addToEnd && selectedPt.getPrevPoint() == null) {
            addToEnd = false;
            showMovingPolyline();
            return ICON_CROSS;
        }
        setSelectedPt(selectedPt.getPrevPoint());
        center();
        return ICON_ACTIVE;
    }

    /**
     * Ends the camera animation started by center or centerMove, letting CenterChanged act on the
     * center again.
     */
    public void onMapIdle(){
        animating = false;
    }

    /**
     * update() reports whether a route update is pending; that flag blocks CenterChanged until
     * CenterOnSelected clears it.
     */
    public void updateRouting() {
        if (selectedPt != null) {
            updatingRoute = selectedPt.update();
        }
        UpdateDistanceText();
    }

    /**
     * Mirror of MovePrev. While prepending, a call in adding mode only leaves adding mode and
     * centers, and at the last point it switches back to appending with a preview. Otherwise the
     * next point is selected, or at the end of the chain the preview reappears and ICON_CROSS is
     * returned.
     */
    public int MoveNext(int inc) {
        if (selectedPt == null) return 0;
        if (selectedPt.isUsePointsForMove() && selectedPt.MoveInPoly(inc) != 0)
        {
            center();
            hideMovingPolyine();
            return ICON_ACTIVE;
        }
        boolean addingPt = movingPolyline != null;
        hideMovingPolyine();
        if (!addToEnd)
        {
            if (addingPt) {
                center();
                return ICON_ACTIVE;
            }
            else if (this.selectedPt.getNextPoint() == null)
            {
                addToEnd = true;
                showMovingPolyline();
                return ICON_CROSS;
            }
        }

        if (selectedPt.getNextPoint() != null)
        {
            setSelectedPt(selectedPt.getNextPoint());
            center();
            return ICON_ACTIVE;
        }
        else
        {
            showMovingPolyline();
            return ICON_CROSS;
        }
    }
    /**
     * In adding mode, places a point at the center: the first point becomes the root, later ones
     * are linked after or before the selection and become selected, and ICON_CROSS is kept because
     * the preview is redrawn. Outside adding mode, inserts a point halfway to the neighbor in the
     * current direction, or starts adding mode if there is none.
     */
    public int MarkPoint()
    {
        boolean addPoint = false;
        int retValue = ICON_CROSS;
        if (movingPolyline != null) {
            if (selectedPt == null) {
                setSelectedPt(new ManualRecPoint(this, lastPoint, drawingMode));
                Symbol dot = mMap.AddSymbol(lastPoint, bdsDot, 0.0f, 0.5f, null, null, 1, "", false, 100);
                symbolsAdded.add(dot);
                selectedPt.setMarker(dot);
                showMovingPolyline();
            } else {
                ManualRecPoint newPt = new ManualRecPoint(this, lastPoint, drawingMode);
                Symbol dot = mMap.AddSymbol(lastPoint, bdsDot, 0.0f, 0.5f, null, null, 1, "", false, 100);
                symbolsAdded.add(dot);
                newPt.setMarker(dot);

                if (addToEnd) {
                    selectedPt.setNextPoint(newPt);
                    newPt.setPrevPoint(selectedPt);
                    setSelectedPt(newPt);
                } else {
                    // When prepending, the old selection takes the current mode, and forceUpdate
                    // is then called on the new point, which is now selected.
                    selectedPt.setPolylineType(drawingMode);
                    selectedPt.setPrevPoint(newPt);
                    newPt.setNextPoint(selectedPt);
                    setSelectedPt(newPt);
                    selectedPt.forceUpdate();
                }
                showMovingPolyline();
            }
        }
        else
        {
            // Returns 0 with no selection and adding mode off.
            if (selectedPt == null) return 0;
            if (selectedPt.isUsePointsForMove() && selectedPt.addMedPoint())
            {
                savetemp();
                center();
                return ICON_ACTIVE;
            }
            
            LatLng t = selectedPt.getPoint();
            LatLng n = null;
      
            if (addToEnd && selectedPt.getNextPoint() != null) {
                n = selectedPt.getNextPoint().getPoint();
            } else if (!addToEnd && selectedPt.getPrevPoint() != null) {
                n = selectedPt.getPrevPoint().getPoint();
            }
            // No neighbor in the current direction: adding mode starts instead, returning before
            // the save and routing steps below.
            if (n == null) {
                showMovingPolyline();
                return ICON_CROSS;
            }

            // Plain mean of latitude and longitude, for example (45.0, 5.0) and (45.2, 5.4) give
            // (45.1, 5.2).
            LatLng newPt = new LatLng((t.getLatitude() + n.getLatitude()) / 2, (t.getLongitude() + n.getLongitude()) / 2);
            ManualRecPoint mrp = new ManualRecPoint(this, newPt, drawingMode);
            Symbol dot = mMap.AddSymbol(newPt, bdsDot, 0.0f, 0.5f, null, null, 1, "", false, 100);
            symbolsAdded.add(dot);
            mrp.setMarker(dot);

            // nexNext is the neighbor found above, so it is not null; four links are rewritten to
            // splice the new point in.
            if (addToEnd) {
                ManualRecPoint next = this.selectedPt;
                ManualRecPoint nexNext = next.getNextPoint();
                next.setNextPoint(mrp);
                mrp.setNextPoint(nexNext);
                mrp.setPrevPoint(next);
                nexNext.setPrevPoint(mrp);
                setSelectedPt(mrp);
            } else {
                ManualRecPoint prev = selectedPt.getPrevPoint();
                ManualRecPoint next = selectedPt;
                prev.setNextPoint(mrp);
                mrp.setNextPoint(next);
                mrp.setPrevPoint(prev);
                next.setPrevPoint(mrp);
                setSelectedPt(mrp);
            }
            addPoint = true;
            retValue = ICON_ACTIVE;
        }

        // Centering happens only after a midpoint insert; routing is refreshed in both branches.
        savetemp();
        if (addPoint) {
            center();
        }
        updateRouting();
        return retValue;
    }

    /**
     * Returns -1 with no selection; in adding mode it behaves as MovePrev(1). Otherwise it first
     * tries deleting a stepped track point in the selected point, then in the next point (moving
     * the selection onto the next point's line start and selecting that point). Failing both, the
     * whole point is deleted and its previous, else next, neighbor is selected; with none left
     * adding mode starts again.
     */
    public int DelPoint()
    {
        if (selectedPt == null) return -1;
        if (movingPolyline != null) {
            return MovePrev(1);
        }
        if (selectedPt.deleteMedPoint()){
            savetemp();
            center();
            return ICON_ACTIVE;
        } else if (selectedPt.nextPoint != null && selectedPt.nextPoint.isUsePointsForMove() && selectedPt.nextPoint.deleteMedPoint()) {
            selectedPt.setPoint(selectedPt.nextPoint.polyline.getMainLine().getLatLngs().get(0));
            savetemp();
            center();
            setSelectedPt(selectedPt.nextPoint);
            return ICON_ACTIVE;
        }
        ManualRecPoint pt = null;
        if (selectedPt.prevPoint != null) {
            pt = selectedPt.getPrevPoint();
        } else if (selectedPt.nextPoint != null) {
            pt = selectedPt.getNextPoint();
        }
        selectedPt.delete();
        setSelectedPt(pt);
        int retValue = ICON_CROSS;
        if (selectedPt != null) {
            center();
            // ICON_ACTIVE only when the new selection still has a neighbor; a lone remaining point
            // returns ICON_CROSS.
            if (selectedPt.prevPoint != null || selectedPt.nextPoint != null) {
                retValue = ICON_ACTIVE;
            }
        } else {
            showMovingPolyline();
        }
        savetemp();
        updateRouting();
        return retValue;
    }
    /**
     * Eases the camera over 50 ms to the selected point, or to the last center when nothing is
     * selected, and sets animating so CenterChanged ignores the move until onMapIdle.
     */
    private void center()
    {
        LatLng pos = null;
        if (selectedPt !=null)
            pos = selectedPt.getPoint();
        else
            pos = lastPoint;

        if (pos != null){
            animating = true;
            mMap.getMap().easeCamera(CameraUpdateFactory.newLatLng(pos), 50);
        }
        UpdateDistanceText();
    }
    /**
     * Same as center but with the library's default easing duration and no null check on the
     * target.
     */
    private void centerMove()
    {
        LatLng pos = null;
        if (selectedPt !=null) {
            pos = selectedPt.getPoint();
        } else {
            pos = lastPoint;
        }
        animating = true;
        mMap.getMap().easeCamera(CameraUpdateFactory.newLatLng(pos));
        UpdateDistanceText();
    }


    /**
     * Walks to the root and deletes each point in turn, reading the next link before deleting.
     * With a single point the loop is skipped and the final check deletes it. Then the preview,
     * the preference value and every tracked dot symbol are removed.
     */
    public void dispose()
    {
        if (selectedPt != null) {
            ManualRecPoint rootPt = selectedPt;
            while (rootPt.getPrevPoint() != null) {
                rootPt = rootPt.getPrevPoint();
            }
            ManualRecPoint next = rootPt.getNextPoint();
            while (next != null) {
                next = rootPt.getNextPoint();
                rootPt.delete();
                rootPt = next;
            }
            if (rootPt != null) {
                rootPt.delete();
            }
        }
        if (movingPolyline != null) {
            movingPolyline.RemoveFromMap();
        }

        PreferenceUtils.setString(ctx, "PREFERENCE_MANUAL_TRACK", "");

        for (Symbol symbol : symbolsAdded) {
            mMap.DeleteSymbol(symbol, false);
        }
    }

    public  boolean isInvalid()
    {
        return selectedPt == null;
    }

    public  DB_Track getStartingDBTrack()
    {
        return trackPrev;
    }

    /**
     * Returns null with nothing drawn. An edited track has its stored points deleted by id and is
     * refilled; a new drawing gets a new DB_Track. mapPoints maps the index of each chain point's
     * last stored coordinate to its polyline type. For example, root A plus B with segment
     * A,x,y,z,B gives A at 0 and x,y,z,B at 1 to 4, so the map is {0: A's type, 4: B's type}, A's
     * entry replacing the default at 0. dispose runs before returning.
     */
    public  DB_Track toDBTrack()
    {
        LatLng prevPoint = null;
        DB_Track track;
        if (selectedPt == null) {
            return null;
        }
        if (trackPrev == null) {
            track = new DB_Track();
        } else {
            track = trackPrev;
            DB_TrackPoint.deleteTrack(track.getId());
        }
        ManualRecPoint startPoint = selectedPt;

        while (startPoint.getPrevPoint() != null) {
            startPoint = startPoint.getPrevPoint();
        }

        List<DB_TrackPoint> trackPoints = new ArrayList<DB_TrackPoint>();
        HashMap<Integer, Integer> mapPoints = new HashMap<Integer, Integer>();

        mapPoints.put(0, MODE_NOROUTING);

        while (startPoint.getNextPoint() != null) {
            prevPoint = AddPointsToList(trackPoints, startPoint, prevPoint);
            mapPoints.put(trackPoints.size() - 1, startPoint.getPolylineType());
            startPoint = startPoint.getNextPoint();
        }
        AddPointsToList(trackPoints, startPoint, prevPoint);
        mapPoints.put(trackPoints.size() - 1, startPoint.getPolylineType());

        track.addPoints(trackPoints, mapPoints);
        track.setDurations(0L, 0L, 0L);
        dispose();
        return track;
    }

    /**
     * Carries only latitude and longitude; every other field is a fixed -1, 0 or empty value.
     */
    private DB_TrackPoint dbPtFrom(LatLng location) {
        return new DB_TrackPoint(-1, -1, 0, location.getLatitude(),
                location.getLongitude(), 0.0, "",
                0, "", 0);
    }

    /**
     * Appends one chain point's coordinates and returns the last one added, which the next call
     * uses for duplicate checks. A point holding stepped track points contributes all of them.
     * Otherwise the segment's interior vertices are added, skipping the first and last because
     * those are the neighboring chain points, and then the point itself. A coordinate within
     * 0.00001 degrees on both axes of the previous one, about 1 m in latitude, is skipped.
     */
    private LatLng AddPointsToList(List<DB_TrackPoint> points, ManualRecPoint polyPoint, LatLng lastPoint) {
        LatLng location = polyPoint.getPoint();
        //Get all points of track
        if (polyPoint.getPoints().size() > 0) {
            points.addAll(polyPoint.getPoints());
            return location;
        }

        //Get points of polyline
        if (polyPoint.getPolyline() != null) {
            // Segment vertices include the previous chain point first and this point last, hence
            // the loop from 1 to nbPoints - 2.
            List<LatLng> plPoints = polyPoint.getPolyline().getMainLine().getLatLngs();
            int nbPoints = plPoints.size();
            if (nbPoints > 2) {
                for (int i = 1; i < nbPoints - 1; i++) {
                    LatLng location2 = plPoints.get(i);
                    if (lastPoint != null && Math.abs(lastPoint.getLongitude() - location2.getLongitude()) < 0.00001 &&
                            Math.abs(lastPoint.getLatitude() - location2.getLatitude()) < 0.00001) {
                        //Skip point
                    } else {
                        points.add(dbPtFrom(plPoints.get(i)));
                        lastPoint = location2;
                    }
                }
            }
        }
        //Add last point
        if (lastPoint != null && Math.abs(lastPoint.getLongitude() - location.getLongitude()) < 0.00001 &&
                Math.abs(lastPoint.getLatitude() - location.getLatitude()) < 0.00001) {
            //Skip point
            return lastPoint;
        }

        points.add(dbPtFrom(location));
        lastPoint = location;
        return lastPoint;
    }

    /**
     * Same duplicate rule as AddPointsToList, but writes straight into the track, tagging every
     * coordinate with this point's polyline type.
     */
    private LatLng AddPoint(DB_Track track, ManualRecPoint polyPoint, LatLng lastPoint) {
        LatLng location = polyPoint.getPoint();

        if (polyPoint.getPolyline() != null) {
            List<LatLng> points = polyPoint.getPolyline().getMainLine().getLatLngs();
            int nbPoints = points.size();
            if (nbPoints > 2) {
                for (int i = 1; i < nbPoints - 1; i++) {
                    LatLng location2 = points.get(i);
                    if (lastPoint != null && Math.abs(lastPoint.getLongitude() - location2.getLongitude()) < 0.00001 &&
                            Math.abs(lastPoint.getLatitude() - location2.getLatitude()) < 0.00001) {
                        //Skip point
                    } else {
                        track.addPoint(points.get(i), 0.0, "", polyPoint.polylineType);
                        lastPoint = location2;
                    }
                }
            }
        }
        if (lastPoint != null && Math.abs(lastPoint.getLongitude() - location.getLongitude()) < 0.00001 &&
                Math.abs(lastPoint.getLatitude() - location.getLatitude()) < 0.00001) {
            return lastPoint;
        }
        track.addPoint(location, 0.0, "", polyPoint.polylineType);
        lastPoint = location;
        return lastPoint;
    }

    /**
     * Writes one temporary row per chain point, with its segment encoded as a polyline string so
     * checkUnsaved can redraw it without routing again. A point within the 0.00001 degree
     * tolerance of the previous one is not written.
     */
    private LatLng AddPointTemp(int trackId, ManualRecPoint polyPoint, LatLng lastPoint) {
        LatLng location = polyPoint.getPoint();

        if (lastPoint != null && Math.abs(lastPoint.getLongitude() - location.getLongitude()) < 0.00001 &&
                Math.abs(lastPoint.getLatitude() - location.getLatitude()) < 0.00001) {
            return lastPoint;
        }
        String polyline = "";
        if (polyPoint.getPolyline() != null){
            polyline = DB_Track.getPolyline(polyPoint.getPolyline().getMainLine().getLatLngs());
        }

        DB_TrackPointTemp pointTemp = new DB_TrackPointTemp(-1, -1, trackId,
        location.getLatitude(), location.getLongitude(), 0.0, null, 0, polyline, polyPoint.polylineType);

        DB_TrackPointTemp.insertTrackPoint(pointTemp);

        lastPoint = location;
        return lastPoint;
    }
    private void savetemp() {
    }

    /**
     * Selecting a point by tapping its marker always leaves adding mode and centers on it with the
     * default easing.
     */
    public int markerClick(ManualRecPoint nextPoint) {

        hideMovingPolyine();
        setSelectedPt(nextPoint);
        centerMove();

        return ICON_ACTIVE;
    }

    /**
     * Runs on the UI thread. In adding mode the center is set to the selected point, so the
     * preview restarts as a zero-length line there. updatingRoute is cleared even with no
     * selection, which lets CenterChanged move things again.
     */
    public void CenterOnSelected() {
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedPt != null){
                    if (movingPolyline != null) {
                        lastPoint = selectedPt.getPoint();
                        showMovingPolyline();
                    }
                    centerMove();
                }
                updatingRoute = false;
            }
        });
    }
    /**
     * A point stepping through its own track points answers from its internal position; otherwise
     * only the chain link counts. hasPrev works the same way backwards.
     */
    public boolean hasNext(){
        if (selectedPt != null){
            if (selectedPt.isUsePointsForMove()){
                return selectedPt.hasNext();
            } else {
                if (selectedPt.getNextPoint() != null) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean hasPrev(){
        if (selectedPt != null){
            if (selectedPt.isUsePointsForMove()){
                return selectedPt.hasPrev();
            } else {
                if (selectedPt.getPrevPoint() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean AddingPoint() {
        return movingPolyline != null;
    }

    /**
     * Counts chain points, except that a point stepping through track points counts as its
     * getTotalPts value; the root adds 1 on top of that. For example a plain root, a plain point
     * and one holding 10 track points give 1 + 1 + 10 = 12.
     */
    public int getPointsCount(){
        if (selectedPt == null) return 0;

        ManualRecPoint rootPt = selectedPt;

        while (rootPt.getPrevPoint() != null) {
            rootPt = rootPt.getPrevPoint();
        }
        int total = 0;
        if (rootPt.isUsePointsForMove()){
            total = 1;
            total += rootPt.getTotalPts();
        } else {
            total = 1;
        }

        while (rootPt.getNextPoint() != null) {
            rootPt = rootPt.getNextPoint();
            if (rootPt.isUsePointsForMove()){
                total += rootPt.getTotalPts();
            } else {
                total += 1;
            }
        }
        return total;
    }

    /**
     * getDistance returns null when nothing is selected; the text view is updated only when one is
     * attached.
     */
    public void UpdateDistanceText(){
        String text = UnitsFormatter.FormatDistance(ctx, getDistance(), false, false);
        if (distanceText != null){
            distanceText.setText(text);
        }
    }

    public Double getDistance(){
        return calculateDistance();
    }

    /**
     * Sums getDistance over the whole chain from the root, then adds the length of each preview
     * line step. For example points totalling 1200 plus a preview whose two ends are 300 apart
     * give 1500. Null when nothing is selected.
     */
    private Double calculateDistance(){
        if (selectedPt == null) return null;

        ManualRecPoint rootPt = selectedPt;

        while (rootPt.getPrevPoint() != null) {
            rootPt = rootPt.getPrevPoint();
        }

        Double pathDistance = 0.0;
        while (rootPt.getNextPoint() != null) {
            pathDistance += rootPt.getDistance();
            rootPt = rootPt.getNextPoint();
        }
        pathDistance += rootPt.getDistance();

        if (movingPolyline != null && movingPolyline.getMainLine() != null){
            List<LatLng> pts = movingPolyline.getMainLine().getLatLngs();
            int nbPoints = pts.size();
            for (int i = 1; i < nbPoints; i++) {
                LatLng p1 = pts.get(i - 1);
                LatLng p2 = pts.get(i);
                pathDistance += SphericalUtil.computeDistanceBetween(p1, p2);
            }
        }
        return pathDistance;
    }
}
