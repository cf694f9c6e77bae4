// Stand-in for the android-gpx-parser library (io.ticofab.androidgpxparser), written for this project.
package io.ticofab.androidgpxparser.parser.domain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class GpxElements {

    private GpxElements() {
    }

    /**
     * Moves to the next child start tag of the current element. Returns false at the element's end tag.
     */
    static boolean nextChild(XmlPullParser p) throws XmlPullParserException, IOException {
        int type;
        while ((type = p.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) return true;
            if (type == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("unexpected end of document", p, null);
        }
        return false;
    }

    /**
     * Text of the current element, child elements skipped; consumes the element.
     */
    static String text(XmlPullParser p) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int type = p.next();
            if (type == XmlPullParser.START_TAG) depth++;
            else if (type == XmlPullParser.END_TAG) depth--;
            else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT) sb.append(p.getText());
            else if (type == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("unexpected end of document", p, null);
        }
        return sb.toString().trim();
    }

    static void skip(XmlPullParser p) throws XmlPullParserException, IOException {
        text(p);
    }

    static double number(XmlPullParser p, String text) throws XmlPullParserException {
        if (text == null) throw new XmlPullParserException("missing number", p, null);
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("not a number: " + text, p, e);
        }
    }

    static int integer(XmlPullParser p, String text) throws XmlPullParserException {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("not an integer: " + text, p, e);
        }
    }
}
