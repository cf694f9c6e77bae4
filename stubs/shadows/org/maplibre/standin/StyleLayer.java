// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the native
// side of one style layer (id, type, source, layout and paint properties, filter, zoom range), as
// made from a style JSON or by a Java Layer constructor.
package org.maplibre.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.maplibre.android.style.layers.Layer;
import org.maplibre.geojson.Feature;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

final class StyleLayer {

    final long ptr;
    final String type;
    final String id;
    String sourceId;
    String sourceLayer;
    final JsonObject layout = new JsonObject();
    final JsonObject paint = new JsonObject();
    JsonElement filter;
    float minZoom = Float.NEGATIVE_INFINITY;
    float maxZoom = Float.POSITIVE_INFINITY;
    /** The Java object the app holds for this layer, made on first request for style layers. */
    Layer peer;
    /** The map whose style holds this layer; null while the layer is only constructed. */
    StandInMap owner;

    StyleLayer(String type, String id, String sourceId) {
        this.ptr = StandInRegistry.nextPtr();
        this.type = type;
        this.id = id;
        this.sourceId = sourceId;
        StandInRegistry.put(this);
    }

    static StyleLayer fromJson(JsonObject o) {
        // A layer with no "type" becomes a background layer here, whereas MapLibre's style parser
        // rejects a layer that has no type.
        String type = o.has("type") ? o.get("type").getAsString() : "background";
        String source = o.has("source") ? o.get("source").getAsString() : null;
        StyleLayer layer = new StyleLayer(type, o.get("id").getAsString(), source);
        if (o.has("source-layer")) {
            layer.sourceLayer = o.get("source-layer").getAsString();
        }
        if (o.has("minzoom")) {
            layer.minZoom = o.get("minzoom").getAsFloat();
        }
        if (o.has("maxzoom")) {
            layer.maxZoom = o.get("maxzoom").getAsFloat();
        }
        if (o.has("filter")) {
            layer.filter = o.get("filter");
        }
        copy(o.getAsJsonObject("layout"), layer.layout);
        copy(o.getAsJsonObject("paint"), layer.paint);
        return layer;
    }

    private static void copy(JsonObject from, JsonObject to) {
        if (from == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        if (sourceId != null) {
            o.addProperty("source", sourceId);
        }
        if (sourceLayer != null) {
            o.addProperty("source-layer", sourceLayer);
        }
        if (!Float.isInfinite(minZoom)) {
            o.addProperty("minzoom", minZoom);
        }
        if (!Float.isInfinite(maxZoom)) {
            o.addProperty("maxzoom", maxZoom);
        }
        if (filter != null && !filter.isJsonNull()) {
            o.add("filter", filter);
        }
        if (layout.size() > 0) {
            o.add("layout", layout.deepCopy());
        }
        if (paint.size() > 0) {
            o.add("paint", paint.deepCopy());
        }
        return o;
    }

    void setLayout(String name, Object value) {
        set(layout, name, value);
    }

    void setPaint(String name, Object value) {
        set(paint, name, value);
    }

    private void set(JsonObject target, String name, Object value) {
        JsonElement json = StandInRegistry.toJson(value);
        if (json == JsonNull.INSTANCE) {
            target.remove(name);
        } else {
            target.add(name, json);
        }
        changed();
    }

    void changed() {
        if (owner != null) {
            owner.scheduleRender();
        }
    }

    boolean visible() {
        JsonElement v = layout.get("visibility");
        return v == null || !"none".equals(StyleExpression.string(StandInRegistry.toJava(v)));
    }

    /** The property's value for this feature at this zoom; null when the style leaves it unset. */
    Object value(String name, Feature feature, double zoom) {
        JsonElement v = layout.has(name) ? layout.get(name) : paint.get(name);
        return StyleExpression.value(v, feature, zoom);
    }

    double number(String name, Feature feature, double zoom, double fallback) {
        return StyleExpression.number(value(name, feature, zoom), fallback);
    }

    /** The Java peer; style layers get one of the class their type names, as the JNI layer does. */
    Layer peer() {
        if (peer == null) {
            String cls;
            switch (type) {
                case "fill":
                    cls = "FillLayer";
                    break;
                case "line":
                    cls = "LineLayer";
                    break;
                case "symbol":
                    cls = "SymbolLayer";
                    break;
                case "circle":
                    cls = "CircleLayer";
                    break;
                case "raster":
                    cls = "RasterLayer";
                    break;
                case "heatmap":
                    cls = "HeatmapLayer";
                    break;
                case "hillshade":
                    cls = "HillshadeLayer";
                    break;
                case "fill-extrusion":
                    cls = "FillExtrusionLayer";
                    break;
                case "background":
                    cls = "BackgroundLayer";
                    break;
                default:
                    // Any type not named above gets a CustomLayer peer, and a location-indicator
                    // layer read from style JSON is among them. In MapLibre a location-indicator
                    // layer gets a LocationIndicatorLayer.
                    cls = "CustomLayer";
                    break;
            }
            try {
                Class<?> c = Class.forName("org.maplibre.android.style.layers." + cls);
                peer = (Layer) ReflectionHelpers.callConstructor(c,
                        ReflectionHelpers.ClassParameter.from(long.class, ptr));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return peer;
    }
}
