/*
 * Holds typed references to the views of the list_poi_item layout, whose root is a
 * SwipeRevealLayout. inflate builds the layout and hands the root to bind; bind may also be called
 * on an already inflated view. bind looks up thirteen child ids in a fixed order, then takes the
 * root by cast, so an instance either holds every view or is never created. The swipeLayout field
 * and getRoot return the same object.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ListPoiItemBinding implements ViewBinding {
  /**
   * Exposed through getRoot, and also stored in swipeLayout.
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
  public final ImageView flagVisible;

  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final TextView mapDownloadName;

  @NonNull
  public final ImageView routeTypeImg;

  @NonNull
  public final ImageView selectedCheck;

  /**
   * Not a child: bind assigns it the cast root, so it equals getRoot().
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  /**
   * Private; bind is the only caller and passes the root twice, as rootView and as swipeLayout.
   */
  private ListPoiItemBinding(@NonNull SwipeRevealLayout rootView, @NonNull Button btnDownload,
      @NonNull Button btnFav, @NonNull Button btnShow, @NonNull ImageView delDownload,
      @NonNull ImageView expandLayout, @NonNull LinearLayout extraInfo,
      @NonNull ImageView flagDownloaded, @NonNull ImageView flagFavorite,
      @NonNull ImageView flagVisible, @NonNull RelativeLayout mainItem,
      @NonNull TextView mapDownloadName, @NonNull ImageView routeTypeImg,
      @NonNull ImageView selectedCheck, @NonNull SwipeRevealLayout swipeLayout) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnFav = btnFav;
    this.btnShow = btnShow;
    this.delDownload = delDownload;
    this.expandLayout = expandLayout;
    this.extraInfo = extraInfo;
    this.flagDownloaded = flagDownloaded;
    this.flagFavorite = flagFavorite;
    this.flagVisible = flagVisible;
    this.mainItem = mainItem;
    this.mapDownloadName = mapDownloadName;
    this.routeTypeImg = routeTypeImg;
    this.selectedCheck = selectedCheck;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment; the root's XML layout parameters are then not resolved,
   * so the caller must add and size the view itself.
   */
  @NonNull
  public static ListPoiItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches here, so the returned root is the item; when attachToParent is true
   * it is added by addView, and parent must not be null.
   */
  @NonNull
  public static ListPoiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_poi_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, and ClassCastException when rootView
   * is not a SwipeRevealLayout.
   */
  @NonNull
  public static ListPoiItemBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error message.
    int id;
    // The order matters for the message: if btn_download is present and both btn_fav and btn_show
    // are absent, id stays at R.id.btn_fav and only that name is reported.
    missingId: {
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

      // findChildViewById does not match the view it is called on, so the root is taken by cast
      // rather than by lookup.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      return new ListPoiItemBinding((SwipeRevealLayout) rootView, btnDownload, btnFav, btnShow,
          delDownload, expandLayout, extraInfo, flagDownloaded, flagFavorite, flagVisible, mainItem,
          mapDownloadName, routeTypeImg, selectedCheck, swipeLayout);
    }
    // Entered only through a break; getResourceName expands the stored id to its full name, ending
    // in id/btn_fav in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
