/*
 * Moves map tiles from the shared tiles table into one table per download on a background thread,
 * then refreshes each download's size count and the lookup data. The callback runs on that thread
 * and receives false if any step threw.
 */
package lanmelia.ignrando.DB;

import android.database.sqlite.SQLiteDatabase;

public class UpgradeDBTiles {
    public interface IOperationCompleted {
        void OnCompleted(boolean success);
    }

    public static void UpgradeDownloads(IOperationCompleted onCompleted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;

                try {

                    DB_MapDownload[] dnlds = DB_MapDownload.getDnlds();

                    if(dnlds != null && dnlds.length > 0) {
                        for (DB_MapDownload dnld : dnlds) {
                            MoveDnldID(dnld.getId());
                            DB_MapDownload.updateSizeCount(dnld.getId());
                        }
                    }
                    DBMapDownloadsLookup.Init();
                    result = true;

                } catch (Exception ignored) {
                }

                onCompleted.OnCompleted(result);
            }
        }).start();

    }

    public static void MoveDnldID(long dnldId) {
        SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
        DB_Tile.CREATE_Table(db, dnldId);
        // SELECT * requires the per-download table to have the same columns, in the same order, as
        // tiles. The copy runs before the delete, so a failing copy throws before any tile is
        // removed.
        db.execSQL("INSERT INTO " + DB_Tile.Table_Name(dnldId) + " SELECT * FROM tiles WHERE dnld_id = " + dnldId);
        db.execSQL("DELETE FROM tiles WHERE dnld_id = " + dnldId);
    }
}
