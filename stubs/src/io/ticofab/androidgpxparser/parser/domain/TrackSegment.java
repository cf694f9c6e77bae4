// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrackSegment {
    private final List<Point> points = new ArrayList<>();

    TrackSegment(XmlPullParser p) throws XmlPullParserException, IOException {
        while (GpxElements.nextChild(p)) {
            if (p.getName().equals("trkpt")) {
                Point pt = new Point();
                pt.read(p);
                points.add(pt);
            } else {
                GpxElements.skip(p);
            }
        }
    }

    public List<Point> getPoints() {
        return points;
    }
}
