package lanmelia.ignrando.Utils;

import org.maplibre.android.geometry.LatLng;

/**
 * Great-circle computations on a sphere of the mean Earth radius. Distances are in meters,
 * headings in degrees clockwise from north.
 */
public class SphericalUtil {
    public static final double EARTH_RADIUS = 6371009;

    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * Returns the start point from which travelling distance meters along heading ends at to, or
     * null when no such point exists.
     */
    public static LatLng computeOffsetOrigin(LatLng to, double distance, double heading) {
        heading = Math.toRadians(heading);
        distance /= EARTH_RADIUS;
        double n1 = Math.cos(distance);
        double n2 = Math.sin(distance) * Math.cos(heading);
        double n3 = Math.sin(distance) * Math.sin(heading);
        double n4 = Math.sin(Math.toRadians(to.getLatitude()));
        double n12 = n1 * n1;
        double discriminant = n2 * n2 * n12 + n12 * n12 - n12 * n4 * n4;
        if (discriminant < 0)
            return null;
        double b = n2 * n4 + Math.sqrt(discriminant);
        b /= n1 * n1 + n2 * n2;
        double a = (n4 - n2 * b) / n1;
        double fromLatRadians = Math.atan2(a, b);
        if (fromLatRadians < -Math.PI / 2 || fromLatRadians > Math.PI / 2) {
            b = n2 * n4 - Math.sqrt(discriminant);
            b /= n1 * n1 + n2 * n2;
            fromLatRadians = Math.atan2(a, b);
        }
        if (fromLatRadians < -Math.PI / 2 || fromLatRadians > Math.PI / 2)
            return null;
        double fromLngRadians = Math.toRadians(to.getLongitude())
                - Math.atan2(n3, n1 * Math.cos(fromLatRadians) - n2 * Math.sin(fromLatRadians));
        double fromLng = Math.toDegrees(fromLngRadians);
        fromLng = ((fromLng + 180) % 360 + 360) % 360 - 180;
        return new LatLng(Math.toDegrees(fromLatRadians), fromLng);
    }

    /**
     * Degrees of longitude [0] and latitude [1] that span distance meters at the given position.
     */
    public static double[] GetDxDy(double distance, double lon, double lat) {
        double dLat = Math.toDegrees(distance / EARTH_RADIUS);
        double cosLat = Math.cos(Math.toRadians(lat));
        double dLon = cosLat > 1e-12 ? dLat / cosLat : 360.0;
        return new double[]{dLon, dLat};
    }
}
