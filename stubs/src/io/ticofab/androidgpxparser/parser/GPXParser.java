// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import io.ticofab.androidgpxparser.parser.domain.Gpx;

/**
 * Reads a GPX 1.0/1.1 document: metadata name and desc, waypoints, routes and tracks with their
 * points' elevation and time. A track's or route's number element gives its UID, a waypoint's
 * trackID element the UID it belongs to.
 */
public class GPXParser {

    /**
     * Closes the stream when done.
     */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        return parse(in, false);
    }

    /**
     * With keepStreamOpen the stream is left open, e.g. a zip stream whose next entries are still
     * to be read; the document ends where the stream reports end of data.
     */
    public Gpx parse(InputStream in, boolean keepStreamOpen) throws XmlPullParserException, IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            parser.nextTag();
            return new Gpx(parser);
        } finally {
            if (!keepStreamOpen) in.close();
        }
    }
}
