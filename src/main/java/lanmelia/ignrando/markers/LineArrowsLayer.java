/*
 * Draws direction arrows along a track as map symbols through a MapLibre SymbolManager. AddTrack
 * clears the previous arrows and walks the track's segments. It puts an arrow at a segment's
 * midpoint once enough distance has built up and no earlier arrow is close, rotated to that
 * segment's heading. Each arrow stores a minimum zoom taken from the shared minZooms table, and
 * one filter on the manager hides arrows below their zoom, so arrows thin out as the map zooms
 * out.
 */
package lanmelia.ignrando.markers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.plugins.annotation.SymbolManager;
import org.maplibre.android.plugins.annotation.SymbolOptions;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.Property;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.SphericalUtil;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.AnglesNormalizer;

import static org.maplibre.android.style.expressions.Expression.get;
import static org.maplibre.android.style.expressions.Expression.lte;
import static org.maplibre.android.style.expressions.Expression.zoom;
import static org.maplibre.android.style.layers.PropertyFactory.visibility;

public class LineArrowsLayer {
    SymbolManager managerSymbols;
    MapBoxObj map;
    String symbolName = "";
    ArrayList<Symbol> symbols = new ArrayList<>();
    /**
     * Shared by all instances and filled only once; AddTrack walks through it with a running
     * index.
     */
    static Float[] minZooms;

    public LineArrowsLayer(Context ctx, MapBoxObj map) {
        this.map = map;
        managerSymbols = new SymbolManager(map.getMapView(), map.getMap(), map.getMapStyle(),map.getPoisLayerID(),null);
        // Arrows take part in collision detection, so an arrow that would overlap another symbol
        // is hidden.
        managerSymbols.setIconAllowOverlap(false);
        managerSymbols.setIconIgnorePlacement(false);
        managerSymbols.setIconPadding(0.0f);
        // Rotation is relative to the map and never flipped, so arrows keep following the track
        // when the map turns, even when they point down the screen.
        managerSymbols.setIconKeepUpright(false);
        managerSymbols.setIconRotationAlignment("map");
        Drawable drawable =  ctx.getDrawable(R.drawable.arrow_up_outlined);
        // Symbols refer to the image by the name checkSymbol returns, not by the literal passed
        // in.
        symbolName = map.checkSymbol(drawable,"lines_arrow");
        initMinZooms();
   }


    public void AddTrack(List<LatLng> latlngs){
        DeletAll();
        int numPoints = latlngs.size();
        AnglesNormalizer angles = new AnglesNormalizer();
        double totDist = 0.0;
        double[] dd = null;
        int j = 0;
        List<LatLng> points = new ArrayList<>();
        int step = 1;
        // Keeps the work to about 1000 samples: 2500 points give step 2, so i takes 1, 3, 5, ...
        // and each sample looks at the segment that ends at i.
        if(numPoints>1000)
            step = Math.max(1, numPoints/1000);
        for (int i = 1; i < numPoints; i+=step) {
            LatLng prev = latlngs.get(i-1);
            LatLng current = latlngs.get(i);

            // Computed once from the track's first point, then used as the latitude/longitude
            // tolerance for the whole track.
            if(dd==null)
                dd = SphericalUtil.GetDxDy(30.0, prev.getLongitude(), prev.getLatitude());
            // atan2 gives 0 to 359 measured from the longitude axis, and 90 minus that is a
            // clockwise angle from north: due east gives 90 - 0 = 90, due north gives 90 - 90 = 0.
            float a = 90 - angles.atan2(current.getLatitude() - prev.getLatitude(),  current.getLongitude() - prev.getLongitude());
            // Distance adds up from the last placed arrow and resets only when an arrow is added,
            // so after a skipped candidate the next segment tries again.
            double d = totDist += SphericalUtil.computeDistanceBetween(prev, current);
            // The first segment always gets an arrow; each later one needs more than 75 of
            // added-up distance.
            if(i==1 || (d>75)) {
                LatLng middleCoord = new LatLng((current.getLatitude() + prev.getLatitude()) / 2, (current.getLongitude() + prev.getLongitude()) / 2);
                // Skip arrows too close to an already placed one
                boolean add = true;
                for (LatLng p : points) {
                    if (    Math.abs(middleCoord.getLatitude() - p.getLatitude()) < dd[1] &&
                            Math.abs(middleCoord.getLongitude() - p.getLongitude()) < dd[0]
                    ) {
                        add = false;
                    }
                }

                if (add) {

                    // Arrows take successive minZooms entries and wrap around at the end of the
                    // table.
                    Symbol symbol = AddSymbol(middleCoord, symbolName, a, "", minZooms[j++%minZooms.length], 18F);
                    symbols.add(symbol);
                    Log.d("SYMBOL",symbol.toString());

                    points.add(middleCoord);
                    totDist =0;
                }
            }
        }

        // A symbol shows only while its custom_data zoomMin is at most the current zoom; zoomMax
        // is stored but not tested.
        managerSymbols.setFilter(lte(get("zoomMin", get("custom_data")), zoom()));
    }
    // Builds an interleaved sequence of minimum zoom levels so consecutive arrows appear at different zooms
    private void initMinZooms(){
        if(minZooms==null){
            ArrayList<Float>levels1 = new ArrayList<>();
            // Each pass puts the new level before every existing entry and once at the end, so the
            // list grows 1, 3, 7, ... up to 255 entries. After z=12 it reads 12,11,12,10,12,11,12.
            for(int z = 10;z<18;z++){
                if(z==10){
                    levels1.add((float) z);
                    continue;
                }
                int size = levels1.size();
                for(int i = 0;i<=size;i++){
                    levels1.add(i*2,(float) z);
                }
            }
            int size = levels1.size();
            // Dropping the last 17 leaves 254 entries: 10 once, 11 twice, doubling up to 64 of 16,
            // plus 127 of 17.
            levels1.remove(size-1);
            minZooms = new Float[size-1];
            for(int i = 0;i<minZooms.length;i++){
                // Entry i moves to (124 + i) mod 254, because size is 255. The shift is even, so
                // every even index still holds 17, including the first arrow of each track.
                minZooms[((size/2)+i-3)%minZooms.length]= levels1.get(i);
            }
        }
    }

    /**
     * AddTrack calls this first, so only one track's arrows exist at a time.
     */
    public void DeletAll(){
        for (Symbol s:
             symbols) {
            managerSymbols.delete(s);
        }
        symbols.clear();
    }
    public Symbol AddSymbol(LatLng position, String imageId, float angle, String text, float minZoom, float maxZoom){
        JsonObject custom_data = new JsonObject();
        custom_data.add("zoomMin",new JsonPrimitive(minZoom));
        custom_data.add("zoomMax",new JsonPrimitive(maxZoom));

        SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(position)
                .withData(custom_data)
                .withIconImage(imageId)
                .withIconRotate( angle)
                .withIconAnchor("center");

        Symbol s =  managerSymbols.create(symbolOptions);
        s.setTextHaloWidth(2.0f);
        s.setTextHaloBlur(5.0f);
        s.setTextHaloColor(Color.WHITE);
        s.setTextAnchor("top");
        s.setTextSize(16.0f);
        return s;
    }
    public void setVisible(boolean visible) {
        // Does nothing until the manager's layer exists in the current style.
        Layer layer = this.map.getMapStyle().getLayer(managerSymbols.getLayerId());
        if(layer==null)
            return;
        if (visible) {
            layer.setProperties(visibility(Property.VISIBLE));
        } else {
            layer.setProperties(visibility(Property.NONE));
        }

    }
}
