/*
 * Converts latitude and longitude to Web Mercator tile indices, builds tile rectangles around a
 * point and a radius, and counts the tiles a route needs. TileFromLatLngDouble gives fractional
 * tile coordinates, TileFromLatLng rounds them to the edges of 2x2 blocks, and
 * TilesRectFromLatLngRadius combines that with a degree box from Boundaries. CountTilesForRoute
 * builds one rectangle per route point at the top zoom, shifts them down for each lower zoom a
 * provider supports, and adds up the covered span of each tile column.
 */
package lanmelia.ignrando.TileProviders;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import lanmelia.ignrando.Utils.MinMaxY;

//=====================  Coordinate conversions ===============================
public class Tile2LatLngConversions {
    static final double PI = Math.PI;
    public static TileCoords TileFromLatLngDouble(int zoom, double lat, double lng)
    { // return tile with fractional part
        double tiles = TilesAtZoom(zoom);
        // The sine is clamped to ±0.9999 so that the log stays finite near the poles; at zoom 1,
        // lat 0 and lng 0 the result is tile (1, 1), the centre of a 2x2 grid.
        double siny = Math.min(Math.max(Math.sin(DEG2RAD(lat)), -0.9999), 0.9999);
        return new TileCoords(tiles * (0.5 +  lng / 360), tiles * (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * PI)));
    }

    public static Point TileFromLatLng(int zoom, double lat, double lng, boolean roundDown)
    {
        TileCoords tc = TileFromLatLngDouble(zoom, lat, lng);
        int x = (int)Math.floor(tc.x);
        int y = (int)Math.floor(tc.y);
        // Rounding down moves odd indices to the even index below (5 becomes 4), and rounding up
        // moves even indices to the odd index above (4 becomes 5), so rectangles cover whole 2x2
        // blocks.
        if (roundDown) {
            if (x % 2 == 1)
                x--;
            if (y % 2 == 1)
                y--;
        }
        else {
            if (x % 2 == 0)
                x++;
            if (y % 2 == 0)
                y++;
        }


        return new Point(x, y);
    }

    private static LatLngBounds Boundaries(double latitude, double longitude,double radiusInMeters) {
        // Meters per degree of latitude, and per degree of longitude scaled by cos(latitude); a
        // radius of 1112 m gives about 0.01° of latitude.
        double latDegreeDelta = radiusInMeters / 111120.0;
        double metersPerLongDegree = Math.cos(DEG2RAD(latitude)) * 111319.9;
        double longDegreeDelta;
        if (metersPerLongDegree != 0)
            longDegreeDelta = radiusInMeters / metersPerLongDegree;
        else
            longDegreeDelta = 1e-22;
        LatLng southWest = new LatLng(latitude-latDegreeDelta, longitude-longDegreeDelta);
        LatLng northEast = new LatLng(latitude + latDegreeDelta, longitude + longDegreeDelta);
        LatLngBounds bounds = LatLngBounds.from(northEast.getLatitude(), northEast.getLongitude(),
                southWest.getLatitude(), southWest.getLongitude());
        return bounds;
    }

    public static Rect TilesRectFromLatLngRadius(int zoom, double lat, double lng, double radiusMeters)
    {
        int tiles = TilesAtZoom(zoom);
        LatLngBounds bounds = Boundaries(lat, lng, radiusMeters);
        // The south-west corner has the larger y and is rounded up to odd; the north-east corner
        // is rounded down to even.
        Point topLeft = TileFromLatLng(zoom, bounds.getSouthWest().getLatitude(), bounds.getSouthWest().getLongitude(), false);
        Point bottomRight = TileFromLatLng(zoom, bounds.getNorthEast().getLatitude(), bounds.getNorthEast().getLongitude(), true);
        // Left and right are widened by one column, which gives an even left edge, an odd right
        // edge, an even top and an odd bottom.
        return new Rect(topLeft.x - 1, bottomRight.y, bottomRight.x + 1, topLeft.y);
    }

    static double DEG2RAD(double Degrees)
    {
        return Degrees * PI / 180;
    }

    public static int TilesAtZoom(int zoom)
    {
           return (1 << zoom);
    }

    public static long CountTilesForRoute(ArrayList<LatLng> tracePoints, int[] mhs, int radiusMeters, int zoom) {
        Rect[] ranges = new Rect[tracePoints.size()];
        Point[] topleft = new Point[tracePoints.size()]; // x, y
        Point[] rightbottom = new Point[tracePoints.size()]; // x, y

        int numberOfPoints = tracePoints.size();
        for (int i = 0; i < numberOfPoints; i++)
        {
            ranges[i] = TilesRectFromLatLngRadius(zoom,
                    tracePoints.get(i).getLatitude(),
                    tracePoints.get(i).getLongitude(),
                    radiusMeters);
            // Save actual coordinates
            topleft[i] = new Point(ranges[i].left, ranges[i].top);
            rightbottom[i] = new Point(ranges[i].right, ranges[i].bottom);
        }

        long count = 0;
        for(int map : mhs) {
            BasicTileProvider provider = BasicTileProvider.getTileProvider(map, false);
            // Zooms run from the smaller of the provider maximum and the route zoom down to the
            // provider minimum, with one count per zoom.
            int maxZoom = Math.min(provider.getMaxZoom(), zoom);
            for (int  thisZoom = maxZoom; thisZoom >=provider.getMinZoom(); thisZoom--) {
                // Collect the covered vertical range of every tile column
                SparseArray<MinMaxY> countedTiles = new SparseArray<>();
                for (int i = 0; i < numberOfPoints; i++) {
                    // Scale the rect down to the current zoom level
                    int shift = zoom - thisZoom;
                    Rect rect = new Rect(topleft[i].x >> shift, topleft[i].y >> shift, rightbottom[i].x >> shift, rightbottom[i].y >> shift);

                    for (int x = rect.left; x <= rect.right; x++)
                    {
                        MinMaxY line = countedTiles.get(x);
                        // The first rectangle that reaches a column sets its y span; later
                        // rectangles pass every y they cover to Check.
                        if (line == null) {
                            countedTiles.put(x, new MinMaxY(rect.top, rect.bottom));
                        } else {
                            for (int y = rect.top; y <= rect.bottom; y++) {
                                line.Check(y);
                            }
                        }
                    }
                }

                int sz = countedTiles.size();
                if (sz > 0)
                {
                    int key;

                    for (int i = 0; i < sz; i++) {
                        // get the object by the key.
                        key = countedTiles.keyAt(i);
                        MinMaxY line = countedTiles.get(key);
                        // Each column counts as one run from minY to maxY, so a column spanning y
                        // 4 to 9 adds 6 tiles.
                        count += (line.maxY - line.minY + 1);
                    }
                }
            }
        }
        return count;
    }
}
