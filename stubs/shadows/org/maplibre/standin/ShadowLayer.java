// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the native
// methods of org.maplibre.android.style.layers.Layer and of its subclasses' constructors. Each Java
// layer points (nativePtr) at a StyleLayer that keeps its id, source, properties and filter.
package org.maplibre.standin;

import com.google.gson.JsonElement;

import org.maplibre.android.style.layers.BackgroundLayer;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.HeatmapLayer;
import org.maplibre.android.style.layers.HillshadeLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = Layer.class, isInAndroidSdk = false)
public class ShadowLayer {

    @RealObject
    protected Layer realLayer;

    /** What a Java constructor's native initialize does: make the native layer and point at it. */
    protected void create(String type, String id, String sourceId) {
        StyleLayer state = new StyleLayer(type, id, sourceId);
        state.peer = realLayer;
        ReflectionHelpers.setField(Layer.class, realLayer, "nativePtr", state.ptr);
    }

    protected StyleLayer state() {
        StyleLayer state = StandInRegistry.layer(realLayer.getNativePtr());
        if (state == null) {
            throw new IllegalStateException("Layer has no native peer (pointer " + realLayer.getNativePtr() + ")");
        }
        return state;
    }

    @Implementation
    protected String nativeGetId() {
        return state().id;
    }

    @Implementation
    protected Object nativeGetVisibility() {
        return state().visible() ? "visible" : "none";
    }

    @Implementation
    protected void nativeSetLayoutProperty(String name, Object value) {
        // Any name and value is stored without a check. MapLibre itself rejects a property that
        // the layer type does not have, or a value that does not convert, and logs an error
        // instead of storing it.
        state().setLayout(name, value);
    }

    @Implementation
    protected void nativeSetPaintProperty(String name, Object value) {
        // As with layout properties, paint names and values are stored without being checked
        // against the layer type, unlike MapLibre.
        state().setPaint(name, value);
    }

    @Implementation
    protected void nativeSetFilter(Object[] filter) {
        StyleLayer state = state();
        // The filter is stored as given, with no check that it is a valid expression. MapLibre
        // converts it first and, when conversion fails, logs an error and keeps the previous
        // filter.
        state.filter = filter == null ? null : StandInRegistry.toJson(filter);
        state.changed();
    }

    @Implementation
    protected JsonElement nativeGetFilter() {
        JsonElement filter = state().filter;
        return filter == null || filter.isJsonNull() ? null : filter.deepCopy();
    }

    @Implementation
    protected void nativeSetSourceLayer(String sourceLayer) {
        state().sourceLayer = sourceLayer;
    }

    @Implementation
    protected String nativeGetSourceLayer() {
        String sourceLayer = state().sourceLayer;
        return sourceLayer == null ? "" : sourceLayer;
    }

    @Implementation
    protected String nativeGetSourceId() {
        String sourceId = state().sourceId;
        return sourceId == null ? "" : sourceId;
    }

    @Implementation
    protected float nativeGetMinZoom() {
        return state().minZoom;
    }

    @Implementation
    protected float nativeGetMaxZoom() {
        return state().maxZoom;
    }

    @Implementation
    protected void nativeSetMinZoom(float zoom) {
        state().minZoom = zoom;
        state().changed();
    }

    @Implementation
    protected void nativeSetMaxZoom(float zoom) {
        state().maxZoom = zoom;
        state().changed();
    }

    @Implements(value = BackgroundLayer.class, isInAndroidSdk = false)
    public static class Background extends ShadowLayer {
        @Implementation
        protected void initialize(String id) {
            create("background", id, null);
        }
    }

    @Implements(value = CircleLayer.class, isInAndroidSdk = false)
    public static class Circle extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("circle", id, sourceId);
        }
    }

    @Implements(value = FillLayer.class, isInAndroidSdk = false)
    public static class Fill extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("fill", id, sourceId);
        }
    }

    @Implements(value = FillExtrusionLayer.class, isInAndroidSdk = false)
    public static class FillExtrusion extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("fill-extrusion", id, sourceId);
        }
    }

    @Implements(value = HeatmapLayer.class, isInAndroidSdk = false)
    public static class Heatmap extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("heatmap", id, sourceId);
        }
    }

    @Implements(value = HillshadeLayer.class, isInAndroidSdk = false)
    public static class Hillshade extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("hillshade", id, sourceId);
        }
    }

    @Implements(value = LineLayer.class, isInAndroidSdk = false)
    public static class Line extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("line", id, sourceId);
        }
    }

    @Implements(value = RasterLayer.class, isInAndroidSdk = false)
    public static class Raster extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("raster", id, sourceId);
        }
    }

    @Implements(value = SymbolLayer.class, isInAndroidSdk = false)
    public static class Symbol extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            create("symbol", id, sourceId);
        }
    }

    @Implements(className = "org.maplibre.android.location.LocationIndicatorLayer", isInAndroidSdk = false)
    public static class LocationIndicator extends ShadowLayer {
        @Implementation
        protected void initialize(String id) {
            create("location-indicator", id, null);
        }
    }
}
