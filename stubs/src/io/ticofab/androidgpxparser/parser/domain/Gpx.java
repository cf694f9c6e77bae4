// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Gpx {
    private Metadata metadata;
    private final List<WayPoint> wayPoints = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    private String fname;

    /**
     * Reads the gpx element the parser stands on, up to its end tag.
     */
    public Gpx(XmlPullParser p) throws XmlPullParserException, IOException {
        p.require(XmlPullParser.START_TAG, null, "gpx");
        while (GpxElements.nextChild(p)) {
            String tag = p.getName();
            if (tag.equals("metadata")) {
                metadata = new Metadata(p);
            } else if (tag.equals("wpt")) {
                WayPoint w = new WayPoint();
                w.read(p);
                wayPoints.add(w);
            } else if (tag.equals("rte")) {
                routes.add(new Route(p));
            } else if (tag.equals("trk")) {
                tracks.add(new Track(p));
            } else {
                GpxElements.skip(p);
            }
        }
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public List<WayPoint> getWayPoints() {
        return wayPoints;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }
}
