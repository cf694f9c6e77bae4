// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Point {
    private Double latitude;
    private Double longitude;
    private Double elevation;
    private DateTime time;

    Point() {
    }

    /**
     * Reads a wpt, rtept or trkpt element; the parser stands on its start tag and ends on its end tag.
     */
    void read(XmlPullParser p) throws XmlPullParserException, IOException {
        latitude = GpxElements.number(p, p.getAttributeValue(null, "lat"));
        longitude = GpxElements.number(p, p.getAttributeValue(null, "lon"));
        while (GpxElements.nextChild(p)) {
            if (!readChild(p, p.getName())) GpxElements.skip(p);
        }
    }

    boolean readChild(XmlPullParser p, String name) throws XmlPullParserException, IOException {
        if (name.equals("ele")) {
            elevation = GpxElements.number(p, GpxElements.text(p));
        } else if (name.equals("time")) {
            String s = GpxElements.text(p);
            try {
                time = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(s);
            } catch (IllegalArgumentException e) {
                throw new XmlPullParserException("not a time: " + s, p, e);
            }
        } else {
            return false;
        }
        return true;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getElevation() {
        return elevation;
    }

    public DateTime getTime() {
        return time;
    }
}
