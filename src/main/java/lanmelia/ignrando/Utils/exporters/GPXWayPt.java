package lanmelia.ignrando.Utils.exporters;

/**
 * One waypoint as the GPX and KML writers output it. trackUid is the id of the track the point
 * belongs to.
 */
public class GPXWayPt {
    private String name;
    private String desc;
    private String cmt;
    private double lat;
    private double lon;
    private double alt;
    private Integer trackUid;

    public GPXWayPt(String name, String desc, String cmt, double lat, double lon, double alt, int trackUid) {
        this.name = name;
        this.desc = desc;
        this.cmt = cmt;
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.trackUid = trackUid;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCmt() {
        return cmt;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getAlt() {
        return alt;
    }

    public Integer getTrackUid() {
        return trackUid;
    }
}
