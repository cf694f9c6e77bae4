package lanmelia.ignrando.fragments;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.material.behavior.SwipeDismissBehavior;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Route;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;
import io.ticofab.androidgpxparser.parser.domain.WayPoint;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.geojson.BoundingBox;
import org.xmlpull.v1.XmlPullParserException;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.importers.KML.KmlLayer;
import lanmelia.ignrando.dialogs.DialogImport;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.mapbox.MBTilesWrapper;
import lanmelia.ignrando.objects.NQToast;

public class fragmentMap implements OnMapReadyCallback,
        BasicTileProvider.TileProviderListener,
        FragmentStack.OnDisplayFragmentListener,
        SwipeDismissBehavior.OnDismissListener
{

    public static long lastFolderToImport = -1L;

    int KML_Tracks=0;
    int KML_Pois=0;

    private MapLibreMap mapboxMap = null;

    /**
     * Shows the KML import dialog only when at least one track or point was counted across all
     * layers. kmlFname is the dialog title and the name given to the created folders.
     */
    private void ImportKmlLayers(List<KmlLayer> kmlLayers,String kmlFname){
        KML_Tracks=0;
        KML_Pois = 0;

        // The counters are fields shared by all calls, so they are reset above before the layers
        // are counted.
        for(final KmlLayer kmlLayer: kmlLayers) CountKMLObjects(kmlLayer);
        if( KML_Tracks> 0 || KML_Pois > 0 ) {
            DialogImport dialogImport = new DialogImport(getContext(), kmlFname,KML_Tracks,KML_Pois,
                    new DialogImport.DialogImportCb() {
                        @Override
                        public void onImport(boolean bTracks,boolean bPois) {
                            final PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(fragmentMap.this.getContext());
                            pleaseWaitDialog.setCancelVisible(true);

                            // This thread only hops back to the UI thread. The folder inserts and
                            // every ImportKmlAsTracks call run on the UI thread while the wait
                            // dialog is shown.
                            final Thread dbThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if( fragmentMap.this.getActivity()!=null )
                                        fragmentMap.this.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Both folders take lastFolderToImport as their
                                                // parent. Only the kinds chosen in the dialog are
                                                // inserted.
                                                DB_Folder folderTracks = new DB_Folder(kmlFname, 3, lastFolderToImport);
                                                DB_Folder folderPois = new DB_Folder(kmlFname, 12, lastFolderToImport);
                                                if( bPois )
                                                    DB_Folder.insertFolder(folderPois);
                                                if( bTracks )
                                                    DB_Folder.insertFolder(folderTracks);
                                                // One pair of lookup maps is shared by every layer
                                                // of this import rather than rebuilt per layer.
                                                HashMap<Integer, Integer> mapKmlToTrack = new HashMap<>();
                                                HashMap<Integer, ArrayList<DB_Poi>> mapKmlToPt = new HashMap<>();
                                                // -1 is passed as the folder id for a kind that was
                                                // not chosen.
                                                for(final KmlLayer kmlLayer: kmlLayers) ImportKmlAsTracks(kmlLayer, bTracks?folderTracks.getId():-1, bPois?folderPois.getId():-1,
                                                        pleaseWaitDialog,mapKmlToTrack,mapKmlToPt);
                                                // The list is the one built in ImportFilesThread.
                                                // Clearing it keeps the same layers from being
                                                // imported twice.
                                                kmlLayers.clear();

                                                if(bPois || bTracks) loadTracks(true, false);
                                                pleaseWaitDialog.dismiss();
                                            }
                                        });
                                }
                            });

                            pleaseWaitDialog.show();
                            dbThread.start();
                        }
                    }
            );
            // Showing a dialog on a finishing activity would fail, so it is skipped and nothing is
            // imported.
            if( !getActivity().isFinishing() ) dialogImport.show();
        }
    }
    /**
     * Returns false only when the file cannot be opened. Parse failures are reported by the
     * overload below.
     */
    private boolean ImportGPXFile(GPXParser parser, String filePath) {
        InputStream in;
        try {
            // Ouverture du fichier en lecture

            File gpxfile = new File(filePath);
            in = new FileInputStream(gpxfile);

            return ImportGPXFile(parser,in,filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * ZipFile needs a real file, so the stream is spooled to the cache directory first. The name
     * is fixed, so each call overwrites the previous copy. Returns null on any write error.
     */
    private File getCacheFile(InputStream inputStream){
        File cacheFile = new File(getActivity().getCacheDir(), "cacheFileAppeal.srl");
        try {
            try (OutputStream output = new FileOutputStream(cacheFile)) {
                byte[] buffer = new byte[4 * 1024]; // or other buffer size
                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
                return cacheFile;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Prefers the provider's display name column. An empty name, a missing column or a query error
     * falls back to the URI path.
     */
    public String getFileNameFromUri(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null, null);
        String fName = "";
        if( cursor != null ) {
            try {
                if( cursor.moveToFirst() ) {
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    if( columnIndex > -1 ) fName = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // Fall back to the URI path when no display name is available
        if( fName.length() > 0 ) return fName;
        return uri.getPath();
    }

    /**
     * Returns true as soon as the dialog is scheduled, before anything is saved. The outcome of
     * the import itself is reported later by a toast.
     */
    private boolean ImportGPXFile(GPXParser parser, InputStream inputStream, String filePath) {
        Gpx parsedGpx = null;
        try {
            parsedGpx = parser.parse(inputStream);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        if (parsedGpx == null) {
            return false;
        } else {
            String fName=filePath;
            // Keeps only the last path segment, e.g. "/a/b/walk.gpx" gives "walk.gpx".
            if( fName.contains("/") )
                fName = fName.substring(fName.lastIndexOf("/")+1);

            final Gpx parsedGPX = parsedGpx;

            // Routes are saved as tracks too, so they count toward totalTracks.
            final int totalTracks = parsedGpx.getTracks().size() + parsedGpx.getRoutes().size();
            final int totalPois = parsedGpx.getWayPoints().size();
            // The GPX metadata name wins over the file name when present.
            String gpxName = "";
            if( parsedGPX.getMetadata()!=null && parsedGPX.getMetadata().getName()!=null )
                gpxName=parsedGPX.getMetadata().getName();
            else gpxName=fName;
            final String GPXFname=gpxName;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new DialogImport(fragmentMap.this.getContext(), GPXFname,totalTracks,totalPois,
                            new DialogImport.DialogImportCb() {
                                @Override
                                public void onImport(boolean bTracks,boolean bPois) {
                                    final PleaseWaitDialog pleaseWaitDialog = new PleaseWaitDialog(fragmentMap.this.getContext());
                                    pleaseWaitDialog.setCancelVisible(true);

                                    final Thread dbThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // i runs on across tracks, routes and waypoints.
                                            // Unnamed items therefore get distinct suffixes, and i
                                            // > 0 means something was saved. With two unnamed
                                            // tracks and one unnamed route, the names are X_0, X_1
                                            // and X_2, and an unnamed waypoint after them is
                                            // X_pt_3.
                                            int i = 0;

                                            HashMap<Integer, Integer> mapKmlToTrack = new HashMap<>();
                                            if( bTracks ) {
                                                for (Track track : parsedGPX.getTracks()) {
                                                    // Cancel is checked before each item, and items
                                                    // already saved stay saved.
                                                    if(pleaseWaitDialog.isCanceled()) break;

                                                    DB_Track newTrack = new DB_Track();
                                                    newTrack.setTrkType(2);
                                                    newTrack.setFolderID(lastFolderToImport);
                                                    newTrack.setState(1);
                                                    String tName = track.getTrackName();
                                                    if( tName == null || tName.length()==0) {
                                                        // A suffix is added only when the file holds more
                                                        // than one track or route.
                                                        if( totalTracks >1) tName = GPXFname + "_" + i;
                                                        else tName = GPXFname;

                                                    }
                                                    if( parsedGPX.getMetadata()!=null ) newTrack.setDesc(parsedGPX.getMetadata().getDesc());
                                                    newTrack.setName(tName);
                                                    newTrack.setDifficulty(1);
                                                    newTrack.setActivityCode(20);
                                                    newTrack.setDesc(track.getTrackDesc());
                                                    newTrack.setRejectDistance(0.0);

                                                    // All segments of one GPX track are appended to a
                                                    // single DB_Track.
                                                    for (TrackSegment segment : track.getTrackSegments()) {
                                                        newTrack.addGPXPoints(segment.getPoints());
                                                    }
                                                    i++;
                                                    newTrack.Save();
                                                }
                                                for (Route route : parsedGPX.getRoutes()) {
                                                    if(pleaseWaitDialog.isCanceled()) break;

                                                    DB_Track newTrack = new DB_Track();
                                                    newTrack.setTrkType(2);
                                                    newTrack.setFolderID(lastFolderToImport);
                                                    newTrack.setState(1);
                                                    String tName = route.getRouteName();
                                                    if( tName == null || tName.length()==0) {
                                                        if( totalTracks >1) tName = GPXFname + "_" + i;
                                                        else tName = GPXFname;

                                                    }
                                                    if( parsedGPX.getMetadata()!=null )newTrack.setDesc(parsedGPX.getMetadata().getDesc());
                                                    newTrack.setName(tName);
                                                    newTrack.setDifficulty(1);
                                                    newTrack.setActivityCode(20);
                                                    newTrack.setDesc(route.getRouteDesc());
                                                    newTrack.addGPXPoints(route.getPoints());

                                                    i++;
                                                    newTrack.Save();
                                                    // This runs after Save so getId returns the stored
                                                    // id. The route UID is mapped to that id so
                                                    // waypoints can be linked below. Only routes
                                                    // register here, not tracks.
                                                    if( route.getUID() != null && route.getUID() > -1) mapKmlToTrack.put(route.getUID(),newTrack.getId());
                                                }
                                            }

                                            if( bPois) {
                                                // Waypoints go into their own new folder with -1L as
                                                // parent, not into lastFolderToImport.
                                                DB_Folder folderPois = new DB_Folder(GPXFname, 12, -1L);
                                                DB_Folder.insertFolder(folderPois);
                                                for (WayPoint wpt : parsedGPX.getWayPoints()) {
                                                    if(pleaseWaitDialog.isCanceled()) break;

                                                    DB_Poi poi = new DB_Poi();
                                                    poi.setLat(wpt.getLatitude());
                                                    poi.setLng(wpt.getLongitude());
                                                    poi.setFolderID(folderPois.getId());
                                                    if( wpt.getElevation() != null ) poi.setAlt(wpt.getElevation());
                                                    String tName = wpt.getName();
                                                    if( tName == null || tName.length()==0) {
                                                        tName = GPXFname + "_pt";
                                                        if( totalTracks >1) tName += "_" + i;

                                                    }
                                                    poi.setName(tName);
                                                    if( wpt.getDesc()!=null ) poi.setDesc(wpt.getDesc());

                                                    poi.setSource("gps");
                                                    poi.setState(1);
                                                    // A waypoint is linked only when its track id
                                                    // matches a route saved in this same import.
                                                    // Otherwise it is saved unlinked.
                                                    if( wpt.getTrackID() != null && wpt.getTrackID()>-1){
                                                        if(mapKmlToTrack.containsKey(wpt.getTrackID()))
                                                            poi.setTrackID(mapKmlToTrack.get(wpt.getTrackID()));
                                                    }
                                                    i++;
                                                    poi.Save();

                                                }
                                            }
                                            // The failure toast also appears when the user
                                            // cancels, or when the chosen kinds held nothing.
                                            final boolean resOK=(i>0 && !pleaseWaitDialog.isCanceled());
                                            fragmentMap.this.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if( !resOK )  NQToast.makeText(fragmentMap.this.getContext(),fragmentMap.this.getContext().getString(R.string.failed_to_import),
                                                            NQToast.LENGTH_LONG).show();
                                                    if( bTracks || bPois) loadTracks(true, false);

                                                    pleaseWaitDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                    pleaseWaitDialog.show();
                                    dbThread.start();
                                }
                            }
                    ).show();
                }
            });
            return true;
        }

    }
    /**
     * Dispatches on the dotted extension. Any other name, including one ending in "json" without a
     * dot, returns null and the import counts as failed.
     */
    private BoundingBox ImportLocalMapFile(final Context ctx, InputStream inputStream, String filePath) {
        if( filePath.endsWith(".mbtiles")){
            return MBTilesWrapper.ImportMBTiles(getActivity(),inputStream,filePath);
        }else if( filePath.endsWith(".json") || filePath.endsWith(".geojson") ){
            return MBTilesWrapper.ImportJsonFile(getActivity(),inputStream,filePath);
        }
        return null;
    }
    /**
     * coordinates holds south, west, north, east. It stays all null until a map file yields a
     * usable box, then grows to the union of all boxes. For example, boxes 1..2 and 3..4 in both
     * axes give 1,1,4,4.
     */
    private void handleImportUri(Context ctx,GPXParser parser,List<KmlLayer> kmlLayers,Uri uri,Double[] coordinates) {
        boolean bRetour=false;
        InputStream inputStream =null;
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            String fName = getFileNameFromUri(contentResolver,uri);
            // Lowercasing makes the extension checks case-insensitive. The lowercased name is the
            // one passed on to the importers.
            fName=fName.toLowerCase();
            // An empty name returns early without the failure toast.
            if( fName.length()==0 ) return;
            inputStream = contentResolver.openInputStream(uri);

            // The checks have no leading dot, so for example "xgpx" also matches.
            if( fName.endsWith("gpx") ){
                bRetour=ImportGPXFile(parser, inputStream,fName);
            }else if( fName.endsWith("kmz") ) {
                bRetour=false;
                File cacheFile = getCacheFile(inputStream);
                if (cacheFile != null) {
                    ZipFile zipFile = new ZipFile(cacheFile);
                    for (int i = 0; i < zipFile.size(); i++) {
                        // Each KMZ entry becomes its own KML layer in the shared list.
                        InputStream stream = zipFile.getInputStream(zipFile.entries().nextElement());
                        kmlLayers.add(new KmlLayer(stream, getContext()));
                        bRetour=true;
                    }
                    // The cache copy is deleted once its entries have been read. The next KMZ
                    // reuses the same file name.
                    cacheFile.delete();
                }
            }else if( fName.endsWith("kml") ){
                kmlLayers.add(new KmlLayer(inputStream, getContext()));
                bRetour=true;
            }else if( fName.endsWith("zip") ) {
                bRetour=ImportGPXZipFile(parser, inputStream,fName);
            }else if( fName.endsWith("mbtiles") || fName.endsWith("geojson") || fName.endsWith("json") ){
                BoundingBox boundingBox = ImportLocalMapFile(ctx, inputStream, fName);
                if( boundingBox != null ){
                    bRetour=true;
                    try {
                        // Boxes with no positive width or height are skipped. This includes one
                        // whose east edge is less than its west edge.
                        if( (boundingBox.east()-boundingBox.west())>0.0
                            && (boundingBox.north()-boundingBox.south())>0.0) {
                            if( coordinates[0] != null && coordinates[1] != null
                                    && coordinates[2] != null && coordinates[3] != null ) {
                                coordinates[0]=Math.min(boundingBox.south(), coordinates[0]);
                                coordinates[1]=Math.min(boundingBox.west(),  coordinates[1]);
                                coordinates[2]=Math.max(boundingBox.north(), coordinates[2]);
                                coordinates[3]=Math.max(boundingBox.east(),  coordinates[3]);
                            }else{
                                coordinates[0]=boundingBox.south();
                                coordinates[1]=boundingBox.west();
                                coordinates[2]=boundingBox.north();
                                coordinates[3]=boundingBox.east();
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input stream is closed here for every branch, whether it succeeded or not.
        if( inputStream != null )try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs on the import thread, so the toast is posted to the UI thread.
        if( bRetour == false ){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(fragmentMap.this.getContext(),fragmentMap.this.getContext().getString(R.string.failed_to_import),
                            NQToast.LENGTH_LONG).show();
                }

            });
        }
    }

    /**
     * Returns at once. Parsing and copying happen on a new thread, and UI updates are posted back
     * from there.
     */
    public void ImportFiles(final Context ctx,final Uri[] uris){
        final Thread importThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ImportFilesThread(ctx,uris);
            }
        });
        importThread.start();
    }

    private void ImportFilesThread(Context ctx,Uri[] uris) {
        try {
            GPXParser parser = new GPXParser();
            final List<KmlLayer> kmlLayers = new ArrayList<>();
            final StringBuilder sb= new StringBuilder();
            // Shared by all URIs so the final zoom covers every map file imported in this batch.
            final Double[] coordinates = new Double[4];

            int i=0;
            for(Uri uri : uris) {
                // Null entries are skipped and do not count toward the summary.
                if( uri==null ) continue;
                ContentResolver contentResolver = getActivity().getContentResolver();
                final String fName = getFileNameFromUri(contentResolver,uri);
                Log.d("INTENT-FILTER", "URI=\t" + uri.toString() + " \r\nMimeType=\t" + contentResolver.getType(uri)); //check what kind of file you are dealing with
                handleImportUri(ctx, parser, kmlLayers, uri,coordinates);

                String fName2=fName.toLowerCase();
                // GPX files have their own dialog, so they are left out of the KML dialog title.
                // Other files, map files included, still count.
                if( fName2.endsWith(".gpx") ) continue;
                // At most five names are listed, then "...". Seven non-GPX files give five lines
                // plus "...".
                if (i == 0) sb.append(fName2);
                else if( i<5 ) {
                    sb.append("\n");
                    sb.append(fName2);
                }else if( i==5 ) sb.append("\n...");
                i++;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Postpone the KML import dialog by one second
                    final String kmlFname = sb.toString();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImportKmlLayers(kmlLayers,kmlFname);
                        }
                    }, 1000);
                    ((MainActivity)getActivity()).reloadTrucks();
                    ((MainActivity)getActivity()).reloadPois();
                    loadTracks(true,false);
                    fragmentIGNMaps.reloadData(false); // Local maps
                    // Local map files are checked only once the map exists.
                    if( mapboxMap!=null) checkLocalMapFiles();
                    // Zooming happens only when at least one map file supplied a usable bounding
                    // box.
                    if( coordinates[0] != null && coordinates[1] != null && coordinates[2] != null && coordinates[3] != null ) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(new LatLng(coordinates[0], coordinates[1]))
                                .include(new LatLng(coordinates[2], coordinates[3]));
                        ZoomToBounds(builder.build(), 0, false, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("ImportERROR", e.getMessage());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(getContext(),R.string.try_import_file_again,
                            NQToast.LENGTH_LONG).show();
                }

            });
        }
    }


}
