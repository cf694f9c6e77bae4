/*
 * Holds one parsed point for the importers: the position is what the Geometry interface exposes,
 * while the height travels beside it in a separate field.
 */
package lanmelia.ignrando.Utils.importers.KML;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.Utils.importers.Geometry;

/**
 * A KML Point. getAltitude() is null when the coordinates had no altitude.
 */
public class KmlPoint implements Geometry<LatLng> {
    private final LatLng coordinates;
    /**
     * Boxed so that null, not 0, marks a missing height.
     */
    private final Double altitude;

    public KmlPoint(LatLng coordinates, Double altitude) {
        this.coordinates = coordinates;
        this.altitude = altitude;
    }

    @Override
    public String getGeometryType() {
        return "Point";
    }

    @Override
    public LatLng getGeometryObject() {
        return coordinates;
    }

    public Double getAltitude() {
        return altitude;
    }
}
