package lanmelia.ignrando.Utils.importers.KML;

import org.maplibre.android.geometry.LatLng;

import java.util.ArrayList;

import lanmelia.ignrando.Utils.importers.Geometry;

/**
 * A KML LineString. getAltitudes() has one value per point, 0 where a tuple had none, or is null
 * when no tuple had an altitude.
 */
public class KmlLineString implements Geometry<ArrayList<LatLng>> {
    private final ArrayList<LatLng> coordinates;
    private final ArrayList<Double> altitudes;

    public KmlLineString(ArrayList<LatLng> coordinates, ArrayList<Double> altitudes) {
        this.coordinates = coordinates;
        this.altitudes = altitudes;
    }

    @Override
    public String getGeometryType() {
        return "LineString";
    }

    @Override
    public ArrayList<LatLng> getGeometryObject() {
        return coordinates;
    }

    public ArrayList<Double> getAltitudes() {
        return altitudes;
    }
}
