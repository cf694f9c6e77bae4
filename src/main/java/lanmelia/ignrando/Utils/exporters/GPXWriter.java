/*
 * Produces GPX 1.1 XML by writing string fragments straight to an output stream. It keeps no stack
 * of open elements, so callers must keep the order themselves: Open writes the header and
 * metadata, then each track is StartTrack, StartTrackSegment, AddPoint calls, EndTrackSegment and
 * EndTrack, waypoints come after the header, and Close or CloseGPX comes last. Text values pass
 * through XML.Escape, and coordinates are formatted with Locale.US so the decimal separator is
 * always a point.
 */
package lanmelia.ignrando.Utils.exporters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.Utils.XML;

public class GPXWriter {
    private OutputStream output;

    private final String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" creator=\"IGNrando Android 1.98.01\" version=\"1.1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n";


    private String name;
    private String desc;
    private String author;
    private double lat;
    private double lon;
    /**
     * id and activity are read only inside WriteHeader, so setId and setActivity have an effect
     * only when called before Open.
     */
    private String id = "";
    private String activity = "";
    /**
     * When true, the metadata also carries platform and app_version elements.
     */
    private boolean isOutdoor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public GPXWriter(String name, String desc, String author, boolean isOutdoor) {
        this.name = name;
        this.desc = desc;
        this.author = author;
        this.isOutdoor = isOutdoor;
    }

    private byte[] getBytes(final String s) {
        return (s.getBytes());
    }

    private String getGeoPointAsStringForFile(DB_TrackPoint gp) {
        String res = String.format(Locale.US,"<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>2009-10-17T18:37:26Z</time></trkpt>",gp.getLat(), gp.getLng(),gp.getHeight(),gp.getTimeStamp());
        return res;
    }



    /**
     * Closing the stream created here is left to Close.
     */
    public OutputStream Open(File gpxFile) throws IOException {
        output = new FileOutputStream(gpxFile);
        WriteHeader();
        return output;
    }

    /**
     * The stream belongs to the caller; Close would also close it, while CloseGPX leaves it open.
     */
    public OutputStream Open(OutputStream os) throws IOException {
        output = os;
        WriteHeader();
        return output;
    }

    private void WriteHeader() throws IOException {
        output.write(getBytes(header));
        // The metadata time is the moment Open runs, formatted in UTC; the 'Z' suffix is a
        // literal.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); //UTC time
        Calendar c = Calendar.getInstance();
        String currentUTCTime = sdf.format(c.getTime());
        String gpxmetadata = "";
        String sId = "";
        String sActivity = "";
        // Empty values leave out the id and activity tags entirely instead of writing empty
        // elements.
        if(id.length() > 0)
            sId = String.format("<id>%s</id>",XML.Escape(id));
        if(activity.length() > 0)
            sActivity = String.format("<activity>%s</activity>",XML.Escape(activity));

        if(!isOutdoor)
            gpxmetadata = String.format("<metadata>%s%s<name>%s</name>\n<desc>%s</desc>\n<author><name>%s</name></author>\n<time>%s</time>\n</metadata>\n",sId,sActivity,XML.Escape(name), XML.Escape(desc), XML.Escape(author), currentUTCTime);
        else
            gpxmetadata = String.format("<metadata>%s%s<name>%s</name>\n<desc>%s</desc>\n<author><name>%s</name></author>\n<time>%s</time>\n<platform>Android</platform>\n<app_version>19801</app_version>\n</metadata>\n",sId,sActivity,XML.Escape(name), XML.Escape(desc), XML.Escape(author), currentUTCTime);

        output.write(getBytes(gpxmetadata));
    }


    public void AddWayPoint(GPXWayPt wpt) throws IOException {
        // Altitude goes through %s, so it is written in the string form of whatever getAlt
        // returns. A null track uid is written as -1.
        String w = String.format(Locale.US, "<wpt lat=\"%.6f\" lon=\"%.6f\">\n<name>%s</name>\n<cmt>%s</cmt>\n<desc>%s</desc>\n<ele>%s</ele>\n<trackID>%d</trackID>\n</wpt>", wpt.getLat(), wpt.getLon(), XML.Escape(wpt.getName()), XML.Escape(wpt.getCmt()), XML.Escape(wpt.getDesc()), wpt.getAlt(), wpt.getTrackUid() == null ? -1 : wpt.getTrackUid());
        output.write(getBytes(w));
    }

    public void StartTrack() throws IOException {
        output.write(getBytes("<trk>\n"));
    }

    public void StartTrack(String s, String d, int id) throws IOException {
        String trk = String.format(Locale.getDefault(),"<trk>\n<name>%s</name>\n<desc>%s</desc>\n", XML.Escape(s), XML.Escape(d));
        output.write(getBytes(trk));

    }

    public void StartTrackSegment() throws IOException {
        output.write(getBytes("<trkseg>\n"));
    }

    public void AddPoint(DB_TrackPoint gp, boolean addTime) throws IOException {
        String str;
        // With addTime, the timestamp's space becomes 'T' and a 'Z' is appended, so a value like
        // "date time" becomes "dateTtimeZ".
        if(addTime) {
            str = String.format(Locale.US,"<trkpt lat=\"%.6f\" lon=\"%6f\"><ele>%.1f</ele><time>%sZ</time></trkpt>\n", gp.getLat(), gp.getLng(), gp.getHeight(), gp.getTimeStamp().replace(' ', 'T'));
        }
        else{
            str = String.format(Locale.US,"<trkpt lat=\"%.6f\" lon=\"%6f\"><ele>%.1f</ele></trkpt>\n", gp.getLat(), gp.getLng(), gp.getHeight());
        }
        output.write(getBytes(str));
    }

    public void EndTrack() throws IOException {
        output.write(getBytes("</trk>\n"));
    }

    public void EndTrackSegment() throws IOException {
        output.write(getBytes("</trkseg>\n"));
    }

    /**
     * Writes the closing tag, then flushes and closes the stream. Use it when the writer's stream
     * holds only this document.
     */
    public void Close() throws IOException {
        output.write(getBytes("</gpx>"));
        output.flush();
        output.close();
    }

    /**
     * Ends the document but leaves the stream open, as needed when several documents share one zip
     * stream.
     */
    public void CloseGPX() throws IOException {
        output.write(getBytes("</gpx>"));
    }


}
