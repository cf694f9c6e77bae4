/*
 * Holds typed references to the two child views of the list_poi_info_activities layout, a TextView
 * and an ImageView under a LinearLayout root. inflate builds the layout and passes its root to
 * bind, which looks up both ids and constructs an instance only if both are present.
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

public final class ListPoiInfoActivitiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView difficultyLevel;

  @NonNull
  public final ImageView image;

  private ListPoiInfoActivitiesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView difficultyLevel, @NonNull ImageView image) {
    this.rootView = rootView;
    this.difficultyLevel = difficultyLevel;
    this.image = image;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPoiInfoActivitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the item root, not the parent, comes back; addView then attaches
   * it when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ListPoiInfoActivitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_poi_info_activities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * difficultyLevel is looked up first, so when both views are missing the message names
   * difficultyLevel; a root that is not a LinearLayout raises ClassCastException at the
   * constructor call.
   */
  @NonNull
  public static ListPoiInfoActivitiesBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id set for the error message.
    int id;
    missingId: {
      id = R.id.difficultyLevel;
      TextView difficultyLevel = ViewBindings.findChildViewById(rootView, id);
      if (difficultyLevel == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new ListPoiInfoActivitiesBinding((LinearLayout) rootView, difficultyLevel, image);
    }
    // Only reached through a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
