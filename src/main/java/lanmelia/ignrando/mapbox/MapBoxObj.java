/*
 * Wraps one MapLibre map style as a named overlay that draws route polylines, point markers and
 * the arrow fills used when a marker cluster is spread out, and keeps registries of the routes,
 * POIs and followed positions shown on it. The constructor builds a fixed stack of symbol, line
 * and fill annotation managers, and every add, move, restyle or delete goes through the manager
 * chosen by a solid or cluster flag or by a line index. Taps reach the caller's OnItemClicked
 * through id lookups in the tracks and symbol tables. Updates can be held back per thread with
 * setUpdatesEnabled and are then queued per manager until flushed.
 */
package lanmelia.ignrando.mapbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Projection;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.ClusterOptions;
import org.maplibre.android.plugins.annotation.Fill;
import org.maplibre.android.plugins.annotation.FillManager;
import org.maplibre.android.plugins.annotation.FillOptions;
import org.maplibre.android.plugins.annotation.Line;
import org.maplibre.android.plugins.annotation.LineManager;
import org.maplibre.android.plugins.annotation.LineOptions;
import org.maplibre.android.plugins.annotation.OnLineClickListener;
import org.maplibre.android.plugins.annotation.OnSymbolClickListener;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.plugins.annotation.SymbolOptions;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonOptions;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.utils.ColorUtils;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.PolyUtil;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.markers.DualIconMarker;
import lanmelia.ignrando.markers.LineArrowsLayer;
import lanmelia.ignrando.objects.ClusterOptionsCustom;
import lanmelia.ignrando.objects.RouteOnMap;

public class MapBoxObj {

    /**
     * Callback for taps; the argument is the object registered with AddLine or AddSymbol for the
     * tapped annotation's id.
     */
    public interface OnItemClicked
    {
        void OnLineClicked(Object o);
        void OnMarkerClicked(Object o);
    }

    /**
     * Symbol tap handler; one instance with cluster set to true is attached to the clustered
     * manager and one with false to the unclustered manager.
     */
    public class SymbolClickListener implements OnSymbolClickListener {
        boolean cluster;

        public SymbolClickListener(boolean cluster) {
            this.cluster = cluster;
        }

        @Override
        public boolean onAnnotationClick(Symbol symbol) {
            if (clickListener != null && symbol != null)
            {
                LatLng latLng = symbol.getLatLng();
                Log.d("Layer", layerName);
                // Clustered-manager symbols made by AddSymbol carry an "id" key, so a tapped
                // symbol whose data lacks it is taken as a cluster bubble rather than a marker.
                boolean objFound = symbol.getData() != null && symbol.getData().isJsonObject() ? symbol.getData().getAsJsonObject().has("id") : false;
                if (cluster && !objFound)
                {
                    // The tap position is sent to the cluster zoom; if it zoomed, the tap is not
                    // treated as a marker click.
                    if (handleClickOnCluster(latLng, true))
                        return false;
                }
                if (symbol.getData() == null || symbol.getData().isJsonNull())
                    return false;
                if (symbol.getData() != null) {
                    JsonObject symbolJson = symbol.getData().getAsJsonObject();
                    if (symbolJson != null) {
                        JsonElement o = symbolJson.get("id");
                        // The id is the one AddSymbol wrote, -1 when no id was given; -1 is never
                        // put in the tables by AddSymbol, so such symbols trigger no callback.
                        Integer id = o.getAsInt();
                        // The clustered table is checked first, so an id present in both tables
                        // reports the clustered tag.
                        if (symbolsCluster.containsKey(id)) {
                            clickListener.OnMarkerClicked(symbolsCluster.get(id));
                        } else if (symbolsUnCluster.containsKey(id)) {
                            clickListener.OnMarkerClicked(symbolsUnCluster.get(id));
                        }
                    }
                }
               return true;
            }
            return false;
        }
    }

    /**
     * Scale types select which user setting multiplies the map scale in getScaleFactor.
     */
    public static final String TAG = "MapBoxObj";
    public static final int SCALE_TYPE_MARKER = 1;
    public static final int SCALE_TYPE_GPS = 2;
    public static final int SCALE_TYPE_LINE = 3;
    /**
     * Default icon size before the scale factor and Dp2Pixels are applied; the int-sort AddSymbol
     * overload uses it.
     */
    public static final float ICON_SCALE = 0.4f;
    /**
     * Style image name for the route arrow pattern; the constructor registers the drawable under
     * it and AddLine paints the arrow line with it.
     */
    public static final String LinePattern = "LinePattern";
    public static final float ICON_SCALE_ROUTE_MARKER = 1f/5;
    /**
     * Created lazily by getLineArrowsLayer and only after the style is fully loaded.
     */
    LineArrowsLayer lineArrowsLayer = null;
    FillManager clusterArrowManager;
    LineManager managerSolidLinesOutline;
    LineManager managerDashLinesOutline;
    LineManager managerDashLinesMain;
    LineManager managerSolidLinesMain;
    SymbolManager managerSymbolsUnclustered;
    SymbolManager managerSymbolsCluster;
    /**
     * Routes on the map keyed by id; access goes through the synchronized add, get and delete
     * methods so a replaced id is removed from the map first.
     */
    private HashMap<Integer, RouteOnMap> polylinesOnMap = new HashMap<>();
    private HashMap<Integer, RouteOnMap> poisOnMap = new HashMap<>();
    private HashMap<Integer, RouteOnMap> followingOnMap = new HashMap<>();
    MapLibreMap map;
    LineManager managerArrow;
    MapView mapView;
    Style mapStyle;
    /**
     * Line id to the track object given to AddLine, read by the line tap listener and cleared by
     * DeleteLines.
     */
    Hashtable<Integer, Object> tracks = new Hashtable<>();
    /**
     * Symbol id to the tag given to AddSymbol or CloneSymbol, one table per manager, read by
     * SymbolClickListener.
     */
    Hashtable<Integer, Object> symbolsCluster = new Hashtable<>();
    Hashtable<Integer, Object> symbolsUnCluster = new Hashtable<>();
    /**
     * Threads that called setUpdatesEnabled(false); while the current thread is listed, symbol and
     * line updates are queued instead of applied.
     */
    ArrayList<Thread> threadsBlockUpdates = new ArrayList<>();
    /**
     * Pending updates per manager, each list holding a symbol or line at most once, flushed by
     * updatePendingSymbols and updatePendingLines.
     */
    HashMap<SymbolManager, ArrayList<Symbol>> symbolsToUpdate = new HashMap<>();
    HashMap<LineManager, ArrayList<Line>> linesToUpdate = new HashMap<>();
    private OnItemClicked clickListener = null;
    private String layerName = "";
    private OnSymbolClickListener symbolClickListener = new SymbolClickListener(false);
    private OnSymbolClickListener symbolClickClusterListener = new SymbolClickListener(true);
    /**
     * Line taps: each line made by AddLine stores its id as a JSON number, which is looked up in
     * tracks; the tap counts as handled whenever a listener is set, even if the id is unknown.
     */
    private OnLineClickListener lineClickListener = new OnLineClickListener() {
        @Override
        public boolean onAnnotationClick(Line line) {
            if (clickListener != null)
            {
                Integer id = line.getData().getAsInt();
                if (tracks.containsKey(id))
                {
                    clickListener.OnLineClicked(tracks.get(id));
                }
                return true;
            }
            return false;
        }
    };


    /**
     * Maps the slot index used in AddLine's result array to its manager: 0 the main line, 1 the
     * outline, 2 the arrow line, which is shared by solid and dashed routes; any other index
     * returns null.
     */
    LineManager getLineManager(boolean solid, int lineToAddMode) // lineToAddMode index of line to add
    {
        switch (lineToAddMode)
        {
            case 0:
                return solid ? managerSolidLinesMain : managerDashLinesMain;
            case 1:
                return solid ? managerSolidLinesOutline : managerDashLinesOutline;
            case 2:
                return managerArrow;
            default:
                break;
        }
        return null;
    }


    /**
     * Returns false only when the calling thread itself has blocked updates; when some other
     * thread has, the pending queues are flushed first and true is returned, so an unblocked
     * thread applies its own change straight away.
     */
    boolean isUpdateEnabled()
    {
        if (threadsBlockUpdates.isEmpty())
            return true;
        if (threadsBlockUpdates.contains(Thread.currentThread()))
            return false;
        updatePendingSymbols();
        updatePendingLines();
        return true;
    }

    /**
     * The style must already be set on the map, since the managers are built against it; the
     * pattern image is added only if no image by that name exists yet.
     */
    public MapBoxObj(String layerName, MapLibreMap map, MapView mapView, Style style, Drawable linePattern) {

        this.map = map;
        this.layerName = layerName;
        this.mapView = mapView;
        this.mapStyle = style;

        if (linePattern != null) {
            if (style.getImage(LinePattern) == null) {
                style.addImage(LinePattern, linePattern);
            }
        }
        createManagers();
    }

    public OnItemClicked getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnItemClicked clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The clustered symbol layer id, which other layers can be placed relative to.
     */
    public String getPoisLayerID()
    {
        return managerSymbolsCluster.getLayerId();
    }

    /**
     * Returns null while the style is missing or still loading, otherwise the same LineArrowsLayer
     * on every call.
     */
    public LineArrowsLayer getLineArrowsLayer(Context context) {
        if (mapStyle == null || !mapStyle.isFullyLoaded())
            return null;
        if (lineArrowsLayer == null)
            lineArrowsLayer = new LineArrowsLayer(context, this);
        return lineArrowsLayer;
    }

    public void clearArrowLayer()
    {
        if (lineArrowsLayer != null)
            lineArrowsLayer.DeletAll();
    }

    public String getLayerName() {
        return layerName;
    }

    private void setCommonLineManagerParams(LineManager lineManager)
    {
        // Round caps are set on all five line managers so thick route ends do not look cut off.
        lineManager.setLineCap("round");
    }

    /**
     * Labels read the "label" feature property, which AddSymbol writes into every symbol's data.
     */
    private SymbolLayer createLabelLayer(String sourceId) {
        SymbolLayer layer = new SymbolLayer("ign-rando-labels", sourceId);
        layer.withProperties(
                PropertyFactory.textField(Expression.get("label")),
                PropertyFactory.textSize(Expression.literal(50f)),
                PropertyFactory.textColor(Expression.color(Color.BLUE)),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true)
        );
        return layer;
    }

    private void createManagers() {

        // Clusters merge points within a 50 px radius and stop clustering above zoom 18, so from
        // zoom 19 every marker is drawn alone.
        ClusterOptions clusterOptions = new ClusterOptionsCustom(layerName)
                .withClusterRadius(50)
                .withCircleRadius(Expression.literal(20f));

        // cluster colour by minimal point count
        Integer [] counts = {500, 100, 50, 25, 10, 0};
        // Each pair couples a minimal point count with a colour, from 500 points down to 0 so
        // every cluster size gets one.
        ClusterOptionsCustom clusterOptionsCustom = (ClusterOptionsCustom)(clusterOptions.withColorLevels(new Pair[]{
                new Pair<>(counts[0], Color.argb(255, 128, 0, 0)),
                new Pair<>(counts[1],  Color.argb(255, 128, 0, 128)),
                new Pair<>(counts[2],  Color.argb(255, 0, 128, 128)),
                new Pair<>(counts[3],  Color.argb(255, 0, 128, 0)),
                new Pair<>(counts[4],  Color.argb(255, 128, 128, 0)),
                new Pair<>(counts[5],  Color.argb(255, 0, 0, 128))})
                .withTextSize(Expression.literal(15))
                .withTextColor(Expression.color(Color.WHITE))
                .withClusterMaxZoom(18));

        // Only this manager clusters and gets the cluster-aware tap listener; markers that must
        // never merge go to the unclustered manager.
        managerSymbolsCluster = new SymbolManager(mapView, map, mapStyle, null, null, clusterOptionsCustom);
        managerSymbolsCluster.setIconAllowOverlap(true);
        managerSymbolsCluster.setTextOptional(true);
        managerSymbolsCluster.setTextAllowOverlap(false);

        managerSymbolsCluster.addClickListener(symbolClickClusterListener);

        // Unclustered markers ignore placement and may overlap so a marker is never hidden by
        // collision with another.
        managerSymbolsUnclustered = new SymbolManager(mapView, map, mapStyle);
        managerSymbolsUnclustered.setIconAllowOverlap(true);
        managerSymbolsUnclustered.setIconIgnorePlacement(true);
        managerSymbolsUnclustered.setTextOptional(true);
        managerSymbolsUnclustered.setIconPadding(0.0f);
        managerSymbolsUnclustered.setIconOptional(true);
        managerSymbolsUnclustered.setTextAllowOverlap(true);
        managerSymbolsUnclustered.addClickListener(symbolClickListener);

        // Each layer below is created beneath the previous one: the arrow fill and dashed main
        // line sit under the cluster symbols, each outline sits under its main line so the wider
        // outline shows as a border, and the arrow and solid lines sit under the dashed outline.
        GeoJsonOptions geoJsonOptions = new GeoJsonOptions().withTolerance(0.4f);
        clusterArrowManager = new FillManager(mapView, map, mapStyle, managerSymbolsCluster.getLayerId(), null, geoJsonOptions);
        clusterArrowManager.setFillAntialias(true);

        managerDashLinesMain = new LineManager(mapView, map, mapStyle, managerSymbolsCluster.getLayerId(), null, geoJsonOptions);
        // Dash pattern in line-width units; only the two dashed managers are left without a tap
        // listener, so dashed routes cannot be clicked.
        managerDashLinesMain.setLineDasharray(new Float[] {1.0f, 3.0f, 1.0f});
        managerDashLinesOutline = new LineManager(mapView, map, mapStyle, managerDashLinesMain.getLayerId(), null, geoJsonOptions);

        managerArrow = new LineManager(mapView, map, mapStyle, managerDashLinesOutline.getLayerId(), null, geoJsonOptions);
        managerSolidLinesMain = new LineManager(mapView, map, mapStyle, managerDashLinesOutline.getLayerId(), null, geoJsonOptions);
        managerSolidLinesOutline = new LineManager(mapView, map, mapStyle, managerSolidLinesMain.getLayerId(), null, geoJsonOptions);

        managerSolidLinesMain.addClickListener(lineClickListener);
        managerSolidLinesOutline.addClickListener(lineClickListener);
        managerArrow.addClickListener(lineClickListener);
        setCommonLineManagerParams(managerDashLinesMain);
        setCommonLineManagerParams(managerSolidLinesMain);
        setCommonLineManagerParams(managerDashLinesOutline);
        setCommonLineManagerParams(managerSolidLinesOutline);
        setCommonLineManagerParams(managerArrow);
    }

    /**
     * Toggles every layer created by createManagers together; does nothing while the style is
     * still loading, so a call made during a style change is lost.
     */
    public void setLayerVisible(boolean visible)
    {
        if (!mapStyle.isFullyLoaded())
            return;
        PropertyValue<String> property = PropertyFactory.visibility(visible ? Property.VISIBLE : Property.NONE);

        mapStyle.getLayer(managerSymbolsUnclustered.getLayerId()).setProperties(property);
        mapStyle.getLayer(managerSymbolsCluster.getLayerId()).setProperties(property);

        mapStyle.getLayer(managerSolidLinesMain.getLayerId()).setProperties(property);
        mapStyle.getLayer(managerSolidLinesOutline.getLayerId()).setProperties(property);

        mapStyle.getLayer(managerDashLinesMain.getLayerId()).setProperties(property);
        mapStyle.getLayer(managerDashLinesOutline.getLayerId()).setProperties(property);

        mapStyle.getLayer(clusterArrowManager.getLayerId()).setProperties(property);
        mapStyle.getLayer(managerArrow.getLayerId()).setProperties(property);
    }


    public MapLibreMap getMap() {
        return map;
    }

    public Style getMapStyle() {
        return mapStyle;
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Reads a raw resource in chunks of just under 1 MiB and decodes it with the platform default
     * charset; any read error returns an empty string.
     */
    public static String readRawTextFile(Context ctx, int resId)
    {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024 * 1024 -1];
            int n = 0;
            while (-1 != (n = inputStream.read(buf, 0, buf.length))) {
                byteArrayOutputStream.write(buf, 0, n);
            }
            inputStream.close();
        } catch (Exception e){
            return "";
        }
        return byteArrayOutputStream.toString();
    }

    public static URI readRawTextFile(Context ctx, String filePath) {
        // Convert file path to URI
        return URI.create("file://" + filePath);
    }

    /**
     * Helper method to simplify paths for better performance when rendering large polylines
     * @param path The original path with many points
     * @param maxPoints Maximum number of points to keep in the simplified path
     * @return A simplified path with approximately maxPoints points
     */
    private List<LatLng> simplifyPath(List<LatLng> path, int maxPoints)
    {
        // A null path or one already within the limit is returned as is, not copied.
        if (path == null || path.size() <= maxPoints)
            return path;
            
        List<LatLng> simplifiedPath = new ArrayList<>();
        // Picks evenly spaced indices; for 10 points and maxPoints 4 the ratio is 2.5 and the
        // indices are 0, 3, 5 and 8 (Math.round rounds 2.5 and 7.5 up), then point 9 is appended,
        // giving 5 points.
        double ratio = (double) path.size() / maxPoints;
        
        for (int i = 0; i < maxPoints; i++) {
            int index = (int) Math.round(i * ratio);
            if (index >= path.size())
                index = path.size() - 1;
            simplifiedPath.add(path.get(index));
        }
        
        // Always include the last point
        if (!simplifiedPath.contains(path.get(path.size() - 1)))
            simplifiedPath.add(path.get(path.size() - 1));
        
        Log.d(TAG, "Simplified path from " + path.size() + " to " + simplifiedPath.size() + " points");
        return simplifiedPath;
    }

    /**
     * Draws a route as up to three lines sharing the points: slot 0 main, slot 1 outline and slot
     * 2 arrow pattern, matching getLineManager indices so DeleteLines and setLinePts can reuse the
     * array. Widths are dp converted to pixels and multiplied by the line scale factor.
     */
    public Line [] AddLine(boolean solid, float lineOpacity, int lineColor, int outlineColor, float scaledLineWidth, float scaledOutlineWidth, List<LatLng> listPts, Object track, int id)
    {
        Line [] outLines = new Line[3];
        try {
            LineOptions lineOptions = new LineOptions()
                    .withLineColor(ColorUtils.colorToRgbaString(lineColor))
                    .withLineOpacity(lineOpacity)
                    .withLineWidth(DisplayUnitsConvert.Dp2Pixels(scaledLineWidth) * getScaleFactor(SCALE_TYPE_LINE))
                    .withLineJoin("round")
                    .withLatLngs(listPts);

            Log.d("POLYLINE", "Created line " + id + " idx=0");
            outLines[0] = getLineManager(solid, 0).create(lineOptions);
            lineOptions = new LineOptions()
                    .withLineColor(ColorUtils.colorToRgbaString(outlineColor))
                    .withLineOpacity(lineOpacity)
                    .withLineWidth(DisplayUnitsConvert.Dp2Pixels(scaledOutlineWidth) * getScaleFactor(SCALE_TYPE_LINE))
                    .withLineJoin("round")
                    .withLatLngs(listPts);
            Log.d("POLYLINE", "Created line " + id + " idx=1");
            outLines[1] = getLineManager(solid, 1).create(lineOptions);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError creating line " + id + " with " + (listPts != null ? listPts.size() : 0) + " points", e);
            // Return empty array rather than crashing the app
            return new Line[3];
        }
        // The arrow line is five times the main width and fully opaque, and exists only when the
        // route-arrows setting is on; otherwise slot 2 stays null.
        if (AppSettings.getInstance().getRouteArrows())
        {
            LineOptions lineOptions = new LineOptions()
                .withLineColor(ColorUtils.colorToRgbaString(lineColor))
                .withLineOpacity(1.0f)
                .withLineWidth(DisplayUnitsConvert.Dp2Pixels(scaledLineWidth) * getScaleFactor(SCALE_TYPE_LINE) * 5)
                .withLinePattern(LinePattern)
                .withLineJoin("round")
                .withLatLngs(listPts);
                outLines[2] = getLineManager(solid, 2).create(lineOptions);
            Log.d("POLYLINE", "Created line " + id + " idx=2");
            JsonElement element = new JsonPrimitive(id);
            outLines[2].setData(element);
        }
        // An existing entry for the same id is replaced, so the last track added under an id is
        // what a tap reports.
        tracks.put(id, track);
        JsonElement element = new JsonPrimitive(id);
        outLines[0].setData(element);
        outLines[1].setData(element);
        return outLines;
    }

    /**
     * The solid flag must match the one given to AddLine, because the manager for each slot is
     * chosen from it and the slot index; null slots, such as a missing arrow line, are skipped.
     */
    public void DeleteLines(boolean solid, Line[] line)
    {
        if (line == null || line.length == 0)
            return;
        for (int i = 0; i < line.length; i++)
        {
            if (line[i] == null)
                continue;
            // Every line from AddLine carries its id as data, so the track entry is removed once
            // per deleted slot.
            Integer id = line[i].getData().getAsInt();
            Log.d("POLYLINE", "Deleting line " + id + " idx=" + i);
            tracks.remove(id);
            getLineManager(solid, i).delete(line[i]);
        }
    }


    /**
     * The points are passed as pt2 then pt1 to build the arrow polygon; ZoomOnCluster passes the
     * marker's real position first and its spread position second.
     */
    public Fill AddClusterLine(LatLng pt1, LatLng pt2)
    {
        ArrayList<LatLng> pts = new ArrayList<>();
        pts.add(pt2);
        pts.add(pt1);
        FillOptions fillOptions = new FillOptions()
                .withFillColor(ColorUtils.colorToRgbaString(Color.BLUE))
                .withFillOutlineColor(ColorUtils.colorToRgbaString(Integer.MAX_VALUE))
                .withLatLngs(PolyUtil.getArrowWithCircleFromLine(pts, 0.2, 0.3));
        return clusterArrowManager.create(fillOptions);
    }

    public void DeleteClusterArrow(Fill arrow)
    {
        if (arrow == null)
            return;
        clusterArrowManager.delete(arrow);
    }

    /**
     * A width of -1 or less keeps the current width; otherwise the width is multiplied by the line
     * scale factor, without the Dp2Pixels step AddLine uses.
     */
    public void setLineColorsWidth(boolean solid, Line lineMain, Line lineOutline, float opacity, int colorMain, int colorOutline, float widthMain, float widthOutline)
    {
        LineManager lineManagerMain = solid ? managerSolidLinesMain : managerDashLinesMain;
        LineManager lineManagerOutline = solid ? managerSolidLinesOutline : managerDashLinesOutline;
        if (lineMain != null) {
            lineMain.setLineColor(colorMain);
            lineMain.setLineOpacity(opacity);
            if (widthMain > -1)
                lineMain.setLineWidth(widthMain * getScaleFactor(SCALE_TYPE_LINE));
            UpdateLine(lineManagerMain, lineMain);
        }
        if (lineOutline != null) {
            lineOutline.setLineColor(colorOutline);
            lineOutline.setLineOpacity(opacity);
            if (widthOutline > -1)
                lineOutline.setLineWidth(widthOutline * getScaleFactor(SCALE_TYPE_LINE));
            UpdateLine(lineManagerOutline, lineOutline);
        }
    }

    /**
     * Lines not registered in the given manager are ignored. When updates are blocked for this
     * thread the line is queued once per manager, and a queue growing past 100 entries is flushed
     * even while blocked.
     */
    private void UpdateLine(LineManager lineManager, Line line)
    {
        if (lineManager.getAnnotations().containsValue(line)) {
            if (isUpdateEnabled()) {
                lineManager.update(line);
            }
            else
            {
                if (!linesToUpdate.containsKey(lineManager)) {
                    ArrayList<Line> linesL = new ArrayList<>();
                    linesL.add(line);
                    linesToUpdate.put(lineManager, linesL);
                }
                else
                {
                    ArrayList<Line> linesL = linesToUpdate.get(lineManager);
                    if (!linesL.contains(line))
                        linesL.add(line);
                    if (linesL.size() > 100)
                        updatePendingLines();
                }
            }
        }
    }


    /**
     * Same queueing rule as UpdateLine, applied to symbols: ignored if not in the manager, queued
     * when blocked, flushed once a queue passes 100.
     */
    private void UpdateSymbol(SymbolManager symbolManager, Symbol symbol)
    {
        if (symbolManager.getAnnotations().containsValue(symbol)) {
            if (isUpdateEnabled()) {
                symbolManager.update(symbol);
            }
            else
            {
                if (!symbolsToUpdate.containsKey(symbolManager))
                {
                    ArrayList<Symbol> symbols = new ArrayList<>();
                    symbols.add(symbol);
                    symbolsToUpdate.put(symbolManager, symbols);
                }
                else
                {
                    ArrayList<Symbol> symbols = symbolsToUpdate.get(symbolManager);
                    if (!symbols.contains(symbol))
                        symbols.add(symbol);
                    if (symbols.size() > 100)
                        updatePendingSymbols();
                }
            }
        }
    }

    /**
     * Pushes each manager's queued symbols in one batch update and empties the queue; synchronized
     * so two threads do not flush the same queue at once.
     */
    private synchronized void updatePendingSymbols()
    {
        Iterator<SymbolManager> i = symbolsToUpdate.keySet().iterator();
        while (i.hasNext()) {
            SymbolManager symbolManager = i.next();
            symbolManager.update(symbolsToUpdate.get(symbolManager));
        }
        symbolsToUpdate.clear();
    }

    private synchronized void updatePendingLines()
    {
        Iterator<LineManager> i = linesToUpdate.keySet().iterator();
        while (i.hasNext()) {
            LineManager lineManager = i.next();
            lineManager.update(linesToUpdate.get(lineManager));
        }
        linesToUpdate.clear();
    }

    /**
     * Blocking is per thread: disabling adds the caller once, enabling removes only the caller and
     * flushes every pending update, including those queued by other threads.
     */
    public void setUpdatesEnabled(boolean enabled)
    {
        if (enabled)
        {
            threadsBlockUpdates.remove(Thread.currentThread());
            updatePendingSymbols();
            updatePendingLines();
        }
        else {
            if (!threadsBlockUpdates.contains(Thread.currentThread()))
                threadsBlockUpdates.add(Thread.currentThread());
        }
    }

    /**
     * Gives every existing slot of an AddLine result the same points, updating each through the
     * manager for its slot index.
     */
    public void setLinePts(boolean solid, Line[] line, List<LatLng> list)
    {
        if (line != null)
        {
            for (int i = 0; i < line.length; i++)
            {
                if (line[i] == null)
                    continue;
                line[i].setLatLngs(list);

                UpdateLine(getLineManager(solid, i), line[i]);
            }
        }
    }

    /**
     * The type index chooses the manager as in getLineManager: 0 main, 1 outline, 2 arrow.
     */
    public void setLinePattern(boolean solid, int type, Line line, String addImage)
    {
        if (line == null)
            return;
        line.setLinePattern(addImage);
        UpdateLine(getLineManager(solid, type), line);
    }

    /**
     * Opacity becomes the given value when visible, 60 percent of it when hidePassed is set (0.8
     * gives 0.48), and 0 when hidden; lines stay in their managers either way.
     */
    public void setLineVisible(boolean solid, Line lineMain, Line lineOutline, float opacity, boolean visible, boolean hidePassed)
    {
        LineManager lineManagerMain = solid ? managerSolidLinesMain : managerDashLinesMain;
        LineManager lineManagerOutline = solid ? managerSolidLinesOutline : managerDashLinesOutline;
        if (lineMain != null) {
            if (visible)
            {
                if (!hidePassed)
                    lineMain.setLineOpacity(opacity);
                else
                    lineMain.setLineOpacity(opacity * 0.6f);
            }
            else
                lineMain.setLineOpacity(0f);
            UpdateLine(lineManagerMain, lineMain);
        }
        if (lineOutline != null)
            {
            if (visible)
            {
                if (!hidePassed)
                    lineOutline.setLineOpacity(opacity);
                else
                    lineOutline.setLineOpacity(opacity * 0.6f);
            }
            else
                lineOutline.setLineOpacity(0f);
                UpdateLine(lineManagerOutline, lineOutline);
        }
    }


    /**
     * The marker builders below all hand this object to DualIconMarker, which creates the symbols
     * through AddSymbol and the other symbol methods here.
     */
    public DualIconMarker PoiMarker(Context context, int imgName, int  rotation, int  number,  int selected,  String  Text, Object associatedObject)
    {
        return DualIconMarker.PoiMarker(this, context, imgName,  rotation, number, selected, Text, associatedObject);
    }

    public DualIconMarker FollowingMarker(Context context, int imgName, int  rotation, String user,  int selected,  String  Text, Object associatedObject)
    {
        return DualIconMarker.FollowingMarker(this, context, imgName,  rotation, user, selected, Text, associatedObject);
    }

    public DualIconMarker RouteStartMarker(Context context, int markerDrawable, int  color, String label, Object associatedObject)
    {
        return DualIconMarker.RouteStartMarker(this, context,  markerDrawable, color, label, associatedObject);
    }

    public DualIconMarker RouteEndMarker(Context context, int markerDrawable, int  color, String label, Object associatedObject)
    {
        return DualIconMarker.RouteEndMarker(this, context,  markerDrawable, color, label, associatedObject );
    }

    public DualIconMarker RouteEtapeMarker(Context context, int markerDrawable, int  color, String label, Object associatedObject)
    {
        return DualIconMarker.RouteEtapeMarker(this, context,  markerDrawable, color, label, associatedObject );
    }

    public DualIconMarker RoutePoiMarker(Context context, int markerDrawable, int  color, int number,  String label, Object associatedObject)
    {
        return DualIconMarker.RoutePoiMarker(this, context,  markerDrawable, color, number, label, associatedObject );
    }

    public DualIconMarker RouteMarker(Context context, int markerPinDrawable, int  color, int number, int min, String type, Object associatedObject, boolean topMarker)
    {
        return DualIconMarker.RouteMarker(this, context,  markerPinDrawable, color, number, min,  type,associatedObject, topMarker );
    }

    /**
     * The cluster flag must match the manager the symbol was created in; the id-to-tag tables are
     * left unchanged.
     */
    public void DeleteSymbol(Symbol symbol, boolean cluster)
    {
        if (cluster)
            managerSymbolsCluster.delete(symbol);
        else
            managerSymbolsUnclustered.delete(symbol);

        Log.d(TAG, "DELETE SYMBOL END: totalMarkers = " + (managerSymbolsCluster.getAnnotations().size() + managerSymbolsUnclustered.getAnnotations().size()) + "\n" + symbol.getIconImage());


    }

    /**
     * Convenience overload that applies the default ICON_SCALE and widens the int sort key to a
     * float.
     */
    public Symbol AddSymbol(LatLng pos, String image, float rotation, float anchorVert, Object tag, Integer id, int scaleType, String label, boolean cluster, int sort)
    {
        return AddSymbol(pos, image,  rotation, anchorVert, tag, id, ICON_SCALE, scaleType, label, cluster, sort);
    }

    /**
     * Map scale 3 gives 1.0; other settings give 2.0 divided by their reference ratio, e.g. scale
     * 1 gives 2.0 / 1.3 ≈ 1.54 and scale 5 gives 0.625. The per-type setting then multiplies it,
     * e.g. marker scale 4 gives ×1.2. Settings must lie in 1 to 5 or the array index throws; an
     * unknown scale type keeps only the map factor.
     */
    public static float getScaleFactor(int scaleType)
    {

        double [] mapRefRatios = new double[] {1.3, 1.6, 2.0, 2.5, 3.2};
        double [] customRatios = new double[] {0.6, 0.8, 1.0, 1.2, 1.4};
        float scaleFactor;
        if (AppSettings.getInstance().getMapScale() == 3)
            scaleFactor = 1.0f;
        else
            scaleFactor = (float) (mapRefRatios[2] / mapRefRatios[AppSettings.getInstance().getMapScale()-1]);
        switch (scaleType)
        {
            case SCALE_TYPE_MARKER: scaleFactor *= customRatios[AppSettings.getInstance().getMarkerScale() -1];
                break;
            case SCALE_TYPE_GPS: scaleFactor *= customRatios[AppSettings.getInstance().getGPSScale() -1];
                break;
            case SCALE_TYPE_LINE: scaleFactor *= customRatios[AppSettings.getInstance().getLinesScale() -1];
                break;
        }
        return scaleFactor;
    }


    /**
     * Anchors the icon at its bottom when anchorVert is above 0.5 (a pin tip) and at its centre
     * otherwise. The data JSON holds id, label and sort so the tap handler and label layer can
     * read them, and a null id stores -1 and registers no tag.
     */
    public Symbol AddSymbol(LatLng pos, String image, float rotation, float anchorVert, Object tag, Integer id, float scale, int scaleType, String label, boolean cluster, float sort)
    {
        String anchor = anchorVert > 0.5 ? Property.ICON_ANCHOR_BOTTOM : Property.ICON_ANCHOR_CENTER;
        scale *= getScaleFactor(scaleType);
        Integer symbolId = id != null ? id : -1;
        JsonObject json = new JsonObject();
        json.add("id", new JsonPrimitive(symbolId));
        json.add("label", new JsonPrimitive(label));
        json.add("sort", new JsonPrimitive(sort));
        SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(pos)
                .withData(json)
                .withIconImage(image)
                .withSymbolSortKey(sort)
                .withIconSize(DisplayUnitsConvert.Dp2Pixels(scale))

            .withIconAnchor(anchor)
            .withIconRotate(0f);

        // A sort key of exactly 100 replaces the scaled size with a fixed 0.6.
        if (sort == 100f)
            symbolOptions = symbolOptions.withIconSize(0.6f);
        Symbol symbol = (cluster ? managerSymbolsCluster : managerSymbolsUnclustered).create(symbolOptions);
        if (id != null)
        {
            if (cluster)
                symbolsCluster.put(id, tag);
            else
                symbolsUnCluster.put(id, tag);
        }
        // Text styling is applied after creation and not pushed through UpdateSymbol here, so it
        // relies on the manager picking up these values later.
        symbol.setTextField(label);
        symbol.setTextHaloWidth(2f);
        symbol.setTextHaloBlur(5f);
        symbol.setTextHaloColor(Color.WHITE);
        symbol.setTextAnchor(Property.TEXT_ANCHOR_TOP);
        symbol.setTextSize(16f);
        Log.d(TAG, "ADD SYMBOL:" + cluster +" totalMarkers = " + (managerSymbolsCluster.getAnnotations().size() + managerSymbolsUnclustered.getAnnotations().size()) + "\n" + symbol.getIconImage());
        return symbol;
    }

    /**
     * Recreates a symbol from another, possibly in the other manager, reusing its data object,
     * icon, sort key, anchor and text style; the source symbol is not deleted.
     */
    public Symbol CloneSymbol(Symbol src, boolean cluster, Integer id, Object tag)
    {
        JsonObject json = (JsonObject)src.getData();
        Integer symbolId = id != null ? id : -1;
        SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(src.getLatLng())
                .withData(json)
                .withIconImage(src.getIconImage())
                .withSymbolSortKey(src.getSymbolSortKey())
                .withIconAnchor(src.getIconAnchor());
        try {
            // When the data has no "icon-size" key, get returns null, the check throws and the
            // empty catch leaves the default icon size.
            if (src.getData() != null && !((JsonObject) src.getData()).get("icon-size").isJsonNull())
                symbolOptions = symbolOptions.withIconSize(src.getIconSize());
        } catch (Exception e) {};

        Symbol symbol = (cluster ? managerSymbolsCluster : managerSymbolsUnclustered).create(symbolOptions);
        if (id != null)
        {
            if (cluster)
                symbolsCluster.put(id, tag);
            else
                symbolsUnCluster.put(id, tag);
        }

        symbol.setTextField(src.getTextField());
        symbol.setTextHaloWidth(src.getTextHaloWidth());
        symbol.setTextHaloBlur(src.getTextHaloBlur());
        symbol.setTextHaloColor(src.getTextHaloColor());
        symbol.setTextAnchor(src.getTextAnchor());
        symbol.setTextSize(src.getTextSize());
        return symbol;
    }

    public void MoveMarker(Symbol symbol, LatLng loc, boolean cluster)
    {
        symbol.setLatLng(loc);
        if (cluster)
            UpdateSymbol(managerSymbolsCluster, symbol);
        else
            UpdateSymbol(managerSymbolsUnclustered, symbol);
    }

    /**
     * Moves only when latitude or longitude changes by more than 0.00001 degrees, about 1.1 m of
     * latitude, and swaps the icon only when its name differs; with neither change no update is
     * issued.
     */
    public void MoveMarker(Symbol symbol, LatLng loc, String icon, boolean cluster)
    {
        boolean updated = false;
        LatLng pt = symbol.getLatLng();
        boolean posChanged = (Math.abs(pt.getLatitude() - loc.getLatitude()) > 0.00001)
                || (Math.abs(pt.getLongitude() - loc.getLongitude()) > 0.00001);
        if (posChanged) {

            symbol.setLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));
            updated = true;
        }
        if (!Objects.equals(symbol.getIconImage(), icon)) {
            Log.d(TAG, "MoveMarker:icon from " + symbol.getIconImage() + " to " + icon);
            symbol.setIconImage(icon);
            updated = true;
        }
        if (updated) {
            if (cluster)
                UpdateSymbol(managerSymbolsCluster, symbol);
            else
                UpdateSymbol(managerSymbolsUnclustered, symbol);
        }

    }

    /**
     * Rotation changes of 1 degree or less are ignored to avoid an update per small heading
     * change.
     */
    public void RotateMarker(Symbol symbol, float rotation, String icon, boolean cluster)
    {
        boolean updated = false;
        if (!Objects.equals(symbol.getIconImage(), icon)) {
            Log.d(TAG, "RotateMarker:icon from " + symbol.getIconImage() + " to " + icon);
            symbol.setIconImage(icon);
            updated = true;
        }
        if (Math.abs(symbol.getIconRotate() - rotation) > 1)
        {
            symbol.setIconRotate(rotation);
            updated = true;
        }
        if (updated) {
            if (cluster)
                UpdateSymbol(managerSymbolsCluster, symbol);
            else
                UpdateSymbol(managerSymbolsUnclustered, symbol);
        }
    }

    /**
     * Works for a symbol in either manager, because UpdateSymbol skips the manager that does not
     * hold it.
     */
    public void refreshMarker(Symbol symbol)
    {
        UpdateSymbol(managerSymbolsCluster, symbol);
        UpdateSymbol(managerSymbolsUnclustered, symbol);
    }

    /**
     * Registers the drawable under the icon name only the first time the name is seen, so later
     * drawables with the same name are ignored.
     */
    public String checkSymbol(Drawable img, String icon)
    {
        if (mapStyle.getImage(icon) == null) {
            mapStyle.addImage(icon, img);
        }
        return icon;
    }

    /**
     * With several markers, groups those closer than 10 m, fans each multi-marker group out on a
     * 25 m circle with an arrow fill from the real position, and eases the camera to the result.
     * An empty list zooms to clusterBounds; a single marker changes nothing.
     */
    private void ZoomOnCluster(LatLngBounds clusterBounds, LatLngBounds outBounds, ArrayList<DualIconMarker> markers) {

        int padding = (int) DisplayUnitsConvert.Dp2Pixels(30);
        if (markers.size() > 1.0)
        {

            // group markers lying on top of each other (closer than 10 m)
            ArrayList<ArrayList<DualIconMarker>> markerGroups = new ArrayList<>();
            for (DualIconMarker marker : markers)
            {
                LatLng markerPos = marker.getMarker().getLatLng();
                ArrayList<DualIconMarker> selectedMarkerGroup = null;
                // The break leaves only the inner loop, so a marker near members of several groups
                // joins the last such group in the list.
                for (ArrayList<DualIconMarker> markerGroup : markerGroups) {
                    for (DualIconMarker markerInGroup : markerGroup) {
                        double distance = SphericalUtil.computeDistanceBetween(markerInGroup.getMarker().getLatLng(), markerPos);
                        if (distance < 10.0) {
                            selectedMarkerGroup = markerGroup;
                            break;
                        }
                    }
                }
                if (selectedMarkerGroup == null)
                {
                    selectedMarkerGroup = new ArrayList<>();
                    markerGroups.add(selectedMarkerGroup);
                }
                selectedMarkerGroup.add(marker);
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            DualIconMarker.clearClusterArrows();
            for (ArrayList<DualIconMarker> markerGroup :  markerGroups) {
                if (markerGroup.size() == 1) {
                    builder.include(markerGroup.get(0).getMarker().getLatLng());
                    continue;
                }
                // The group centre is the plain mean of latitudes and longitudes, accurate enough
                // over a span of a few metres.
                double angle = 0.0;
                double centerX = 0.0;
                double centerY = 0.0;
                for (DualIconMarker marker : markerGroup) {
                    LatLng markerPos = marker.getMarker().getLatLng();
                    centerX += markerPos.getLatitude();
                    centerY += markerPos.getLongitude();
                }
                centerX = centerX / markerGroup.size();
                centerY = centerY / markerGroup.size();
                LatLng clusterCenter = new LatLng(centerX, centerY);

                for (DualIconMarker marker : markerGroup) {
                    LatLng markerPos = marker.getMarker().getLatLng();
                    // The angle from the centre is normalised to 0 to 2π so sorting gives a
                    // consistent order around the circle.
                    double markerAngle = Math.atan2(clusterCenter.getLatitude()-markerPos.getLatitude(), clusterCenter.getLongitude()-markerPos.getLongitude());
                    if (markerAngle < 0.0)
                        markerAngle += 2 * Math.PI;
                    marker.setAngleFromCenter(markerAngle);
                }

                Collections.sort(markerGroup, new Comparator<DualIconMarker>() {
                    @Override
                    public int compare(DualIconMarker dualIconMarker, DualIconMarker dualIconMarker2) {
                        if(dualIconMarker.getAngleFromCenter() > dualIconMarker2.getAngleFromCenter()){
                            return +1;
                        }else if(dualIconMarker.getAngleFromCenter() < dualIconMarker2.getAngleFromCenter()){
                            return -1;
                        }else{
                            return 0;
                        }
                    }
                });
                // spread the grouped markers around the center
                double angleStaps = 360.0 / markerGroup.size();
                for (DualIconMarker marker : markerGroup) {
                    // computeOffsetOrigin may return null; such a marker keeps its place and gets
                    // no arrow, but the angle still advances.
                    LatLng markerPos = SphericalUtil.computeOffsetOrigin(clusterCenter, 25.0, 90.0 - angle);
                    if (markerPos != null)
                    {
                        builder.include(markerPos);
                        Fill arrow = AddClusterLine(marker.getMarker().getLatLng(), markerPos);
                        marker.setFill(arrow, markerPos);
                        marker.MoveSymbolToFromCluster(false);
                    }
                    angle += angleStaps;
                }
            }
            clusterBounds = builder.build();
            // Top padding is four times and bottom padding twice the 30 dp base so spread markers
            // clear the screen edges.
            map.easeCamera(CameraUpdateFactory.newLatLngBounds(clusterBounds, padding, padding*4, padding, padding *2));
        }
        else if (markers.size() == 0)
        {
            map.easeCamera(CameraUpdateFactory.newLatLngBounds(clusterBounds, (int) DisplayUnitsConvert.Dp2Pixels(10)));
        }
    }

    /**
     * Looks for a cluster within 25 dp of the tap. With clickOnIcon false it only reports that a
     * cluster was hit; otherwise it collects the cluster's leaf positions, falls back to a 50 dp
     * box around the cluster, and calls ZoomOnCluster when markers are found there.
     */
    public boolean handleClickOnCluster(LatLng point, boolean clickOnIcon) {
        Projection pPoint = map.getProjection();
        PointF clickPixel = pPoint.toScreenLocation(point);
        float size = DisplayUnitsConvert.Dp2Pixels(25);
        RectF clickRect = new RectF(
                clickPixel.x - size,
                clickPixel.y - size,
                clickPixel.x + size,
                clickPixel.y + size);

        List<Feature> features = map.queryRenderedFeatures(clickRect);
        if (features.size() >= 1)
            for (Feature feature : features)
            {
                JsonObject property = feature.properties();
                if (property == null) continue;
                if (feature.hasProperty("cluster"))
                {
                    if (!clickOnIcon)
                        return true;

                    Point p = (Point) feature.geometry();
                    feature.id();
                    Log.d("Source", managerSymbolsCluster.getLayerId());
                    long count = feature.getProperty("point_count").getAsLong();
                    for (Source s : mapStyle.getSources())
                    {
                        Log.d("Source", s.getId());
                    }
                    // The cluster source id is taken to be the layer id with "layer" replaced by
                    // "source"; if no such GeoJSON source exists the fallback box is used.
                    String layerId = managerSymbolsCluster.getLayerId().replace("layer", "source");
                    GeoJsonSource geojsonSource = (GeoJsonSource)mapStyle.getSourceAs(layerId);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    LatLngBounds clickedBounds = null;
                    if (geojsonSource != null && mapStyle.isFullyLoaded())
                    try {
                        long maxFeature = 100000;
                        // Up to 100000 leaves are read from offset 0; an empty result returns
                        // false at once, while any exception is swallowed and leads to the
                        // fallback box.
                        List<Feature> clusterFeatures = geojsonSource.getClusterLeaves(feature, maxFeature,0).features();
                        if (clusterFeatures == null || clusterFeatures.size() < 1)
                            return false;
                        for (Feature pt : clusterFeatures) {
                            Point mapPt = (Point) pt.geometry();
                            builder.include(new LatLng(mapPt.latitude(), mapPt.longitude()));
                        }
                        clickedBounds = builder.build();
                    } catch (Exception c) {}

                    ArrayList<DualIconMarker> selectedMarkers = new ArrayList<>();
                    // without the cluster leaves, use a 50 dp box around the cluster
                    if (clickedBounds == null)
                    {

                        float deltaLat = DisplayUnitsConvert.Dp2Pixels(50);
                        PointF pixel = pPoint.toScreenLocation(new LatLng(p.latitude(), p.longitude()));
                        // Screen y grows downward, so the south-west corner adds the offset to y
                        // and the north-east corner subtracts it.
                        LatLng southwest = pPoint.fromScreenLocation(new PointF(pixel.x - deltaLat, pixel.y + deltaLat));
                        LatLng northeast = pPoint.fromScreenLocation(new PointF(pixel.x + deltaLat, pixel.y - deltaLat));
                        builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(p.latitude(), p.longitude()));
                        builder.include(southwest);
                        builder.include(northeast);
                        clickedBounds = builder.build();
                    }

                    // The list passed here starts empty and is the one ZoomOnCluster then reads; a
                    // null boundary moves on to the next feature.
                    LatLngBounds markersBounds = DualIconMarker.markersBoundaryInRect(clickedBounds, selectedMarkers);
                    if (markersBounds != null) {
                        ZoomOnCluster(clickedBounds, markersBounds, selectedMarkers);
                        return true;
                    }
                }
            }
        return false;
    }

    public synchronized RouteOnMap getPolylineFromMap(int id) {
       if (polylinesOnMap.containsKey(id))
        {
            Log.d("POLYLINE", "Get ID" + id);
            return polylinesOnMap.get(id);
        }
        else
        return null;
    }

    /**
     * Any route already under this id is removed from the map first so a replacement never leaves
     * the old drawing behind.
     */
    public synchronized void addPolylineToMap(int id, RouteOnMap r)
    {
        deletePolylineFromMap(id);
        Log.d("POLYLINE", "Add ID" + id);
        polylinesOnMap.put(id, r);
    }

    public synchronized void deletePolylineFromMap(int id)
    {
        RouteOnMap r = getPolylineFromMap(id);
        if (r != null) {
            r.RemoveFromMap();
            polylinesOnMap.remove(id);
            Log.d("POLYLINE", "DELETED ID" + id);
       }
        else
            Log.d("POLYLINE", "NOT FOUND FOR DELETE ID" + id);
    }

    /**
     * Added in display mode 1; an entry with the same id is overwritten in the registry without
     * being removed from the map, so ShowFollowing checks for it first.
     */
    public void AddFollowing(Context context, PositionPartageVisible.PositionVisible positionVisible)
    {
       RouteOnMap r = RouteOnMap.Create(this, positionVisible);
       r.setDisplay_mode(context, 1);
       followingOnMap.put(r.getId(), r);
    }

    /**
     * An older POI with the same id is removed from the map before the new one is stored, and it
     * is shown only when the stored state is 1.
     */
    public void AddPoi(Context context, DB_Poi poi)
    {
        RouteOnMap r = RouteOnMap.Create(this, PoiInfoResult.fromDB_Poi(poi));
        r.setDisplay_mode(context, 1);
        RemovePoi(r.getId());
        poisOnMap.put(r.getId(), r);
        r.setVisible(poi.getState() == 1);
    }

    public void RemovePoi(Context context, DB_Poi poi)
    {
        RemovePoi(PoiInfoResult.fromDB_Poi(poi).getObjet().getId());
    }

    public void RemovePoi(int poiId)
    {
        if (poisOnMap.containsKey(poiId)) {
            RouteOnMap r = poisOnMap.get(poiId);
            r.RemoveFromMap();
            poisOnMap.remove(poiId);
        }
    }


    /**
     * Only object type 0 routes are affected: deleted in delete mode, otherwise set to display
     * mode 0. Ids are collected first because deleting removes entries from the map being
     * iterated.
     */
    public synchronized void clearTracks(Context context, boolean deleteMode)
    {
        ArrayList<Integer> toDelete = new ArrayList<>();
        for (RouteOnMap ptsList : polylinesOnMap.values())
        {
            if (ptsList.getObjectType() == 0)
            {
                if (deleteMode)
                    toDelete.add(ptsList.getId());
                else
                    ptsList.setDisplay_mode(context, 0);

            }
        }
        for (Integer id : toDelete)
            deletePolylineFromMap(id);
    }

    /**
     * Only object type 1 entries are removed; ids are gathered first to avoid changing the map
     * during iteration.
     */
    public void clearPois()
    {
        ArrayList<Integer> toDelete = new ArrayList<>();
        for (RouteOnMap r : poisOnMap.values())
        {
            if (r.getObjectType() == 1) {
                r.RemoveFromMap();
                toDelete.add(r.getId());
            }
        }
        for (Integer id : toDelete)
            poisOnMap.remove(id);
    }

    public void clearFollowing()
    {
        ArrayList<Integer> toDelete = new ArrayList<>();
        for (RouteOnMap r : followingOnMap.values())
        {
            if (r.getObjectType() == 3) {
                r.RemoveFromMap();
                toDelete.add(r.getId());
            }
        }
        for (Integer id : toDelete)
            followingOnMap.remove(id);
    }

    public void ShowFollowing(Context context, PositionPartageVisible.PositionVisible positionVisible)
    {
        if (!followingOnMap.containsKey(positionVisible.getId()))
            AddFollowing(context, positionVisible);
    }


    /**
     * Sets the mode on every route except the one whose id equals idException; POIs are left
     * unchanged.
     */
    public void setOthersModePolylines(Context context, int idException, int displayMode)
    {
        for (RouteOnMap p : polylinesOnMap.values())
            if (p.getId() != idException)
                p.setDisplay_mode(context, displayMode);

    }

    /**
     * Active uses display mode 1 and inactive mode 5; routes also switch colour, POIs only mode. A
     * null in-progress route means every entry is changed.
     */
    public synchronized void SetRoutesActive(Context context, boolean setToActive, RouteOnMap ptsListInProgress)
    {
        for (RouteOnMap p : polylinesOnMap.values())
            if (ptsListInProgress == null || p.getId() != ptsListInProgress.getId())
            {
                int rMode = setToActive ? 1 : 5;
                p.setDisplay_mode(context, rMode);
                p.setActiveColor(setToActive);
            }
        for (RouteOnMap p : poisOnMap.values())
            if (ptsListInProgress == null || p.getId() != ptsListInProgress.getId())
                p.setDisplay_mode(context, setToActive ? 1 : 5);

    }

    // removes IGN routes and items shown from results, then restores the display modes
    public synchronized void ClearIGNRoutes(Context context)
    {
        ArrayList<Integer> toDelete = new ArrayList<>();
        for (RouteOnMap p : polylinesOnMap.values())
        {
            // Routes of object type 10 or 11, routes shown from results, and any route with a
            // positive id are deleted.
            if (p.getObjectType() == 10 || p.getObjectType() == 11 || p.isShownFromResults() || p.getId() > 0)
                toDelete.add(p.getId());
        }
        for (Integer id : toDelete)
           deletePolylineFromMap(id);
        toDelete.clear();
        for (RouteOnMap p : poisOnMap.values())
        {
            if (p.getObjectType() == 10 || p.getObjectType() == 11 || p.isShownFromResults()) {
                p.RemoveFromMap();
                toDelete.add(p.getId());
            }
        }
        for (Integer id : toDelete)
            poisOnMap.remove(id);
        toDelete.clear();
        for (RouteOnMap p : followingOnMap.values())
            if (p.getObjectType() == 3) {
            p.RemoveFromMap();
            toDelete.add(p.getId());
        }
        for (Integer id : toDelete)
            followingOnMap.remove(id);
        // Remaining routes and POIs return to mode 1 or 0 according to the visibility settings.
        for (RouteOnMap p : polylinesOnMap.values())
        {
            p.setDisplay_mode(context, AppSettings.getInstance().getRoutesVisible() == 1 ? 1 : 0);
        }
        for (RouteOnMap p : poisOnMap.values())
        {
                p.setDisplay_mode(context, AppSettings.getInstance().getPoisVisible() == 1 ? 1 : 0);
        }
    }


    /**
     * Empties all three registries and then every annotation manager. The returned count grows
     * once while collecting and once while deleting each route, so 3 routes return 6; POIs and
     * followed positions are not counted.
     */
    public synchronized int ClearAll()
    {
        int count = 0;
        ArrayList<Integer> toDelete = new ArrayList<>();
        for (RouteOnMap p : polylinesOnMap.values()) {count++; toDelete.add(p.getId());}
        for (Integer id : toDelete)
            {count++;deletePolylineFromMap(id);}

        toDelete.clear();
        for (RouteOnMap p : poisOnMap.values()) {
            p.RemoveFromMap();
            toDelete.add(p.getId());
        }
        for (Integer id : toDelete)
            poisOnMap.remove(id);
        toDelete.clear();
        for (RouteOnMap p : followingOnMap.values()) {
                p.RemoveFromMap();
                toDelete.add(p.getId());
        }
        for (Integer id : toDelete)
            followingOnMap.remove(id);
        managerSymbolsUnclustered.deleteAll();
        managerSymbolsCluster.deleteAll();

        managerSolidLinesMain.deleteAll();
        managerSolidLinesOutline.deleteAll();

        managerDashLinesMain.deleteAll();
        managerDashLinesOutline.deleteAll();

        clusterArrowManager.deleteAll();
        managerArrow.deleteAll();
        return count;
    }

    /**
     * lastDisplayMode[0] is the mode to reuse and lastDisplayMode[1] receives the mode to apply:
     * the same value for a known or newly created POI, or -1 when the POI's route is already drawn
     * as a polyline and that route is returned instead.
     */
    public RouteOnMap showPoi(PoiInfoResult poi, int[] lastDisplayMode) {
        RouteOnMap r = null;
        int displayMode = lastDisplayMode[0];
        if (poisOnMap.containsKey(poi.getObjet().getId()))
            r = poisOnMap.get(poi.getObjet().getId());
        else if (poi.getRoute() != null && polylinesOnMap.containsKey(poi.getRoute().getObjet().getId()))
        {
            r = getPolylineFromMap(poi.getRoute().getObjet().getId());
            displayMode = -1;
        }
        else
        {
            r = RouteOnMap.Create(this, poi);
            poisOnMap.put(r.getId(), r);
        }
        lastDisplayMode[1] = displayMode;
        return r;
    }

    /**
     * Clears selection on every item and changes the mode only when it differs, avoiding a redraw
     * of items already in the right state.
     */
    public void showItems(Context context, boolean visibleTracks, boolean visiblePoints)
    {
        for (RouteOnMap p : polylinesOnMap.values()) {
            int displayMode = visibleTracks && p.isVisible() ? 1 : 0;
            p.setSelected(false);
            if (p.getDisplay_mode() == displayMode)
                continue;
            p.setDisplay_mode(context, displayMode);
        }
        for (RouteOnMap p : poisOnMap.values())
        {
            int displayMode = visiblePoints && p.isVisible() ? 1 : 0;
            p.setSelected(false);
            if (p.getDisplay_mode() == displayMode)
                continue;
            p.setDisplay_mode(context, displayMode);
        }
    }


    /**
     * Routes of type 0 follow visibleTracks, type 3 follow visibleTours, other non-negative types
     * are always allowed, and negative types depend only on isVisible. POIs without info follow
     * either route flag; otherwise the source is matched to its flag and "user" always passes.
     */
    public void showItems(Context context, boolean visibleTracks, boolean visibleIGNRoutes, boolean visibleTours, boolean visibleWeTrek)
    {
        for (RouteOnMap p : polylinesOnMap.values()) {
            int  trType = p.getTrkType();
            int displayMode;
            if (trType > -1) {
                boolean userTracks = trType == 0;
                boolean tourTracks = trType == 3;
                displayMode =
                        ((userTracks && visibleTracks) || (tourTracks && visibleTours) || !(userTracks || tourTracks)) && p.isVisible() ? 1 : 0;
            }
            else
                displayMode = p.isVisible() ? 1 : 0;

            p.setSelected(false);
            if (p.getDisplay_mode() == displayMode)
                continue;
            p.setDisplay_mode(context, displayMode);
        }
        for (RouteOnMap p : poisOnMap.values())
        {
            PoiInfoResult r =  p.getPoiInfo();
            int displayMode;
            if (r == null || r.getObjet() == null)
                displayMode =  (visibleIGNRoutes || visibleWeTrek) ? 1 : 0;
            else {
                String source = r.getSource();
                displayMode = (("ign".equals(source) && visibleIGNRoutes)
                        || ("weTrek".equals(source) && visibleWeTrek)
                        || "user".equals(source))
                        ? 1 : 0;
            }
            displayMode = displayMode == 1 && p.isVisible() ? 1 : 0;
            p.setSelected(false);
            if (p.getDisplay_mode() == displayMode)
                continue;
            p.setDisplay_mode(context, displayMode);
        }
    }


    /**
     * Puts every route and POI into display mode 2, skipping those already there.
     */
    public void setToSearchMode(Context context) {
        for (RouteOnMap p : polylinesOnMap.values()) {
            p.setSelected(false);
            if (p.getDisplay_mode() ==  2)
                continue;
            p.setDisplay_mode(context, 2);
        }
        for (RouteOnMap p : poisOnMap.values())
        {
            p.setSelected(false);
            if (p.getDisplay_mode() ==  2)
                continue;
            p.setDisplay_mode(context, 2);
        }
    }

    /**
     * Clears selection on routes and POIs without touching their display modes.
     */
    public void clearSelected(Context context) {
        for (RouteOnMap p : polylinesOnMap.values())
        p.setSelected(false);
        for (RouteOnMap p : poisOnMap.values())
            p.setSelected(false);
    }
}
