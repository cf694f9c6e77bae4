/*
 * Serves swisstopo colour pixel-map tiles in web mercator as 256x256 JPEG URLs for zooms 2 to 19,
 * cacheable at every zoom. Below zoom 8 it hands tiles to an IGN plan provider, and its legend
 * uses that provider's legend over the same range.
 */
package lanmelia.ignrando.TileProviders.Topo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.IGN.IGN_PlanV2;

public class Swiss extends BasicTileProvider {

    /**
     * Built once when the object is created; getAlternateProvider returns this same object for
     * every low-zoom tile.
     */
    private BasicTileProvider lowZoomprovider=new IGN_PlanV2().Init();

    public Swiss()
    {
        super(256,256,false);
    }

    @Override
    public BasicTileProvider getAlternateProvider(int x,int zoom,int y,int forced)
    {
        // Only the zoom decides: x, y and forced are ignored, and null from zoom 8 up means this
        // provider serves the tile itself.
        if(zoom<8) return lowZoomprovider;
        return null;
    }
    @Override
    public int getMapID() {
        if(isHighRes()) return 1050;
        return 50;
    }

    @Override
    public boolean supportsCaching(int zoom) {
        return true;
    }

    @Override
    public boolean isSupported() {
        return true;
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
    public URL getTileUrl(int x,int y,int z) {
        // The path order is z/x/y, so z=10, x=533, y=360 gives .../3857/10/533/360.jpeg; Locale.US
        // keeps the digits ASCII.
        String url = String.format(Locale.US,"https://wmts10.geo.admin.ch/1.0.0/ch.swisstopo.pixelkarte-farbe/default/current/3857/%d/%d/%d.jpeg", z, x, y );
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int getNameID() {
        return R.string.map_name_swiss;
    }

    @Override
    public int getLegendId(double zoom) {
        // Zoom is a double, so 12.5 picks the z12 legend; the swisstopo bands are [8,12), [12,13),
        // [13,14), [14,15) and 15 up.
        if (zoom<8) return R.drawable.legend_planignv2_1_7;
        else if (zoom<12) return R.drawable.swisstopo_legend_z7_z11;
        else if (zoom<13) return R.drawable.swisstopo_legend_z12;
        else if (zoom<14) return R.drawable.swisstopo_legend_z13;
        else if (zoom<15) return R.drawable.swisstopo_legend_z14;
        else return R.drawable.swisstopo_legend_z15_z19;
    }

    @Override
    public int getLicenceImageID() {
        return 0;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_swiss;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_swiss;
    }



}
