/*
 * Exercises the static storage calls of map download groups against the app database. Groups are
 * inserted, read back by id, listed by download type, given size totals from their member
 * downloads, and deleted. group() builds an unsaved group from a name and a type. download()
 * inserts a member record whose group id ties it to a group. Tests call insertDnld first, because
 * its returned id is what the member downloads and the later lookups use.
 */
package lanmelia.ignrando.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Download groups as MapDownload stores them and DownloadMapService completes or drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class DB_MapDownload_GroupTest {

    @Test
    public void aSavedAreaIsReadBackWithTheTotalsOfItsDownloads() {
        DB_MapDownload_Group grp = group("Vercors", 100);
        grp.setNorth(45.2);
        grp.setSouth(44.9);
        grp.setWest(5.3);
        grp.setEast(5.6);
        long id = DB_MapDownload_Group.insertDnld(grp);
        download(id, 1000);
        download(id, 500);
        // id + 1000 points at another group, so its size 7 must stay out of the total: the
        // expected size is 1000 + 500 = 1500.
        download(id + 1000, 7);

        // The stored totals are recomputed only by this call, so the read-back must come after it.
        DB_MapDownload_Group.updateSizeCount(id);

        DB_MapDownload_Group read = DB_MapDownload_Group.getByID(id);
        assertEquals("Vercors", read.getName());
        assertEquals("45.2 44.9 5.3 5.6", read.getNorth() + " " + read.getSouth() + " " + read.getWest() + " " + read.getEast());
        assertEquals(1500, read.getSize());
        // Super zoom is never set here, so the stored group must read it back as false.
        assertFalse(read.getSuperZoom());
    }

    @Test
    public void areasAndRoutesAreListedApart() {
        // The assertions below expect types 0 and 100 in the list for 0 and types 1 and 101 in the
        // list for 1, with neither list holding the other's groups.
        long area = DB_MapDownload_Group.insertDnld(group("area", 0));
        long areaNoZoom = DB_MapDownload_Group.insertDnld(group("area 16", 100));
        long route = DB_MapDownload_Group.insertDnld(group("route", 1));
        long routeNoZoom = DB_MapDownload_Group.insertDnld(group("route 16", 101));

        List<Long> areas = ids(DB_MapDownload_Group.getDnlds(0));
        List<Long> routes = ids(DB_MapDownload_Group.getDnlds(1));
        assertTrue(areas.contains(area) && areas.contains(areaNoZoom));
        assertFalse(areas.contains(route) || areas.contains(routeNoZoom));
        assertTrue(routes.contains(route) && routes.contains(routeNoZoom));
        assertFalse(routes.contains(area) || routes.contains(areaNoZoom));
    }

    @Test
    public void deletingAGroupDeletesItsDownloads() {
        long id = DB_MapDownload_Group.insertDnld(group("Chartreuse", 0));
        download(id, 10);

        DB_MapDownload_Group.getByID(id).deleteDnld();

        assertNull(DB_MapDownload_Group.getByID(id));
        // The test expects null here, not an empty array, once the group's only download is gone.
        assertNull(DB_MapDownload.getDnldsOfGroup(id));
    }

    private static DB_MapDownload_Group group(String name, int type) {
        DB_MapDownload_Group grp = new DB_MapDownload_Group();
        grp.setName(name);
        grp.setDnldType(type);
        return grp;
    }

    private static void download(long group, long size) {
        DB_MapDownload dnld = new DB_MapDownload();
        dnld.setName("map");
        dnld.setMapId(8);
        dnld.setSize(size);
        dnld.setDnldGroup(group);
        DB_MapDownload.insertDnld(dnld);
    }

    private static List<Long> ids(DB_MapDownload_Group[] grps) {
        List<Long> ids = new ArrayList<>();
        // A null array from getDnlds is treated as an empty list.
        if (grps != null)
            for (DB_MapDownload_Group g : grps)
                ids.add((long) g.getId());
        return ids;
    }
}
