/*
 * Supplies map tile images for a family of tile sources: subclasses give the URL, zoom limits and
 * caching rules, and this class fetches tiles over HTTPS, caches them in the tile database and
 * builds tiles the source lacks. A request first checks the database, then downloads; for zooms
 * beyond the source's limit it crops and enlarges a quarter of the parent tile. In high-resolution
 * mode a tile is instead assembled from its four children one zoom deeper, which can be fetched on
 * a background thread with a registered watcher told when they are ready. Byte arrays of length
 * one or less mean "no image" throughout, as opposed to null for failure. Static state (watchers,
 * listener, API keys) is shared by every provider instance.
 */
package lanmelia.ignrando.TileProviders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Request;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Controllers.ControllersMng;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.DB_Tile;
import lanmelia.ignrando.TileProviders.IGN.IGN_Aerial;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;
import lanmelia.ignrando.TileProviders.IGN.IGN_CartesIGN;
import lanmelia.ignrando.TileProviders.IGN.IGN_Cartes_1950;
import lanmelia.ignrando.TileProviders.IGN.IGN_DFCI_Grid;
import lanmelia.ignrando.TileProviders.IGN.IGN_Drones;
import lanmelia.ignrando.TileProviders.IGN.IGN_Milittary_1866;
import lanmelia.ignrando.TileProviders.IGN.IGN_Oaci;
import lanmelia.ignrando.TileProviders.IGN.IGN_Parcelles;
import lanmelia.ignrando.TileProviders.IGN.IGN_PlanV2;
import lanmelia.ignrando.TileProviders.IGN.IGN_RoadsPaths;
import lanmelia.ignrando.TileProviders.IGN.IGN_ScanExpress;
import lanmelia.ignrando.TileProviders.IGN.IGN_Slopes30;
import lanmelia.ignrando.TileProviders.IGN.IGN_Spain;
import lanmelia.ignrando.TileProviders.IGN.IGN_Top25;
import lanmelia.ignrando.TileProviders.OSM.OSM_CycleMap;
import lanmelia.ignrando.TileProviders.OSM.OSM_Outdoors;
import lanmelia.ignrando.TileProviders.OSM.OSM_Pistes;
import lanmelia.ignrando.TileProviders.Topo.Swiss;
import lanmelia.ignrando.Utils.Network;

public abstract class BasicTileProvider {

    /**
     * Watchers notified when background downloads finish, keyed by an integer id; the
     * high-resolution path looks them up by getMapID().
     */
    private static SparseArray<ITilesDownloadWatcher> tilesWatchers = new SparseArray<>();
    static final String TAG = "BasicTileProvider";
    /**
     * Size of one source tile in pixels; composed high-resolution images are twice this in each
     * direction.
     */
    public final int IMAGE_H;
    public final int IMAGE_W;
    /**
     * Selects the child-composition path in getBytesFromURL instead of fetching the tile directly.
     */
    private final boolean highRes;

    /**
     * Lock objects created on demand by sync(), one per name, shared across all providers.
     */
    private static HashMap<String, Object> syncObjects = new HashMap<>();
    public static final int MAX_ZOOM_FREE = 18;
    public static final int MAX_ZOOM_PAID = 18;
    /**
     * Blank transparent template of 2 × IMAGE_W by 2 × IMAGE_H created by Init(); each composition
     * draws on a copy, and without it the scaling methods return null.
     */
    private Bitmap mBorderTile;
    /**
     * Starts true, so high-resolution tiles are first fetched in the background; each completed
     * download resets it to whether that download took over 2000 ms.
     */
    private boolean slowNetworkDetected = true;
    private long downloadID = -1; //database id of the map download the tiles belong to; -1 when not downloading
    /**
     * A single-byte array, the length the code treats as "no image" (length ≤ 1).
     */
    byte[] btsEmpty = new byte[]{0};

    /**
     * One listener for every provider; it gets permission prompts and load timings.
     */
    private static TileProviderListener _listener;


    /**
     * Registers a watcher for an id, replacing any watcher already stored under it; synchronized
     * with the lookup below so background threads see a consistent array.
     */
    public synchronized static  void addTilesWatcher(int dbID, ITilesDownloadWatcher onTileDownloaded)
    {
        ITilesDownloadWatcher existing = tilesWatchers.get(dbID);
        if(existing != null)  tilesWatchers.delete(dbID);
        tilesWatchers.put(dbID, onTileDownloaded);
    }

    /**
     * Returns null when no watcher is registered for the id; callers pass that null on and skip
     * the notification.
     */
    private synchronized static ITilesDownloadWatcher getTilesWatcher(int dbID)
    {
        return tilesWatchers.get(dbID);
    }

    public static TileProviderListener get_listener() {
        return _listener;
    }

    public static void set_listener(TileProviderListener _listener) {
        BasicTileProvider._listener = _listener;
    }

    /**
     * Callbacks to the app: download approval, benchmark results, per-tile load time and server
     * change notices.
     */
    public static interface TileProviderListener {
        public void ApproveRequiredForDownloadTile(Class<?> cls);
        public void BenchmarkingResult(long tileCount, long benchmarkTime);
        public void OnTileLoaded(long duration);
        public void IGNServerChanged();
    }

    /**
     * Format used when re-encoding composed or over-zoomed tiles; subclasses may return JPEG
     * instead.
     */
    protected Bitmap.CompressFormat ImageFormat()
    {
        return Bitmap.CompressFormat.PNG;
    }

    /**
     *
     * @return database id for downloading map (offline maps)
     */
    public long getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(long downloadID) {
        this.downloadID = downloadID;
    }

    /**
     * The download id tags tiles saved to the database so they can be tied to an offline map
     * download; -1 means ordinary browsing.
     */
    public BasicTileProvider(int downloadID, int WIDTH, int HEIGHT, boolean highRes) {
        this.IMAGE_H = HEIGHT;
        this.IMAGE_W = WIDTH;
        this.highRes = highRes;
        this.downloadID = downloadID;
    }

   public boolean isLocalProvider()
   {
       return false;
   }

    public boolean isHighRes() {
        return highRes;
    }

    /**
     * Standard 256 × 256 tiles, not tied to any download.
     */
    public BasicTileProvider(boolean highRes)
    {
        this(256,256,highRes);
    }

    public BasicTileProvider(int WIDTH, int HEIGHT,boolean highRes) {
        this(-1, WIDTH,HEIGHT,highRes);
    }

    /**
     * Formats the Web Mercator box as "W,S,E,N" with eight decimals; Locale.US keeps the decimal
     * separator a period whatever the device language.
     */
    public static String getWMSBBoxFromTile(int x, int y, int zoom){
        double[] bb = getBBoxFromTile(x,y,zoom);
        return String.format(Locale.US,"%.8f,%.8f,%.8f,%.8f",bb[0],bb[1],bb[2],bb[3]);//W-S-E-N
    }

    /**
     * Returns the tile's Web Mercator bounds in meters as {W, S, E, N}, with x counting eastward
     * from the west edge and y counting southward from the north edge.
     */
    public static double[] getBBoxFromTile(int x, int y, int zoom){

        //half the length of the Web Mercator equator, in meters
        double projLengthEquatore = 2.0037508342789244E07;
        // The divisor is 2^(zoom+8): 256 at zoom 0, 262144 at zoom 10, so the span halves with
        // each zoom level.
        double tileSpanM2 = 1.0259204271508093E10 / (long) Math.pow(2.0, zoom + 8);

        // Tile x = 0 starts at -projLengthEquatore, the western edge of the projection; each step
        // of x adds one span.
        double tileWest = x * tileSpanM2 - projLengthEquatore;
        // Rows count down from the north edge, so the south side of row y is the top of row y+1.
        double tileSouth = projLengthEquatore - (y+1) * tileSpanM2 ;
        double tileEast = (x + 1) * tileSpanM2 - projLengthEquatore;
        double tileNorth = projLengthEquatore - (y) * tileSpanM2;

        return new double[]{tileWest, tileSouth, tileEast, tileNorth};//minx  miny maxx maxy => W-S-E-N
    }

    /**
     * Converts a slippy-map tile to degrees {W, S, E, N}; longitude is linear in x, latitude uses
     * atan(sinh(t)) on the Mercator ordinate. At zoom 0, tile (0,0) gives W = -180, E = 180, N ≈
     * 85.0511, S ≈ -85.0511.
     */
    public static double[] getLLBoxFromTile(int x, int y, int zoom)
    {
        double maxtile = Math.pow(2.0, zoom);
        double nn = Math.PI - (2.0 * Math.PI * y) / maxtile;
        double s = Math.PI - (2.0 * Math.PI * (y + 1)) / maxtile;
        double w = ((x / maxtile) * 360.0) - 180.0;
        // 0.5 × (e^t - e^-t) is sinh(t); nn is the ordinate of the tile's top edge and s that of
        // its bottom edge.
        double n = 180.0 / Math.PI * Math.atan(0.5 * (Math.exp(nn) - Math.exp(-nn)));
        double e = (((x + 1) / maxtile) * 360.0) - 180.0;
        double ss = 180.0 / Math.PI * Math.atan(0.5 * (Math.exp(s) - Math.exp(-s)));

        return new double[]{w,ss,e,n};//W-S-E-N
    }

    /**
     * Must run before any high-resolution composition or over-zoom scaling that uses the template;
     * it is idempotent, and on a failed allocation mBorderTile stays null so those methods return
     * null rather than throwing.
     */
    public synchronized BasicTileProvider Init()
    {
        if(mBorderTile==null) {
            Bitmap b=null;
            try{
                b=Bitmap.createBitmap(IMAGE_W * 2,IMAGE_H*2,Bitmap.Config.ARGB_8888);
            }
            catch (Exception e){
                b=null;
            }

            mBorderTile = b;

        }
        return this;
    }

    /**
     * Builds a plain OkHttp GET request for the URL with no extra headers; subclasses can override
     * to add some.
     */
    public Request getRequest(URL url)
    {
        Request result= new Request.Builder()
                .url(url)
                .build();

        return result;
    }


    /**
     * Composes four child tiles into one image of twice the tile size, each in its quarter; any
     * missing or undecodable quarter is left as the prepared background. Returns null when Init()
     * has not created the template.
     */
    private byte[] getScaledBitmap(byte[] bytesTL, byte[] bytesTR, byte[] bytesBL, byte[] bytesBR) {
        if(mBorderTile == null) return null;

        Bitmap bitmapTL = null, bitmapTR = null, bitmapBL = null, bitmapBR = null;

        // Arrays of length 0 or 1 are "no image" markers and are not decoded.
        if(bytesTL!=null && bytesTL.length>1)
            bitmapTL = BitmapFactory.decodeByteArray(bytesTL, 0, bytesTL.length);
        if(bytesTR!=null && bytesTR.length>1)
            bitmapTR = BitmapFactory.decodeByteArray(bytesTR, 0, bytesTR.length);
        if(bytesBL!=null && bytesBL.length>1)
            bitmapBL = BitmapFactory.decodeByteArray(bytesBL, 0, bytesBL.length);
        if(bytesBR!=null && bytesBR.length>1)
            bitmapBR = BitmapFactory.decodeByteArray(bytesBR, 0, bytesBR.length);

        Bitmap dstImage;
        // Copying under the template's lock keeps concurrent compositions from reading it while
        // another thread copies it.
        synchronized (mBorderTile)
        {
            dstImage = mBorderTile.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas =new Canvas(dstImage);
        Rect dstFinalRect = new Rect(0,0,IMAGE_W*2, IMAGE_H*2);

        //let subclasses prepare the background
        PrepareBitmap(canvas, dstFinalRect);


        // Only the top-left IMAGE_W × IMAGE_H region of each decoded child is drawn.
        Rect rectSrc = new Rect(0,0,IMAGE_W, IMAGE_H);

        Rect rectDst = new Rect(0,0,IMAGE_W, IMAGE_H); //Top left
        if(bitmapTL != null)  canvas.drawBitmap(bitmapTL, rectSrc, rectDst, null);

        rectDst = new Rect(IMAGE_W,0,IMAGE_W*2,IMAGE_H); //Top right
        if(bitmapTR != null)  canvas.drawBitmap(bitmapTR, rectSrc, rectDst, null);

        rectDst = new Rect(0,IMAGE_H,IMAGE_W,IMAGE_H*2); //Bottom left
        if(bitmapBL != null)  canvas.drawBitmap(bitmapBL, rectSrc, rectDst, null);

        rectDst = new Rect(IMAGE_W,IMAGE_H,IMAGE_W*2,IMAGE_H*2); //Bottom right
        if(bitmapBR != null)  canvas.drawBitmap(bitmapBR, rectSrc, rectDst, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Re-encodes the composed image in the provider's format so callers get bytes like a
        // downloaded tile.
        dstImage.compress(ImageFormat(), 100, baos);
        byte[] byteArray = baos.toByteArray();
        // The copy is released right away since only the encoded bytes are returned.
        dstImage.recycle();

        return byteArray;
    }

    /**
     * Single-image variant: draws the source across the top half of the double-size canvas,
     * stretched to twice its width at its original height.
     */
    private byte[] getScaledBitmap(byte[] bytes) {
        if(mBorderTile == null) return null;

        Bitmap bitmap = null;

        if(bytes!=null && bytes.length>1)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        Bitmap dstImage;
        synchronized (mBorderTile)
        {
            dstImage = mBorderTile.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas =new Canvas(dstImage);
        Rect dstFinalRect = new Rect(0,0,IMAGE_W*2, IMAGE_H*2);

        //let subclasses prepare the background
        PrepareBitmap(canvas, dstFinalRect);


        Rect rectSrc = new Rect(0,0,IMAGE_W, IMAGE_H);

        // The destination spans the full double width but only one tile height.
        Rect rectDst = new Rect(0,0,IMAGE_W*2, IMAGE_H);
        if(bitmap != null)  canvas.drawBitmap(bitmap, rectSrc, rectDst, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        dstImage.compress(ImageFormat(), 100, baos);
        byte[] byteArray = baos.toByteArray();
        dstImage.recycle();

        return byteArray;
    }

    /**
     * First call for a name only registers its lock; later calls hold that lock for 100 ms, all
     * inside the global syncObjects lock, so callers of any name are serialized and repeat callers
     * are delayed.
     */
    private void sync(String name) {

        synchronized (syncObjects)
        {
            if(!syncObjects.containsKey(name)) syncObjects.put(name, new Object());
            else {
                Object toSync = syncObjects.get(name);
                synchronized (toSync) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Tries the normal fetch for the current mode and, when it gives nothing usable, falls back to
     * enlarging the parent tile once the zoom is past the fetchable limit.
     */
    byte[] getBytesFromURL(int x, int y, int zoom, boolean noAlternate)
    {
        byte[] result;

        if(highRes)
            result=getBytesFromURLHighRes(x, y, zoom);
        else
            result=getBytesFromURLLowRes(x, y, zoom,false, noAlternate);

        // A usable tile has more than one byte; null or a one-byte marker goes on to the fallback.
        if(result!=null && result.length>1) return result;

        // With getMaxZoom() = 18, high resolution gives min(17, 15) = 15 and low resolution
        // min(18, 16) = 16, so a low-resolution request at zoom 17 that fails is rebuilt from zoom
        // 16.
        int maxZoom=highRes? Math.min(getMaxZoom()-1,15):Math.min(getMaxZoom(),16);
        if (zoom> maxZoom)
            return GetOverZoomImage(x, y, zoom,false, noAlternate);
        return null;
    }

    //builds the tile from the matching quarter of the parent tile, scaled up
    protected byte[] GetOverZoomImage(int x, int y, int zoom, boolean fromServer, boolean noAlternate) {
        // Locates the parent tile one zoom up, fetches it (which can recurse further up), crops
        // the quarter covering this tile and scales it back to full size.
        byte[] btst;
        int xOdd=x % 2;
        boolean isLeft=(xOdd==0);
        // For x = 5: xOdd = 1, so the tile is the right half and the parent column is (5 - 1) / 2
        // = 2.
        int xNext=(x - xOdd)/2;

        int yOdd=y % 2;
        boolean isTop=(yOdd==0);
        int yNext=(y - yOdd)/2;

        if(fromServer)
            btst=DownloadTileServer(xNext, yNext, zoom-1, noAlternate);
        else
            btst=getBytesFromURL(xNext,yNext,zoom-1, noAlternate);
        // A failed parent fetch gives null, while a one-byte "no image" marker is passed through
        // unchanged.
        if(btst==null) return null;
        if(btst.length<=1) return  btst;
        Bitmap bigImage = BitmapFactory.decodeByteArray(btst, 0, btst.length);
        if(bigImage==null) return null;
        // Half the parent's width is used as the side of the square quarter in both directions.
        int height=bigImage.getWidth()/2;

        Bitmap crop=null;
        // Bit 0 means left, bit 1 means top; x = 5, y = 6 gives 0 | 2 = 2, the top-right quarter.
        int mapTile=isLeft?1:0;
        if(isTop) mapTile |=2;
        switch (mapTile) {
            case 0:
                //bottom right
                crop = Bitmap.createBitmap(bigImage, height, height, height, height);
                break;
            case 1:
                //bottom left
                crop = Bitmap.createBitmap(bigImage, 0, height, height, height);
                break;
            case 2:
                //top right
                crop = Bitmap.createBitmap(bigImage, height, 0, height, height);
                break;
            case 3:
                //top left
                crop = Bitmap.createBitmap(bigImage, 0, 0, height, height);
                break;
        }
        bigImage.recycle();
        // Nearest-neighbour scaling (filter false) doubles the quarter back to the parent's size.
        Bitmap scaled=Bitmap.createScaledBitmap(crop,2*height,2*height,false);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        scaled.compress(ImageFormat(), 100, baos);
        byte[] byteArray = baos.toByteArray();
        crop.recycle();
        scaled.recycle();

        return byteArray;

    }

    /**
     * Any format other than PNG is reported as JPEG.
     */
    public String getImageType()
    {return (ImageFormat()== Bitmap.CompressFormat.PNG) ? "image/png":"image/jpeg";
    }

    public byte[] DownloadTile(int x, int y, int zoom)
    {
        return DownloadTile(x, y, zoom, false);
    }

    /**
     * Entry point for fetching a tile for storage: asks canProceedloadingTile first, may hand off
     * to an alternate provider, and otherwise fetches without reading the cache first.
     */
    public byte[] DownloadTile(int x, int y, int zoom, boolean noAlternate)
    {
        boolean canProceed=false;
        // 0 refuses the tile, -1 lets loading continue without using an alternate provider, and
        // any other value lets it continue with the alternate allowed.
        switch (canProceedloadingTile(getMapID(), zoom, x, y, _listener))
        {
            case -1:
                break;
            case 0:
                return null;
            default:
                canProceed=true;
                break;
        }

        BasicTileProvider alternateProvider=getAlternateProvider(getMapID(), zoom, x, y);
        // The alternate is called with noAlternate = true so delegation stops after one step.
        if(!noAlternate && canProceed && alternateProvider!=null)
            return  alternateProvider.DownloadTile(x,y,zoom,true);

        // async = true skips the database lookup, so the tile is downloaded and saved again.
        return getBytesFromURLLowRes(x,y,zoom,true,noAlternate);
    }

    public byte[] DownloadTileServer(int x, int y, int z)
    {
        return DownloadTileServer(x, y, z, false);
    }

    /**
     * Same gatekeeping as DownloadTile, but reads the cache first and falls back to over-zoom from
     * server fetches when the zoom exceeds min(getMaxZoom(), 16).
     */
    public byte[] DownloadTileServer(int x, int y, int z, boolean noAlternate)
    {
        boolean canProceed=false;
        switch (canProceedloadingTile(getMapID(), z, x, y, _listener))
        {
            case -1:
                break;
            case 0:
                return null;
            default:
                canProceed=true;
                break;
        }

        BasicTileProvider alternateProvider=getAlternateProvider(getMapID(), z, x, y);
        if(!noAlternate && canProceed && alternateProvider!=null)
            return  alternateProvider.DownloadTileServer(x,y,z,true);

        // Only more than one byte counts as a tile; anything else goes on to the over-zoom check.
        byte[] result=DownloadTileServerInt(x,y,z,noAlternate);
        if(result!=null && result.length>1) return result;
        int maxZoom=Math.min(getMaxZoom(),16);
        if (z> maxZoom)
            return GetOverZoomImage(x, y, z,true, noAlternate);
        return null;
    }

    private byte[] DownloadTileServerInt(int x, int y, int z) {
        return DownloadTileServerInt(x,y,z,false);
    }
    /**
     * Below the source's minimum zoom only an alternate provider can answer; otherwise a remote
     * provider checks the database before downloading, and a local provider reads its own bytes.
     */
    private byte[] DownloadTileServerInt(int x, int y, int z, boolean noAlternate) {
        URL url = null;
        // With noAlternate set, or no alternate available, zooms below the minimum yield null.
        if(z<getMinZoom()){
            if(!noAlternate && getAlternateProvider(getMapID(), z, x, y)!=null)
                return getAlternateProvider(getMapID(), z, x, y).DownloadTileServerInt(x, y, z,true);
            return null;
        }

        if (!isLocalProvider()) {
            url = getTileUrl(x, y, z);
            // A null URL means the source has no tile here, reported as a one-byte marker instead
            // of a failure.
            if (url == null) return new byte[1];
            byte[] existingTile;
            // The cache lookup honours noAlternate so a delegated call reads this provider's rows,
            // not the alternate's again.
            existingTile = getTileFromDB(z, x, y,noAlternate);
            if (existingTile != null) {
                Log.d("TileServer",String.format("loaded from DB"));

                return existingTile;
            }
        }
        long startTime = System.currentTimeMillis();

        byte[] result;

        // Local providers have no URL, so getTileBytes is their only source.
        if(isLocalProvider())
            result=getTileBytes(x, y, z);
        else
            result=getBytesFromUrl(url,z,x,y,false);

        // Reading the static listener into a local keeps a concurrent set_listener(null) between
        // the check and the call from causing a null dereference.
        TileProviderListener listener = _listener;
        if(listener!=null )
            listener.OnTileLoaded(System.currentTimeMillis() - startTime);

        if(result!=null) {
            Log.d("TileServer",String.format("loaded from URL"));

            return result;
        }

        if(url!=null)
        Log.e("TileServer",String.format("FAILED to load from URL"+"\n%s",url ));

        return result;
    }

    public boolean checkServer(int x, int y, int zoom)
    {
        return checkServer(x,y,zoom,false);
    }
    /**
     * Reports whether the tile server responds for this tile; a delegated check goes to the
     * alternate provider once.
     */
    public boolean checkServer(int x, int y, int zoom, boolean noAlternate)
    {
        // The alternate is asked with noAlternate = true so delegation does not repeat.
        if(!noAlternate && getAlternateProvider(getMapID(), zoom, x, y)!=null){
            return (getAlternateProvider(getMapID(), zoom, x, y).checkServer(x, y, zoom,true));
        }

        URL url=getTileUrl(x, y, zoom);
        if(url==null) return false;

        HttpsURLConnection urlConnection=null;
        Boolean isOK =false;
        try{
            // A connection that is not an HttpsURLConnection fails this cast and ends in the
            // generic catch, giving false.
            urlConnection = (HttpsURLConnection) url.openConnection();
            HttpsTrustManager.prepareConnection(urlConnection);
            PrepareConnection(urlConnection);
            urlConnection.connect();
            byte[] data = new byte[4096];
            int count;
            InputStream is = urlConnection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while ((count = is.read(data)) != -1) {
                buffer.write(data,0, count);
            }
            return  true;
        }
        catch (FileNotFoundException fnf)
        {
            // HttpURLConnection raises FileNotFoundException for a 404 response, so a server that
            // answers but lacks the tile still counts as reachable.
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(urlConnection!=null) urlConnection.disconnect();
        }

        return isOK;

    }

    byte[] getBytesFromURLLowRes(int x, int y, int z, boolean async)
    {
        return getBytesFromURLLowRes(x, y, z, async, false);
    }
    /**
     * Steps run in a fixed order: zoom limits, URL, cache (unless async), then download; the
     * listener gets the download time.
     */
    byte[] getBytesFromURLLowRes(int x, int y, int z, boolean async, boolean noAlternate)
    {
        // Zooms past the source's maximum return null so getBytesFromURL can try over-zoom.
        if(z > getMaxZoom())
            return null;
        if(z<getMinZoom()){
            if(!async && !noAlternate && getAlternateProvider(getMapID(), z, x, y)!=null)
                return getAlternateProvider(getMapID(), z, x, y).getBytesFromURLLowRes(x, y, z,false, true);
            return null;
        }
        URL url=getTileUrl(x, y, z);
        // One-byte marker for "source has no tile here", distinct from null for a failed fetch.
        if(url==null) return new byte[1];
        byte[] existingTile;
        // Background fetches skip the cache since the caller already found these tiles missing
        // there.
        if(!async) {
            existingTile = getTileFromDB( z, x, y);
            if(existingTile != null) return existingTile;
        }
        long startTime = System.currentTimeMillis();
        // getBytesFromUrl fetches synchronously whatever async is; the flag only changes the cache
        // and alternate steps above.
        byte[] result =getBytesFromUrl(url,z,x,y,async);
        TileProviderListener listener = _listener;
        if(listener!=null)
            listener.OnTileLoaded(System.currentTimeMillis() - startTime);
        return result;
    }

    //builds the tile from the four tiles of the next zoom level
    byte[] getBytesFromURLHighRes(int x, int y, int z)
    {
        // Builds tile (x, y, z) from the four tiles at z + 1 that cover it, preferring cached
        // children and downloading the rest.
        int nextZ = z + 1;
        // For tile (3, 5) at zoom 10 the children are (6, 10), (7, 10), (6, 11) and (7, 11) at
        // zoom 11.
        int x2 = x * 2, y2 = y * 2;

        byte[] tileTL= getTileFromDB(nextZ, x2, y2), tileTR=null, tileBL=null, tileBR=null;

        tileTR = getTileFromDB(nextZ, x2 + 1, y2);
        tileBL = getTileFromDB(nextZ, x2, y2 + 1);
        tileBR = getTileFromDB(nextZ, x2 + 1, y2 + 1);

        // Offline, whatever children are cached are composed with gaps left blank; with none
        // cached it returns null.
        if(!Network.isConnected())
        {
            if(tileTL == null && tileTR == null && tileBL == null && tileBR == null)
                return null;
            return getScaledBitmap(tileTL, tileTR, tileBL, tileBR);
        }

        // All four cached means no network is needed.
        if(tileTL != null && tileTR != null && tileBL != null && tileBR != null)
            return getScaledBitmap(tileTL, tileTR, tileBL, tileBR);

        // On a slow or not yet measured network the missing children are fetched on a background
        // thread and this call returns null; the watcher is told later, and when caching is on, a
        // later call finds the children in the database.
        if(slowNetworkDetected)
        {
            async_getBytesFromUrlHighRes(z, x,  y, getTilesWatcher(getMapID()),tileTL, tileTR, tileBL, tileBR);
            return null;
        }

        // Children are downloaded one by one and the first failure returns null without fetching
        // the rest.
        if(tileTL == null)
            tileTL = getBytesFromURLLowRes(x2, y2, nextZ, false);
        if(tileTL == null)
            return null;

        if(tileTR == null)
            tileTR = getBytesFromURLLowRes(x2+1, y2, nextZ, false);
        if(tileTR == null)
            return null;

        if(tileBL == null)
            tileBL = getBytesFromURLLowRes(x2, y2+1, nextZ, false);
        if(tileBL == null)
            return null;


        if(tileBR == null)
            tileBR = getBytesFromURLLowRes(x2+1, y2+1, nextZ, false);
        if(tileBR == null)
            return null;

        // While an offline download is running the children are only saved to the database, so no
        // composed image is built and null is returned.
        if(getDownloadID() == -1)
            return getScaledBitmap(tileTL, tileTR, tileBL, tileBR);

        return null;

    }

    /**
     * Wraps the blocking download so any exception becomes a null result.
     */
    private byte[] getBytesFromUrl(final URL url, int z, int x, int y, boolean async) {
        byte[] result = null;
        try
        {
            result = sync_getBytesFromUrl(url, z, x, y);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Set of tiles with a background download in progress, nested as zoom, then x, then y; the
     * Boolean value is never read.
     */
    private HashMap<Integer, HashMap<Integer, HashMap<Integer, Boolean>>> activeDownloads = new HashMap<>();

    /**
     * Synchronized on the provider like the add and remove methods, so the nested maps are not
     * changed while being read.
     */
    private synchronized boolean isActiveDnld(int z, int x, int y)
    {
        if(activeDownloads.containsKey(z))
        {
            HashMap<Integer, HashMap<Integer, Boolean>> subDwnld = activeDownloads.get(z);
            if(subDwnld.containsKey(x))
            {
                HashMap<Integer, Boolean> subDwnld2 = subDwnld.get(x);
                return subDwnld2.containsKey(y);
            }
        }
        return false;
    }

    /**
     * Creates the missing zoom and x levels on demand; adding an existing key has no effect.
     */
    private synchronized void startActiveDnld(int z, int x, int y)
    {
        HashMap<Integer, HashMap<Integer, Boolean>> subDwnld;
        if(!activeDownloads.containsKey(z))
        {
            subDwnld = new HashMap<>();
            activeDownloads.put(z, subDwnld);
        }
        else subDwnld = activeDownloads.get(z);

        HashMap<Integer, Boolean> subDwnld2;
        if(subDwnld.containsKey(x))
            subDwnld2 = subDwnld.get(x);
        else
        {
            subDwnld2 = new HashMap<>();
            subDwnld.put(x, subDwnld2);
        }

        if(!subDwnld2.containsKey(y))
            subDwnld2.put(y, true);
    }

    //returns true only when the last active download of the zoom level was cleared
    private synchronized boolean clearActiveDnld(int z, int x, int y) {
        // Removes the y entry and prunes an x or zoom map once it is empty, so the maps hold only
        // live downloads.
        if (activeDownloads.containsKey(z)) {
            HashMap<Integer, HashMap<Integer, Boolean>> subDwnld = activeDownloads.get(z);
            if (subDwnld.containsKey(x)) {
                HashMap<Integer, Boolean> subDwnld2 = subDwnld.get(x);
                if (subDwnld2.containsKey(y)) {
                    subDwnld2.remove(y);

                    // The zoom level is dropped, and true returned, only when this removal empties
                    // it; any other removal returns false.
                    if (subDwnld2.size() == 0) {
                        subDwnld.remove(x);

                        if (subDwnld.size() == 0) {
                            activeDownloads.remove(z);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts a background download of one URL unless the same tile is already being fetched.
     */
    private void async_getBytesFromUrl(final URL url, final int z, final int x, final int y, final ITilesDownloadWatcher tilesDownloadWatcher)
    {
        if(isActiveDnld(z,x,y))
            return;

        startActiveDnld(z,x,y);

        new Thread(new Runnable() {
            @Override
            public void run() {

                byte[] bytes = sync_getBytesFromUrl(url, z, x, y);
                // The watcher is called only when this tile was the last pending download at its
                // zoom and bytes arrived.
                boolean result = clearActiveDnld(z,x,y);

                if(result && bytes != null)
                    if(tilesDownloadWatcher != null)
                        tilesDownloadWatcher.TileDownloaded(getMapID(), z, x, y);
                clearActiveDnld(z,x,y);
            }
        }).start();
    }

    /**
     * Background version of the high-resolution path: reuses children already supplied and
     * downloads the others at z + 1, keyed in activeDownloads by the parent tile.
     */
    private void async_getBytesFromUrlHighRes(final int z, final int x, final int y, final ITilesDownloadWatcher tilesDownloadWatcher,  final byte[] btsTL, final byte[] btsTR, final byte[] btsBL, final byte[] btsBR)
    {
        if(isActiveDnld(z,x,y))
            return;

        startActiveDnld(z,x,y);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // async = true skips the cache read; each downloaded child is still saved to the
                // database by the download method.
                byte[] tileTL= btsTL!= null ? btsTL : getBytesFromURLLowRes(x*2, y*2, z+1, true);
                byte[] tileTR= btsTR!= null ? btsTR : getBytesFromURLLowRes(x*2 + 1, y*2, z+1, true);
                byte[] tileBL= btsBL!= null ? btsBL : getBytesFromURLLowRes(x*2, y*2 + 1, z+1, true);
                byte[] tileBR= btsBR!= null ? btsBR : getBytesFromURLLowRes(x*2 + 1, y*2 + 1, z+1, true);
                boolean result = clearActiveDnld(z,x,y);

                // Notification needs all four children and the parent's entry to be the last
                // pending one at its zoom.
                if(result && tileTL != null && tileTR != null && tileBL != null && tileBR != null)
                    if(tilesDownloadWatcher != null)
                        tilesDownloadWatcher.TileDownloaded(getMapID(), z, x, y);

                clearActiveDnld(z,x,y);
            }
        }).start();
    }

    /**
     * Performs one blocking HTTPS download, records its timing and failures with IGNServerMonitor,
     * updates the slow-network flag and caches the bytes.
     */
    private byte[] sync_getBytesFromUrl(URL url, int z, int x, int y) {
        byte[] result = null;
        long startTime = System.currentTimeMillis();
        HttpsURLConnection urlConnection = null;
        try
        {
            urlConnection = (HttpsURLConnection) url.openConnection();
            HttpsTrustManager.prepareConnection(urlConnection);

            PrepareConnection(urlConnection);
            int ct=urlConnection.getConnectTimeout();

            int rt=urlConnection.getReadTimeout();

            // Ten-second connect and read timeouts are set after PrepareConnection, so they
            // replace any timeouts a subclass set there.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            urlConnection.connect();

            byte[] data = new byte[4096];
            int count;
            int totalBytes = 0;
            InputStream is = urlConnection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while ((count = is.read(data)) != -1) {
                totalBytes += count;
                buffer.write(data, 0, count);
            }
            // Responses under 10 bytes are treated as no tile: null is returned and nothing is
            // cached or timed.
            if (totalBytes < 10) return result;
            long timeTaken = System.currentTimeMillis() - startTime;
            IGNServerMonitor.getInstance().addDownloadTime(getMapID(), x, y, z, timeTaken);
            // Each successful download resets the flag, so a single fast download switches
            // high-resolution fetching back to the foreground.
            slowNetworkDetected = timeTaken > 2000;
            result=buffer.toByteArray();

            // Only responses that passed the size check are stored, tagged with the current
            // download id.
            saveTileToDB(z, x, y, result);

        }

        catch (SocketTimeoutException e)
        {
            // Caught before IOException, which it extends, so timeouts are reported separately
            // from other connection errors.
            IGNServerMonitor.getInstance().socketTimeout(getMapID(), x, y, z, e);
            return null;
        }
        catch (IOException e)
        {
            // Also covers HTTP error responses such as 404, which surface as
            // FileNotFoundException.
            IGNServerMonitor.getInstance().connectException(getMapID(), x, y, z, e);
            return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(urlConnection!=null) urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Returning null means the source has no tile at these coordinates; callers turn that into a
     * one-byte marker or false.
     */
    public abstract URL getTileUrl(int x, int y, int z);


    public byte[] getTileFromDB(int z, int x, int y) {
        return getTileFromDB(z,x,y,false);
    }

    /**
     * Reads a cached tile, delegating once to an alternate provider unless noAlternate is set;
     * sources that do not cache at this zoom always miss.
     */
    public byte[] getTileFromDB(int z, int x, int y, boolean noAlternate) {

        // The alternate is called with noAlternate = true so it reads its own rows without
        // delegating again.
        if(!noAlternate && getAlternateProvider(getMapID(), z, x, y)!=null){
            return  getAlternateProvider(getMapID(), z, x, y).getTileFromDB(z,x,y,true);
        }

        try{
            if(!supportsCaching(z)) {
                Log.d(TAG, String.format("Tile Provider %d,%d,%d - No Caching", z, x, y));
                return null;
            }

            // Rows are keyed by the map id modulo 1000, so two ids differing by a multiple of 1000
            // read and write the same cached tiles.
            DB_Tile storedTile = DB_Tile.getTile(getMapID()%1000, z, x,y);

            if(storedTile != null){
                // During an offline download a cached tile owned by another download is reassigned
                // to this one, so it counts toward the current download.
                if(getDownloadID()>-1)
                if(storedTile.getDnld_id()!=getDownloadID()) {
                    storedTile.setDnld_id(getDownloadID());
                    storedTile.updateDnldID();
                }

                return storedTile.getImage();
            }
            Log.d(TAG, String.format("Tile Provider %d,%d,%d - No DB Data", z, x, y));
            return null;
        }
        catch (Exception e)
        {
            Log.d(TAG, String.format("Tile Provider %d,%d,%d - Exception %s ", z, x, y,e.getMessage()));
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decides per zoom whether tiles are read from and written to the database.
     */
    public abstract boolean supportsCaching(int zoom);

    /**
     * Skipped entirely for zooms the source does not cache; the tile is stored under the map id
     * modulo 1000 with the current download id (-1 when browsing).
     */
    private void saveTileToDB(int z, int x, int y, byte[] result) {
        if(!supportsCaching(z)) return;

        DB_Tile newTile = new DB_Tile(getMapID()%1000, z, x,y, result);
        newTile.setDnld_id(downloadID);
        DB_Tile.insertTile(newTile);
    }

    /**
     * Maps a provider id to a new provider instance, or null for unknown ids; pass init = true
     * when the provider will compose or scale tiles, since that needs the template bitmap.
     */
    public static BasicTileProvider getTileProvider(int providerId, boolean init)
    {
        BasicTileProvider result = null;
        switch (providerId)
        {
            case MapTypes.TOPO_SWISS:
            // Both ids of each pair, ordinary and high-resolution, build the same class through
            // its no-argument constructor.
            case MapTypes.TOPO_SWISS_HR: result = new Swiss ();break;

            case MapTypes.IGN_CARTES: result = new IGN_CartesIGN ();break;
            case MapTypes.IGN_TOP25: result = new IGN_Top25 ();break;
            case MapTypes.IGN_AERIAL_PHOTOS: result = new IGN_Aerial ();break;
            case MapTypes.IGN_SCAN_EXPRESS: result = new IGN_ScanExpress ();break;
            case MapTypes.IGN_ICAO_AERONAUTICAL: result = new IGN_Oaci ();break;
            case MapTypes.IGN_SLOPES_30: result = new IGN_Slopes30 ();break;
            case MapTypes.IGN_ROADS_PATHS: result = new IGN_RoadsPaths ();break;
            case MapTypes.IGN_PLAN: result = new IGN_PlanV2 ();break;
            case MapTypes.IGN_CARTES_1950: result = new IGN_Cartes_1950 ();break;
            case MapTypes.IGN_MILITARY_1866: result = new IGN_Milittary_1866 ();break;
            case MapTypes.IGN_PARCELLES: result = new IGN_Parcelles ();break;
            case MapTypes.IGN_SPAIN: result = new IGN_Spain ();break;
            case MapTypes.IGN_DRONES: result = new IGN_Drones ();break;

            case MapTypes.IGN_CARTES_HR: result = new IGN_CartesIGN ();break;
            case MapTypes.IGN_TOP25_HR: result = new IGN_Top25 ();break;
            case MapTypes.IGN_AERIAL_PHOTOS_HR: result = new IGN_Aerial ();break;
            case MapTypes.IGN_SCAN_EXPRESS_HR: result = new IGN_ScanExpress ();break;
            case MapTypes.IGN_ICAO_AERONAUTICAL_HR: result = new IGN_Oaci ();break;
            case MapTypes.IGN_SLOPES_30_HR: result = new IGN_Slopes30 ();break;
            case MapTypes.IGN_ROADS_PATHS_HR: result = new IGN_RoadsPaths ();break;
            case MapTypes.IGN_PLAN_HR: result = new IGN_PlanV2();break;
            case MapTypes.IGN_CARTES_1950_HR: result = new IGN_Cartes_1950();break;
            case MapTypes.IGN_MILITARY_1866_HR: result = new IGN_Milittary_1866 ();break;
            case MapTypes.IGN_PARCELLES_HR: result = new IGN_Parcelles ();break;
            case MapTypes.IGN_SPAIN_HR: result = new IGN_Spain ();break;
            case MapTypes.IGN_DRONES_HR: result = new IGN_Drones ();break;
            case MapTypes.IGN_DFCI: result = new IGN_DFCI_Grid ();break;
            case MapTypes.IGN_DFCI_HR: result = new IGN_DFCI_Grid ();break;

            case MapTypes.OSM_OUTDOOR: result = new OSM_Outdoors();break;

            case MapTypes.OSM_CYCLEMAP: result = new OSM_CycleMap();break;

            case MapTypes.OSM_PISTES: result = new OSM_Pistes();break;

            // Ids not matched above are checked again here; anything still unmatched gives null.
            default:
                switch (providerId)
                {
                    case MapTypes.OSM_OUTDOOR_HR: result = new OSM_Outdoors();break;

                    case MapTypes.OSM_CYCLEMAP_HR: result = new OSM_CycleMap();break;

                    case MapTypes.OSM_PISTES_HR: result = new OSM_Pistes();break;
                    default:
                        result=null;
                        break;
                }

                break;
        }
        // Init() runs only on request, so lookups for names or images skip allocating the template
        // bitmap.
        if(result!=null && init) result.Init();

        return result;
    }

    /**
     * Builds a throwaway provider just to read a resource id; 0 stands for an unknown provider
     * here and in the similar helpers below.
     */
    public static int getProviderPreviewImageID(int providerID)
    {
        BasicTileProvider provider = getTileProvider(providerID,false);
        return provider == null ? 0 : provider.getPreviewImageID();
    }

    public static int getProviderNameID(int providerID)
    {
        BasicTileProvider provider = getTileProvider(providerID,false);
        return provider == null ? 0 : provider.getNameID();
    }

    public static int getProviderLicenceNameID(int providerID)
    {
        BasicTileProvider provider = getTileProvider(providerID,false);
        return provider == null ? 0 : provider.getLicenceNameID();
    }

    public abstract int getPreviewImageID();

    /**
     * A provider answering -1 has no legend for this resolution, reported as null.
     */
    public static Integer getProviderLegendID(double resolution, Integer providerID) {
        if (providerID == null) return null;
        BasicTileProvider provider = getTileProvider(providerID,false);
        if (provider != null) {
            int legendID=provider.getLegendId(resolution);
            return (legendID==-1)? null:legendID;
        }

        return null;

    }

    public static int getProviderLicenceImageID(int providerID) {
        BasicTileProvider provider = getTileProvider(providerID,false);
        return provider == null ? 0 : provider.getLicenceImageID();
    }

    /**
     * Bases 51, 52 and 53 are reported as supported before any provider lookup; other ids depend
     * on the provider's isSupported().
     */
    public static boolean isProviderSupported(int providerID) {
        // Taking the id modulo 1000 means an ordinary id and its counterpart 1000 higher share
        // these shortcuts.
        int providerbase=providerID%1000;
        if(providerbase == 51) return true;
        if(providerbase == 52) return true;
        if(providerbase == 53) return true;

        BasicTileProvider provider = getTileProvider(providerID,false);
        return provider==null? false: provider.isSupported();
    }


    public abstract int getMinZoom();
    public abstract boolean isSupported();
    public abstract int getMapID();
    public abstract int getNameID();
    public abstract int getLicenceNameID();
    public abstract int getLegendId(double zoomLevel);
    public abstract int getLicenceImageID();

    public abstract int getMaxZoom();

    /**
     * Hook for local providers; the default returns null, so a local provider must override it to
     * yield tiles.
     */
    public byte[] getTileBytes(int x, int y, int zoom)
    {
        return null;
    }

    /**
     * Hook to paint a background before child tiles are drawn; by default the canvas keeps the
     * template's transparent pixels.
     */
    public void PrepareBitmap(Canvas canvas, Rect finalRect)
    {
    }

    /**
     * Hook to add headers or settings to each tile and server-check connection before it connects.
     */
    public void PrepareConnection(URLConnection urlConnection) {
    }

    /**
     * Default lets every tile load and allows alternate providers; see DownloadTile for the
     * meaning of -1, 0 and other values.
     */
    public int canProceedloadingTile(int mapID, int zoom, int x, int y, TileProviderListener _listener) {
        return 1; }

    /**
     * Default has no alternate, so every lookup is served by this provider.
     */
    public BasicTileProvider getAlternateProvider(int mapID, int zoom, int x, int y) {
        return null;
    }

    /**
     * Resets the IGN controllers, then sets the subscription flag and OSM API keys from the
     * current subscription; synchronized so concurrent calls do not interleave these static
     * writes.
     */
    public static synchronized void setKeys() {
        ControllersMng.resetControllers();

        if(IGNConfiguration.HasPaidSubscription()){
            IGN_Base.HAS_SUBSCRIPTION = true;
            OSM_Outdoors.API_KEY = "YOUR_PAID_API_KEY";
            OSM_CycleMap.API_KEY = "YOUR_PAID_API_KEY";

        }else {
            IGN_Base.HAS_SUBSCRIPTION = false;
            OSM_Outdoors.API_KEY = "YOUR_FREE_API_KEY";
            OSM_CycleMap.API_KEY = "YOUR_FREE_API_KEY";
        }

        // The OACI permission is set from its own subscription check, separate from the paid and
        // free branch above.
        IGN_Base.setOACIAllowed(IGNConfiguration.HasMapOACISubscription());


    }

}
