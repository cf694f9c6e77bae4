/*
 * Binds the list_route_info_categ_dif layout, whose LinearLayout root holds two text views and an
 * image. inflate creates the tree and passes it to bind. bind searches for difficultyLevel, image
 * and type_time in that order and builds the binding only if all three are present. Otherwise it
 * throws a NullPointerException naming the first id it could not find.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListRouteInfoCategDifBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView difficultyLevel;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView typeTime;

  /**
   * Only bind calls this, so each argument is known to be non-null.
   */
  private ListRouteInfoCategDifBinding(@NonNull LinearLayout rootView,
      @NonNull TextView difficultyLevel, @NonNull ImageView image, @NonNull TextView typeTime) {
    this.rootView = rootView;
    this.difficultyLevel = difficultyLevel;
    this.image = image;
    this.typeTime = typeTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRouteInfoCategDifBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRouteInfoCategDifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used for the root's layout params; the view is attached only by the
    // explicit addView below.
    View root = inflater.inflate(R.layout.list_route_info_categ_dif, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRouteInfoCategDifBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // Example: if difficultyLevel is found but image is not, the break leaves id as R.id.image, so
    // the message names image and type_time is never searched.
    missingId: {
      id = R.id.difficultyLevel;
      TextView difficultyLevel = ViewBindings.findChildViewById(rootView, id);
      if (difficultyLevel == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.type_time;
      TextView typeTime = ViewBindings.findChildViewById(rootView, id);
      if (typeTime == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed; a root that is not a LinearLayout
      // gives ClassCastException.
      return new ListRouteInfoCategDifBinding((LinearLayout) rootView, difficultyLevel, image,
          typeTime);
    }
    // Resolves the failed id to its package-qualified resource name so the error says which child
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
