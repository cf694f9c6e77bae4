/*
 * Dialog that collects a point of interest, either new at given coordinates or an existing DB_Poi
 * being edited: name, description, latitude and longitude, a category and activity, attached
 * images and an optional linked track. onCreate wires every view and must run before any getter
 * that reads the text fields. The main form, the category/activity grid and the track list share
 * one area, and each handler swaps their visibility and the title. Coordinates live both in two
 * text fields and in a CoordsEditorView, kept in sync through setCoords and the llTextChanged
 * watcher. The OK button checks the name and coordinates, writes edits into the DB_Poi and reports
 * through OnActionSelected before dismissing.
 */
package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Poi;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMapPOI;
import lanmelia.ignrando.activities.GetPointActivity;
import lanmelia.ignrando.adapters.PoiActivitiesCategAdapter;
import lanmelia.ignrando.adapters.RouteInfoDBImagesAdapter;
import lanmelia.ignrando.adapters.TracksAdapter;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.CoordsEditorView;

/**
 * Keeps all form state in fields so the anonymous listeners created in onCreate can read and
 * update it.
 */
public class SavePOI extends Dialog implements View.OnClickListener {

    /**
     * Action codes passed to OnActionSelected.OnAction. OK with the upload box checked gives
     * ACTION_OK_UPLOAD, plain OK gives ACTION_OK, and the back button on the main form gives
     * ACTION_CANCEL.
     */
    public final static int ACTION_OK = 1;
    public final static int ACTION_OK_UPLOAD = 2;
    public final static int ACTION_CANCEL = 3;
    EditText textName, textDesc;
    GridView gvActivities;
    TracksAdapter trackAdapter;

    LinearLayoutManager layoutManagerSelectedImages;
    /**
     * activitySelected starts at 1, but setCategorySelected overwrites it during onCreate; the OK
     * button is enabled only while it is above -1.
     */
    int difficultySelected = -1, activitySelected = 1;
    CheckBox checkUpload = null;
    Button btnOK = null;

    ListView lvTracks = null;
    View frmControls = null;
    PoiActivitiesCategAdapter gridAdapter = null;
    ImageView activityImage = null;
    TextView categoryName = null;

    TextView latitudeText = null;
    TextView longitudeText = null;

    ImageView categoryImage = null;
    RecyclerView selectedImageView = null;
    /**
     * Holds URL strings loaded from DB_Images for an edited point, plus Bitmaps added through the
     * image adapter; it reaches the callback as an Object array.
     */
    ArrayList<Object> images = new ArrayList<>();
    TextView activityName = null;
    DB_Poi poiSelected = null;
    TextView title = null;
    View route_info_container = null;
    TextView no_linked_route = null;

    /**
     * lat_in/lon_in are the opening coordinates: the fallback when a text field cannot be parsed,
     * and the values sent on cancel. last_lat/last_lon follow every setCoords call and set where
     * the position picker opens.
     */
    double lat_in = 0, lon_in = 0;
    double last_lat = 0, last_lon = 0;
    /**
     * -2 means no link, -1 the current recording row, and any other value a track id. The OK
     * handler swaps -1 and -2 before reporting.
     */
    int selectedTrackID = -1;

    CoordsEditorView coordsEditor = null;
    /**
     * True while setCoords writes text on behalf of the editor or the picker, so llTextChanged
     * does not push the same values back into coordsEditor.
     */
    boolean codeSetcoords = false;
    /**
     * String resource restored to the title whenever the grid or the track list closes.
     */
    int titleID = -1;

    MainActivity _activity = null;

    /**
     * Fires on each change of either coordinate field. Unless the guard is set, both fields are
     * reparsed and coordsEditor is updated; out-of-range values are not forwarded.
     */
    TextWatcher llTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(!codeSetcoords) {
                double[] latLng = new double[2];
                if (parseLatLng(lat_in, lon_in, latLng)) {
                    coordsEditor.updateCoords(latLng[0], latLng[1]);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public String getText() {
        return textName.getText().toString();
    }
    public String getDesc() {
        return textDesc.getText().toString();
    }
    public int getActivityCode() {
        return activitySelected;
    }
    public int getDifficulty() {
        return difficultySelected;
    }
    public int getSelectedTrackID() { return selectedTrackID; }

    public void setSelectedTrackID(int trackID) { selectedTrackID = trackID; }

    /**
     * getActivity must return a MainActivity, because the set-position button casts it to open the
     * point picker.
     */
    public interface OnActionSelected {
        public void OnAction(SavePOI sender, int action_id, double lat, double lng, Object[] images);
        public Activity getActivity();
    }

    OnActionSelected callback;

    public void setMainActivity(MainActivity activity) {
        _activity = activity;
    }

    /**
     * New point: the given coordinates become both the starting values and the fallback values.
     */
    public SavePOI(Context context, int titleID, double lat_in, double lon_in, OnActionSelected callback) {
        super(context);
        this.callback = callback;
        this.titleID = titleID;
        this.lat_in = lat_in;
        this.lon_in = lon_in;
        last_lat = lat_in;
        last_lon = lon_in;
    }

    /**
     * Edit mode: coordinates come from the DB_Poi. onCreate also fills the name, description,
     * images, category and track from it, and the OK button updates it in place.
     */
    public SavePOI(Context context, DB_Poi poiSelected, int titleID, OnActionSelected callback) {
        super(context);
        this.callback = callback;
        this.poiSelected = poiSelected;
        this.titleID = titleID;
        lat_in = poiSelected.getLat();
        lon_in = poiSelected.getLng();
        last_lat = lat_in;
        last_lon = lon_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window gets no background of its own, so only the layout draws behind the controls.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_save_poi);

        // The back key and outside touches do not close the dialog; closing goes through the back
        // button or OK, and both call the callback.
        setCancelable(false);

        textName = (EditText) findViewById(R.id.route_title);
        textDesc = (EditText) findViewById(R.id.route_description);

        latitudeText = findViewById(R.id.latitude);
        longitudeText = findViewById(R.id.longitude);

        // The watchers are attached before any text is set, so the initial setCoords call with
        // fromUser false below also syncs coordsEditor through them. coordsEditor is looked up
        // before that text is written.
        latitudeText.addTextChangedListener(llTextChanged);
        longitudeText.addTextChangedListener(llTextChanged);

        coordsEditor = findViewById(R.id.coordsEditor);

        selectedImageView = findViewById(R.id.selectedImages);
        layoutManagerSelectedImages = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        selectedImageView.setLayoutManager(layoutManagerSelectedImages);


        findViewById(R.id.setPos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the last set coordinates, not the opening ones. On OK the
                // fields are written with the guard on, so the editor has to be updated directly.
                MainActivity callback = (MainActivity)SavePOI.this.callback.getActivity();
                callback.OpenGetPos(last_lat, last_lon, new GetPointActivity.Listener() {
                    @Override
                    public void OnResultOK(double Latitude, double Longitude) {
                        setCoords(Latitude, Longitude, true);
                        coordsEditor.updateCoords(Latitude, Longitude);
                    }

                    @Override
                    public void OnCancel() {

                    }
                });
            }
        });

        // Edits in the coordinate editor only rewrite the text fields; fromUser true keeps the
        // watcher from echoing them back to the editor.
        coordsEditor.setListener(new CoordsEditorView.onCoordsChanged() {
            @Override
            public void coordsChanged(double Latitude, double Longitude) {
                setCoords(Latitude, Longitude, true);
            }
        });

        title = (TextView) findViewById(R.id.title);
        if(poiSelected != null) {
            textName.setText(poiSelected.getName());
            textDesc.setText(poiSelected.getDesc());

            // Images are looked up with the negated POI id, and only their URLs are kept, so
            // stored images appear in the list as strings.
            DB_Images[] dbImages = DB_Images.getImages(-poiSelected.getId(), 11);
            if(dbImages != null) {
                for (DB_Images dbImage : dbImages)
                    images.add(dbImage.getUrl());
            }
            setCoords(poiSelected.getLat(), poiSelected.getLng(), false);
        } else {
            // A new point gets a default name built from the current time, using the format string
            // from resources and a calendar in the English locale.
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            String date = DateFormat.format(getContext().getString(R.string.poi_name_date_format), cal).toString();
            setCoords(lat_in, lon_in, false);
            textName.setText(date);
        }
        // The adapter receives _activity, so setMainActivity has to be called before the dialog is
        // first shown.
        refreshImages();

        btnOK = (Button)findViewById(R.id.ok);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names shorter than 5 characters are refused with a toast, and the dialog stays
                // open.
                if(textName.getText().length() < 5)
                {
                    NQToast.makeText(getContext(), getContext().getString(R.string.min_recording_name), NQToast.LENGTH_LONG).show();
                    return;
                }
                double[] latLng = new double[2];
                double lat, lng;

                // Coordinates come from the text fields, each falling back to lat_in/lon_in if it
                // cannot be parsed. Out-of-range values make OK do nothing, without a message.
                if(parseLatLng(lat_in, lon_in, latLng)) {
                    lat = latLng[0];
                    lng = latLng[1];
                } else
                    return;

                // Swaps the two negative codes before reporting: -2 (no link) becomes -1 and -1
                // (recording) becomes -2, while real track ids pass unchanged. The field keeps the
                // swapped value, so getSelectedTrackID called inside the callback returns it.
                if (selectedTrackID < 0) {
                    if (selectedTrackID == -2)
                        selectedTrackID = -1;
                    else
                        selectedTrackID = -2;
                }

                // In edit mode the DB_Poi is updated in place; coordinates and images travel only
                // through the callback.
                if(poiSelected != null) {
                    poiSelected.setTrackID(selectedTrackID);
                    poiSelected.setName(textName.getText().toString());
                    poiSelected.setDesc(textDesc.getText().toString());
                    poiSelected.setActivity(getActivityCode());
                }

                // The callback runs before dismiss, so it can still read getText, getDesc and the
                // other getters.
                callback.OnAction(SavePOI.this, checkUpload.isChecked() ? ACTION_OK_UPLOAD : ACTION_OK, lat, lng, images.toArray(new Object[0]));
                SavePOI.this.dismiss();
            }
        });


        // Upload starts unchecked every time the dialog is created.
        checkUpload = (CheckBox) findViewById(R.id.uploadTrack);
        checkUpload.setChecked(false);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the grid is checked here. With the grid open, this returns to the form;
                // otherwise, including while the track list is shown, it cancels with the opening
                // coordinates.
                if(gvActivities.getVisibility() == View.VISIBLE) {
                    title.setText(titleID);
                    gvActivities.setVisibility(View.GONE);
                    frmControls.setVisibility(View.VISIBLE);
                    btnOK.setVisibility(View.VISIBLE);
                }
                else {
                    callback.OnAction(SavePOI.this, ACTION_CANCEL, lat_in, lon_in, images.toArray(new Object[0]));
                    SavePOI.this.dismiss();
                }
            }
        });

        activityImage = (ImageView) findViewById(R.id.activityImage);
        activityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid switches to activities only when the adapter reports that it has
                // activities to show.
                if(gridAdapter.showActivities()) {
                    gvActivities.setVisibility(View.VISIBLE);
                    title.setText(R.string.select_activity);
                    frmControls.setVisibility(View.GONE);
                    btnOK.setVisibility(View.GONE);
                }
            }
        });

        categoryName = (TextView) findViewById(R.id.categoryName);
        categoryImage = (ImageView) findViewById(R.id.categoryImage);
        categoryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category image always opens the grid on the category list.
                gridAdapter.showCategories();
                gvActivities.setVisibility(View.VISIBLE);
                title.setText(R.string.select_category);
                frmControls.setVisibility(View.GONE);
                btnOK.setVisibility(View.GONE);
            }
        });

        activityName = (TextView) findViewById(R.id.activityName);
        frmControls = findViewById(R.id.frmControls);
        gvActivities = (GridView) findViewById(R.id.gvActivities);

        gridAdapter = new PoiActivitiesCategAdapter(getContext());
        gvActivities.setAdapter(gridAdapter);

        // Picking an activity closes the grid, updates the activity icon and text, and stores its
        // id, which enables OK when the id is above -1.
        gridAdapter.setCallback(new PoiActivitiesCategAdapter.OnItemClickListener() {
            @Override
            public void onActivityClick(Categories_Activity activity, int position) {
                gridAdapter.setActivity(activity);
                gvActivities.setVisibility(View.GONE);
                title.setText(titleID);
                frmControls.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.VISIBLE);
                activityImage.setImageDrawable(PoiActivitiesCategAdapter.getImageForActivity(getContext(), activity.getName()));
                activityName.setText(PoiActivitiesCategAdapter.getTextForActivity(getContext(), activity));
                activitySelected = activity.getId();
                btnOKEnable();
            }

            @Override
            public void onCategoryClick(Categories_Category category, int position) {
                gridAdapter.setCategory(category);
                gvActivities.setVisibility(View.GONE);
                title.setText(titleID);
                frmControls.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.VISIBLE);
                // The current activity is passed in, so it stays selected if the new category
                // contains it; otherwise the category's default is used.
                setCategorySelected(category, activitySelected);
                btnOKEnable();
                // If the new category has activities to pick from, the grid reopens on them
                // instead of returning to the form.
                if(gridAdapter.showActivities()) {
                    gvActivities.setVisibility(View.VISIBLE);
                    title.setText(R.string.select_activity);
                    frmControls.setVisibility(View.GONE);
                    btnOK.setVisibility(View.GONE);
                }
            }
        });

        // Starts on the first category with its default activity. This needs gridAdapter and the
        // category and activity views found above.
        setCategorySelected(CategoryResMapPOI.Categories[0], -1);

        // btnOK is already found, so these watchers may call btnOKEnable. The name and description
        // set earlier did not fire them, because they were not yet attached.
        textDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnOKEnable();
            }
        });

        textName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnOKEnable();
            }
        });

        // Edit mode replaces the default with the point's stored activity code. If no category
        // matches that code, setCategorySelected returns early and the first category stays
        // selected.
        if(poiSelected != null)
            setCategorySelected(PoiActivitiesCategAdapter.getCategoryFromCode(poiSelected.getActivity()), poiSelected.getActivity());
        title.setText(titleID);

        no_linked_route = findViewById(R.id.no_route_linked);
        no_linked_route.setOnClickListener(selectRouteListener);
        route_info_container = findViewById(R.id.route_info_container);
        route_info_container.setOnClickListener(selectRouteListener);
        findViewById(R.id.route_link_label).setOnClickListener(selectRouteListener);

        // Only stored ids above -1 are looked up; otherwise the no-link label is shown and the id
        // is set to -2.
        if(poiSelected != null && poiSelected.getTrackID() > -1)
            selecteTrack(DB_Track.getTrackByID(poiSelected.getTrackID()));
        else
            selecteTrack(null);

        // The no-link row uses id -2 and the recording row id -1; both go at the front of the
        // list. The recording row is added only when a last recording exists.
        DB_Track dbTrack = new DB_Track();
        dbTrack.setId(-2);
        dbTrack.setName(getContext().getResources().getString(R.string.no_link_to_route));

        DB_Track recTrack = null;
        DB_Track[] dbTracks;
        if(DB_Track.getLastRecording() != null) {
            recTrack = new DB_Track();
            recTrack.setId(-1);
            recTrack.setName(getContext().getResources().getString(R.string.rec_link_to_route));
            dbTracks = new DB_Track[]{dbTrack, recTrack};
        } else
            dbTracks = new DB_Track[] {dbTrack};
        // The fixed rows are passed to DB_Track.getTracks, and the returned array replaces
        // dbTracks as the source for the list adapter.
        dbTracks = DB_Track.getTracks(3, dbTracks, -1);

        ArrayList<Object> itemTrackInfo = new ArrayList<>();
        for(DB_Track track : dbTracks)
            itemTrackInfo.add(track);

        trackAdapter = new TracksAdapter(getContext(), itemTrackInfo, false);
        trackAdapter.setUsedFromMainActivity(false);
        trackAdapter.setClickListener(routeSelectedListener);
        lvTracks = (ListView) findViewById(R.id.lvTracks);
        lvTracks.setAdapter(trackAdapter);

        coordsEditor.setShowEnableDD(false);

        // Final check, so OK reflects the activity chosen by setCategorySelected.
        btnOKEnable();
    }

    /**
     * Builds a new adapter from a copy of images on every change. The delete and add callbacks
     * edit images itself and then call this again, so the adapter never holds the same list
     * object.
     */
    private void refreshImages() {
        ArrayList<Object> imageToAdd = new ArrayList<>(images);
        RouteInfoDBImagesAdapter adapterImages = new RouteInfoDBImagesAdapter(_activity, imageToAdd, new RouteInfoDBImagesAdapter.DBImagesAdapterListener() {
            @Override
            public void onDelete(RouteInfoDBImagesAdapter sender, Object object, int position) {
                images.remove(object);
                refreshImages();
            }

            @Override
            public void onAdd(RouteInfoDBImagesAdapter sender, Bitmap object) {
                images.add(object);
                refreshImages();
            }
        });
        selectedImageView.setAdapter(adapterImages);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Reads both text fields, turning commas into dots so text written with a comma separator by
     * setCoords in some default locales still parses with the US format. A field that fails to
     * parse, empty text included, keeps the passed value: "48,856600" and "" with fallback
     * longitude 2.35 give 48.8566 and 2.35. The bounds are inclusive, and on false res is left
     * untouched.
     */
    private boolean parseLatLng(double lat, double lng, double[] res) {
        Number parsedLat = null;
        Number parsedLng = null;
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        try {
            parsedLat = nf.parse(latitudeText.getText().toString().replace(',', '.'));
        } catch(Exception e) {}
        try {
            parsedLng = nf.parse(longitudeText.getText().toString().replace(',', '.'));
        } catch(Exception e) {}

        if(parsedLat != null)
            lat = parsedLat.doubleValue();

        if(parsedLng != null)
            lng = parsedLng.doubleValue();

        if(lat < -90 || lat > 90 || lng < -180 || lng > 180)
            return false;

        res[0] = lat;
        res[1] = lng;
        return true;
    }

    /**
     * Writes both fields with six decimals in the default locale, e.g. 45.5 becomes "45.500000"
     * (or "45,500000" where a comma is the separator). With fromUser true the watcher is muted
     * during the writes; with false it fires and pushes the values to coordsEditor.
     */
    private void setCoords(double latitude, double longitude, boolean fromUser) {
        if(fromUser)
            codeSetcoords = true;
        last_lat = latitude;
        last_lon = longitude;
        latitudeText.setText(String.format(Locale.getDefault(), "%.6f", latitude));
        longitudeText.setText(String.format(Locale.getDefault(), "%.6f", longitude));
        if(fromUser)
            codeSetcoords = false;
    }

    void selecteTrack(DB_Track track)
    {
        // The recording row (id -1) counts as a link, just like real tracks. Null, or any id of -2
        // or below, means no link and hides the route view.
        if(track != null && track.getId() > -2) {
            selectedTrackID = track.getId();
            TracksAdapter.getRouteView(track, getContext(), route_info_container);
            showTracklinkedControls(true);
        }
        else {
            selectedTrackID = -2;
            showTracklinkedControls(false);
        }
    }

    /**
     * Shows exactly one of the route summary and the no-link label.
     */
    void showTracklinkedControls(boolean bShow) {
        route_info_container.setVisibility(bShow ? View.VISIBLE : View.GONE);
        no_linked_route.setVisibility(bShow ? View.GONE : View.VISIBLE);
    }

    /**
     * OK is enabled, with the matching background, only while the selected activity id is above
     * -1.
     */
    private void btnOKEnable() {
        boolean enable = activitySelected > -1;
        btnOK.setEnabled(enable);
        btnOK.setBackground(getContext().getDrawable(enable ? R.drawable.button_back_roundbottom_normal : R.drawable.button_back_roundbottom_disabled));
    }

    /**
     * A null category leaves every view and field unchanged.
     */
    private void setCategorySelected(Categories_Category category, int activitySelected) {
        if(category == null)
            return;

        // Indexed by category id minus one, so ids must lie in 1..7; id 3 uses the third
        // background for both images.
        int[] catBackGrounds = new int[] {
                R.drawable.button_poi_background_1, R.drawable.button_poi_background_2, R.drawable.button_poi_background_3, R.drawable.button_poi_background_4, R.drawable.button_poi_background_5,
                R.drawable.button_poi_background_6, R.drawable.button_poi_background_7
        };

        categoryImage.setImageDrawable(PoiActivitiesCategAdapter.getImageForCategory(getContext(), category.getCode()));
        categoryImage.setBackground(ContextCompat.getDrawable(getContext(), catBackGrounds[category.getId()-1]));
        activityImage.setBackground(ContextCompat.getDrawable(getContext(), catBackGrounds[category.getId()-1]));
        categoryName.setText(PoiActivitiesCategAdapter.getTextForCategory(getContext(), category));

        // Default for autoselect selected activity
        Categories_Activity activity = category.getDefActivity();
        // The passed id is kept only if this category lists it. For example, activity 12 with a
        // category that does not list 12 falls back to the default activity.
        if(activitySelected > -1) {
            for(Categories_Activity activitySel : category.getActivities()) {
                if(activitySel.getId() == activitySelected) {
                    activity = activitySel;
                    break;
                }
            }
        }

        // No activity image
        if(category.getId() == 7) {
            activityImage.setVisibility(View.GONE);
            activityName.setVisibility(View.GONE);
        } else {
            activityImage.setVisibility(View.VISIBLE);
            activityName.setVisibility(View.VISIBLE);
            activityImage.setImageDrawable(PoiActivitiesCategAdapter.getImageForActivity(getContext(), activity.getName()));
            activityName.setText(PoiActivitiesCategAdapter.getTextForActivity(getContext(), activity));
        }
        // The parameter hides the field, so this assignment is what updates the field. It happens
        // even for category 7, where the activity views are hidden.
        this.activitySelected = activity.getId();
        gridAdapter.setCategory(category);
        gridAdapter.setActivity(activity);
    }

    /**
     * Selecting a row links it, or clears the link for the -2 row, and returns from the list to
     * the form.
     */
    private TracksAdapter.OnTrackClickListener routeSelectedListener = new TracksAdapter.OnTrackClickListener() {

        @Override
        public void onTrackSelected(DB_Track track) {
            selecteTrack(track);
            title.setText(titleID);
            lvTracks.setVisibility(View.GONE);
            frmControls.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Tapping the no-link label, the route summary or its label opens the track list in place of
     * the form.
     */
    private View.OnClickListener selectRouteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            title.setText(R.string.select_a_route);
            lvTracks.setVisibility(View.VISIBLE);
            frmControls.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
        }
    };

}
