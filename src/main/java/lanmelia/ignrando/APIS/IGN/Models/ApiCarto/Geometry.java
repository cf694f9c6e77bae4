/*
 * Gson model whose getter and setter hand over the nested list itself. Example:
 * getCoordinates().get(0).get(0).get(2).get(0) is the x of the third point in the first ring of
 * the first polygon.
 */
package lanmelia.ignrando.APIS.IGN.Models.ApiCarto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * MultiPolygon geometry: polygons, rings, points, then [x, y].
 */
public class Geometry {
    @SerializedName("type")
    String type;
    @SerializedName("coordinates")
    ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> coordinates;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> coordinates) {
        this.coordinates = coordinates;
    }
}
