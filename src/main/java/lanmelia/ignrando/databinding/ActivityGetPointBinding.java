/*
 * Wraps the activity_get_point layout, whose root is a ConstraintLayout. It holds typed references
 * to its map, buttons, coordinate editor and overlay views. The inflate overloads inflate the
 * layout and hand the result to bind. bind looks up fifteen ids in order and builds the instance
 * only when all are present, otherwise it throws naming the first missing id.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.maplibre.android.maps.MapView;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.CoordsEditorView;

/**
 * Fields are final references into one view tree. The binding itself calls no methods on those
 * views beyond finding them.
 */
public final class ActivityGetPointBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final ImageButton btnCenter;

    @NonNull
    public final ImageButton btnLayers;

    @NonNull
    public final Button btnSend;

    @NonNull
    public final ImageButton btnZoomIn;

    @NonNull
    public final ImageButton btnZoomOut;

    /**
     * A view type from this app's views package. bind finds it like any platform widget and does
     * no further set-up on it.
     */
    @NonNull
    public final CoordsEditorView coordsEditor;

    @NonNull
    public final ScrollView mainScroll;

    @NonNull
    public final ImageView manualRecordingMarker;

    @NonNull
    public final FrameLayout mapContainerFrame;

    @NonNull
    public final RelativeLayout mapOverlay;

    /**
     * The MapLibre MapView under the mapboxView id. Nothing here forwards lifecycle calls to it,
     * so those are left to the binding's user.
     */
    @NonNull
    public final MapView mapboxView;

    /**
     * This Space comes from androidx.legacy.widget rather than android.widget, unlike in the
     * export layout's binding. The view in this layout must be of that class.
     */
    @NonNull
    public final Space notchSpacer;

    @NonNull
    public final TextView textTitle;

    /**
     * Private, so instances come only from bind, after each argument is checked for null.
     */
    private ActivityGetPointBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bottomLayout,
            @NonNull Button btnCancel, @NonNull ImageButton btnCenter, @NonNull ImageButton btnLayers,
            @NonNull Button btnSend, @NonNull ImageButton btnZoomIn, @NonNull ImageButton btnZoomOut,
            @NonNull CoordsEditorView coordsEditor, @NonNull ScrollView mainScroll,
            @NonNull ImageView manualRecordingMarker, @NonNull FrameLayout mapContainerFrame,
            @NonNull RelativeLayout mapOverlay, @NonNull MapView mapboxView, @NonNull Space notchSpacer,
            @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.btnCancel = btnCancel;
        this.btnCenter = btnCenter;
        this.btnLayers = btnLayers;
        this.btnSend = btnSend;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.coordsEditor = coordsEditor;
        this.mainScroll = mainScroll;
        this.manualRecordingMarker = manualRecordingMarker;
        this.mapContainerFrame = mapContainerFrame;
        this.mapOverlay = mapOverlay;
        this.mapboxView = mapboxView;
        this.notchSpacer = notchSpacer;
        this.textTitle = textTitle;
    }

    /**
     * Returns the root passed to bind, typed as ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent. The root then has no parent-derived layout parameters until the
     * caller places it.
     */
    @NonNull
    public static ActivityGetPointBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because parent.addView is called on
     * it.
     */
    @NonNull
    public static ActivityGetPointBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root itself. parent is still
        // passed so that the root gets matching layout parameters.
        View root = inflater.inflate(R.layout.activity_get_point, parent, false);
        // The attach precedes bind. If a view is missing, the root is already in parent when bind
        // throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Usable on a root from this layout that was inflated elsewhere. The order of lookups matches
     * the constructor's parameters.
     */
    @NonNull
    public static ActivityGetPointBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first missing one is reported by its resource name.
        int id;
        // A failed lookup breaks to the code after this block with id holding the failed resource.
        // For example, if mapboxView is missing, the twelve lookups before it succeed, and
        // mapboxView is named in the message.
        missingId: {
            id = R.id.bottomLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_center;
            ImageButton btnCenter = ViewBindings.findChildViewById(rootView, id);
            if (btnCenter == null) {
                break missingId;
            }

            id = R.id.btn_layers;
            ImageButton btnLayers = ViewBindings.findChildViewById(rootView, id);
            if (btnLayers == null) {
                break missingId;
            }

            id = R.id.btn_send;
            Button btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.btn_zoom_in;
            ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
            if (btnZoomIn == null) {
                break missingId;
            }

            id = R.id.btn_zoom_out;
            ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
            if (btnZoomOut == null) {
                break missingId;
            }

            // Assigned straight to CoordsEditorView. A different view class at this id would fail
            // the type check rather than return null.
            id = R.id.coordsEditor;
            CoordsEditorView coordsEditor = ViewBindings.findChildViewById(rootView, id);
            if (coordsEditor == null) {
                break missingId;
            }

            id = R.id.mainScroll;
            ScrollView mainScroll = ViewBindings.findChildViewById(rootView, id);
            if (mainScroll == null) {
                break missingId;
            }

            id = R.id.manual_recording_marker;
            ImageView manualRecordingMarker = ViewBindings.findChildViewById(rootView, id);
            if (manualRecordingMarker == null) {
                break missingId;
            }

            id = R.id.mapContainerFrame;
            FrameLayout mapContainerFrame = ViewBindings.findChildViewById(rootView, id);
            if (mapContainerFrame == null) {
                break missingId;
            }

            id = R.id.mapOverlay;
            RelativeLayout mapOverlay = ViewBindings.findChildViewById(rootView, id);
            if (mapOverlay == null) {
                break missingId;
            }

            // The map view is looked up only by id. Finding it here does not start or configure
            // the map.
            id = R.id.mapboxView;
            MapView mapboxView = ViewBindings.findChildViewById(rootView, id);
            if (mapboxView == null) {
                break missingId;
            }

            id = R.id.notchSpacer;
            Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
            if (notchSpacer == null) {
                break missingId;
            }

            id = R.id.textTitle;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only after every lookup has passed. A root of
            // another type throws ClassCastException at this point.
            return new ActivityGetPointBinding((ConstraintLayout) rootView, bottomLayout, btnCancel, btnCenter,
                    btnLayers, btnSend, btnZoomIn, btnZoomOut, coordsEditor, mainScroll, manualRecordingMarker,
                    mapContainerFrame, mapOverlay, mapboxView, notchSpacer, textTitle);
        }
        // The name is package-qualified, e.g. "lanmelia.ignrando:id/bottomLayout", and is thrown
        // as a NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        // Propagates out of bind and both inflate methods. A caller never receives a binding with
        // a missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
