/*
 * Binds the list_route_item_folder layout to typed references. It covers the same row views as the
 * plain route item and adds a check container with its check mark, a rename button, a subtitle and
 * an image container. Callers use either inflate overload, which inflates the layout and hands its
 * root to bind, or call bind directly on an existing root. bind resolves every required child in a
 * fixed order and throws on the first one missing. A returned binding holds only final references
 * that cannot be reassigned.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.SwipeRevealLayout;

/**
 * Only bind can create an instance, so a binding never exists with a null view.
 */
public final class ListRouteItemFolderBinding implements ViewBinding {
  /**
   * Backs getRoot and is the same view object as swipeLayout, because bind passes the cast root
   * for both.
   */
  @NonNull
  private final SwipeRevealLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final Button btnFav;

  @NonNull
  public final Button btnShow;

  @NonNull
  public final FrameLayout checkContainer;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageButton curFolderRename;

  @NonNull
  public final ImageView expandLayout;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final ImageView flagDownloaded;

  @NonNull
  public final ImageView flagFavorite;

  @NonNull
  public final ImageView flagMapdnld;

  @NonNull
  public final ImageView flagOwner;

  @NonNull
  public final ImageView flagVisible;

  @NonNull
  public final LinearLayout imageContainer;

  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final TextView mapRouteName;

  @NonNull
  public final ImageView noImage;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final TextView routeDistance;

  @NonNull
  public final ImageView routeTypeImg;

  @NonNull
  public final ImageView selectedCheck;

  @NonNull
  public final TextView subTitle;

  /**
   * Taken from the root by a cast in bind, not by id lookup, so it equals getRoot.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  @NonNull
  public final ImageView validImage;

  /**
   * Takes the resolved views in the order bind passes them. Many neighbouring parameters share a
   * type, such as the ImageView flags, so a reordering mistake would compile and bind views to the
   * wrong fields.
   */
  private ListRouteItemFolderBinding(@NonNull SwipeRevealLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button btnDownload, @NonNull Button btnFav,
      @NonNull Button btnShow, @NonNull FrameLayout checkContainer,
      @NonNull RelativeLayout container, @NonNull ImageButton curFolderRename,
      @NonNull ImageView expandLayout, @NonNull LinearLayout extraInfo,
      @NonNull ImageView flagDownloaded, @NonNull ImageView flagFavorite,
      @NonNull ImageView flagMapdnld, @NonNull ImageView flagOwner, @NonNull ImageView flagVisible,
      @NonNull LinearLayout imageContainer, @NonNull RelativeLayout mainItem,
      @NonNull TextView mapRouteName, @NonNull ImageView noImage, @NonNull ProgressBar progress,
      @NonNull RelativeLayout progressContainer, @NonNull TextView routeDistance,
      @NonNull ImageView routeTypeImg, @NonNull ImageView selectedCheck,
      @NonNull TextView subTitle, @NonNull SwipeRevealLayout swipeLayout,
      @NonNull ImageView validImage) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnDownload = btnDownload;
    this.btnFav = btnFav;
    this.btnShow = btnShow;
    this.checkContainer = checkContainer;
    this.container = container;
    this.curFolderRename = curFolderRename;
    this.expandLayout = expandLayout;
    this.extraInfo = extraInfo;
    this.flagDownloaded = flagDownloaded;
    this.flagFavorite = flagFavorite;
    this.flagMapdnld = flagMapdnld;
    this.flagOwner = flagOwner;
    this.flagVisible = flagVisible;
    this.imageContainer = imageContainer;
    this.mainItem = mainItem;
    this.mapRouteName = mapRouteName;
    this.noImage = noImage;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.routeDistance = routeDistance;
    this.routeTypeImg = routeTypeImg;
    this.selectedCheck = selectedCheck;
    this.subTitle = subTitle;
    this.swipeLayout = swipeLayout;
    this.validImage = validImage;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRouteItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so LayoutParams from the layout's root attributes are not created; the
    // caller supplies params when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRouteItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the folder row rather than parent. The
    // parent, when given, is used only to create LayoutParams.
    View root = inflater.inflate(R.layout.list_route_item_folder, parent, false);
    // The view is added after inflation so that bind still receives the row root. This path needs
    // a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRouteItemFolderBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. When a lookup fails, the block exits with this value
    // intact for the error message below.
    int id;
    // A labeled block stands in for nested ifs: every null result jumps past the return to the
    // throwing code after the block.
    missingId: {
      id = R.id.back_button;
      // Each lookup searches below rootView and gives null when no descendant has the id.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_fav;
      Button btnFav = ViewBindings.findChildViewById(rootView, id);
      if (btnFav == null) {
        break missingId;
      }

      id = R.id.btn_show;
      Button btnShow = ViewBindings.findChildViewById(rootView, id);
      if (btnShow == null) {
        break missingId;
      }

      id = R.id.check_container;
      FrameLayout checkContainer = ViewBindings.findChildViewById(rootView, id);
      if (checkContainer == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.curFolderRename;
      ImageButton curFolderRename = ViewBindings.findChildViewById(rootView, id);
      if (curFolderRename == null) {
        break missingId;
      }

      id = R.id.expand_layout;
      ImageView expandLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandLayout == null) {
        break missingId;
      }

      id = R.id.extra_info;
      LinearLayout extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }

      id = R.id.flag_downloaded;
      ImageView flagDownloaded = ViewBindings.findChildViewById(rootView, id);
      if (flagDownloaded == null) {
        break missingId;
      }

      id = R.id.flag_favorite;
      ImageView flagFavorite = ViewBindings.findChildViewById(rootView, id);
      if (flagFavorite == null) {
        break missingId;
      }

      id = R.id.flag_mapdnld;
      ImageView flagMapdnld = ViewBindings.findChildViewById(rootView, id);
      if (flagMapdnld == null) {
        break missingId;
      }

      id = R.id.flag_owner;
      ImageView flagOwner = ViewBindings.findChildViewById(rootView, id);
      if (flagOwner == null) {
        break missingId;
      }

      id = R.id.flag_visible;
      ImageView flagVisible = ViewBindings.findChildViewById(rootView, id);
      if (flagVisible == null) {
        break missingId;
      }

      id = R.id.image_container;
      LinearLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.mainItem;
      RelativeLayout mainItem = ViewBindings.findChildViewById(rootView, id);
      if (mainItem == null) {
        break missingId;
      }

      id = R.id.mapRouteName;
      TextView mapRouteName = ViewBindings.findChildViewById(rootView, id);
      if (mapRouteName == null) {
        break missingId;
      }

      id = R.id.noImage;
      ImageView noImage = ViewBindings.findChildViewById(rootView, id);
      if (noImage == null) {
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

      id = R.id.routeDistance;
      TextView routeDistance = ViewBindings.findChildViewById(rootView, id);
      if (routeDistance == null) {
        break missingId;
      }

      id = R.id.routeTypeImg;
      ImageView routeTypeImg = ViewBindings.findChildViewById(rootView, id);
      if (routeTypeImg == null) {
        break missingId;
      }

      id = R.id.selected_check;
      ImageView selectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectedCheck == null) {
        break missingId;
      }

      // If only subTitle is absent, every earlier lookup succeeds, id stays at R.id.subTitle when
      // the block is left, and the exception names that id.
      id = R.id.subTitle;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // The root is used directly, because the child search does not match the root itself. The
      // cast leaves id unchanged, so a later failure on validImage still reports validImage.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      id = R.id.validImage;
      ImageView validImage = ViewBindings.findChildViewById(rootView, id);
      if (validImage == null) {
        break missingId;
      }

      return new ListRouteItemFolderBinding((SwipeRevealLayout) rootView, backButton, btnDownload,
          btnFav, btnShow, checkContainer, container, curFolderRename, expandLayout, extraInfo,
          flagDownloaded, flagFavorite, flagMapdnld, flagOwner, flagVisible, imageContainer,
          mainItem, mapRouteName, noImage, progress, progressContainer, routeDistance, routeTypeImg,
          selectedCheck, subTitle, swipeLayout, validImage);
    }
    // Runs only after a break. The numeric id is turned into its resource name so that the message
    // reads as the layout's id rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; a missing required view always ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
