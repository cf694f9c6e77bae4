/*
 * Builds a coordinate grid overlay for a MapLibre style as GeoJSON line features, either latitude
 * and longitude lines or UTM easting and northing lines. UpdateGrid decides through checkUpdate
 * whether the cached type, zoom or extent is stale, and if so posts a delayed rebuild on the main
 * looper. That rebuild stores a new extent and type in the static fields and calls InvalidateGrid.
 * InvalidateGrid picks a feature builder by coordinate type; the builders read those same static
 * fields. It then creates the source and layers once, and on later rebuilds only replaces the
 * source's data. Every feature carries a title and a zoom, which the line and label layers use for
 * text and for visibility.
 */
package lanmelia.ignrando.mapbox;

import static org.maplibre.android.style.expressions.Expression.color;
import static org.maplibre.android.style.expressions.Expression.get;
import static org.maplibre.android.style.expressions.Expression.literal;
import static org.maplibre.android.style.expressions.Expression.lte;
import static org.maplibre.android.style.expressions.Expression.toNumber;
import static org.maplibre.android.style.expressions.Expression.zoom;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.Property;
import org.maplibre.android.style.layers.PropertyFactory;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

public class MapGrid {
    /**
     * Rebuilds are posted to this main-looper handler, so they run on the main thread.
     */
    static Handler handlerUpdate = new Handler(Looper.getMainLooper());
    /**
     * Type id and integer zoom of the last grid built. A value of -1 means there is no valid grid,
     * so a different tpID makes checkUpdate request a rebuild.
     */
    private static int lastCoords = -1;
    private static int lastZoom = -1;
    /**
     * Cached extent in degrees. The initial values lie outside any real longitude or latitude, so
     * no viewport counts as covered before the first build.
     */
    private static double lastWest = -300;
    private static double lastEast = -200;
    private static double lastSouth = -200;
    private static double lastNorth = -100;

    /**
     * Plain object shaped like a GeoJSON Feature. Gson uses the field names as JSON keys and
     * Feature.fromJson parses the result, so renaming type, geometry, properties, coordinates,
     * title or zoom changes the output. The layers read the title and zoom properties.
     */
    private static class GridFeature {
        private String type;
        private GridGeometry geometry;
        private GridProperty properties;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public GridGeometry getGeometry() {
            return geometry;
        }

        public void setGeometry(GridGeometry geometry) {
            this.geometry = geometry;
        }

        public GridProperty getProperties() {
            return properties;
        }

        public void setProperties(GridProperty properties) {
            this.properties = properties;
        }

        /**
         * geomtype becomes geometry.type, and vertices are [longitude, latitude] pairs.
         */
        public GridFeature(String type, String geomtype, String title, int zoom, float vertices[][]) {
            setType(type);
            setGeometry(new GridGeometry(geomtype, vertices));
            setProperties(new GridProperty(title, zoom));
        }

        private static class GridGeometry {
            private String type;
            private float coordinates[][];

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public float[][] getCoordinates() {
                return coordinates;
            }

            public void setCoordinates(float[][] coordinates) {
                this.coordinates = coordinates;
            }

            public GridGeometry(String type, float coordinates[][]) {
                setType(type);
                setCoordinates(coordinates);
            }
        }

        private static class GridProperty {
            private String title;
            private int zoom;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getZoom() {
                return zoom;
            }

            public void setZoom(int zoom) {
                this.zoom = zoom;
            }

            public GridProperty(String title, int zoom) {
                setTitle(title);
                setZoom(zoom);
            }
        }
    }

    /**
     * Checks the largest divisor first. So 600 gives 0, 300 gives 5, 120 gives 7 (divisible by 60
     * but not by 300), 20 gives 9, 25 gives 10 and 7 gives 12.
     */
    private static int getZoom(int step) {
        if (step % 600 == 0)
            return 0;
        else if (step % 300 == 0)
            return 5;
        else if (step % 60 == 0)
            return 7;
        else if (step % 10 == 0)
            return 9;
        else if (step % 5 == 0)
            return 10;
        else
            return 12;
    }

    /**
     * Draws easting and northing lines in metres for each UTM zone between the extent's western
     * and eastern corners. Points are converted back to longitude and latitude for display.
     */
    private static FeatureCollection getFeaturesCollectionForUTM(CoordsTransform.CoordinatesType coordsType) {
        List<Feature> mapFeatures = new ArrayList<>();
        Gson gson = new Gson();

        //define limits:  large grid
        int NS_step, EW_step;
        CoordsTransform converter = new CoordsTransform();
        if (lastZoom < 3) {
            NS_step = 5000000;
            EW_step = 500000;
        } else if (lastZoom < 6) {
            NS_step = 2500000;
            EW_step = 250000;
        } else if (lastZoom < 8) {
            NS_step = 100000;
            EW_step = 100000;
        } else if (lastZoom < 10) {
            NS_step = 20000;
            EW_step = 20000;
        } else if (lastZoom < 12) {
            NS_step = 10000;
            EW_step = 10000;
        } else if (lastZoom < 13) {
            NS_step = 2000;
            EW_step = 2000;
        } else {
            NS_step = 1000;
            EW_step = 1000;
        }

        // Corner latitudes are clamped to the range -80..84. The code uses index 0 as easting, 1
        // as northing and 2 as zone, so the north-west corner gives the lowest zone.
        double[] se_coord = converter.UTMVal(Math.max(-80, lastSouth), lastEast);
        double[] nw_coord = converter.UTMVal(Math.min(84, lastNorth), lastWest);

        int Easting_min;
        int Northing_min;
        int Easting_max;
        int Northing_max;

        int minUTM = (int) nw_coord[2];
        int maxUTM = (int) se_coord[2];

        int MinEast = (int) nw_coord[0];

        int MaxEast = (int) se_coord[0];

        int MinNorth = (int) se_coord[1];

        int MaxNorth = (int) nw_coord[1];

        // Northing bounds snap to the step: down at the bottom, and one step up at the top.
        Northing_min = (int) getLimitFromStep(MinNorth, NS_step, false, 1);
        Northing_max = (int) getLimitFromStep(MaxNorth, NS_step, true, 1);

        // A single-zone view uses both viewport edges. With several zones, only the outer edges
        // follow the viewport, and zone interiors use eastings 160000 to 840000.
        for (int zone = minUTM; zone <= maxUTM; zone++) {
            if (maxUTM == minUTM) {
                Easting_min = (int) getLimitFromStep(MinEast, EW_step, false, 1);
                Easting_max = (int) getLimitFromStep(MaxEast, EW_step, true, 1);
            } else {
                if (zone == minUTM) {
                    Easting_min = (int) getLimitFromStep(MinEast, EW_step, false, 1);
                    Easting_max = (int) getLimitFromStep(840000, EW_step, true, 1);
                } else if (zone == maxUTM) {
                    Easting_min = (int) getLimitFromStep(160000, EW_step, false, 1);
                    Easting_max = (int) getLimitFromStep(MaxEast, EW_step, true, 1);
                } else {
                    Easting_min = (int) getLimitFromStep(160000, EW_step, false, 1);
                    Easting_max = (int) getLimitFromStep(840000, EW_step, true, 1);
                }
            }

            //lines of constant easting
            int zoom;
            String title;
            for (int easting = Easting_min; easting <= Easting_max; easting += EW_step) {
                float vertices[][];
                List<float[]> coords = new ArrayList<>();
                // Each feature stores the zoom it was built at. The layer filter shows it only
                // while the map zoom is at least that value.
                zoom = lastZoom;
                title = String.format(Locale.getDefault(), "%d %dk", zone, easting / 1000);
                for (int northing = Northing_min; northing <= Northing_max; northing += NS_step) {
                    double ll[] = converter.RevTransform(coordsType.getIntValue(), easting, northing, zone);
                    // Keeps only points whose longitude lies inside this zone's 6-degree strip,
                    // [(zone-1)*6-180, zone*6-180); for zone 31 that is 0 up to 6. The title reads
                    // like "31 440k".
                    if (ll != null && ll[0] >= (zone - 1) * 6 - 180 && ll[0] < zone * 6 - 180)
                        coords.add(new float[]{(float) ll[0], (float) ll[1]});
                }
                vertices = coords.toArray(new float[0][0]);
                mapFeatures.add(Feature.fromJson(gson.toJson(new GridFeature("Feature", "LineString", title, zoom, vertices))));
            }

            //lines of constant northing
            for (int northing = Northing_min; northing <= Northing_max; northing += NS_step) {
                float vertices[][];
                List<float[]> coords = new ArrayList<>();
                // The label's band letter comes from the line's latitude at easting 500000, the
                // middle of the zone.
                double ll[] = converter.RevTransform(coordsType.getIntValue(), 500000, northing, zone);
                zoom = lastZoom;
                title = String.format(Locale.getDefault(), "%d%s %dk", zone, converter.UTMGridZone(ll[1]), northing / 1000);

                for (int easting = Easting_min; easting <= Easting_max; easting += EW_step) {
                    ll = converter.RevTransform(coordsType.getIntValue(), easting, northing, zone);
                    if (ll != null && ll[0] >= (zone - 1) * 6 - 180 && ll[0] < zone * 6 - 180)
                        coords.add(new float[]{(float) ll[0], (float) ll[1]});
                }
                vertices = coords.toArray(new float[0][0]);
                mapFeatures.add(Feature.fromJson(gson.toJson(new GridFeature("Feature", "LineString", title, zoom, vertices))));
            }
        }
        return FeatureCollection.fromFeatures(mapFeatures.toArray(new Feature[0]));
    }

    /**
     * With base 60 the step is ignored and the value is floored or ceiled to a whole degree.
     * Otherwise the value is scaled by 1e6 to a long and its remainder against the step is
     * dropped; rounding up adds one step, even for an exact multiple. Example with step 0.1: 2.37
     * gives 2.3 down and 2.4 up. Java's % keeps the dividend's sign, so -2.37 gives -2.3 down.
     */
    private static double getLimitFromStep(double mini, double step, boolean toUp, int base) {
        long result;
        if (base == 60) {
            if (toUp)
                return Math.ceil(mini);
            else
                return Math.floor(mini);
        } else {
            long Longmini = (long) (1000000 * mini);
            long Longstep = (long) (1000000 * step);
            long remaining = Longmini % Longstep;
            result = Longmini - remaining;
            if (toUp)
                result += Longstep;
        }
        return ((double) result) / 1000000;
    }

    /**
     * Builds meridians and parallels in degrees over the cached extent. DD grids use decimal
     * steps. The other angle formats count whole degrees and minutes so that their labels land on
     * exact values.
     */
    private static FeatureCollection getFeaturesCollectionForLL(CoordsTransform.CoordinatesType coords) {
        List<Feature> mapFeatures = new ArrayList<>();
        float vertices[][];
        int zoom;
        double lng, lat;
        String title;

        Gson gson = new Gson();

        CoordsTransform converter = new CoordsTransform();

        //define limits:  for large grid
        double lng_step = 30.0;
        double lat_step = 30.0;
        double Longmin = -180, Longmax = 180, Latmin = -90, Latmax = 90;

        int dec;
        int base;
        // dec is the number of lines per degree used by the degree/minute label counter. A value
        // of 0 means the lines are whole-degree multiples of the step.
        if (lastZoom < 3) {
            lng_step = 30.0;
            lat_step = 30.0;
            dec = 0;
        } else if (lastZoom < 6) {
            lng_step = 5.0;
            lat_step = 5.0;
            dec = 0;
        } else if (lastZoom < 8) {
            lng_step = 1.0;
            lat_step = 1.0;
            dec = 0;
        } else {
            lng_step = 1.0 / 60;
            lat_step = 1.0 / 60;
            dec = 60;
        }

        // Decimal grids always snap with base 100, so fractional steps such as 0.1 round
        // correctly. From zoom 8 upward the step shrinks to 0.1, then 0.05, then 0.01 degree.
        if (coords == CoordsTransform.CoordinatesType.DD) {
            if (lastZoom >= 8) {
                if (lastZoom < 10) {
                    lng_step = 0.1;
                    lat_step = 0.1;
                } else if (lastZoom < 12) {
                    lng_step = 0.05;
                    lat_step = 0.05;
                } else {
                    lng_step = 0.01;
                    lat_step = 0.01;
                }
            }
            dec = 60;
            base = 100;
        } else {
            // Below zoom 8 the bounds snap to integer multiples of the step. Example at zoom 4
            // (step 5): west -7.3 floors to -8, and -8 % 5 = -3 gives -5; east 12.6 ceils to 13,
            // which gives 10. Lines then fall at -5, 0 and 5.
            if (lastZoom < 8) {
                int lng_min, lng_max, lat_min, lat_max;

                lng_min = (int) Math.floor(lastWest);
                lng_max = (int) Math.ceil(lastEast);
                lat_min = (int) Math.floor(lastSouth);
                lat_max = (int) Math.ceil(lastNorth);

                Longmin = lng_min - (lng_min % (int) lng_step);
                Longmax = lng_max - (lng_max % (int) lng_step);

                Latmin = lat_min - (lat_min % (int) lat_step);
                Latmax = lat_max - (lat_max % (int) lat_step);
            } else if (lastZoom < 10) {
                // Half-degree lines: two per degree, each adding 30 minutes.
                lng_step = 30.0 / 60;
                lat_step = 30.0 / 60;
                dec = 2;
            } else {
                dec = 60;
            }
            base = 60;
        }

        // For non-DD types base is 60, so these bounds are whole degrees and the counters below
        // start on a degree boundary.
        if (dec > 0) {
            Longmin = getLimitFromStep(lastWest, lng_step, false, base);
            Longmax = getLimitFromStep(lastEast, lng_step, true, base);
            Latmin = getLimitFromStep(lastSouth, lat_step, false, base);
            Latmax = getLimitFromStep(lastNorth, lat_step, true, base);
        }

        // The count truncates, and the loops run while i < count, so no line is drawn at the upper
        // bound itself.
        int longitude_lines = (int) ((Longmax - Longmin) / lng_step);
        int latitude_lines = (int) ((Latmax - Latmin) / lat_step);

        if (coords == CoordsTransform.CoordinatesType.DD) {
            for (int i = 0; i < longitude_lines; i++) {
                lng = Longmin + i * lng_step;
                zoom = lastZoom;

                title = converter.formatLL(coords, lng, false);

                // Each meridian spans latitude -90..90 and each parallel spans longitude
                // -180..180. The extent limits which lines exist, not how long they are.
                vertices = new float[][]{{(float) lng, -90}, {(float) lng, 90}};

                mapFeatures.add(Feature.fromJson(gson.toJson(new GridFeature("Feature", "LineString", title, zoom, vertices))));
            }
            for (int i = 0; i < latitude_lines; i++) {
                lat = Latmin + i * lat_step;
                zoom = lastZoom;

                title = converter.formatLL(coords, lat, true);

                vertices = new float[][]{{-180, (float) lat}, {180, (float) lat}};

                mapFeatures.add(Feature.fromJson(gson.toJson(new GridFeature("Feature", "LineString", title, zoom, vertices))));
            }
        } else {
            // valSec holds minutes and grows by 60/dec per line, which is 30 when dec is 2 and 1
            // when dec is 60. Every dec lines it resets and valDeg advances by one degree. Example
            // with dec 2 starting at 3: lines at 3.0, 3.5, 4.0, 4.5.
            int valDeg = (int) Math.floor(Longmin);
            double valSec = 0;
            for (int i = 0; i < longitude_lines; i++) {
                if (dec > 0) {
                    if (i > 0 && (i % dec) == 0) {
                        valSec = 0;
                        valDeg += 1;
                    }
                } else {
                    // Without subdivisions, each line advances valDeg by the whole step.
                    if (i > 0) {
                        valSec = 0;
                        valDeg += (int) lng_step;
                    }
                }

                lng = (valDeg + valSec / 60);
                zoom = lastZoom;

                if (dec > 0)
                    title = converter.formatDMM(valDeg, valSec, false, false);
                else
                    title = converter.formatDMM(lng, 0, false, false);

                Log.i("MapGrid", "zoom:->" + zoom + " lng:->" + lng + " -> " + title);

                vertices = new float[][]{{(float) lng, -90}, {(float) lng, 90}};
                mapFeatures.add(Feature.fromJson(gson.toJson(new GridFeature("Feature", "LineString", title, zoom, vertices))));
                if (dec > 0)
                    valSec += 60 / dec;
            }
            Log.i("MapGrid", "lng ------");
            valDeg = (int) Math.floor(Latmin);
            valSec = 0;
            for (int i = 0; i < latitude_lines; i++) {
                if (dec > 0) {
                    if (i > 0 && (i % dec) == 0) {
                        valSec = 0;
                        valDeg += 1;
                    }
                } else {
                    if (i > 0) {
                        valSec = 0;
                        valDeg += (int) lat_step;
                    }
                }

                lat = (valDeg + valSec / 60);
                zoom = lastZoom;

                if (dec > 0)
                    title = converter.formatDMM(valDeg, valSec, true, false);
                else
                    title = converter.formatDMM(lat, 0, true, false);

                Log.i("MapGrid", "zoom:->" + zoom + " lat:->" + lat + " -> " + title);

                vertices = new float[][]{{-180, (float) lat}, {180, (float) lat}};
                mapFeatures.add(Feature.fromJson(gson.toJson(new GridFeature("Feature", "LineString", title, zoom, vertices))));

                if (dec > 0)
                    valSec += 60 / dec;
            }
        }

        return FeatureCollection.fromFeatures(mapFeatures.toArray(new Feature[0]));
    }

    /**
     * Asks for a rebuild when the type id or the integer zoom changed, or when the visible region
     * reaches past the cached extent. A null region only skips that extent check.
     */
    static boolean checkUpdate(Style style, int tpID, CameraPosition pos, LatLngBounds visibleRegion) {
        if (lastCoords != tpID)
            return true;
        if (lastZoom != (int) pos.zoom)
            return true;

        if (visibleRegion == null)
            return false;

        return lastEast < visibleRegion.getLonEast() ||
                lastWest > visibleRegion.getLonWest() ||
                lastSouth > visibleRegion.getLatSouth() ||
                lastNorth < visibleRegion.getLatNorth();
    }

    /**
     * Does nothing without a visible region or when checkUpdate finds the cached grid still valid.
     */
    public static void UpdateGrid(Style style, int tpID, CameraPosition pos, LatLngBounds visibleRegion) {
        if (visibleRegion == null)
            return;
        if (!checkUpdate(style, tpID, pos, visibleRegion))
            return;
        // Cancelling pending runs before posting means a burst of camera events yields a single
        // rebuild, 100 ms after the last call, using that call's position and region.
        handlerUpdate.removeCallbacksAndMessages(null);
        handlerUpdate.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastZoom = (int) pos.zoom;
                double lon1 = visibleRegion.getLongitudeSpan();
                double lat1 = visibleRegion.getLatitudeSpan();
                // The cached extent is the camera target plus or minus twice the visible span,
                // clamped to world limits. For an untilted view centred on the target, the camera
                // can pan about one and a half spans before a rebuild.
                lastWest = Math.max(pos.target.getLongitude() - 2 * lon1, -180);
                lastEast = Math.min(pos.target.getLongitude() + 2 * lon1, 180);
                lastSouth = Math.max(pos.target.getLatitude() - 2 * lat1, -90);
                lastNorth = Math.min(pos.target.getLatitude() + 2 * lat1, 90);
                lastCoords = tpID;
                InvalidateGrid(style);
            }
        }, 100);
    }

    private static void InvalidateGrid(Style mapboxStyle) {
        // If the style is not yet loaded, clearing lastCoords makes the next UpdateGrid with a
        // real type id request the build again.
        if (!mapboxStyle.isFullyLoaded())
            lastCoords = -1;
        if (mapboxStyle.isFullyLoaded()) {
            FeatureCollection collection;
            CoordsTransform.CoordinatesType coords = CoordsTransform.CoordinatesType.getValue(lastCoords);
            try {
                switch (coords) {
                    case DD:
                    case DMM:
                    case DMS:
                        collection = getFeaturesCollectionForLL(coords);
                        break;
                    case UTM:
                        collection = getFeaturesCollectionForUTM(coords);
                        break;
                    case MGRS:
                    case LAMBERT93:
                    case LAMBERTII:
                    case WEB:
                        // These types have no grid of their own and show the degree-minute grid.
                        collection = getFeaturesCollectionForLL(CoordsTransform.CoordinatesType.DMM);
                        break;
                    default:
                        collection = null;
                }
                // A failed or empty build also clears lastCoords, so a later camera update
                // retries.
                if (collection == null) {
                    lastCoords = -1;
                    return;
                }
            } catch (Exception e) {
                lastCoords = -1;
                Log.e("MapGrid", "Grid build failed", e);
                return;
            }

            Log.d("JSON", collection.toJson());

            // The source and both layers are created only on the first build. Later builds only
            // replace the source's GeoJSON, so layer property changes here reach only new styles.
            Source source = mapboxStyle.getSource("mapGridSource");
            if (source == null) {
                source = new GeoJsonSource("mapGridSource", collection);
                source.setVolatile(false);
                mapboxStyle.addSource(source);
                LineLayer layer = new LineLayer("mapGridLayer", "mapGridSource").withProperties(PropertyFactory.lineCap(Property.LINE_CAP_SQUARE),
                        PropertyFactory.visibility(Property.VISIBLE),
                        PropertyFactory.lineJoin(Property.LINE_JOIN_MITER),
                        PropertyFactory.lineOpacity(.7f),
                        PropertyFactory.lineWidth(literal(1)),
                        PropertyFactory.lineColor(Color.parseColor("#7f7f7f")));
                // Shows a feature only when its stored zoom is at most the current map zoom.
                layer.setFilter(lte(toNumber(get("zoom")), zoom()));

                // Labels come from each feature's title property and are placed along the line.
                SymbolLayer edgeLabels = new SymbolLayer("mapGridLayerLabels", "mapGridSource").withProperties(
                        PropertyFactory.visibility(Property.VISIBLE),
                        PropertyFactory.textField("{title}"),
                        PropertyFactory.textSize(16f),
                        PropertyFactory.textColor(color(Color.BLUE)),
                        PropertyFactory.textAllowOverlap(false),
                        PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                        PropertyFactory.textHaloWidth(2f),
                        PropertyFactory.textHaloBlur(5f),
                        PropertyFactory.textHaloColor(Color.WHITE));

                edgeLabels.setFilter(lte(toNumber(get("zoom")), zoom()));

                mapboxStyle.addLayer(layer);
                mapboxStyle.addLayer(edgeLabels);
            } else {
                ((GeoJsonSource) source).setGeoJson(collection);
            }
        }
    }
}
