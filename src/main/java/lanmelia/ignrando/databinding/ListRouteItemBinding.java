/*
 * Gives adapter code typed references to every view of the list_route_item layout, so buttons,
 * flags, texts and the progress bar are reached without repeated lookups. Both inflate overloads
 * build the layout and pass its root to bind, which finds each required child by id and stops at
 * the first one that is absent. bind can also be called on a root that was inflated elsewhere. A
 * built instance only exposes final references and changes no view state, so it can be kept with
 * its row and reused.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.SwipeRevealLayout;

/**
 * Instances come only from bind, since the constructor is private, so every field is non-null by
 * the time one exists.
 */
public final class ListRouteItemBinding implements ViewBinding {
  /**
   * Root of the inflated row and the value of getRoot; it is the same object as swipeLayout.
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
  public final RelativeLayout container;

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

  /**
   * Not found by id: bind casts the root itself, so this and getRoot refer to one view.
   */
  @NonNull
  public final SwipeRevealLayout swipeLayout;

  @NonNull
  public final ImageView validImage;

  /**
   * Stores the views that bind has already resolved. The argument order must match the call in
   * bind: several parameters share a type, so a swap would still compile.
   */
  private ListRouteItemBinding(@NonNull SwipeRevealLayout rootView, @NonNull ImageButton backButton,
      @NonNull Button btnDownload, @NonNull Button btnFav, @NonNull Button btnShow,
      @NonNull RelativeLayout container, @NonNull ImageView expandLayout,
      @NonNull LinearLayout extraInfo, @NonNull ImageView flagDownloaded,
      @NonNull ImageView flagFavorite, @NonNull ImageView flagMapdnld,
      @NonNull ImageView flagOwner, @NonNull ImageView flagVisible,
      @NonNull RelativeLayout mainItem, @NonNull TextView mapRouteName,
      @NonNull ImageView noImage, @NonNull ProgressBar progress,
      @NonNull RelativeLayout progressContainer, @NonNull TextView routeDistance,
      @NonNull ImageView routeTypeImg, @NonNull SwipeRevealLayout swipeLayout,
      @NonNull ImageView validImage) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnDownload = btnDownload;
    this.btnFav = btnFav;
    this.btnShow = btnShow;
    this.container = container;
    this.expandLayout = expandLayout;
    this.extraInfo = extraInfo;
    this.flagDownloaded = flagDownloaded;
    this.flagFavorite = flagFavorite;
    this.flagMapdnld = flagMapdnld;
    this.flagOwner = flagOwner;
    this.flagVisible = flagVisible;
    this.mainItem = mainItem;
    this.mapRouteName = mapRouteName;
    this.noImage = noImage;
    this.progress = progress;
    this.progressContainer = progressContainer;
    this.routeDistance = routeDistance;
    this.routeTypeImg = routeTypeImg;
    this.swipeLayout = swipeLayout;
    this.validImage = validImage;
  }

  @Override
  @NonNull
  public SwipeRevealLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build LayoutParams from, so the root's
   * layout_ attributes are not applied.
   */
  @NonNull
  public static ListRouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the returned view is the row itself rather than
    // parent. parent is still passed so that the row's layout_ attributes produce matching
    // LayoutParams.
    View root = inflater.inflate(R.layout.list_route_item, parent, false);
    // Attaching only after inflation keeps the layout's own root as the value given to bind. A
    // true attachToParent requires a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRouteItemBinding bind(@NonNull View rootView) {
    // Set before each lookup, so that on a break it still names the view that was not found. Only
    // the first absent id in lookup order is reported: with btn_fav and container both absent, the
    // message names btn_fav.
    int id;
    // Any failed lookup breaks out to the error path below, and only a run with every view found
    // reaches the return.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches the root's descendants rather than the root itself, and gives
      // null when nothing matches; each check tests for that null.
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

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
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

      // Cast instead of looked up, because the search does not match the root view. A root of
      // another type throws ClassCastException here rather than the missing-view error, and id
      // keeps its previous value.
      SwipeRevealLayout swipeLayout = (SwipeRevealLayout) rootView;

      id = R.id.validImage;
      ImageView validImage = ViewBindings.findChildViewById(rootView, id);
      if (validImage == null) {
        break missingId;
      }

      return new ListRouteItemBinding((SwipeRevealLayout) rootView, backButton, btnDownload,
          btnFav, btnShow, container, expandLayout, extraInfo, flagDownloaded, flagFavorite,
          flagMapdnld, flagOwner, flagVisible, mainItem, mapRouteName, noImage, progress,
          progressContainer, routeDistance, routeTypeImg, swipeLayout, validImage);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message ends in a form such as id/back_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
