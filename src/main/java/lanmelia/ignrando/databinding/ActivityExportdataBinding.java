/*
 * Gives typed access to the views of the activity_exportdata layout, whose root must be a
 * LinearLayout. Both inflate overloads inflate that layout and pass the result to bind, which can
 * also be called on its own with an existing root. bind checks twenty-two child ids in a fixed
 * order and calls the private constructor only when every one resolves, so a returned binding
 * never holds a null view. A missing id ends the lookups at once and turns into a
 * NullPointerException naming that id.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Each public field refers to one view of the inflated tree and is assigned once. Later changes to
 * those views go through these references directly.
 */
public final class ActivityExportdataBinding implements ViewBinding {
    /**
     * Reached through getRoot as a LinearLayout. bind casts the passed root to that type when it
     * builds the instance.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as ImageView here, while the same id in the download-map binding is an ImageButton.
     * The view at back_button in this layout must therefore be an ImageView or a subclass.
     */
    @NonNull
    public final ImageView backButton;

    @NonNull
    public final Button btnAddFolder;

    @NonNull
    public final Button btnAddFolderM;

    @NonNull
    public final Button btnCancelMove;

    @NonNull
    public final Button btnCut;

    @NonNull
    public final Button btnDelete;

    @NonNull
    public final Button btnExport;

    /**
     * btnFilter and btnFinish are typed as TextView, not Button. Code using them has only TextView
     * methods, and the layout must place a TextView or subclass at each id.
     */
    @NonNull
    public final TextView btnFilter;

    @NonNull
    public final TextView btnFinish;

    @NonNull
    public final Button btnMove;

    @NonNull
    public final Button btnSelectAll;

    @NonNull
    public final Button btnSelectNone;

    @NonNull
    public final Button buttonCancelSelect;

    @NonNull
    public final LinearLayout buttonLl;

    @NonNull
    public final Button buttonSelectStart;

    @NonNull
    public final TextView curFolder;

    @NonNull
    public final ImageButton curFolderRename;

    @NonNull
    public final LinearLayout headerButtons;

    @NonNull
    public final LinearLayout layoutImportSync;

    @NonNull
    public final LinearLayout layoutSelection;

    @NonNull
    public final ListView listData;

    /**
     * A Space from android.widget. It is held like the other views even though it draws nothing.
     */
    @NonNull
    public final Space notchSpacer;

    /**
     * Private, so bind is the only caller. Every argument has passed a null check before it gets
     * here.
     */
    private ActivityExportdataBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
            @NonNull Button btnAddFolder, @NonNull Button btnAddFolderM, @NonNull Button btnCancelMove,
            @NonNull Button btnCut, @NonNull Button btnDelete, @NonNull Button btnExport, @NonNull TextView btnFilter,
            @NonNull TextView btnFinish, @NonNull Button btnMove, @NonNull Button btnSelectAll,
            @NonNull Button btnSelectNone, @NonNull Button buttonCancelSelect, @NonNull LinearLayout buttonLl,
            @NonNull Button buttonSelectStart, @NonNull TextView curFolder, @NonNull ImageButton curFolderRename,
            @NonNull LinearLayout headerButtons, @NonNull LinearLayout layoutImportSync,
            @NonNull LinearLayout layoutSelection, @NonNull ListView listData, @NonNull Space notchSpacer) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.btnAddFolder = btnAddFolder;
        this.btnAddFolderM = btnAddFolderM;
        this.btnCancelMove = btnCancelMove;
        this.btnCut = btnCut;
        this.btnDelete = btnDelete;
        this.btnExport = btnExport;
        this.btnFilter = btnFilter;
        this.btnFinish = btnFinish;
        this.btnMove = btnMove;
        this.btnSelectAll = btnSelectAll;
        this.btnSelectNone = btnSelectNone;
        this.buttonCancelSelect = buttonCancelSelect;
        this.buttonLl = buttonLl;
        this.buttonSelectStart = buttonSelectStart;
        this.curFolder = curFolder;
        this.curFolderRename = curFolderRename;
        this.headerButtons = headerButtons;
        this.layoutImportSync = layoutImportSync;
        this.layoutSelection = layoutSelection;
        this.listData = listData;
        this.notchSpacer = notchSpacer;
    }

    /**
     * Returns the root given to bind, typed as LinearLayout.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach. The caller must add the returned root somewhere, such
     * as through setContentView.
     */
    @NonNull
    public static ActivityExportdataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must not be null, since parent.addView is called on it.
     */
    @NonNull
    public static ActivityExportdataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root its layout parameters from parent.
        // It also keeps the returned view as the layout's own root, which bind needs.
        View root = inflater.inflate(R.layout.activity_exportdata, parent, false);
        // Attaching happens before bind, so a missing view still leaves the root added to parent
        // when the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any root inflated from this layout. The lookups below follow the order of the
     * constructor's parameters.
     */
    @NonNull
    public static ActivityExportdataBinding bind(@NonNull View rootView) {
        // Looks up each required child view in turn; the first missing one is reported by its resource name.
        int id;
        // Every lookup that fails breaks out of this block with id set to the failed resource. The
        // return inside is reached only after all checks pass. For example, with list_data
        // missing, the twenty lookups before it succeed, and list_data is the id named.
        missingId: {
            // id is reassigned before each lookup. That reassignment is what lets the code after
            // the block name the view that was not found.
            id = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.btnAddFolder;
            Button btnAddFolder = ViewBindings.findChildViewById(rootView, id);
            if (btnAddFolder == null) {
                break missingId;
            }

            id = R.id.btnAddFolderM;
            Button btnAddFolderM = ViewBindings.findChildViewById(rootView, id);
            if (btnAddFolderM == null) {
                break missingId;
            }

            id = R.id.btnCancelMove;
            Button btnCancelMove = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelMove == null) {
                break missingId;
            }

            id = R.id.btnCut;
            Button btnCut = ViewBindings.findChildViewById(rootView, id);
            if (btnCut == null) {
                break missingId;
            }

            id = R.id.btnDelete;
            Button btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btnExport;
            Button btnExport = ViewBindings.findChildViewById(rootView, id);
            if (btnExport == null) {
                break missingId;
            }

            // The lookup result is assigned to a TextView variable. A Button found here would also
            // fit, since Button extends TextView.
            id = R.id.btnFilter;
            TextView btnFilter = ViewBindings.findChildViewById(rootView, id);
            if (btnFilter == null) {
                break missingId;
            }

            id = R.id.btnFinish;
            TextView btnFinish = ViewBindings.findChildViewById(rootView, id);
            if (btnFinish == null) {
                break missingId;
            }

            id = R.id.btnMove;
            Button btnMove = ViewBindings.findChildViewById(rootView, id);
            if (btnMove == null) {
                break missingId;
            }

            id = R.id.btnSelectAll;
            Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectAll == null) {
                break missingId;
            }

            id = R.id.btnSelectNone;
            Button btnSelectNone = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectNone == null) {
                break missingId;
            }

            id = R.id.buttonCancelSelect;
            Button buttonCancelSelect = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancelSelect == null) {
                break missingId;
            }

            // The resource id button_ll becomes the field buttonLl, as layout_import_sync becomes
            // layoutImportSync, so both spellings name the same view.
            id = R.id.button_ll;
            LinearLayout buttonLl = ViewBindings.findChildViewById(rootView, id);
            if (buttonLl == null) {
                break missingId;
            }

            id = R.id.buttonSelectStart;
            Button buttonSelectStart = ViewBindings.findChildViewById(rootView, id);
            if (buttonSelectStart == null) {
                break missingId;
            }

            id = R.id.curFolder;
            TextView curFolder = ViewBindings.findChildViewById(rootView, id);
            if (curFolder == null) {
                break missingId;
            }

            id = R.id.curFolderRename;
            ImageButton curFolderRename = ViewBindings.findChildViewById(rootView, id);
            if (curFolderRename == null) {
                break missingId;
            }

            id = R.id.headerButtons;
            LinearLayout headerButtons = ViewBindings.findChildViewById(rootView, id);
            if (headerButtons == null) {
                break missingId;
            }

            id = R.id.layout_import_sync;
            LinearLayout layoutImportSync = ViewBindings.findChildViewById(rootView, id);
            if (layoutImportSync == null) {
                break missingId;
            }

            id = R.id.layout_selection;
            LinearLayout layoutSelection = ViewBindings.findChildViewById(rootView, id);
            if (layoutSelection == null) {
                break missingId;
            }

            id = R.id.list_data;
            ListView listData = ViewBindings.findChildViewById(rootView, id);
            if (listData == null) {
                break missingId;
            }

            id = R.id.notchSpacer;
            Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
            if (notchSpacer == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups. A root that is not a LinearLayout
            // fails with ClassCastException rather than the missing-view exception.
            return new ActivityExportdataBinding((LinearLayout) rootView, backButton, btnAddFolder, btnAddFolderM,
                    btnCancelMove, btnCut, btnDelete, btnExport, btnFilter, btnFinish, btnMove, btnSelectAll,
                    btnSelectNone, buttonCancelSelect, buttonLl, buttonSelectStart, curFolder, curFolderRename,
                    headerButtons, layoutImportSync, layoutSelection, listData, notchSpacer);
        }
        // The name is package-qualified, e.g. "lanmelia.ignrando:id/list_data". It is thrown as a
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown out of bind and out of both inflate overloads. No partly built binding is ever
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
