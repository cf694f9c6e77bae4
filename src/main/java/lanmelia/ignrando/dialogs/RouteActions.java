/*
 * Presents a route's available actions as a dialog of buttons and reports the chosen one to the
 * caller as an integer code. The caller passes the route's state through setEnable, either before
 * or after the dialog is created. UpdateFlags turns that state, plus login, network and
 * subscription checks, into button visibility, enablement, labels and tints. It runs once the
 * views exist and again every time the dialog is shown. Each click is mapped in onClick to one of
 * the ACTION_ codes and sent to the OnActionSelected callback.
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

import androidx.appcompat.content.res.AppCompatResources;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.auth.FirebaseAuthManager;

// Dialog showing the available actions on a route
public class RouteActions extends Dialog implements View.OnClickListener {

    /**
     * Distinct codes sent to OnAction; ACTION_DOWNLOAD and ACTION_DELETE come from the same
     * button, depending on the downloaded flag.
     */
    public  static final int ACTION_SHARE = 1;
    public static final int ACTION_FAVORITES = 2;
    public static final int ACTION_VIEW = 3;
    public static final int ACTION_DOWNLOAD = 4;
    public static final int ACTION_DOWNLOAD_MAP = 5;
    public static final int ACTION_DELETE = 6;
    public static final int ACTION_NAVIGATE = 7;
    public static final int ACTION_UPLOAD = 8;
    public static final int ACTION_GPX = 9;
    public static final int ACTION_EDIT = 10;
    public static final int ACTION_RECALCULATE_ALTS = 11;
    public static final int ACTION_REVERT_ROUTE = 12;

    /**
     * Implemented by the caller, which receives exactly one action code per click (none when the
     * duplicate-upload warning is cancelled).
     */
    public interface OnActionSelected {
        void OnAction(int action);
    }

    /**
     * Route state kept in fields so that setEnable can be called before onCreate; the defaults
     * apply until setEnable runs.
     */
    boolean shareEnable=false;
    boolean downloaded=false;
    boolean visible=false;
    Button btnShare, btnView, btnEdit, btnDnld, btnDnldMap, btnFavorites, btnNavigate, btnUpload, btnGPXexport, btnRecalculateAlt, btnReverse;
    OnActionSelected callback;
    /**
     * Only tested against zero: a nonzero value gives the map button the enabled tint and the
     * "modify maps" label.
     */
    int downloadMap=0;
    boolean isFavorite=false;
    /**
     * Tint lists stay null until onCreate loads them from resources.
     */
    ColorStateList csEnabled=null;
    ColorStateList csDisabled=null;
    /**
     * 0 hides the upload, recalculate and reverse buttons and allows favorites; above 0 shows
     * them; 2 additionally asks for confirmation before uploading.
     */
    int uploadStatus=0;

    public RouteActions(Context context, OnActionSelected cb) {
        super(context);
        callback = cb;
    }

    /**
     * Stores the state and applies it right away; if the dialog is not created yet, UpdateFlags
     * returns early and the show listener applies it later.
     */
    public void setEnable(boolean shareable, boolean favorite, boolean localy, boolean isVisible, int downloadedMap, int uploadPossible) {
        shareEnable = shareable;
        downloaded = localy;
        visible = isVisible;
        downloadMap = downloadedMap;
        isFavorite = favorite;
        uploadStatus = uploadPossible;

        UpdateFlags();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because the window rejects feature
        // requests once content has been set.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_route_actions);

        btnShare = (Button)findViewById(R.id.action_share);
        btnView = (Button)findViewById(R.id.action_viewonmap);
        btnEdit = findViewById(R.id.action_edit);
        btnDnld = findViewById(R.id.action_dnld_track);
        btnDnldMap = findViewById(R.id.action_dnld_trackmap);
        btnFavorites = findViewById(R.id.action_favorites);
        btnNavigate = findViewById(R.id.action_navigate);
        btnUpload = findViewById(R.id.action_upload);
        btnGPXexport = findViewById(R.id.action_gpx_export);
        btnRecalculateAlt = findViewById(R.id.recalculateAlt);
        btnReverse = findViewById(R.id.reverseRoute);

        btnShare.setOnClickListener(this);
        btnView.setOnClickListener(this);
        btnDnld.setOnClickListener(this);
        btnDnldMap.setOnClickListener(this);
        btnFavorites.setOnClickListener(this);
        btnNavigate.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        btnGPXexport.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnRecalculateAlt.setOnClickListener(this);
        btnReverse.setOnClickListener(this);

        // Only the view and map buttons are tinted here; every other button is tinted when
        // UpdateFlags runs on show.
        csEnabled = AppCompatResources.getColorStateList(getContext(),R.color.blue_button_enabled);
        csDisabled = AppCompatResources.getColorStateList(getContext(),R.color.blue_button_disabled);
        ViewUtils.setButtonsImagesTint(btnView,visible ? csEnabled : csDisabled);
        ViewUtils.setButtonsImagesTint(btnDnldMap,downloadMap!=0 ? csEnabled : csDisabled);

        findViewById(R.id.back_button).setOnClickListener(view -> dismiss());

        // Reapplying on every show keeps the login, network and subscription checks current each
        // time the dialog reopens.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                UpdateFlags();
            }
        });
    }

    private void UpdateFlags(){

        // btnView is assigned in onCreate, so a null value means the views do not exist yet.
        if (btnView==null) return;

        boolean loggedIn = AppSettings.getInstance().isLoggedIn();

        // Network availability is read only when flags are updated, so a later loss of connection
        // leaves the button enabled.
        btnRecalculateAlt.setVisibility(uploadStatus>0 ? View.VISIBLE : View.GONE);
        btnRecalculateAlt.setEnabled(Network.isNetworkAvailable(getContext()));
        // Reversing needs both conditions: for example, downloaded=true with uploadStatus=0 keeps
        // the button hidden.
        btnReverse.setVisibility(downloaded && uploadStatus>0 ? View.VISIBLE : View.GONE);

        btnView.setEnabled(downloaded);
        btnGPXexport.setEnabled(downloaded);
        btnView.setText(getContext().getString( visible ?
                R.string.route_action_hideonmap :
                R.string.route_action_viewonmap));
        ViewUtils.setButtonsImagesTint(btnView,visible ? csEnabled : csDisabled);
        btnNavigate.setEnabled(downloaded);
        btnShare.setEnabled(shareEnable);
        // Upload requires login and uploadStatus>0, while favorites require login and
        // uploadStatus==0, so at most one of the two is ever visible.
        btnUpload.setVisibility(loggedIn && uploadStatus > 0 ? View.VISIBLE : View.GONE);
        btnUpload.setEnabled(uploadStatus>=1);
        btnEdit.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        btnFavorites.setVisibility(uploadStatus==0 && loggedIn ? View.VISIBLE : View.GONE);

        // Label, icon and tint all follow the same downloaded flag that onClick uses to choose
        // between delete and download.
        if (downloaded) {
            btnDnld.setText(R.string.route_action_delete_track);
        } else {
            btnDnld.setText(R.string.route_action_download_track);
        }
        btnDnld.setCompoundDrawablesWithIntrinsicBounds(downloaded?R.drawable.icon_delete_2:R.drawable.route_action_download,0,0,0);
        ViewUtils.setButtonsImagesTint(btnDnld,downloaded ? csEnabled : csDisabled);
        ViewUtils.setButtonsImagesTint(btnDnldMap,downloadMap!=0 ? csEnabled : csDisabled);
        btnDnldMap.setText(getContext().getString( downloadMap!=0 ?
                R.string.modify_maps :
                R.string.route_action_download_trackmap));
        btnFavorites.setText(getContext().getString(isFavorite?R.string.route_action_favorite_unset:R.string.route_action_favorite_set));

        // Favorites stay enabled unless the default IGN ID is in use and the user is not signed in
        // with credentials.
        btnFavorites.setEnabled(!IGNConfiguration.isDefaultIGNID() || FirebaseAuthManager.getInstance().isUserSignedInWithCredentials());

        // Nothing in this class re-enables the map button, so once disabled it stays disabled for
        // this dialog instance.
        if (!IGNConfiguration.HasMapDownloadSubscription() && !IGNConfiguration.HasMapOACISubscription() && !IGNConfiguration.hasTrialEnabled())
            btnDnldMap.setEnabled(false);
        ViewUtils.setButtonsImagesTint(btnFavorites,isFavorite?csEnabled:csDisabled);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.action_share:
                callback.OnAction(ACTION_SHARE);
                break;
            case R.id.action_viewonmap:
                callback.OnAction(ACTION_VIEW);
                break;
            case R.id.action_dnld_track:
                // A downloaded route gives ACTION_DELETE (6), otherwise ACTION_DOWNLOAD (4).
                callback.OnAction(downloaded ? ACTION_DELETE : ACTION_DOWNLOAD);
                break;
            case R.id.action_dnld_trackmap:
                callback.OnAction(ACTION_DOWNLOAD_MAP);
                break;
            case R.id.action_favorites:
                callback.OnAction(ACTION_FAVORITES);
                break;
            case R.id.action_navigate:
                callback.OnAction(ACTION_NAVIGATE);
                break;
            case R.id.action_upload:
                // With uploadStatus 2 a warning is shown first; OK sends ACTION_UPLOAD, Cancel
                // sends nothing. The actions dialog itself remains open in both cases.
                if (uploadStatus == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.duplicate_upload_warn);
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        callback.OnAction(ACTION_UPLOAD);
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

                    builder.show();
                } else
                    callback.OnAction(ACTION_UPLOAD);
                break;
            case R.id.action_gpx_export:
                callback.OnAction(ACTION_GPX);
                break;
            case R.id.action_edit:
                callback.OnAction(ACTION_EDIT);
                break;
            case R.id.recalculateAlt:
                callback.OnAction(ACTION_RECALCULATE_ALTS);
                break;
            case R.id.reverseRoute:
                callback.OnAction(ACTION_REVERT_ROUTE);
                break;
         }

    }
}
