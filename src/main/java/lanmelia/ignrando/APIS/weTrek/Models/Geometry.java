/*
 * Gson model of a line. getCoordinates returns the array itself, so coordinates[3][1] is the
 * latitude of the fourth point. The type has a setter but no getter.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

import com.google.gson.annotations.SerializedName;

/**
 * GeoJSON line: [longitude, latitude, altitude] per point.
 */
public class Geometry {
    @SerializedName("type")
    private String type;
    @SerializedName("coordinates")
    private double[][] coordinates;

    public void setType(String type) {
        this.type = type;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }
}
