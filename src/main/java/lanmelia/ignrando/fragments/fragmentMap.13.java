package lanmelia.ignrando.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.core.content.FileProvider;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.maplibre.android.maps.OnMapReadyCallback;

import retrofit2.Call;
import retrofit2.Response;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourPostResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Folder;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_TrackPoint;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.Utils.exporters.GPXExporter;
import lanmelia.ignrando.Utils.exporters.GPXWayPt;
import lanmelia.ignrando.Utils.exporters.GPXWriter;
import lanmelia.ignrando.Utils.exporters.KMLExporter;
import lanmelia.ignrando.Utils.exporters.WeTrekExporter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.dialogs.DialogExport;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.objects.RouteOnMap;
import lanmelia.ignrando.views.LongPressButton;

public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {

    private ImageView mrec_image;


    //======================= Manual Recording UI Elements, ColorStates, Buttons etc... ================================
    ColorStateList csEnabled = null, csEnabledBlue = null, csDisabled = null;

    private fragmentStartRec fragmentStartRec = null;
    private fragmentNavRec navigationRecFrag = null;

    private RouteOnMap acttivePolyline = null;

    private LongPressButton manual_edit_prev = null;
    private LongPressButton manual_edit_next = null;
    private LongPressButton manual_edit_del = null;
    private Button manual_edit_add = null;
    private Button manual_edit_menu = null;



    public boolean isRecording(){
        return DB_Track.getLastRecording() != null;
    }

        private void SetManualRecordingIcon(int iconLayout) {
            if (iconLayout != 0){
                if (manual_recording_marker.getVisibility()!=View.VISIBLE) {
                    manual_recording_marker.setVisibility(View.VISIBLE);
                }
                manual_recording_marker.setImageDrawable(getContext().getDrawable(iconLayout));
                // Without an active manual recording only the marker icon changes and the edit
                // buttons keep their current state.
                if (manual_Recording == null) return;
                // In crosshair mode the add button shows the start icon when there is a point
                // after the cursor, and the end icon otherwise.
                if (iconLayout == R.drawable.manual_track_cross) {
                        int edtDraw;
                        if (manual_Recording.hasNext())
                            edtDraw = R.drawable.manual_track_start;
                        else if (manual_Recording.hasPrev())
                            edtDraw = R.drawable.manual_track_end;
                        else
                            edtDraw = R.drawable.manual_track_end;

                        manual_edit_add.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(edtDraw), null,null,null);

                }
                else if (iconLayout == R.drawable.rec_dot) {
                    int edtDraw = R.drawable.manual_track_insert;
                    manual_edit_add.setCompoundDrawablesWithIntrinsicBounds(getContext().getDrawable(edtDraw), null,null,null);
                }

                // Delete needs at least one point and the menu at least two, so a one-point track
                // can be trimmed but not opened from the menu.
                int trkLength = manual_Recording.getPointsCount();
                manual_edit_del.setEnabled(trkLength > 0);
                ViewUtils.setButtonsImagesTint(manual_edit_del, trkLength > 0 ?csEnabled : csDisabled);

                manual_edit_menu.setEnabled(trkLength > 1);
                ViewUtils.setButtonsImagesTint(manual_edit_menu, trkLength > 1 ?csEnabled : csDisabled);

                ViewUtils.setButtonsImagesTint(manual_edit_add, csEnabledBlue);
                manual_edit_add.setEnabled(true);

                // While a point is being added, prev and next follow the cursor's neighbours;
                // otherwise both stay enabled whatever the position.
                if (manual_Recording.AddingPoint()){
                    ViewUtils.setButtonsImagesTint(manual_edit_prev,manual_Recording.hasPrev() ? csEnabled : csDisabled);
                    ViewUtils.setButtonsImagesTint(manual_edit_next,manual_Recording.hasNext() ? csEnabled : csDisabled);
                    manual_edit_prev.setEnabled(manual_Recording.hasPrev());
                    manual_edit_next.setEnabled(manual_Recording.hasNext());
                }
                else {
                    manual_edit_prev.setEnabled(true);
                    manual_edit_next.setEnabled(true);
                    ViewUtils.setButtonsImagesTint(manual_edit_prev, csEnabled);
                    ViewUtils.setButtonsImagesTint(manual_edit_next, csEnabled);
                }
            }
            else {
                // An icon of 0 means there is no manual-edit state, so the plain crosshair is
                // shown.
                CheckShowCrossHair();
                manual_recording_marker.setImageDrawable(getContext().getDrawable(R.drawable.icon_crosshair));
            }
        }

    private ImageView manual_recording_marker = null;
    private ManualRecording manual_Recording = null;

        private String getGeoPointAsStringForFile(DB_TrackPoint tp) {
            // Locale.US keeps a dot as the decimal separator so the GPX stays parseable, e.g. a
            // latitude of 45.1234567 is written as "45.123457" and an elevation of 312.46 as
            // "312.5".
            String s = String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time></trkpt>", tp.getLat(), tp.getLng(), tp.getHeight(), tp.getTimeStamp());
            return s;
        }

        private byte[] getBytes(String s){
            return s.getBytes();
        }

        /**
         * Wraps one track under the empty folder key, which the file-name logic treats as tracks
         * without a folder; no waypoints are passed.
         */
        public void ExportToFile(DB_Track tracks){
            HashMap<String, ArrayList<DB_Track>> trks = new HashMap<>();
            ArrayList<DB_Track> t = new ArrayList<>();
            t.add(tracks);
            trks.put("", t);
            ExportToFile(trks, null);
        }

        public void ExportToFile(HashMap<String, ArrayList<DB_Track>> tracks, HashMap<String, ArrayList<DB_Poi>> wpts) {
            ExportToFile(getActivity(), tracks, wpts);
        }

    /**
     * Static so any Activity can start an export; all formats are written to the app's internal
     * files directory.
     */
    public static void ExportToFile(Activity activity, HashMap<String, ArrayList<DB_Track>> tracksDict, HashMap<String, ArrayList<DB_Poi>> poisDict){

        File dir =  activity.getFilesDir(); // internal storage
        DialogExport diag = new DialogExport(activity, new DialogExport.DialogExportCb() {
            @Override
            public void onAbort() {

            }

            @Override
            public void onExport(int what, String fname) {
                // Stays null when there are no tracks or none of them has attached POIs, and
                // exporters receive that null as is.
                HashMap<DB_Track, ArrayList<DB_Poi>> trackspois = null;
                if (tracksDict != null)
                    trackspois = getTrackPois(tracksDict);
                // 0 is flat GPX, 1 is GPX by folder, 2 is KML and 3 is WeTrek; any other value
                // writes nothing.
                switch (what){
                    case 0:
                        GPXExporter.ExportGPXFlat(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                    case 1:
                        GPXExporter.ExportGPXFolder(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                    case 2:
                        KMLExporter.ExportKML(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                    case 3:
                        WeTrekExporter.Export(activity, dir, fname, tracksDict, poisDict, trackspois);
                        break;
                }

            }

            @Override
                public String onGetFname() {
                    String fname = null;
                    HashMap<String, ArrayList<DB_Track>> trackDict = tracksDict;
                    HashMap<String, ArrayList<DB_Poi>> wpts = poisDict;

                    // A single folder of tracks with no waypoints is named after its content; a
                    // single waypoint group with no tracks after its first POI; anything else gets
                    // a UTC timestamp.
                    if (trackDict != null && trackDict.size() == 1 && !(wpts != null && wpts.size() >0)){ //one folder of tracks and no waypoints
                        Iterator<String> it = trackDict.keySet().iterator();
                        while (it.hasNext()){
                            String folder_name = it.next();
                            if (folder_name.isEmpty()) { //tracks without a folder key
                                ArrayList<DB_Track> trks = trackDict.get(folder_name);
                                // One track takes the track's name; several tracks with a real
                                // folder ID (above -1) take that folder's name, returned directly.
                                if (trks.size() == 1)
                                    fname = trks.get(0).getName();
                                else if (trks.size()>0 && trks.get(0).getFolderID()>-1){
                                    DB_Folder f = DB_Folder.getFolderWithID(trks.get(0).getFolderID());
                                    return f.getName();
                                }
                                else
                                    fname = folder_name;
                            }
                            else { //it came with the folder already.
                                fname = folder_name;
                            }
                            // Slashes and colons would break the file path, so "Trail 1/2 10:30"
                            // becomes "Trail 1-2 10-30".
                            fname = fname.replace("/","-").replace(":","-");
                            return fname;
                        }
                    }
                    else if (poisDict!=null && poisDict.size()==1 && !(trackDict!=null && trackDict.size() >0)){ //one waypoint export
                        String pois_name = null;
                        Iterator<String> it = poisDict.keySet().iterator();
                        if (it.hasNext()){
                            pois_name = it.next();
                            // Only the first POI of the single group names the file.
                            fname = poisDict.get(pois_name).get(0).getName().replace("/","-").replace(":","-");
                            return fname;
                        }
                    }
                    else {
                        // The pattern uses dashes and an underscore instead of colons and spaces
                        // so the name works as a file name; UTC keeps it independent of the device
                        // zone.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Calendar cal = Calendar.getInstance();
                        fname = dateFormat.format(cal.getTime());
                        return fname;
                    }
                    return fname;
            }
        });
        diag.show();
    }

        /**
         * Returns null rather than an empty map when no track has POIs, matching the null case for
         * a missing tracks dictionary.
         */
        private static HashMap<DB_Track, ArrayList<DB_Poi>> getTrackPois(HashMap<String, ArrayList<DB_Track>> tracksDict) {
            if (tracksDict ==null)
                return null;
            HashMap<DB_Track, ArrayList<DB_Poi>> p = new HashMap<>();
            Iterator<String> it = tracksDict.keySet().iterator();
            while (it.hasNext()){
                ArrayList<DB_Track> trks = tracksDict.get(it.next());
                for (DB_Track t : trks) {
                    DB_Poi[] trackPois = DB_Poi.getTrackPOis(t.getId());
                    if (trackPois != null && trackPois.length>0 ){
                        ArrayList<DB_Poi> pois = new ArrayList<>();
                        pois.addAll(Arrays.asList(trackPois));
                        p.put(t, pois);
                    }
                }
            }
            return p.size() == 0 ? null : p;
        }

        public void SavePoiAsGPX(DB_Poi p) {
            File dir =  getContext().getFilesDir(); // internal storage
            // The name is fixed, so each export overwrites the previous file.
            String FILE_NAME = "ignrando_android_export.gpx";

            try {
                File f = new File(dir, FILE_NAME);
                String auth_name = AppSettings.getInstance().getPersonalDataFirstName() + " " + AppSettings.getInstance().getPersonalDataSurname();
                // IGN-sourced POIs credit the author stored in their JSON; if that JSON parses to
                // null, the user's own first and last name is used.
                if (p.getIgn_id()>0){
                    PoiInfoResult poiInfoResult = new Gson().fromJson(p.getIgn_json(), PoiInfoResult.class);
                    auth_name = poiInfoResult != null ? poiInfoResult.getObjet().getAuteur().getNom() : auth_name;
                }

                GPXWriter gpx = new GPXWriter(p.getName(), p.getDesc(), auth_name, false);

                GPXWayPt w_pt_p = new GPXWayPt(p.getName(), p.getDesc(), "", p.getLat(), p.getLng(), p.getAlt(), p.getTrackID());
                gpx.Open(f);
                gpx.AddWayPoint(w_pt_p);
                gpx.Close();

                //shows dialog to share gpx file...
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The type is left generic and EXTRA_MIME_TYPES narrows it, so both text and GPX
                // handlers appear in the chooser.
                sendIntent.setType("*/*");

                Uri apkURI = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext()
                                .getPackageName() + ".fileprovider", f);

                String[] mimetypes = {"text/*", "application/gpx+xml"};
                sendIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                sendIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
                // Without this grant the receiving app cannot read the FileProvider URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share GPX using"));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                NQToast.makeText(getContext(), e.getMessage(), NQToast.LENGTH_LONG).show();
            } catch (IOException e) {
                NQToast.makeText(getContext(), e.getMessage(), NQToast.LENGTH_LONG).show();
            }
        }

        public void UploadTrack(final DB_Track t) {
            // Returns without any message when the user is not signed in.
            if (!FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()){
                return;
            }
            WT_ParcourCreate p = WT_ParcourCreate.fromDBTrack(t);
            p.setUser_id(FirebaseAuthManager.getUserID());
            Log.d("JSON", new Gson().toJson(p));
            WeTrek.getInstance().postParcourWithImages(p, getActivity(), new WeTrek.ExtCallback<WT_ParcourPostResponse>() {
                @Override
                public void onResponse(Call<WT_ParcourPostResponse> call, Response<WT_ParcourPostResponse> response) {
                    boolean res = false;
                    try {

                        if (response.isSuccessful() && response.body() != null){
                            t.setWeTrekID(response.body().getData().getId());
                            // Saving the WeTrek ID links the local track to the uploaded route.
                            t.Save();
                            res = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadRouteComplete(res);
                }

                @Override
                public void onFailure(Call<WT_ParcourPostResponse> call, Throwable t) {
                    uploadRouteComplete(false);
                }

                @Override
                public void onAlreadyExisted(Call<WT_ParcourPostResponse> call) {
                    // A route that already exists on the server counts as a successful upload.
                    uploadRouteComplete(true);
                }
            });
        }

        private void uploadRouteComplete(final boolean success){
            // Network callbacks can arrive off the main thread, so the toast is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(getContext(),getContext().getString(success?R.string.track_uploaded_success: R.string.track_upload_failed), NQToast.LENGTH_LONG).show();
                }
            });
        }

        private void uploadPoiComplete(final boolean success){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NQToast.makeText(getContext(),getContext().getString(success?R.string.poi_uploaded_success: R.string.poi_upload_failed), NQToast.LENGTH_LONG).show();
                }
            });
        }

    public void PauseRecording(){
            // The paused flag is still the old value here, so GPS is switched on only when
            // resuming.
            if (DB_Track.isRecordingPaused() && !((MainActivity) getActivity()).isGpsOn()) {
                setGPS(true);
            }
            HideFragment();
            // Toggles the pause state and saves the recording so the new state is persisted.
            DB_Track.setRecordingPaused(!DB_Track.isRecordingPaused());
            if (DB_Track.getLastRecording() != null) DB_Track.getLastRecording().Save();
            fragmentStartRec.setPaused(DB_Track.isRecordingPaused());
            mrec_image.setImageResource(DB_Track.isRecordingPaused()?R.drawable.pause_dot:R.drawable.rec_dot);
            // While paused, the GPS notification is removed; on resume it is shown again.
            if (DB_Track.isRecordingPaused()) ((MainActivity) getActivity()).HideNotification();
            else ((MainActivity)getActivity()).UpdateGPSNotification(false);

        }

    public void StopRecording(){
            DB_Track t = DB_Track.getLastRecording();
            List<DB_TrackPoint> pts;
            if (t!=null)
                pts = t.getPoints();
            else pts = null;
            // A recording with no points cannot be stopped; it is kept and a "too short" toast is
            // shown instead.
            if (pts != null && pts.size()>0) {
                HideFragment();
                PauseRecording();
                EndTrackRecording(null);
            }
            else {
                NQToast.makeText(getContext(), getContext().getString(R.string.track_too_short), NQToast.LENGTH_LONG).show();
            }
        }

    public void DeleteRecording(){ //deletes recording.
            mrec_image.setImageResource(R.drawable.rec_dot);
            mrec_image.setVisibility(View.INVISIBLE);
            fragmentStartRec.enableGPSRec(true);
            if (acttivePolyline!=null) acttivePolyline.RemoveFromMap();
            acttivePolyline = null;
            // The database track is deleted before the reference is cleared, so isRecording()
            // returns false afterwards.
            if (DB_Track.getLastRecording()!=null) DB_Track.getLastRecording().deleteTrack();
            DB_Track.setLastRecording(null, false);
            ((MainActivity) getActivity()).checkScreenOn(-1);

            fragmentStartRec.enableGPSRec(true);
            if (!navigationRecFrag.HideRecording())
                HideNavigation(false);
            else HideFragment(-1, true);
        }


}
