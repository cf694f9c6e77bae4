package lanmelia.ignrando.APIS.IGN.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the reverse geocoding service (a GeoJSON feature collection).
 */
public class GeocodeResult {
    @SerializedName("features")
    private Feature[] features;

    public Feature[] getFeatures() {
        return features;
    }

    public static class Feature {
        @SerializedName("properties")
        private Properties properties;

        /**
         * Empty, never null, when the feature has no city.
         */
        public String getCity() {
            if (properties == null || properties.city == null)
                return "";
            return properties.city;
        }
    }

    static class Properties {
        @SerializedName("city")
        String city;
    }
}
