/*
 * Serves map tiles to the local tile server. tileproxy reads x, y, z and a type key from the
 * request map, picks a numbered provider from BasicTileProvider.getTileProvider or builds an
 * MBTiles or GeoPackage provider from file parameters, then downloads the tile through it. tile
 * ignores its input and returns the shared static buffer.
 */
package meltenex.queryfiles;

import android.util.Log;

import java.util.HashMap;

import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.LocalProviders.TileGeoPackage;
import lanmelia.ignrando.TileProviders.LocalProviders.TileMBTiles;

// Functions exposed to the local tile server.
public class MelteNex {
    /**
     * Static, so every instance and every call to tile share this one array, which stays null
     * until something assigns it.
     */
    public static byte[] btsTest;

    public byte[] tile (HashMap variables) {
        return btsTest;
    }

    // Picks a tile provider from the "type" parameter and returns the requested tile, or null.
    public byte[] tileproxy(HashMap variables) {
        // x, y and z must each be present and parse as an int. A missing key throws
        // NullPointerException and a non-numeric value throws NumberFormatException, both outside
        // the try block, so they reach the caller.
        String sx = variables.get("x").toString();
        String sy = variables.get("y").toString();
        String sz = variables.get("z").toString();
        int x = Integer.parseInt(sx);
        int y = Integer.parseInt(sy);
        int z = Integer.parseInt(sz);
        // "type" must be present too. A value that matches no case leaves tileServer null, and the
        // method returns null.
        String strTileServer= variables.get("type").toString();
        BasicTileProvider tileServer=null;
        switch (strTileServer){
            case "aerial": tileServer=BasicTileProvider.getTileProvider(3,false); break;
            case "plan": tileServer=BasicTileProvider.getTileProvider(8,false); break;
            case "parcelles": tileServer=BasicTileProvider.getTileProvider(11,false); break;
            case "cartes": tileServer=BasicTileProvider.getTileProvider(1,false); break;
            case "cartes1950": tileServer=BasicTileProvider.getTileProvider(9,false); break;
            case "top25": tileServer=BasicTileProvider.getTileProvider(2,false); break;
            case "scan": tileServer=BasicTileProvider.getTileProvider(4,false); break;
            case "slopes": tileServer=BasicTileProvider.getTileProvider(6,false); break;
            case "roads": tileServer=BasicTileProvider.getTileProvider(7,false); break;
            case "spain": tileServer=BasicTileProvider.getTileProvider(12,false); break;
            case "drones": tileServer=BasicTileProvider.getTileProvider(13,false); break;
            case "dfci": tileServer=BasicTileProvider.getTileProvider(14,false); break;
            case "swiss": tileServer=BasicTileProvider.getTileProvider(50,false); break;
            case "outdoor": tileServer=BasicTileProvider.getTileProvider(101,false); break;
            case "cyclemap": tileServer=BasicTileProvider.getTileProvider(102,false); break;
            case "pistes": tileServer=BasicTileProvider.getTileProvider(103,false); break;
            case "icao": tileServer=BasicTileProvider.getTileProvider(5,false); break;
            case "millitary1866": tileServer=BasicTileProvider.getTileProvider(10,false); break;
            case "mbtiles":
                // mbtiles requires the "db" and "id" keys, and geopackage also requires "lyr". A
                // missing key throws before any provider is built.
                String mbtiles = variables.get("db").toString();
                String mbtilesid = variables.get("id").toString();
                tileServer=new TileMBTiles(mbtiles, mbtilesid);
                break;
            case "geopackage":
                String gpkg = variables.get("db").toString();
                String gpkglyr = variables.get("lyr").toString();
                String gpkgid = variables.get("id").toString();
                tileServer=new TileGeoPackage(gpkg, gpkglyr, gpkgid);
                break;
        }

        // Exceptions from the download are printed and swallowed, so the caller gets null just as
        // for an unknown type.
        if (tileServer!=null) {
            try {
                Log.d("TileServer", String.format("REQUEST:%d,%d,%d",x,y,z));
                return tileServer.DownloadTileServer(x,y,z);
            }
            catch (Exception ex){ex.printStackTrace();}
        }
        return null;
    }

}
