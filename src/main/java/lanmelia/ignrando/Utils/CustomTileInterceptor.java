/*
 * OkHttp interceptor, installed in MapLibre's HTTP client, that answers requests for host
 * localhost from local tile providers and lets every other request go to the network. tileproxy
 * reads type, x, y and z from the query string, picks a provider, and stores the tile bytes and
 * image type in a ProcessResult. intercept then turns that result into a 200 response with the
 * bytes, or a 404 when there are none.
 */
package lanmelia.ignrando.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.maplibre.android.module.http.HttpRequestUtil;

import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.LocalProviders.TileGeoPackage;
import lanmelia.ignrando.TileProviders.LocalProviders.TileMBTiles;
import lanmelia.ignrando.TileProviders.MapTypes;

public class CustomTileInterceptor implements Interceptor {

    /**
     * Gives MapLibre a new OkHttp client carrying this interceptor; requests made through
     * HttpRequestUtil after this call pass through it.
     */
    public static void setHttpInterceptor() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CustomTileInterceptor())
                .build();

        HttpRequestUtil.setOkHttpClient(client);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        // Tiles requested on localhost are served by the local tile providers
        if (url.host().equals("localhost")) {
            ProcessResult result=tileproxy(url);
            // No payload gives an empty 404 body, typed with the provider's image type when one
            // was set and untyped otherwise.
            if(result==null || result.data==null)
                return new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_1_1)
                        .code(404)
                        .body(ResponseBody.create(new byte[0], (result==null || result.dataType==null) ? null : MediaType.get(result.dataType)))
                        .message("OK")
                        .build();

            if(result.data.length==0) result.data=new byte[]{0}; //The native loader needs a non empty byte array
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK")
                    .body(ResponseBody.create(result.data, MediaType.get(result.dataType)))
                    .build();
        }

        // Non-local requests continue down the chain unchanged.
        return chain.proceed(request);
    }

    /**
     * Draws a white 256x256 tile with the coordinates in red at (50,50), e.g. "X: 3, Y: 5, Z: 4".
     */
    private Bitmap generateCustomTile(int x,int y,int z) {
        // Create a 256x256 bitmap
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

        // Create a canvas to draw on the bitmap
        Canvas canvas = new Canvas(tile);

        // Create a paint object
        Paint paint = new Paint();
        paint.setColor(Color.RED); // Text color
        Paint paintBackground = new Paint();
        paintBackground.setColor(Color.WHITE); // Background color


        // Draw a background color
        canvas.drawRect(new Rect(0, 0, 256, 256), paintBackground);

        // Draw some text on the bitmap
        canvas.drawText("X: " + x + ", Y: " + y+ ", Z: " + z, 50, 50, paint);

        // Return the generated bitmap
        return tile;
    }

    /**
     * Expects a URL such as ?type=swiss&x=533&y=360&z=10. x, y and z must be present integers, or
     * parseInt throws before any provider is chosen; a missing type makes the switch throw.
     */
    public ProcessResult tileproxy(HttpUrl url)
    {
        final String type=url.queryParameter("type");
        final String sX=url.queryParameter("x");
        final String sY=url.queryParameter("y");
        final String sZ=url.queryParameter("z");

        final int x=Integer.parseInt(sX);
        final int y=Integer.parseInt(sY);
        final int z=Integer.parseInt(sZ);

        BasicTileProvider provider=null;
        // Named map types go to getTileProvider; an unlisted type leaves provider null.
        switch(type) {
            case "top25":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_TOP25, false);
                break;
            case "scan":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_SCAN_EXPRESS, false);
                break;
            case "aerial":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_AERIAL_PHOTOS, false);
                break;
            case "plan":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_PLAN, false);
                break;
            case "slopes":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_SLOPES_30, false);
                break;
            case "icao":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_ICAO_AERONAUTICAL, false);
                break;
            case "cartes":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_CARTES, false);
                break;
            case "cartes1950":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_CARTES_1950, false);
                break;
            case "millitary1866":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_MILITARY_1866, false);
                break;
            case "parcelles":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_PARCELLES, false);
                break;
            case "drones":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_DRONES, false);
                break;
            case "dfci":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_DFCI, false);
                break;
            case "spain":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_SPAIN, false);
                break;
            case "swiss":
                provider = BasicTileProvider.getTileProvider(MapTypes.TOPO_SWISS, false);
                break;
            case "roads":
                provider = BasicTileProvider.getTileProvider(MapTypes.IGN_ROADS_PATHS, false);
                break;
            case "outdoor":
                provider = BasicTileProvider.getTileProvider(MapTypes.OSM_OUTDOOR, false);
                break;
            case "cyclemap":
                provider = BasicTileProvider.getTileProvider(MapTypes.OSM_CYCLEMAP, false);
                break;
            case "pistes":
                provider = BasicTileProvider.getTileProvider(MapTypes.OSM_PISTES, false);
                break;
            // GeoPackage and MBTiles providers are built fresh for each request from the db, lyr
            // and id query values.
            case "geopackage":
                String db=url.queryParameter("db");
                String lyr=url.queryParameter("lyr");
                String id=url.queryParameter("id");
                provider=new TileGeoPackage(db,lyr,id);
                break;
            case "mbtiles":
                provider=new TileMBTiles(url.queryParameter("db"),url.queryParameter("id"));
                break;
        }

        ProcessResult result=new ProcessResult();
        if(provider!=null) {
            try {
                Log.d("TileServer",String.format("REQUEST:%d,%d,%d",x,y,z));
                // A null or empty download is only logged here; intercept later turns null into a
                // 404 and empty into a 200 of one zero byte.
                result.data=provider.DownloadTileServer(x,y,z);

                if(result.data==null || result.data.length==0)
                    Log.e("TileServer",String.format("Failed : %s -> %d,%d,%d",type,x,y,z));

                result.dataType=provider.getImageType();
            }
            catch(Exception ex) {
                if(result.data==null || result.data.length==0)
                    Log.e("TileServer",String.format("Ex : %s -> %d,%d,%d -> ex:%s",type,x,y,z,ex.getMessage()));
                result.exception=ex;
                ex.printStackTrace();
            }
        }
        else
        {
            // An unknown type records a ClassNotFoundException and leaves data null, which
            // intercept answers with a 404.
            result.exception=new ClassNotFoundException();
        }
        return result;
    }

    /**
     * Outcome of one tile lookup; any field may be null, depending on which path tileproxy took.
     */
    class ProcessResult
    {
        public Exception exception;
        public byte[] data;
        public String dataType;
    }
}
