/*
 * Export opens one ZipOutputStream and hands it to writeTrack for each track that has filtered
 * points, then to writePoi for each standalone waypoint. Both helpers write entries one after
 * another through writeEntry and copyFileToEntry. On an I/O error the partial zip is deleted and
 * the message is shown in a toast. On success the zip is offered to other apps through a
 * FileProvider share chooser. The author name from the app settings only ends up in each track's
 * GPX.
 */
package lanmelia.ignrando.Utils.exporters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.XML;
import lanmelia.ignrando.Utils.FileUtils;
import lanmelia.ignrando.objects.NQToast;

/**
 * Writes the zip that ZipImportManager reads into WeTrek. Each track goes to
 * "mes_circuits/<id>-<name>/fr/" as circuit.xml (title, activity, its waypoints, image list),
 * circuit.csv (description, date) and circuit.gpx (points), with its photos and its waypoints'
 * photos under "medias/images/". Each waypoint of wayPoints goes to "mes_pois/<id>-<name>/fr/" as
 * poi.xml (title, position), poi.csv (description, sub-category, date) and its photos. Ids are the
 * local database ids; folder keys are not kept.
 */
public class WeTrekExporter {

    /**
     * Together these form the entry paths: "mes_pois/<id>-<name>/fr/medias/images/poi_1.jpg", for
     * example.
     */
    private static final String FOLDER_POIS = "mes_pois";
    private static final String FOLDER_TRACKS = "mes_circuits";
    private static final String FOLDER_LANG = "fr";
    private static final String FOLDER_IMAGES = "medias/images/";

    public static void Export(Activity c, File rootFolder, String fileName, HashMap<String, ArrayList<DB_Track>> tracks, HashMap<String, ArrayList<DB_Poi>> wayPoints, HashMap<DB_Track, ArrayList<DB_Poi>> wPbyT) {
        try {
            // FileOutputStream replaces any earlier zip with the same name in rootFolder.
            File zipFile = new File(rootFolder, fileName + ".zip");
            String sAuthor = AppSettings.getInstance().getPersonalDataFirstName() + " " + AppSettings.getInstance().getPersonalDataSurname();
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos));
            // The inner try handles only writing, so a failure closes both streams and deletes the
            // half-written file before the exception reaches the outer handler.
            try {
            if (tracks != null) {
                for (ArrayList<DB_Track> lst : tracks.values()) {
                    if (lst == null)
                        continue;
                    for (DB_Track t : lst) {
                        List<DB_TrackPoint> pts = t.getPointsFiltered();
                        // A track with no filtered points gets no folder, and its entries in wPbyT
                        // are not written either.
                        if (pts.size() == 0)
                            continue; // empty track
                        // A null wPbyT or a track without a key gives a circuit with no waypoints.
                        ArrayList<DB_Poi> wp = wPbyT != null ? wPbyT.get(t) : null;
                        writeTrack(out, t, pts, wp, fileName, sAuthor);
                    }
                }
            }
            // Standalone waypoints come after all tracks; a waypoint that is also in wPbyT is
            // written twice, inside circuit.xml and as its own folder.
            if (wayPoints != null) {
                for (ArrayList<DB_Poi> lst : wayPoints.values()) {
                    if (lst == null)
                        continue;
                    for (DB_Poi p : lst)
                        writePoi(out, p);
                }
            }
            // Closing writes the zip's central directory and closes fos through the buffered
            // stream; a zip missing that directory cannot be opened.
            out.close();
            } catch (IOException e) {
                FileUtils.closeQuietly(out);
                fos.close();
                zipFile.delete();
                throw e;
            }
            // The generic type lets any receiver match, while EXTRA_MIME_TYPES narrows it to zip.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            String[] mimetypes = {"application/zip"};
            shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            // The authority must match the provider declared for this package, and rootFolder must
            // be one of its paths; otherwise getUriForFile throws IllegalArgumentException, which
            // these catch blocks do not handle.
            Uri myUri = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".fileprovider", zipFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            // Without this grant the receiving app cannot read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            c.startActivity(Intent.createChooser(shareIntent, "Share ZIP using"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } catch (IOException e) {
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        }
    }

    private static void writeTrack(ZipOutputStream out, DB_Track t, List<DB_TrackPoint> pts, ArrayList<DB_Poi> wp, String fileName, String sAuthor) throws IOException {
        // The id prefix keeps tracks with the same name apart: id 12 and filtered name "Lac" give
        // "mes_circuits/12-Lac/fr/".
        String dir = FOLDER_TRACKS + "/" + t.getId() + "-" + t.getNameFiltered() + "/" + FOLDER_LANG + "/";

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<circuits>\n");
        xml.append(String.format(Locale.US, "<circuit id_circuit=\"%d\">\n", t.getId()));
        xml.append(String.format("<titre>%s</titre>\n", XML.Escape(t.getName())));
        // Difficulty and the truncated duration are written as integers, the activity as the
        // escaped name CategoryResMap gives for its code.
        xml.append(String.format(Locale.US, "<locomotions>\n<locomotion type=\"%s\" difficulte=\"%d\" duree=\"%d\"/>\n</locomotions>\n",
                XML.Escape(CategoryResMap.RouteActivityCodeName(t.getActivityCode())), t.getDifficulty(), (int) t.getDuration()));

        ArrayList<String> trackImages = new ArrayList<>();
        // Track photos are fetched by the negated track id and 10; waypoint photos below use the
        // negated waypoint id and 11, as writePoi does.
        DB_Images[] imgs = DB_Images.getImages(-t.getId(), 10);
        if (imgs != null) {
            for (DB_Images img : imgs) {
                File f = new File(img.getImage());
                if (!f.exists())
                    continue;
                // Names count only the files that were copied, so with three records whose second
                // file is missing the entries are circuit_1.jpg and circuit_2.jpg.
                String imageName = "circuit_" + (trackImages.size() + 1) + ".jpg";
                // Images are written as entries right away, because the zip takes one entry at a
                // time while circuit.xml is still being built in memory.
                copyFileToEntry(out, f, dir + FOLDER_IMAGES + imageName);
                trackImages.add(imageName);
            }
        }
        xml.append("<informations>\n<information>\n");
        appendImages(xml, trackImages);
        xml.append("</information>\n</informations>\n");

        if (wp != null) {
            // numero is the 1-based position of the waypoint in wp's order.
            int numero = 1;
            for (DB_Poi p : wp) {
                ArrayList<String> poiImages = new ArrayList<>();
                DB_Images[] pImgs = DB_Images.getImages(-p.getId(), 11);
                if (pImgs != null) {
                    for (DB_Images img : pImgs) {
                        File f = new File(img.getImage());
                        if (!f.exists())
                            continue;
                        // The waypoint id keeps photos of different waypoints apart in the shared
                        // track folder: waypoint 7 gives poi_7_1.jpg, poi_7_2.jpg.
                        String imageName = "poi_" + p.getId() + "_" + (poiImages.size() + 1) + ".jpg";
                        copyFileToEntry(out, f, dir + FOLDER_IMAGES + imageName);
                        poiImages.add(imageName);
                    }
                }
                xml.append(String.format(Locale.US, "<poi id_poi=\"%d\" numero=\"%d\">\n", p.getId(), numero));
                appendPosition(xml, p);
                // Only a positive activity is written, as a category element.
                if (p.getActivity() > 0)
                    xml.append(String.format(Locale.US, "<categories><categorie id_categorie=\"%d\"/></categories>\n", p.getActivity()));
                xml.append(String.format("<information>\n<titre>%s</titre>\n<description>%s</description>\n", XML.Escape(p.getName()), XML.Escape(p.getDesc())));
                appendImages(xml, poiImages);
                xml.append("</information>\n</poi>\n");
                numero++;
            }
        }
        xml.append("</circuit>\n</circuits>\n");
        writeEntry(out, dir + "circuit.xml", xml.toString());

        LinkedHashMap<String, String> csv = new LinkedHashMap<>();
        csv.put("description", t.getDesc());
        // The date column is left out when the creation time is missing or does not parse.
        String date = getDateModification(t.getTimeCreated());
        if (date != null)
            csv.put("date_modification", date);
        writeEntry(out, dir + "circuit.csv", getCsv(csv));

        // GPXWriter writes into this entry; putNextEntry for the next entry, or closing the zip,
        // ends it.
        out.putNextEntry(new ZipEntry(dir + "circuit.gpx"));
        GPXWriter gpx = new GPXWriter(fileName, "", sAuthor, false);
        gpx.Open(out);
        gpx.StartTrack();
        gpx.StartTrackSegment();
        // Point times are written only when getIgnid() is zero or negative.
        boolean addTime = t.getIgnid() <= 0;
        for (DB_TrackPoint p : pts) {
            gpx.AddPoint(p, addTime);
        }
        gpx.EndTrackSegment();
        gpx.EndTrack();
        gpx.CloseGPX();
    }

    private static void writePoi(ZipOutputStream out, DB_Poi p) throws IOException {
        // Same layout as tracks: id 5 and filtered name "Source" give "mes_pois/5-Source/fr/".
        String dir = FOLDER_POIS + "/" + p.getId() + "-" + p.getNameFiltered() + "/" + FOLDER_LANG + "/";

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pois>\n");
        xml.append(String.format(Locale.US, "<poi id_poi=\"%d\">\n", p.getId()));
        xml.append(String.format("<titre>%s</titre>\n", XML.Escape(p.getName())));
        appendPosition(xml, p);
        xml.append("</poi>\n</pois>\n");
        writeEntry(out, dir + "poi.xml", xml.toString());

        LinkedHashMap<String, String> csv = new LinkedHashMap<>();
        csv.put("description", p.getDesc());
        // The header therefore has two to four columns depending on the activity and the date.
        if (p.getActivity() > 0)
            csv.put("sous_categories", String.valueOf(p.getActivity()));
        String date = getDateModification(p.getTimeCreated());
        if (date != null)
            csv.put("date_modification", date);
        writeEntry(out, dir + "poi.csv", getCsv(csv));

        // Unlike circuit.xml, poi.xml lists no images; the photos are only stored as files,
        // numbered by the files actually copied.
        DB_Images[] imgs = DB_Images.getImages(-p.getId(), 11);
        if (imgs != null) {
            int nImg = 1;
            for (DB_Images img : imgs) {
                File f = new File(img.getImage());
                if (!f.exists())
                    continue;
                copyFileToEntry(out, f, dir + FOLDER_IMAGES + "poi_" + nImg + ".jpg");
                nImg++;
            }
        }
    }

    /**
     * Values are appended with Double.toString, so the decimal separator is a dot whatever the
     * device locale.
     */
    private static void appendPosition(StringBuilder xml, DB_Poi p) {
        xml.append("<position><lat>").append(p.getLat()).append("</lat><lng>").append(p.getLng())
                .append("</lng><altitude>").append(p.getAlt()).append("</altitude></position>\n");
    }

    private static void appendImages(StringBuilder xml, List<String> imageNames) {
        // With no images the medias element is left out entirely.
        if (imageNames.isEmpty())
            return;
        xml.append("<medias>\n<images>\n");
        for (String imageName : imageNames)
            xml.append("<image><url>").append(XML.Escape(FOLDER_IMAGES + imageName)).append("</url></image>\n");
        xml.append("</images>\n</medias>\n");
    }

    /**
     * One header line and one value line, separated by ';', every value quoted with inner quotes
     * doubled.
     */
    private static String getCsv(Map<String, String> columns) {
        // Insertion order of the map sets column order; callers pass a LinkedHashMap so
        // description comes first.
        StringBuilder header = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Map.Entry<String, String> col : columns.entrySet()) {
            if (header.length() > 0) {
                header.append(';');
                values.append(';');
            }
            header.append(col.getKey());
            String v = col.getValue() == null ? "" : col.getValue();
            // A null value becomes an empty quoted field; "Vue \"top\"" is written as "Vue
            // ""top""".
            values.append('"').append(v.replace("\"", "\"\"")).append('"');
        }
        return header + "\n" + values + "\n";
    }

    /**
     * The creation time stored as "yyyy-MM-dd HH:mm:ss" in UTC, in seconds; null when it does
     * not parse.
     */
    private static String getDateModification(String timeCreated) {
        if (timeCreated == null)
            return null;
        // A new formatter for each call, since SimpleDateFormat keeps mutable parsing state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d = format.parse(timeCreated);
            // getTime is in milliseconds; dividing by 1000 drops the fraction, so 100500 ms gives
            // "100".
            return d != null ? String.valueOf(d.getTime() / 1000) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static void writeEntry(ZipOutputStream out, String name, String content) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        // Encoded as UTF-8 to match the declaration at the top of each XML text.
        out.write(content.getBytes("UTF-8"));
        out.closeEntry();
    }

    /**
     * If the source cannot be opened, the entry is left open and the exception goes up to Export,
     * which then deletes the zip.
     */
    private static void copyFileToEntry(ZipOutputStream out, File source, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream is = new FileInputStream(source);
        byte[] buffer = new byte[65536];
        int size;
        try {
            // read returns -1 at end of file, which stops the loop; each chunk is at most 64 KiB.
            while ((size = is.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
        } finally {
            is.close();
        }
        // The entry is closed only after the whole file has been copied and its stream closed.
        out.closeEntry();
    }
}
