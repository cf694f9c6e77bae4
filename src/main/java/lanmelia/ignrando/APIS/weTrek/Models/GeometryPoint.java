/*
 * Gson model with setters only, so it is filled in code and serialized; type and the single
 * coordinate array are written as given.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

/**
 * GeoJSON point: [longitude, latitude, altitude].
 */
public class GeometryPoint {
    @SerializedName("type")
    private String type;
    @SerializedName("coordinates")
    private double[] coordinates;

    public void setType(String type) {
        this.type = type;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }
}
