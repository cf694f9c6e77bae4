// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the native
// methods of org.maplibre.android.style.sources.Source and its subclasses. Each Java source points
// (nativePtr) at a StyleSource that keeps its id, spec and, for GeoJSON, its features.
package org.maplibre.standin;

import com.google.gson.JsonObject;

import org.maplibre.android.geometry.LatLngQuad;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.ImageSource;
import org.maplibre.android.style.sources.RasterDemSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.UnknownSource;
import org.maplibre.android.style.sources.VectorSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * Robolectric shadows for Source and its GeoJSON, raster, raster-dem, vector, image and unknown
 * subclasses. Each initialize builds a StyleSource through create and writes its ptr into the Java
 * object's nativePtr field. Every later native call looks that state up again in StandInRegistry
 * by the pointer, and throws when none is registered.
 */
@Implements(value = Source.class, isInAndroidSdk = false)
public class ShadowSource {

    @RealObject
    protected Source realSource;

    /** What a Java constructor's native initialize does: make the native source and point at it. */
    protected StyleSource create(String type, String id, Object options) {
        JsonObject spec = new JsonObject();
        if (options instanceof String) {
            spec.addProperty("url", (String) options);
        } else if (options != null && StandInRegistry.toJson(options).isJsonObject()) {
            spec = StandInRegistry.toJson(options).getAsJsonObject();
        }
        StyleSource state = new StyleSource(type, id, spec);
        state.peer = realSource;
        ReflectionHelpers.setField(Source.class, realSource, "nativePtr", state.ptr);
        return state;
    }

    protected StyleSource state() {
        StyleSource state = StandInRegistry.source(realSource.getNativePtr());
        if (state == null) {
            throw new IllegalStateException("Source has no native peer (pointer " + realSource.getNativePtr() + ")");
        }
        return state;
    }

    @Implementation
    protected String nativeGetId() {
        return state().id;
    }

    @Implementation
    protected String nativeGetAttribution() {
        String attribution = state().stringSpec("attribution");
        return attribution == null ? "" : attribution;
    }

    @Implementation
    protected Integer nativeGetPrefetchZoomDelta() {
        return state().prefetchZoomDelta;
    }

    @Implementation
    protected void nativeSetPrefetchZoomDelta(Integer delta) {
        state().prefetchZoomDelta = delta;
    }

    @Implementation
    protected Integer nativeGetMaxOverscaleFactorForParentTiles() {
        return state().maxOverscaleFactor;
    }

    @Implementation
    protected void nativeSetMaxOverscaleFactorForParentTiles(Integer factor) {
        state().maxOverscaleFactor = factor;
    }

    @Implementation
    protected Boolean nativeIsVolatile() {
        Boolean v = state().isVolatile;
        return v == null ? Boolean.FALSE : v;
    }

    @Implementation
    protected void nativeSetVolatile(Boolean value) {
        state().isVolatile = value;
    }

    @Implementation
    protected Long nativeGetMinimumTileUpdateInterval() {
        Long v = state().minimumTileUpdateInterval;
        return v == null ? Long.valueOf(0) : v;
    }

    @Implementation
    protected void nativeSetMinimumTileUpdateInterval(Long interval) {
        state().minimumTileUpdateInterval = interval;
    }

    @Implements(value = GeoJsonSource.class, isInAndroidSdk = false)
    public static class GeoJson extends ShadowSource {

        @Implementation
        protected void initialize(String id, Object options) {
            create("geojson", id, options);
        }

        @Implementation
        protected void nativeSetUrl(String url) {
            state().setUrl(url);
        }

        @Implementation
        protected String nativeGetUrl() {
            return state().url;
        }

        @Implementation
        protected void nativeSetGeoJsonString(String json) {
            // Takes effect at once, as every GeoJSON setter here does, Sync or not; MapLibre's
            // non-Sync setters hand the data to a worker thread and update the source later.
            state().url = null;
            state().setGeoJsonString(json);
        }

        @Implementation
        protected void nativeSetGeoJsonStringSync(String json) {
            nativeSetGeoJsonString(json);
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection collection) {
            setCollection(collection);
        }

        @Implementation
        protected void nativeSetFeatureCollectionSync(FeatureCollection collection) {
            setCollection(collection);
        }

        private void setCollection(FeatureCollection collection) {
            List<Feature> features = collection == null ? null : collection.features();
            state().url = null;
            state().setFeatures(features);
        }

        @Implementation
        protected void nativeSetFeature(Feature feature) {
            state().url = null;
            state().setFeatures(Collections.singletonList(feature));
        }

        @Implementation
        protected void nativeSetFeatureSync(Feature feature) {
            nativeSetFeature(feature);
        }

        @Implementation
        protected void nativeSetGeometry(Geometry geometry) {
            nativeSetFeature(Feature.fromGeometry(geometry));
        }

        @Implementation
        protected void nativeSetGeometrySync(Geometry geometry) {
            nativeSetFeature(Feature.fromGeometry(geometry));
        }

        @Implementation
        protected Feature[] querySourceFeatures(Object[] filter) {
            StyleSource state = state();
            if (state.owner == null) {
                return new Feature[0];
            }
            return state.owner.sourceFeatures(state, filter).toArray(new Feature[0]);
        }

        @Implementation
        protected Feature[] nativeGetClusterChildren(Feature cluster) {
            return state().clusterChildren(cluster);
        }

        @Implementation
        protected Feature[] nativeGetClusterLeaves(Feature cluster, long limit, long offset) {
            return state().clusterLeaves(cluster, limit, offset);
        }

        @Implementation
        protected int nativeGetClusterExpansionZoom(Feature cluster) {
            return state().clusterExpansionZoom(cluster);
        }
    }

    @Implements(value = RasterSource.class, isInAndroidSdk = false)
    public static class Raster extends ShadowSource {
        @Implementation
        protected void initialize(String id, Object urlOrTileSet, int tileSize) {
            create("raster", id, urlOrTileSet).spec.addProperty("tileSize", tileSize);
        }

        @Implementation
        protected String nativeGetUrl() {
            return state().stringSpec("url");
        }
    }

    @Implements(value = RasterDemSource.class, isInAndroidSdk = false)
    public static class RasterDem extends ShadowSource {
        @Implementation
        protected void initialize(String id, Object urlOrTileSet, int tileSize) {
            create("raster-dem", id, urlOrTileSet).spec.addProperty("tileSize", tileSize);
        }

        @Implementation
        protected String nativeGetUrl() {
            return state().stringSpec("url");
        }
    }

    @Implements(value = VectorSource.class, isInAndroidSdk = false)
    public static class Vector extends ShadowSource {
        @Implementation
        protected void initialize(String id, Object urlOrTileSet) {
            create("vector", id, urlOrTileSet);
        }

        @Implementation
        protected String nativeGetUrl() {
            return state().stringSpec("url");
        }

        @Implementation
        protected Feature[] querySourceFeatures(String[] sourceLayerIds, Object[] filter) {
            // Always an empty array here, whereas MapLibre returns the matching features from the
            // source's loaded tiles.
            return new Feature[0];
        }
    }

    @Implements(value = ImageSource.class, isInAndroidSdk = false)
    public static class Image extends ShadowSource {
        @Implementation
        protected void initialize(String id, LatLngQuad coordinates) {
            // The coordinates are ignored and not kept, whereas MapLibre's image source places the
            // image on this quad.
            create("image", id, null);
        }

        @Implementation
        protected void nativeSetUrl(String url) {
            state().spec.addProperty("url", url);
        }

        @Implementation
        protected String nativeGetUrl() {
            return state().stringSpec("url");
        }
    }

    @Implements(value = UnknownSource.class, isInAndroidSdk = false)
    public static class Unknown extends ShadowSource {
        @Implementation
        protected void initialize() {
            create("unknown", "", null);
        }
    }
}
