/*
 * Binds the fragment_ign_points layout to typed, final fields: the root RelativeLayout plus
 * thirty-seven child views. Among them are many action Buttons, a folder header with rename
 * control, a RecyclerView of filters, a DynamicWidthSpinner, a ScrollCheckList, a prompt area with
 * progress and wait views. Each inflate overload builds the tree and hands its root to bind. bind
 * looks up every child by ID in a fixed order and stops at the first null. Only when all are
 * present does it call the private constructor, so no field of a returned binding is ever null. A
 * missing ID throws a NullPointerException naming that ID.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.DynamicWidthSpinner;
import lanmelia.ignrando.views.ScrollCheckList;

/**
 * Holds view references only; any listeners, adapters or selection state are set on these views by
 * callers.
 */
public final class FragmentIgnPointsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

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
  public final Button btnDoLogin;

  @NonNull
  public final Button btnDownloadFav;

  @NonNull
  public final Button btnDuplicate;

  @NonNull
  public final Button btnExport;

  /**
   * Typed as TextView, not Button, so callers can use only TextView methods on it without a cast.
   */
  @NonNull
  public final TextView btnFilter;

  @NonNull
  public final Button btnImport;

  @NonNull
  public final Button btnMove;

  @NonNull
  public final Button btnRemoveFav;

  @NonNull
  public final Button btnSelectAll;

  @NonNull
  public final Button btnSelectNone;

  /**
   * Here btnSync is a Button, while the communes binding types the same R.id.btnSync as TextView;
   * each binding casts to its own class, so each layout must keep the element class its binding
   * expects.
   */
  @NonNull
  public final Button btnSync;

  @NonNull
  public final Button btnVisible;

  @NonNull
  public final Button buttonCancelSelect;

  @NonNull
  public final LinearLayout buttonLl;

  @NonNull
  public final Button buttonSelectStart;

  @NonNull
  public final Button buttonSort;

  /**
   * The field keeps the exact spelling of R.id.clearFiltes; renaming the ID changes this field's
   * name and every caller that uses it.
   */
  @NonNull
  public final ImageView clearFiltes;

  @NonNull
  public final TextView curFolder;

  /**
   * An ImageButton, distinct from the ImageView back_button, though both are looked up the same
   * way.
   */
  @NonNull
  public final ImageButton curFolderRename;

  /**
   * Only the RecyclerView instance is bound; its adapter and layout manager are not set anywhere
   * in this class.
   */
  @NonNull
  public final RecyclerView filtersList;

  @NonNull
  public final LinearLayout filtersListLL;

  @NonNull
  public final LinearLayout headerButtons;

  @NonNull
  public final LinearLayout layoutImportSync;

  @NonNull
  public final LinearLayout layoutSelection;

  @NonNull
  public final ScrollCheckList listTracks;

  @NonNull
  public final TextView loginPrompt;

  @NonNull
  public final LinearLayout loginPromptLl;

  @NonNull
  public final TextView openPlaystore;

  @NonNull
  public final ProgressBar progress;

  /**
   * A DynamicWidthSpinner is a custom view class, so the layout must declare that class under
   * sorting_method for the lookup's cast to succeed.
   */
  @NonNull
  public final DynamicWidthSpinner sortingMethod;

  @NonNull
  public final RelativeLayout waitLl;

  /**
   * Private; bind is the only caller, and it passes views already checked for null, in the same
   * order as the fields.
   */
  private FragmentIgnPointsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
      @NonNull Button btnAddFolder, @NonNull Button btnAddFolderM, @NonNull Button btnCancelMove,
      @NonNull Button btnCut, @NonNull Button btnDelete, @NonNull Button btnDoLogin,
      @NonNull Button btnDownloadFav, @NonNull Button btnDuplicate, @NonNull Button btnExport,
      @NonNull TextView btnFilter, @NonNull Button btnImport, @NonNull Button btnMove,
      @NonNull Button btnRemoveFav, @NonNull Button btnSelectAll, @NonNull Button btnSelectNone,
      @NonNull Button btnSync, @NonNull Button btnVisible, @NonNull Button buttonCancelSelect,
      @NonNull LinearLayout buttonLl, @NonNull Button buttonSelectStart,
      @NonNull Button buttonSort, @NonNull ImageView clearFiltes, @NonNull TextView curFolder,
      @NonNull ImageButton curFolderRename, @NonNull RecyclerView filtersList,
      @NonNull LinearLayout filtersListLL, @NonNull LinearLayout headerButtons,
      @NonNull LinearLayout layoutImportSync, @NonNull LinearLayout layoutSelection,
      @NonNull ScrollCheckList listTracks, @NonNull TextView loginPrompt,
      @NonNull LinearLayout loginPromptLl, @NonNull TextView openPlaystore,
      @NonNull ProgressBar progress, @NonNull DynamicWidthSpinner sortingMethod,
      @NonNull RelativeLayout waitLl) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnAddFolder = btnAddFolder;
    this.btnAddFolderM = btnAddFolderM;
    this.btnCancelMove = btnCancelMove;
    this.btnCut = btnCut;
    this.btnDelete = btnDelete;
    this.btnDoLogin = btnDoLogin;
    this.btnDownloadFav = btnDownloadFav;
    this.btnDuplicate = btnDuplicate;
    this.btnExport = btnExport;
    this.btnFilter = btnFilter;
    this.btnImport = btnImport;
    this.btnMove = btnMove;
    this.btnRemoveFav = btnRemoveFav;
    this.btnSelectAll = btnSelectAll;
    this.btnSelectNone = btnSelectNone;
    this.btnSync = btnSync;
    this.btnVisible = btnVisible;
    this.buttonCancelSelect = buttonCancelSelect;
    this.buttonLl = buttonLl;
    this.buttonSelectStart = buttonSelectStart;
    this.buttonSort = buttonSort;
    this.clearFiltes = clearFiltes;
    this.curFolder = curFolder;
    this.curFolderRename = curFolderRename;
    this.filtersList = filtersList;
    this.filtersListLL = filtersListLL;
    this.headerButtons = headerButtons;
    this.layoutImportSync = layoutImportSync;
    this.layoutSelection = layoutSelection;
    this.listTracks = listTracks;
    this.loginPrompt = loginPrompt;
    this.loginPromptLl = loginPromptLl;
    this.openPlaystore = openPlaystore;
    this.progress = progress;
    this.sortingMethod = sortingMethod;
    this.waitLl = waitLl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIgnPointsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no container layout parameters and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIgnPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that bind always runs on a standalone root;
    // attaching is done below by hand.
    View root = inflater.inflate(R.layout.fragment_ign_points, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView before
    // bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIgnPointsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Any break in this block leaves id set to the lookup that failed and jumps to the throw after
    // it.
    missingId: {
      id = R.id.back_button;
      // The lookup is generic; a view under this ID that is not an ImageView fails with
      // ClassCastException here rather than with the missing-view message.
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

      id = R.id.btnDoLogin;
      Button btnDoLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnDoLogin == null) {
        break missingId;
      }

      id = R.id.btnDownloadFav;
      Button btnDownloadFav = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadFav == null) {
        break missingId;
      }

      id = R.id.btnDuplicate;
      Button btnDuplicate = ViewBindings.findChildViewById(rootView, id);
      if (btnDuplicate == null) {
        break missingId;
      }

      id = R.id.btnExport;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnFilter;
      TextView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btnImport;
      Button btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnMove;
      Button btnMove = ViewBindings.findChildViewById(rootView, id);
      if (btnMove == null) {
        break missingId;
      }

      id = R.id.btnRemoveFav;
      Button btnRemoveFav = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveFav == null) {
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

      id = R.id.btnSync;
      Button btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.btnVisible;
      Button btnVisible = ViewBindings.findChildViewById(rootView, id);
      if (btnVisible == null) {
        break missingId;
      }

      id = R.id.buttonCancelSelect;
      Button buttonCancelSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelSelect == null) {
        break missingId;
      }

      // The ID is button_ll but the field is buttonLl, and likewise layout_import_sync,
      // open_playstore and sorting_method; a layout edit must keep the ID, not the field name,
      // matching.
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

      id = R.id.buttonSort;
      Button buttonSort = ViewBindings.findChildViewById(rootView, id);
      if (buttonSort == null) {
        break missingId;
      }

      id = R.id.clearFiltes;
      ImageView clearFiltes = ViewBindings.findChildViewById(rootView, id);
      if (clearFiltes == null) {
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

      id = R.id.filtersList;
      // The lookup only finds the RecyclerView; its contents depend on an adapter set elsewhere.
      RecyclerView filtersList = ViewBindings.findChildViewById(rootView, id);
      if (filtersList == null) {
        break missingId;
      }

      id = R.id.filtersListLL;
      LinearLayout filtersListLL = ViewBindings.findChildViewById(rootView, id);
      if (filtersListLL == null) {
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

      id = R.id.listTracks;
      ScrollCheckList listTracks = ViewBindings.findChildViewById(rootView, id);
      if (listTracks == null) {
        break missingId;
      }

      id = R.id.login_prompt;
      TextView loginPrompt = ViewBindings.findChildViewById(rootView, id);
      if (loginPrompt == null) {
        break missingId;
      }

      id = R.id.login_prompt_ll;
      LinearLayout loginPromptLl = ViewBindings.findChildViewById(rootView, id);
      if (loginPromptLl == null) {
        break missingId;
      }

      id = R.id.open_playstore;
      TextView openPlaystore = ViewBindings.findChildViewById(rootView, id);
      if (openPlaystore == null) {
        break missingId;
      }

      // The same R.id.progress, login_prompt and wait_ll names are used by the communes binding,
      // but each bind searches only under its own root, so the two never share views.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.sorting_method;
      DynamicWidthSpinner sortingMethod = ViewBindings.findChildViewById(rootView, id);
      if (sortingMethod == null) {
        break missingId;
      }

      id = R.id.wait_ll;
      RelativeLayout waitLl = ViewBindings.findChildViewById(rootView, id);
      if (waitLl == null) {
        break missingId;
      }

      // Thirty-eight arguments in constructor order; the cast requires the layout's top element to
      // be a RelativeLayout, else ClassCastException even when every child was found.
      return new FragmentIgnPointsBinding((RelativeLayout) rootView, backButton, btnAddFolder,
          btnAddFolderM, btnCancelMove, btnCut, btnDelete, btnDoLogin, btnDownloadFav, btnDuplicate,
          btnExport, btnFilter, btnImport, btnMove, btnRemoveFav, btnSelectAll, btnSelectNone,
          btnSync, btnVisible, buttonCancelSelect, buttonLl, buttonSelectStart, buttonSort,
          clearFiltes, curFolder, curFolderRename, filtersList, filtersListLL, headerButtons,
          layoutImportSync, layoutSelection, listTracks, loginPrompt, loginPromptLl, openPlaystore,
          progress, sortingMethod, waitLl);
    }
    // Reached only after a break. For example, if open_playstore is absent, the first thirty-three
    // lookups succeed and the thirty-fourth returns null. The message then ends with the resource
    // name in package:id/open_playstore form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
