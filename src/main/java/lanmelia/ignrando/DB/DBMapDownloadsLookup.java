/*
 * Keeps a static in-memory table of downloaded map areas, each with tile bounds at a maximum zoom
 * and a map type, and reports which download ids cover a given tile. The table is loaded lazily on
 * the first query from DB_MapDownload.getDnlds(). Both static entry points are synchronized on the
 * class. A failed load leaves the table null, so the next query tries again.
 */
package lanmelia.ignrando.DB;

import java.util.ArrayList;

public class DBMapDownloadsLookup {
    private static DBMapDownloadsLookup[] dnlds;

    public static synchronized void Init() {
        dnlds = null;
        try {
            DB_MapDownload[] dd = DB_MapDownload.getDnlds();
            ArrayList<DBMapDownloadsLookup> dl = new ArrayList<>();
            if (dd != null) {
                for (DB_MapDownload d : dd) {
                    dl.add(new DBMapDownloadsLookup(d.getId(), d.getMinx(), d.getMaxx(), d.getMiny(), d.getMaxy(), d.getMaxz(), d.getMapId()));
                }
            }
            // No downloads give an empty array, which differs from the null left by a failed load.
            dnlds = dl.toArray(new DBMapDownloadsLookup[0]);
        } catch (Exception ex) {
            dnlds = null;
        }

    }

    public static synchronized ArrayList<Long> getMapDnldIs(long mapType, long zoomDeTravail, long x, long y) {
        if (DBMapDownloadsLookup.dnlds == null) {
            DBMapDownloadsLookup.Init();
            if (DBMapDownloadsLookup.dnlds == null) {
                return null;
            }
        }
        // Returns null, not an empty list, both when loading fails and when no downloads exist.
        if (DBMapDownloadsLookup.dnlds.length == 0) return null;
        ArrayList<Long> res = new ArrayList<Long>();
        for (DBMapDownloadsLookup d : DBMapDownloadsLookup.dnlds) {
            if (d.Contains(mapType, zoomDeTravail, x, y)) res.add(d.id);
        }
        return res;
    }

    final long id;
    final long minX;
    final long maxX;
    final long minY;
    final long maxY;
    final long maxZ;
    final long mapType;

    public DBMapDownloadsLookup(long id, long minX, long maxX, long minY, long maxY, long maxZ, int mapType) {
        this.id = id;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.minX = minX;
        this.minY = minY;
        this.mapType = mapType;
    }

    public boolean Contains(long mapType, long zoomDeTravail, long x, long y) {
        // Map types are compared modulo 1000, so types 1005 and 5 match.
        if ((this.mapType % 1000) != (mapType % 1000)) return false;
        // A requested zoom above the stored maximum zoom never matches.
        if (this.maxZ < zoomDeTravail) return false;
        long min, max;
        // Bounds scaled down to the requested zoom, widened by one tile on each side
        int shift = (int) (this.maxZ - zoomDeTravail);
        // Example: maxZ 16, zoom 14, minX 100, maxX 107 give a shift of 2 and an accepted x range
        // of 24 to 27.
        min = (this.minX >> shift) - 1;
        max = (this.maxX >> shift) + 1;
        if (x < min || x > max) return false;
        min = (this.minY >> shift) - 1;
        max = (this.maxY >> shift) + 1;
        if (y < min || y > max) return false;
        return true;
    }

}
