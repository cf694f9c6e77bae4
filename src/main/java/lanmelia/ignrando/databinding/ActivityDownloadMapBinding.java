/*
 * Holds typed references to the views of the activity_download_map layout, so callers reach them
 * without their own lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or passes an already inflated root straight to bind. bind finds
 * each required child by id and builds the nested MapSelectorBinding for the included selector.
 * Only then does it call the private constructor, so an instance exists only when every view was
 * found. If a view is absent, bind throws instead of returning a partly filled object, and the
 * final fields tie each binding to the one view tree it was built from.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Each public field is a direct reference to one view in the inflated tree, set once in the
 * constructor. Changing a view through its field changes what is on screen.
 */
public final class ActivityDownloadMapBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. bind casts the root to RelativeLayout, so the
     * layout's top element must be a RelativeLayout or a subclass.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final Button btnMapDownload;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final EditText downloadName;

    @NonNull
    public final ProgressBar downloadProgressBar;

    @NonNull
    public final LinearLayout downloadProgressLL;

    @NonNull
    public final TextView downloadProgressTxt;

    @NonNull
    public final LinearLayout downloadSizeEstimate;

    @NonNull
    public final TextView mapSelectPrompt;

    @NonNull
    public final ScrollView mapTypesList;

    /**
     * Unlike the other fields this is not a view but a binding of its own, built in bind from the
     * view under the mapselector id. The selector's children are reached through it.
     */
    @NonNull
    public final MapSelectorBinding mapselector;

    @NonNull
    public final LinearLayout routeDescriptionHeader;

    @NonNull
    public final LinearLayout routeDescriptionLL;

    @NonNull
    public final TextView routetitle;

    @NonNull
    public final LinearLayout setNameLL;

    @NonNull
    public final LinearLayout superZoomLayout;

    @NonNull
    public final SwitchCompat superZoomSpinner;

    @NonNull
    public final TextView txtEstimateDnld;

    private ActivityDownloadMapBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
            @NonNull Button btnMapDownload, @NonNull ImageButton closeButton, @NonNull EditText downloadName,
            @NonNull ProgressBar downloadProgressBar, @NonNull LinearLayout downloadProgressLL,
            @NonNull TextView downloadProgressTxt, @NonNull LinearLayout downloadSizeEstimate,
            @NonNull TextView mapSelectPrompt, @NonNull ScrollView mapTypesList, @NonNull MapSelectorBinding mapselector,
            @NonNull LinearLayout routeDescriptionHeader, @NonNull LinearLayout routeDescriptionLL,
            @NonNull TextView routetitle, @NonNull LinearLayout setNameLL, @NonNull LinearLayout superZoomLayout,
            @NonNull SwitchCompat superZoomSpinner, @NonNull TextView txtEstimateDnld) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.btnMapDownload = btnMapDownload;
        this.closeButton = closeButton;
        this.downloadName = downloadName;
        this.downloadProgressBar = downloadProgressBar;
        this.downloadProgressLL = downloadProgressLL;
        this.downloadProgressTxt = downloadProgressTxt;
        this.downloadSizeEstimate = downloadSizeEstimate;
        this.mapSelectPrompt = mapSelectPrompt;
        this.mapTypesList = mapTypesList;
        this.mapselector = mapselector;
        this.routeDescriptionHeader = routeDescriptionHeader;
        this.routeDescriptionLL = routeDescriptionLL;
        this.routetitle = routetitle;
        this.setNameLL = setNameLL;
        this.superZoomLayout = superZoomLayout;
        this.superZoomSpinner = superZoomSpinner;
        this.txtEstimateDnld = txtEstimateDnld;
    }

    /**
     * Returns the same root that bind received, typed as RelativeLayout, for the caller to set as
     * content or add to a container.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout parameters from one and must be placed by the
     * caller.
     */
    @NonNull
    public static ActivityDownloadMapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must be non-null whenever attachToParent is true, because
     * parent.addView is then called on it.
     */
    @NonNull
    public static ActivityDownloadMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching is wanted. Passing parent still lets the
        // inflater build layout parameters for the root, while the attach is done below. As a
        // result, root stays the inflated layout itself rather than the parent, which inflate
        // would return with attachToRoot true.
        View root = inflater.inflate(R.layout.activity_download_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after the attach, so if bind throws for a missing view, the root has
        // already been added to parent.
        return bind(root);
    }

    /**
     * Also usable on a root inflated elsewhere from this layout. The lookups run in a fixed order,
     * from back_button to txtEstimateDnld.
     */
    @NonNull
    public static ActivityDownloadMapBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first missing one is reported by its resource name.
        int id;
        // The labelled block has two exits: the return at its end when every lookup succeeds, or a
        // break that skips to the throw below with id still holding the failed id. For example, if
        // close_button and download_name were both absent, the break at close_button fires first,
        // so only close_button is named.
        missingId: {
            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btn_map_download;
            Button btnMapDownload = ViewBindings.findChildViewById(rootView, id);
            if (btnMapDownload == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.download_name;
            EditText downloadName = ViewBindings.findChildViewById(rootView, id);
            if (downloadName == null) {
                break missingId;
            }

            id = R.id.downloadProgressBar;
            ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressBar == null) {
                break missingId;
            }

            id = R.id.downloadProgressLL;
            LinearLayout downloadProgressLL = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressLL == null) {
                break missingId;
            }

            id = R.id.downloadProgressTxt;
            TextView downloadProgressTxt = ViewBindings.findChildViewById(rootView, id);
            if (downloadProgressTxt == null) {
                break missingId;
            }

            id = R.id.downloadSizeEstimate;
            LinearLayout downloadSizeEstimate = ViewBindings.findChildViewById(rootView, id);
            if (downloadSizeEstimate == null) {
                break missingId;
            }

            id = R.id.mapSelectPrompt;
            TextView mapSelectPrompt = ViewBindings.findChildViewById(rootView, id);
            if (mapSelectPrompt == null) {
                break missingId;
            }

            id = R.id.map_types_list;
            ScrollView mapTypesList = ViewBindings.findChildViewById(rootView, id);
            if (mapTypesList == null) {
                break missingId;
            }

            // Looked up as a plain View, because the included layout is wrapped by its own binding
            // class rather than held as a widget type.
            id = R.id.mapselector;
            View mapselector = ViewBindings.findChildViewById(rootView, id);
            if (mapselector == null) {
                break missingId;
            }
            // Called only after the null check above, so MapSelectorBinding.bind never gets a null
            // root. It runs before the remaining ids here are checked.
            MapSelectorBinding binding_mapselector = MapSelectorBinding.bind(mapselector);

            id = R.id.route_description_header;
            LinearLayout routeDescriptionHeader = ViewBindings.findChildViewById(rootView, id);
            if (routeDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.route_descriptionLL;
            LinearLayout routeDescriptionLL = ViewBindings.findChildViewById(rootView, id);
            if (routeDescriptionLL == null) {
                break missingId;
            }

            id = R.id.routetitle;
            TextView routetitle = ViewBindings.findChildViewById(rootView, id);
            if (routetitle == null) {
                break missingId;
            }

            id = R.id.setNameLL;
            LinearLayout setNameLL = ViewBindings.findChildViewById(rootView, id);
            if (setNameLL == null) {
                break missingId;
            }

            id = R.id.super_zoom_layout;
            LinearLayout superZoomLayout = ViewBindings.findChildViewById(rootView, id);
            if (superZoomLayout == null) {
                break missingId;
            }

            id = R.id.super_zoom_spinner;
            SwitchCompat superZoomSpinner = ViewBindings.findChildViewById(rootView, id);
            if (superZoomSpinner == null) {
                break missingId;
            }

            id = R.id.txtEstimateDnld;
            TextView txtEstimateDnld = ViewBindings.findChildViewById(rootView, id);
            if (txtEstimateDnld == null) {
                break missingId;
            }

            // The cast to RelativeLayout comes last. A root of another type would fail with
            // ClassCastException only after all lookups had passed.
            return new ActivityDownloadMapBinding((RelativeLayout) rootView, backButton, btnMapDownload,
                    closeButton, downloadName, downloadProgressBar, downloadProgressLL, downloadProgressTxt,
                    downloadSizeEstimate, mapSelectPrompt, mapTypesList, binding_mapselector, routeDescriptionHeader,
                    routeDescriptionLL, routetitle, setNameLL, superZoomLayout, superZoomSpinner, txtEstimateDnld);
        }
        // getResourceName gives the package-qualified form, e.g.
        // "lanmelia.ignrando:id/back_button". The exception is a NullPointerException that carries
        // this name, not a null dereference.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception leaves bind and, through it, both inflate methods.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
