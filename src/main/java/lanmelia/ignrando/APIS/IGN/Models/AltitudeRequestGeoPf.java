/*
 * Gson serializes every field, so the fixed fields go out on every request next to lon and lat.
 * The lists set here must be joined with the same comma that delimiter declares. Each flag is sent
 * as a string, not a JSON boolean.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the elevation POST: comma-separated latitudes and longitudes, heights only.
 */
public class AltitudeRequestGeoPf {
    @SerializedName("lon")
    private String lon;
    @SerializedName("lat")
    private String lat;
    @SerializedName("resource")
    private String resource = "ign_rge_alti_wld";
    @SerializedName("delimiter")
    private String delimiter = ",";
    @SerializedName("indent")
    private String indent = "false";
    @SerializedName("measures")
    private String measures = "false";
    @SerializedName("zonly")
    private String zonly = "true";

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
