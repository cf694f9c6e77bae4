/*
 * Holds typed references to the views of the activity_browsefolder layout: a LinearLayout root
 * with a header, back and done controls, and a list. bind finds the four views by id in a fixed
 * order and returns a binding, or throws a NullPointerException naming the first id it could not
 * find. inflate builds the layout and then calls bind.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ActivityBrowsefolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final LinearLayout mapHead;

  @NonNull
  public final ListView rlLvListRoot;

  /**
   * Private, so each instance comes from bind with all four views found.
   */
  private ActivityBrowsefolderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView doneButton, @NonNull LinearLayout mapHead,
      @NonNull ListView rlLvListRoot) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.doneButton = doneButton;
    this.mapHead = mapHead;
    this.rlLvListRoot = rlLvListRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowsefolderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout_ attributes of the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowsefolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root afterwards, so attachToParent true needs a non-null
    // parent or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_browsefolder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBrowsefolderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order of lookups decides which id is reported: if both done_button and rl_lvListRoot
      // are absent, done_button is named.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.done_button;
      // doneButton is typed as a TextView, so a view with this id of an unrelated class fails here
      // with a ClassCastException.
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.map_head;
      LinearLayout mapHead = ViewBindings.findChildViewById(rootView, id);
      if (mapHead == null) {
        break missingId;
      }

      id = R.id.rl_lvListRoot;
      ListView rlLvListRoot = ViewBindings.findChildViewById(rootView, id);
      if (rlLvListRoot == null) {
        break missingId;
      }

      // The cast assumes the top element of the layout is a LinearLayout.
      return new ActivityBrowsefolderBinding((LinearLayout) rootView, backButton, doneButton,
          mapHead, rlLvListRoot);
    }
    // The message names the view as package:id/entry, e.g. "lanmelia.ignrando:id/done_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
