/*
 * Wraps database lookups in a single process-wide object holding two LRU caches: one for IGN
 * tracks keyed by integer ID, one for favorites keyed by "objtype:id". Each entry counts as size
 * 1, so each cache holds at most 100 entries. A read first checks the cache; on a miss it loads
 * from the database and stores the result only when it is not null. The caches do not watch the
 * database, so callers must invalidate or put entries after changes.
 */
package lanmelia.ignrando.Utils;

import android.util.LruCache;

import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Track_IGN;

public class DatabaseCache {
    private static final int TRACK_IGN_CACHE_SIZE = 100;
    private static final int FAVORITE_CACHE_SIZE = 100;
    private static DatabaseCache instance;
    private final LruCache<Integer, DB_Track_IGN> trackIGNCache =
            new LruCache<Integer, DB_Track_IGN>(TRACK_IGN_CACHE_SIZE) {
                @Override
                protected int sizeOf(Integer key, DB_Track_IGN value) {
                    // Counting every entry as 1 makes the LRU limit a number of entries rather
                    // than a memory size.
                    return 1;
                }
            };

    private final LruCache<String, DB_Favorite> favoriteCache =
            new LruCache<String, DB_Favorite>(FAVORITE_CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, DB_Favorite value) {
                    return 1;
                }
            };

    private DatabaseCache() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DatabaseCache getInstance() {
        if (instance == null) {
            instance = new DatabaseCache();
        }
        return instance;
    }

    /**
     * The key ignores loadPoints, so a cache hit returns whatever object was stored, whatever flag
     * it was loaded with.
     */
    public DB_Track_IGN getTrackIGN(int trackID, boolean loadPoints) {
        // Non-positive IDs return null without touching the cache or the database.
        if (trackID <= 0) return null;

        DB_Track_IGN track = trackIGNCache.get(trackID);
        if (track != null) {
            return track;
        }

        track = DB_Track_IGN.getTrackByID(trackID, loadPoints);

        // A null from the database is not cached, so each repeated miss queries the database
        // again.
        if (track != null) {
            trackIGNCache.put(trackID, track);
        }

        return track;
    }

    public DB_Favorite getFavorite(int idWorkCopy, String objtype) {
        if (idWorkCopy <= 0 || objtype == null) return null;

        // Combines type and ID so the same ID under different types gets separate entries.
        // Example: "poi" with 42 gives "poi:42".
        String key = objtype + ":" + idWorkCopy;

        DB_Favorite fav = favoriteCache.get(key);
        if (fav != null) {
            return fav;
        }

        fav = DB_Favorite.getTrackByTypeID(idWorkCopy, objtype);

        if (fav != null) {
            favoriteCache.put(key, fav);
        }

        return fav;
    }

    public void putTrackIGN(int trackID, DB_Track_IGN track) {
        if (trackID > 0 && track != null) {
            trackIGNCache.put(trackID, track);
        }
    }

    public void putFavorite(int idWorkCopy, String objtype, DB_Favorite favorite) {
        if (idWorkCopy > 0 && objtype != null && favorite != null) {
            String key = objtype + ":" + idWorkCopy;
            favoriteCache.put(key, favorite);
        }
    }

    /**
     * Removing a key that is not present does nothing.
     */
    public void invalidateTrackIGN(int trackID) {
        trackIGNCache.remove(trackID);
    }

    /**
     * Builds the same "objtype:id" key as the lookup methods; a null type leaves the cache
     * unchanged.
     */
    public void invalidateFavorite(int idWorkCopy, String objtype) {
        if (objtype != null) {
            String key = objtype + ":" + idWorkCopy;
            favoriteCache.remove(key);
        }
    }

    public void clearAll() {
        trackIGNCache.evictAll();
        favoriteCache.evictAll();
    }

    public void clearTrackCache() {
        trackIGNCache.evictAll();
    }

    public void clearFavoriteCache() {
        favoriteCache.evictAll();
    }

    /**
     * Example: three cached tracks and no favorites give "TrackIGN cache: 3/100, Favorite cache:
     * 0/100".
     */
    public String getCacheStats() {
        return String.format("TrackIGN cache: %d/%d, Favorite cache: %d/%d",
                trackIGNCache.size(), TRACK_IGN_CACHE_SIZE,
                favoriteCache.size(), FAVORITE_CACHE_SIZE);
    }
}
