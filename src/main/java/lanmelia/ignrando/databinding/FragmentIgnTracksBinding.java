/*
 * Holds typed references to the views of the track-list screen layout so callers do not repeat id
 * lookups. Either inflate overload builds the view tree from R.layout.fragment_ign_tracks and
 * passes its root to bind. bind looks up each required child by id in a fixed order and hands them
 * all to the private constructor. If any lookup fails, bind stops at that view and throws, so a
 * returned instance has every field set. The root must be a RelativeLayout, because bind casts it
 * to that type.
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

public final class FragmentIgnTracksBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot, which returns it as
   * the concrete RelativeLayout type.
   */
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
   * Declared as a TextView, unlike most of the neighbouring buttons, because bind looks it up with
   * that type; any TextView or subclass in the layout fits.
   */
  @NonNull
  public final TextView btnFilter;

  @NonNull
  public final Button btnFolderRename;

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
  public final ImageView clearFiltes;

  @NonNull
  public final TextView curFolder;

  @NonNull
  public final ImageButton curFolderRename;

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

  /**
   * Custom list type: the layout element with id listTracks must be this class or a subclass, or
   * the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ScrollCheckList listTracks;

  @NonNull
  public final TextView loginPrompt;

  @NonNull
  public final LinearLayout loginPromptLl;

  @NonNull
  public final ProgressBar progress;

  /**
   * As with listTracks, the layout element must actually be a DynamicWidthSpinner for bind to
   * succeed.
   */
  @NonNull
  public final DynamicWidthSpinner sortingMethod;

  @NonNull
  public final RelativeLayout waitLl;

  /**
   * Private so instances come only from bind, which has already checked each argument; the
   * constructor stores the references without further checks.
   */
  private FragmentIgnTracksBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backButton,
      @NonNull Button btnAddFolder, @NonNull Button btnAddFolderM, @NonNull Button btnCancelMove,
      @NonNull Button btnCut, @NonNull Button btnDelete, @NonNull Button btnDoLogin,
      @NonNull Button btnDownloadFav, @NonNull Button btnDuplicate, @NonNull Button btnExport,
      @NonNull TextView btnFilter, @NonNull Button btnFolderRename, @NonNull Button btnImport,
      @NonNull Button btnMove, @NonNull Button btnRemoveFav, @NonNull Button btnSelectAll,
      @NonNull Button btnSelectNone, @NonNull Button btnSync, @NonNull Button btnVisible,
      @NonNull Button buttonCancelSelect, @NonNull LinearLayout buttonLl,
      @NonNull Button buttonSelectStart, @NonNull ImageView clearFiltes, @NonNull TextView curFolder,
      @NonNull ImageButton curFolderRename, @NonNull RecyclerView filtersList,
      @NonNull LinearLayout filtersListLL, @NonNull LinearLayout headerButtons,
      @NonNull LinearLayout layoutImportSync, @NonNull LinearLayout layoutSelection,
      @NonNull ScrollCheckList listTracks, @NonNull TextView loginPrompt,
      @NonNull LinearLayout loginPromptLl, @NonNull ProgressBar progress,
      @NonNull DynamicWidthSpinner sortingMethod, @NonNull RelativeLayout waitLl) {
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
    this.btnFolderRename = btnFolderRename;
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
    this.progress = progress;
    this.sortingMethod = sortingMethod;
    this.waitLl = waitLl;
  }

  /**
   * Returns the same object bind received, typed as RelativeLayout rather than plain View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes are not resolved against any
   * container; use the three-argument overload when the parent is known.
   */
  @NonNull
  public static FragmentIgnTracksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIgnTracksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand afterwards, so bind receives the layout's own
    // root rather than the parent; passing parent still lets the inflater build matching layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_ign_tracks, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds to a tree that is already inflated; the root must be a RelativeLayout holding every
   * required id, and a wrong class surfaces as ClassCastException rather than the missing-view
   * error.
   */
  @NonNull
  public static FragmentIgnTracksBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each failed lookup breaks out with id still holding that view's id, so the code after the
    // block names exactly the absent view; reaching the return skips the error path. Example: if
    // back_button is found but btnAddFolder is not, id equals R.id.btnAddFolder at the break and
    // the message names that resource.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches the descendants of rootView for the id and yields null when
      // none matches; a null result is the only failure this method checks for.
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

      id = R.id.btnFolderRename;
      Button btnFolderRename = ViewBindings.findChildViewById(rootView, id);
      if (btnFolderRename == null) {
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

      // Arguments must follow the constructor's parameter order exactly; most share the Button
      // type, so a swapped pair would still compile but bind the wrong widget.
      return new FragmentIgnTracksBinding((RelativeLayout) rootView, backButton, btnAddFolder,
          btnAddFolderM, btnCancelMove, btnCut, btnDelete, btnDoLogin, btnDownloadFav, btnDuplicate,
          btnExport, btnFilter, btnFolderRename, btnImport, btnMove, btnRemoveFav, btnSelectAll,
          btnSelectNone, btnSync, btnVisible, buttonCancelSelect, buttonLl, buttonSelectStart,
          clearFiltes, curFolder, curFolderRename, filtersList, filtersListLL, headerButtons,
          layoutImportSync, layoutSelection, listTracks, loginPrompt, loginPromptLl, progress,
          sortingMethod, waitLl);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, so code guarding against binding
    // failures must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
