/*
 * Builds one MapBoxObj in the constructor from the layer name, map, map view, style and icon, and
 * keeps the layer name beside it. getMapObject returns that same instance for callers to work
 * with.
 */
package lanmelia.ignrando.mapbox;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.Style;

import lanmelia.ignrando.objects.RouteOnMap;

public class SymbolTrackLayer {
    private MapBoxObj mapBoxObj = null;
    private HashMap<Integer, RouteOnMap> polylinesOnMap = new HashMap<Integer, RouteOnMap>();
    private String layerName = null;


    public SymbolTrackLayer(String name, MapLibreMap mapBox, MapView mapView, Style style, Drawable ico)
    {
        layerName = name;
        mapBoxObj = new MapBoxObj(name, mapBox, mapView, style, ico);
    }

    public MapBoxObj getMapObject()
    {
        return mapBoxObj;
    }

}
