/*
 * Wraps one inflated row layout whose root is a LinearLayout, exposing the root under two fields
 * plus three child views found by ID. Both inflate methods end in bind, which performs the lookups
 * and throws NullPointerException naming the first absent child.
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

public final class ListCompletionResultItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind assigns both from the one root view.
   */
  @NonNull
  public final LinearLayout RelativeLayout1;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final TextView resultTextSecondary;

  private ListCompletionResultItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout RelativeLayout1, @NonNull ImageView image,
      @NonNull TextView resultText, @NonNull TextView resultTextSecondary) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.image = image;
    this.resultText = resultText;
    this.resultTextSecondary = resultTextSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListCompletionResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListCompletionResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent supplies only layout parameters; the attach step below
    // is optional and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_completion_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListCompletionResultItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast rather than searched for because findChildViewById looks only among the
      // root's descendants, never at the root itself.
      LinearLayout RelativeLayout1 = (LinearLayout) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.result_text;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      // Lookups run in this order, so if both text views are absent the message names result_text,
      // the earlier one.
      id = R.id.result_text_secondary;
      TextView resultTextSecondary = ViewBindings.findChildViewById(rootView, id);
      if (resultTextSecondary == null) {
        break missingId;
      }

      return new ListCompletionResultItemBinding((LinearLayout) rootView, RelativeLayout1, image,
          resultText, resultTextSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
