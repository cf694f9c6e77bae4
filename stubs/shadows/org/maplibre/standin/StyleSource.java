// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the native
// side of one style source. GeoJSON sources keep their features (and, with "cluster", group their
// points per zoom like the renderer's point clustering); tiled sources keep their TileJSON spec.
package org.maplibre.standin;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.gson.GeometryGeoJson;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StyleSource {

    private static final String TAG = "StandInSource";

    final long ptr;
    final String type;
    final String id;
    /** TileJSON-like spec (url, tiles, tileSize, attribution, GeoJSON options...). */
    final JsonObject spec;
    /** GeoJSON data; null until data or a readable url is given. */
    List<Feature> features;
    String url;
    Source peer;
    StandInMap owner;

    Integer prefetchZoomDelta;
    Integer maxOverscaleFactor;
    Boolean isVolatile;
    Long minimumTileUpdateInterval;

    private int version;
    private int clusteredVersion = -1;
    private int clusteredZoom = -1;
    private List<Feature> clustered;
    private long nextClusterId = 1;
    private final Map<Long, Cluster> clusters = new HashMap<>();

    private static final class Cluster {
        final int zoom;
        final List<Feature> leaves;

        Cluster(int zoom, List<Feature> leaves) {
            this.zoom = zoom;
            this.leaves = leaves;
        }
    }

    StyleSource(String type, String id, JsonObject spec) {
        this.ptr = StandInRegistry.nextPtr();
        this.type = type;
        this.id = id;
        this.spec = spec == null ? new JsonObject() : spec;
        StandInRegistry.put(this);
    }

    static StyleSource fromJson(String id, JsonObject o) {
        String type = o.has("type") ? o.get("type").getAsString() : "unknown";
        JsonObject spec = o.deepCopy();
        JsonElement data = spec.remove("data");
        StyleSource source = new StyleSource(type, id, spec);
        if ("geojson".equals(type) && data != null) {
            if (data.isJsonPrimitive()) {
                source.setUrl(data.getAsString());
            } else {
                source.setData(data);
            }
        }
        return source;
    }

    boolean isGeoJson() {
        return "geojson".equals(type);
    }

    JsonObject toJson() {
        JsonObject o = spec.deepCopy();
        o.addProperty("type", type);
        if (isGeoJson()) {
            if (url != null) {
                o.addProperty("data", url);
            } else {
                o.add("data", JsonParser.parseString(FeatureCollection.fromFeatures(
                        features == null ? new ArrayList<Feature>() : features).toJson()));
            }
        }
        return o;
    }

    String stringSpec(String key) {
        JsonElement e = spec.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // --- GeoJSON data ---

    void setFeatures(List<Feature> list) {
        features = list == null ? new ArrayList<Feature>() : new ArrayList<>(list);
        dataChanged();
    }

    void setData(JsonElement data) {
        List<Feature> list = parse(data);
        if (list == null) {
            Log.e(TAG, "Error setting geo json for source " + id);
            return;
        }
        setFeatures(list);
    }

    void setGeoJsonString(String json) {
        try {
            setData(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            Log.e(TAG, "Error setting geo json for source " + id + ": " + e.getMessage());
        }
    }

    void setUrl(String newUrl) {
        url = newUrl;
        String text = StandInRegistry.readUrl(newUrl);
        if (text == null) {
            Log.e(TAG, "Source " + id + ": cannot load " + newUrl);
            return;
        }
        setGeoJsonString(text);
    }

    private static List<Feature> parse(JsonElement data) {
        if (data == null || !data.isJsonObject()) {
            return null;
        }
        JsonObject o = data.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString() : "";
        String text = o.toString();
        switch (type) {
            case "FeatureCollection": {
                List<Feature> list = FeatureCollection.fromJson(text).features();
                return list == null ? new ArrayList<Feature>() : list;
            }
            case "Feature":
                return Collections.singletonList(Feature.fromJson(text));
            case "Point":
            case "MultiPoint":
            case "LineString":
            case "MultiLineString":
            case "Polygon":
            case "MultiPolygon":
            case "GeometryCollection":
                return Collections.singletonList(Feature.fromGeometry(GeometryGeoJson.fromJson(text)));
            default:
                return null;
        }
    }

    private void dataChanged() {
        version++;
        if (owner != null) {
            owner.scheduleRender();
        }
    }

    // --- clustering ---

    private boolean option(String key) {
        JsonElement e = spec.get(key);
        return e != null && e.isJsonPrimitive() && StyleExpression.truthy(StandInRegistry.toJava(e));
    }

    private double numberOption(String key, double fallback) {
        JsonElement e = spec.get(key);
        return e == null || e.isJsonNull() ? fallback : StyleExpression.number(StandInRegistry.toJava(e), fallback);
    }

    private int maxZoom() {
        return (int) numberOption("maxzoom", 18);
    }

    private int clusterMaxZoom() {
        return (int) numberOption("clusterMaxZoom", maxZoom() - 1);
    }

    /** The features drawn at this zoom: the data, or with clustering its points grouped into clusters. */
    synchronized List<Feature> renderFeatures(double zoom) {
        if (features == null) {
            return Collections.emptyList();
        }
        if (!option("cluster")) {
            return features;
        }
        int z = (int) Math.floor(Math.max(0, Math.min(zoom, maxZoom())));
        if (clustered != null && clusteredVersion == version && clusteredZoom == z) {
            return clustered;
        }
        List<Feature> points = new ArrayList<>();
        for (Feature f : features) {
            if (f.geometry() instanceof Point) {
                points.add(f);
            }
        }
        clustered = z > clusterMaxZoom() ? points : cluster(points, z);
        clusteredVersion = version;
        clusteredZoom = z;
        return clustered;
    }

    /**
     * Each cluster is built in a single greedy pass at this zoom: every point not yet claimed
     * takes the unclaimed points within the radius in the nine grid cells around it. The
     * renderer's clustering differs: it builds each zoom's clusters from the clusters of the zoom
     * above, so groupings and centres can differ from the real ones.
     */
    private List<Feature> cluster(List<Feature> points, int z) {
        double radius = numberOption("clusterRadius", 50) / (512.0 * Math.pow(2, z));
        int minPoints = (int) numberOption("clusterMinPoints", 2);
        int n = points.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        Map<Long, List<Integer>> grid = new HashMap<>();
        for (int i = 0; i < n; i++) {
            Point p = (Point) points.get(i).geometry();
            xs[i] = StandInMap.lonToX(p.longitude());
            ys[i] = StandInMap.latToY(p.latitude());
            grid.computeIfAbsent(cell(xs[i], ys[i], radius), k -> new ArrayList<>()).add(i);
        }
        boolean[] used = new boolean[n];
        List<Feature> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (used[i]) {
                continue;
            }
            List<Integer> members = new ArrayList<>();
            members.add(i);
            long cx = (long) Math.floor(xs[i] / radius);
            long cy = (long) Math.floor(ys[i] / radius);
            for (long gx = cx - 1; gx <= cx + 1; gx++) {
                for (long gy = cy - 1; gy <= cy + 1; gy++) {
                    List<Integer> bucket = grid.get(gx * 73856093L ^ gy * 19349663L);
                    if (bucket == null) {
                        continue;
                    }
                    for (int j : bucket) {
                        if (j != i && !used[j] && Math.hypot(xs[j] - xs[i], ys[j] - ys[i]) <= radius) {
                            members.add(j);
                        }
                    }
                }
            }
            if (members.size() < minPoints) {
                used[i] = true;
                out.add(points.get(i));
                continue;
            }
            double sx = 0;
            double sy = 0;
            List<Feature> leaves = new ArrayList<>();
            for (int j : members) {
                used[j] = true;
                sx += xs[j];
                sy += ys[j];
                leaves.add(points.get(j));
            }
            out.add(clusterFeature(z, leaves, sx / members.size(), sy / members.size()));
        }
        return out;
    }

    private static long cell(double x, double y, double radius) {
        long gx = (long) Math.floor(x / radius);
        long gy = (long) Math.floor(y / radius);
        return gx * 73856093L ^ gy * 19349663L;
    }

    private Feature clusterFeature(int z, List<Feature> leaves, double x, double y) {
        // Cluster ids here come from a per-source counter that starts at 1 and keeps rising each
        // time clustering runs again, so they do not match the ids the renderer gives.
        long clusterId = nextClusterId++;
        clusters.put(clusterId, new Cluster(z, leaves));
        int count = leaves.size();
        JsonObject props = new JsonObject();
        props.addProperty("cluster", true);
        props.addProperty("cluster_id", clusterId);
        props.addProperty("point_count", count);
        String abbreviated;
        if (count >= 10000) {
            abbreviated = Math.round(count / 1000.0) + "k";
        } else if (count >= 1000) {
            abbreviated = String.format(Locale.ROOT, "%.1fk", Math.round(count / 100.0) / 10.0);
        } else {
            abbreviated = Integer.toString(count);
        }
        props.addProperty("point_count_abbreviated", abbreviated);
        Geometry point = Point.fromLngLat(StandInMap.xToLon(x), StandInMap.yToLat(y));
        return Feature.fromGeometry(point, props, Long.toString(clusterId));
    }

    private Cluster clusterOf(Feature feature) {
        if (feature == null || feature.properties() == null || !feature.hasNonNullValueForProperty("cluster_id")) {
            return null;
        }
        return clusters.get(feature.getProperty("cluster_id").getAsLong());
    }

    synchronized Feature[] clusterLeaves(Feature feature, long limit, long offset) {
        Cluster c = clusterOf(feature);
        if (c == null) {
            return new Feature[0];
        }
        int from = (int) Math.min(Math.max(offset, 0), c.leaves.size());
        int to = (int) Math.min(c.leaves.size(), from + Math.max(limit, 0));
        return c.leaves.subList(from, to).toArray(new Feature[0]);
    }

    synchronized Feature[] clusterChildren(Feature feature) {
        Cluster c = clusterOf(feature);
        if (c == null) {
            return new Feature[0];
        }
        List<Feature> children = c.zoom + 1 > clusterMaxZoom() ? c.leaves : cluster(c.leaves, c.zoom + 1);
        return children.toArray(new Feature[0]);
    }

    synchronized int clusterExpansionZoom(Feature feature) {
        Cluster c = clusterOf(feature);
        if (c == null) {
            return 0;
        }
        for (int z = c.zoom + 1; z <= clusterMaxZoom(); z++) {
            if (cluster(c.leaves, z).size() > 1) {
                return z;
            }
        }
        return clusterMaxZoom() + 1;
    }

    /** The Java peer; style sources get one of the class their type names, as the JNI layer does. */
    Source peer() {
        if (peer == null) {
            String cls;
            switch (type) {
                case "geojson":
                    cls = "GeoJsonSource";
                    break;
                case "vector":
                    cls = "VectorSource";
                    break;
                case "raster":
                    cls = "RasterSource";
                    break;
                case "raster-dem":
                    cls = "RasterDemSource";
                    break;
                case "image":
                    cls = "ImageSource";
                    break;
                default:
                    cls = "UnknownSource";
                    break;
            }
            try {
                Class<?> c = Class.forName("org.maplibre.android.style.sources." + cls);
                peer = (Source) ReflectionHelpers.callConstructor(c,
                        ReflectionHelpers.ClassParameter.from(long.class, ptr));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return peer;
    }
}
