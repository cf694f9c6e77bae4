/*
 * Keeps one lazily created, process-wide instance that caches MBTilesFile helpers by name. It also
 * offers static imports that copy a picked stream into the app's files directory and register the
 * copy as an external map through DB_ExternalMapFile. Tile reads go through getTile by name, so a
 * file must be opened with openDatabase before its tiles can be served. ImportMBTiles closes any
 * cached helper of the same name before overwriting the file, then reopens it to read its
 * metadata.
 */
package lanmelia.ignrando.mapbox;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.maplibre.geojson.BoundingBox;

import lanmelia.ignrando.DB.DB_ExternalMapFile;

public class MBTilesWrapper {

    static MBTilesWrapper _instance = null;
    public static final String MBTILES_EXT = ".mbtiles";

    /**
     * Keyed by the caller's name, not by file path.
     */
    HashMap<String, MBTilesFile> _databases = new HashMap<String, MBTilesFile>();

    public static MBTilesWrapper getInstance() {
        if(_instance == null) {
            _instance = new MBTilesWrapper();
        }
        return _instance;
    }

    /**
     * A cached entry wins: when the name is already present the path is ignored. A new file under
     * the same name therefore needs closeDatabase first.
     */
    public MBTilesFile openDatabase(Context context, String name, String path) {
        if(_databases.containsKey(name)) {
            return _databases.get(name);
        }

        MBTilesFile mbtf = new MBTilesFile(context, path);
        _databases.put(name, mbtf);
        return mbtf;
    }

    public MBTilesFile getDatabase(String name) {
        if(_databases.containsKey(name))
            return _databases.get(name);
        return null;
    }

    /**
     * Closes the helper and drops it from the cache, so getTile for that name returns null until
     * it is reopened.
     */
    public void closeDatabase(String name) {
        if(_databases.containsKey(name)) {
            if(_databases.get(name) != null) {
                _databases.get(name).close();
                _databases.remove(name);
            }
        }
    }

    /**
     * Returns null when the name was never opened or has been closed, as well as when the tile is
     * missing.
     */
    public byte [] getTile(String name, int col, int row, int zoom) {
        MBTilesFile mbtf = getDatabase(name);
        if(mbtf != null) {
            return mbtf.getTile(col, row, zoom);
        }
        return null;
    }

    /**
     * Returns the file's bounds from its metadata (west, south, east, north), or null when copying
     * fails or any later step throws. The stream is read to the end but not closed here, so the
     * caller keeps ownership of it.
     */
    static public BoundingBox ImportMBTiles(Activity act, InputStream is, String filename) {
        BoundingBox bb = null;
        // path/dir/filename.mbtiles -> filename.mbtiles
        filename = filename.substring(filename.lastIndexOf('/') + 1);
        try {
            File importDir = new File(act.getFilesDir()+"/maps_import/", "mbtiles");
            importDir.mkdirs();
            // Must come before the copy, so a cached helper does not outlive the file it reads.
            // openDatabase below then builds a fresh helper that rereads the metadata.
            MBTilesWrapper.getInstance().closeDatabase(filename);

            File destFile = new File(importDir, filename);

            try (FileOutputStream fos = new FileOutputStream(destFile)) {
                // Copies in 64 KiB chunks until read returns -1.
                byte[] buffer = new byte[1 << 16];
                for (int len; (len = is.read(buffer)) != -1; ) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                destFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                destFile = null;
            }

            // A failed copy returns null before any database row is touched.
            if (destFile == null)
                return null;

            // Push new file as external map
            MBTilesFile mbtf = MBTilesWrapper.getInstance().openDatabase(act, filename, destFile.getAbsolutePath());
            // Deleting by file name first keeps one registration per name when a file is imported
            // again.
            DB_ExternalMapFile.delete(filename);
            DB_ExternalMapFile mapFile = new DB_ExternalMapFile();
            mapFile.setFname(filename);
            mapFile.setPath(destFile.getAbsolutePath());
            // For mbtiles files, the tile format from the metadata is stored as the table value.
            mapFile.setTable(mbtf.getFormat());
            mapFile.setTableType("mbtiles");
            mapFile.setFileType("mbtiles");
            DB_ExternalMapFile.insert(mapFile);
            bb = BoundingBox.fromLngLats(mbtf.getMinLng(), mbtf.getMinLat(), mbtf.getMaxLng(), mbtf.getMaxLat());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bb;
    }

    /**
     * Keeps ASCII letters, digits, '.' and '-' and turns every other char into '_', one for one,
     * so the length is preserved. For example, "my map (2).geojson" becomes "my_map__2_.geojson".
     */
    public static String filterFname(String filename) {
        StringBuilder sb = new StringBuilder();
        for(char c : filename.toCharArray()) {
            if((c <= 'z' && c >= 'a')
                    || (c <= 'Z' && c >= 'A')
                    || (c <= '9' && c >= '0')
                    || (c == '.')
                    || (c == '-')) {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }

    /**
     * Registers the copy as a geojson map without parsing it. Success returns an all-zero box,
     * which only signals that the import worked, and failure returns null.
     */
    static public BoundingBox ImportJsonFile(Activity act, InputStream is, String filename) {
        BoundingBox bb = null;
        // path/dir/file name.geojson -> file_name.geojson
        filename = filterFname(filename.substring(filename.lastIndexOf('/') + 1));
        try {
            // Copies go to a json folder separate from the mbtiles imports, so both kinds can
            // share a file name.
            File importDir = new File(act.getFilesDir()+"/maps_import/", "json");
            importDir.mkdirs();

            File destFile = new File(importDir, filename);

            try (FileOutputStream fos = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1 << 16];
                for (int len; (len = is.read(buffer)) != -1; ) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                destFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                destFile = null;
            }

            if (destFile == null)
                return null;

            // Push new file as external map
            MBTilesWrapper.getInstance();
            DB_ExternalMapFile.delete(filename);
            DB_ExternalMapFile mapFile = new DB_ExternalMapFile();
            mapFile.setFname(filename);
            mapFile.setPath(destFile.getAbsolutePath());
            mapFile.setTable("json");
            mapFile.setTableType("geojson");
            mapFile.setFileType("geojson");
            DB_ExternalMapFile.insert(mapFile);
            bb = BoundingBox.fromLngLats(0.0, 0.0, 0.0, 0.0);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bb;
    }
}
