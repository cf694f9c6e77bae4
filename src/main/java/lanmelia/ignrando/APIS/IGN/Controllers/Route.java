/*
 * Requests routes between two LatLng points from three IGN routing endpoints. An older WXS service
 * returns RouteResult, while a newer WXS service and a GeoPF service both return RouteResult2.
 * getRoute and getRouteOld only dispatch on the pedestrian flag, and the newer pair chooses its
 * endpoint from IGN_Base.USE_WXS at call time. Coordinates are sent as lon,lat strings built by
 * getCoords, and results arrive through the caller's Retrofit callback. The single instance is
 * created lazily and registered with ControllersMng; reset drops it, so the next getInstance
 * rebuilds all three clients.
 */
package lanmelia.ignrando.APIS.IGN.Controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.maplibre.android.geometry.LatLng;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import sshutils.HttpsTrustManager;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Interfaces.RouteAPI_GeoPF;
import lanmelia.ignrando.APIS.IGN.Interfaces.RouteAPI_WXS;
import lanmelia.ignrando.APIS.IGN.Interfaces.RouteAPI_WXS_old;
import lanmelia.ignrando.APIS.IGN.Models.RouteResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteResult2;
import lanmelia.ignrando.APIS.IGN.UserAgentInterceptor;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

public class Route implements IController {

    //singleton pattern
    static Route _instance = null;
    public static Route getInstance(){
        if (_instance == null) {
            _instance = new Route();
            ControllersMng.addController(_instance);
        }
        return _instance;
    }
    public void reset() {
        if (_instance != null)
            ControllersMng.removeController(_instance);

        _instance = null;
    }

    /**
     * Each proxy is bound to its own base URL, but all three share one OkHttpClient and one Gson.
     * Timeouts and the interceptor therefore apply to every routing call.
     */
    RouteAPI_WXS_old apiWXSOld = null;
    RouteAPI_WXS apiWXS = null;
    RouteAPI_GeoPF apiGeoPF = null;

    private Route(){
        Gson gson = new GsonBuilder().setLenient().create();
        // Read and connect timeouts are 60 seconds each. A route computation that runs longer
        // fails through the callback's onFailure.
        OkHttpClient client = HttpsTrustManager.prepareOkHttp(new OkHttpClient.Builder().
                readTimeout(60, TimeUnit.SECONDS).
                connectTimeout(60, TimeUnit.SECONDS).
                addNetworkInterceptor(new UserAgentInterceptor("ignrando_lanmelia"))).
                build();
        String rawSearchUrl = Common.getRouteBaseWXSOld();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(rawSearchUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        apiWXSOld = retrofit.create(RouteAPI_WXS_old.class);

        String rawSearchUrl2 = Common.getRouteBaseWXS();
        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(rawSearchUrl2)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        apiWXS = retrofit2.create(RouteAPI_WXS.class);

        String rawSearchUrl3 = Common.getRouteBaseGeoPF();
        Retrofit retrofit3 = new Retrofit.Builder()
                .baseUrl(rawSearchUrl3)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        apiGeoPF = retrofit3.create(RouteAPI_GeoPF.class);
    }

    /**
     * true selects the walking request and false the driving one. Both go to the old WXS endpoint
     * and produce a RouteResult.
     */
    public void getRouteOld(LatLng origin, LatLng destination, boolean pedestrian, Callback<RouteResult> callback){
        if (pedestrian)
            getPedestrianOld(origin, destination, callback);
        else
            getDrivingOld(origin, destination, callback);
    }

    public void getRoute(LatLng origin, LatLng destination, boolean pedestrian, Callback<RouteResult2> callback){
        if (pedestrian)
            getPedestrian(origin, destination, callback);
        else
            getDriving(origin, destination, callback);
    }


    /**
     * Builds an XLS DetermineRouteRequest body. gml:pos is latitude then longitude with the six
     * decimals of %f, which is the reverse of getCoords, so an origin of (48.85, 2.35) gives
     * "48.850000 2.350000".
     */
    public String getXML(LatLng origin, LatLng destination, String graphName, String routePreference){
        return String.format(Locale.US,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xls:XLS xmlns:xls=\"http://www.opengis.net/xls\" xmlns:gml=\"http://www.opengis.net/gml\"\nxmlns:xlsext=\"http://www.opengis.net/xlsext\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\nxsi:schemaLocation=\"http://www.opengis.net/xls http://wxs.ign.fr/schemas/XLS.xsd\nhttp://www.opengis.net/xlsext http://wxs.ign.fr/schemas/XLSEXT.xsd\" version=\"1.2\" xls:lang=\"fr\">\n<xls:RequestHeader />\n<xls:Request maximumResponses=\"10\" methodName=\"RouteRequest\"\nrequestID=\"uid1423131241747_360\" version=\"1.2\">\n<xls:DetermineRouteRequest distanceUnit=\"M\">\n<xls:RoutePlan>\n<xlsext:GraphName>%s</xlsext:GraphName>\n<xls:RoutePreference>%s</xls:RoutePreference>\n<xls:WayPointList>\n<xls:StartPoint>\n<xls:Position>\n<gml:Point>\n<gml:pos>%f %f</gml:pos>\n</gml:Point>\n</xls:Position>\n</xls:StartPoint>\n<xls:EndPoint>\n<xls:Position>\n<gml:Point>\n<gml:pos>%f %f</gml:pos>\n</gml:Point>\n</xls:Position>\n</xls:EndPoint>\n</xls:WayPointList>\n</xls:RoutePlan>\n<xls:RouteInstructionsRequest provideGeometry=\"true\" />\n</xls:DetermineRouteRequest>\n</xls:Request>\n</xls:XLS>",
                graphName, routePreference,
                origin.getLatitude(), origin.getLongitude(),
                destination.getLatitude(), destination.getLongitude());
    }

    /**
     * The old service always gets the "time" parameter here with graph "Pieton". getDrivingOld
     * differs only in sending "Voiture".
     */
    public void getPedestrianOld(LatLng origin, LatLng destination, Callback<RouteResult> callback){
        apiWXSOld.getRoute("time","Pieton", getCoords(origin), getCoords(destination)).enqueue(callback);
    }
    public void getDrivingOld(LatLng origin, LatLng destination, Callback<RouteResult> callback){
        apiWXSOld.getRoute("time","Voiture", getCoords(origin), getCoords(destination)).enqueue(callback);
    }

    public void getPedestrian(LatLng origin, LatLng destination, Callback<RouteResult2> callback){
        // The two pedestrian endpoints differ in more than their URL. WXS asks for "fastest",
        // while GeoPF asks for "shortest" and takes two extra "false" arguments.
        if (IGN_Base.USE_WXS) {
            apiWXS.getRoute("bdtopo-osrm","pedestrian","fastest","geojson", getCoords(origin), getCoords(destination)).enqueue(callback);
        }
        else {
            apiGeoPF.getRoute("bdtopo-osrm","pedestrian","shortest","geojson", getCoords(origin), getCoords(destination),"false","false").enqueue(callback);
        }
    }
    public void getDriving(LatLng origin, LatLng destination, Callback<RouteResult2> callback){
        // Driving asks for "fastest" on both endpoints. As in getPedestrian, the flag is read on
        // each call, so toggling USE_WXS takes effect without a reset.
        if (IGN_Base.USE_WXS)
            apiWXS.getRoute("bdtopo-osrm","car","fastest", "geojson", getCoords(origin), getCoords(destination)).enqueue(callback);
        else
            apiGeoPF.getRoute("bdtopo-osrm","car","fastest", "geojson", getCoords(origin), getCoords(destination),"false","false").enqueue(callback);
    }

    /**
     * Writes longitude first with five decimals, using Locale.US so the separator is always a dot.
     * LatLng(48.858370, 2.294481) yields "2.29448,48.85837".
     */
    private String  getCoords(LatLng coords){
        return String.format(Locale.US,"%.5f,%.5f", coords.getLongitude(), coords.getLatitude());

    }
}
