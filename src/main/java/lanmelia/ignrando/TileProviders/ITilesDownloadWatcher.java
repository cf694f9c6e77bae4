/*
 * Callback contract that receives a map id and x, y, z tile coordinates.
 */
package lanmelia.ignrando.TileProviders;

public interface ITilesDownloadWatcher {
    void TileDownloaded(int mapid, int x, int y, int z);
}
