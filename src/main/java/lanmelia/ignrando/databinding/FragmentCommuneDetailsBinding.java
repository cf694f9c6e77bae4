/*
 * Collects typed references to the commune details layout: an ImageButton, several TextViews, a
 * Button, container layouts and three views of the project's own commune info classes. inflate
 * builds the layout resource and hands its root to bind. bind checks each id in a fixed order and
 * takes the root itself as mainItem. It then returns a binding holding everything, or throws
 * naming the first id it could not resolve. The fields are final and are set once by the private
 * constructor.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentCommuneInfoDesc;
import lanmelia.ignrando.fragments.fragmentCommuneInfoPois;
import lanmelia.ignrando.fragments.fragmentCommuneInfoRoutes;

public final class FragmentCommuneDetailsBinding implements ViewBinding {
  /**
   * The same object as mainItem, and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView buttonDescription;

  @NonNull
  public final TextView buttonPois;

  @NonNull
  public final TextView buttonRoutes;

  @NonNull
  public final Button flagFavorite;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * These three are found by id in the view tree like any other child. findChildViewById only
   * returns View types, so these classes are View subclasses.
   */
  @NonNull
  public final fragmentCommuneInfoDesc fragmentContainerDesc;

  @NonNull
  public final fragmentCommuneInfoPois fragmentContainerPois;

  @NonNull
  public final fragmentCommuneInfoRoutes fragmentContainerRoutes;

  /**
   * The root itself, not a child, so it equals getRoot().
   */
  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final RelativeLayout mainItemFrame;

  @NonNull
  public final LinearLayout routeDescriptionHeader;

  @NonNull
  public final LinearLayout routeDescriptionLL;

  @NonNull
  public final TextView routetitle;

  @NonNull
  public final RelativeLayout tabContainer;

  @NonNull
  public final LinearLayout tabHeaderLL;

  /**
   * Called only from bind once every lookup has succeeded, so each argument is non-null.
   */
  private FragmentCommuneDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView buttonDescription,
      @NonNull TextView buttonPois, @NonNull TextView buttonRoutes, @NonNull Button flagFavorite,
      @NonNull FrameLayout fragmentContainer,
      @NonNull fragmentCommuneInfoDesc fragmentContainerDesc,
      @NonNull fragmentCommuneInfoPois fragmentContainerPois,
      @NonNull fragmentCommuneInfoRoutes fragmentContainerRoutes, @NonNull RelativeLayout mainItem,
      @NonNull RelativeLayout mainItemFrame, @NonNull LinearLayout routeDescriptionHeader,
      @NonNull LinearLayout routeDescriptionLL, @NonNull TextView routetitle,
      @NonNull RelativeLayout tabContainer, @NonNull LinearLayout tabHeaderLL) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.buttonDescription = buttonDescription;
    this.buttonPois = buttonPois;
    this.buttonRoutes = buttonRoutes;
    this.flagFavorite = flagFavorite;
    this.fragmentContainer = fragmentContainer;
    this.fragmentContainerDesc = fragmentContainerDesc;
    this.fragmentContainerPois = fragmentContainerPois;
    this.fragmentContainerRoutes = fragmentContainerRoutes;
    this.mainItem = mainItem;
    this.mainItemFrame = mainItemFrame;
    this.routeDescriptionHeader = routeDescriptionHeader;
    this.routeDescriptionLL = routeDescriptionLL;
    this.routetitle = routetitle;
    this.tabContainer = tabContainer;
    this.tabHeaderLL = tabHeaderLL;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommuneDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller must add getRoot() to a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommuneDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only to build layout params for the root. Attaching is done by addView, so
    // the inflated view is returned rather than the parent. A true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_commune_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommuneDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each id is assigned before its lookup, so a break leaves id naming the missing view. Lookups
    // after it are skipped, and only one missing view is ever reported.
    missingId: {
      id = R.id.back_button;
      // findChildViewById searches below rootView, not rootView itself. The result is cast to
      // ImageButton at this assignment, so a differently typed view with this id throws
      // ClassCastException.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_description;
      TextView buttonDescription = ViewBindings.findChildViewById(rootView, id);
      if (buttonDescription == null) {
        break missingId;
      }

      id = R.id.button_pois;
      TextView buttonPois = ViewBindings.findChildViewById(rootView, id);
      if (buttonPois == null) {
        break missingId;
      }

      id = R.id.button_routes;
      TextView buttonRoutes = ViewBindings.findChildViewById(rootView, id);
      if (buttonRoutes == null) {
        break missingId;
      }

      id = R.id.flag_favorite;
      Button flagFavorite = ViewBindings.findChildViewById(rootView, id);
      if (flagFavorite == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_containerDesc;
      // Resolved like a plain view. If a view with this id exists but is not a
      // fragmentCommuneInfoDesc, the cast at this assignment throws ClassCastException.
      fragmentCommuneInfoDesc fragmentContainerDesc = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerDesc == null) {
        break missingId;
      }

      id = R.id.fragment_containerPois;
      fragmentCommuneInfoPois fragmentContainerPois = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerPois == null) {
        break missingId;
      }

      id = R.id.fragment_containerRoutes;
      fragmentCommuneInfoRoutes fragmentContainerRoutes = ViewBindings
          .findChildViewById(rootView, id);
      if (fragmentContainerRoutes == null) {
        break missingId;
      }

      // Taken by casting the root instead of by lookup. A root that is not a RelativeLayout throws
      // ClassCastException here, before the remaining ids are checked.
      RelativeLayout mainItem = (RelativeLayout) rootView;

      id = R.id.main_item_frame;
      RelativeLayout mainItemFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainItemFrame == null) {
        break missingId;
      }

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

      id = R.id.tabContainer;
      RelativeLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tabHeaderLL;
      LinearLayout tabHeaderLL = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaderLL == null) {
        break missingId;
      }

      // Reached only when all fifteen child lookups have succeeded. The root is cast a second time
      // for the rootView field.
      return new FragmentCommuneDetailsBinding((RelativeLayout) rootView, backButton,
          buttonDescription, buttonPois, buttonRoutes, flagFavorite, fragmentContainer,
          fragmentContainerDesc, fragmentContainerPois, fragmentContainerRoutes, mainItem,
          mainItemFrame, routeDescriptionHeader, routeDescriptionLL, routetitle, tabContainer,
          tabHeaderLL);
    }
    // For example, if route_descriptionLL is absent, the first eleven lookups and the root cast
    // pass, and id holds R.id.route_descriptionLL. The message then ends with the app package
    // followed by :id/route_descriptionLL.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding is never built on this path, so no partly filled instance escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
