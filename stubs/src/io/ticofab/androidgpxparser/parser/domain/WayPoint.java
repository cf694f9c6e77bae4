// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WayPoint extends Point {
    private String name;
    private String desc;
    private Integer trackID;

    WayPoint() {
    }

    @Override
    boolean readChild(XmlPullParser p, String tag) throws XmlPullParserException, IOException {
        if (tag.equals("name")) name = GpxElements.text(p);
        else if (tag.equals("desc")) desc = GpxElements.text(p);
        else if (tag.equals("trackID")) trackID = GpxElements.integer(p, GpxElements.text(p));
        else return super.readChild(p, tag);
        return true;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getTrackID() {
        return trackID;
    }
}
