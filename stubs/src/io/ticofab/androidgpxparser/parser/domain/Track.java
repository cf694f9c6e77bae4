// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Track {
    private Integer uid;
    private String trackName;
    private String trackDesc;
    private final List<TrackSegment> trackSegments = new ArrayList<>();

    /**
     * The uid is the GPX track number element.
     */
    Track(XmlPullParser p) throws XmlPullParserException, IOException {
        while (GpxElements.nextChild(p)) {
            String tag = p.getName();
            if (tag.equals("name")) trackName = GpxElements.text(p);
            else if (tag.equals("desc")) trackDesc = GpxElements.text(p);
            else if (tag.equals("number")) uid = GpxElements.integer(p, GpxElements.text(p));
            else if (tag.equals("trkseg")) trackSegments.add(new TrackSegment(p));
            else GpxElements.skip(p);
        }
    }

    public Integer getUID() {
        return uid;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getTrackDesc() {
        return trackDesc;
    }

    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
