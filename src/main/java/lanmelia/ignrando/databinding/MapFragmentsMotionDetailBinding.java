/*
 * Binds the map_fragments_motion_detail layout to typed fields: a commune view, a route-details
 * view and a drag ImageView, found under their ids inside a LinearLayout root. The inflate
 * overloads build the tree and pass it to bind, which checks the three ids in order. It then
 * either builds the immutable binding or throws an exception naming the first absent id.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentCommuneInfo;
import lanmelia.ignrando.fragments.fragmentRouteInfo;

@SuppressWarnings("ALL")
public final class MapFragmentsMotionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final fragmentCommuneInfo fragmentCommune;

  @NonNull
  public final fragmentRouteInfo fragmentRouteDetailsFrag;

  @NonNull
  public final ImageView ivDragStep;

  private MapFragmentsMotionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull fragmentCommuneInfo fragmentCommune,
      @NonNull fragmentRouteInfo fragmentRouteDetailsFrag, @NonNull ImageView ivDragStep) {
    this.rootView = rootView;
    this.fragmentCommune = fragmentCommune;
    this.fragmentRouteDetailsFrag = fragmentRouteDetailsFrag;
    this.ivDragStep = ivDragStep;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapFragmentsMotionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapFragmentsMotionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView afterwards, so the method returns a binding around the
    // inflated root and not the parent. A true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.map_fragments_motion_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFragmentsMotionDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_commune;
      fragmentCommuneInfo fragmentCommune = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCommune == null) {
        break missingId;
      }

      id = R.id.fragment_routeDetailsFrag;
      fragmentRouteInfo fragmentRouteDetailsFrag = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRouteDetailsFrag == null) {
        break missingId;
      }

      // The same iv_drag_step id is also looked up by MapFragmentsMotionBinding. The lookup is
      // scoped to this rootView, so each binding gets the handle from its own tree.
      id = R.id.iv_drag_step;
      ImageView ivDragStep = ViewBindings.findChildViewById(rootView, id);
      if (ivDragStep == null) {
        break missingId;
      }

      return new MapFragmentsMotionDetailBinding((LinearLayout) rootView, fragmentCommune,
          fragmentRouteDetailsFrag, ivDragStep);
    }
    // id still holds the value set just before the failed lookup, so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
