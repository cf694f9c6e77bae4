/*
 * Describes one selectable map layer and carries its display and download state: selection,
 * opacity, fade-in, the high-resolution flag, progress counters and a free tag object. The stored
 * ID is the base layer ID. getMapTypeID adds 1000 while highRes is set, and the static
 * MapBoxLayerName removes that offset with a modulo, so either form maps to the same layer name.
 * The thread counter and the progress increment are synchronized on the instance, so worker
 * threads can update them while other code reads through the plain getters.
 */
package lanmelia.ignrando.objects;

import lanmelia.ignrando.TileProviders.MapTypes;

public class MapTypeDescriptor {


    /**
     * Base layer ID as passed to the constructor; the high-resolution variant is derived from it
     * on each call rather than stored.
     */
    int mapTypeID;
    String mapName;
    boolean selected=false;
    int oppacity=0;
    boolean downloading=false;
    int downloadTotal=1;
    int downloadProgrss=0;
    boolean fadeIn = false;
    /**
     * Defaults to true, so a new descriptor reports the offset ID until setHighRes(false) is
     * called.
     */
    boolean highRes=true;
    Object tag=null;
    private boolean abortDownload=false;
    private int activeThreads = 0;
    public MapTypeDescriptor(int mapTypeID, String mapName){
        this.mapTypeID = mapTypeID;
        this.mapName = mapName;
    }
    public MapTypeDescriptor(int mapTypeID, String mapName,boolean selected){
        this.mapTypeID = mapTypeID;
        this.mapName = mapName;
        this.selected = selected;

    }


    /**
     * Returns the base ID plus 1000 in high-resolution mode and the base ID otherwise; e.g. base 7
     * gives 1007 or 7. Either result can be passed to MapBoxLayerName.
     */
    public int getMapTypeID() {
        if(highRes){
            return mapTypeID + 1000;
        }
        return  this.mapTypeID;
    }



    public String getMapName() {
        return mapName;
    }


    public void setMapName(String mapName) {
        this.mapName = mapName;
    }



    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOppacity() {
        return oppacity;
    }


    public void setOppacity(int oppacity) {
        this.oppacity = oppacity;
    }


    public boolean isDownloading() {
        return downloading;
    }


    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }


    public int getDownloadTotal() {
        return downloadTotal;
    }


    public void setDownloadTotal(int downloadTotal) {
        this.downloadTotal = downloadTotal;
    }


    public int getDownloadProgrss() {
        return downloadProgrss;
    }


    public void setDownloadProgrss(int downloadProgrss) {
        this.downloadProgrss = downloadProgrss;
    }




    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn){
        this.fadeIn = fadeIn;
    }
    public boolean isHighRes() {
        return highRes;
    }

    public void setHighRes(boolean highRes) {
        this.highRes = highRes;
    }

    private void AbortDownload(){
        abortDownload = true;
    }

    /**
     * Counts worker threads up or down under the instance lock, so concurrent additions and
     * removals are not lost; the value is the number of additions minus removals.
     */
    synchronized void threadAddedRemoved (boolean added){
        this.activeThreads += added ? 1 : -1;

    }

    synchronized int getActiveThreads(){
        return this.activeThreads;
    }

    /**
     * Increments the progress counter under the same lock as the thread counter, so concurrent
     * workers each add exactly one.
     */
    synchronized void IncrementDownload(){
        int remainder = ++downloadProgrss % 5;
    }

    /**
     * Maps a layer ID to its layer name after taking it modulo 1000, so the high-resolution form
     * from getMapTypeID reaches the same case; e.g. 7 and 1007 select the same branch. An ID that
     * matches no case yields an empty string.
     */
    public static String MapBoxLayerName(int mapTypeID){

        switch ((mapTypeID % 1000)){
            case MapTypes.IGN_CARTES:
                return "ign_cartes";
            case MapTypes.IGN_TOP25:
                return "ign_top25";
            case MapTypes.IGN_AERIAL_PHOTOS:
                return "ign_aerial";
            case MapTypes.IGN_SCAN_EXPRESS:
                return "ign_scan";
            case MapTypes.IGN_ICAO_AERONAUTICAL:
                return "ign_icao";
            case MapTypes.IGN_SLOPES_30:
                return "ign_slopes";
            case MapTypes.IGN_ROADS_PATHS:
                return "ign_roads";
            case MapTypes.IGN_PLAN:
                return "ign_plan";
            case MapTypes.IGN_CARTES_1950:
                return "ign_cartes1950";
            case MapTypes.IGN_MILITARY_1866:
                return "ign_millitary1866";
            case  MapTypes.IGN_PARCELLES:
                return "ign_parcelles";
            case MapTypes.IGN_SPAIN:
                return "ign_spain";
            case MapTypes.IGN_DRONES:
                return "ign_drones";
            case MapTypes.IGN_DFCI:
                return "ign_dfci";

            case MapTypes.GSM_COVER2:
                return "gsm_cover_layer2";
            case MapTypes.GSM_COVER:
                return "gsm_cover_layer";
            case MapTypes.WINTER_TRAILS:
                return "winter_routes_layer";

            case MapTypes.TOPO_SWISS:
                return "ign_swiss";

            case MapTypes.OSM_OUTDOOR:
                return "osm_outdoor";
            case MapTypes.OSM_CYCLEMAP:
                return "osm_cyclemap";
            case MapTypes.OSM_PISTES:
                return "osm_pistes";
        }
        return "";
    }



}
