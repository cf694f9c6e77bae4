package lanmelia.ignrando.fragments;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.maplibre.android.annotations.Polygon;
import org.maplibre.android.annotations.PolygonOptions;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.plugins.annotation.Symbol;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.APIS.IGN.Models.POIUploadImageResult;
import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.TrackUploadImageResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiCreate;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiPostResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.ActivityMainBinding;
import lanmelia.ignrando.mapbox.LayersManager;
import lanmelia.ignrando.markers.CurrentLocationMarker;
import lanmelia.ignrando.objects.ManualRecording;
import lanmelia.ignrando.objects.RouteOnMap;

public class fragmentMap implements OnMapReadyCallback, BasicTileProvider.TileProviderListener, FragmentStack.OnDisplayFragmentListener, SwipeDismissBehavior.OnDismissListener {
    ActivityMainBinding bind;
    boolean mMapTouched = false;
    int ignCount = 0;
    private MapLibreMap mapboxMap = null;
    private LayersManager layersManager = null;
    private fragmentPoiInfo poiDetailsFrag = null;
    private fragmentCommuneInfo communeInfoFrag = null;
    private FragmentStack fragmentStack = new FragmentStack(this);
    private String highLightMarkerIcon = null;
    private Symbol highLightMarker = null;
    private int rotationMode = 0;
    private float lastAngle = 0f;
    private Polygon markPolygon = null;
    private boolean applyActiveLayers = true;
    private ManualRecording manual_Recording = null;
    private ImageView manual_recording_marker = null;
    private boolean hideTrackOnShowPoi = true;
    private boolean lastDisplayedPoiFromList = false;
    private double
            centerLast_Angle = -1,
            centerLast_Zoom = -1;
    private double
            centerLast_Lat = -180,
            centerLast_Lng = -360;
    private LatLng poiLastPos = null;
    private CurrentLocationMarker currentLocationMarker = null;
    Dialog shownDialog = null;

    public void ShowHighLightMarker(double latitude, double longitude) {
        if (highLightMarkerIcon == null) {
            // The icon is registered with the layer once and then reused by later calls.
            highLightMarkerIcon = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).checkSymbol(getContext().getDrawable(R.drawable.marker_icon_pos_on_route), "R.drawable.marker_icon_pos_on_route");

        }

        if (highLightMarker == null) {
            highLightMarker = layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).AddSymbol(new LatLng(latitude, longitude), highLightMarkerIcon, 0.0f, 0.0f, null, null, 0.2f, 1, "", false, 100.0f);
        }
        else {
            LatLng current = highLightMarker.getLatLng();

            // Positions within 0.00001 degrees of the marker are ignored. The early return also
            // skips centerMap, so repeated identical updates neither move the marker nor recenter
            // the map.
            if (Math.abs(current.getLatitude() - latitude) < 0.00001 && Math.abs(current.getLongitude() - longitude) < 0.00001) {
                ignCount++;
                Log.d("HIGHLIGHT", String.valueOf(ignCount) + ":ignoring refresh dlat=" + String.valueOf(Math.abs(current.getLatitude() - latitude)) + " dlng=" + String.valueOf(Math.abs(current.getLongitude() - longitude)));
                return;
            }

            layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).MoveMarker(highLightMarker, new LatLng(latitude, longitude), false);
        }

        centerMap(new LatLng(latitude, longitude), -1,-1, 0);
    }

    public void HideHighLightMarker() {
        if (highLightMarker != null) {
            layersManager.getMapObject(LayersManager.Layer.TRACKS_IGN).DeleteSymbol(highLightMarker, false);
            highLightMarker = null;
        }
    }

    public boolean isFragmentVisible() {
        // Any stack entry other than fragment 2 counts as visible. An empty stack gives false.
        for(FragmentStack.fragmentStackItem item : fragmentStack.getItems()) {
            if(item.fragmentID != 2) {
                return true;
            }
        }
        return false;

    }

    public void setRotationMode(int rotMode) {
        setRotationMode(rotMode, true);
    }

    public void setRotationMode(int rotMode, boolean savePreference) {
        mMapTouched = false;
        rotationMode = rotMode;
        setGPSIcon();

        // Resetting only the last latitude and longitude is enough, because centerMap then sees a
        // position change and moves even when zoom and bearing are unchanged.
        if(rotationMode != 0) {
            // Force recentering
            centerLast_Lat = -180;
            centerLast_Lng = -360;
        }

        if(rotationMode == 2) {
            rotateMap(lastAngle);
        }

        if(currentLocationMarker != null) {
            currentLocationMarker.setCompassRotation(rotationMode == 2);
        }
        CheckShowCrossHair();
        if(savePreference)
            AppSettings.getInstance().setLastRotationMode(rotationMode);
    }

    /**
     * The crosshair is shown in rotation mode 0 or during a manual recording, but never while
     * fragment 14, 12, 16 or 13 is on top.
     */
    private boolean isShowCrossHair() {
        return (manual_Recording != null || rotationMode == 0) &&
                fragmentStack.getVisibleFragment() != 14 &&
                fragmentStack.getVisibleFragment() != 12 &&
                fragmentStack.getVisibleFragment() != 16 &&
                fragmentStack.getVisibleFragment() != 13;

    }

    private void CheckShowCrossHair() {
        int vis = isShowCrossHair() && !isPOIRecording() ? View.VISIBLE : View.GONE;
        if(manual_recording_marker.getVisibility() != vis)
            manual_recording_marker.setVisibility(vis);
    }

    public void LoginResult() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the map is not ready yet, the flag defers applying the layers until it
                    // is.
                    if (mapboxMap != null) {
                        ApplyActiveLayers(true);
                    } else {
                        applyActiveLayers = true;
                    }
                    updateFollowed();
                }
            });
        }
        // This runs even when there is no activity, unlike the layer refresh above.
        updateMaxZoom();
    }

    private void updateFollowed() {
        // Nothing is requested until the map exists. Failures are ignored, and followed users load
        // only when the response carries a position list.
        if(mapboxMap != null)
            Client.getInstance().getFollowed(new Callback<PositionPartageVisible>() {
                @Override
                public void onResponse(Call<PositionPartageVisible> call, Response<PositionPartageVisible> response) {
                    if(response != null) {
                        if(response.body() != null) {
                            if(response.body().getPositions() != null) {
                                loadFollowing();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<PositionPartageVisible> call, Throwable t) {
                }
            });
    }

    public void showDownloadArea(double latmin, double lngmin, double latmax, double lngmax) {

        if(markPolygon != null) {
            markPolygon.remove();
        }
        // Rotation is reset to mode 0 so the bounds are fitted to a north-up map.
        setRotationMode(0);

        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        // Enlarge a too small area around its center
        if(Math.abs(latmin-latmax)<1*0.001){
            double mid = (latmin + latmax) / 2;
            latmin = mid + 0.5 * 0.001;
            latmax = mid - 0.5 * 0.001;
        }
        if(Math.abs(lngmin-lngmax)<1*0.001){
            double mid = (lngmin + lngmax) / 2;
            lngmin = mid + 0.5 * 0.001;
            lngmax = mid - 0.5 * 0.001;
        }
        LatLng TL = new LatLng(latmin, lngmin);
        LatLng TR = new LatLng(latmin, lngmax);
        LatLng BR = new LatLng(latmax, lngmax);
        LatLng BL = new LatLng(latmax, lngmin);

        bld.include(TL);
        bld.include(TR);
        bld.include(BR);
        bld.include(BL);

        // The ring repeats TL to close the outline.
        markPolygon = mapboxMap.addPolygon(new PolygonOptions().add(TL, TR, BR, BL, TL)
                .strokeColor(0xFF00007F)
                .fillColor(0x1000007F));


        LatLngBounds bounds = bld.build();
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200), new MapLibreMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Fitting a very small area could zoom in too far, so once the ease ends the zoom
                // is capped at 17 without changing target or bearing.
                if (mapboxMap.getCameraPosition().zoom > 17)
                    centerMap(null, -1, 17, 0);
            }

            @Override
            public void onCancel() {

            }
        });

            // Remove the area mark after a delay, unless it was replaced meanwhile
            final Polygon polygon = markPolygon;
            // The polygon is removed after 5 seconds only if it is still the current mark. A newer
            // call that replaced it keeps its own mark.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (markPolygon == polygon) {
                        if (markPolygon != null)
                            markPolygon.remove();
                        markPolygon = null;
                    }
                }
            }, 5 * 1000);


    }

    /**
     * Returns true only when a confirmation dialog was shown, which tells HandleBack to consume
     * the key. An invalid recording is dropped without asking, and the back action continues.
     */
    boolean checkDeleteManualTrack() {
        if (manual_Recording == null) {
            return false;
        }
        if (manual_Recording.isInvalid()) {
            ToggleManualRecording(true);
            return false;
        }

        // The wording depends on whether the recording started from a saved track, which is
        // discarded, or is a new draft, which is deleted.
        int stringID = manual_Recording.getStartingDBTrack() == null ? R.string.delete_draft_route : R.string.discard_edit_route;
        int stringID_Positive = manual_Recording.getStartingDBTrack() == null ? android.R.string.yes : android.R.string.ok;
        int stringID_Negative = manual_Recording.getStartingDBTrack() == null ? android.R.string.no : R.string.cancel;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(stringID));
        builder.setCancelable(false);
        builder.setNegativeButton(stringID_Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(stringID_Positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToggleManualRecording(true);
                    }
                });
                dialog.dismiss();
            }
        });

        builder.show();
        return true;
    }

    /**
     * The manual track check runs first, so a POI recording is only stopped when no manual
     * recording is open.
     */
    public boolean HandleBack() {
        if (checkDeleteManualTrack()) {
            return true;
        }
        if(isPOIRecording()) {
            TogglePOIRecording();
             return true;
        }
        return false;
    }

    public void showRoutePoi(DB_Poi poi) {
        hideTrackOnShowPoi = false;
        showPOI(poi, true, false);
    }

    public void showRoutePoi(PoiInfoResult poi) {
        hideTrackOnShowPoi = false;
        showPOI(poi, true, false, false);
    }


    public void showRouteEtape(RouteInfoResult.etapes_info e) {
        hideTrackOnShowPoi = false;
        LatLng punct = new LatLng(e.getLatitude(), e.getLongitude());
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(punct ));
        ShowFragment(14, false, null);
        // The etape is set after the fragment is shown, so poiDetailsFrag must already exist at
        // this point.
        poiDetailsFrag.setEtape(e);
    }

    public void showCommune(CommunauteInfoResult c, DB_Commune poi) {
        if (c == null) return;
        communeInfoFrag.setRoute(c, poi);
        ShowFragment(16, false, null);

    }

    public void showPOI(PoiInfoResult poi, boolean show_details, boolean set_filter, boolean fromList) {

        if (poi != null) {
            lastDisplayedPoiFromList = fromList;
            LatLng pos = new LatLng(poi.getObjet().getLocalisation().getLatitude(), poi.getObjet().getLocalisation().getLongitude());

            // showParams is both input and output: slot 0 carries the display mode in, and slot 1
            // comes back as -1 when the layer manager did not add the POI. In that case the
            // display mode is left alone.
            int[] showParams = new int[]{show_details ? 3 : 4, 0};
            RouteOnMap r = layersManager.showPoi(getContext(), poi, showParams);

            boolean add = showParams[1] != -1;

            if (set_filter) {
                r.setShownFromResults(true);
            }

            if (add) {
                r.setDisplay_mode(getContext(), show_details ? 4 : 3);
            }
            poiLastPos = pos;
            centerMap(pos, -1, -1, 100);
            if (show_details == true) {
                ShowFragment(14, false, null);
                poiDetailsFrag.setRoute(poi);
            }
        }
    }


    public void showPOI(DB_Poi t, boolean show_details,  boolean fromList) {
        PoiInfoResult res;
        // A non-empty stored JSON is used as the POI, with source and parent track taken from the
        // DB row. Otherwise the POI is built from the row's own fields.
        if(t.getIgn_json().length() > 0) {
            res = new Gson().fromJson(t.getIgn_json(), PoiInfoResult.class);
            res.setSource(t.getSource());
            res.setParentTrackID(t.getTrackID());
        } else {
            res = PoiInfoResult.fromDB_Poi(t);
            res.setStatus(-12346);
        }
        showPOI(res, show_details, false, fromList);
    }

    public void UploadPoi( DB_Poi db_poi) {
        // Without a credential sign-in the upload is skipped silently and no completion callback
        // runs.
        if(!FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()) {
            return;
        }
        WT_PoiCreate trk = WT_PoiCreate.fromDBPoi(db_poi);
        WeTrek.getInstance().postPoiWithImages(trk, getActivity(), new WeTrek.ExtCallback<WT_PoiPostResponse>() {
            @Override
            public void onResponse(Call<WT_PoiPostResponse> call, Response<WT_PoiPostResponse> response) {
                // Success requires a body with data. The WeTrek id is then saved on the row, and
                // any exception while saving reports failure.
                boolean success = false;
                try {
                    if(response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        db_poi.setWeTrekID(response.body().getData().getId());
                        db_poi.Save();

                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadPoiComplete(success);
            }

            @Override
            public void onFailure(Call<WT_PoiPostResponse> call, Throwable t) {
                uploadPoiComplete(false);
            }

            @Override
            public void onAlreadyExisted(Call<WT_PoiPostResponse> call) {
                // A POI that already exists on the server is reported as a successful upload.
                uploadPoiComplete(true);
            }});
    }


    private void UploadObjectImages(int id, boolean isTrack, DB_Images[] images) {
        if(images != null)
            for (DB_Images image : images) {
                File f = new File(image.getImage());
                // Missing files are skipped. Each uploaded image reports its own completion, so
                // callers may get one call per image.
                if (f.exists()) {
                    if(!isTrack) {
                        Client.getInstance().uploadPOIImage(String.valueOf(id), f, new Callback<POIUploadImageResult>() {
                            @Override
                            public void onResponse(Call<POIUploadImageResult> call, Response<POIUploadImageResult> response) {
                                String json = "";
                                try {
                                    if (response.errorBody() != null)
                                        json = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // Only a 302 counts. Retrofit delivers non-2xx bodies through
                                // errorBody, so the returned id is read from there and must equal
                                // the uploaded object's id.
                                if(response.code() == 302) {
                                    POIUploadImageResult poisImport = new Gson().fromJson(json, POIUploadImageResult.class);
                                    boolean res = String.valueOf(id).equals(poisImport.getPoi_id());
                                    uploadPoiComplete(res);
                                } else {
                                    uploadPoiComplete(false);
                                }

                            }
                            @Override
                            public void onFailure(Call<POIUploadImageResult> call, Throwable t) {
                                uploadPoiComplete(false);
                            }
                        }, true);
                   } else {
                        Client.getInstance().uploadTrackImage(String.valueOf(id), f, new Callback<TrackUploadImageResult>() {
                            @Override
                            public void onResponse(Call<TrackUploadImageResult> call, Response<TrackUploadImageResult> response) {
                                String json = "";
                                try {
                                    if (response.errorBody() != null)
                                        json = response.errorBody().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if(response.code() == 302) {
                                    TrackUploadImageResult poisImport = new Gson().fromJson(json, TrackUploadImageResult.class);
                                    boolean res = String.valueOf(id).equals(poisImport.getParcours_id());
                                    uploadRouteComplete(res);
                                } else {
                                    uploadRouteComplete(false);
                                }

                            }
                            @Override
                            public void onFailure(Call<TrackUploadImageResult> call, Throwable t) {
                                uploadRouteComplete(false);
                            }
                        }, true);
                    }
                }
            }
    }




    @Override
    public void ApproveRequiredForDownloadTile(final Class<?> dialogClass) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog class must declare a constructor taking a Context. Reflection
                    // failures are only logged, and no dialog appears.
                    Constructor<?> constructor = dialogClass.getDeclaredConstructor(Context.class);
                    constructor.setAccessible(true);
                    final Dialog dlg = (Dialog) constructor.newInstance(getContext());
                    dlg.setCancelable(false);
                    // shownDialog refers to the dialog only while it is showing; dismissing it
                    // clears the field.
                    shownDialog = dlg;
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            shownDialog = null;
                        }
                    });
                    dlg.show();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    synchronized void setOfflineMode(boolean offline) {
    }

    /**
     * Moves the camera only when target, zoom or bearing differ from the last centering. Pass -1
     * for bearing or zoom and null for target to keep the current camera value. A duration of 0
     * eases with the default timing; any other value animates for that many milliseconds.
     */
    public void centerMap(LatLng target, double bearing, double zoom, int duration) {

        if(mapboxMap == null) return;

        if(bearing == -1) {
            bearing = mapboxMap.getCameraPosition().bearing;
        }
        if(zoom == -1) {
            zoom = mapboxMap.getCameraPosition().zoom;
        }
        if(target == null) {
            target = mapboxMap.getCameraPosition().target;
        }
        // While fragment 14's panel is showing, its height becomes bottom padding, so the target
        // is centred in the map area left above the panel.
        int yOffset = 0;
        if (fragmentStack.getVisibleFragment() == 14) {
            if(bind.panelsContainer2.getVisibility() == View.VISIBLE) {
                yOffset = bind.panelsContainer2.getHeight();
            }
        }

        // Skip the camera update when nothing changed since the last centering
        boolean needMove = false;
        if(zoom != centerLast_Zoom) {
            needMove = true;
        }
        if(bearing != centerLast_Angle) {
            needMove = true;
        }
        if(needMove == false) {
            double dlat = Math.abs(target.getLatitude() - centerLast_Lat);
            double dlng = Math.abs(target.getLongitude() - centerLast_Lng);
            // A move of under 0.00001 degrees on both axes counts as no change; that is about 1.1
            // m of latitude. The sentinel start values -180 and -360 are always further than that
            // from a real position, so they force the next move.
            if(!(dlat < 0.00001) || !(dlng < 0.00001)) {
                needMove = true;
            }
        }

        if(needMove) {
            centerLast_Lat = target.getLatitude();
            centerLast_Lng = target.getLongitude();
            centerLast_Angle = bearing;
            centerLast_Zoom = zoom;
        } else {
            return;
        }
        // A negative bearing, including a -1 still read from a camera bearing of 0, is clamped to
        // 0.
        CameraPosition.Builder builder = new CameraPosition.Builder()
                .target(target)      // Sets the new camera position
                .zoom(zoom)         // Sets the zoom
                .bearing(bearing > 0 ? bearing : 0);  // Rotate the camera
        if(yOffset > 0)
            builder.padding(0,0,0, yOffset);

            CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());

            if (duration == 0) {
                mapboxMap.easeCamera(update);
            } else {
                mapboxMap.animateCamera(update, duration, null);
            }
 	}
}
