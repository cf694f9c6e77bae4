/*
 * Binds one row layout with a LinearLayout root to typed references for three children: a check
 * box, an image and a text view. Creation goes through inflate or directly through bind. bind
 * finds the children in order and throws NullPointerException with the resource name of the first
 * missing one.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListDataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView name;

  /**
   * Private; the only caller is bind, so every field is non-null once an instance exists.
   */
  private ListDataItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull ImageView image, @NonNull TextView name) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.image = image;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout parameters here; adding to it happens next, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.list_data_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListDataItemBinding bind(@NonNull View rootView) {
    // Tracks which ID is being looked up, so when the labeled block is left early it names the
    // missing child; for example, a row lacking only name leaves id at R.id.name.
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a LinearLayout.
      return new ListDataItemBinding((LinearLayout) rootView, checkbox, image, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
