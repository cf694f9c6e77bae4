package lanmelia.ignrando.Utils.importers;

/**
 * A parsed geometry. getGeometryType() names the kind ("Point", "LineString", "Polygon",
 * "MultiGeometry") and getGeometryObject() holds its coordinates: a LatLng for a point, a list of
 * LatLng for a line string, a list of rings for a polygon, a list of Geometry for a group.
 */
public interface Geometry<T> {
    String getGeometryType();

    T getGeometryObject();
}
