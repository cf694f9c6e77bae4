package lanmelia.ignrando.fragments;
import android.util.Log;

import com.google.android.material.behavior.SwipeDismissBehavior;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Route;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.xmlpull.v1.XmlPullParserException;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.importers.Geometry;
import lanmelia.ignrando.Utils.importers.KML.KmlContainer;
import lanmelia.ignrando.Utils.importers.KML.KmlLayer;
import lanmelia.ignrando.Utils.importers.KML.KmlLineString;
import lanmelia.ignrando.Utils.importers.KML.KmlPlacemark;
import lanmelia.ignrando.Utils.importers.KML.KmlPoint;
import lanmelia.ignrando.dialogs.DialogImport;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.objects.NQToast;

public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener,FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {

    /**
     * Parent folder for the GPX track folders. POI folders ignore it.
     */
    public static long lastFolderToImport = -1L;
    int KML_Tracks = 0;
    int KML_Pois = 0;

    /**
     * Reads every .gpx entry in the archive, grouped by its directory inside the archive. It then
     * asks the user on the UI thread what to import, and saves the chosen objects on a background
     * thread.
     */
    private boolean ImportGPXZipFile(GPXParser parser,InputStream dfis, String filename){
        HashMap<String,ArrayList<Gpx>> gpxFiles = new HashMap<>();
        try {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(dfis));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                Log.d("ZIP",ze.getName() + "-" + ze.isDirectory());
                // The match is case-sensitive, so entries ending in ".GPX" are skipped.
                if (!ze.isDirectory() && ze.getName().endsWith(".gpx")){
                    int p = ze.getName().lastIndexOf('/');
                    // For example, "trips/alps/a.gpx" gives folder "trips/alps" and name "a.gpx".
                    // A root entry "a.gpx" gives folder "" and name "a.gpx".
                    String fld = (p > -1) ? ze.getName().substring(0,p):"";
                    String fname = (p > -1) ? ze.getName().substring(p+1) : ze.getName();
                    Log.d("ZIP","Folder:"+fld+"-Fname:"+fname);
                    try {
                        // Parsing reads from the zip stream positioned at this entry, and the
                        // stream reports end of data at the entry's end, so only this file is
                        // consumed.
                        Gpx parsedGpx = parser.parse(zis, true);
                        if (parsedGpx != null) {
                            ArrayList<Gpx> fgpx;
                            if (gpxFiles.containsKey(fld))
                                fgpx = gpxFiles.get(fld);
                            else
                                fgpx = new ArrayList<>();
                            fgpx.add(parsedGpx);
                            parsedGpx.setFname(fname);
                            gpxFiles.put(fld,fgpx);
                        }
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }

                }
            }
            zis.close();
        }catch (Exception e){
            Log.e("ZIP",e.getMessage());
        }
        // A true result only means at least one GPX parsed. The import itself runs later, after
        // the user confirms in the dialog.
        if (gpxFiles.size()==0)
            return false;
        int totalTracks = 0;
        int totalPois = 0;
        for (String key:gpxFiles.keySet()) {
            for (Gpx gpx:gpxFiles.get(key)) {
                totalTracks += gpx.getTracks().size();
                // Routes are counted as tracks because they are saved as tracks below.
                totalTracks += gpx.getRoutes().size();
                totalPois += gpx.getWayPoints().size();
            }
        }
        // Copies into unchanging locals so the anonymous classes can capture them.
        int ftotalTracks = totalTracks;
        int ftotalPois = totalPois;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogImport(getContext(), filename, ftotalTracks, ftotalPois, new DialogImport.DialogImportCb() {
                    @Override
                    public void onImport(boolean tracks, boolean pois) {
                        PleaseWaitDialog dlg = new PleaseWaitDialog(getContext());
                        dlg.setCancelVisible(true);

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<Integer, Integer> TrackDict = new HashMap<>();

                                String name;
                                // Keeps only the last path segment, e.g. "dir/hikes.zip" becomes
                                // "hikes.zip".
                                if (filename.contains("/"))
                                    name = filename.substring(filename.lastIndexOf("/")+1);
                                else
                                    name = filename;

                                // objID counts every saved object across all files and folders. It
                                // supplies the name suffixes and decides success at the end. For
                                // example, if the first file has 3 tracks, unnamed tracks in the
                                // second file start at "_3".
                                int objID=0;
                                if (tracks){
                                    for (String folder:gpxFiles.keySet()) {
                                        // Recreates the archive's directory under a folder named
                                        // after the file, e.g. "hikes.zip/trips/alps". Root
                                        // entries go straight into "hikes.zip".
                                        DB_Folder f = DB_Folder.createSubFolders(name+(folder.length()>0?"/"+folder :""),3,lastFolderToImport);
                                        for (Gpx gpx : gpxFiles.get(folder)) {
                                            for (Track track : gpx.getTracks()) {
                                                // This break leaves only the current loop. The
                                                // remaining loops each stop at their own check, but
                                                // the folders are still created.
                                                if (dlg.isCanceled())
                                                    break;
                                                DB_Track dbtrack = new DB_Track();
                                                dbtrack.setTrkType(2);
                                                dbtrack.setState(1);
                                                String trackName = track.getTrackName();
                                                dbtrack.setFolderID(f.getId());
                                                // Unnamed tracks fall back to the GPX file name,
                                                // suffixed only when the file holds more than one
                                                // track or route. For example, "a.gpx" with two
                                                // unnamed tracks gives "a.gpx_0" and "a.gpx_1".
                                                if (trackName == null || trackName.length() == 0) {
                                                    trackName = gpx.getFname();
                                                    if (gpx.getTracks().size() + gpx.getRoutes().size() > 1)
                                                        trackName += "_" + objID;
                                                }
                                                if (gpx.getMetadata() != null)
                                                    dbtrack.setDesc(gpx.getMetadata().getDesc());
                                                dbtrack.setName(trackName);
                                                dbtrack.setDifficulty(1);
                                                dbtrack.setActivityCode(20);
                                                dbtrack.setDesc(track.getTrackDesc());
                                                dbtrack.setRejectDistance(0);
                                                for (TrackSegment seg : track.getTrackSegments())
                                                    dbtrack.addGPXPoints(seg.getPoints());
                                                objID++;
                                                dbtrack.Save();
                                                // Remembers GPX uid to database id so waypoints
                                                // saved afterwards can point at their track. It is
                                                // filled only when tracks are imported, so with
                                                // tracks unchecked no waypoint gets linked.
                                                if (track.getUID() != null && track.getUID() > -1)
                                                    TrackDict.put(track.getUID(), dbtrack.getId());
                                            }
                                            for (Route route : gpx.getRoutes()) {
                                                if (dlg.isCanceled())
                                                    break;
                                                DB_Track dbtrack = new DB_Track();
                                                dbtrack.setTrkType(2);
                                                dbtrack.setState(1);
                                                dbtrack.setFolderID(f.getId());
                                                String trackName = route.getRouteName();
                                                if (trackName == null || trackName.length() == 0) {
                                                    trackName = gpx.getFname();
                                                    if (gpx.getTracks().size() + gpx.getRoutes().size() > 1)
                                                        trackName += "_" + objID;
                                                }
                                                if (gpx.getMetadata() != null)
                                                    dbtrack.setDesc(gpx.getMetadata().getDesc());
                                                dbtrack.setName(trackName);
                                                dbtrack.setDifficulty(1);
                                                dbtrack.setActivityCode(20);
                                                dbtrack.setDesc(route.getRouteDesc());
                                                dbtrack.addGPXPoints(route.getPoints());
                                                objID++;
                                                dbtrack.Save();
                                                if (route.getUID() != null && route.getUID() > -1)
                                                    TrackDict.put(route.getUID(), dbtrack.getId());
                                            }
                                        }
                                    }
                                }
                                if (pois) {
                                    // objID keeps counting on from the tracks
                                    for (String folder:gpxFiles.keySet()) {
                                        // POI folders are always created with parent -1, while
                                        // track folders use lastFolderToImport.
                                        DB_Folder f = DB_Folder.createSubFolders(name+(folder.length()>0?"/"+folder :""), 12, -1);
                                        for (Gpx gpx : gpxFiles.get(folder)) {
                                            for (WayPoint gpt : gpx.getWayPoints()) {
                                                if (dlg.isCanceled())
                                                    break;
                                                DB_Poi p = new DB_Poi();
                                                p.setLat(gpt.getLatitude());
                                                p.setLng(gpt.getLongitude());
                                                p.setFolderID(f.getId());

                                                if (gpt.getElevation() != null)
                                                    p.setAlt(gpt.getElevation());
                                                String poiname = gpt.getName();
                                                if (poiname == null || poiname.length() == 0) {
                                                    // For example, "a.gpx_pt", or "a.gpx_pt_7" when the
                                                    // file has several waypoints.
                                                    poiname = gpx.getFname() + "_pt";
                                                    if (gpx.getWayPoints().size()>1)
                                                        poiname += "_" + objID;
                                                }
                                                p.setName(poiname);
                                                if (gpt.getDesc() != null)
                                                    p.setDesc(gpt.getDesc());
                                                p.setSource("gps");
                                                p.setState(1);
                                                // A waypoint is linked only to a track saved in this
                                                // same import. Other trackIDs are dropped.
                                                if (gpt.getTrackID() != null && gpt.getTrackID() > -1) {
                                                    if (TrackDict.containsKey(gpt.getTrackID()))
                                                        p.setTrackID(TrackDict.get(gpt.getTrackID()));
                                                }
                                                objID++;
                                                p.Save();
                                            }
                                        }
                                    }
                                }
                                // Cancelling counts as failure even though the objects saved
                                // before cancelling remain.
                                boolean resOK = (objID!=0) && !dlg.isCanceled();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resOK)
                                            NQToast.makeText(getContext(),getContext().getString(R.string.failed_to_import),NQToast.LENGTH_LONG).show();
                                        // The list is reloaded whenever anything was chosen, so
                                        // partial imports show up too.
                                        if (tracks || pois)
                                            loadTracks(true,false);
                                        dlg.dismiss();
                                    }
                                });
                            }
                        });
                        // The dialog is shown before the worker starts. Its dismissal is posted
                        // back to the UI thread, so it always runs after this show.
                        dlg.show();
                        thread.start();
                    }
                }).show();
            }
        });

        return true;
    }

    /**
     * Containers go before top-level placemarks. Linking does not depend on this order, because
     * POIs seen before their track are queued. Cancellation is checked only here and inside the
     * multi-part loops, so a container already started runs to its end.
     */
    private void ImportKmlAsTracks(KmlLayer kmlLayer, long DefaultTrackFolder, long DefaultPoiFolder, PleaseWaitDialog dlg, HashMap<Integer,Integer> TrackDict, HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        for (KmlContainer c : kmlLayer.getContainers()) {
            if (dlg.isCanceled())
                return;
            ImportKmlContainerAsTracks(c, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
        for (KmlPlacemark kmlPlacemark : kmlLayer.getPlacemarks()) {
            if (dlg.isCanceled())
                return;
            ImportKmlPlaceMarkAsTrack(kmlPlacemark, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
    }

    private void ImportKmlPlaceMarkAsTrack(KmlPlacemark kmlPlacemark, long TrackFolderID, long PoisFolderId, PleaseWaitDialog dlg, HashMap<Integer,Integer> TrackDict, HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        if (kmlPlacemark.hasGeometry())
            ImportKmlPlaceMarkAsTrack(kmlPlacemark, kmlPlacemark.getGeometry(), 0,TrackFolderID, PoisFolderId,dlg,TrackDict,PoisDict);
    }

    /**
     * Links in both directions by the placemark's "uid": it records uid to saved track id, then
     * patches and re-saves any POIs queued earlier under that uid. A missing uid becomes -1 and is
     * skipped, and a non-numeric uid throws and is ignored, so nothing is linked.
     */
    private void updatePoisTrackDict(KmlPlacemark kmlPlacemark, HashMap<Integer, Integer> TrackDict, DB_Track dbTrack,HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        if (dbTrack!=null && TrackDict != null) {
            String uid = kmlPlacemark.hasProperty("uid") ? kmlPlacemark.getProperty("uid") : "-1";
            try {
                Integer ID = Integer.parseInt(uid);
                if (ID != -1) {
                    TrackDict.put(ID, dbTrack.getId());
                    if (PoisDict.containsKey(ID)) {
                        for (DB_Poi poi : PoisDict.get(ID)) {
                            poi.setTrackID(dbTrack.getId());
                            poi.Save();
                        }
                        // The entry is removed once patched, so when several tracks share a uid,
                        // queued POIs go to the first one, while TrackDict keeps the last one's id
                        // for POIs that come later.
                        PoisDict.remove(ID);

                    }
                }
            }catch (Exception ignored){}
        }
    }

    /**
     * Despite the name, nothing is returned. It sets the POI's track id when the "trackID"
     * property is already known, otherwise it queues the POI. A queued POI is saved by the caller
     * now and saved again when its track turns up. POIs whose track never appears stay unlinked.
     */
    private void getTrackFromID(KmlPlacemark kmlPlacemark, HashMap<Integer, Integer> TrackDict,DB_Poi poi, HashMap<Integer, ArrayList<DB_Poi>> PoisDict) {
        if (poi!=null && TrackDict!=null) {
            String uid = kmlPlacemark.hasProperty("trackID") ? kmlPlacemark.getProperty("trackID") : "-1";
            try {
                Integer ID = Integer.parseInt(uid);
                // The else pairs with the inner containsKey test, so a trackID that is not yet in
                // TrackDict queues the POI in PoisDict to be linked when that track is saved
                // later.
                if (ID != -1)
                    if (TrackDict.containsKey(ID))
                        poi.setTrackID(TrackDict.get(ID));
                    else{
                        ArrayList<DB_Poi> pois;
                        if (!PoisDict.containsKey(ID)) {
                            pois = new ArrayList<>();
                            PoisDict.put(ID, pois);
                        }
                        else
                            pois = PoisDict.get(ID);

                        pois.add(poi);
                    }
            }catch (Exception ignored){}
        }
    }

    /**
     * A folder id of -1 skips that kind of object entirely. A subgeom above 0 adds "_n" to the
     * name. Both callers pass 0.
     */
    private void ImportKmlPlaceMarkAsTrack(KmlPlacemark kmlPlacemark, Geometry geom,int subgeom, long TrackFolderID, long PoisFolderId, PleaseWaitDialog dlg, HashMap<Integer, Integer> TrackDict, HashMap<Integer, ArrayList<DB_Poi>> PoisDict) {
        DB_Track t;
        String name = kmlPlacemark.hasProperty("name") ? kmlPlacemark.getProperty("name") : "(...)";
        if (subgeom>0)
            name += "_"+subgeom;
        List<LatLng> points;
        switch (geom.getGeometryType()) {
            case "Point":
                if (PoisFolderId>-1) {
                    LatLng point = (LatLng) geom.getGeometryObject();//LatLng
                    DB_Poi poi = new DB_Poi();
                    poi.setLat(point.getLatitude());
                    poi.setLng(point.getLongitude());
                    poi.setFolderID(PoisFolderId);
                    KmlPoint mpt = (KmlPoint) geom;
                    if (mpt.getAltitude() != null)
                        poi.setAlt(mpt.getAltitude());
                    poi.setName(name);
                    poi.setSource("kml");
                    poi.setState(1);
                    getTrackFromID(kmlPlacemark, TrackDict, poi, PoisDict);
                    poi.Save();
                }
                break;
            case "LineString":
                if (TrackFolderID>-1) {
                    points = (List<LatLng>) geom.getGeometryObject();
                    t = new DB_Track();
                    t.setFolderID(TrackFolderID);
                    t.setState(1);
                    t.setTrkType(2);
                    t.setName(name);
                    t.setDifficulty(1);
                    t.setActivityCode(20);
                    KmlLineString mlstring=(KmlLineString)geom;
                    t.addPoints(points,mlstring.getAltitudes());
                    t.Save();
                    updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                    AddTrack(t,false);
                }
                break;
            case "MultiLineString":
                if (TrackFolderID>-1) {
                    List<List<LatLng>> pts = (List<List<LatLng>>) geom.getGeometryObject();
                    int i=0;
                    for (List<LatLng> p : pts) {
                        t = new DB_Track();
                        t.setFolderID(TrackFolderID);
                        t.setState(1);
                        t.setTrkType(2);
                        // Each part becomes its own track named "name:1", "name:2" and so on. All
                        // parts share the placemark's uid.
                        t.setName(name + ":" + (i + 1));
                        t.setDifficulty(1);
                        t.setActivityCode(20);
                        // Unlike a single LineString, the parts are added without altitudes.
                        t.addPoints(p);
                        t.Save();
                        updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                        AddTrack(t,false);
                        i++;
                        // Cancellation is checked after the save, so at least one part is always
                        // stored.
                        if (dlg.isCanceled())
                            break;
                    }
                }
                break;
            case "Polygon":
                if (TrackFolderID>-1) {
                    List<List<LatLng>> pts = (List<List<LatLng>>) geom.getGeometryObject();
                    int i = 0;
                    // Each list of points in the polygon becomes a separate track.
                    for (List<LatLng> pt : pts) {
                        t = new DB_Track();
                        t.setFolderID(TrackFolderID);
                        t.setState(1);
                        t.setTrkType(2);
                        t.setName(name + ":" + (i + 1));
                        t.setDifficulty(1);
                        t.setActivityCode(20);
                        t.addPoints(pt);
                        t.Save();
                        updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                        AddTrack(t,false);
                        i++;
                        if (dlg.isCanceled())
                            break;
                    }
                }
                break;
            case "MultiPoint":
                if (PoisFolderId>-1) {
                    List<LatLng> pts = (List<LatLng>) geom.getGeometryObject();
                    for (int i = 0; i < pts.size(); i++) {
                        DB_Poi poi = new DB_Poi();
                        LatLng latlng = pts.get(i);
                        poi.setLat(latlng.getLatitude());
                        poi.setFolderID(PoisFolderId);
                        poi.setLng(latlng.getLongitude());
                        poi.setName(name + "_" + (i + 1));
                        poi.setSource("kml");
                        poi.setState(1);
                        // Every point of the set takes the placemark's trackID.
                        getTrackFromID(kmlPlacemark, TrackDict, poi, PoisDict);
                        poi.Save();
                        if (dlg.isCanceled())
                            break;
                    }
                }
                break;
            // Line strings in the group are merged into one track, which is saved once after the
            // loop. Every other member gets its own sub-folder named after the placemark, so
            // several such members create several folders with the same name.
            case "MultiGeometry":
                t=null;
                try {
                    List<Geometry> geoms = (List<Geometry>) geom.getGeometryObject();
                    for (Geometry g : geoms) {
                        if (g.getGeometryType().equals("LineString")) {
                            // all line strings of the group go into one track
                            if (TrackFolderID>-1) {
                                if (t == null) {
                                    t = new DB_Track();
                                    t.setState(1);
                                    t.setTrkType(2);
                                    t.setFolderID(TrackFolderID);
                                    t.setName(name);
                                    t.setDifficulty(1);
                                    t.setActivityCode(20);
                                }
                                t.addPoints((List<LatLng>) g.getGeometryObject(),((KmlLineString)g).getAltitudes());
                            }
                        } else {
                            DB_Folder tf = new DB_Folder(name,3,TrackFolderID);
                            DB_Folder pf = new DB_Folder(name,12,PoisFolderId);
                            if (PoisFolderId>-1) {
                                DB_Folder.insertFolder(pf);
                            }
                            if (TrackFolderID>-1) {
                                DB_Folder.insertFolder(tf);
                            }
                            // A folder's id is used only when that folder was inserted. Otherwise
                            // -1 is passed so that kind stays disabled.
                            ImportKmlPlaceMarkAsTrack(kmlPlacemark, g,0, TrackFolderID>-1 ? tf.getId() : -1L, PoisFolderId>-1 ? pf.getId() : -1L,dlg,TrackDict,PoisDict);
                        }
                    }
                }catch (Exception ignored){}
                if (t!=null) {
                    t.Save();
                    updatePoisTrackDict(kmlPlacemark, TrackDict, t,PoisDict);
                    AddTrack(t,false);
                }
                break;
        }
    }

    /**
     * A named container gets its own sub-folder for each enabled kind, and its contents go there.
     * An unnamed one keeps the parent's folders. The reassigned ids are local copies, so sibling
     * containers are unaffected.
     */
    private void ImportKmlContainerAsTracks(KmlContainer kmlContainer, long DefaultTrackFolder, long DefaultPoiFolder, PleaseWaitDialog dlg, HashMap<Integer,Integer> TrackDict, HashMap<Integer,ArrayList<DB_Poi>> PoisDict) {
        String name = kmlContainer.hasProperty("name") ? kmlContainer.getProperty("name") : "";
        if (name.length()>0) {
            DB_Folder pf = new DB_Folder(name,12,DefaultPoiFolder);
            DB_Folder tf = new DB_Folder(name,3,DefaultTrackFolder);
            if (DefaultPoiFolder>-1) {
                DB_Folder.insertFolder(pf);
                DefaultPoiFolder=pf.getId();
            }
            if (DefaultTrackFolder>-1) {
                DB_Folder.insertFolder(tf);
                DefaultTrackFolder=tf.getId();
            }
        }
        for (KmlPlacemark kmlPlacemark : kmlContainer.getPlacemarks()) {
            ImportKmlPlaceMarkAsTrack(kmlPlacemark, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
        for (KmlContainer c : kmlContainer.getContainers()) {
            ImportKmlContainerAsTracks(c, DefaultTrackFolder, DefaultPoiFolder,dlg,TrackDict,PoisDict);
        }
    }


    /**
     * Adds to KML_Tracks and KML_Pois without resetting them, so they must be zeroed before
     * counting a new layer.
     */
    private void CountKMLObjects(KmlLayer kmlLayer) {
        for (KmlPlacemark kmlPlacemark : kmlLayer.getPlacemarks()) {
            CountKmlPlaceMark(kmlPlacemark);
        }
        for (KmlContainer c : kmlLayer.getContainers()) {
           CountKmlContainer(c);
        }
    }

    private void CountKmlPlaceMark(KmlPlacemark kmlPlacemark) {
        if (kmlPlacemark.hasGeometry())
            CountKmlPlaceMark(kmlPlacemark,kmlPlacemark.getGeometry());
    }

    private void CountKmlPlaceMark(KmlPlacemark kmlPlacemark,Geometry geom) {
        if (kmlPlacemark.hasGeometry()) {
            String name = kmlPlacemark.hasProperty("name") ? kmlPlacemark.getProperty("name") : "";
            switch (geom.getGeometryType()) {
                case "Point":
                    KML_Pois++;
                    break;
                case "LineString":
                    KML_Tracks++;
                    break;
                case "MultiLineString":
                    List<?> pts = (List<?>) geom.getGeometryObject();
                    KML_Tracks += pts.size();
                    break;
                case "Polygon":
                    List<?> poly = (List<?>) geom.getGeometryObject();
                    KML_Tracks += poly.size();
                    break;
                case "MultiPoint":
                    List<?> mpt = (List<?>) geom.getGeometryObject();
                    KML_Pois += mpt.size();
                    break;
                // A group counts as one track whatever it holds, so points inside it are not
                // counted as POIs and the totals can differ from what is imported.
                case "MultiGeometry":
                    KML_Tracks++;
                    break;
            }
        }
    }

    private void CountKmlContainer(KmlContainer kmlContainer) {
        for (KmlPlacemark kmlPlacemark : kmlContainer.getPlacemarks()) {
            CountKmlPlaceMark(kmlPlacemark);
        }
        for (KmlContainer c : kmlContainer.getContainers()) {
            CountKmlContainer(c);
        }
    }

}
