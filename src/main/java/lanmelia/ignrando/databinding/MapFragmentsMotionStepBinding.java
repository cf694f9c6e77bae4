/*
 * Binds the map_fragments_motion_step layout: a LinearLayout root holding a navigation view and a
 * drag ImageView, each looked up by id. Both inflate overloads end in bind, which validates the
 * two views in order. It builds the binding only when both exist and otherwise throws with the
 * resource name of the absent id.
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
import lanmelia.ignrando.fragments.fragmentNavRec;

@SuppressWarnings("ALL")
public final class MapFragmentsMotionStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final fragmentNavRec fragmentNavigationFrag;

  @NonNull
  public final ImageView ivNavDragStep;

  /**
   * Private so that bindings come only from bind, which guarantees both children are non-null.
   */
  private MapFragmentsMotionStepBinding(@NonNull LinearLayout rootView,
      @NonNull fragmentNavRec fragmentNavigationFrag, @NonNull ImageView ivNavDragStep) {
    this.rootView = rootView;
    this.fragmentNavigationFrag = fragmentNavigationFrag;
    this.ivNavDragStep = ivNavDragStep;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapFragmentsMotionStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapFragmentsMotionStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the root take layout params from the
    // parent; the optional addView then places it as the parent's last child.
    View root = inflater.inflate(R.layout.map_fragments_motion_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFragmentsMotionStepBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_navigationFrag;
      fragmentNavRec fragmentNavigationFrag = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNavigationFrag == null) {
        break missingId;
      }

      // Uses iv_nav_drag_step, a different id from the iv_drag_step looked up by the other two
      // motion bindings.
      id = R.id.iv_nav_drag_step;
      ImageView ivNavDragStep = ViewBindings.findChildViewById(rootView, id);
      if (ivNavDragStep == null) {
        break missingId;
      }

      return new MapFragmentsMotionStepBinding((LinearLayout) rootView, fragmentNavigationFrag,
          ivNavDragStep);
    }
    // Reached only through a break, with id left at the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
