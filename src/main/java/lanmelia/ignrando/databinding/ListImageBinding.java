/*
 * Binds a layout rooted in a LinearLayout to a single image view, exposing the root twice: as
 * rootView through getRoot and as the public field RelativeLayout1. inflate creates the tree and
 * calls bind, which throws NullPointerException if the image child is absent.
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

public final class ListImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout RelativeLayout1;

  @NonNull
  public final ImageView image;

  private ListImageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout RelativeLayout1,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; the parent, if any, only supplies layout parameters for the
    // root.
    View root = inflater.inflate(R.layout.list_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root itself, since the child search skips the root; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout RelativeLayout1 = (LinearLayout) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ListImageBinding((LinearLayout) rootView, RelativeLayout1, image);
    }
    // Only one lookup exists, so this always names R.id.image when reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
