/*
 * Orders mixed lists of folders, tracks, favorites and points of interest for display, using one
 * of several modes chosen when the comparer is built. compare dispatches on that mode to a helper,
 * and every helper puts folders first and orders them by name. The remaining entries are then
 * compared by name, by an ID-based key, by a scaled length or by nearness to the last GPS fix.
 * Favorites carry their details as JSON, which is parsed with Gson on each comparison that needs a
 * location or a length.
 */
package lanmelia.ignrando.objects;

import android.location.Location;

import com.google.gson.Gson;

import java.text.Collator;
import java.util.Comparator;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.DB.DB_Favorite;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.services.GPSManager;

public class ListSortComparer implements Comparator<Object> {

    /**
     * Mode codes come in pairs sharing one helper, and the helper's boolean says whether the order
     * is ascending.
     */
    public static final int SORT_ALPHA = 0;
    public static final int SORT_ALPHA_DESC = 1;
    public static final int SORT_DATE_DESC = 2;
    public static final int SORT_DATE = 3;
    public static final int SORT_LENGTH_DESC = 4;
    public static final int SORT_LENGTH = 5;
    public static final int SORT_DIST = 6;
    public static final int SORT_COUNT = 7;

    /**
     * Fixed at construction, so one instance always sorts the same way.
     */
    private final int sortMethod;

    public ListSortComparer(int p_sortMethod) {
        sortMethod = p_sortMethod;
    }

    @Override
    public int compare(Object obj1, Object obj2) {

        // Each pair of cases passes `sortMethod == ascending constant` to its helper, so
        // SORT_ALPHA sorts A to Z and SORT_ALPHA_DESC sorts Z to A.
        switch (sortMethod) {
            case SORT_ALPHA:
            case SORT_ALPHA_DESC:
                return sortAlpha(obj1, obj2, sortMethod == SORT_ALPHA);

            case SORT_DATE:
            case SORT_DATE_DESC:
                return sortDate(obj1, obj2, sortMethod == SORT_DATE);

            case SORT_LENGTH:
            case SORT_LENGTH_DESC:
                return sortLength(obj1, obj2, sortMethod == SORT_LENGTH);

            case SORT_DIST:
                return sortDistance(obj1, obj2, true);

            // Any other code, SORT_COUNT included, makes every pair compare equal, so a stable
            // sort leaves the list in its current order.
            default:
                return 0;
        }
    }

    /**
     * Nulls sort after everything else, and folders sort before non-folders. Neither rule depends
     * on replyASC, so only the name order flips.
     */
    private int sortAlpha(final Object obj1, final Object obj2, boolean replyASC) {

        if (obj1 == null) {
            if (obj2 == null) {
                return 0;
            }

            return 1;
        }

        if (obj2 == null) {
            return -1;
        }

        if ((obj1.getClass() == DB_Folder.class) && (obj2.getClass() != DB_Folder.class)) {
            return -1;
        }
        if ((obj1.getClass() != DB_Folder.class) && (obj2.getClass() == DB_Folder.class)) {
            return 1;
        }

        final String name1 = getNameFromObj(obj1);
        final String name2 = getNameFromObj(obj2);

        // PRIMARY strength ignores case and accents, so "Lac" and "lac" compare equal. The
        // collator follows the device's default locale.
        final Collator usCollator = Collator.getInstance();
        usCollator.setStrength(Collator.PRIMARY);
        // Negating the collator result reverses the order for descending mode while leaving the
        // folder and null rules above unchanged.
        return usCollator.compare(name1, name2) * (replyASC ? 1 : -1);
    }

    private int sortDistance(Object obj1, Object obj2, boolean replyASC) {

        if (obj1 == null) {
            if (obj2 == null) {
                return 0;
            }

            return 1;
        }

        if (obj2 == null) {
            return -1;
        }

        // Folders never have a distance, so they stay first and are ordered among themselves by
        // name, ascending.
        if (obj1.getClass() == DB_Folder.class) {
            if (obj2.getClass() == DB_Folder.class) {
                return sortAlpha(obj1, obj2, true);
            }
            return -1;
        }
        if (obj2.getClass() == DB_Folder.class) {
            return 1;
        }

        final Double dist1 = Distance(obj1);
        final Double dist2 = Distance(obj2);

        return dist1.compareTo(dist2) * (replyASC ? 1 : -1);
    }

    /**
     * A track uses its first point, a favorite uses the localisation in its JSON, and a POI uses
     * its own coordinates. An entry with no usable position gets a very large value, so it sorts
     * after entries with a position.
     */
    private Double Distance(Object obj) {
        if (obj.getClass() == DB_Track.class) {
            DB_TrackPoint point = ((DB_Track) obj).getFirstPoint();
            if (point == null) {
                return 1000000000000.0;
            }
            return gpsDist(point.getLat(), point.getLng());
        }

        if (obj.getClass() == DB_Favorite.class) {
            DB_Favorite fav = ((DB_Favorite) obj);
            Gson gson = new Gson();
            // The JSON is parsed again on every comparison, so sorting n favorites parses about n
            // log n times.
            SearchResult.object_info info = gson.fromJson(fav.getObjInfo(), SearchResult.object_info.class);
            if (info == null || info.getLocalisation() == null) {
                return 1000000000000.0;
            }
            return gpsDist(info.getLocalisation().getLatitude(), info.getLocalisation().getLongitude());
        }

        if (obj.getClass() == DB_Poi.class) {
            DB_Poi poi = ((DB_Poi) obj);
            return gpsDist(poi.getLat(), poi.getLng());
        }

        return 1000000000000.0;
    }

    /**
     * Returns the squared difference in degrees, with no square root or earth model. This still
     * ranks points by nearness: an offset of 0.3 in latitude and 0.4 in longitude gives 0.09 +
     * 0.16 = 0.25.
     */
    private Double gpsDist(double lat, double lng) {
        final Location loc = GPSManager.get_lastLocationGPS();
        return (lat - loc.getLatitude()) * (lat - loc.getLatitude()) + (lng - loc.getLongitude()) * (lng - loc.getLongitude());
    }


    /**
     * An unrecognised type yields an empty name, which sorts before any non-empty name in
     * ascending order.
     */
    private String getNameFromObj(final Object obj) {
        if (obj.getClass() == DB_Track.class) {
            return ((DB_Track) obj).getName();
        } else if (obj.getClass() == DB_Favorite.class) {
            return ((DB_Favorite) obj).getName();
        } else if (obj.getClass() == DB_Folder.class) {
            return ((DB_Folder) obj).getName();
        } else if (obj.getClass() == DB_Poi.class) {
            return ((DB_Poi) obj).getName();
        }
        return "";
    }

    /**
     * Ordering uses the key from getIDFromObj, with folders placed first by name as in the other
     * modes.
     */
    private int sortDate(final Object obj1, final Object obj2, boolean replyASC) {

        if (obj1.getClass() == DB_Folder.class) {
            if (obj2.getClass() == DB_Folder.class) {
                return sortAlpha(obj1, obj2, true);
            }
            return -1;
        }
        if (obj2.getClass() == DB_Folder.class) {
            return 1;
        }

        final long id1 = getIDFromObj(obj1);
        final long id2 = getIDFromObj(obj2);

        return Long.compare(id1, id2) * (replyASC ? 1 : -1);
    }

    private int sortLength(final Object obj1, final Object obj2, boolean replyASC) {

        if (obj1.getClass() == DB_Folder.class) {
            if (obj2.getClass() == DB_Folder.class) {
                return sortAlpha(obj1, obj2, true);
            }
            return -1;
        }
        if (obj2.getClass() == DB_Folder.class) {
            return 1;
        }

        final long id1 = getLengthFromObj(obj1);
        final long id2 = getLengthFromObj(obj2);

        return Long.compare(id1, id2) * (replyASC ? 1 : -1);
    }

    /**
     * Tracks and POIs use their IGN id when it is positive and fall back to the local id. A
     * favorite always uses its IGN id, and an unknown type gets -1.
     */
    private long getIDFromObj(final Object obj) {

        if (obj.getClass() == DB_Track.class) {
            final DB_Track track = (DB_Track) obj;
            return (track.getIgnid() > 0 ? track.getIgnid() : track.getId());
        } else if (obj.getClass() == DB_Favorite.class) {
            final DB_Favorite fav = (DB_Favorite) obj;
            return fav.getIgn_id();
        } else if (obj.getClass() == DB_Folder.class) {
            final DB_Folder folder = (DB_Folder) obj;
            return folder.getId();
        } else if (obj.getClass() == DB_Poi.class) {
            final DB_Poi poi = (DB_Poi) obj;
            return (poi.getIgn_id() > 0 ? poi.getIgn_id() : poi.getId());
        }
        return -1;
    }

    /**
     * Lengths are scaled to a long so they can be compared with Long.compare.
     */
    private long getLengthFromObj(final Object obj) {

        if (obj.getClass() == DB_Track.class) {
            final DB_Track track = (DB_Track) obj;
            // The multiply-then-cast keeps six decimals and truncates the rest, so a distance of
            // 12.3456789 becomes 12345678.
            return (long) (track.getDistance() * 1000000);
        } else if (obj.getClass() == DB_Favorite.class) {
            final DB_Favorite fav = (DB_Favorite) obj;
            final Gson gson = new Gson();
            SearchResult.object_info info = gson.fromJson(fav.getObjInfo(), SearchResult.object_info.class);
            if (info == null) {
                return -1;
            }
            return (long) (info.Length() * 1000000);
        } else if (obj.getClass() == DB_Folder.class) {
            final DB_Folder folder = (DB_Folder) obj;
            return folder.getId();
        } else if (obj.getClass() == DB_Poi.class) {
            // POIs have no length, so in ascending mode they sort before every track or favorite
            // with a non-negative length.
            return -1;
        }
        return -1;
    }
}
