/*
 * Ties the children of the list_poi_item_folder layout to typed fields, so callers reach each one
 * without their own lookups. The inflate overloads build the view tree and pass its root to bind.
 * bind looks up every required child by id in a fixed order, then hands them all to the private
 * constructor. A binding is therefore either complete or not built at all, because bind throws on
 * the first child it cannot find. The root must be a SwipeRevealLayout, and since every field is
 * final, the object does not change once built.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.SwipeRevealLayout;

/**
 * Each public field is a view inside the tree returned by getRoot(), fixed when bind runs. No
 * field can be replaced afterwards.
 */
public final class ListPoiItemFolderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), which returns it as SwipeRevealLayout, so callers
   * get the subtype without a cast.
   */
  @NonNull
  private final SwipeRevealLayout rootView;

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
  public final ImageView delDownload;

  @NonNull
  public final ImageView expandLayout;

  @NonNull
  public final LinearLayout extraInfo;

  @NonNull
  public final ImageView flagDownloaded;

  @NonNull
  public final ImageView flagFavorite;

  @NonNull
  public final ImageView flagOwner;

  @NonNull
  public final ImageView flagVisible;

  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final TextView mapDownloadName;

  @NonNull
  public final ImageView poiImage;

  @NonNull
  public final ImageView routeTypeImg;

  @NonNull
  public final ImageView selectedCheck;

  @NonNull
  public final TextView subTitle;

  /**
   * Same object as rootView: bind passes the one cast root for both arguments, so this is public
   * field access to the root.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ListPoiItemFolderBinding(@NonNull SwipeRevealLayout rootView, @NonNull Button btnDownload,
      @NonNull Button btnFav, @NonNull Button btnShow, @NonNull FrameLayout checkContainer,
      @NonNull RelativeLayout container, @NonNull ImageButton curFolderRename,
      @NonNull ImageView delDownload, @NonNull ImageView expandLayout,
      @NonNull LinearLayout extraInfo, @NonNull ImageView flagDownloaded,
      @NonNull ImageView flagFavorite, @NonNull ImageView flagOwner, @NonNull ImageView flagVisible,
      @NonNull RelativeLayout mainItem, @NonNull TextView mapDownloadName,
      @NonNull ImageView poiImage, @NonNull ImageView routeTypeImg,
      @NonNull ImageView selectedCheck, @NonNull TextView subTitle,
      @NonNull SwipeRevealLayout swipeLayout) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnFav = btnFav;
    this.btnShow = btnShow;
    this.checkContainer = checkContainer;
    this.container = container;
    this.curFolderRename = curFolderRename;
    this.delDownload = delDownload;
    this.expandLayout = expandLayout;
    this.extraInfo = extraInfo;
    this.flagDownloaded = flagDownloaded;
    this.flagFavorite = flagFavorite;
    this.flagOwner = flagOwner;
    this.flagVisible = flagVisible;
    this.mainItem = mainItem;
    this.mapDownloadName = mapDownloadName;
    this.poiImage = poiImage;
    this.routeTypeImg = routeTypeImg;
    this.selectedCheck = selectedCheck;
    this.subTitle = subTitle;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPoiItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached anywhere;
    // the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPoiItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params that
    // suit that parent, while attaching is left to the next step.
    View root = inflater.inflate(R.layout.list_poi_item_folder, parent, false);
    // Passing true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPoiItemFolderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // Labeled block. Each failed lookup leaves by break with id still holding the child being
    // sought, and only a run with no failures reaches the return. Example: if btn_download is
    // found but btn_fav is not, id holds R.id.btn_fav at the break, the message names it, and none
    // of the later ids are searched.
    missingId: {
      id = R.id.btn_download;
      // findChildViewById searches the descendants of rootView, not rootView itself. It casts the
      // match to the declared type, so a view with this id but another class fails with
      // ClassCastException rather than returning null.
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

      id = R.id.delDownload;
      ImageView delDownload = ViewBindings.findChildViewById(rootView, id);
      if (delDownload == null) {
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

      id = R.id.poi_image;
      ImageView poiImage = ViewBindings.findChildViewById(rootView, id);
      if (poiImage == null) {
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

      id = R.id.subTitle;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      // The cast runs only after all children are found, so a root of another class raises
      // ClassCastException instead of the missing-view error.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      // The root goes in twice, once as rootView and once as swipeLayout, so getRoot() and
      // swipeLayout return the same view.
      return new ListPoiItemFolderBinding((SwipeRevealLayout) rootView, btnDownload, btnFav,
          btnShow, checkContainer, container, curFolderRename, delDownload, expandLayout,
          extraInfo, flagDownloaded, flagFavorite, flagOwner, flagVisible, mainItem, mapDownloadName,
          poiImage, routeTypeImg, selectedCheck, subTitle, swipeLayout);
    }
    // Reached only by a break. getResourceName turns the int id into its package-qualified
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException whose text ends with that resource
    // name, not as a resource or lookup exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
