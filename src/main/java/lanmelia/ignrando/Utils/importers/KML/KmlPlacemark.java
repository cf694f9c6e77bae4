package lanmelia.ignrando.Utils.importers.KML;

import java.util.HashMap;

import lanmelia.ignrando.Utils.importers.Geometry;

/**
 * A KML Placemark: its simple child elements (name, description, ...) and ExtendedData fields as
 * properties, and its geometry, null when it had none the parser reads.
 */
public class KmlPlacemark {
    private final HashMap<String, String> properties;
    private final Geometry geometry;

    KmlPlacemark(HashMap<String, String> properties, Geometry geometry) {
        this.properties = properties;
        this.geometry = geometry;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public boolean hasGeometry() {
        return geometry != null;
    }
}
