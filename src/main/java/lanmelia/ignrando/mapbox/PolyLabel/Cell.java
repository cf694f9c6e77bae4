/*
 * Represents a square cell centred at (x, y) that measures its signed distance to a polygon given
 * as rings of [lng, lat] Number pairs. The distance is positive inside, negative outside and 0 on
 * an edge. max adds the half-diagonal (half·√2), the most that any point in the cell can improve
 * on the centre. compareTo orders cells by descending max, so sorting or a PriorityQueue puts the
 * most promising cell first.
 */
package lanmelia.ignrando.mapbox.PolyLabel;

public class Cell implements Comparable<Cell> {
    double x, y;
    double half; // half of the cell size
    double distance; // distance from cell center to polygon
    double max; // max distance to polygon within the cell

    Cell(double x, double y, double half, Number[][][] polygon) {
        this.x = x;
        this.y = y;
        this.half = half;
        distance = pointToPolygonDist(x, y, polygon);
        max = distance + this.half * Math.sqrt(2);


    }

    private static double pointToPolygonDist(double x, double y, Number[][][] polygon)
    {
        boolean inside = false;
        double minDistSq = Double.MAX_VALUE;

        for (int k = 0, len = polygon.length; k < len; k++)
        {
            Number[][] ring = polygon[k];

            // j starts at the last vertex, so the closing edge from the last point back to the
            // first is also tested.
            for (int i = 0, len2 = ring.length, j = len2 - 1; i < len2; j = i++) {
                Number[] a = ring[i];
                Number[] b = ring[j];
                double aLng = a[0].doubleValue();
                double aLat = a[1].doubleValue();
                double bLng = b[0].doubleValue();
                double bLat = b[1].doubleValue();

                // Ray casting: each edge crossed by a rightward horizontal ray from the point
                // flips inside. The strict half-open latitude test skips horizontal edges, which
                // avoids dividing by zero. Every ring toggles, so a point in a hole ends up
                // outside.
                if ((aLat > y != bLat > y) && (x < (bLng - aLng) * (y - aLat) / (bLat - aLat) + aLng)) {
                    inside = !inside;
                }

                minDistSq = Math.min(minDistSq, getSegDistSq(x, y, a, b));
            }
        }

        // Exactly on an edge gives 0 with no sign; otherwise the nearest-edge distance takes +
        // when inside and - when outside.
        return minDistSq == 0 ? 0 : (inside ? 1 : -1) * Math.sqrt(minDistSq);
    }

    private static double getSegDistSq(double px, double py,
                                       Number[] a, Number[] b)
    {
        double x = a[0].doubleValue();
        double y = a[1].doubleValue();
        double dx = b[0].doubleValue() - x;
        double dy = b[1].doubleValue() - y;

        // A zero-length segment skips the projection, leaving a as the nearest point.
        if (dx != 0.0 || dy != 0.0)
        {
            // t is the projection of p onto ab. For example, with a=(0,0), b=(2,0) and p=(1,1),
            // t=0.5, so the nearest point is (1,0) and the squared distance is 1. If t≤0, a stays
            // the nearest point; if t>1, b becomes it.
            double t = ((px - x) * dx + (py - y) * dy) / (dx * dx + dy * dy);

            if (t > 1.0)
            {
                x = b[0].doubleValue();
                y = b[1].doubleValue();

            }
            else if (t > 0.0)
            {
                x += dx * t;
                y += dy * t;
            }
        }

        dx = px - x;
        dy = py - y;

        return dx * dx + dy * dy;
    }

    @Override
    public int compareTo(Cell another) {

        return Double.compare(another.max, max);
    }
}
