// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: the native
// methods of org.maplibre.android.maps.NativeMapView, answered by a StandInMap that holds plain Java
// state. MapLibre's own Java code (MapView, MapLibreMap, Style, Transform, Projection...) stays real.
package org.maplibre.standin;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.Polygon;
import org.maplibre.android.annotations.Polyline;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.geometry.ProjectedMeters;
import org.maplibre.android.maps.Image;
import org.maplibre.android.maps.NativeMapOptions;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.storage.FileSource;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.TransitionOptions;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.GeometryCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.MultiLineString;
import org.maplibre.geojson.MultiPoint;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@Implements(className = "org.maplibre.android.maps.NativeMapView", isInAndroidSdk = false)
public class ShadowNativeMapView {

    @RealObject
    private Object realMapView;

    private StandInMap map;

    /**
     * Makes a map with pixel ratio 1 when a native call comes before nativeInitialize, where the
     * real view would have no native peer yet.
     */
    private StandInMap map() {
        if (map == null) {
            map = new StandInMap(realMapView, 1f);
        }
        return map;
    }

    @Implementation
    protected void nativeInitialize(@ClassName("org.maplibre.android.maps.NativeMapView") Object self,
                                    FileSource fileSource, MapRenderer mapRenderer, NativeMapOptions options) {
        // Only the options' pixel ratio is used here; the file source and renderer arguments are
        // ignored.
        map = new StandInMap(realMapView, options.pixelRatio());
    }

    @Implementation
    protected void nativeDestroy() {
        map().destroy();
    }

    @Implementation
    protected void nativeResizeView(int width, int height) {
        map().resize(width, height);
    }

    // --- style ---

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        map().setStyleUrl(url);
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return map().styleUrl();
    }

    @Implementation
    protected void nativeSetStyleJson(String json) {
        map().setStyleJson(json);
    }

    @Implementation
    protected String nativeGetStyleJson() {
        return map().styleJson();
    }

    @Implementation
    protected boolean nativeIsFullyLoaded() {
        return map().isFullyLoaded();
    }

    @Implementation
    protected void nativeSetTransitionOptions(TransitionOptions options) {
        map().transitionOptions = options;
    }

    @Implementation
    protected TransitionOptions nativeGetTransitionOptions() {
        return map().transitionOptions;
    }

    @Implementation
    protected Layer[] nativeGetLayers() {
        return map().getLayers();
    }

    @Implementation
    protected Layer nativeGetLayer(String id) {
        return map().getLayer(id);
    }

    @Implementation
    protected void nativeAddLayer(long ptr, String before) {
        map().addLayer(ptr, before);
    }

    @Implementation
    protected void nativeAddLayerAbove(long ptr, String above) {
        map().addLayerAbove(ptr, above);
    }

    @Implementation
    protected void nativeAddLayerAt(long ptr, int index) {
        map().addLayerAt(ptr, index);
    }

    @Implementation
    protected boolean nativeRemoveLayer(long ptr) {
        return map().removeLayer(ptr);
    }

    @Implementation
    protected boolean nativeRemoveLayerAt(int index) {
        return map().removeLayerAt(index);
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return map().getSources();
    }

    @Implementation
    protected Source nativeGetSource(String id) {
        return map().getSource(id);
    }

    @Implementation
    protected void nativeAddSource(Source source, long ptr) {
        map().addSource(source, ptr);
    }

    @Implementation
    protected boolean nativeRemoveSource(Source source, long ptr) {
        return map().removeSource(ptr);
    }

    @Implementation
    protected void nativeAddImage(String name, Bitmap bitmap, float pixelRatio, boolean sdf) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        map().addImage(name, bitmap.getWidth(), bitmap.getHeight(), pixelRatio, sdf, buffer.array());
    }

    @Implementation
    protected void nativeAddImages(Image[] images) {
        if (images == null) {
            return;
        }
        for (Image image : images) {
            map().addImage(ReflectionHelpers.getField(image, "name"),
                    (int) ReflectionHelpers.getField(image, "width"),
                    (int) ReflectionHelpers.getField(image, "height"),
                    (float) ReflectionHelpers.getField(image, "pixelRatio"),
                    (boolean) ReflectionHelpers.getField(image, "sdf"),
                    ReflectionHelpers.getField(image, "buffer"));
        }
    }

    @Implementation
    protected void nativeRemoveImage(String name) {
        map().removeImage(name);
    }

    @Implementation
    protected Bitmap nativeGetImage(String name) {
        return map().getImage(name);
    }

    // --- queries ---

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
        return map().queryRenderedFeatures(x, y, x, y, layerIds, filter);
    }

    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom,
                                                        String[] layerIds, Object[] filter) {
        return map().queryRenderedFeatures(left, top, right, bottom, layerIds, filter);
    }

    // --- camera ---

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return map().cameraPosition();
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        StandInMap.Camera c = map().camera();
        return new LatLng(c.latitude, c.longitude);
    }

    @Implementation
    protected double nativeGetZoom() {
        return map().camera().zoom;
    }

    @Implementation
    protected double nativeGetBearing() {
        return map().camera().bearing;
    }

    @Implementation
    protected double nativeGetPitch() {
        return map().camera().pitch;
    }

    @Implementation
    protected void nativeJumpTo(double angle, double lat, double lon, double pitch, double zoom, double[] padding) {
        map().jumpTo(map().target(angle, lat, lon, pitch, zoom, padding));
    }

    @Implementation
    protected void nativeEaseTo(double angle, double lat, double lon, long duration, double pitch, double zoom,
                                double[] padding, boolean easing) {
        // The easing flag is ignored here.
        map().startTransition(map().target(angle, lat, lon, pitch, zoom, padding), duration);
    }

    @Implementation
    protected void nativeFlyTo(double angle, double lat, double lon, long duration, double pitch, double zoom,
                               double[] padding) {
        // Here flyTo moves through the same transition as easeTo, without the real flyTo's
        // zoom-out-and-back-in arc.
        map().startTransition(map().target(angle, lat, lon, pitch, zoom, padding), duration);
    }

    @Implementation
    protected void nativeSetLatLng(double lat, double lon, double[] padding, long duration) {
        map().startTransition(map().target(-1, lat, lon, -1, -1, padding), duration);
    }

    @Implementation
    protected void nativeMoveBy(double dx, double dy, long duration) {
        map().startTransition(map().movedBy(dx, dy), duration);
    }

    @Implementation
    protected void nativeSetZoom(double zoom, double fx, double fy, long duration) {
        StandInMap m = map();
        StandInMap.Camera to = m.camera();
        to.zoom = Math.max(m.minZoom, Math.min(m.maxZoom, zoom));
        m.startTransition(m.aroundFocus(to, fx, fy), duration);
    }

    @Implementation
    protected void nativeResetZoom() {
        StandInMap.Camera to = map().camera();
        to.zoom = 0;
        map().jumpTo(to);
    }

    @Implementation
    protected void nativeSetBearing(double degrees, long duration) {
        StandInMap.Camera to = map().camera();
        to.bearing = degrees;
        map().startTransition(to, duration);
    }

    @Implementation
    protected void nativeSetBearingXY(double degrees, double fx, double fy, long duration) {
        StandInMap m = map();
        StandInMap.Camera to = m.camera();
        to.bearing = degrees;
        m.startTransition(m.aroundFocus(to, fx, fy), duration);
    }

    @Implementation
    protected void nativeRotateBy(double sx, double sy, double ex, double ey, long duration) {
        map().startTransition(map().rotatedBy(sx, sy, ex, ey), duration);
    }

    @Implementation
    protected void nativeResetNorth() {
        StandInMap.Camera to = map().camera();
        to.bearing = 0;
        map().startTransition(to, 500);
    }

    @Implementation
    protected void nativeSetPitch(double pitch, long duration) {
        StandInMap.Camera to = map().camera();
        to.pitch = pitch;
        map().startTransition(to, duration);
    }

    @Implementation
    protected void nativeResetPosition() {
        StandInMap.Camera to = map().camera();
        to.latitude = 0;
        to.longitude = 0;
        to.zoom = 0;
        to.bearing = 0;
        to.pitch = 0;
        to.padding = new double[] {0, 0, 0, 0};
        map().jumpTo(to);
    }

    @Implementation
    protected void nativeCancelTransitions() {
        map().cancelTransitions();
    }

    @Implementation
    protected void nativeSetGestureInProgress(boolean inProgress) {
        map().gestureInProgress = inProgress;
    }

    @Implementation
    protected void nativeSetLatLngBounds(LatLngBounds bounds) {
        map().setBounds(bounds);
    }

    @Implementation
    protected void nativeSetMinZoom(double zoom) {
        map().setZoomRange(zoom, map().maxZoom);
    }

    @Implementation
    protected double nativeGetMinZoom() {
        return map().minZoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(double zoom) {
        map().setZoomRange(map().minZoom, zoom);
    }

    @Implementation
    protected double nativeGetMaxZoom() {
        return map().maxZoom;
    }

    @Implementation
    protected void nativeSetMinPitch(double pitch) {
        map().setPitchRange(pitch, map().maxPitch);
    }

    @Implementation
    protected double nativeGetMinPitch() {
        return map().minPitch;
    }

    @Implementation
    protected void nativeSetMaxPitch(double pitch) {
        map().setPitchRange(map().minPitch, pitch);
    }

    @Implementation
    protected double nativeGetMaxPitch() {
        return map().maxPitch;
    }

    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, double top, double left,
                                                            double bottom, double right, double bearing,
                                                            double tilt) {
        List<double[]> positions = new ArrayList<>();
        positions.add(new double[] {bounds.getLatNorth(), bounds.getLonWest()});
        positions.add(new double[] {bounds.getLatSouth(), bounds.getLonWest()});
        positions.add(new double[] {bounds.getLatSouth(), bounds.getLonEast()});
        positions.add(new double[] {bounds.getLatNorth(), bounds.getLonEast()});
        return map().cameraFor(positions, top, left, bottom, right, bearing, tilt);
    }

    @Implementation
    protected CameraPosition nativeGetCameraForGeometry(Geometry geometry, double top, double left,
                                                        double bottom, double right, double bearing,
                                                        double tilt) {
        List<double[]> positions = new ArrayList<>();
        collect(geometry, positions);
        return map().cameraFor(positions, top, left, bottom, right, bearing, tilt);
    }

    private static void collect(Geometry g, List<double[]> out) {
        if (g instanceof Point) {
            out.add(new double[] {((Point) g).latitude(), ((Point) g).longitude()});
        } else if (g instanceof MultiPoint) {
            addAll(((MultiPoint) g).coordinates(), out);
        } else if (g instanceof LineString) {
            addAll(((LineString) g).coordinates(), out);
        } else if (g instanceof MultiLineString) {
            for (List<Point> l : ((MultiLineString) g).coordinates()) {
                addAll(l, out);
            }
        } else if (g instanceof org.maplibre.geojson.Polygon) {
            for (List<Point> l : ((org.maplibre.geojson.Polygon) g).coordinates()) {
                addAll(l, out);
            }
        } else if (g instanceof MultiPolygon) {
            for (List<List<Point>> p : ((MultiPolygon) g).coordinates()) {
                for (List<Point> l : p) {
                    addAll(l, out);
                }
            }
        } else if (g instanceof GeometryCollection) {
            for (Geometry child : ((GeometryCollection) g).geometries()) {
                collect(child, out);
            }
        }
    }

    private static void addAll(List<Point> points, List<double[]> out) {
        for (Point p : points) {
            out.add(new double[] {p.latitude(), p.longitude()});
        }
    }

    @Implementation
    protected void nativeSetVisibleCoordinateBounds(LatLng[] coordinates, RectF padding, double direction,
                                                    long duration) {
        List<double[]> positions = new ArrayList<>();
        for (LatLng ll : coordinates) {
            positions.add(new double[] {ll.getLatitude(), ll.getLongitude()});
        }
        StandInMap m = map();
        CameraPosition p = m.cameraFor(positions, padding.top, padding.left, padding.bottom, padding.right,
                direction < 0 ? m.camera().bearing : direction, m.camera().pitch);
        if (p != null) {
            m.startTransition(m.target(p.bearing, p.target.getLatitude(), p.target.getLongitude(), -1, p.zoom,
                    new double[] {padding.top, padding.left, padding.bottom, padding.right}), duration);
        }
    }

    // --- projection ---

    @Implementation
    protected PointF nativePixelForLatLng(double lat, double lon) {
        double[] p = map().pixel(lat, lon);
        return new PointF((float) p[0], (float) p[1]);
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float x, float y) {
        double[] ll = map().latLng(x, y);
        return new LatLng(ll[0], ll[1]);
    }

    @Implementation
    protected void nativePixelsForLatLngs(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            double[] p = map().pixel(input[i], input[i + 1]);
            output[i] = p[0] * pixelRatio;
            output[i + 1] = p[1] * pixelRatio;
        }
    }

    @Implementation
    protected void nativeLatLngsForPixels(double[] input, double[] output, float pixelRatio) {
        for (int i = 0; i + 1 < input.length; i += 2) {
            double[] ll = map().latLng(input[i] / pixelRatio, input[i + 1] / pixelRatio);
            output[i] = ll[0];
            output[i + 1] = ll[1];
        }
    }

    @Implementation
    protected void nativeGetVisibleCoordinateBounds(double[] output) {
        double[] b = map().visibleBounds();
        System.arraycopy(b, 0, output, 0, Math.min(b.length, output.length));
    }

    @Implementation
    protected double nativeGetMetersPerPixelAtLatitude(double lat, double zoom) {
        return map().metersPerPixel(lat, zoom);
    }

    @Implementation
    protected ProjectedMeters nativeProjectedMetersForLatLng(double lat, double lon) {
        return StandInMap.projectedMeters(lat, lon);
    }

    @Implementation
    protected LatLng nativeLatLngForProjectedMeters(double northing, double easting) {
        return StandInMap.latLngForProjectedMeters(northing, easting);
    }

    // --- legacy annotations ---

    @Implementation
    protected long[] nativeAddMarkers(Marker[] markers) {
        long[] ids = new long[markers.length];
        for (int i = 0; i < markers.length; i++) {
            ids[i] = map().addAnnotation(markers[i]);
        }
        return ids;
    }

    @Implementation
    protected long[] nativeAddPolylines(Polyline[] polylines) {
        long[] ids = new long[polylines.length];
        for (int i = 0; i < polylines.length; i++) {
            ids[i] = map().addAnnotation(polylines[i]);
        }
        return ids;
    }

    @Implementation
    protected long[] nativeAddPolygons(Polygon[] polygons) {
        long[] ids = new long[polygons.length];
        for (int i = 0; i < polygons.length; i++) {
            ids[i] = map().addAnnotation(polygons[i]);
        }
        return ids;
    }

    @Implementation
    protected void nativeUpdateMarker(long id, double lat, double lon, String iconId) {
        // The id, position and icon are ignored and only a render is scheduled; the real call
        // updates the stored marker.
        map().scheduleRender();
    }

    @Implementation
    protected void nativeUpdatePolygon(long id, Polygon polygon) {
        // The id and new polygon are ignored and only a render is scheduled, unlike the real
        // update.
        map().scheduleRender();
    }

    @Implementation
    protected void nativeUpdatePolyline(long id, Polyline polyline) {
        // The id and new polyline are ignored and only a render is scheduled, unlike the real
        // update.
        map().scheduleRender();
    }

    @Implementation
    protected void nativeRemoveAnnotations(long[] ids) {
        map().removeAnnotations(ids);
    }

    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF rect) {
        return map().queryPointAnnotations(rect);
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF rect) {
        return map().queryShapeAnnotations(rect);
    }

    @Implementation
    protected void nativeAddAnnotationIcon(String symbol, int width, int height, float scale, byte[] pixels) {
        // The pixel data is dropped; only the name, size and scale reach the map.
        map().addAnnotationIcon(symbol, width, height, scale);
    }

    @Implementation
    protected void nativeRemoveAnnotationIcon(String symbol) {
        map().removeAnnotationIcon(symbol);
    }

    @Implementation
    protected double nativeGetTopOffsetPixelsForAnnotationSymbol(String symbol) {
        return map().topOffsetPixels(symbol);
    }

    // --- rendering ---

    @Implementation
    protected void nativeTriggerRepaint() {
        map().scheduleRender();
    }

    @Implementation
    protected String[] nativeGetActionJournalLogFiles() {
        return new String[0];
    }

    @Implementation
    protected String[] nativeGetActionJournalLog() {
        return new String[0];
    }
}
