/*
 * Binds the list_slideshow_item layout, which is a FrameLayout wrapping a single PhotoView named
 * image. inflate builds the layout and calls bind, which finds the image or throws with its
 * resource name.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import lanmelia.ignrando.R;

public final class ListSlideshowItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView image;

  private ListSlideshowItemBinding(@NonNull FrameLayout rootView, @NonNull PhotoView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSlideshowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so that the FrameLayout is returned; it is added to parent afterwards only
   * when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ListSlideshowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_slideshow_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSlideshowItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is searched for below the root, so the root FrameLayout itself cannot match this
      // id.
      id = R.id.image;
      PhotoView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ListSlideshowItemBinding((FrameLayout) rootView, image);
    }
    // Reached only when the image is absent; id then always holds R.id.image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
