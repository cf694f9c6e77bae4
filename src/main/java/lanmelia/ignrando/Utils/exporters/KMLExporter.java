/*
 * Writes all tracks and waypoints into one KML file, turning slash-separated map keys into nested
 * KML folders, and then offers the file through a share chooser. ExportKML remembers the previous
 * key in currentPath, and ensureFolders moves the writer's open folder nesting from that key to
 * the next one. At the end of each section, every folder is closed so that the next section starts
 * at the root. A track that has a waypoint list in wPbyT gets its own folder wrapping the track
 * and its waypoints.
 */
package lanmelia.ignrando.Utils.exporters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.Utils.FileUtils;

public class KMLExporter {
    /**
     * Moves the open folders from currentPath to newPath. For example, going from "A/B" to "A/C",
     * one segment is shared, so one folder (B) is closed and one folder C is opened; going to "",
     * every open folder is closed.
     */
    private static void ensureFolders(KMLWriter kml, String newPath, String currentPath){
        // Two empty paths mean no folder is open and none is needed.
        if (newPath.length() == 0 && currentPath.length() == 0) return;
        String oldBreadcrumbs[] = newPath.split("/");
        String newBreadcrumbs[] = currentPath.split("/");
        int nInitialOfs = 0;
        // Counts the leading segments both paths share; those folders stay open.
        for (int i =0; i < Math.min(oldBreadcrumbs.length,newBreadcrumbs.length);i++){
            if(!Objects.equals(oldBreadcrumbs[i], newBreadcrumbs[i]))
                break;
            nInitialOfs++;
        }
        // close nested folders
        for (int i =nInitialOfs; i < newBreadcrumbs.length; i++ ){
            // An IOException is printed and swallowed, so the loop keeps going past a failed
            // write.
            try {if (newBreadcrumbs[i].length() > 0) kml.CloseFolder();} catch (IOException e) {e.printStackTrace();}
        }
        // start new folders
        for (int i =nInitialOfs; i < oldBreadcrumbs.length; i++ ){
            try {if (oldBreadcrumbs[i].length() > 0) kml.StartFolder(oldBreadcrumbs[i]);} catch (IOException e) {e.printStackTrace();}
        }
    }

    public static void ExportKML(Activity c, File rootFolder, String fileName, HashMap<String, ArrayList<DB_Track>> tracks, HashMap<String, ArrayList<DB_Poi>> wayPoints, HashMap<DB_Track,ArrayList<DB_Poi>> wPbyT) {
        OutputStream os = null;
        try {
            File kmlFile = new File(rootFolder, fileName + ".kml");
            String sAuthor = AppSettings.getInstance().getPersonalDataFirstName()+" "+AppSettings.getInstance().getPersonalDataSurname();
            KMLWriter kml = new KMLWriter(fileName, "", sAuthor);
            // The returned stream is kept so that finally can still close it when an exception
            // stops the export before kml.Close().
            os = kml.Open(kmlFile);
            if(tracks != null && tracks.size() > 0) {
                Iterator<String> it = tracks.keySet().iterator();
                // An empty path means no folder is open yet.
                String currentPath = "";
                while (it.hasNext()) {
                    String key = it.next();
                    ArrayList<DB_Track> lst = tracks.get(key);
                    // Keys are visited in HashMap order, and only the previous key is compared, so
                    // folders are reused only between consecutive keys.
                    ensureFolders(kml, key, currentPath);
                    if(lst != null) {
                        for (DB_Track t : lst) {
                            boolean isFolder = false;
                            List<DB_TrackPoint> pts = t.getPointsFiltered();
                            if(pts.size() == 0)
                                continue; //empty track
                            ArrayList<DB_Poi> wp = null;
                            if (wPbyT != null && wPbyT.containsKey(t)) {
                                wp = wPbyT.get(t);
                                // A mapped list that is empty still makes the track its own
                                // folder.
                                isFolder = wp != null;
                            }
                            if (isFolder)
                                kml.StartFolder(t.getName());
                            kml.StartTrack(t.getName(), t.getDesc(), t.getId());
                            for (DB_TrackPoint p : pts) {
                                kml.AddPoint(p);
                            }
                            kml.EndTrack();
                            if (wp != null) {
                                for (DB_Poi p : wp)
                                    kml.AddWayPoint(new GPXWayPt(p.getName(), p.getDesc(), "", p.getLat(), p.getLng(), p.getAlt(), p.getTrackID()));
                            }
                            if (isFolder)
                                kml.CloseFolder();
                        }
                    }
                    // The path is updated even when lst is null, because ensureFolders has already
                    // opened that key's folders.
                    currentPath = key;
                }
                // Closes every folder so that the waypoint section starts at the root again.
                ensureFolders(kml, "", currentPath);
            }
            // Loose waypoints follow the same folder logic as tracks, using their own currentPath
            // that starts empty.
            if(wayPoints!=null && wayPoints.size()>0) {
                Iterator<String> it = wayPoints.keySet().iterator();
                String currentPath = "";
                while (it.hasNext()) {
                    String key = it.next();
                    ArrayList<DB_Poi> lst = wayPoints.get(key);
                    ensureFolders(kml, key, currentPath);
                    if(lst != null) {
                        for (DB_Poi p : lst)
                            kml.AddWayPoint(new GPXWayPt(p.getName(), p.getDesc(), "", p.getLat(), p.getLng(), p.getAlt(), p.getTrackID()));
                    }
                    currentPath = key;
                }
                ensureFolders(kml, "", currentPath);

            }
            kml.Close();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            String[] mimetypes = {"text/*", "application/vnd.google-earth.kml+xml"};
            shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            Uri myUri = FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".fileprovider", kmlFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            c.startActivity(Intent.createChooser(shareIntent, "Share KML using"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } catch (IOException e) {
            NQToast.makeText(c, e.getMessage(), NQToast.LENGTH_LONG).show();
        } finally {
            FileUtils.closeQuietly(os);
        }
    }
}
