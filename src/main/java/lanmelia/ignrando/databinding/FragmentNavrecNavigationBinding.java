/*
 * Gives typed access to the nine child views of the fragment_navrec_navigation layout, one of
 * which is a GraphView from the jjoe64 graphview library. inflate loads the layout and calls bind,
 * which finds each view by ID in a fixed order and, once all nine are found, passes them with the
 * root to the private constructor. The first ID that cannot be found ends the search and is named
 * in a NullPointerException. The root is cast to RelativeLayout only when the result is built.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jjoe64.graphview.GraphView;

import lanmelia.ignrando.R;

/**
 * The binding holds references only, and nothing here listens to or updates the views.
 */
public final class FragmentNavrecNavigationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addButton;

  /**
   * backButton is declared as a TextView, so this layout's back_button must be a TextView or a
   * subclass. FragmentPartageInfoBinding and FragmentPoiDetailsBinding bind the same ID name as an
   * ImageButton, each against its own layout.
   */
  @NonNull
  public final TextView backButton;

  @NonNull
  public final ImageView btnMuteSound;

  /**
   * The recording binding also binds an ID named graph, but it resolves that ID against its own
   * layout, not this one.
   */
  @NonNull
  public final GraphView graph;

  @NonNull
  public final LinearLayout llAwayFromRoute;

  @NonNull
  public final TextView routeDescription;

  @NonNull
  public final TextView routeDistance;

  @NonNull
  public final LinearLayout routeInfoLl;

  @NonNull
  public final TextView showRouteDescription;

  /**
   * Stores the views that bind found, with no null checks here because bind has already guaranteed
   * them.
   */
  private FragmentNavrecNavigationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton addButton, @NonNull TextView backButton,
      @NonNull ImageView btnMuteSound, @NonNull GraphView graph,
      @NonNull LinearLayout llAwayFromRoute, @NonNull TextView routeDescription,
      @NonNull TextView routeDistance, @NonNull LinearLayout routeInfoLl,
      @NonNull TextView showRouteDescription) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.backButton = backButton;
    this.btnMuteSound = btnMuteSound;
    this.graph = graph;
    this.llAwayFromRoute = llAwayFromRoute;
    this.routeDescription = routeDescription;
    this.routeDistance = routeDistance;
    this.routeInfoLl = routeInfoLl;
    this.showRouteDescription = showRouteDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavrecNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent calls addView on parent, so it needs a non-null parent. Otherwise the
   * parent serves only to give the root its layout parameters.
   */
  @NonNull
  public static FragmentNavrecNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_navrec_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * There is no mainItem field here. The root is cast to RelativeLayout only in the final
   * constructor call, after all nine lookups pass, so a root of another type fails there with
   * ClassCastException.
   */
  @NonNull
  public static FragmentNavrecNavigationBinding bind(@NonNull View rootView) {
    // Tracks the ID currently being looked up so that the code after the labelled block can name
    // it.
    int id;
    missingId: {
      id = R.id.add_button;
      ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btnMuteSound;
      ImageView btnMuteSound = ViewBindings.findChildViewById(rootView, id);
      if (btnMuteSound == null) {
        break missingId;
      }

      id = R.id.graph;
      GraphView graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      id = R.id.ll_away_from_route;
      LinearLayout llAwayFromRoute = ViewBindings.findChildViewById(rootView, id);
      if (llAwayFromRoute == null) {
        break missingId;
      }

      id = R.id.route_description;
      TextView routeDescription = ViewBindings.findChildViewById(rootView, id);
      if (routeDescription == null) {
        break missingId;
      }

      id = R.id.routeDistance;
      TextView routeDistance = ViewBindings.findChildViewById(rootView, id);
      if (routeDistance == null) {
        break missingId;
      }

      id = R.id.route_info_ll;
      LinearLayout routeInfoLl = ViewBindings.findChildViewById(rootView, id);
      if (routeInfoLl == null) {
        break missingId;
      }

      id = R.id.showRouteDescription;
      TextView showRouteDescription = ViewBindings.findChildViewById(rootView, id);
      if (showRouteDescription == null) {
        break missingId;
      }

      // All nine views exist at this point, and they are passed in field order.
      return new FragmentNavrecNavigationBinding((RelativeLayout) rootView, addButton, backButton,
          btnMuteSound, graph, llAwayFromRoute, routeDescription, routeDistance, routeInfoLl,
          showRouteDescription);
    }
    // Raised as NullPointerException with the resource name, for example "Missing required view
    // with ID: lanmelia.ignrando:id/graph".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
