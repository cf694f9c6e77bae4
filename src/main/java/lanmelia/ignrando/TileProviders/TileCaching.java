/*
 * Keeps up to 100 tiles in memory in most-recently-used order, keyed by map id, zoom, x and y. A
 * hit moves the entry to the front, new entries go to the front, and the last entry is dropped
 * when the limit is passed.
 */
package lanmelia.ignrando.TileProviders;

import java.util.ArrayDeque;

/***
 * Keeps the most recently used tiles in memory
 */
public class TileCaching {
    private static TileCaching instance = null;
    private final int MAX_TILES_CACHE=100;

    public static TileCaching getInstance()
    {
        if (instance == null)
            instance = new TileCaching();
        return instance;
    }

    ArrayDeque<TileObject> tiles = new ArrayDeque<>();

    public TileCaching() {
    }

    public synchronized byte[] getFromCache(int mapID, int z, int x, int y) {
        if (tiles.size() == 0)
            return null;
        // Linear scan; removing during the loop is fine only because the method returns right
        // afterwards.
        for(TileObject tile:tiles) {
            if (tile.isSame(mapID, z, x, y))
            {
                tiles.remove(tile);
                tiles.addFirst(tile);
                return tile.bytes;
            }
        }
        return null;
    }

    public synchronized void addToCache(int mapID, int z, int x, int y, byte[] tileBytes) {
        // An existing entry keeps its old bytes but moves to the front through getFromCache.
        if (getFromCache(mapID, z, x, y) != null)
            return;
        TileObject new_tile = new TileObject(mapID, z, x, y, tileBytes);
        tiles.addFirst(new_tile); //Push first
        if (tiles.size() > MAX_TILES_CACHE)
            tiles.removeLast();
    }

    public class TileObject
    {
        int mapID;
        int z;
        int x;
        int y;
        byte[] bytes;

        public TileObject(int mapID, int z, int x, int y, byte[] bytes) {
            this.z = z;
            this.mapID = mapID;
            this.x = x;
            this.y = y;
            this.bytes = bytes;
        }

        public boolean isSame(int mapID, int z, int x, int y) {
            return this.mapID == mapID && this.x == x && this.y == y && this.z == z;
        }
    }
}
