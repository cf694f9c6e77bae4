/*
 * Writes tracks and waypoints, given as lists keyed by folder path, to GPX and then offers the
 * result through a share chooser. The flat export puts everything into one .gpx file; the folder
 * export writes a zip with one .gpx per track, one per waypoint folder, and their photos. Both
 * exports drive a GPXWriter in the same order: Open, then for each non-empty track a trk with a
 * single trkseg followed by that track's waypoints from wPbyT, then the loose waypoints. Failures
 * show the exception message in a toast, and the output streams are closed quietly in finally.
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.Utils.FileUtils;

public class GPXExporter {

    /**
     * Merges every folder into one GPX document, so the map keys only serve to reach the lists and
     * never appear in the output. The author string is the first name and surname from
     * AppSettings, joined by a space.
     */
    public static void ExportGPXFlat(Activity c, File rootFolder, String fileName, HashMap<String, ArrayList<DB_Track>> tracks, HashMap<String, ArrayList<DB_Poi>> wayPoints, HashMap<DB_Track,ArrayList<DB_Poi>> wPbyT) {
        FileOutputStream dest = null;
    	try {
            File gpxFile = new File(rootFolder, fileName + ".gpx");
            String sAuthor = AppSettings.getInstance().getPersonalDataFirstName()+" "+AppSettings.getInstance().getPersonalDataSurname();
            GPXWriter gpx = new GPXWriter(fileName, "", sAuthor, false);
            dest = new FileOutputStream(gpxFile);
            gpx.Open(dest);
            // A null or empty map skips its whole section, so with no tracks and no waypoints the
            // file holds only the header, the metadata and the closing tag.
            if(tracks != null && tracks.size() > 0) {
                Iterator<String> it = tracks.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    ArrayList<DB_Track> lst = tracks.get(key);
                    for (DB_Track t : lst) {
                        List<DB_TrackPoint> pts = t.getPointsFiltered();
                        // The skip happens before the wPbyT lookup, so waypoints linked to a track
                        // with no filtered points are not written either.
                        if(pts.size() == 0)
                            continue; //empty track
                        gpx.StartTrack(t.getName(), t.getDesc(), t.getId());
                        gpx.StartTrackSegment();
                        // Point times are written only when getIgnid() is zero or negative;
                        // otherwise each trkpt carries only lat, lon and ele.
                        boolean addTime = (t.getIgnid() <= 0) ? true : false;
                        for (DB_TrackPoint p : pts) {
                            gpx.AddPoint(p, addTime);
                        }
                        gpx.EndTrackSegment();
                        gpx.EndTrack();
                        // Linked waypoints are written as wpt elements right after their track's
                        // trk element.
                        if (wPbyT!=null && wPbyT.containsKey(t)){
                            for (DB_Poi p : wPbyT.get(t))
                                gpx.AddWayPoint(new GPXWayPt(p.getName(),p.getDesc(), "", p.getLat(), p.getLng(), p.getAlt(), p.getTrackID()));
                        }
                    }
                }
            }
            // Only the values are read, so the folder keys of the loose waypoints are lost in the
            // flat file.
            if(wayPoints!=null && wayPoints.size()>0) {
                Iterator<ArrayList<DB_Poi>> it = wayPoints.values().iterator();
                while(it.hasNext()){
                    ArrayList<DB_Poi> p = it.next();
                    for (DB_Poi x : p)
                        gpx.AddWayPoint(new GPXWayPt(x.getName(), x.getDesc(), "", x.getLat(), x.getLng(), x.getAlt(), x.getTrackID()));
                }

            }
            // Close writes the closing tag, then flushes and closes dest, so the file is complete
            // before another app is asked to read it; the later closeQuietly in finally runs on a
            // stream that is already closed.
            gpx.Close();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            String[] mimetypes = {"text/*", "application/gpx+xml"};
            shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            // getUriForFile throws IllegalArgumentException when no FileProvider with this
            // authority covers gpxFile, and neither catch below handles that exception.
            Uri myUri = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".fileprovider", gpxFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            // Without this flag the app chosen in the chooser could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            c.startActivity(Intent.createChooser(shareIntent, "Share GPX using"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } catch (IOException e) {
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } finally {
            FileUtils.closeQuietly(dest);
        }

    }

    /**
     * Copies the file in 64 KiB chunks until read returns -1. Only the input stream is closed,
     * because os is the zip stream and must stay open for the next entry.
     */
    private static void copyFileToStream(File source, OutputStream os) throws IOException {
        InputStream is = null;
        int size;
        int bufferSize = 65536;
        byte[] buffer = new byte[bufferSize];

        try {
            is = new FileInputStream(source);
            while ((size = is.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
        } finally{
            if (is != null)
                is.close();
        }
    }

    /**
     * Each key of tracks becomes a directory in the zip. The writes must follow a fixed order: an
     * entry is opened with putNextEntry, then filled, and the next putNextEntry ends the previous
     * entry.
     */
    public static void ExportGPXFolder(Activity c, File rootFolder, String fileName, HashMap<String, ArrayList<DB_Track>> tracks, HashMap<String, ArrayList<DB_Poi>> wayPoints, HashMap<DB_Track,ArrayList<DB_Poi>> wPbyT) {
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            File zipFile = new File(rootFolder, fileName + ".zip");
            dest = new FileOutputStream(zipFile);
            String sAuthor = AppSettings.getInstance().getPersonalDataFirstName()+" "+AppSettings.getInstance().getPersonalDataSurname();
            // Closing out also closes the BufferedOutputStream and dest beneath it.
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            // The track names already used in each directory.
            HashSet<String> usedNames = new HashSet<>();
            if(tracks != null && tracks.size() > 0) {
                Iterator<String> it = tracks.keySet().iterator();
                while (it.hasNext()) {
                    String directory = it.next();
                    ArrayList<DB_Track> lst = tracks.get(directory);
                    for (DB_Track t : lst) {
                        List<DB_TrackPoint> pts = t.getPointsFiltered();
                        if(pts.size() == 0)
                            continue; // empty track
                        // For example, key "Hikes/Alps" and filtered name "Loop" give
                        // "Hikes/Alps/Loop.gpx". A zip can't hold one entry name twice, so a
                        // second "Loop" of that directory, with id 12, gives "Loop_12.gpx" and
                        // "Loop_12_images/".
                        String nameFiltered = t.getNameFiltered();
                        if (!usedNames.add(directory + "/" + nameFiltered))
                            nameFiltered += "_" + t.getId();
                        // An empty key puts the track at the root of the zip, with no leading
                        // slash.
                        String ZipEntryName = "";
                        if(directory.length() > 0)
                            ZipEntryName = directory+"/"+nameFiltered;
                        else
                            ZipEntryName = nameFiltered;
                        ZipEntry tFile = new ZipEntry(ZipEntryName + ".gpx");
                        out.putNextEntry(tFile);
                        // Each entry gets a fresh writer so that every .gpx has its own header;
                        // the metadata name is the export's fileName, not the track's name.
                        GPXWriter gpx = new GPXWriter(fileName, "", sAuthor, false);
                        gpx.Open(out);
                        gpx.StartTrack(t.getName(), t.getDesc(), t.getId());
                        gpx.StartTrackSegment();
                        boolean addTime = (t.getIgnid() <= 0) ? true : false;
                        for (DB_TrackPoint p : pts) {
                            gpx.AddPoint(p, addTime);
                        }
                        gpx.EndTrackSegment();
                        gpx.EndTrack();
                        if (wPbyT!=null && wPbyT.containsKey(t)){
                            for (DB_Poi p : wPbyT.get(t))
                                gpx.AddWayPoint(new GPXWayPt(p.getName(),p.getDesc(), "", p.getLat(), p.getLng(), p.getAlt(), p.getTrackID()));
                        }
                        // CloseGPX only writes the closing tag. Close would close out and end the
                        // zip after the first track.
                        gpx.CloseGPX();
                        // add track images
                        DB_Images imgs[] = DB_Images.getImages(-t.getId(), 10);
                        if(imgs != null) {
                            // nImg only grows after a file has been written, so missing files
                            // leave no gaps. For example, with three images where the second file
                            // is absent, the entries are Loop_1.jpg and Loop_2.jpg.
                            int nImg = 1;
                            for (DB_Images img : imgs) {
                                String imageName = nameFiltered + "_"+nImg;
                                String ImageZipEntryName = "";
                                if (!directory.isEmpty()) {
                                    ImageZipEntryName = directory + "/" + nameFiltered + "_images/" + imageName;
                                } else {
                                    ImageZipEntryName = nameFiltered + "_images/" + imageName;
                                }
                                File f = new File(img.getImage());
                                if (!f.exists())
                                    continue;
                                // Every image is stored with a .jpg extension, whatever its source
                                // file is named.
                                out.putNextEntry(new ZipEntry(ImageZipEntryName + ".jpg"));
                                copyFileToStream(f, out);
                                nImg++;
                            }
                        }
                    }
                }
            }
            // Each waypoint folder gives one entry named by appending "wpts.gpx" directly to the
            // key. Key "Hikes" gives "Hikeswpts.gpx", and an empty key gives "wpts.gpx" at the
            // root.
            if(wayPoints!=null && wayPoints.size()>0) {
                Iterator<String> it = wayPoints.keySet().iterator();
                while (it.hasNext()) {
                    String folder = it.next();
                    GPXWriter gpx = new GPXWriter(fileName, "", sAuthor, false);
                    out.putNextEntry(new ZipEntry(folder+"wpts"+".gpx"));
                    gpx.Open(out);
                    ArrayList<DB_Poi> p = wayPoints.get(folder);
                    for (DB_Poi x : p)
                        gpx.AddWayPoint(new GPXWayPt(x.getName(), x.getDesc(), "", x.getLat(), x.getLng(), x.getAlt(), x.getTrackID()));
                    gpx.CloseGPX();
                    // write the images from the waypoints of this folder
                    int nWpt = 0;
                    for (DB_Poi w : p) {
                        // The lookup uses the negated waypoint id with the constant 11, in
                        // contrast to the 10 used for tracks.
                        DB_Images imgs[] = DB_Images.getImages(-w.getId(), 11);
                        if(imgs != null) {
                            int nImg = 1;
                            for (DB_Images img : imgs) {
                                String imageName = DB_Folder.folderNameCheck(w.getName()) + "_" + nWpt + "_"+nImg;
                                String ImageZipEntryName = folder+"wpts"+".gpx_images/" + imageName;

                                File f = new File(img.getImage());
                                if (!f.exists())
                                    continue;
                                out.putNextEntry(new ZipEntry(ImageZipEntryName + ".jpg"));
                                copyFileToStream(f, out);
                                nImg++;
                            }
                        }
                        nWpt++;
                    }
                }
            }
            // Closing writes the zip's central directory. Without this step the archive would be
            // unreadable, so it must happen before sharing; the closeQuietly calls in finally then
            // run on closed streams.
            out.close();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            String[] mimetypes = {"text/*", "application/gpx+xml"};
            shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            Uri myUri = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".fileprovider", zipFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            c.startActivity(Intent.createChooser(shareIntent, "Share GPX using"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } catch (IOException e) {
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } finally {
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(dest);
        }
    }

}
