/*
 * Shows a dialog for naming and describing a route and choosing its category, activity,
 * difficulty, duration, line colour, opacity and photos, then reports the user's choice through an
 * OnActionSelected callback. With no track it prefills a generated name for a new recording. With
 * a DB_Track it loads that track's values and images, and on OK writes the edited values back into
 * the track before calling back. Two grid views, one for activities or categories and one for
 * colours, cover the main controls while open, and the back button closes an open grid before it
 * cancels. MainActivity must be set with setMainActivity before the dialog is shown, because
 * onCreate registers with it, photo requests go through it, saved state is restored from it and
 * onStop unregisters.
 */
package lanmelia.ignrando.dialogs;

import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.DB_Track_IGN;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Categories_Activity;
import lanmelia.ignrando.Utils.Categories_Category;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.ColorPickerAdapter;
import lanmelia.ignrando.adapters.RouteActiviCategAdapter;
import lanmelia.ignrando.adapters.UrlImagesAdapter;
import lanmelia.ignrando.databinding.DialogSaveRouteBinding;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.DurationPicker;

public class SaveRoute extends Dialog implements View.OnClickListener 
{
    /**
     * Action codes passed to OnActionSelected: OK, OK with the upload box checked, back pressed
     * with no grid open, and the edit-track button.
     */
    public static final int ACTION_OK = 1;
    public static final int ACTION_OK_UPLOAD = 2;
    public static final int ACTION_CANCEL = 3;
    public static final int ACTION_EDIT = 4;

    /**
     * Receives the outcome of the dialog. images holds the attached photos for the OK codes and is
     * null for cancel and edit.
     */
    public interface OnActionSelected{
        void OnAction(SaveRoute dialog, int actionCode, Object[] images);
    }
    OnActionSelected callback;
    DialogSaveRouteBinding bind = null;
    EditText textName, textDesc;
    SeekBar seekBar;
    ImageView color_picker;

    /**
     * difficultySelected is -1 until a difficulty button is pressed, then 1 to 4. activitySelected
     * is replaced by setCategorySelected during onCreate, and OK is only enabled while it is above
     * -1.
     */
    int difficultySelected = -1, activitySelected = 1;
    /**
     * Set from the duration picker, which never leaves it below 60 once the user changes it.
     */
    long duration = 0;
    /**
     * Holds the RGB colour; its alpha byte is ignored by getColorSelected, which takes the alpha
     * from colorOpacity instead.
     */
    int colorSelected = 0xffff0000;
    /**
     * Index into opacityValues, kept equal to the seek bar position (0 to 4). The default 4 means
     * fully opaque.
     */
    int colorOpacity = 4;
    int titleID;
    /**
     * Non-null when the track has a matching IGN record. In that case the name, description,
     * category, difficulty and duration panels are hidden, and only the colour is written back on
     * OK.
     */
    DB_Track_IGN ign = null;
    Button [] difficultyButtons = new Button[4];
    CheckBox checkUpload = null;
    Button btnOK = null;
    /**
     * Attached images, mixing URL strings loaded from DB_Images with Bitmaps from the camera, the
     * gallery or a temporary photo. A new adapter is built from it on each refresh, and it is
     * passed to the callback as an Object array.
     */
    ArrayList<Object> images = new ArrayList<>();
    MainActivity _activity = null;
    View frmControls = null;
    GridView gvActivities, gvColors;
    RouteActiviCategAdapter gridAdapter = null;
    ColorPickerAdapter colorAdapter = null;
    ImageView activityImage;
    TextView categoryName;
    ImageView categoryImage;
    TextView activityName;
    DB_Track trackSelected = null;
    TextView title;
    LinearLayoutManager layoutManagerSelectedImages;

    /**
     * Alpha values selectable with the opacity seek bar, from lowest to fully opaque.
     */
    int[] opacityValues = new int[] {77, 102, 128, 153, 255};
    /**
     * When true, the edit-track button is shown even for a new recording or an IGN track.
     */
    boolean forceShowEdit = false;
    public SaveRoute(@NonNull Context context, int titleID, OnActionSelected callback) {
        super(context);
        this.callback = callback;
        this.titleID = titleID;
    }
    /**
     * Also looks up the IGN record for the track, so a null track leaves ign null and the dialog
     * behaves as for a new recording.
     */
    public SaveRoute(@NonNull Context context, DB_Track track, int titleID, OnActionSelected callback) {
        super(context);
        this.callback = callback;
        this.trackSelected = track;
        this.titleID = titleID;
        this.ign = track != null ? DB_Track_IGN.getTrackByID(track.getId(), false) : null;
    }


    /**
     * Combines the chosen alpha with the RGB part of colorSelected. For example, colorOpacity 2
     * gives alpha 128 (0x80), and red 0xffff0000 becomes 0x80ff0000. A shift of 128 or more into
     * the top byte yields a negative int, but the bits are the ARGB value.
     */
    public int getColorSelected() { 
        return (opacityValues[colorOpacity] << 24) | (colorSelected & 0xffffff);
    }
    public String getText() { return textName.getText().toString(); }
    public String getDesc() { return textDesc.getText().toString(); }
    public int getActivityCode() { return activitySelected; }
    public long getDuration() { return duration; }
    public int getDifficulty() { return difficultySelected; }
    /**
     * False when the checkbox has not been bound yet, that is before onCreate.
     */
    public boolean getUploadSelected() { return !(checkUpload == null) && checkUpload.isChecked(); }

    // Restores dialog state
    public void restoreState(MainActivity.SaveRouteDialogState state) {
        Log.d("SaveRoute", "Restoring dialog state - name: " + state.routeName);

        if (textName != null && !state.routeName.isEmpty()) {
            textName.setText(state.routeName);
        }

        if (textDesc != null && !state.routeDescription.isEmpty()) {
            textDesc.setText(state.routeDescription);
        }

        if (checkUpload != null) {
            checkUpload.setChecked(state.uploadSelected);
        }

        this.activitySelected = state.selectedActivity;
        this.duration = state.duration;
        if (bind != null) {
            // Maps the stored activity code back to its category so that both the category and
            // activity views match, and setCategorySelected then resets activitySelected to the
            // matching activity of that category.
            setCategorySelected(RouteActiviCategAdapter.getCategoryFromActivityCode(activitySelected), activitySelected);
            if (duration > 0) {
                bind.durationpicker.setDuration(duration);
                bind.durText.setText(bind.durationpicker.FormatTime(duration));
            }
        }

        Log.d("SaveRoute", "Dialog state restored successfully");
    }

    public void setMainActivity(MainActivity activity) {
        this._activity = activity;
    }

    public boolean isForceShowEdit() { return forceShowEdit; }
    public void setForceShowEdit(boolean forceShowEdit) { this.forceShowEdit = forceShowEdit; }

    /**
     * Builds all views, listeners and adapters. The order matters: gridAdapter and the category
     * and activity views must exist before the first setCategorySelected call, btnOK must exist
     * before any btnOKEnable call, and the saved-state restore runs last so that restoreState
     * finds every view bound.
     */
    @Override    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bind = DialogSaveRouteBinding.inflate(getLayoutInflater());

        // Register this dialog instance with MainActivity
        if (_activity != null) {
            Log.d("SaveRoute", "Registering dialog with MainActivity in onCreate");
            _activity.registerSaveRouteDialog(this);
        } else {
            Log.w("SaveRoute", "Cannot register dialog - _activity is null");
        }

        setContentView(bind.getRoot());

        // Not cancelable, so leaving the dialog goes through the back button and its ACTION_CANCEL
        // callback, or through OK or edit.
        setCancelable(false);
        textName = bind.routeTitle;
        textDesc = bind.routeDescription;
        seekBar = bind.colorOpacity;
        title = bind.title;

        Button editTrack = bind.editTrack;
        // Because && binds tighter than ||, the button shows if forceShowEdit is set, or if an
        // existing track with no IGN record is being edited.
        editTrack.setVisibility(forceShowEdit || trackSelected != null && ign == null ? View.VISIBLE : View.GONE);

        if (ign != null) {
            bind.panelTitle.setVisibility(View.GONE);
            bind.panelDescription.setVisibility(View.GONE);
            bind.panelCategory.setVisibility(View.GONE);
            bind.panelDifficulty.setVisibility(View.GONE);
            bind.panelDuration.setVisibility(View.GONE);

            bind.routeDescription.setEnabled(false);
            bind.routeTitle.setEnabled(false);
        }

// selectedImages
    layoutManagerSelectedImages = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        bind.selectedImages.setLayoutManager(layoutManagerSelectedImages);	
        
        if(trackSelected != null){
            // Existing images are looked up with the negated track id, and their URLs are added as
            // strings.
            DB_Images[] dimages = DB_Images.getImages(-trackSelected.getId(), 10);
            if(dimages != null){
                for(DB_Images i : dimages){
                    images.add(i.getUrl());
                }
            }
            refreshImages();
                    
            textName.setText(trackSelected.getName());
            textDesc.setText(trackSelected.getDesc());
            duration = trackSelected.getDuration();
            bind.durationpicker.setDuration(trackSelected.getDuration());
            bind.durText.setText(bind.durationpicker.FormatTime(trackSelected.getDuration()));
            // Splits the stored colour. The alpha byte picks the nearest opacity step not above
            // it, and the RGB part is kept with its alpha forced to 0xFF.
            long trackColor = trackSelected.getColor();
            colorSelected = (int)trackColor;
            int opacity = (int)((trackColor & 0xFF000000L) >> 24);
            // Thresholds are the opacity values themselves, so a stored value maps back to its own
            // step. For example, alpha 153 is not above 153 but is above 128, so it gives index 3,
            // which is 153 again. Alpha 0 gives index 0.
            if (opacity > opacityValues[3])
                colorOpacity = 4;
            else if(opacity > opacityValues[2])
                colorOpacity = 3;
            else if (opacity > opacityValues[1])
                colorOpacity = 2;
            else if(opacity > opacityValues[0])
                colorOpacity = 1;
            else
                colorOpacity = 0;
            colorSelected = colorSelected | 0xFF000000;
        }
        else{
            // For a new recording the name comes from the app's route prefix format and the date
            // format strings. It is editable only when pro mode reports 0.
            String name = AppSettings.getInstance().getRoutePrefixFormat(getContext().getString(R.string.track_name_date_format),
                    getContext().getString(R.string.date_format_prefix), getContext().getString(R.string.date_format_postfix));
            textName.setText(name);
            textName.setEnabled(AppSettings.getInstance().getIsProModeEnabled() == 0);
        }

        // Enforces a minimum of 60: a smaller value from the picker is replaced with 60, both in
        // the picker and in the duration field.
        bind.durationpicker.ValueChanged = new DurationPicker.OnValueChanged() {
            @Override
            public void valueChanged() {
                long dur = bind.durationpicker.getDuration();
                bind.durText.setText(bind.durationpicker.FormatTime(dur));
                if(dur < 60) {
                    bind.durationpicker.setDuration(60);
                    duration = 60;
                }
                else
                    duration = dur;
            }
        };

        // Toggles the duration picker between shown and hidden and swaps the button label between
        // edit and done. ForceRefresh runs each time the picker is shown.
        bind.durEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bind.durationpicker.getVisibility() == View.VISIBLE){
                    bind.durEdit.setText(getContext().getString(R.string.edit));
                    bind.durationpicker.setVisibility(View.GONE);
                }
                else{
                    bind.durEdit.setText(getContext().getString(R.string.done));
                    bind.durationpicker.setVisibility(View.VISIBLE);
                    bind.durationpicker.ForceRefresh();
                    }
            }
        });

        btnOK = bind.ok;
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                // A name shorter than 6 characters only shows a toast and keeps the dialog open.
                if(textName.getText().length() < 6){
                        Toast noti = NQToast.makeText(getContext(), getContext().getString(R.string.min_recording_name), NQToast.LENGTH_LONG);
                        noti.show();
                    }
                    else{
                        // For an existing track, name, description, duration, activity and
                        // difficulty are copied into the track only when there is no IGN record.
                        // The colour, including the chosen opacity, is always copied. The duration
                        // is read from the picker, not from the duration field.
                        if(trackSelected != null){
                            if(ign == null){
                                trackSelected.setName(textName.getText().toString());
                                trackSelected.setDesc(textDesc.getText().toString());
                                trackSelected.setDuration(bind.durationpicker.getDuration());
                                trackSelected.setActivityCode(getActivityCode());
                                trackSelected.setDifficulty(getDifficulty());
                            }
                            trackSelected.setColor(getColorSelected());
                        }
                        // The upload box decides between ACTION_OK_UPLOAD and ACTION_OK. The
                        // images are handed over as a copy in a new array.
                        callback.OnAction(SaveRoute.this, checkUpload.isChecked() ? ACTION_OK_UPLOAD : ACTION_OK, images.toArray(new Object[0]));
                        dismiss();
                    }
                }
            });


        bind.editTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                callback.OnAction(SaveRoute.this, ACTION_EDIT, null);
                dismiss();
            }
        });

        checkUpload = bind.uploadTrack;
        // Upload is offered only for a new recording while the user is logged in, so for an
        // existing track the box stays hidden and unchecked.
        checkUpload.setVisibility(trackSelected == null && AppSettings.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);

        bind.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button first closes whichever grid is open and restores the title and
                // controls. Only when no grid is open does it report ACTION_CANCEL and dismiss.
                if(gvActivities.getVisibility() == View.VISIBLE){
                    title.setText(titleID);
                    gvActivities.setVisibility(View.GONE);
                    frmControls.setVisibility(View.VISIBLE);
                    btnOK.setVisibility(View.VISIBLE);
                }
                else if(gvColors.getVisibility() == View.VISIBLE){
                    title.setText(titleID);
                    gvColors.setVisibility(View.GONE);
                    frmControls.setVisibility(View.VISIBLE);
                    btnOK.setVisibility(View.VISIBLE);
                }
                else{

                    callback.OnAction(SaveRoute.this, ACTION_CANCEL, null);
                    dismiss();
                }
            }});

        activityImage = bind.activityImage;
        activityImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The activity grid opens only when the adapter reports that it has activities to
                // show for the current category.
                if(gridAdapter.showActivities()){
                    gvActivities.setVisibility(View.VISIBLE);
                    title.setText(R.string.select_activity);
                    frmControls.setVisibility(View.GONE);
                    btnOK.setVisibility(View.GONE);
                }
            }});

        categoryName = bind.categoryName;
        categoryImage = bind.categoryImage;
        categoryImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gridAdapter.showCategories();
                gvActivities.setVisibility(View.VISIBLE);
                title.setText(R.string.select_category);
                frmControls.setVisibility(View.GONE);
                btnOK.setVisibility(View.GONE);
            }});

        activityName = bind.activityName;
        frmControls = bind.frmControls;
        gvActivities = bind.gvActivities;

        color_picker = bind.colorPicker;
        color_picker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                colorAdapter.showPicker();
                gvColors.setVisibility(View.VISIBLE);
                title.setText(R.string.color_picker_title);
                frmControls.setVisibility(View.GONE);
                btnOK.setVisibility(View.GONE);
            }});

        // The colour swatch is tinted with colorSelected, which for an existing track already has
        // its alpha forced opaque.
        Drawable drawable = getContext().getDrawable(R.drawable.circle);
        ViewUtils.setDrawableColor(drawable, colorSelected);
        color_picker.setImageDrawable(drawable);

        gvColors = bind.gvColors;
        colorAdapter = new ColorPickerAdapter(getContext());

        gvColors.setAdapter(colorAdapter);
        colorAdapter.setColor(colorSelected);
        // Picking a colour closes the grid, updates the swatch and colorSelected, and leaves
        // opacity to the seek bar.
        colorAdapter.setCallback(new ColorPickerAdapter.OnItemClickListener() {
            @Override
            public void onColorSelected(int color, Drawable drawable) {
                gvColors.setSelection(colorAdapter.getPosition(color));
                gvColors.setVisibility(View.GONE);
                colorAdapter.setColor(color);
                frmControls.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.VISIBLE);
                color_picker.setImageDrawable(drawable);
                title.setText(titleID);
                colorSelected = color;
            }});


        gridAdapter = new RouteActiviCategAdapter(getContext());
        gvActivities.setAdapter(gridAdapter);
        gridAdapter.setCallback(new RouteActiviCategAdapter.OnItemClickListener() {
            @Override
            public void onActivityClick(Categories_Activity activity, int position) {
                gridAdapter.setActivity(activity);
                gvActivities.setVisibility(View.GONE);
                title.setText(titleID);
                frmControls.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.VISIBLE);
                activityImage.setImageDrawable(RouteActiviCategAdapter.getImageForActivity(getContext(), activity.getName()));
                activityName.setText(RouteActiviCategAdapter.getTextForActivity(getContext(), activity));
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

                setCategorySelected(category, activitySelected);
                btnOKEnable();

                if(gridAdapter.showActivities()){
                    gvActivities.setVisibility(View.VISIBLE);
                    title.setText(R.string.select_activity);
                    frmControls.setVisibility(View.GONE);
                    btnOK.setVisibility(View.GONE);
                }
            }
        });

        // Buttons are matched by index to difficulties 1 to 4. A press highlights only that button
        // and stores idx+1, so the second button stores 2.
        int [] res = new int[]{R.id.difficulty_code_0, R.id.difficulty_code_1, R.id.difficulty_code_2, R.id.difficulty_code_3};
        for (int i = 0; i < res.length; i++) {
            final int idx = i;
            difficultyButtons[i] = findViewById(res[i]);
            difficultyButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < difficultyButtons.length; i++) {
                        SetDifficulty(i, i==idx);
                    }
                    SaveRoute.this.difficultySelected = idx+1;
                    btnOKEnable();
                }
                });
        }
           
        // Starts with the first category and its default activity. The -1 asks setCategorySelected
        // not to look for a specific activity.
        setCategorySelected(CategoryResMap.Categories[0], -1);
        // Both text watchers re-run btnOKEnable after every edit.
        textDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { btnOKEnable(); }
        });
        textName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { btnOKEnable(); }
        });

        // Highlights the button at difficulty minus 1, so a difficulty of 0 or -1 highlights none.
        if (trackSelected != null) {
            difficultySelected = trackSelected.getDifficulty();
            for (int i = 0; i < difficultyButtons.length; i++) {
                SetDifficulty(i, i==trackSelected.getDifficulty()-1);
            }

            int activityCode = trackSelected.getActivityCode();
            // The else pairs with the inner if. A code of 0 is filled from the IGN record's JSON
            // info when there is one, parsed with Gson into RouteInfoResult and mapped to an app
            // activity code; otherwise it falls back to 20.
            if (activityCode == 0)
                if (ign != null) {
                    RouteInfoResult ri = new Gson().fromJson(ign.getInfo(), RouteInfoResult.class);
                    activityCode = RouteActiviCategAdapter.getActivityFromCode(ri.getActivityCode());
                }
                else
                    activityCode = 20; // default activity
            setCategorySelected(RouteActiviCategAdapter.getCategoryFromActivityCode(activityCode), activityCode);
        }
        title.setText(titleID);

        // With five opacity values the seek bar runs from 0 to 4, and each position is used
        // directly as colorOpacity.
        seekBar.setMax(opacityValues.length - 1);
        seekBar.setProgress(colorOpacity);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                colorOpacity = i;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Gallery image button
        bind.browsePhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If MainActivity holds a recently captured photo, the user chooses between
                // reusing it, which also clears it there, and opening the gallery.
                if (_activity.hasTemporaryPhoto()) {
                    // Show dialog asking if they want to use the temporary photo
                    Log.d("SaveRoute", "Temporary photo found, offering to user");
                    new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Photo Available")
                        .setMessage("A recently captured photo is available. Would you like to use it?")
                        .setPositiveButton("Use Photo", (dialog, which) -> {
                            Bitmap tempPhoto = _activity.getAndClearTemporaryPhoto();
                            if (tempPhoto != null && images != null) {
                                images.add(tempPhoto);
                                refreshImages();
                                Log.d("SaveRoute", "Temporary photo used");
                            }
                        })
                        .setNegativeButton("Choose New Photo", (dialog, which) -> {
                            requestGalleryPhoto();
                        })
                        .show();
                } else {
                    requestGalleryPhoto();
                }
            }

            // The dialog state is saved in MainActivity before the gallery opens. The returned
            // bitmap is appended to images and the list is redrawn.
            private void requestGalleryPhoto() {
                Log.d("SaveRoute", "Gallery button clicked, requesting photo from MainActivity");
                // Capture current dialog state before launching photo picker
                _activity.captureSaveRouteDialogState();

                // Request photo from MainActivity
                _activity.getImageFromGallery(new MainActivity.IPhotoAcceptListener() {
                    @Override
                    public void onPhotoRead(Bitmap bitmap) {
                        Log.d("SaveRoute", "Gallery photo received in listener: " + (bitmap != null));
                        SaveRoute.this.images.add(bitmap);
                        refreshImages();
                    }
                }, MainActivity.PhotoRequestContext.SAVE_ROUTE_DIALOG, "");
            }
        });

        // Camera image button
        bind.addCameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the gallery button, but a new photo is requested from the camera.
                if (_activity.hasTemporaryPhoto()) {
                    // Show dialog asking if they want to use the temporary photo
                    Log.d("SaveRoute", "Temporary photo found, offering to user");
                    new android.app.AlertDialog.Builder(getContext())
                        .setTitle("Photo Available")
                        .setMessage("A recently captured photo is available. Would you like to use it?")
                        .setPositiveButton("Use Photo", (dialog, which) -> {
                            Bitmap tempPhoto = _activity.getAndClearTemporaryPhoto();
                            if (tempPhoto != null && images != null) {
                                images.add(tempPhoto);
                                refreshImages();
                                Log.d("SaveRoute", "Temporary photo used");
                            }
                        })
                        .setNegativeButton("Take New Photo", (dialog, which) -> {
                            requestCameraPhoto();
                        })
                        .show();
                } else {
                    requestCameraPhoto();
                }
            }

            // Saves the dialog state in MainActivity, then asks it for a camera photo. The
            // returned bitmap is appended to images and the list is redrawn.
            private void requestCameraPhoto() {
                Log.d("SaveRoute", "Camera button clicked, requesting photo from MainActivity");
                // Capture current dialog state before launching camera
                _activity.captureSaveRouteDialogState();

                // Request photo from MainActivity
                _activity.getImageFromCamera(new MainActivity.IPhotoAcceptListener() {
                    @Override
                    public void onPhotoRead(Bitmap bitmap) {
                        Log.d("SaveRoute", "Camera photo received in listener: " + (bitmap != null));
                        SaveRoute.this.images.add(bitmap);
                        refreshImages();
                    }
                }, MainActivity.PhotoRequestContext.SAVE_ROUTE_DIALOG, "");
            }
        });

        btnOKEnable();

        // After everything is set up, restore any saved state from MainActivity
        if (_activity != null) {
            _activity.restoreSaveRouteDialogState(this);
        }
    }

    /**
     * Rebuilds the adapter from a snapshot of images, so the list shown reflects the images at the
     * time of the call.
     */
    private void refreshImages() {
        UrlImagesAdapter adapter = new UrlImagesAdapter(getContext(), Arrays.asList(images.toArray()));
        bind.selectedImages.setAdapter(adapter);
    }

    /**
     * Entry point for MainActivity to add a photo delivered outside the listener callbacks. The
     * bitmap is appended and the list redrawn.
     */
    public void addPhotoFromMainActivity(Bitmap bitmap) {
        Log.d("SaveRoute", "addPhotoFromMainActivity called with photo: " + (bitmap != null));
        if (images != null) {
            images.add(bitmap);
            refreshImages();
            Log.d("SaveRoute", "Photo added to dialog, total images: " + images.size());
        } else {
            Log.w("SaveRoute", "Cannot add photo - images list is null");
        }
    }

    /**
     * Pairs with the registration in onCreate, so MainActivity stops routing photos to this dialog
     * once it stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("SaveRoute", "Dialog onStop called - unregistering");
        if (_activity != null) {
            _activity.unregisterSaveRouteDialog();
        }
    }

    /**
     * Enables OK, and switches it to the enabled background, only while an activity is selected.
     * Text changes re-run this check but do not affect it.
     */
    private void btnOKEnable() {
        boolean enable = activitySelected > -1;
            btnOK.setEnabled(enable);
        btnOK.setBackground(getContext().getDrawable(enable ? R.drawable.button_blue_background : R.drawable.button_blue_background_disabled));
    }

    /**
     * Shows the category and selects an activity in it: the given activity id if the category's
     * list contains it, otherwise the category's default. For example, -1 or an id from another
     * category picks the default. activitySelected and both adapter selections are set to the
     * result.
     */
    private void setCategorySelected(Categories_Category category, int activity) {
        categoryImage.setImageDrawable(RouteActiviCategAdapter.getImageForCategory(getContext(), category.getCode()));
        categoryName.setText(RouteActiviCategAdapter.getTextForCategory(getContext(), category));

        Categories_Activity defActivity = category.getDefActivity();
        if (activity > -1) {
            for (Categories_Activity a : category.getActivities()) {
                if (a.getId() == activity) {
                    defActivity = a;
                    break;
                }
            }
        }
        activityImage.setImageDrawable(RouteActiviCategAdapter.getImageForActivity(getContext(), defActivity.getName()));
        activityName.setText(RouteActiviCategAdapter.getTextForActivity(getContext(), defActivity));
        activitySelected = defActivity.getId();
        gridAdapter.setCategory(category);
        gridAdapter.setActivity(defActivity);
    }

    /**
     * Uses parallel arrays indexed 0 to 3, the same order as the difficulty buttons. A highlighted
     * button gets the selected background with white text; any other gets the plain background in
     * its difficulty colour.
     */
    private void SetDifficulty(int indexButton, boolean highlight) {
        int[] difficulty_colors = new int[]{R.color.difficulty_very_easy, R.color.difficulty_easy, R.color.difficulty_medium, R.color.difficulty_hard};
        int[] resourceImg = new int[]{R.drawable.category_button_very_easy, R.drawable.category_button_easy, R.drawable.category_button_medium, R.drawable.category_button_hard};
        int[] resourceImgSel = new int[]{R.drawable.category_button_very_easy_sel, R.drawable.category_button_easy_sel, R.drawable.category_button_medium_sel, R.drawable.category_button_hard_sel};
        if (highlight) {
            difficultyButtons[indexButton].setBackground(getContext().getResources().getDrawable(resourceImgSel[indexButton]));
            difficultyButtons[indexButton].setTextColor(Color.WHITE);
        }
        else {
            difficultyButtons[indexButton].setBackground(getContext().getResources().getDrawable(resourceImg[indexButton]));
            difficultyButtons[indexButton].setTextColor(getContext().getResources().getColor(difficulty_colors[indexButton]));
        }
    }

    /**
     * Required by View.OnClickListener. The clicks in this dialog are handled by their own
     * listeners.
     */
    @Override
    public void onClick(View view) {

    }


}
