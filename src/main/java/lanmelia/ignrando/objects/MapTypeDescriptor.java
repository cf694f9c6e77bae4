package lanmelia.ignrando.objects;

/**
 * Describes one selectable map layer. It holds the layer's on-screen opacity, selection, download
 * progress and fade-in state.
 */
public class MapTypeDescriptor {


    int mapTypeID;
    String mapName;
    boolean selected=false;
    int oppacity=0;
    boolean downloading=false;
    int downloadTotal=1;
    int downloadProgrss=0;
    boolean fadeIn = false;
    boolean highRes=true;
    Object tag=null;
    /**
     * Only AbortDownload sets this flag, and nothing shown reads it.
     */
    private boolean abortDownload=false;
    /**
     * Counts download workers. Change it only through the synchronized threadAddedRemoved, and
     * pair each added call with a removed call.
     */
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
     * highRes starts as true, so by default this returns the ID plus 1000. For example, type 3 is
     * reported as 1003.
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

    synchronized void threadAddedRemoved (boolean added){
        this.activeThreads += added ? 1 : -1;

    }

    synchronized int getActiveThreads(){
        return this.activeThreads;
    }

    synchronized void IncrementDownload(){
        int remainder = ++downloadProgrss % 5;
    }

    /**
     * The layer name depends only on mapTypeID % 1000, so 3 and 1003 both map to "ign_aerial". IDs
     * not listed here, and negative IDs, return "".
     */
    public static String MapBoxLayerName(int mapTypeID){

        switch ((mapTypeID % 1000)){
            case 1:
                return "ign_cartes";
            case 2:
                return "ign_top25";
            case 3:
                return "ign_aerial";
            case 4:
                return "ign_scan";
            case 5:
                return "ign_icao";
            case 6:
                return "ign_slopes";
            case 7:
                return "ign_roads";
            case 8:
                return "ign_plan";
            case 9:
                return "ign_cartes1950";
            case 10:
                return "ign_millitary1866";
            case  11:
                return "ign_parcelles";
            case 12:
                return "ign_spain";
            case 13:
                return "ign_drones";
            case 14:
                return "ign_dfci";

            case 52:
                return "gsm_cover_layer2";
            case 51:
                return "gsm_cover_layer";
            case 53:
                return "winter_routes_layer";

            case 50:
                return "ign_swiss";

            case 101:
                return "osm_outdoor";
            case 102:
                return "osm_cyclemap";
            case 103:
                return "osm_pistes";
        }
        return "";
    }



}
