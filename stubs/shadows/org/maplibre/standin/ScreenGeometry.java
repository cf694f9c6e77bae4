// Stand-in for the MapLibre native renderer (libmaplibre.so), written for this project: a feature's
// geometry projected to screen pixels, and the tests a rendered-feature query makes against a
// query point or box (distance to points and segments, point in polygon, box overlap).
package org.maplibre.standin;

import org.maplibre.geojson.Geometry;
import org.maplibre.geojson.GeometryCollection;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.MultiLineString;
import org.maplibre.geojson.MultiPoint;
import org.maplibre.geojson.MultiPolygon;
import org.maplibre.geojson.Point;
import org.maplibre.geojson.Polygon;

import java.util.ArrayList;
import java.util.List;

final class ScreenGeometry {

    interface Projector {
        /** {x, y} screen pixels of a position. */
        double[] pixel(double latitude, double longitude);
    }

    final List<double[]> points = new ArrayList<>();
    final List<double[][]> lines = new ArrayList<>();
    final List<List<double[][]>> polygons = new ArrayList<>();

    static ScreenGeometry of(Geometry geometry, Projector projector) {
        ScreenGeometry g = new ScreenGeometry();
        g.add(geometry, projector);
        return g;
    }

    private void add(Geometry geometry, Projector p) {
        if (geometry instanceof Point) {
            points.add(pixel((Point) geometry, p));
        } else if (geometry instanceof MultiPoint) {
            for (Point pt : ((MultiPoint) geometry).coordinates()) {
                points.add(pixel(pt, p));
            }
        } else if (geometry instanceof LineString) {
            lines.add(line(((LineString) geometry).coordinates(), p));
        } else if (geometry instanceof MultiLineString) {
            for (List<Point> l : ((MultiLineString) geometry).coordinates()) {
                lines.add(line(l, p));
            }
        } else if (geometry instanceof Polygon) {
            polygons.add(rings(((Polygon) geometry).coordinates(), p));
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> poly : ((MultiPolygon) geometry).coordinates()) {
                polygons.add(rings(poly, p));
            }
        } else if (geometry instanceof GeometryCollection) {
            for (Geometry g : ((GeometryCollection) geometry).geometries()) {
                add(g, p);
            }
        }
    }

    private static double[] pixel(Point pt, Projector p) {
        return p.pixel(pt.latitude(), pt.longitude());
    }

    private static double[][] line(List<Point> pts, Projector p) {
        double[][] out = new double[pts.size()][];
        for (int i = 0; i < pts.size(); i++) {
            out[i] = pixel(pts.get(i), p);
        }
        return out;
    }

    private static List<double[][]> rings(List<List<Point>> rings, Projector p) {
        List<double[][]> out = new ArrayList<>();
        for (List<Point> r : rings) {
            out.add(line(r, p));
        }
        return out;
    }

    /** Every vertex of the geometry, as circle layers draw one circle per vertex. */
    List<double[]> vertices() {
        List<double[]> out = new ArrayList<>(points);
        for (double[][] l : lines) {
            for (double[] v : l) {
                out.add(v);
            }
        }
        for (List<double[][]> poly : polygons) {
            for (double[][] r : poly) {
                for (double[] v : r) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    /** Lines, and polygon rings as lines (line layers outline polygons). */
    List<double[][]> strokes() {
        List<double[][]> out = new ArrayList<>(lines);
        for (List<double[][]> poly : polygons) {
            out.addAll(poly);
        }
        return out;
    }

    // --- tests against a query box {x1, y1, x2, y2} (a point query has x1 == x2, y1 == y2) ---

    static double distanceToPoint(double[] box, double[] v) {
        double dx = Math.max(Math.max(box[0] - v[0], 0), v[0] - box[2]);
        double dy = Math.max(Math.max(box[1] - v[1], 0), v[1] - box[3]);
        return Math.hypot(dx, dy);
    }

    static double distanceToSegment(double[] box, double[] a, double[] b) {
        if (segmentCrossesBox(box, a, b)) {
            return 0;
        }
        double d = Math.min(distanceToPoint(box, a), distanceToPoint(box, b));
        double[][] corners = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}};
        for (double[] c : corners) {
            d = Math.min(d, pointSegment(c, a, b));
        }
        return d;
    }

    static double distanceToLine(double[] box, double[][] line) {
        if (line.length == 1) {
            return distanceToPoint(box, line[0]);
        }
        double d = Double.POSITIVE_INFINITY;
        for (int i = 0; i + 1 < line.length; i++) {
            d = Math.min(d, distanceToSegment(box, line[i], line[i + 1]));
        }
        return d;
    }

    static boolean polygonHitsBox(double[] box, List<double[][]> rings) {
        double[][] corners = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]},
                {(box[0] + box[2]) / 2, (box[1] + box[3]) / 2}};
        for (double[] c : corners) {
            if (inside(c, rings)) {
                return true;
            }
        }
        for (double[][] r : rings) {
            for (int i = 0; i < r.length; i++) {
                if (distanceToPoint(box, r[i]) == 0) {
                    return true;
                }
                if (i + 1 < r.length && segmentCrossesBox(box, r[i], r[i + 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean boxesOverlap(double[] a, double[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** Even-odd rule over all rings, so holes are left out. */
    private static boolean inside(double[] p, List<double[][]> rings) {
        boolean in = false;
        for (double[][] r : rings) {
            for (int i = 0, j = r.length - 1; i < r.length; j = i++) {
                if ((r[i][1] > p[1]) != (r[j][1] > p[1])
                        && p[0] < (r[j][0] - r[i][0]) * (p[1] - r[i][1]) / (r[j][1] - r[i][1]) + r[i][0]) {
                    in = !in;
                }
            }
        }
        return in;
    }

    private static double pointSegment(double[] p, double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / len;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p[0] - (a[0] + t * dx), p[1] - (a[1] + t * dy));
    }

    private static boolean segmentCrossesBox(double[] box, double[] a, double[] b) {
        if (distanceToPoint(box, a) == 0 || distanceToPoint(box, b) == 0) {
            return true;
        }
        double[][] corners = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}};
        for (int i = 0; i < 4; i++) {
            if (segmentsCross(a, b, corners[i], corners[(i + 1) % 4])) {
                return true;
            }
        }
        return false;
    }

    private static boolean segmentsCross(double[] p1, double[] p2, double[] p3, double[] p4) {
        double d1 = cross(p3, p4, p1);
        double d2 = cross(p3, p4, p2);
        double d3 = cross(p1, p2, p3);
        double d4 = cross(p1, p2, p4);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static double cross(double[] a, double[] b, double[] c) {
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }
}
