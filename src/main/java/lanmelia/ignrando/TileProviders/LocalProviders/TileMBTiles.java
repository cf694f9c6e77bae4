/*
 * Serves tiles for a local layer by reading bytes from a database file through the shared
 * MBTilesWrapper. It uses 256-pixel tiles and zooms 2 to 19, caches at every zoom, and gives no
 * tile URL.
 */
package lanmelia.ignrando.TileProviders.LocalProviders;

import java.net.URL;

import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.mapbox.MBTilesWrapper;

public class TileMBTiles extends BasicTileProvider {

	public TileMBTiles(String base, String prefLyrID) {
		   super(256, 256, false);
		database = base;
        // Integer.parseInt throws NumberFormatException if the id is not a plain integer.
        lyrID = Integer.parseInt(prefLyrID);
	}
        
	String database;

    /**
     * Overwritten by the constructor, since field initializers run before its body.
     */
    int lyrID = 0;
   	/**
   	 * E.g. id 0 gives 3001, and id 5 gives 3006.
   	 */
   	@Override
	public int getMapID() {
        return lyrID + 3001;
	}


    @Override
    public boolean supportsCaching(int zoom) {
        return true;
    }

    @Override
    public int getLegendId(double zoom) {
        return -1;
    }

    @Override
    public int getMinZoom() {
        return 2;
    }

    @Override
    public int getMaxZoom() {
        return 19;
    }

    @Override
    public int getNameID() {
        return -1;
    }

    /**
     * Bytes come from the database path given at construction, with the coordinates passed in x,
     * y, zoom order.
     */
    @Override
    public byte[] getTileBytes(int x, int y, int zoom) {
        return MBTilesWrapper.getInstance().getTile(database ,x,y,zoom);
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        return null;
    }

    @Override
    public int getPreviewImageID() {
        return -1;
    }

    @Override
    public int getLicenceNameID() {
        return -1;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getLicenceImageID() {
        return 0;
    }


    @Override
    public boolean isLocalProvider() {
        return true;
    }
}
