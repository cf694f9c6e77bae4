/*
 * The constructor runs a pull parser over the whole stream and hands each Document, Folder or
 * Placemark start tag to a reader method. Every reader is entered with the parser on an element's
 * start tag and returns with it on that element's end tag. That is why every loop of the form
 * "while next() != END_TAG" stops exactly at its own end tag. Readers nest: containers read
 * placemarks, placemarks read properties and geometry, and geometries read coordinates. Malformed
 * XML, a truncated document or a non-numeric coordinate ends the constructor with an exception.
 */
package lanmelia.ignrando.Utils.importers.KML;

import android.content.Context;

import org.maplibre.android.geometry.LatLng;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import lanmelia.ignrando.Utils.importers.Geometry;

/**
 * Parses a KML stream. Documents and Folders become containers, Placemarks found outside any
 * container are the layer's own placemarks. Styles, overlays and other elements are skipped.
 */
public class KmlLayer {
    /**
     * Only containers found outside any container; nested ones sit inside their parent.
     */
    private final ArrayList<KmlContainer> containers = new ArrayList<>();
    private final ArrayList<KmlPlacemark> placemarks = new ArrayList<>();

    public KmlLayer(InputStream stream, Context context) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns the local name, so prefixed tags still match and
        // atom:author is seen as "author".
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser take it from the document's declaration.
        parser.setInput(stream, null);

        int eventType = parser.getEventType();
        // Elements that are not containers or placemarks, such as the kml root, are entered rather
        // than skipped, so a Placemark directly under kml still lands in placemarks.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // readContainer leaves the parser on the container's end tag, so its contents are
                // not visited again by this loop.
                if (isContainer(name))
                    containers.add(readContainer(parser));
                else if (name.equals("Placemark"))
                    placemarks.add(readPlacemark(parser));
            }
            eventType = parser.next();
        }
    }

    public ArrayList<KmlPlacemark> getPlacemarks() {
        return placemarks;
    }

    public ArrayList<KmlContainer> getContainers() {
        return containers;
    }

    /**
     * Counts only the placemarks outside containers; a file whose placemarks all sit in a Document
     * returns false.
     */
    public boolean hasPlacemarks() {
        return placemarks.size() > 0;
    }

    private static boolean isContainer(String name) {
        return name.equals("Document") || name.equals("Folder");
    }

    private static boolean isGeometry(String name) {
        return name.equals("Point") || name.equals("LineString") || name.equals("Polygon") || name.equals("MultiGeometry");
    }

    private static KmlContainer readContainer(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> properties = new HashMap<>();
        ArrayList<KmlContainer> children = new ArrayList<>();
        ArrayList<KmlPlacemark> marks = new ArrayList<>();
        // Each branch consumes its child completely, so the first END_TAG seen here belongs to the
        // container itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (isContainer(name))
                children.add(readContainer(parser));
            else if (name.equals("Placemark"))
                marks.add(readPlacemark(parser));
            else if (name.equals("ExtendedData"))
                readExtendedData(parser, properties);
            else
                readProperty(parser, properties);
        }
        return new KmlContainer(properties, children, marks);
    }

    private static KmlPlacemark readPlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, String> properties = new HashMap<>();
        // If a placemark holds several geometries the last one wins; with none, or with an empty
        // Point, the geometry stays null.
        Geometry geometry = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (isGeometry(name))
                geometry = readGeometry(parser);
            else if (name.equals("ExtendedData"))
                readExtendedData(parser, properties);
            else
                readProperty(parser, properties);
        }
        return new KmlPlacemark(properties, geometry);
    }

    /**
     * Data fields are stored under their name attribute with their value, SimpleData fields under
     * their name attribute with their text.
     */
    private static void readExtendedData(XmlPullParser parser, HashMap<String, String> properties) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals("Data")) {
                // Read before the loop below, because the attribute belongs to the Data start tag
                // the parser is on now.
                String key = parser.getAttributeValue(null, "name");
                String value = null;
                // Children other than value, such as displayName, are skipped.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;
                    if (parser.getName().equals("value"))
                        value = readText(parser);
                    else
                        skip(parser);
                }
                // Fields missing a name or value are dropped. A repeated name keeps the later
                // value, and since the map is shared, a field can replace a plain property of the
                // same name.
                if (key != null && value != null)
                    properties.put(key, value);
            } else if (name.equals("SchemaData")) {
                // The recursive call returns on SchemaData's end tag, so its SimpleData fields
                // land in the same map.
                readExtendedData(parser, properties);
            } else if (name.equals("SimpleData")) {
                String key = parser.getAttributeValue(null, "name");
                String value = readText(parser);
                if (key != null && value != null)
                    properties.put(key, value);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Stores an element holding only text under its name. Elements with child elements are
     * skipped.
     */
    private static void readProperty(XmlPullParser parser, HashMap<String, String> properties) throws XmlPullParserException, IOException {
        // Taken before readText moves the parser off the start tag.
        String name = parser.getName();
        String value = readText(parser);
        if (value != null)
            properties.put(name, value);
    }

    private static Geometry readGeometry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Callers only pass names accepted by isGeometry, so default handles MultiGeometry.
        switch (parser.getName()) {
            case "Point": {
                ArrayList<LatLng> points = new ArrayList<>();
                ArrayList<Double> altitudes = new ArrayList<>();
                boolean hasAltitude = parseCoordinates(readCoordinates(parser), points, altitudes);
                // A Point without tuples yields no geometry instead of a point.
                if (points.size() == 0)
                    return null;
                // Only the first tuple is used; the altitude is null when it has none.
                return new KmlPoint(points.get(0), hasAltitude ? altitudes.get(0) : null);
            }
            case "LineString": {
                ArrayList<LatLng> points = new ArrayList<>();
                ArrayList<Double> altitudes = new ArrayList<>();
                boolean hasAltitude = parseCoordinates(readCoordinates(parser), points, altitudes);
                // altitudes runs parallel to points and is null only when no tuple had an
                // altitude; otherwise points without one get 0.
                return new KmlLineString(points, hasAltitude ? altitudes : null);
            }
            case "Polygon": {
                ArrayList<ArrayList<LatLng>> rings = new ArrayList<>();
                readRings(parser, rings);
                // Polygon rings keep latitude and longitude only; their altitudes are discarded.
                return new KmlGeometry<>("Polygon", rings);
            }
            default: {
                ArrayList<Geometry> geometries = new ArrayList<>();
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;
                    if (isGeometry(parser.getName())) {
                        Geometry g = readGeometry(parser);
                        // Empty Points inside a MultiGeometry are dropped from the group.
                        if (g != null)
                            geometries.add(g);
                    } else {
                        skip(parser);
                    }
                }
                return new KmlGeometry<>("MultiGeometry", geometries);
            }
        }
    }

    private static String readCoordinates(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Without a coordinates element the empty string parses to no points.
        String coordinates = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("coordinates")) {
                String text = readText(parser);
                // A coordinates element holding child elements is ignored; with several, the last
                // one with text is kept.
                if (text != null)
                    coordinates = text;
            } else {
                skip(parser);
            }
        }
        return coordinates;
    }

    /**
     * Collects every coordinates list below the current element, outer boundary first as written.
     */
    private static void readRings(XmlPullParser parser, ArrayList<ArrayList<LatLng>> rings) throws XmlPullParserException, IOException {
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            // Each coordinates list, in outer or inner boundary alike, becomes one ring in
            // document order.
            if (parser.getName().equals("coordinates")) {
                ArrayList<LatLng> ring = new ArrayList<>();
                String text = readText(parser);
                if (text != null)
                    parseCoordinates(text, ring, new ArrayList<Double>());
                // The ring is added even when it is empty.
                rings.add(ring);
            } else {
                // Boundary and LinearRing wrappers are searched recursively; a text-only element
                // such as extrude ends on its end tag and adds nothing.
                readRings(parser, rings);
            }
        }
    }

    /**
     * Reads tuples "lon,lat[,alt]" separated by white space. Returns whether any tuple had an
     * altitude; altitudes gets one value per point, 0 where a tuple had none.
     */
    private static boolean parseCoordinates(String text, ArrayList<LatLng> points, ArrayList<Double> altitudes) {
        boolean hasAltitude = false;
        // Spaces around commas are removed before splitting, so "2.35 , 48.85,35 2.36,48.86" gives
        // tuples "2.35,48.85,35" and "2.36,48.86". The first becomes LatLng(48.85, 2.35, 35), the
        // second LatLng(48.86, 2.36) with altitude 0.0, and the method returns true.
        String[] tuples = text.trim().replaceAll("\\s*,\\s*", ",").split("\\s+");
        for (String tuple : tuples) {
            if (tuple.length() == 0)
                continue;
            String[] parts = tuple.split(",");
            // A value that is not a number throws NumberFormatException out to the constructor.
            double lng = Double.parseDouble(parts[0]);
            double lat = Double.parseDouble(parts[1]);
            if (parts.length > 2 && parts[2].length() > 0) {
                double alt = Double.parseDouble(parts[2]);
                points.add(new LatLng(lat, lng, alt));
                altitudes.add(alt);
                hasAltitude = true;
            } else {
                points.add(new LatLng(lat, lng));
                altitudes.add(0.0);
            }
        }
        return hasAltitude;
    }

    /**
     * Returns the trimmed text of the current element and leaves the parser on its end tag, or
     * null when the element has child elements.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        boolean simple = true;
        // Depth starts at 1 because the parser is on the element's start tag.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    // Children are still read to the end so the parser stops on this element's own
                    // end tag.
                    simple = false;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.TEXT:
                    text.append(parser.getText());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // A document that ends inside the element is reported as a parse error instead
                    // of looping.
                    throw new XmlPullParserException("Unexpected end of document");
            }
        }
        // Text split over several events is joined: "a<!--x-->b" gives "ab", because next() does
        // not report comments.
        return simple ? text.toString().trim() : null;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Same depth counting as readText, discarding the content instead of collecting it.
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }

    /**
     * Used for polygons and groups; getGeometryObject returns the rings or the geometry list
     * exactly as readGeometry built them.
     */
    private static class KmlGeometry<T> implements Geometry<T> {
        private final String type;
        private final T object;

        KmlGeometry(String type, T object) {
            this.type = type;
            this.object = object;
        }

        @Override
        public String getGeometryType() {
            return type;
        }

        @Override
        public T getGeometryObject() {
            return object;
        }
    }
}
