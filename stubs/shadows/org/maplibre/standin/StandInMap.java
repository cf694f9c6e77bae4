// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the plain
// Java state behind one NativeMapView. It keeps the camera (Web Mercator, 512 logical px per tile
// at zoom 0, as MapLibre), the loaded style (sources, layers, images), the legacy annotations, runs
// camera transitions on the main looper and answers projection and rendered-feature queries. It
// reports to the Java side through the same private callbacks the JNI layer calls.
package org.maplibre.standin;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.maplibre.android.annotations.Annotation;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.Polygon;
import org.maplibre.android.annotations.Polyline;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.ProjectedMeters;
import org.maplibre.android.maps.RenderingStats;
import org.maplibre.android.style.layers.CannotAddLayerException;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.TransitionOptions;
import org.maplibre.android.style.sources.CannotAddSourceException;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one map's camera, style and annotation state and reports each change to the Java peer by
 * reflection, through fire and renderFrame, until destroy sets destroyed. Camera changes go
 * through startTransition, which either applies constrain at once or posts a Transition that steps
 * on the main looper every FRAME_MS. Style, image and annotation edits mostly call scheduleRender,
 * which posts frames until the style transition time runs out, then reports rendering finished
 * and, when no transition runs, idle. Queries project positions with pixel and hit-test GeoJSON
 * features against each layer's paint and layout values.
 */
final class StandInMap {

    private static final String TAG = "StandInMap";
    static final double TILE_SIZE = 512;
    static final double MAX_LATITUDE = 85.051128779806604;
    static final double EARTH_RADIUS = 6378137;
    private static final long FRAME_MS = 16;

    private final Object peer;
    final float pixelRatio;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    // viewport, logical pixels
    double width;
    double height;

    // camera
    private Camera camera = new Camera();
    double minZoom = 0;
    double maxZoom = 25.5;
    double minPitch = 0;
    double maxPitch = 60;
    private LatLngBounds bounds;
    private boolean cameraMutated;
    boolean gestureInProgress;
    private Transition transition;

    // style
    private String styleUrl = "";
    private JsonObject styleRoot = new JsonObject();
    private boolean styleLoaded;
    private final List<StyleLayer> layers = new ArrayList<>();
    private final Map<String, StyleSource> sources = new LinkedHashMap<>();
    private final Map<String, StyleImage> images = new HashMap<>();
    TransitionOptions transitionOptions = TransitionOptions.fromTransitionOptions(300, 0);

    // legacy annotations
    private final Map<Long, Annotation> annotations = new LinkedHashMap<>();
    private final Map<String, float[]> annotationIcons = new HashMap<>();
    private long nextAnnotationId = 0;

    // rendering notifications
    private boolean renderPending;
    private long renderUntil;
    private boolean mapLoadPending;
    private boolean renderingMapStarted;

    static final class Camera {
        double latitude;
        double longitude;
        double zoom;
        double bearing;
        double pitch;
        /** top, left, bottom, right in logical pixels, as the JNI layer takes them. */
        double[] padding = {0, 0, 0, 0};

        Camera copy() {
            Camera c = new Camera();
            c.latitude = latitude;
            c.longitude = longitude;
            c.zoom = zoom;
            c.bearing = bearing;
            c.pitch = pitch;
            c.padding = padding.clone();
            return c;
        }
    }

    static final class StyleImage {
        final int width;
        final int height;
        final float pixelRatio;
        final boolean sdf;
        final byte[] data;

        StyleImage(int width, int height, float pixelRatio, boolean sdf, byte[] data) {
            this.width = width;
            this.height = height;
            this.pixelRatio = pixelRatio <= 0 ? 1 : pixelRatio;
            this.sdf = sdf;
            this.data = data;
        }
    }

    StandInMap(Object peer, float pixelRatio) {
        this.peer = peer;
        this.pixelRatio = pixelRatio <= 0 ? 1 : pixelRatio;
    }

    void destroy() {
        destroyed = true;
        if (transition != null) {
            handler.removeCallbacks(transition);
            transition = null;
        }
        clearStyle();
    }

    // --- Web Mercator ---

    static double lonToX(double lon) {
        return (lon + 180) / 360;
    }

    static double latToY(double lat) {
        double s = Math.sin(Math.toRadians(clamp(lat, -MAX_LATITUDE, MAX_LATITUDE)));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double xToLon(double x) {
        return x * 360 - 180;
    }

    static double yToLat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /** mbgl's wrap: into [min, max). */
    private static double wrap(double v, double min, double max) {
        double d = max - min;
        return ((((v - min) % d) + d) % d) + min;
    }

    private double[] center(Camera c) {
        double[] p = c.padding;
        return new double[] {p[1] + (width - p[1] - p[3]) / 2, p[0] + (height - p[0] - p[2]) / 2};
    }

    /** Screen offset (logical px) of a position from the camera's centre. */
    private static double[] offset(Camera c, double lat, double lon) {
        // Pitch is not used, so every view is projected flat, whereas MapLibre draws a pitched
        // camera in perspective; pixel, latLng, cameraFor, visibleBounds and the hit tests all
        // share this flat projection.
        double ws = worldSize(c.zoom);
        double dx = (lonToX(lon) - lonToX(c.longitude)) * ws;
        double dy = (latToY(lat) - latToY(c.latitude)) * ws;
        double b = Math.toRadians(c.bearing);
        double cos = Math.cos(b);
        double sin = Math.sin(b);
        return new double[] {dx * cos + dy * sin, -dx * sin + dy * cos};
    }

    /** Position {lat, lon} at a screen offset (logical px) from the camera's centre. */
    private static double[] unoffset(Camera c, double rx, double ry) {
        double ws = worldSize(c.zoom);
        double b = Math.toRadians(c.bearing);
        double cos = Math.cos(b);
        double sin = Math.sin(b);
        double dx = rx * cos - ry * sin;
        double dy = rx * sin + ry * cos;
        double x = lonToX(c.longitude) + dx / ws;
        double y = latToY(c.latitude) + dy / ws;
        return new double[] {yToLat(y), xToLon(x)};
    }

    /** Logical pixel of a position. */
    double[] pixel(double lat, double lon) {
        double[] c = center(camera);
        double[] o = offset(camera, lat, lon);
        return new double[] {c[0] + o[0], c[1] + o[1]};
    }

    /** Position {lat, lon} of a logical pixel, longitude wrapped to [-180, 180). */
    double[] latLng(double x, double y) {
        double[] c = center(camera);
        double[] ll = unoffset(camera, x - c[0], y - c[1]);
        ll[1] = wrap(ll[1], -180, 180);
        return ll;
    }

    double metersPerPixel(double lat, double zoom) {
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS / worldSize(zoom);
    }

    static ProjectedMeters projectedMeters(double lat, double lon) {
        double la = clamp(lat, -MAX_LATITUDE, MAX_LATITUDE);
        double northing = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(la) / 2));
        double easting = EARTH_RADIUS * Math.toRadians(lon);
        return new ProjectedMeters(northing, easting);
    }

    static LatLng latLngForProjectedMeters(double northing, double easting) {
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(northing / EARTH_RADIUS)) - Math.PI / 2);
        double lon = Math.toDegrees(easting / EARTH_RADIUS);
        return new LatLng(clamp(lat, -MAX_LATITUDE, MAX_LATITUDE), lon);
    }

    // --- camera ---

    Camera camera() {
        return camera.copy();
    }

    CameraPosition cameraPosition() {
        double[] p = camera.padding;
        double[] padding = {p[1] * pixelRatio, p[0] * pixelRatio, p[3] * pixelRatio, p[2] * pixelRatio};
        return new CameraPosition(new LatLng(camera.latitude, camera.longitude), camera.zoom, camera.pitch,
                camera.bearing, padding);
    }

    void resize(int w, int h) {
        if (w == width && h == height) {
            return;
        }
        width = w;
        height = h;
        fire("onCameraWillChange", false);
        camera = constrain(camera);
        fire("onCameraDidChange", false);
        scheduleRender();
    }

    void setBounds(LatLngBounds b) {
        bounds = b;
        reconstrain();
    }

    void setZoomRange(double min, double max) {
        minZoom = min;
        maxZoom = max;
        reconstrain();
    }

    void setPitchRange(double min, double max) {
        minPitch = min;
        maxPitch = max;
        reconstrain();
    }

    /** After a limit changed, moves the camera back inside the limits, as the renderer does. */
    private void reconstrain() {
        Camera c = constrain(camera);
        if (c.latitude != camera.latitude || c.longitude != camera.longitude || c.zoom != camera.zoom
                || c.pitch != camera.pitch) {
            jumpTo(c);
        }
    }

    private Camera constrain(Camera in) {
        Camera c = in.copy();
        c.zoom = clamp(c.zoom, minZoom, maxZoom);
        if (height > 0) {
            c.zoom = Math.max(c.zoom, Math.log(height / TILE_SIZE) / Math.log(2));
        }
        c.pitch = clamp(c.pitch, minPitch, maxPitch);
        c.bearing = wrap(c.bearing, -180, 180);
        c.longitude = wrap(c.longitude, -180, 180);
        c.latitude = clamp(c.latitude, -MAX_LATITUDE, MAX_LATITUDE);
        if (bounds != null) {
            c.latitude = clamp(c.latitude, bounds.getLatSouth(), bounds.getLatNorth());
            if (bounds.getLonWest() <= bounds.getLonEast()) {
                c.longitude = clamp(c.longitude, bounds.getLonWest(), bounds.getLonEast());
            }
        }
        double ws = worldSize(c.zoom);
        double maxY = Math.max(0, (ws - height) / 2);
        double y = clamp(latToY(c.latitude) * ws - ws / 2, -maxY, maxY);
        c.latitude = yToLat((y + ws / 2) / ws);
        return c;
    }

    /** A target camera from JNI arguments, where -1 (and a null padding) keep the current value. */
    Camera target(double bearing, double lat, double lon, double pitch, double zoom, double[] padding) {
        Camera c = camera.copy();
        if (bearing != -1) {
            c.bearing = bearing;
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            c.latitude = lat;
            c.longitude = lon;
        }
        if (pitch != -1) {
            c.pitch = pitch;
        }
        if (zoom != -1) {
            c.zoom = zoom;
        }
        if (padding != null && padding.length == 4) {
            c.padding = padding.clone();
        }
        return c;
    }

    /** The camera that keeps the position now under the logical pixel (fx, fy) there after the change. */
    Camera aroundFocus(Camera to, double fx, double fy) {
        double[] c = center(camera);
        double[] anchor = unoffset(camera, fx - c[0], fy - c[1]);
        Camera probe = to.copy();
        probe.latitude = anchor[0];
        probe.longitude = anchor[1];
        double[] tc = center(to);
        double[] ll = unoffset(probe, tc[0] - fx, tc[1] - fy);
        Camera out = to.copy();
        out.latitude = ll[0];
        out.longitude = ll[1];
        return out;
    }

    /** The camera after the content moved by (dx, dy) logical pixels. */
    Camera movedBy(double dx, double dy) {
        double[] c = center(camera);
        double[] ll = latLng(c[0] - dx, c[1] - dy);
        Camera out = camera.copy();
        out.latitude = ll[0];
        out.longitude = ll[1];
        return out;
    }

    /** The camera rotated by the drag from (sx, sy) to (ex, ey) around the centre. */
    Camera rotatedBy(double sx, double sy, double ex, double ey) {
        double[] c = center(camera);
        double a = Math.atan2(sy - c[1], sx - c[0]);
        double b = Math.atan2(ey - c[1], ex - c[0]);
        Camera out = camera.copy();
        out.bearing = camera.bearing - Math.toDegrees(b - a);
        return out;
    }

    /** MapLibre's cameraForLatLngs: fit the positions {lat, lon} inside the padded viewport. */
    CameraPosition cameraFor(List<double[]> positions, double top, double left, double bottom, double right,
                             double bearing, double tilt) {
        if (positions.isEmpty()) {
            return null;
        }
        Camera probe = camera.copy();
        probe.bearing = bearing;
        probe.pitch = tilt;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (double[] p : positions) {
            double[] o = offset(probe, p[0], p[1]);
            minX = Math.min(minX, o[0]);
            maxX = Math.max(maxX, o[0]);
            minY = Math.min(minY, o[1]);
            maxY = Math.max(maxY, o[1]);
        }
        double w = maxX - minX;
        double h = maxY - minY;
        double scaleX = w > 0 ? (width - left - right) / w : Double.POSITIVE_INFINITY;
        double scaleY = h > 0 ? (height - top - bottom) / h : Double.POSITIVE_INFINITY;
        double scale = Math.min(scaleX, scaleY);
        double zoom = probe.zoom;
        if (scale > 0 && !Double.isInfinite(scale)) {
            zoom = clamp(zoom + Math.log(scale) / Math.log(2), minZoom, maxZoom);
        } else if (Double.isInfinite(scale)) {
            zoom = maxZoom;
        }
        double[] ll = unoffset(probe, (minX + maxX) / 2, (minY + maxY) / 2);
        double[] padding = {left * pixelRatio, top * pixelRatio, right * pixelRatio, bottom * pixelRatio};
        return new CameraPosition(new LatLng(ll[0], wrap(ll[1], -180, 180)), zoom, tilt, bearing, padding);
    }

    /** {north, east, south, west} of the viewport. */
    double[] visibleBounds() {
        double[][] corners = {latLng(0, 0), latLng(width, 0), latLng(width, height), latLng(0, height)};
        double north = -90;
        double south = 90;
        double east = -180;
        double west = 180;
        for (double[] c : corners) {
            north = Math.max(north, c[0]);
            south = Math.min(south, c[0]);
            east = Math.max(east, c[1]);
            west = Math.min(west, c[1]);
        }
        return new double[] {north, east, south, west};
    }

    void jumpTo(Camera to) {
        startTransition(to, 0);
    }

    /** Moves the camera to {@code to}: at once when durationMs is 0, else animated on the main looper. */
    void startTransition(Camera to, long durationMs) {
        cancelTransitions();
        cameraMutated = true;
        boolean animated = durationMs > 0;
        fire("onCameraWillChange", animated);
        if (!animated) {
            camera = constrain(to);
            fire("onCameraIsChanging");
            fire("onCameraDidChange", false);
            scheduleRender();
            return;
        }
        transition = new Transition(camera.copy(), to, durationMs);
        handler.post(transition);
    }

    void cancelTransitions() {
        Transition t = transition;
        if (t != null) {
            handler.removeCallbacks(t);
            transition = null;
            fire("onCameraDidChange", true);
        }
    }

    private final class Transition implements Runnable {
        final Camera from;
        final Camera to;
        final long start = SystemClock.uptimeMillis();
        final long duration;

        Transition(Camera from, Camera to, long duration) {
            this.from = from;
            this.to = to;
            this.duration = duration;
        }

        @Override
        public void run() {
            if (transition != this || destroyed) {
                return;
            }
            double t = Math.min(1, (SystemClock.uptimeMillis() - start) / (double) duration);
            camera = constrain(t >= 1 ? to : interpolate(from, to, ease(t)));
            fire("onCameraIsChanging");
            if (t >= 1) {
                transition = null;
                fire("onCameraDidChange", true);
                scheduleRender();
            } else {
                renderFrame(false);
                handler.postDelayed(this, FRAME_MS);
            }
        }
    }

    private static Camera interpolate(Camera a, Camera b, double t) {
        Camera c = b.copy();
        double x0 = lonToX(a.longitude);
        double x1 = lonToX(b.longitude);
        if (x1 - x0 > 0.5) {
            x1 -= 1;
        } else if (x0 - x1 > 0.5) {
            x1 += 1;
        }
        double y0 = latToY(a.latitude);
        double y1 = latToY(b.latitude);
        c.longitude = xToLon(x0 + (x1 - x0) * t);
        c.latitude = yToLat(y0 + (y1 - y0) * t);
        c.zoom = a.zoom + (b.zoom - a.zoom) * t;
        c.bearing = a.bearing + wrap(b.bearing - a.bearing, -180, 180) * t;
        c.pitch = a.pitch + (b.pitch - a.pitch) * t;
        for (int i = 0; i < 4; i++) {
            c.padding[i] = a.padding[i] + (b.padding[i] - a.padding[i]) * t;
        }
        return c;
    }

    /** MapLibre's default transition easing, the unit bezier (0, 0, 0.25, 1). */
    private static double ease(double t) {
        double lo = 0;
        double hi = 1;
        double s = t;
        for (int i = 0; i < 30; i++) {
            s = (lo + hi) / 2;
            double x = 3 * (1 - s) * s * s * 0.25 + s * s * s;
            if (x < t) {
                lo = s;
            } else {
                hi = s;
            }
        }
        return 3 * (1 - s) * s * s + s * s * s;
    }

    // --- style ---

    String styleUrl() {
        return styleUrl;
    }

    boolean isFullyLoaded() {
        return styleLoaded && !renderPending;
    }

    void setStyleJson(String json) {
        styleUrl = "";
        fire("onWillStartLoadingMap");
        loadStyle(json);
    }

    void setStyleUrl(final String url) {
        styleUrl = url == null ? "" : url;
        styleLoaded = false;
        fire("onWillStartLoadingMap");
        handler.post(() -> {
            if (destroyed || !styleUrl.equals(url)) {
                return;
            }
            String text = StandInRegistry.readUrl(url);
            if (text == null) {
                fire("onDidFailLoadingMap", "The stand-in renderer reads asset:// and file:// styles only: " + url);
                return;
            }
            loadStyle(text);
        });
    }

    private void loadStyle(String json) {
        JsonObject root;
        try {
            root = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            fire("onDidFailLoadingMap", "Failed to parse style: " + e.getMessage());
            return;
        }
        clearStyle();
        JsonObject srcs = root.has("sources") ? root.getAsJsonObject("sources") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : srcs.entrySet()) {
            StyleSource s = StyleSource.fromJson(e.getKey(), e.getValue().getAsJsonObject());
            s.owner = this;
            sources.put(s.id, s);
        }
        JsonArray lyrs = root.has("layers") ? root.getAsJsonArray("layers") : new JsonArray();
        for (JsonElement e : lyrs) {
            StyleLayer l = StyleLayer.fromJson(e.getAsJsonObject());
            l.owner = this;
            layers.add(l);
        }
        styleRoot = root.deepCopy();
        styleRoot.remove("sources");
        styleRoot.remove("layers");
        styleLoaded = true;
        if (!cameraMutated) {
            Camera c = camera.copy();
            JsonArray center = root.has("center") ? root.getAsJsonArray("center") : null;
            c.longitude = center != null && center.size() == 2 ? center.get(0).getAsDouble() : 0;
            c.latitude = center != null && center.size() == 2 ? center.get(1).getAsDouble() : 0;
            c.zoom = root.has("zoom") ? root.get("zoom").getAsDouble() : 0;
            c.bearing = root.has("bearing") ? root.get("bearing").getAsDouble() : 0;
            c.pitch = root.has("pitch") ? root.get("pitch").getAsDouble() : 0;
            jumpTo(c);
        }
        fire("onDidFinishLoadingStyle");
        mapLoadPending = true;
        scheduleRender();
    }

    private void clearStyle() {
        for (StyleLayer l : layers) {
            l.owner = null;
            if (l.peer == null) {
                StandInRegistry.forget(l);
            }
        }
        for (StyleSource s : sources.values()) {
            s.owner = null;
            if (s.peer == null) {
                StandInRegistry.forget(s);
            }
        }
        layers.clear();
        sources.clear();
        images.clear();
        styleLoaded = false;
    }

    String styleJson() {
        JsonObject o = styleRoot.deepCopy();
        if (!o.has("version")) {
            o.addProperty("version", 8);
        }
        JsonObject srcs = new JsonObject();
        for (StyleSource s : sources.values()) {
            srcs.add(s.id, s.toJson());
        }
        o.add("sources", srcs);
        JsonArray lyrs = new JsonArray();
        for (StyleLayer l : layers) {
            lyrs.add(l.toJson());
        }
        o.add("layers", lyrs);
        return o.toString();
    }

    private int indexOfLayer(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private StyleLayer layerToAdd(long ptr) {
        StyleLayer l = StandInRegistry.layer(ptr);
        if (l == null) {
            throw new CannotAddLayerException("Layer has no native peer");
        }
        if (l.owner != null) {
            throw new CannotAddLayerException("Cannot add layer twice");
        }
        if (indexOfLayer(l.id) >= 0) {
            throw new CannotAddLayerException("Layer " + l.id + " already exists");
        }
        return l;
    }

    private void insertLayer(StyleLayer l, int index) {
        layers.add(index < 0 || index > layers.size() ? layers.size() : index, l);
        l.owner = this;
        scheduleRender();
    }

    void addLayer(long ptr, String before) {
        StyleLayer l = layerToAdd(ptr);
        insertLayer(l, before == null ? -1 : indexOfLayer(before));
    }

    void addLayerAbove(long ptr, String above) {
        StyleLayer l = layerToAdd(ptr);
        int index = indexOfLayer(above);
        if (index < 0) {
            throw new CannotAddLayerException("Could not find layer: " + above);
        }
        insertLayer(l, index + 1);
    }

    void addLayerAt(long ptr, int index) {
        StyleLayer l = layerToAdd(ptr);
        if (index < 0 || index > layers.size()) {
            throw new CannotAddLayerException("Index out of range: " + index);
        }
        insertLayer(l, index);
    }

    boolean removeLayer(long ptr) {
        StyleLayer l = StandInRegistry.layer(ptr);
        if (l == null || l.owner != this) {
            return false;
        }
        layers.remove(l);
        l.owner = null;
        scheduleRender();
        return true;
    }

    boolean removeLayerAt(int index) {
        if (index < 0 || index >= layers.size()) {
            return false;
        }
        StyleLayer l = layers.remove(index);
        l.owner = null;
        scheduleRender();
        return true;
    }

    Layer[] getLayers() {
        Layer[] out = new Layer[layers.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = layers.get(i).peer();
        }
        return out;
    }

    Layer getLayer(String id) {
        int i = indexOfLayer(id);
        return i < 0 ? null : layers.get(i).peer();
    }

    void addSource(Source peerSource, long ptr) {
        StyleSource s = StandInRegistry.source(ptr);
        if (s == null) {
            throw new CannotAddSourceException("Source has no native peer");
        }
        if (sources.containsKey(s.id)) {
            throw new CannotAddSourceException("Source " + s.id + " already exists");
        }
        if (s.owner != null) {
            throw new CannotAddSourceException("Cannot add source twice");
        }
        if (s.peer == null) {
            s.peer = peerSource;
        }
        sources.put(s.id, s);
        s.owner = this;
        scheduleRender();
    }

    boolean removeSource(long ptr) {
        StyleSource s = StandInRegistry.source(ptr);
        if (s == null || s.owner != this) {
            return false;
        }
        for (StyleLayer l : layers) {
            if (s.id.equals(l.sourceId)) {
                Log.w(TAG, "Source '" + s.id + "' is in use, cannot remove");
                return false;
            }
        }
        sources.remove(s.id);
        s.owner = null;
        scheduleRender();
        return true;
    }

    Source[] getSources() {
        List<Source> out = new ArrayList<>();
        for (StyleSource s : sources.values()) {
            out.add(s.peer());
        }
        return out.toArray(new Source[0]);
    }

    Source getSource(String id) {
        StyleSource s = sources.get(id);
        return s == null ? null : s.peer();
    }

    double zoom() {
        return camera.zoom;
    }

    // --- images ---

    void addImage(String name, int width, int height, float ratio, boolean sdf, byte[] data) {
        images.put(name, new StyleImage(width, height, ratio, sdf, data));
        scheduleRender();
    }

    void removeImage(String name) {
        images.remove(name);
    }

    Bitmap getImage(String name) {
        StyleImage image = images.get(name);
        if (image == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        if (image.data != null && image.data.length >= image.width * image.height * 4) {
            try {
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image.data));
            } catch (RuntimeException e) {
                Log.w(TAG, "Image " + name + ": pixels not copied: " + e.getMessage());
            }
        }
        return bitmap;
    }

    // --- rendered-feature queries (logical pixels) ---

    Feature[] queryRenderedFeatures(double x1, double y1, double x2, double y2, String[] layerIds, Object[] filter) {
        double[] box = {Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
        Set<String> wanted = layerIds == null || layerIds.length == 0 ? null : new HashSet<>(Arrays.asList(layerIds));
        JsonElement extra = filter == null ? null : StandInRegistry.toJson(filter);
        double zoom = camera.zoom;
        ScreenGeometry.Projector projector = this::pixel;
        List<Feature> out = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            StyleLayer l = layers.get(i);
            if (wanted != null && !wanted.contains(l.id)) {
                continue;
            }
            if (!l.visible() || zoom < l.minZoom || zoom >= l.maxZoom) {
                continue;
            }
            StyleSource s = l.sourceId == null ? null : sources.get(l.sourceId);
            // Only GeoJSON sources are searched, so layers on vector, raster or other sources
            // never yield features here, whereas MapLibre also returns features of rendered vector
            // tiles.
            if (s == null || !s.isGeoJson()) {
                continue;
            }
            List<Feature> features = s.renderFeatures(zoom);
            for (int k = features.size() - 1; k >= 0; k--) {
                Feature f = features.get(k);
                if (f.geometry() == null || !StyleExpression.filter(l.filter, f, zoom)
                        || (extra != null && !StyleExpression.filter(extra, f, zoom))) {
                    continue;
                }
                // A feature counts as hit as soon as its approximated shape reaches the box;
                // symbol collision is not checked, whereas MapLibre returns symbols only where
                // placement actually drew them.
                if (hits(l, f, ScreenGeometry.of(f.geometry(), projector), box, zoom)) {
                    JsonObject props = f.properties() == null ? new JsonObject() : f.properties().deepCopy();
                    out.add(Feature.fromGeometry(f.geometry(), props, f.id()));
                }
            }
        }
        return out.toArray(new Feature[0]);
    }

    List<Feature> sourceFeatures(StyleSource s, Object[] filter) {
        JsonElement f = filter == null ? null : StandInRegistry.toJson(filter);
        List<Feature> out = new ArrayList<>();
        for (Feature feature : s.renderFeatures(camera.zoom)) {
            if (StyleExpression.filter(f, feature, camera.zoom)) {
                out.add(feature);
            }
        }
        return out;
    }

    private boolean hits(StyleLayer l, Feature f, ScreenGeometry g, double[] box, double zoom) {
        switch (l.type) {
            case "circle":
            case "heatmap": {
                double r = l.type.equals("circle")
                        ? l.number("circle-radius", f, zoom, 5) + Math.max(0, l.number("circle-stroke-width", f, zoom, 0))
                        : l.number("heatmap-radius", f, zoom, 30);
                for (double[] v : g.vertices()) {
                    if (ScreenGeometry.distanceToPoint(box, v) <= r) {
                        return true;
                    }
                }
                return false;
            }
            case "line": {
                double w = l.number("line-width", f, zoom, 1);
                double gap = Math.max(0, l.number("line-gap-width", f, zoom, 0));
                double half = gap > 0 ? gap / 2 + w : w / 2;
                for (double[][] line : g.strokes()) {
                    if (ScreenGeometry.distanceToLine(box, line) <= half) {
                        return true;
                    }
                }
                return false;
            }
            case "fill":
            case "fill-extrusion":
                for (List<double[][]> poly : g.polygons) {
                    if (ScreenGeometry.polygonHitsBox(box, poly)) {
                        return true;
                    }
                }
                return false;
            case "symbol":
                return symbolHits(l, f, g, box, zoom);
            default:
                return false;
        }
    }

    /** Symbols are hit on their icon box (the image's size times icon-size) or their text box. */
    private boolean symbolHits(StyleLayer l, Feature f, ScreenGeometry g, double[] box, double zoom) {
        String icon = StyleExpression.string(l.value("icon-image", f, zoom));
        StyleImage image = icon.isEmpty() ? null : images.get(icon);
        String text = StyleExpression.string(l.value("text-field", f, zoom));
        if (image == null && text.isEmpty()) {
            return false;
        }
        List<double[]> boxes = new ArrayList<>();
        if (image != null) {
            double size = l.number("icon-size", f, zoom, 1);
            double w = image.width / image.pixelRatio * size;
            double h = image.height / image.pixelRatio * size;
            double[] off = pair(l.value("icon-offset", f, zoom), size);
            boxes.add(anchored(w, h, StyleExpression.string(l.value("icon-anchor", f, zoom)), off));
        }
        if (!text.isEmpty()) {
            double size = l.number("text-size", f, zoom, 16);
            // Text width is estimated as 0.6 of the text size per character and height as 1.2 of
            // it, so "Park" at size 16 gives a box 38.4 by 19.2 px; MapLibre measures the shaped
            // glyphs instead.
            double w = text.length() * size * 0.6;
            double h = size * 1.2;
            double[] off = pair(l.value("text-offset", f, zoom), size);
            boxes.add(anchored(w, h, StyleExpression.string(l.value("text-anchor", f, zoom)), off));
        }
        String placement = StyleExpression.string(l.value("symbol-placement", f, zoom));
        // Line-placed symbols count as hit anywhere along the line within half the tallest box,
        // whereas MapLibre places them only at intervals along the line.
        if (placement.startsWith("line")) {
            double half = 0;
            for (double[] b : boxes) {
                half = Math.max(half, (b[3] - b[1]) / 2);
            }
            for (double[][] line : g.strokes()) {
                if (ScreenGeometry.distanceToLine(box, line) <= half) {
                    return true;
                }
            }
            return false;
        }
        List<double[]> anchors = new ArrayList<>(g.points);
        for (double[][] line : g.lines) {
            if (line.length > 0) {
                anchors.add(line[0]);
            }
        }
        for (List<double[][]> poly : g.polygons) {
            if (!poly.isEmpty() && poly.get(0).length > 0) {
                double sx = 0;
                double sy = 0;
                for (double[] v : poly.get(0)) {
                    sx += v[0];
                    sy += v[1];
                }
                anchors.add(new double[] {sx / poly.get(0).length, sy / poly.get(0).length});
            }
        }
        for (double[] a : anchors) {
            for (double[] b : boxes) {
                double[] placed = {a[0] + b[0], a[1] + b[1], a[0] + b[2], a[1] + b[3]};
                if (ScreenGeometry.boxesOverlap(placed, box)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double[] pair(Object value, double scale) {
        if (value instanceof List && ((List<?>) value).size() == 2) {
            List<?> l = (List<?>) value;
            return new double[] {StyleExpression.number(l.get(0), 0) * scale, StyleExpression.number(l.get(1), 0) * scale};
        }
        return new double[] {0, 0};
    }

    /** Box {x1, y1, x2, y2} relative to the anchor point, for a style-spec anchor name. */
    private static double[] anchored(double w, double h, String anchor, double[] offset) {
        double x = -w / 2;
        double y = -h / 2;
        if (anchor.contains("left")) {
            x = 0;
        } else if (anchor.contains("right")) {
            x = -w;
        }
        if (anchor.startsWith("top")) {
            y = 0;
        } else if (anchor.startsWith("bottom")) {
            y = -h;
        }
        return new double[] {x + offset[0], y + offset[1], x + w + offset[0], y + h + offset[1]};
    }

    // --- legacy annotations ---

    long addAnnotation(Annotation annotation) {
        long id = nextAnnotationId++;
        annotations.put(id, annotation);
        scheduleRender();
        return id;
    }

    void removeAnnotations(long[] ids) {
        if (ids == null) {
            return;
        }
        for (long id : ids) {
            annotations.remove(id);
        }
        scheduleRender();
    }

    void addAnnotationIcon(String name, int width, int height, float scale) {
        annotationIcons.put(name, new float[] {width, height, scale <= 0 ? 1 : scale});
    }

    void removeAnnotationIcon(String name) {
        annotationIcons.remove(name);
    }

    double topOffsetPixels(String name) {
        float[] icon = annotationIcons.get(name);
        return icon == null ? 0 : -(icon[1] / icon[2]) / 2;
    }

    long[] queryPointAnnotations(RectF rect) {
        List<Long> hits = new ArrayList<>();
        for (Map.Entry<Long, Annotation> e : annotations.entrySet()) {
            if (e.getValue() instanceof Marker) {
                LatLng p = ((Marker) e.getValue()).getPosition();
                double[] px = pixel(p.getLatitude(), p.getLongitude());
                if (rect.contains((float) px[0], (float) px[1])) {
                    hits.add(e.getKey());
                }
            }
        }
        return toArray(hits);
    }

    long[] queryShapeAnnotations(RectF rect) {
        double[] box = {rect.left, rect.top, rect.right, rect.bottom};
        List<Long> hits = new ArrayList<>();
        for (Map.Entry<Long, Annotation> e : annotations.entrySet()) {
            Annotation a = e.getValue();
            if (a instanceof Polyline) {
                double[][] line = pixels(((Polyline) a).getPoints());
                double half = Math.max(0.5, ((Polyline) a).getWidth() / 2);
                if (line.length > 0 && ScreenGeometry.distanceToLine(box, line) <= half) {
                    hits.add(e.getKey());
                }
            } else if (a instanceof Polygon) {
                List<double[][]> rings = new ArrayList<>();
                rings.add(pixels(((Polygon) a).getPoints()));
                for (List<LatLng> hole : ((Polygon) a).getHoles()) {
                    rings.add(pixels(hole));
                }
                if (ScreenGeometry.polygonHitsBox(box, rings)) {
                    hits.add(e.getKey());
                }
            }
        }
        return toArray(hits);
    }

    private double[][] pixels(List<LatLng> points) {
        double[][] out = new double[points.size()][];
        for (int i = 0; i < out.length; i++) {
            out[i] = pixel(points.get(i).getLatitude(), points.get(i).getLongitude());
        }
        return out;
    }

    private static long[] toArray(List<Long> list) {
        long[] out = new long[list.size()];
        Iterator<Long> it = list.iterator();
        for (int i = 0; i < out.length; i++) {
            out[i] = it.next();
        }
        return out;
    }

    // --- notifications to the Java side (the JNI layer's calls) ---

    /** Like the renderer, draws frames until the style's transition time has passed, then goes idle. */
    void scheduleRender() {
        if (destroyed) {
            return;
        }
        renderUntil = Math.max(renderUntil, SystemClock.uptimeMillis() + transitionOptions.getDuration());
        if (renderPending) {
            return;
        }
        renderPending = true;
        handler.post(this::render);
    }

    private void render() {
        renderPending = false;
        if (destroyed) {
            return;
        }
        if (!renderingMapStarted) {
            renderingMapStarted = true;
            fire("onWillStartRenderingMap");
        }
        // Frames are drawn for a fixed time after each change, the style transition duration (300
        // ms by default here), not until MapLibre's renderer has nothing left to load or animate;
        // onDidFinishRenderingMap below always reports a full render.
        boolean more = SystemClock.uptimeMillis() < renderUntil;
        renderFrame(!more);
        if (more) {
            renderPending = true;
            handler.postDelayed(this::render, FRAME_MS);
            return;
        }
        if (mapLoadPending && styleLoaded) {
            mapLoadPending = false;
            fire("onDidFinishLoadingMap");
        }
        fire("onDidFinishRenderingMap", true);
        if (transition == null) {
            fire("onDidBecomeIdle");
        }
    }

    private void renderFrame(boolean fully) {
        fire("onWillStartRenderingFrame");
        if (!destroyed) {
            ReflectionHelpers.callInstanceMethod(peer, "onDidFinishRenderingFrame",
                    ClassParameter.from(boolean.class, fully),
                    ClassParameter.from(RenderingStats.class, new RenderingStats()));
        }
    }

    private void fire(String method) {
        if (!destroyed) {
            ReflectionHelpers.callInstanceMethod(peer, method);
        }
    }

    private void fire(String method, boolean value) {
        if (!destroyed) {
            ReflectionHelpers.callInstanceMethod(peer, method, ClassParameter.from(boolean.class, value));
        }
    }

    private void fire(String method, String value) {
        if (!destroyed) {
            ReflectionHelpers.callInstanceMethod(peer, method, ClassParameter.from(String.class, value));
        }
    }
}
