/*
 * Holds one position as latitude, longitude and altitude plus a status string; the position reply
 * types extend it.
 */
package lanmelia.ignrando.APIS.IGN.Models.Client;

public class PositionAdd {
    double lat;
    double lng;
    double alt;
    String statut;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAlt() {
        return alt;
    }

    public String getStatut() {
        return statut;
    }

    /**
     * The no-argument form places the point at 0, 0, 0 with status UNDEFINED.
     */
    public PositionAdd() {
        lat = 0;
        lng = 0;
        alt = 0;
        statut = "UNDEFINED";
    }

    public PositionAdd(double lat, double lng, double alt, String statut) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.statut = statut;
    }
}
