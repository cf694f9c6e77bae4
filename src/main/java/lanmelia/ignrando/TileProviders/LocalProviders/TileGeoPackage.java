/*
 * Describes a local tile layer by database path, layer name and numeric layer id, with 256-pixel
 * tiles and zooms 2 to 19. It caches at every zoom and reports -1 for its name, legend, preview
 * and licence-name ids.
 */
package lanmelia.ignrando.TileProviders.LocalProviders;

import java.net.URL;

import lanmelia.ignrando.TileProviders.BasicTileProvider;

public class TileGeoPackage extends BasicTileProvider {

	public TileGeoPackage(String base, String namelyrID, String prefLyrID) {
        super(256, 256, false);
		database = base;
		layerName = namelyrID;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric id.
        lyrID = Integer.parseInt(prefLyrID);
	}
        
	String database,layerName;
	/**
	 * This initializer runs before the constructor body, so the parsed id replaces the 0.
	 */
	int lyrID = 0;

    @Override
    public boolean supportsCaching(int zoom) {
        return true;
    }

    @Override
    public int getMapID() {
        // Moves local ids into their own range; e.g. id 3 gives 2004.
        return lyrID + 2001;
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

    @Override
    public byte[] getTileBytes(int x, int y, int zoom) {
        return null;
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
