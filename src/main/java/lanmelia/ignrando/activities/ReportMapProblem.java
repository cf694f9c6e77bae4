/*
 * Shows a form for reporting a problem at a map location: an embedded MapLibre map whose camera
 * centre is the reported point, a coordinate editor, up to three photos, an email, a description
 * and three spinners. Camera moves write lat and lng and feed the coordinate editor, while edits
 * in the editor move the camera; when the camera stops, the point is reverse-geocoded and the
 * outcome is kept in validationState for the send step. onMapReady loads a style with every layer
 * hidden, then initMapTypes, loadLastMapTypes and ApplyActiveLayers reveal the selected layers,
 * and the layers button cycles the base layer. Photos live in the bitmaps list, whose size decides
 * which slot the next picture fills. Sending validates the fields, builds a ReportObject with
 * base64 JPEG photos and hands it back through the static ReportObject.lastObject, which also
 * seeds the form when the OBJECT extra is present.
 */
package lanmelia.ignrando.activities;

import static org.maplibre.android.style.layers.Property.NONE;
import static org.maplibre.android.style.layers.Property.VISIBLE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.maplibre.android.MapLibre;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.PropertyFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.GeocodeIGN;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.GeocodeResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.TileProviders.IGN.IGN_Base;
import lanmelia.ignrando.Utils.CustomTileInterceptor;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.databinding.ActivityReportMapProblemBinding;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.MapTypeDescriptor;
import lanmelia.ignrando.services.GPSManager;
import lanmelia.ignrando.suricate.ActivitiesResponse;
import lanmelia.ignrando.suricate.ReportObject;
import lanmelia.ignrando.suricate.Service;
import lanmelia.ignrando.views.CoordsEditorView;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class ReportMapProblem extends LocalizedFragmentActivity implements OnMapReadyCallback {

    // map
    private int[] mapTypesIDs = new int[] {8, 3, 101, 2};
    /**
     * Position in mapTypesIDs of the base layer chosen by the layers button. It starts at -1, so
     * the first toggle lands on index 0, since (-1 + 1) % length is 0; loadLastMapTypes sets it to
     * 0 when the saved layers include mapTypesIDs[0].
     */
    int mapTypeIdx = -1;

    /**
     * Descriptors keyed by map type id. The field stays null until initMapTypes runs inside the
     * style-loaded callback, and toggleMapLayers relies on that null to ignore taps that come
     * before the map is ready.
     */
    private HashMap<Integer, MapTypeDescriptor> mapTypes = null;
    /**
     * Order in which ApplyActiveLayers walks the descriptors. It is filled by initMapTypes, and
     * every id in it also has an entry in mapTypes.
     */
    private ArrayList<Integer> mapTypesOrder = new ArrayList<>();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to retry
     * the camera capture.
     */
    private final int CAMERA_PERMISSION_CODE = 100;
    /**
     * Null only until onCreate assigns it, which is why each lifecycle forwarder checks it before
     * touching the map view.
     */
    ActivityReportMapProblemBinding bind = null;
    /**
     * Slot picked when the camera or gallery was launched; the result callbacks place the returned
     * bitmap in this view, so the slot is fixed at click time, not at result time.
     */
    private ImageView lastImageViewClicked = null;
    /**
     * Photos in slot order: index 0 shows in imagePhoto1, index 1 in imagePhoto2 and so on. Its
     * size is both the count of filled slots and the input getNextImgView uses to pick the next
     * empty one.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    // obj bundle
    private double lat =0 ;
    /**
     * lat and lng hold the reported point. Camera moves, the coordinate editor and applyObj write
     * them, and submitData sends whatever they hold when the user taps send.
     */
    private double lng = 0;
    /**
     * Initial camera zoom, read from the intent and clamped in onCreate so it is never below 16.
     */
    private double zoom = 0;
    /**
     * Activity id from a restored report. It is kept so the asynchronous activities callback can
     * select it if the spinner adapter arrives after applyObj ran.
     */
    private String selActivity = "";
    /**
     * Intent extra keys read once in onCreate; missing coordinates default to 0.0 and a missing
     * zoom to 16.
     */
    public static final String LAT = "LAT";
    public static final String LNG = "LNG";
    public static final String ZOOM = "ZOOM";

    /**
     * Only the presence of a non-empty string under this key matters; the report data itself is
     * read from ReportObject.lastObject.
     */
    public static final String OBJECT = "OBJECT";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MapLibre must be initialised before any map view is inflated, so this comes before the
        // layout below is built.
        MapLibre.getInstance(this, getString(R.string.mapbox_access_token), WellKnownTileServer.Mapbox);
        MapLibre.setConnected(true);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent so the placeholder map view can be swapped out before the
        // hierarchy becomes the content view.
        @SuppressLint("InflateParams") View inflateView =  inflater.inflate(R.layout.activity_report_map_problem, null);
        ViewGroup map_container_frame  =  inflateView.findViewById(R.id.mapContainerFrame);
        // The placeholder map is removed and replaced by a layout picked from the map scale
        // setting, so the map is created only once with the right layout.
        map_container_frame.removeViewInLayout(inflateView.findViewById(R.id.mapboxView));

        int id_mapview_layout;
        int mapScaleFactor = AppSettings.getInstance().getMapScale();

        // Scales 1 to 5 each have their own layout; any other stored value, including 0 or a
        // negative number, falls back to mapbox_3, the same as scale 3.
        switch (mapScaleFactor) {
            case 1: id_mapview_layout = R.layout.mapbox_1;
                break;
            case 2: id_mapview_layout = R.layout.mapbox_2;
                break;
            case 3: id_mapview_layout = R.layout.mapbox_3;
                break;
            case 4: id_mapview_layout = R.layout.mapbox_4;
                break;
            case 5: id_mapview_layout = R.layout.mapbox_5;
                break;
            default: id_mapview_layout = R.layout.mapbox_3;
                break;
        }
        // attachToRoot is true, so the chosen map layout is added straight into the container that
        // held the placeholder.
        getLayoutInflater().inflate( id_mapview_layout, map_container_frame, true);

        // Binding happens after the swap because the binding looks views up by id now, so
        // bind.mapboxView refers to the map from the scale layout rather than the removed
        // placeholder.
        bind = ActivityReportMapProblemBinding.bind(inflateView);
        setContentView(bind.getRoot());

        ViewUtils.ensureViewAboveNavButtons(bind.getRoot());

        // decor de la status bar
        Window decorView = getWindow();
        decorView.setStatusBarColor(0x40000000);
        // These flags let the content draw under the status bar; notchSpacer below is then sized
        // to the bar height so the form still starts below it.
        decorView.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        decorView.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ViewUtils.setStatusBarHeightSpacer(this, bind.notchSpacer, 0);

        lat = getIntent().getDoubleExtra(ReportMapProblem.LAT, 0.0d);
        lng = getIntent().getDoubleExtra(ReportMapProblem.LNG, 0.0d);
        // The zoom is raised to at least 16: a caller passing 12 gets 16, while 18 stays 18.
        zoom = getIntent().getDoubleExtra(ReportMapProblem.ZOOM, 16d);
        zoom = Math.max(zoom, 16);

        // Each delete button passes its fixed slot index to removeImage, which then repacks the
        // remaining photos into the first slots.
        bind.imagePhoto1del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(0);
            }
        });

        bind.imagePhoto2del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(1);
            }
        });

        bind.imagePhoto3del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeImage(2);
            }
        });

        // All photo slots and their delete buttons start hidden; setImage reveals a slot and its
        // delete button once a bitmap is placed in it.
        bind.imagePhoto1.setVisibility(View.GONE);
        bind.imagePhoto2.setVisibility(View.GONE);
        bind.imagePhoto3.setVisibility(View.GONE);

        bind.imagePhoto1del.setVisibility(View.GONE);
        bind.imagePhoto2del.setVisibility(View.GONE);
        bind.imagePhoto3del.setVisibility(View.GONE);

        // Camera and gallery both aim at the first empty slot, computed from bitmaps.size() when
        // the button is tapped.
        bind.addPhotoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicture( getNextImgView(), true );
            }
        });

        bind.addPhotoGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPicture( getNextImgView(), false );
            }
        });

        // Position 0 of the nature and scope spinners counts as no choice in submitClick;
        // submitData stores the position minus one, and applyObj adds the one back.
        ArrayAdapter<CharSequence> adapterNature = ArrayAdapter.createFromResource(this, R.array.reportProblem_nature, android.R.layout.simple_spinner_dropdown_item);
        adapterNature.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bind.spinnerNature.setAdapter(adapterNature);

        ArrayAdapter<CharSequence> adapterScope = ArrayAdapter.createFromResource(this, R.array.reportProblem_scope, android.R.layout.simple_spinner_dropdown_item);
        adapterScope.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bind.spinnerScope.setAdapter(adapterScope);


        bind.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitClick();
            }
        });

        // The activities list loads asynchronously. If applyObj has already set selActivity, the
        // matching entry is selected here; if the adapter arrived first, applyObj selects it
        // itself, so either order restores the choice.
        Service.getInstance().getActivities(new Callback<ActivitiesResponse>() {
            @Override
            public void onResponse(Call<ActivitiesResponse> call, Response<ActivitiesResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getCode_ok()) {
                    String textRequired = getString(R.string.required_activity_prompt);
                    ActivitiesAdapter adapter = new ActivitiesAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, response.body().getActivitiesWithNone(textRequired, ReportMapProblem.this));
                    bind.spinnerActivities.setAdapter(adapter);
                    if (selActivity != null && selActivity.length() > 0) {
                        int idx = adapter.getOrder(selActivity);
                        if (idx > -1) {
                            bind.spinnerActivities.setSelection(idx);
                        }
                    }
                }
            }

            // On failure the activities spinner keeps no adapter, so its selected position stays
            // below 1 and submitClick refuses to send.
            @Override
            public void onFailure(Call<ActivitiesResponse> call, Throwable t) {
                // activités non récupérées...
            }
        });

        // A stored email wins; only when it is empty does the field fall back to the email in the
        // customer info, if both info levels are non-null.
        String email = AppSettings.getInstance().getSurricateEmail();

        if( email.length() == 0 && IGNConfiguration.getCustomer_info() != null){
            if(IGNConfiguration.getCustomer_info().getInfo() != null)
                email = IGNConfiguration.getCustomer_info().getInfo().getEmail();
        }

        bind.editEmail.setText(email);

        // onMapReady runs later through this callback, so every map-dependent step waits for it.
        bind.mapboxView.getMapAsync(this);

        // The map sits inside a scroll view, which would otherwise take over vertical drags meant
        // to pan the map.
        bind.mapboxView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While a finger moves over the map, the scroll view is told not to
                        // intercept, so the drag pans the map.
                        bind.mainScroll.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // On release or cancel, interception is allowed again so the form scrolls
                        // normally outside the map.
                        bind.mainScroll.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is forwarded to the map view by hand and its consumed flag is returned
                // as this listener's result.
                return bind.mapboxView.onTouchEvent(event);
            }
        });

        // The negative zooms are codes for centerMap: -2 zooms in, -4 recentres on the GPS fix and
        // -3 zooms out, each keeping the current centre unless stated.
        bind.btnZoomIn.setOnClickListener(view -> centerMap(null,-2));

        bind.btnCenter.setOnClickListener(view -> centerMap(null,-4));

        bind.btnLayers.setOnClickListener(view -> toggleMapLayers());

        bind.btnZoomOut.setOnClickListener(view -> centerMap(null,-3));

        // Typed coordinates move the camera. skipUpdateCoordsEditor is set first so the
        // camera-move callbacks do not write back into the editor while the user is typing;
        // onCameraIdle clears it.
        bind.coordsEditor.setListener(new CoordsEditorView.onCoordsChanged() {
            @Override
            public void coordsChanged(double lat, double lng) {

                ReportMapProblem.this.lat = lat;
                ReportMapProblem.this.lng = lng;
                ReportMapProblem.this.skipUpdateCoordsEditor = true;

                centerMap( new LatLng(lat, lng), -1);

                // Geocoding is started here because updateMapPos skips its own check while
                // skipUpdateCoordsEditor is set.
                checkCoords(lat, lng);
            }
        });

        // Fills the editor with the intent coordinates before the map is ready, since the camera
        // listeners only start once onMapReady runs.
        bind.coordsEditor.updateCoords(lat,lng);

        // Cancel shares the confirmation dialog with the back button, so leaving always asks
        // before the draft is dropped.
        bind.btnCancel.setOnClickListener(view -> checkClose());

        bind.descriptionInfo.setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ReportMapProblem.this);
            dialog.setTitle(R.string.route_description);
            dialog.setMessage(Html.fromHtml(getString(R.string.suricate_decription_info)));
            dialog.setCancelable(true);
            dialog.setNegativeButton(android.R.string.ok, null);
            dialog.show();

        });

        bind.emailInfo.setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ReportMapProblem.this);
            dialog.setTitle(R.string.personal_data_email);
            dialog.setMessage(Html.fromHtml(getString(R.string.suricate_email_info)));
            dialog.setCancelable(true);
            dialog.setNegativeButton(android.R.string.ok, null);
            dialog.show();

        });

        // The description help icon shows only while the text has 10 characters or fewer: at 11 it
        // hides, and deleting back to 10 shows it again.
        bind.editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean hideDescriptionInfo = false;
                if(charSequence != null){
                    if(charSequence.length() > 10){
                        hideDescriptionInfo = true;
                    }
                }
                bind.descriptionInfo.setVisibility(hideDescriptionInfo ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        bind.emailLink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse( "https://sentinelles.sportsdenature.fr/" ));
                startActivity(viewIntent);
            }
        });

        bind.readMoreSuricate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse( "https://sentinelles.sportsdenature.fr/" ));
                startActivity(viewIntent);
            }
        });

        // IME options are set before the raw input type; setRawInputType changes the keyboard type
        // without changing how the view displays its text, and the keyboard then offers a Done
        // key.
        bind.editDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bind.editDescription.setRawInputType(InputType.TYPE_CLASS_TEXT);

        String objExtra = getIntent().getStringExtra(ReportMapProblem.OBJECT);

        if (objExtra != null && objExtra.length() > 0) {
            // The report is passed through a static field, and the field is cleared after use so
            // it is applied only once.
            applyObj(ReportObject.lastObject);
            ReportObject.lastObject = null;
        }
    }

    // fermer le clavier si appuyé en dehors
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the focused text field clears its focus and hides the keyboard; the event
        // is still dispatched normally, so the tapped view also gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // getGlobalVisibleRect gives screen coordinates, matching getRawX and getRawY, so
                // the inside test works even though the field sits in a scroll view.
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks before leaving: Abandon finishes the activity and drops the draft, while Continue only
     * closes the dialog.
     */
    private void checkClose() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.report_map_abort));
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.abandon,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.setNegativeButton(R.string.continue_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void toggleMapLayers(){

        // Without a subscription only the first three ids are cycled (8, 3, 101); with one, id 2
        // joins the cycle.
        int length = IGN_Base.HAS_SUBSCRIPTION ? mapTypesIDs.length : 3;

        if (mapTypes == null)
            return;

        // Example without a subscription: index 1 becomes 2, and index 2 wraps to (2 + 1) % 3 = 0.
        mapTypeIdx = (mapTypeIdx + 1 ) % length;

        for (Integer key: mapTypes.keySet()) {
            // Only the cycled id stays selected; every other type, overlays included, is
            // deselected, so a toggle also clears overlays restored from settings.
            boolean selected = key == mapTypesIDs[mapTypeIdx];
            Log.d(ReportMapProblem.class.getName(), String.format("Selected map %d", mapTypeIdx));
            Objects.requireNonNull(mapTypes.get(key)).setSelected(selected);
        }

        // Visibility is reapplied at once because the selection flags alone do not change the
        // style.
        ApplyActiveLayers(true);
    }

    private String getBitmapBase64(Bitmap bitmap) {

        return base64EncodeBitmap(bitmap);

    }

    /**
     * Returns the slot for the next photo from the current count: 0 gives imagePhoto1, 1 gives
     * imagePhoto2, 2 gives imagePhoto3, and 3 or more gives null.
     */
    public ImageView getNextImgView(){

        switch (bitmaps.size()){
            case 0:
                return bind.imagePhoto1;

            case 1:
                return bind.imagePhoto2;

            case 2:
                return bind.imagePhoto3;

            case 3:
                return null;
        }

        return null;
    }

    /**
     * The destination slot is stored before launching, because the result callbacks run later and
     * read it from lastImageViewClicked.
     */
    public void getPicture(ImageView destImage, boolean fromCamera){
        lastImageViewClicked = destImage;
        if(fromCamera){
            getImageFromCamera();
        }else
            browseGalleryForImage();
    }

    /**
     * ACTION_GET_CONTENT with an image MIME type, wrapped in a chooser, lets any app that returns
     * images answer.
     */
    private void browseGalleryForImage(){

        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        browseForImageLauncher.launch(Intent.createChooser(photoPickerIntent,getString(R.string.report_problem_select_pic) ));
    }

    /**
     * Result launchers must be registered before the activity starts, which is why they are field
     * initialisers and not created in the click handlers.
     */
    ActivityResultLauncher<Intent> browseForImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Bitmap bitmap = null;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        try {
                            // Loads the picked image at full size; an IOException leaves bitmap
                            // null, so nothing is added and the slot stays empty.
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if(bitmap != null){
                            setImage(lastImageViewClicked, bitmap, true);
                        }
                    }
                }
            });

    /**
     * Without the camera permission, the method asks for it and returns;
     * onRequestPermissionsResult calls it again once the permission is granted.
     */
    private void getImageFromCamera(){
        int permCheckRead = checkSelfPermission( Manifest.permission.CAMERA );

        if (permCheckRead != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.CAMERA }, CAMERA_PERMISSION_CODE);
            return;
        }

        // With no output URI, ACTION_IMAGE_CAPTURE returns only a small bitmap in the "data"
        // extra, which is what the callback reads.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        getCameraImageLauncher.launch(cameraIntent);
    }

    ActivityResultLauncher<Intent> getCameraImageLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    if (data.getExtras() != null) {
                        Bitmap bmp = (Bitmap) data.getExtras().get("data");

                        if(bmp != null){
                            setImage(lastImageViewClicked, bmp, true);
                        }
                    }
                }

            }
        });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; the retry reuses lastImageViewClicked, which was set
        // before the permission was asked.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // an interrupted request delivers an empty result array
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImageFromCamera();
            }
        }
    }

    /**
     * Shows the bitmap in the given slot, reveals that slot's delete button and, when asked,
     * appends the bitmap to bitmaps; a null bitmap changes nothing.
     */
    private void setImage(ImageView destImage, Bitmap _bitmap, boolean bitmapsAdd ){
        if(_bitmap != null){

            placePic(destImage, _bitmap);

            destImage.setVisibility(View.VISIBLE);

            // removeImage passes false when it redraws the remaining photos, so bitmaps already in
            // the list are not appended a second time.
            if(bitmapsAdd)
                bitmaps.add(_bitmap);


            if(destImage == bind.imagePhoto1){
                bind.imagePhoto1del.setVisibility(View.VISIBLE);
            }
            else if(destImage == bind.imagePhoto2){
                bind.imagePhoto2del.setVisibility(View.VISIBLE);
            }
            else if(destImage == bind.imagePhoto3){
                bind.imagePhoto3del.setVisibility(View.VISIBLE);
            }

            // Once three photos are held, the photo controls are hidden, so no fourth picture can
            // be requested.
            if(bitmaps.size() == 3)
                bind.photoControls.setVisibility(View.GONE);
        }
    }


    private void placePic(ImageView imageViewDest, Bitmap _bitmap) {

        imageViewDest.setImageBitmap(_bitmap);
        imageViewDest.setVisibility(View.VISIBLE);
    }

    /**
     * Indices outside the list are ignored. Otherwise every slot is hidden and the remaining
     * photos are redrawn from slot 1 on: removing index 0 from [A, B, C] leaves [B, C], shown in
     * slots 1 and 2, with the controls visible again.
     */
    private void removeImage(int idx){
        if(idx < bitmaps.size() && idx >= 0) {
            bitmaps.remove(idx);

            bind.imagePhoto1del.setVisibility(View.GONE);
            bind.imagePhoto2del.setVisibility(View.GONE);
            bind.imagePhoto3del.setVisibility(View.GONE);

            bind.imagePhoto1.setVisibility(View.GONE);
            bind.imagePhoto2.setVisibility(View.GONE);
            bind.imagePhoto3.setVisibility(View.GONE);
            bind.photoControls.setVisibility(View.VISIBLE);

            // on replace toute les images

            int size = bitmaps.size();

            if (size > 0)
                setImage(bind.imagePhoto1, bitmaps.get(0), false);

            if (size > 1)
                setImage(bind.imagePhoto2, bitmaps.get(1), false);

            if (size > 2)
                setImage(bind.imagePhoto2, bitmaps.get(2), false);
        }
    }

    /**
     * Caps the longer side at 1024 px while keeping the aspect ratio. For example 4000x3000 has
     * ratio 1.333, which gives 1024x768; 3000x4000 has ratio 0.75, which gives 768x1024; a
     * 2000x2000 square takes the portrait branch and becomes 1024x1024.
     */
    private String base64EncodeBitmap(Bitmap image)
    {
        int jpgQual = 80;
        Bitmap resizedImage = image;

        // Images already within 1024 px on both sides are encoded at their own size, without
        // scaling.
        if (image.getWidth() > 1024 || image.getHeight() > 1024) {

            double aspectRatio = ((double) image.getWidth()) / image.getHeight();

            int nW, nH;
            if (aspectRatio > 1) {
                // paysage
                nW = 1024;
                nH = (int) (1024.0d / aspectRatio);
            } else {
                // portrait + carré
                nH = 1024;
                nW = (int) (1024.0d * aspectRatio);
            }

            resizedImage = Bitmap.createScaledBitmap(image, nW, nH, true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Every photo is sent as JPEG at quality 80, whatever format it came in.
        resizedImage.compress(Bitmap.CompressFormat.JPEG, jpgQual, baos);
        byte[] imageBytes = baos.toByteArray();

        // Base64.DEFAULT wraps the output with line breaks; the whole string becomes one entry of
        // the report's photos array.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * The map view must receive each activity lifecycle event, so every callback below forwards
     * its event once bind exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (bind != null)
            bind.mapboxView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bind != null)
            bind.mapboxView.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bind != null)
            bind.mapboxView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bind != null)
            bind.mapboxView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bind != null)
            bind.mapboxView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (bind != null)
            bind.mapboxView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bind != null)
            bind.mapboxView.onDestroy();
    }

    /**
     * Null until onMapReady; centerMap returns early while it is null, and ApplyActiveLayers is
     * reached only after it is set.
     */
    MapLibreMap mapboxMap = null;

    @Override
    public void onMapReady(@NonNull MapLibreMap mapboxMap) {
        this.mapboxMap = mapboxMap;

        CustomTileInterceptor.setHttpInterceptor();

        // The style comes from a raw JSON resource and holds every layer the app can show.
        String str = MapBoxObj.readRawTextFile(this, R.raw.ignrando_tiles);

        mapboxMap.setStyle(new Style.Builder().fromJson(str),
                new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {

                        // Every layer but the background starts hidden, so nothing shows until
                        // ApplyActiveLayers reveals the selected types.
                        for (Layer layer : style.getLayers()) {
                            if (!layer.getId().equals("background")) {
                                layer.setProperties(PropertyFactory.visibility(NONE));
                            }
                        }

                        Layer lyBackground = style.getLayer("background");
                        if (lyBackground != null) {
                            lyBackground.setProperties(PropertyFactory.visibility(VISIBLE));
                        }

                        // debug only
                        String str = style.getJson();
                        // Attribution and logo are switched off on the map UI settings.
                        mapboxMap.getUiSettings().setAttributionEnabled(false);
                        mapboxMap.getUiSettings().setLogoEnabled(false);
                        ShowCurrentLocation(style);
                        // initMapTypes must run first: it fills mapTypes and mapTypesOrder and
                        // restores the saved selection that ApplyActiveLayers reads.
                        ReportMapProblem.this.initMapTypes();
                        ReportMapProblem.this.ApplyActiveLayers(true);
                    }

                });

        mapboxMap.getUiSettings().setAllGesturesEnabled(true);
        mapboxMap.getUiSettings().setCompassEnabled(false);

        // Centres on the intent point with the clamped zoom; this can run before the style
        // finishes loading.
        centerMap( new LatLng(lat,lng), zoom);

        // When the camera stops, the point is stored and geocoded. The skip flag is cleared only
        // after this update, so a stop after an editor-driven move neither rewrites the editor nor
        // geocodes a second time.
        mapboxMap.addOnCameraIdleListener(new MapLibreMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                ReportMapProblem.this.updateMapPos(true);
                ReportMapProblem.this.skipUpdateCoordsEditor = false;
            }
        });

        // During movement, lat, lng and the editor follow the camera, but no geocoding is
        // requested until the camera stops.
        mapboxMap.addOnCameraMoveListener(new MapLibreMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                ReportMapProblem.this.updateMapPos(false);
            }
        });

    }

    /**
     * Set while a move comes from the coordinate editor, so camera callbacks leave the editor's
     * text alone; cleared by onCameraIdle.
     */
    private boolean skipUpdateCoordsEditor = false;
    /**
     * Copies the camera target into lat and lng. The editor refresh, and the geocode when
     * checkCoordsNow is true, happen only while skipUpdateCoordsEditor is false.
     */
    private void updateMapPos( boolean checkCoordsNow ){
        LatLng center;

        center = mapboxMap.getCameraPosition().target;

        lat = center.getLatitude();
        lng = center.getLongitude();

        if(!skipUpdateCoordsEditor) {
            bind.coordsEditor.updateCoords(lat, lng);

            if(checkCoordsNow)
                checkCoords( lat, lng );
        }

    }

    /**
     * Registers each map type id with its display name; the ids under the overlays comment get an
     * opacity between 55 and 100.
     */
    private void initMapTypes() {

        mapTypes = new HashMap<>();

        mapTypes.put(1, new MapTypeDescriptor(1, getString(R.string.map_name_ign_cartes_ign)));
        mapTypes.put(2, new MapTypeDescriptor(2, getString(R.string.map_name_ign_top25)));
        mapTypes.put(3, new MapTypeDescriptor(3, getString(R.string.map_name_ign_aerial)));
        mapTypes.put(4, new MapTypeDescriptor(4, getString(R.string.map_name_ign_scan_express)));
        mapTypes.put(102, new MapTypeDescriptor(102, getString(R.string.map_name_osm_cyclemap)));
        mapTypes.put(101, new MapTypeDescriptor(101, getString(R.string.map_name_osm_outdoor)));
        mapTypes.put(5, new MapTypeDescriptor(5, getString(R.string.map_name_ign_oaci)));
        mapTypes.put(8, new MapTypeDescriptor(8, getString(R.string.map_name_ign_plan_ign)));
        mapTypes.put(10, new MapTypeDescriptor(10, getString(R.string.map_name_ign_military_1866)));
        mapTypes.put(9, new MapTypeDescriptor(9, getString(R.string.map_name_ign_cartes_1950)));
        mapTypes.put(12, new MapTypeDescriptor(12, getString(R.string.map_name_ign_spain)));
        mapTypes.put(50, new MapTypeDescriptor(50, getString(R.string.map_name_swiss)));

        // overlays
        //je veux les ids 6, 7 et 11 sur 60% d'opacité
        mapTypes.put(6, new MapTypeDescriptor(6, getString(R.string.map_name_ign_slopes30)));
        mapTypes.get(6).setOppacity(60);

        mapTypes.put(11, new MapTypeDescriptor(11, getString(R.string.map_name_ign_parcelles)));
        mapTypes.get(11).setOppacity(60);

        mapTypes.put(7, new MapTypeDescriptor(7, getString(R.string.map_name_ign_roads_paths)));
        mapTypes.get(7).setOppacity(60);

        mapTypes.put(13, new MapTypeDescriptor(13, getString(R.string.map_name_drones)));
        mapTypes.get(13).setOppacity(55);

        mapTypes.put(14, new MapTypeDescriptor(14, getString(R.string.map_name_dfci)));
        mapTypes.get(14).setOppacity(55);

        mapTypes.put(103, new MapTypeDescriptor(103, getString(R.string.map_name_pistes)));
        mapTypes.get(103).setOppacity(100);

        // layers in the order they will be displayed
        mapTypesOrder.add(8);
        mapTypesOrder.add(3);
        mapTypesOrder.add(101);
        mapTypesOrder.add(102);
        mapTypesOrder.add(1);
        mapTypesOrder.add(2);
        mapTypesOrder.add(4);
        mapTypesOrder.add(9);
        mapTypesOrder.add(10);
        mapTypesOrder.add(5);
        mapTypesOrder.add(12);
        mapTypesOrder.add(50);

        mapTypesOrder.add(6);
        mapTypesOrder.add(11);

        mapTypesOrder.add(13);
        mapTypesOrder.add(14);
        mapTypesOrder.add(7);

        mapTypesOrder.add(103);

        // Runs last because it marks entries of the map just filled as selected.
        loadLastMapTypes();
    }

    /**
     * centerMap treats special zoom values as codes: -1 keeps the current zoom, -2 adds 1, -3
     * subtracts 1, and -4 keeps the zoom and centres on the GPS fix. Any other value is used as
     * the zoom. Example: -2 with camera zoom 15 gives zoom 16 around the current target.
     */
    public void centerMap( LatLng center, double _zoom){

        if (mapboxMap == null)
            return;

        double zoom;

        if ( _zoom == -1d){
            // Each relative code resets _zoom to -100 so it cannot also match the -4 test below.
            _zoom = -100d;
            zoom = mapboxMap.getCameraPosition().zoom;
        }
        else if ( _zoom == -2d){
            _zoom = -100d;
            zoom = mapboxMap.getCameraPosition().zoom + 1;
        }
        else if ( _zoom == -3d){
            _zoom = -100d;
            zoom = mapboxMap.getCameraPosition().zoom - 1;
        }
        else
            zoom = _zoom;

        // A null center means the current target, except with -4, which uses the GPS fix and falls
        // back to the current target when there is none.
        if (center == null) {
            if (_zoom != -4d) {
                center = mapboxMap.getCameraPosition().target;
            }
            else
            {
                zoom = mapboxMap.getCameraPosition().zoom;
                Location loc = GPSManager.getLocation();

                if (loc != null)
                    center = new LatLng(loc.getLatitude(), loc.getLongitude());
                else
                    center = mapboxMap.getCameraPosition().target;
            }

        }

        CameraUpdate position = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(center)
                .zoom(zoom)
                .build());

        // Easing moves the camera over time; the move and idle listeners then update lat and lng
        // as it goes.
        mapboxMap.easeCamera(position);
    }

    /**
     * Calls enableLocationComponent only when fine location is granted; coarse alone passes the
     * outer test but not the inner one.
     */
    public void ShowCurrentLocation(Style style ) {
        if (mapboxMap != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    enableLocationComponent(style);
                }
            }
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
    }

    /**
     * Restores the selection from a comma-separated id list in settings. An empty setting means
     * "8". Tokens that fail to parse are skipped, so "8,x,6" selects 8 and 6.
     */
    void loadLastMapTypes(){

        String mapLayers = AppSettings.getInstance().getActiveLayers();

        boolean defaultFound = false;

        if (mapLayers.length() == 0)
            // pour le moment en cas de nécéssité on colle le plan ign
            mapLayers = String.valueOf(8);

        String[] arrMapLayers = mapLayers.split(",");

        for (String layer : arrMapLayers) {
            try {
                Integer v = Integer.parseInt(layer);

                // Only a saved id equal to mapTypesIDs[0] sets the cycle position; any other saved
                // base layer leaves mapTypeIdx at -1.
                if (mapTypesIDs.length > 0 && mapTypesIDs[0] == v) {
                    mapTypeIdx = 0;
                }

                // Unknown ids are ignored and do not count toward defaultFound.
                if (mapTypes.containsKey(v)) {
                    mapTypes.get(v).setSelected(true);

                    defaultFound = true;
                }
            } catch (Exception e) {

            }
        }

        // When no saved id matched, type 8 is selected if its provider is supported, so the map is
        // not left blank.
        if((!defaultFound) && mapTypes.containsKey(8) && BasicTileProvider.isProviderSupported(8))
            mapTypes.get(8).setSelected(true);
    }

    /**
     * Walks mapTypesOrder and shows or hides each type's style layer. With resetBounds true, a
     * selected layer is shown only when its provider is supported; with false it is shown
     * regardless. Types whose layer is absent from the style are skipped.
     */
    void ApplyActiveLayers(boolean resetBounds) {

        mapboxMap.getStyle(new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                for (Layer layer : style.getLayers()) {
                    Log.d("MAP_LAYER", layer.getId());
                }

                for (Integer loInt : mapTypesOrder) {
                    Integer lo = loInt;

                    MapTypeDescriptor mapDesc = mapTypes.get(lo);

                    String mapBoxLayerName = MapTypeDescriptor.MapBoxLayerName(mapDesc.getMapTypeID());

                    Layer lyr = style.getLayer(mapBoxLayerName);

                    if (lyr == null)
                        continue;

                    if (mapDesc.isSelected()) {

                        if (resetBounds) {

                            if (BasicTileProvider.isProviderSupported(loInt)) {
                                lyr.setProperties(PropertyFactory.visibility(VISIBLE));
                            }
                        } else
                            lyr.setProperties(PropertyFactory.visibility(VISIBLE));
                    } else {
                        // Unselected types are always hidden, which undoes layers shown by an
                        // earlier call.
                        lyr.setProperties(PropertyFactory.visibility(NONE));
                    }
                }
            }
        });
    }




    /**
     * Reverse-geocodes the point and sets coordsCheck and validationState. No features, or an
     * empty city in the first feature, gives outOfFrance; a non-empty city gives OK; an
     * unsuccessful response, an empty body or a network failure gives notValidated.
     */
    private void checkCoords( double lat, double lng) {

        LatLng ltlg = new LatLng(lat, lng);

        GeocodeIGN.getInstance().RevGeocode(ltlg, new Callback<GeocodeResult>() {
            @Override
            public void onResponse(Call<GeocodeResult> call, Response<GeocodeResult> response) {

                if (response.isSuccessful() && response.body() != null) {

                    if (response.body().getFeatures() == null || response.body().getFeatures().length == 0) {
                        bind.coordsCheck.setText(getString(R.string.coords_in_france_required));
                        bind.coordsCheck.setTextColor(getResources().getColor(R.color.red));
                        ReportMapProblem.this.validationState = LatLngValidationState.outOfFrance;


                        return;
                    }

                    String city = response.body().getFeatures()[0].getCity();

                    if (city.length() > 0) {
                        // The city is HTML-escaped before being wrapped in bold tags, so
                        // characters such as < in a city name display as text.
                        bind.coordsCheck.setText(Html.fromHtml(getString(R.string.city_from_coords, String.format("<b>%1s</b>", TextUtils.htmlEncode(city))) ));
                        bind.coordsCheck.setTextColor(getResources().getColor(R.color.black_light));
                        ReportMapProblem.this.validationState = LatLngValidationState.OK;


                        return;
                    }

                    bind.coordsCheck.setText(getString(R.string.coords_in_france_required));
                    bind.coordsCheck.setTextColor(getResources().getColor(R.color.red));
                    ReportMapProblem.this.validationState = LatLngValidationState.outOfFrance;


                    return;
                }

                invalidCheckCoords();
            }

            @Override
            public void onFailure(Call<GeocodeResult> call, Throwable t) {
                // la vérification des coordonnées n'a pas fonctionnée (timeout ....)

                invalidCheckCoords();
            }
        });
    }

    /**
     * notValidated does not block sending; only outOfFrance makes submitClick ask for
     * confirmation.
     */
    private void invalidCheckCoords() {

        ReportMapProblem.this.validationState = LatLngValidationState.notValidated;
    }

    public enum LatLngValidationState {
        notValidated, // 0
        outOfFrance, // 1
        OK;
    }

    /**
     * Starts as notValidated, so a report can be sent before any geocode answer arrives.
     */
    private LatLngValidationState validationState = LatLngValidationState.notValidated;

    /**
     * Checks the fields in order and stops at the first failure: email, description, activity,
     * nature, then scope. Each check that passes clears its own error, so only the first failing
     * field shows one.
     */
    private void submitClick() {
        if(bind.editEmail.getText().toString().length() == 0) {
            bind.editEmailLayout.setError(getString(R.string.required_email));
            return;
        }
        bind.editEmailLayout.setError(null);

        if(bind.editDescription.getText().toString().length() == 0) {
            bind.editDescriptionLayout.setError(getString(R.string.required_description));
            return;
        }
        bind.editDescriptionLayout.setError(null);

        // Position 0 or lower counts as no choice, which also covers an empty spinner whose
        // activities never loaded.
        if(bind.spinnerActivities.getSelectedItemPosition() <= 0) {
            bind.spinnerActivitiesLayout.setError(getString(R.string.required_activity));
            return;
        }
        bind.spinnerActivitiesLayout.setError(null);

        if(bind.spinnerNature.getSelectedItemPosition() == 0) {
            bind.spinnerNatureLayout.setError(getString(R.string.required_nature));
            return;
        }
        bind.spinnerNatureLayout.setError(null);

        if(bind.spinnerScope.getSelectedItemPosition() == 0) {
            bind.spinnerScopeLayout.setError(getString(R.string.required_scope));
            return;
        }
        bind.spinnerScopeLayout.setError(null);

        // outOfFrance asks for confirmation, and the positive button reuses the send button's
        // label; OK and notValidated go straight to submitData.
        if(validationState == LatLngValidationState.outOfFrance){
            // demander si on envoie quand mème
            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setTitle(R.string.Warning);
            d.setMessage(R.string.coords_in_france_required_warn);
            d.setCancelable(true);
            d.setPositiveButton(bind.btnSend.getText(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            submitData();
                        }
                    });
            d.setNegativeButton(R.string.cancel, null);
            d.show();

            return;
        }

        submitData();
    }


    @Override
    public void onBackPressed() {
        checkClose();
    }

    /**
     * Spinner adapter over the activities list; the same row layout serves both the closed spinner
     * and its dropdown.
     */
    public static class ActivitiesAdapter  extends ArrayAdapter<ActivitiesResponse.Activity> {

        ActivitiesResponse.Activity[] data;
        Context context;

        public ActivitiesAdapter(Context context, int textViewResourceId, ActivitiesResponse.Activity[] objects) {
            super(context, textViewResourceId, objects);

            data = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ActivitiesResponse.Activity item = data[position];

            if (convertView == null )
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

            TextView tv1 = convertView.findViewById(android.R.id.text1);

            // A label starting with "*" is shown bold without the star, a label starting with
            // "---" shows as an empty row, and any other label is shown as is with normal weight.
            if (item.getLibelle().startsWith("*")) {
                tv1.setTypeface(null, Typeface.BOLD);
                tv1.setText(item.getLibelle().substring(1));
            } else if( item.getLibelle().startsWith("---")) {
                // ligne vide
                tv1.setTypeface(null, Typeface.NORMAL);
                tv1.setText("");
            } else {
                tv1.setTypeface(null, Typeface.NORMAL);
                tv1.setText(item.getLibelle());
            }

            return  convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        /**
         * Finds the position of the activity whose id, as a string, equals id; returns -1 when
         * there is no match or no data.
         */
        public int getOrder(String id) {
            int length = data == null ? 0 : data.length;

            for(int i = 0; i < length; i++){
                if(data[i].getId().toString().equals(id))
                    return i;
            }
            return -1;
        }
    }

    /**
     * Fills the form from a saved report. The activity is selected now if the adapter exists;
     * otherwise selActivity waits for the activities callback.
     */
    private void applyObj( ReportObject obj ){

        bind.editEmail.setText(obj.getId_user());

        lat = obj.getLat();
        lng = obj.getLng();
        selActivity = obj.getActivity();

        if (bind.spinnerActivities.getAdapter() != null) {
            int idx = ((ActivitiesAdapter) bind.spinnerActivities.getAdapter()).getOrder(selActivity);
            if (idx > -1) {
                bind.spinnerActivities.setSelection(idx);
            }
        }

        bind.editDescription.setText(obj.getReport());

        // Saved values are zero-based from the second spinner entry: a stored nature of 2 selects
        // position 3.
        bind.spinnerNature.setSelection(obj.getNature_prb() + 1);
        bind.spinnerScope.setSelection(obj.getScope_prb() + 1);

        bind.coordsEditor.updateCoords(lat, lng);

        if (obj.getPhotos() != null && obj.getPhotos().length > 0) {

            // Each photo is base64-decoded and placed in the next empty slot; a bitmap that fails
            // to decode is null, which setImage ignores.
            for (String photo : obj.getPhotos()) {
                byte[] encodeByte = Base64.decode(photo, Base64.DEFAULT);

                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

                setImage(getNextImgView(), bitmap, true);
            }
        }


    }

    /**
     * Builds a ReportObject from the form. It travels back through the static
     * ReportObject.lastObject, not through an Intent, and finish() then closes the form.
     */
    private void submitData(){

        ReportObject obj = new ReportObject();

        obj.setId_user(bind.editEmail.getText().toString());

        obj.setLat(lat);
        obj.setLng(lng);

        obj.setReport(bind.editDescription.getText().toString());

        // photo
        ArrayList<String> photos = new ArrayList<>();

        // Photos are encoded in slot order, and null entries are skipped.
        for(int i = 0; i < bitmaps.size() ; i ++) {

            if (bitmaps.get(i) != null)
                photos.add(getBitmapBase64(bitmaps.get(i)));
        }

        obj.setPhotos(photos.toArray(new String[0]));

        // submitClick has already ensured an activity position above 0, so the selected item is a
        // real activity whose id is sent as a string.
        obj.setActivity(String.valueOf(((ActivitiesResponse.Activity) bind.spinnerActivities.getSelectedItem()).getId()));

        // Spinner positions are shifted down by one: nature position 1 is stored as 0.
        obj.setNature_prb(bind.spinnerNature.getSelectedItemPosition() - 1);
        obj.setScope_prb(bind.spinnerScope.getSelectedItemPosition() - 1);

        ReportObject.lastObject = obj;
        // The result code is set without a data Intent; the report itself is read from
        // ReportObject.lastObject.
        setResult( 1009 );

        finish();
    }
}
