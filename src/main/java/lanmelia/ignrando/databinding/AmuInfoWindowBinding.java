/*
 * Binds the amu_info_window layout, a LinearLayout root with one TextView, so callers get the
 * window field without doing their own lookup.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class AmuInfoWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView window;

  private AmuInfoWindowBinding(@NonNull LinearLayout rootView, @NonNull TextView window) {
    this.rootView = rootView;
    this.window = window;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AmuInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AmuInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.amu_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AmuInfoWindowBinding bind(@NonNull View rootView) {
    // With only one view to find, the id is used directly instead of going through a labeled
    // block, and a missing window raises NullPointerException with its resource name.
    TextView window = ViewBindings.findChildViewById(rootView, R.id.window);
    if (window == null) {
      String missingId = rootView.getResources().getResourceName(R.id.window);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // A root other than a LinearLayout fails this cast with ClassCastException, after the window
    // lookup has already succeeded.
    return new AmuInfoWindowBinding((LinearLayout) rootView, window);
  }
}
