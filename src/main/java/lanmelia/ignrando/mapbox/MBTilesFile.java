/*
 * Opens one MBTiles SQLite file through SQLiteOpenHelper and, during construction, copies its
 * metadata rows into fields. Those fields keep their defaults when a key is absent. getTile then
 * reads single tile blobs, turning the map's XYZ row into the TMS row stored in the file. The
 * create, upgrade and downgrade hooks are empty, so no table is ever created or migrated here.
 */
package lanmelia.ignrando.mapbox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MBTilesFile extends SQLiteOpenHelper {

    public static final String TABLE_METADATA = "metadata";
    public static final String TABLE_TILES = "tiles";

    public static final String FIELD_METADATA_NAME = "name";
    public static final String FIELD_METADATA_VALUE = "value";

    public static final String FIELD_TILES_X = "tile_column";
    public static final String FIELD_TILES_Y = "tile_row";
    public static final String FIELD_TILES_Z = "zoom_level";
    public static final String FIELD_TILES_DATA = "tile_data";

    /**
     * These are the defaults used when the metadata lacks the matching key.
     */
    String format = "png";
    String type = "overlay";

    int minZoom = 0;
    int maxZoom = 18;
    /**
     * The ±85.0511287798 latitudes are the Web Mercator limit; together with the ±180 longitudes
     * they describe the whole world.
     */
    double minLat = -85.0511287798;
    double minLng = -180;
    double maxLat = 85.0511287798;
    double maxLng = 180;

    /**
     * The name is given to SQLiteOpenHelper as the database file, and metadata is read at once.
     * Construction therefore opens the file and fails with any exception that readMetaData
     * rethrows.
     */
    public MBTilesFile(Context context, String name) {
        super(context, name, null, 1);
        Init();
    }

    public String getFormat() { return format; }
    public final String[] ImageFormats = { "jpg", "png", "webp" };
    /**
     * Case-insensitive exact match against ImageFormats: "PNG" gives true, while "pbf" gives
     * false.
     */
    public boolean isImageFormat()
    {
        String formatLow = format.toLowerCase();

        for (String imgFormat: ImageFormats) {
            if(formatLow.compareTo(imgFormat) == 0)
                return true;
        }
        return false;
    }
    public String getType() { return type; }
    public int getMinZoom() { return minZoom; }
    public int getMaxZoom() { return maxZoom; }
    public double getMinLat() { return minLat; }
    public double getMinLng() { return minLng; }
    public double getMaxLat() { return maxLat; }
    public double getMaxLng() { return maxLng; }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    public void Init() {
        readMetaData();
    }

    /**
     * Keys are matched case-sensitively, and unknown keys are ignored. A RuntimeException inside
     * the loop, such as a NumberFormatException from a bad zoom or a short bounds list, closes the
     * cursor and the helper before it is rethrown.
     */
    private void readMetaData() {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor metaCursor = database.query(TABLE_METADATA, new String[] {FIELD_METADATA_NAME, FIELD_METADATA_VALUE}, null, null, null, null, null, null);
        try {
        if ((metaCursor != null) && (metaCursor.moveToFirst())) {
            do {
                String key = metaCursor.getString(0);
                String val = metaCursor.getString(1);

                if(key.equals("format")) {
                    format = val;
                } else if(key.equals("type")) {
                    type = val;
                } else if(key.equals("minzoom")) {
                    minZoom = Integer.parseInt(val);
                } else if(key.equals("maxzoom")) {
                    maxZoom = Integer.parseInt(val);
                } else if(key.equals("bounds")) {
                    // bounds are: west, south, east, north
                    String[] bbox = val.split(",");
                    minLng = Double.parseDouble(bbox[0]);
                    minLat = Double.parseDouble(bbox[1]);
                    maxLng = Double.parseDouble(bbox[2]);
                    maxLat = Double.parseDouble(bbox[3]);
                }
            } while (metaCursor.moveToNext());
            metaCursor.close();
        } else {
            if(metaCursor != null)
                metaCursor.close();
        }
        } catch (RuntimeException e) {
            if(metaCursor != null)
                metaCursor.close();
            close();
            throw e;
        }
}

    /**
     * Returns the tile blob, or null when no row matches or the query throws. Rows are flipped to
     * TMS, which counts from the south: at z=2 there are 4 rows, so XYZ y=0 becomes ty=3 and y=3
     * becomes ty=0.
     */
    public byte[] getTile(int x, int y, int z) {
        SQLiteDatabase database = this.getReadableDatabase();
        // CONVERT A XYZ Y-COORD TO TMS Y-COORD!
        int ty = ((int) Math.pow(2, z)) - 1 - y;

        try {
            // Matches column, TMS row and zoom through bound arguments and limits the result to
            // one row.
            final Cursor cursor = database.query(TABLE_TILES, new String[] { FIELD_TILES_DATA }, FIELD_TILES_X + "=? AND " + FIELD_TILES_Y + "=? AND " + FIELD_TILES_Z + "=?",
                    new String[] { Integer.toString(x), Integer.toString(ty), Integer.toString(z) }, null, null, null, "1");
            if ((cursor != null) && (cursor.moveToFirst())){
                byte[] image = cursor.getBlob(0);
                cursor.close();
                Log.d("TileMBTiles", " z=" + z + " x=" + x + " y=" + ty + " found " + image.length);
                return image;
            } else {
                if(cursor != null)
                    cursor.close();
            }
            Log.d("TileMBTiles", " z=" + z + " x=" + x + " y=" + ty + " not found");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
