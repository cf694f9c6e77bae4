/*
 * Holds typed references to the views of the list_mapdownload_item layout, so callers reach them
 * without repeated lookups. A caller either calls inflate, which builds the layout and then hands
 * its root to bind, or calls bind directly on a view already inflated from that layout. bind
 * resolves fourteen child ids in a fixed order, casts the root to SwipeRevealLayout and passes
 * everything to the private constructor, so every instance holds non-null references. The instance
 * keeps no other state; its fields are final and point at the live views.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.SwipeRevealLayout;

public final class ListMapdownloadItemBinding implements ViewBinding {
  /**
   * Root of the inflated item, returned by getRoot; it is the same object as swipeLayout.
   */
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnShow;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button deleteMap;

  @NonNull
  public final TextView dnldSize;

  @NonNull
  public final Button editMap;

  @NonNull
  public final ImageView expandLayout;

  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final TextView mapDownloadName;

  @NonNull
  public final CardView mapImageContainer;

  @NonNull
  public final ImageView mapPreview;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final Button showMapExtend;

  /**
   * Refers to the root view itself, not to a child; bind fills it with the cast root, so
   * swipeLayout == getRoot() for every instance.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  /**
   * Private so that instances come only from bind, which checks every reference before passing it
   * in.
   */
  private ListMapdownloadItemBinding(@NonNull SwipeRevealLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button btnShow, @NonNull RelativeLayout container,
      @NonNull Button deleteMap, @NonNull TextView dnldSize, @NonNull Button editMap,
      @NonNull ImageView expandLayout, @NonNull RelativeLayout mainItem,
      @NonNull TextView mapDownloadName, @NonNull CardView mapImageContainer,
      @NonNull ImageView mapPreview, @NonNull ProgressBar progress,
      @NonNull RelativeLayout progressContainer, @NonNull Button showMapExtend,
      @NonNull SwipeRevealLayout swipeLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnShow = btnShow;
    this.container = container;
    this.deleteMap = deleteMap;
    this.dnldSize = dnldSize;
    this.editMap = editMap;
    this.expandLayout = expandLayout;
    this.mainItem = mainItem;
    this.mapDownloadName = mapDownloadName;
    this.mapImageContainer = mapImageContainer;
    this.mapPreview = mapPreview;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.showMapExtend = showMapExtend;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so nothing is attached and the root's layout parameters from the XML are
   * not resolved against any container; the caller must add getRoot() to a parent itself.
   */
  @NonNull
  public static ListMapdownloadItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always runs with attachToParent false so that the inflater returns the item root
   * rather than the parent; the parent is still given so that its layout parameters apply to the
   * root.
   */
  @NonNull
  public static ListMapdownloadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_mapdownload_item, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException when any of the fourteen ids is absent, and ClassCastException
   * when rootView is not a SwipeRevealLayout.
   */
  @NonNull
  public static ListMapdownloadItemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error message.
    int id;
    // Ids are checked in the order below and the first miss stops the search: with back_button
    // present and btn_show absent, id still holds R.id.btn_show when the block is left.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_show;
      Button btnShow = ViewBindings.findChildViewById(rootView, id);
      if (btnShow == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.delete_map;
      Button deleteMap = ViewBindings.findChildViewById(rootView, id);
      if (deleteMap == null) {
        break missingId;
      }

      id = R.id.dnldSize;
      TextView dnldSize = ViewBindings.findChildViewById(rootView, id);
      if (dnldSize == null) {
        break missingId;
      }

      id = R.id.edit_map;
      Button editMap = ViewBindings.findChildViewById(rootView, id);
      if (editMap == null) {
        break missingId;
      }

      id = R.id.expand_layout;
      ImageView expandLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandLayout == null) {
        break missingId;
      }

      id = R.id.mainItem;
      RelativeLayout mainItem = ViewBindings.findChildViewById(rootView, id);
      if (mainItem == null) {
        break missingId;
      }

      id = R.id.mapDownloadName;
      TextView mapDownloadName = ViewBindings.findChildViewById(rootView, id);
      if (mapDownloadName == null) {
        break missingId;
      }

      id = R.id.mapImageContainer;
      CardView mapImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapImageContainer == null) {
        break missingId;
      }

      id = R.id.map_preview;
      ImageView mapPreview = ViewBindings.findChildViewById(rootView, id);
      if (mapPreview == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      RelativeLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.show_map_extend;
      Button showMapExtend = ViewBindings.findChildViewById(rootView, id);
      if (showMapExtend == null) {
        break missingId;
      }

      // The root is taken by cast instead of by a child lookup, because
      // ViewBindings.findChildViewById searches only below rootView and skips rootView itself.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      return new ListMapdownloadItemBinding((SwipeRevealLayout) rootView, backButton, btnShow,
          container, deleteMap, dnldSize, editMap, expandLayout, mainItem, mapDownloadName,
          mapImageContainer, mapPreview, progress, progressContainer, showMapExtend, swipeLayout);
    }
    // Reached only by a break; getResourceName turns the integer id into its full resource name,
    // ending in id/btn_show in the example above, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
