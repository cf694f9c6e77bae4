/*
 * Open creates or truncates the file, keeps its stream in output and writes the XML declaration
 * plus an opening Document with the escaped name, author and description. Every later method
 * appends one fixed fragment to that same stream, so Open has to come first or output is still
 * null. Folder, track and waypoint text goes through XML.Escape. Numbers are formatted with
 * Locale.US so decimals always use a dot whatever the device language.
 */
package lanmelia.ignrando.Utils.exporters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.Utils.XML;

/**
 * Writes KML 2.2 text piece by piece to a stream. Tracks become LineString placemarks carrying
 * their id as the "uid" data field, waypoints become Point placemarks carrying "trackID", which is
 * what the KML importer links them by. Callers pair StartFolder/CloseFolder and
 * StartTrack/EndTrack themselves and finish with Close.
 */
public class KMLWriter {
    /**
     * Set by Open and used by every writing method; it is also the stream Open returns, so
     * anything a caller writes to it lands between these fragments.
     */
    private OutputStream output;

    private final String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n";

    private String name;
    private String desc;
    private String author;

    public KMLWriter(String name, String desc, String author) {
        this.name = name;
        this.desc = desc;
        this.author = author;
    }

    private byte[] getBytes(final String s) {
        return (s.getBytes());
    }

    public OutputStream Open(File kmlFile) throws IOException {
        output = new FileOutputStream(kmlFile);
        output.write(getBytes(header));
        // The author goes into an atom:author element, which is why the header declares the atom
        // namespace.
        String doc = String.format("<Document>\n<name>%s</name>\n<atom:author><atom:name>%s</atom:name></atom:author>\n<description>%s</description>\n", XML.Escape(name), XML.Escape(author), XML.Escape(desc));
        output.write(getBytes(doc));
        return output;
    }

    public void StartFolder(String folderName) throws IOException {
        output.write(getBytes(String.format("<Folder>\n<name>%s</name>\n", XML.Escape(folderName))));
    }

    public void CloseFolder() throws IOException {
        output.write(getBytes("</Folder>\n"));
    }

    public void StartTrack(String s, String d, int id) throws IOException {
        // After this only AddPoint tuples may be written until EndTrack closes coordinates,
        // LineString and Placemark; the id is stored in the uid data field.
        String trk = String.format(Locale.US, "<Placemark>\n<name>%s</name>\n<description>%s</description>\n<ExtendedData><Data name=\"uid\"><value>%d</value></Data></ExtendedData>\n<LineString>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>\n", XML.Escape(s), XML.Escape(d), id);
        output.write(getBytes(trk));
    }

    /**
     * One tuple per line, six decimals for the position and one for the height: lng 2.3522, lat
     * 48.8566, height 35.04 gives "2.352200,48.856600,35.0".
     */
    public void AddPoint(DB_TrackPoint gp) throws IOException {
        // KML orders a tuple as longitude, latitude, altitude.
        output.write(getBytes(String.format(Locale.US, "%.6f,%.6f,%.1f\n", gp.getLng(), gp.getLat(), gp.getHeight())));
    }

    public void EndTrack() throws IOException {
        output.write(getBytes("</coordinates>\n</LineString>\n</Placemark>\n"));
    }

    public void AddWayPoint(GPXWayPt wpt) throws IOException {
        // A null track uid is written as -1; the coordinates use the same order and precision as
        // AddPoint, so lon 6.5, lat 45.1, alt 1200 gives "6.500000,45.100000,1200.0".
        String w = String.format(Locale.US, "<Placemark>\n<name>%s</name>\n<description>%s</description>\n<ExtendedData><Data name=\"trackID\"><value>%d</value></Data></ExtendedData>\n<Point>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>%.6f,%.6f,%.1f</coordinates>\n</Point>\n</Placemark>\n", XML.Escape(wpt.getName()), XML.Escape(wpt.getDesc()), wpt.getTrackUid() == null ? -1 : wpt.getTrackUid(), wpt.getLon(), wpt.getLat(), wpt.getAlt());
        output.write(getBytes(w));
    }

    /**
     * Closes the underlying stream too.
     */
    public void Close() throws IOException {
        // Every StartFolder and StartTrack must already be matched, since only the Document and
        // kml tags are closed here.
        output.write(getBytes("</Document>\n</kml>"));
        output.flush();
        output.close();
    }
}
