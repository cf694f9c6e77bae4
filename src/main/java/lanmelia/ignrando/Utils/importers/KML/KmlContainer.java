/*
 * Holds one Document or Folder that KmlLayer.readContainer built: its text-only children and
 * ExtendedData fields as properties, plus its own placemarks and sub-containers. The lists are
 * returned as they are stored, so changing them changes the container. Every stored value is
 * non-null, so getProperty returns null only for an absent key.
 */
package lanmelia.ignrando.Utils.importers.KML;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A KML Document or Folder with its properties, its placemarks and its nested containers.
 */
public class KmlContainer {
    private final HashMap<String, String> properties;
    private final ArrayList<KmlContainer> containers;
    private final ArrayList<KmlPlacemark> placemarks;

    KmlContainer(HashMap<String, String> properties, ArrayList<KmlContainer> containers, ArrayList<KmlPlacemark> placemarks) {
        this.properties = properties;
        this.containers = containers;
        this.placemarks = placemarks;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public ArrayList<KmlContainer> getContainers() {
        return containers;
    }

    public ArrayList<KmlPlacemark> getPlacemarks() {
        return placemarks;
    }
}
