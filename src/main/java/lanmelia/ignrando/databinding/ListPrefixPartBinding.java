/*
 * Binds the list_prefix_part layout. inflate builds the tree, and bind finds its spinner and text
 * children by id. bind returns a binding only when both children exist; otherwise it throws,
 * naming the first one missing. The root must be a LinearLayout.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListPrefixPartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner spinnerRoutePrefixName;

  @NonNull
  public final TextView text;

  /**
   * Private, so only bind creates instances, and only after both children were found.
   */
  private ListPrefixPartBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner spinnerRoutePrefixName, @NonNull TextView text) {
    this.rootView = rootView;
    this.spinnerRoutePrefixName = spinnerRoutePrefixName;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPrefixPartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPrefixPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching happens below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_prefix_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPrefixPartBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // The spinner is looked up first, so if both children are missing, the message names
    // spinner_route_prefix_name and the text lookup never runs.
    missingId: {
      id = R.id.spinner_route_prefix_name;
      Spinner spinnerRoutePrefixName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRoutePrefixName == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The LinearLayout cast follows the child lookups, so a root of another class fails with
      // ClassCastException, not the missing-view error.
      return new ListPrefixPartBinding((LinearLayout) rootView, spinnerRoutePrefixName, text);
    }
    // Reached only by a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
