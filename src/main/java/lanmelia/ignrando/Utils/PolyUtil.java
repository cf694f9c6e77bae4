package lanmelia.ignrando.Utils;

import org.maplibre.android.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil {

    /**
     * Decodes a string in the encoded polyline format (5 decimal places).
     */
    public static List<LatLng> decode(final String encodedPath) {
        int len = encodedPath.length();
        final List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int result = 1;
            int shift = 0;
            int b;
            do {
                b = encodedPath.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            result = 1;
            shift = 0;
            do {
                b = encodedPath.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    public static String encode(final List<LatLng> path) {
        long lastLat = 0;
        long lastLng = 0;
        final StringBuffer result = new StringBuffer();

        for (final LatLng point : path) {
            long lat = Math.round(point.getLatitude() * 1e5);
            long lng = Math.round(point.getLongitude() * 1e5);

            encode(lat - lastLat, result);
            encode(lng - lastLng, result);

            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    private static void encode(long v, StringBuffer result) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            result.append(Character.toChars((int) ((0x20 | (v & 0x1f)) + 63)));
            v >>= 5;
        }
        result.append(Character.toChars((int) (v + 63)));
    }

    /**
     * Polygon of an arrow along the line from its first to its last point: a circle on the first
     * point, a shaft, and a head ending on the last point. widthRatio sets the shaft width and
     * headRatio the head length, both as fractions of the line length.
     */
    public static List<List<LatLng>> getArrowWithCircleFromLine(ArrayList<LatLng> line, double widthRatio, double headRatio) {
        List<List<LatLng>> polygons = new ArrayList<>();
        List<LatLng> ring = new ArrayList<>();
        polygons.add(ring);
        if (line == null || line.size() < 2)
            return polygons;

        LatLng start = line.get(0);
        LatLng end = line.get(line.size() - 1);
        // Local plane in degrees of latitude, longitude scaled by cos(lat).
        double cosLat = Math.cos(Math.toRadians((start.getLatitude() + end.getLatitude()) / 2));
        if (cosLat < 1e-12)
            cosLat = 1e-12;
        double x0 = start.getLongitude() * cosLat, y0 = start.getLatitude();
        double x1 = end.getLongitude() * cosLat, y1 = end.getLatitude();
        double dx = x1 - x0, dy = y1 - y0;
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length == 0)
            return polygons;
        double ux = dx / length, uy = dy / length;
        double nx = -uy, ny = ux;

        double shaftHalf = length * widthRatio / 2;
        double headLength = length * headRatio;
        double headHalf = headLength / 2;
        double radius = shaftHalf * 2;
        double bx = x1 - ux * headLength, by = y1 - uy * headLength;

        List<double[]> pts = new ArrayList<>();
        // Circle around the start point, from where the left edge of the shaft meets it, round the
        // back, to where the right edge meets it.
        double base = Math.atan2(ny, nx);
        double c = Math.acos(Math.min(1.0, shaftHalf / radius));
        int steps = 24;
        double from = base - c, to = base + Math.PI + c;
        for (int i = 0; i <= steps; i++) {
            double a = from + (to - from) * i / steps;
            pts.add(new double[]{x0 + radius * Math.cos(a), y0 + radius * Math.sin(a)});
        }
        pts.add(new double[]{bx - nx * shaftHalf, by - ny * shaftHalf});
        pts.add(new double[]{bx - nx * headHalf, by - ny * headHalf});
        pts.add(new double[]{x1, y1});
        pts.add(new double[]{bx + nx * headHalf, by + ny * headHalf});
        pts.add(new double[]{bx + nx * shaftHalf, by + ny * shaftHalf});
        pts.add(pts.get(0));

        for (double[] p : pts)
            ring.add(new LatLng(p[1], p[0] / cosLat));
        return polygons;
    }
}
