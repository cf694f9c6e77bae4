/*
 * Action menu for a point of interest. Its buttons' visibility, enabled state, label, icon and
 * tint follow the flags given to setEnable, and a tap is reported as one of the ACTION_ constants
 * through OnActionSelected. setEnable may be called before or after the dialog is created:
 * UpdateFlags returns early while the views are unbound, and onCreate and the show listener run it
 * again. The download button doubles as delete, depending on downloaded. An upload with
 * uploadStatus 2 asks for confirmation first. Reporting an action does not dismiss the dialog.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;

public class PoiActions extends Dialog implements View.OnClickListener {

    public static final int ACTION_SHARE = 1;
    public static final int ACTION_FAVORITES = 2;
    public static final int ACTION_VIEW = 3;
    public static final int ACTION_DOWNLOAD = 4;
    public static final int ACTION_DELETE = 6;
    public static final int ACTION_UPLOAD = 8;
    public static final int ACTION_GPX = 9;
    public static final int ACTION_EDIT = 10;

    OnActionSelected callback;

    public PoiActions(@NonNull Context context, OnActionSelected callback) {
        super(context);
        this.callback = callback;
    }

    Button btnShare;
    Button btnView;
    Button btnEdit;
    Button btnDnld;
    Button btnFavorites;
    Button btnUpload;
    Button btnGPXexport;

    boolean shareEnable;
    boolean downloaded;
    boolean visible;
    boolean isFavorite;
    int downloadMap;
    ColorStateList csEnabled = null;
    ColorStateList csDisabled = null;
    /**
     * 0 hides the upload and edit buttons and allows favorites. Above 0 shows edit, and shows
     * upload for a logged-in user. 2 adds a duplicate warning before the upload.
     */
    int uploadStatus = 0;


    /**
     * Stores every flag and then refreshes the buttons. Before onCreate, the refresh is a no-op
     * and the stored flags are applied later.
     */
    public void setEnable(boolean enableShare, boolean isFavorite, boolean downloaded,
                          boolean visible, int downloadMap, int uploadStatus) {
        this.shareEnable = enableShare;
        this.downloaded = downloaded;
        this.visible = visible;
        this.downloadMap = downloadMap;
        this.isFavorite = isFavorite;
        this.uploadStatus = uploadStatus;

        UpdateFlags();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_poi_actions);

        btnShare = findViewById(R.id.action_share);
        btnView = findViewById(R.id.action_viewonmap);
        btnEdit = findViewById(R.id.action_edit);
        btnDnld = findViewById(R.id.action_dnld_track);
        btnFavorites = findViewById(R.id.action_favorites);
        btnUpload = findViewById(R.id.action_upload);
        btnGPXexport = findViewById(R.id.action_gpx_export);

        btnShare.setOnClickListener(this);
        btnView.setOnClickListener(this);
        btnDnld.setOnClickListener(this);
        btnFavorites.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnGPXexport.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        // Loaded before the first UpdateFlags call, because tinting uses both lists.
        csEnabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(), R.color.blue_button_disabled);

        ViewUtils.setButtonsImagesTint(btnView, visible ? csEnabled : csDisabled);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Re-runs UpdateFlags each time the dialog is shown, so login state, which is read on
        // every call, is current whenever the dialog reappears.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                UpdateFlags();
            }
        });
        UpdateFlags();
    }

    private void UpdateFlags() {
        // All buttons are bound together in onCreate, so a null btnView means none are bound yet.
        if (btnView == null)
            return;
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();
        // The view and GPX export buttons need the item downloaded. The view label and tint switch
        // between hide and show, following visible.
        btnView.setEnabled(downloaded);
        btnGPXexport.setEnabled(downloaded);
        btnView.setText(getContext().getString(visible ? R.string.route_action_hideonmap : R.string.route_action_viewonmap));
        ViewUtils.setButtonsImagesTint(btnView, visible ? csEnabled : csDisabled);
        btnShare.setEnabled(shareEnable);
        // For example, a logged-in user with uploadStatus 0 sees favorites but no upload or edit,
        // and with uploadStatus 1 sees upload and edit but no favorites. Upload is enabled
        // whenever it is visible, since visible implies uploadStatus of 1 or more.
        btnUpload.setVisibility(isLoggedIn && uploadStatus > 0 ? View.VISIBLE : View.GONE);
        btnUpload.setEnabled(uploadStatus >= 1);
        btnEdit.setVisibility(uploadStatus > 0 ? View.VISIBLE : View.GONE);
        btnFavorites.setVisibility(uploadStatus == 0 && isLoggedIn ? View.VISIBLE : View.GONE);

        // Label, icon and tint follow downloaded, matching onClick, which sends ACTION_DELETE or
        // ACTION_DOWNLOAD from the same flag.
        if (downloaded)
            btnDnld.setText(R.string.poi_action_delete);
        else
            btnDnld.setText(R.string.poi_action_download);
        btnDnld.setCompoundDrawablesWithIntrinsicBounds(
                downloaded ? R.drawable.icon_delete_2 : R.drawable.route_action_download, 0, 0, 0);
        ViewUtils.setButtonsImagesTint(btnDnld, downloaded ? csEnabled : csDisabled);

        btnFavorites.setText(getContext().getString(
                isFavorite ? R.string.route_action_favorite_unset : R.string.route_action_favorite_set
        ));
        ViewUtils.setButtonsImagesTint(btnFavorites, isFavorite ? csEnabled : csDisabled);
        btnFavorites.setCompoundDrawablesWithIntrinsicBounds(isFavorite ?
                        R.drawable.icon_favorite_blue : R.drawable.icon_favorite,
                0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_share:
                callback.OnAction(ACTION_SHARE);
                return;

            case R.id.action_favorites:
                callback.OnAction(ACTION_FAVORITES);
                return;

            case R.id.action_viewonmap:
                callback.OnAction(ACTION_VIEW);
                return;

            case R.id.action_dnld_track:
                // The flag is read at tap time, so a setEnable call while the dialog is open
                // changes which action this button sends.
                callback.OnAction(downloaded ? ACTION_DELETE : ACTION_DOWNLOAD);
                return;

            case R.id.action_upload:
                // Status 2 shows a duplicate-upload warning. OK sends ACTION_UPLOAD, while Cancel
                // closes only the alert and sends nothing.
                if (uploadStatus == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.duplicate_upload_poi_warn);
                    builder.setPositiveButton(android.R.string.ok, (d, r) -> callback.OnAction(ACTION_UPLOAD));
                    builder.setNegativeButton(R.string.cancel, (d, r) -> d.dismiss());
                    builder.show();
                } else
                    callback.OnAction(ACTION_UPLOAD);
                return;

            case R.id.action_gpx_export:
                callback.OnAction(ACTION_GPX);
                return;

            case R.id.action_edit:
                callback.OnAction(ACTION_EDIT);
                return;
        }
    }


    public interface OnActionSelected {
        void OnAction(int actionID);
    }
}
