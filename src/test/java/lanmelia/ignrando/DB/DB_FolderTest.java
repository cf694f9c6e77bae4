package lanmelia.ignrando.DB;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DB_FolderTest {

    /**
     * A KML import makes its track and point folders, then a sub-folder of each for every named
     * container, usually within one millisecond; a repeated id loses the folder row.
     */
    @Test
    public void foldersMadeInARowGetDistinctIds() {
        DB_Folder tracks = new DB_Folder("import", 3, -1);
        DB_Folder pois = new DB_Folder("import", 12, -1);
        DB_Folder subPois = new DB_Folder("Ridge", 12, pois.getId());
        DB_Folder subTracks = new DB_Folder("Ridge", 3, tracks.getId());

        assertEquals(4, new HashSet<>(Arrays.asList(tracks.getId(), pois.getId(), subPois.getId(), subTracks.getId())).size());
    }
}
