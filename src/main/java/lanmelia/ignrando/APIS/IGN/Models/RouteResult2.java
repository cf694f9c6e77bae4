/*
 * Holds a routing response whose geometry is a coordinate array rather than WKT, with distance and
 * duration as numbers plus their unit strings, a bounding box and a CRS string. getPoints converts
 * the [longitude, latitude] pairs into MapLibre LatLng points.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;

public class RouteResult2 {
    private String resource = null;
    private String resourceVersion = "undefined";
    private String start = "";
    private String end = "";
    private String optimization = "";
    private Geometry geometry;
    private double distance = 0;
    private double duration = 0;
    private String distanceUnit;
    private String timeUnit;
    private double[] bbox;
    private String crs;

    /**
     * Returns an empty list when geometry or its coordinates are null or empty; otherwise the pair
     * [2.35, 48.85] becomes LatLng(48.85, 2.35), and every pair needs at least two values.
     */
    public ArrayList<LatLng> getPoints() {
        ArrayList<LatLng> latLngs = new ArrayList<>();

        if (geometry == null || geometry.coordinates == null || geometry.coordinates.length == 0)
            return latLngs;

        for(double[] point : geometry.coordinates) {
            latLngs.add(new LatLng(point[1], point[0]));
        }
        return latLngs;
    }

    public class Geometry {
        String type;
        double[][] coordinates;

        public double[][] getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }
    }
}
