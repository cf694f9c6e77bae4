// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Route {
    private Integer uid;
    private String routeName;
    private String routeDesc;
    private final List<Point> points = new ArrayList<>();

    /**
     * The uid is the GPX route number element.
     */
    Route(XmlPullParser p) throws XmlPullParserException, IOException {
        while (GpxElements.nextChild(p)) {
            String tag = p.getName();
            if (tag.equals("name")) routeName = GpxElements.text(p);
            else if (tag.equals("desc")) routeDesc = GpxElements.text(p);
            else if (tag.equals("number")) uid = GpxElements.integer(p, GpxElements.text(p));
            else if (tag.equals("rtept")) {
                Point pt = new Point();
                pt.read(p);
                points.add(pt);
            }
            else GpxElements.skip(p);
        }
    }

    public Integer getUID() {
        return uid;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRouteDesc() {
        return routeDesc;
    }

    public List<Point> getPoints() {
        return points;
    }
}
