/*
 * Integer ids for each map type and string ids for overlay layers, shared across the tile code.
 * The integer ranges matter elsewhere: IGNServerMonitor uses the remainder of an id divided by 200
 * to decide which downloads it times.
 */
package lanmelia.ignrando.TileProviders;

public class MapTypes {
    //IGN Tiles less then 3 digits
    public static final int IGN_CARTES  = 1;
    public static final int IGN_TOP25       = 2;
    public static final int IGN_AERIAL_PHOTOS = 3;
    public static final int IGN_SCAN_EXPRESS = 4;
    public static final int IGN_ICAO_AERONAUTICAL = 5;
    public static final int IGN_SLOPES_30= 6;
    public static final int IGN_ROADS_PATHS = 7;
    public static final int IGN_PLAN = 8;
    public static final int IGN_CARTES_1950 = 9;
    public static final int IGN_MILITARY_1866 = 10;
    public static final int IGN_PARCELLES = 11;
    public static final int IGN_SPAIN         = 12;
    public static final int IGN_DRONES = 13;
    public static final int IGN_DFCI = 14;

    /**
     * Non-IGN ids starting at 50 still leave a remainder below 100 when divided by 200, so their
     * timings are recorded.
     */
    public static final int TOPO_SWISS = 50;
    public static final int GSM_COVER = 51;
    public static final int GSM_COVER2 = 52;
    public static final int WINTER_TRAILS = 53;


    /**
     * High-resolution ids are the base id plus 1000 (IGN_PLAN 8 becomes IGN_PLAN_HR 1008); 1000 is
     * a multiple of 200, so each pair gives the same remainder.
     */
    public static final int IGN_CARTES_HR  = 1001;
    public static final int IGN_TOP25_HR       = 1002;
    public static final int IGN_AERIAL_PHOTOS_HR = 1003;
    public static final int IGN_SCAN_EXPRESS_HR = 1004;
    public static final int IGN_ICAO_AERONAUTICAL_HR = 1005;
    public static final int IGN_SLOPES_30_HR= 1006;
    public static final int IGN_ROADS_PATHS_HR = 1007;
    public static final int IGN_PLAN_HR = 1008;
    public static final int IGN_CARTES_1950_HR = 1009;
    public static final int IGN_MILITARY_1866_HR = 1010;
    public static final int IGN_PARCELLES_HR = 1011;
    public static final int IGN_SPAIN_HR         = 1012;
    public static final int IGN_DRONES_HR = 1013;
    public static final int IGN_DFCI_HR = 1014;

    public static final int TOPO_SWISS_HR = 1050;


    //OpenStreetMap > 100
    public static final int OSM_OUTDOOR = 101;
    public static final int OSM_CYCLEMAP = 102;
    public static final int OSM_PISTES = 103;
    /**
     * 1101 to 1103 leave 101 to 103 after division by 200, the band IGNServerMonitor skips, just
     * like 101 to 103.
     */
    public static final int OSM_OUTDOOR_HR = 1101;
    public static final int OSM_CYCLEMAP_HR = 1102;
    public static final int OSM_PISTES_HR = 1103;

    /**
     * 2001 and 3001 both leave a remainder of 1 after division by 200, so that filter does not
     * skip them.
     */
    public static final int GEO_PACKAGE_BASE = 2001;
    public static final int MB_TILES_BASE = 3001;

    /**
     * Layer keys are strings, separate from the integer map ids above.
     */
    final static public String IGN_PRS_LAYER = "prs_fr_layer";
    final static public String GSM_COVER_LAYER = "gsm_cover_layer";
    final static public String GSM_COVER_LAYER2 = "gsm_cover_layer2";
    final static public String IGN_PROHIBIT_LAYER = "photo_prohibit_layer";
    final static public String IGN_PROHIBIT_LAYER_BORDER = "photo_prohibit_layer_borders";
    final static public String IGN_PROHIBIT_LAYER_LABELS = "photo_prohibit_layer_labels";
    final static public String IGN_APICARTO_LAYER = "apicarto_layer";
    final static public String IGN_APICARTO_LAYER_BORDER = "apicarto_layer_borders";
    final static public String IGN_APICARTO_LAYER_LABELS = "apicarto_layer_labels";
    final static public String IGN_WINTER_ROUTES_LAYER = "winter_routes_layer";
}
