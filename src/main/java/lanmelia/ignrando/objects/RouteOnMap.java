/*
 * Manages one object drawn on a MapLibre map through a MapBoxObj: a route or recording line, a
 * POI, a search result or a followed person's position. Routes keep up to three Line annotations
 * (main, outline, arrows) or optional Polyline segments, plus DualIconMarker markers for the
 * start, end, linked POIs and stages. The static Create factories set the object type and data
 * source, and the route and search-result factories register the instance with the MapBoxObj.
 * setDisplay_mode then drives everything visible: it disposes all markers, resets line styling,
 * and rebuilds whatever the new mode shows. The static routingTrack is shared by all instances and
 * pins the route being navigated to navigation mode.
 */
package lanmelia.ignrando.objects;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.annotations.Polyline;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.plugins.annotation.Line;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.fragments.fragmentMap;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.markers.DualIconMarker;

public class RouteOnMap {

    /**
     * Object type constants. CreateMarkerStart uses the type to choose which data field
     * (routeInfo, searchResult, poiInfo or followingInfo) builds the marker. The values are not
     * sequential.
     */
    public static final int TYPE_ROUTE = 0;
    public static final int TYPE_RECORDING = 2;
    public static final int TYPE_POI = 1;
    public static final int TYPE_POI_SEARCH_RESULT = 10;
    public static final int TYPE_ROUTE_SEARCH_RESULT = 11;
    public static final int TYPE_FOLLOWING = 3;
    /**
     * Taken from the wrapped object's id in every Create factory. It is the key passed to
     * addPolylineToMap and the value compared with routingTrack.
     */
    private final int id;

    /**
     * Read back from the created lines in setPolylines and re-applied on every display mode
     * change. RemoveFromMap sets both to -1.
     */
    public float widthMainLine = 0;
    public float widthOutLine = 0;
    /**
     * Hold the int colors passed to setPolylines, widened to float.
     */
    public float colorMain = 0;
    public float colorOutline = 0;
    /**
     * Replaced only by a positive opacity in setPolylines or by setMainColor. The visibility and
     * color calls in the display modes scale from this value.
     */
    public float opacity = 1f;
    public MapBoxObj mapBoxObj = null;
    private RouteInfoResult routeInfo = null;
    private PoiInfoResult poiInfo = null;
    private PositionPartageVisible.PositionVisible followingInfo = null;
    private SearchResult.object_info searchResult = null;
    private boolean shownFromResults = false;
    /**
     * Array returned by MapBoxObj.AddLine: index 0 is the main line, 1 the outline, 2 the arrows
     * line. The getters return null when the array is null or too short.
     */
    private Line[] lines = null;
    /**
     * When non-null, the display modes show or hide these segments by alpha instead of changing
     * the Line annotations.
     */
    private ArrayList<Polyline> polylineSegments = null;

    private ArrayList<DualIconMarker> polylineMarkers = new ArrayList<>();
    /**
     * Start and end markers. Null means not created; RemoveMarkers disposes them and resets them
     * to null.
     */
    private DualIconMarker itemStart = null;
    private DualIconMarker itemEnd = null;
    /**
     * Markers for the route's linked POIs and stages. They are only built in the info and
     * navigation modes.
     */
    private ArrayList<DualIconMarker> routePois = null;
    private ArrayList<DualIconMarker> routeEtapes = null;

    /**
     * Starts at DISPLAY_MODE_CREATED (-1), so the first setDisplay_mode call with any real mode
     * passes the equality check.
     */
    private int display_mode = -1;

    public static MapLibreMap Map;

    private int objectType = TYPE_ROUTE_SEARCH_RESULT;
    private boolean isVisible = false;

    /**
     * Display modes. Passing the negated navigation value (-6) to setDisplay_mode ends navigation
     * instead of naming a mode.
     */
    public static final int DISPLAY_MODE_HIDDEN = 0;
    public static final int DISPLAY_MODE_CREATED = -1;
    public static final int DISPLAY_MODE_NORMAL = 1;
    public static final int DISPLAY_MODE_INFO = 4;
    public static final int DISPLAY_MODE_SEARCH = 2;
    public static final int DISPLAY_MODE_SEARCH_SELECTED = 3;
    public static final int DISPLAY_MODE_LINEONLY = 5;
    public static final int DISPLAY_MODE_NAVIGATION = 6;

    private boolean recording = false;
    /**
     * Passed unchanged to every MapBoxObj line call made by this class.
     */
    public boolean useSolidLines = true;
    /**
     * Shared by all instances. It holds the id of the route in navigation, or null when no
     * navigation is active.
     */
    public static Integer routingTrack;

    public RouteOnMap(MapBoxObj mapBoxObj, int id) {
        this.id = id;
        this.mapBoxObj = mapBoxObj;
        Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + " CREATE-" + id);
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public boolean isShownFromResults() {
        return shownFromResults;
    }

    public void setShownFromResults(boolean shownFromResults) {
        this.shownFromResults = shownFromResults;
    }
    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }
    public int getId() {
        return id;
    }

    public int getDisplay_mode() {
        return display_mode;
    }

    /**
     * The three getters guard against a missing array or a shorter array, so callers can pass
     * their results straight to MapBoxObj.
     */
    public Line getMainLine() {
        if (this.lines != null && this.lines.length > 0)
            return this.lines[0];
        else
            return null;
    }

    public Line getOutLine() {
        if (this.lines != null && this.lines.length > 1)
            return this.lines[1];
        else
            return null;
    }

    public Line getArrowsLine() {
        if (this.lines != null && this.lines.length > 2)
            return this.lines[2];
        else
            return null;
    }

    /**
     * creates lines on map
     * @param opacity
     * @param lineColor
     * @param outlineColor
     * @param width
     * @param lineWidth
     * @param pts
     * @param tag
     */
    public void setPolylines(float opacity, int lineColor, int outlineColor, float width, float lineWidth
            , List<LatLng> pts, Object tag) {
        // Without a MapBoxObj nothing is drawn and no field changes.
        if (mapBoxObj == null) return;
        // The route id is passed with the tag so the created lines can be tied to this object. The
        // overload below then replaces any lines held before.
        Line[] lines  =this.mapBoxObj.AddLine( this.useSolidLines, opacity, lineColor, outlineColor, width, lineWidth
                , pts, tag,getId());
        this.setPolylines(lines
                , opacity, lineColor, outlineColor, false);
    }
    /**
     * from path, and/or polyline style
     * @param lines
     * @param opacity
     * @param outlineColor
     */
    public void setPolylines(Line[]lines
            , float opacity, int lineColor, int outlineColor, boolean recording) {
        // Deletes the previously held lines first, so a repeated call replaces the drawing instead
        // of stacking lines. On the first call this.lines is still null.
        this.mapBoxObj.DeleteLines(  this.useSolidLines,this.lines);
                this.baseColor = lineColor;
        this.recording = recording;
        this.lines = lines;
        // An opacity of zero or less keeps the previous value, which defaults to 1.
        if (opacity > 0)
            this.opacity = opacity;
        this.colorMain = lineColor;
        this.colorOutline = outlineColor;
        // Widths are read from the created lines, so later resets restore what the map actually
        // applied.
        if (this.getMainLine() != null)
            this.widthMainLine = this.getMainLine().getLineWidth();
        if (this.getOutLine() != null)
            this.widthOutLine = this.getOutLine().getLineWidth();
    }

    public ArrayList<Polyline> getPolylineSegments() {
        return polylineSegments;
    }

    /**
     * The fifth argument is true only when no segments are given, so the Line annotations are
     * shown only when no segments take their place.
     */
    public void setPolylineSegments(ArrayList<Polyline> polylineSegments, boolean animate) {
        this.polylineSegments = polylineSegments;
        this.mapBoxObj.setLineVisible( this.useSolidLines,getMainLine(), getOutLine(), 1.0f,polylineSegments == null, animate);
    }

    /**
     * Keeps the main line in step with a growing track. If the line has exactly one point fewer
     * than the track, only pt is appended; otherwise the whole track list replaces it. For
     * example, a track of 11 points with a line of 10 appends pt, while a line of 8 is replaced by
     * all 11. Requires a main line.
     */
    public void AddPt(LatLng pt, DB_Track track) {
        List<LatLng> list = track.getPointsAsLatLng(false);
        List<LatLng> listpts = getMainLine().getLatLngs();
        if (listpts.size() == list.size()-1)
            listpts.add(pt);
        else
            listpts = list;
        this.mapBoxObj.setLinePts(this.useSolidLines,this.lines,listpts);
    }

    /**
     * Full opacity while a popup is visible, half otherwise. For example, an opacity of 0.8 gives
     * 0.4. Colors come from the current lines and widths from the stored fields.
     */
    public void setActiveColor(boolean popupVisible) {
        int lineColor = getMainLine() != null ? getMainLine().getLineColorAsInt() : 0;
        int lineOutline = getOutLine() != null ? getOutLine().getLineColorAsInt() : 0;
        this.mapBoxObj.setLineColorsWidth( this.useSolidLines,getMainLine(), getOutLine(), popupVisible ? this.opacity : this.opacity * 0.5f, lineColor, lineOutline, this.widthMainLine, this.widthOutLine);
    }


    /**
     * Disposes each marker and nulls its reference, so the next display mode change knows to
     * create it again.
     */
    private void RemoveMarkers() {
        if (itemStart != null) {
            Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + "  REMOVE-Start-Marker-" + itemStart.getId());
            itemStart.Dispose();
            itemStart = null;
        }
        if (itemEnd != null) {
            Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + "REMOVE-End-Marker-" + itemEnd.getId());
            itemEnd.Dispose();
            itemEnd = null;
        }
        if (routePois != null) {
            for (DualIconMarker mk : routePois) {
                Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + "REMOVE-ROUTEPOI-Marker-" + mk.getId());
                mk.Dispose();
            }
            routePois = null;
        }
        if (routeEtapes != null) {
            for (DualIconMarker mk : routeEtapes) {
                Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + "REMOVE-ETAPE-Marker-" + mk.getId());
                mk.Dispose();
            }
            routeEtapes = null;
        }

    }

    /**
     * Sets a fixed status on the item. It then swaps the tag only on markers whose current tag is
     * a RouteInfoResult, so a marker tagged with a search result keeps its tag. Each existing
     * marker must have a non-null tag.
     */
    public void UpdateRouteInfo(RouteInfoResult routesItem) {
        routesItem.setStatus(-12345);
        if (itemStart != null && itemStart.getTag().getClass() == RouteInfoResult.class) {
            itemStart.setTag(routesItem);
        }
        if (itemEnd != null && itemEnd.getTag().getClass() == RouteInfoResult.class) {
            itemEnd.setTag(routesItem);
        }
    }

    /**
     * The arrows layer comes from the MapBoxObj, not from this object, so this toggles a layer
     * shared with any other route using that MapBoxObj.
     */
    private void setLineArrowsVisiblity(Context ctx, boolean bVisible) {
        if (this.mapBoxObj.getLineArrowsLayer(ctx)!=null) {
            this.mapBoxObj.getLineArrowsLayer(ctx).setVisible(bVisible);
        }

    }

    private int baseColor = fragmentMap.POLYLINE_COLOR_ACTIVE_LINE;

    /**
     * Mode changes always dispose every marker and reset line widths, alpha and arrows. Each case
     * then restores only what its mode shows. While this object is in navigation mode, only the
     * negated navigation value gets past the guard.
     */
    public void setDisplay_mode(Context ctx, int display_mode) {
        if (mapBoxObj == null) return;
        // Repeating the current mode returns early, so markers are not disposed and rebuilt.
        if (display_mode == this.display_mode) return;
        Log.d("MARKER","setDisplay_mode -" + display_mode+ " id:"+this.id);
        // Recorded before the guard, so the route becomes the navigation target even when it was
        // not navigating before.
        if (display_mode == DISPLAY_MODE_NAVIGATION)       routingTrack = this.id;
        // a navigating route only changes mode when navigation is ended (negative navigation mode)
        if (this.display_mode != DISPLAY_MODE_NAVIGATION || display_mode == -DISPLAY_MODE_NAVIGATION)
        {
            // The value -6 clears routingTrack and falls back to normal mode. Otherwise, if this
            // id equals routingTrack, any requested mode is forced to navigation. For example,
            // with routingTrack 42, a request for normal mode on route 42 becomes navigation.
            if (display_mode == -DISPLAY_MODE_NAVIGATION){
                routingTrack=null;
                display_mode = DISPLAY_MODE_NORMAL;
            }
            else if (routingTrack != null && routingTrack.intValue() == this.id )
                display_mode = DISPLAY_MODE_NAVIGATION;
            // The adjusted mode is stored, so the equality check at the top compares against what
            // was actually applied.
            this.display_mode = display_mode;
            // All markers are disposed here, so the marker null checks in the cases below always
            // find null and rebuild.
            RemoveMarkers();

            if (getMainLine() != null) {
                getMainLine().setLineWidth(this.widthMainLine);
                // ORs in a full alpha byte, for example 0x80FF0000 becomes 0xFFFF0000.
                // Transparency then comes only from the opacity passed to MapBoxObj.
                getMainLine().setLineColor(0xff000000 |getMainLine().getLineColorAsInt() );
            }
            if (getOutLine() != null) {
                getOutLine().setLineWidth(this.widthOutLine);
                getOutLine().setLineColor(0xff000000 |getOutLine().getLineColorAsInt() );
            }


            // Clears the pattern on the arrows line for every mode. Only the info and navigation
            // cases put LayerPattern back, and only when the route arrows setting is on.
            this.mapBoxObj.setLinePattern( true
                    ,  2
                    ,  this.getArrowsLine()
                    , null);

            // Hidden by default; the info and navigation cases show it again.
            this.setLineArrowsVisiblity(ctx,false);
            switch (display_mode) {
                case DISPLAY_MODE_HIDDEN:
                {
                    // Hidden mode: segments get alpha 0, otherwise the lines are set invisible. No
                    // markers are recreated.
                    if (polylineSegments != null) {
                        for (Polyline polyline : polylineSegments) {
                            polyline.setAlpha(0f);
                        }
                    } else {
                        this.mapBoxObj.setLineVisible( this.useSolidLines,getMainLine(), getOutLine(), this.opacity,false,false);
                    }
                }
                break;
                // Line-only mode: the line is shown at a fixed 0.5 opacity and no markers are
                // created.
                case DISPLAY_MODE_LINEONLY:
                {
                    if (polylineSegments != null) {
                        for (Polyline polyline : polylineSegments) {
                            polyline.setAlpha(1f);
                        }
                    } else {
                        this.mapBoxObj.setLineVisible( this.useSolidLines,getMainLine(), getOutLine(), 0.5f,true,false);
                    }
                }
                break;
                // Search mode hides the line and shows only a clustered start marker.
                case DISPLAY_MODE_SEARCH:
                {
                    if (polylineSegments != null) {
                        for (Polyline polyline : polylineSegments) {
                            polyline.setAlpha(0f);
                        }
                    } else {
                        this.mapBoxObj.setLineVisible( this.useSolidLines,getMainLine(), getOutLine(), 0.0f,false,false);
                    }
                    if (itemStart == null) {
                        itemStart = CreateMarkerStart(ctx, true);
                    }
                }
                break;
                // Navigation and info modes show the full route: arrows fed from the main line's
                // points, restored colors and widths, and animated visibility. They also build the
                // linked POI, stage and unclustered end markers, plus a selected start marker.
                case DISPLAY_MODE_NAVIGATION:
                case DISPLAY_MODE_INFO:
                {
                    // Pushes the main line's points into the shared arrows layer before it is made
                    // visible.
                    if (this.mapBoxObj.getLineArrowsLayer(ctx) != null && this.lines != null && this.lines.length > 0)
                        this.mapBoxObj.getLineArrowsLayer(ctx).AddTrack(this.lines[0].getLatLngs());
                    this.setLineArrowsVisiblity(ctx, true);

                    if (AppSettings.getInstance().getRouteArrows())
                        this.mapBoxObj.setLinePattern( true, 2, this.getArrowsLine(), LayerPattern);


                    if (polylineSegments != null) {
                        for (Polyline polyline : polylineSegments) {
                            polyline.setAlpha(1f);
                        }
                    } else {
                        // Colors are read back from the lines and re-applied with the stored
                        // widths and opacity, undoing any dimming from setActiveColor.
                        int c1 = getMainLine() != null ? getMainLine().getLineColorAsInt() : 0;
                        int c2 = getOutLine() != null ? getOutLine().getLineColorAsInt() : 0;
                        this.mapBoxObj.setLineColorsWidth( this.useSolidLines,getMainLine(), getOutLine(), this.opacity, c1, c2, this.widthMainLine, this.widthOutLine);
                        this.mapBoxObj.setLineVisible( this.useSolidLines,getMainLine(), getOutLine(), this.opacity,true,true);
                    }
                    if (this.routePois == null)
                        this.routePois = CreateRoutePois(ctx);
                    if (this.routeEtapes == null)
                        this.routeEtapes = CreateRouteEtapes(ctx);

                    if (this.itemEnd == null) {
                        this.itemEnd = CreateMarkerEnd(ctx, false);
                    }
                    if (itemStart == null) {
                        itemStart = CreateMarkerStart(ctx, false);
                        if (itemStart != null)
                            itemStart.setSelected(true);
                    }
                }
                break;
                // Normal mode and selected-search mode show the line and a clustered start marker.
                // Visibility is animated, and the start marker selected, only in selected-search
                // mode. No end marker is made.
                case DISPLAY_MODE_NORMAL:
                case DISPLAY_MODE_SEARCH_SELECTED:
                {
                    if (polylineSegments != null) {
                            for (Polyline polyline : polylineSegments) {
                                polyline.setAlpha(1f);
                            }
                    } else
                        this.mapBoxObj.setLineVisible( this.useSolidLines,this.getMainLine(), this.getOutLine(), this.opacity,true,display_mode == DISPLAY_MODE_SEARCH_SELECTED);
                    if (itemStart == null)
                        itemStart = CreateMarkerStart(ctx, true);
                    if (itemStart != null)
                    if (display_mode == DISPLAY_MODE_SEARCH_SELECTED)
                        itemStart.setSelected(true);
                }
                break;
            }
        }
    }

    /**
     * Clamps rather than wraps. For example, LatFix(95) gives 90 and LngFix(-200) gives -180.
     */
    public static double LatFix(double lat){
        return Math.min(Math.max(-90,lat), 90);
    }
    public static double LngFix(double lng){
        return Math.min(Math.max(-180,lng), 180);
    }
    public static LatLng LatLng(double lat, double lng){
        return new LatLng(LatFix(lat),LngFix(lng));
    }

    /**
     * Also stores the item as routeInfo, so markers created later by CreateMarkerStart and
     * CreateMarkerEnd use it.
     */
    public void UpdateTagToMarkers(RouteInfoResult routesItem) {
        this.routeInfo = routesItem;
        if (itemStart != null) {
            itemStart.setTag(routesItem);
        }
        if (itemEnd != null) {
            itemEnd.setTag(routesItem);
        }

    }

    /**
     * Builds the start or single marker from the data that matches objectType, returning null when
     * that data is missing. A route needs at least one trace point and gets an icon marker in
     * normal and search modes, or a plain start marker otherwise. It is placed at the first point
     * after clamping.
     */
    private DualIconMarker CreateMarkerStart(Context ctx, boolean clustered) {
        DualIconMarker mk = null;
        if (objectType == TYPE_ROUTE && this.routeInfo != null) {
            RouteInfoResult routesItem =this.routeInfo;
            List<LatLng> pts = routesItem.getObjet().getTracePoints();
            if (pts.size() > 0) {
                boolean IsIconType = false;
                if (display_mode == DISPLAY_MODE_NORMAL || display_mode == DISPLAY_MODE_SEARCH_SELECTED || display_mode == DISPLAY_MODE_SEARCH) {
                    mk = this.mapBoxObj.PoiMarker(ctx, routesItem.getObjet().getId(), 3
                            , CategoryResMap.RouteActivityImage(routesItem.getActivityCode())
                            , CategoryResMap.DifficultyColor(routesItem.getDifficultyCode())
                            , routesItem.getObjet().getTitre()
                            , routesItem);
                    IsIconType = true;
                } else
                    mk = this.mapBoxObj.RouteStartMarker(ctx, routesItem.getObjet().getId(), 3, "", routesItem);
                if (IsIconType)
                    mk.setClusterMarker(
                        this.mapBoxObj.AddSymbol(LatLng(pts.get(0).getLatitude(),pts.get(0).getLongitude()),
                                mk.getIcon(),
                                mk.getAnchor(true),
                                mk.getAnchor(false),
                                mk,
                                mk.getId(),
                                1,
                                routesItem.getObjet().getTitre(),
                                clustered, 46
                    ));
                else
                    mk.setClusterMarker(
                            this.mapBoxObj.AddSymbol(LatLng(pts.get(0).getLatitude(),pts.get(0).getLongitude()),
                                    mk.getIcon(),
                                    mk.getAnchor(true),
                                    mk.getAnchor(false),
                                    mk,
                                    mk.getId(),
                                    1,
                                    routesItem.getObjet().getTitre(),
                                    clustered, 46
                            ));
                mk.setSelected(false);
                mk.setzIndex(46);
            }
        } else if ((objectType == TYPE_POI_SEARCH_RESULT || objectType == TYPE_ROUTE_SEARCH_RESULT) && searchResult != null) {
            SearchResult.object_info si = this.searchResult;
            int id = si.getId();
            double lattitude = si.getLocalisation().getLatitude();
            double longitude = si.getLocalisation().getLongitude();
            if (si.getType().equals("parcours")) {
                String difficulty = si.getDifficulte();
                mk = this.mapBoxObj.PoiMarker(ctx, id ,3, CategoryResMap.RouteCategoryImage(si.getCategory()), CategoryResMap.DifficultyColor(difficulty), si.getTitre(), si);
                mk.setSelected(false);
                mk.setzIndex(46);
                mk.setClusterMarker(this.mapBoxObj.AddSymbol(LatLng(lattitude, longitude),mk.getIcon(),mk.getAnchor(true),mk.getAnchor(false),mk,  mk.getId(),1,si.getTitre(),clustered,46));
            } else if (si.getType().equals("poi")) {
                mk = this.mapBoxObj.PoiMarker(ctx, id,TYPE_POI, CategoryResMapPOI.PoiActivityImageFromCategory(si.getCategory()), CategoryResMapPOI.PoiActivityColorFromCategory(si.getCategory()), si.getTitre(), si);
                mk.setSelected(false);
                mk.setzIndex(46);
                mk.setClusterMarker(this.mapBoxObj.AddSymbol(LatLng(lattitude, longitude),mk.getIcon(),mk.getAnchor(true),mk.getAnchor(false),mk,mk.getId(),1,si.getTitre(),clustered,46));
            }
        } else if (objectType == TYPE_POI && this.poiInfo != null) {
            // The activity code goes through Integer.valueOf, so a non-numeric code throws
            // NumberFormatException. POI markers pass 20 as the last AddSymbol argument where
            // routes pass 46.
            PoiInfoResult poiInfo = this.poiInfo;
            int id = poiInfo.getObjet().getId();
            double lattitude = poiInfo.getObjet().getLocalisation().getLatitude();
            double longitude = poiInfo.getObjet().getLocalisation().getLongitude();
            mk = this.mapBoxObj.PoiMarker(ctx, id, TYPE_POI, CategoryResMapPOI.PoiActivityImage(Integer.valueOf(poiInfo.getObjet().getActivityCode())), CategoryResMapPOI.PoiActivityColor(poiInfo.getObjet().getActivityCode()), poiInfo.getObjet().getTitre(), poiInfo);
            mk.setSelected(false);
            mk.setzIndex(46);
            mk.setClusterMarker(this.mapBoxObj.AddSymbol(LatLng(lattitude, longitude),mk.getIcon(),mk.getAnchor(true),mk.getAnchor(false),mk, mk.getId(),1,poiInfo.getObjet().getTitre(),clustered,20));
        } else if (objectType == TYPE_FOLLOWING && this.followingInfo != null) {
            // The marker color is looked up per client in AppSettings, and the client name is used
            // as the label.
            PositionPartageVisible.PositionVisible pvi = followingInfo;
            int id = pvi.getId();
            double lattitude = pvi.getLat();
            double longitude = pvi.getLng();


            mk = this.mapBoxObj.FollowingMarker(ctx, id, 6,
                    pvi.getStatut(),
                    AppSettings.getInstance().getFollowingColor(pvi.getClient()), pvi.getClientName(), pvi);
            mk.setSelected(false);
            mk.setzIndex(46);
            mk.setClusterMarker(this.mapBoxObj.AddSymbol(LatLng(lattitude, longitude),mk.getIcon(),mk.getAnchor(true),mk.getAnchor(false),mk, mk.getId(),1,pvi.getClientName(),clustered,21));
        }
        // Only start markers get the back-link to this object; end, POI and stage markers do not.
        if (mk != null) {
            Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + " ADD-START-Marker-" + mk.getId());
            mk.setClustered(clustered);
            mk.setRouteOnMap(this);
        }
        return mk;
    }

    /**
     * Only routes with at least one trace point get an end marker, placed at the last point.
     * Normal mode returns null before anything is created.
     */
    private DualIconMarker CreateMarkerEnd(Context ctx, boolean clustered) {
        DualIconMarker mk = null;
        if (objectType == TYPE_ROUTE && this.routeInfo != null) {
            RouteInfoResult routesItem = this.routeInfo;
            List<LatLng> pts = routesItem.getObjet().getTracePoints();
            if (pts.size() > 0) {
                if (display_mode == DISPLAY_MODE_NORMAL)
                    return null;
                mk = this.mapBoxObj.RouteEndMarker(ctx, routesItem.getObjet().getId(), 4, "", routesItem);
                mk.setzIndex(25);
                mk.setSelected(false);
                mk.setClusterMarker(
                        this.mapBoxObj.AddSymbol(LatLng(pts.get(pts.size() - 1).getLatitude(), pts.get(pts.size() - 1).getLongitude()),
                                mk.getIcon(),
                                mk.getAnchor(true),
                                mk.getAnchor(false),
                                mk,
                                mk.getId(),
                                1,
                                routesItem.getObjet().getTitre(),
                                clustered,
                                25
                        ));

                mk.setzIndex(25);
            }
        }

        if (mk != null) {
            Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + " ADD-END-Marker-" + mk.getId());
            mk.setClustered(clustered);
        }
        return mk;
    }

    /**
     * Returns null for non-route types and an empty list when the route has no linked POIs. A POI
     * without embedded details is looked up in DB_Poi, with source "weTrek" when the route has a
     * weTrek id above -1 and "ign_ROUTE" otherwise, then parsed from JSON with Gson. POIs still
     * unresolved are skipped.
     */
    private ArrayList<DualIconMarker> CreateRoutePois(Context ctx) {
        ArrayList<DualIconMarker> lstmk = null;
        if (objectType == TYPE_ROUTE && this.routeInfo != null) {
            RouteInfoResult routesItem = this.routeInfo;
            lstmk = new ArrayList<>();
            if (routesItem.getObjet() != null && routesItem.getObjet().getPoi_lies() != null)
                for (RouteInfoResult.poi_info p : routesItem.getObjet().getPoi_lies()) {


                    PoiInfoResult poi = p.getPoiDetails();
                    if (poi == null) {
                        DB_Poi db_p = DB_Poi.getPOIByID(p.getId(), (routeInfo.getWeTrekID() != null && routeInfo.getWeTrekID() > -1) ? "weTrek" : "ign_ROUTE"
                        );
                        if (db_p != null) {
                            poi = new Gson().fromJson(db_p.getIgn_json(), PoiInfoResult.class);
                        }
                    }

                    if (poi == null || poi.getObjet() == null) continue;
                    // Links the POI back to its route, so the marker's tag carries the route.
                    poi.setRoute(routesItem);
                    int id = poi.getObjet().getId();
                    double lattitude = poi.getObjet().getLocalisation().getLatitude();
                    double longitude = poi.getObjet().getLocalisation().getLongitude();
                    DualIconMarker mk = this.mapBoxObj.PoiMarker(
                            ctx, id
                            , 5
                            , CategoryResMapPOI.PoiActivityImage(Integer.valueOf(poi.getObjet().getActivityCode()))
                            , CategoryResMapPOI.PoiActivityColor(poi.getObjet().getActivityCode())
                            , poi.getObjet().getTitre()
                            , poi
                    );
                    mk.setSelected(false);
                    mk.setzIndex(24);
                    mk.setClusterMarker( this.mapBoxObj.AddSymbol(LatLng(lattitude, longitude), mk.getIcon(),  mk.getAnchor(true),mk.getAnchor(false),mk, mk.getId(),1, poi.getObjet().getTitre(), true,20));
                    lstmk.add(mk);
                }
        }
        if (lstmk != null) {
            for (DualIconMarker mk : lstmk) {
                Log.d("MARKER", "RouteOnMap " + mapBoxObj.getLayerName() + " ADD-RoutePOI-Marker-" + mk.getId());
            }
        }
        return lstmk;
    }

    /**
     * Builds one always-clustered marker per stage, or returns null when the route has no stages.
     * The marker number passed is the stage number plus 10, for example stage 3 gives 13.
     */
    private ArrayList<DualIconMarker> CreateRouteEtapes(Context ctx) {
        ArrayList<DualIconMarker> lstmk = null;
        if (objectType == TYPE_ROUTE
                && this.routeInfo != null
                && this.routeInfo.getObjet() != null
                && this.routeInfo.getObjet().getEtapes() != null)
        {
            RouteInfoResult routesItem = this.routeInfo;
            lstmk = new ArrayList<>();
            for (RouteInfoResult.etapes_info p : routesItem.getObjet().getEtapes()) {
                DualIconMarker mk = this.mapBoxObj.RouteEtapeMarker(ctx, this.routeInfo.getObjet().getId(), p.getNumero() + 10, p.getTitre(), p);
                mk.setSelected(false);
                mk.setzIndex(24);
                mk.setClusterMarker( this.mapBoxObj.AddSymbol(LatLng(p.getLatitude(), p.getLongitude()), mk.getIcon(),   mk.getAnchor(true),  mk.getAnchor(false), mk, mk.getId(),1, p.getTitre(), true,20));
                lstmk.add(mk);
            }
        }
        return lstmk;
    }

    /**
     * Pattern name applied to the arrows line in the info and navigation modes.
     */
    private final static String LayerPattern = "LinePattern";
    /**
     * Removes segments and lines, clears the shared arrows layer, marks the widths as -1 and
     * disposes all markers. display_mode is left unchanged, so a later call with the same mode
     * returns early.
     */
    public void RemoveFromMap() {
        Log.d("MARKER","RouteOnMap "+mapBoxObj.getLayerName()+ " REMOVE-"+id);
        if (polylineSegments != null)
            for (Polyline pl :polylineSegments){
                pl.remove();
            }
        this.mapBoxObj.DeleteLines(  this.useSolidLines,this.lines);
        this.mapBoxObj.clearArrowLayer();

        this.widthMainLine = -1;
        this.widthOutLine = -1;
        this.polylineSegments = null;
        this.lines = null;
        RemoveMarkers();

    }

    /**
     * Styles the lines directly without updating the stored widths or opacity, so the next display
     * mode change restores the stored values.
     */
    public void setColorsSizes(float opacity, int lineColor, int outlineColor, int widthMainLine, int widthOutLine) {
        this.mapBoxObj.setLineColorsWidth(  this.useSolidLines,getMainLine(), getOutLine(), opacity, lineColor, outlineColor, widthMainLine, widthOutLine);

    }

    /**
     * Sends the point list to every held line through MapBoxObj.
     */
    public void setPoints(List<LatLng> pts) {
        this.mapBoxObj.setLinePts(  this.useSolidLines,this.lines, pts);   }

    /**
     * The edit helpers copy the main line's points, change the list, and push it back to all
     * lines. pos must be within the list bounds. In addPoint, a negative pos appends at the end.
     */
    public void updatePoint(int pos, LatLng ll){
        List<LatLng> list = getMainLine().getLatLngs();
        list.set(pos, ll);
        this.setPoints(list);
    }
    public void removePoint(int pos){
        List<LatLng> list = getMainLine().getLatLngs();
        list.remove(pos);
        this.setPoints(list);
    }
    public void addPoint(int pos, LatLng ll){
        List<LatLng> list = getMainLine().getLatLngs();
        if (pos > -1)
            list.add(pos, ll);
        else
            list.add(ll);
        this.setPoints(list);
    }
    /**
     * Stores the color and alpha so later setActiveColor and display mode calls use this opacity.
     * Only the main line is restyled.
     */
    public void setMainColor(int color, float alpha){
        this.baseColor = color;
        this.opacity = alpha;
        this.mapBoxObj.setLineColorsWidth(  this.useSolidLines,getMainLine(), null, this.opacity, this.baseColor,-1 ,-1,-1);
    }

    /**
     * Search results get no lines; they are flagged as shown from results and registered so
     * MapBoxObj can find them by id.
     */
    public static RouteOnMap Create(MapBoxObj maps, SearchResult.object_info searchResult) {
        RouteOnMap rmp = null;
        Log.d("MARKER", "Create SearchResult.object_info -" + searchResult.getId());

        if (searchResult.getType().equals("parcours")) {
            rmp = new RouteOnMap(maps, searchResult.getId());
            rmp.setObjectType(TYPE_ROUTE_SEARCH_RESULT);
            rmp.searchResult = searchResult;
        }
        else  if (searchResult.getType().equals("poi")) {
            rmp = new RouteOnMap(maps, searchResult.getId());
            rmp.setObjectType(TYPE_POI_SEARCH_RESULT);
            rmp.searchResult = searchResult;
        }
        rmp.shownFromResults =true;

        maps.addPolylineToMap(rmp.getId(), rmp);
        return rmp;
    }

    public static RouteOnMap Create(MapBoxObj maps, RouteInfoResult routeItem, float opacity, int lineColor, int outlineColor, float width, float lineWidth
            , List<LatLng> pts, boolean recording) {
        // An instance already registered under the same id is returned as is, and the new style,
        // points and recording flag are ignored.
        RouteOnMap rmp = maps.getPolylineFromMap(routeItem.getObjet().getId());
        if (rmp != null)
            return rmp;
        Log.d("MARKER", "Create RouteInfoResult -" + routeItem.getObjet().getId());
        rmp = new RouteOnMap(maps, routeItem.getObjet().getId());
        // Lines are created before routeInfo and the type are set. The route item also goes to
        // AddLine as the line tag.
        rmp.setPolylines(opacity  ,lineColor,outlineColor, width, lineWidth, pts, routeItem);
        rmp.routeInfo = routeItem;
        rmp.setObjectType(recording ? TYPE_RECORDING: TYPE_ROUTE);
        maps.addPolylineToMap(rmp.getId(), rmp);
        return rmp;
    }

    /**
     * The POI and following factories do not register the instance with the MapBoxObj.
     */
    public static RouteOnMap Create(MapBoxObj maps, PoiInfoResult poiInfo) {
        Log.d("MARKER", "Create PoiInfoResult -" + poiInfo.getObjet().getId());
        RouteOnMap rmp = new RouteOnMap(maps, poiInfo.getObjet().getId());
        rmp.poiInfo = poiInfo;
        rmp.setObjectType(TYPE_POI);
        return rmp;
    }
    public static RouteOnMap Create(MapBoxObj maps, PositionPartageVisible.PositionVisible info) {
        RouteOnMap rmp = new RouteOnMap(maps, info.getId());
        rmp.followingInfo  = info;
        rmp.setObjectType(TYPE_FOLLOWING);
        return rmp;
    }
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public int getTrkType() {
        // Returns -1 when no route info is held.
        return routeInfo!=null? routeInfo.getTrkType():-1;
    }

    public PoiInfoResult getPoiInfo() {
        return poiInfo;
    }

    /**
     * Only markers that are currently selected change, so passing true leaves unselected markers
     * as they are. This effectively only deselects.
     */
    public void setSelected(boolean bSelected) {
        if (itemStart != null && itemStart.isSelected()) {
            itemStart.setSelected(bSelected);
        }
        if (itemEnd != null && itemEnd.isSelected()) {
            itemEnd.setSelected(bSelected);
        }
    }
}
