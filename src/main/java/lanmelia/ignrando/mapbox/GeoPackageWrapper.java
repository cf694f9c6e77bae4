/*
 * Declares an empty public class with no fields or methods.
 */
package lanmelia.ignrando.mapbox;

public class GeoPackageWrapper {
}
