// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Metadata {
    private String name;
    private String desc;

    Metadata(XmlPullParser p) throws XmlPullParserException, IOException {
        while (GpxElements.nextChild(p)) {
            String tag = p.getName();
            if (tag.equals("name")) name = GpxElements.text(p);
            else if (tag.equals("desc")) desc = GpxElements.text(p);
            else GpxElements.skip(p);
        }
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
