/*
 * Gives typed access to the dialog_rating layout: a title, two message texts, like and dislike
 * images, a do-not-show checkbox and a back button. inflate creates the tree, and bind finds the
 * seven children in field order, returning a binding with every field set or throwing on the first
 * one absent.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogRatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * Like and dislike are ImageViews rather than Buttons, so only View-level methods such as click
   * listeners apply to them.
   */
  @NonNull
  public final ImageView btnDislike;

  @NonNull
  public final ImageView btnLike;

  @NonNull
  public final CheckBox doNotShowAgain;

  @NonNull
  public final TextView msgText;

  /**
   * A second, separate text view; msgText and msgText2 have distinct ids and are checked one after
   * the other.
   */
  @NonNull
  public final TextView msgText2;

  @NonNull
  public final TextView title;

  private DialogRatingBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageView btnDislike, @NonNull ImageView btnLike,
      @NonNull CheckBox doNotShowAgain, @NonNull TextView msgText, @NonNull TextView msgText2,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
    this.doNotShowAgain = doNotShowAgain;
    this.msgText = msgText;
    this.msgText2 = msgText2;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself, which bind needs; the parent, if any,
    // only lends layout parameters.
    View root = inflater.inflate(R.layout.dialog_rating, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRatingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_dislike;
      ImageView btnDislike = ViewBindings.findChildViewById(rootView, id);
      if (btnDislike == null) {
        break missingId;
      }

      id = R.id.btn_like;
      ImageView btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.do_not_show_again;
      CheckBox doNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (doNotShowAgain == null) {
        break missingId;
      }

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.msgText2;
      TextView msgText2 = ViewBindings.findChildViewById(rootView, id);
      if (msgText2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All seven lookups succeeded; the cast requires the root to be a LinearLayout.
      return new DialogRatingBinding((LinearLayout) rootView, backButton, btnDislike, btnLike,
          doNotShowAgain, msgText, msgText2, title);
    }
    // With msgText2 missing, for instance, msgText has already been found and the message ends in
    // id/msgText2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
