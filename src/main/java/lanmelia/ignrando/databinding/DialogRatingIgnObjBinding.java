/*
 * Gives typed access to the dialog_rating_ign_obj layout: a back button, a title, a rating bar and
 * a submit button. inflate builds the tree, and bind finds the four children in field order, then
 * wraps them with the LinearLayout root or throws naming the first missing one.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogRatingIgnObjBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * A RatingBar field, so callers read and set the score through that widget's own methods.
   */
  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final Button submit;

  @NonNull
  public final TextView title;

  /**
   * Private, so every instance comes from bind with all four views present.
   */
  private DialogRatingIgnObjBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull RatingBar ratingBar, @NonNull Button submit,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.ratingBar = ratingBar;
    this.submit = submit;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRatingIgnObjBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is neither sized by a container's layout parameters nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRatingIgnObjBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning the layout root; the attach below runs only when asked and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_rating_ign_obj, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRatingIgnObjBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Reached only when back_button was found; a missing ratingBar leaves this id for the error.
      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogRatingIgnObjBinding((LinearLayout) rootView, backButton, ratingBar, submit,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
