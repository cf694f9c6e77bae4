/*
 * Inflates or wraps dialog_top25options and exposes its LinearLayout root, two TextViews and two
 * RadioButtons as non-null fields. The inflate overloads pass the inflated root to bind. bind
 * checks the four ids in order and builds the object only when all are present; otherwise it
 * throws a NullPointerException with the missing id's name.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogTop25optionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * Each radio button is bound on its own; this class neither groups them nor tracks which one is
   * checked.
   */
  @NonNull
  public final RadioButton satImages;

  @NonNull
  public final TextView title;

  @NonNull
  public final RadioButton top25;

  private DialogTop25optionsBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
      @NonNull RadioButton satImages, @NonNull TextView title, @NonNull RadioButton top25) {
    this.rootView = rootView;
    this.message = message;
    this.satImages = satImages;
    this.title = title;
    this.top25 = top25;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTop25optionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTop25optionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets it shape the root's layout params. parent must be
    // non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_top25options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTop25optionsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.satImages;
      RadioButton satImages = ViewBindings.findChildViewById(rootView, id);
      if (satImages == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top25;
      RadioButton top25 = ViewBindings.findChildViewById(rootView, id);
      if (top25 == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new DialogTop25optionsBinding((LinearLayout) rootView, message, satImages, title,
          top25);
    }
    // Example: if satImages is missing, message was already found and id holds R.id.satImages, so
    // the message ends in lanmelia.ignrando:id/satImages.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
