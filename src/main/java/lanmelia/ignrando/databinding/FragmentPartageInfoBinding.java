/*
 * Binds the fragment_partage_info layout: nine views found by ID, plus the root itself stored as
 * mainItem. inflate loads the layout and hands its root to bind. bind looks the views up in a
 * fixed order and calls the private constructor only if every one is found. An absent ID stops the
 * lookups at once and is reported by its resource name in a NullPointerException. Each call to
 * bind builds a new object, and instances share no state.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * A holder of final view references. Setting text or listeners on these views is left to callers.
 */
public final class FragmentPartageInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * back_button resolves to an ImageButton in this layout, while the navigation binding types the
   * same ID name as a TextView, so the two fields are not interchangeable.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView clientName;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView lastPosition;

  /**
   * This is an alias of the root, set in bind by a cast rather than by a lookup.
   */
  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final LinearLayout routeDescriptionLL;

  @NonNull
  public final TextView startAvon;

  @NonNull
  public final ImageView startDirections;

  @NonNull
  public final TextView startLocation;

  @NonNull
  public final TextView status;

  /**
   * Stores bind's results unchecked. Being private, it cannot be reached with nulls from outside
   * this class.
   */
  private FragmentPartageInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView clientName, @NonNull TextView email,
      @NonNull TextView lastPosition, @NonNull RelativeLayout mainItem,
      @NonNull LinearLayout routeDescriptionLL, @NonNull TextView startAvon,
      @NonNull ImageView startDirections, @NonNull TextView startLocation,
      @NonNull TextView status) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clientName = clientName;
    this.email = email;
    this.lastPosition = lastPosition;
    this.mainItem = mainItem;
    this.routeDescriptionLL = routeDescriptionLL;
    this.startAvon = startAvon;
    this.startDirections = startDirections;
    this.startLocation = startLocation;
    this.status = status;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPartageInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent calls addView on parent, so it needs a non-null parent. With false, the
   * parent only supplies layout parameters.
   */
  @NonNull
  public static FragmentPartageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_partage_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPartageInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // back_button is tried first, so a layout missing several views reports back_button whenever
      // it is among them.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clientName;
      TextView clientName = ViewBindings.findChildViewById(rootView, id);
      if (clientName == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.last_position;
      TextView lastPosition = ViewBindings.findChildViewById(rootView, id);
      if (lastPosition == null) {
        break missingId;
      }

      // The root cast sits between the last_position and route_descriptionLL lookups. A wrong root
      // type with the first four views present throws ClassCastException here, while a missing
      // earlier view is reported first.
      RelativeLayout mainItem = (RelativeLayout) rootView;

      id = R.id.route_descriptionLL;
      LinearLayout routeDescriptionLL = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionLL == null) {
        break missingId;
      }

      id = R.id.start_avon;
      TextView startAvon = ViewBindings.findChildViewById(rootView, id);
      if (startAvon == null) {
        break missingId;
      }

      id = R.id.start_directions;
      ImageView startDirections = ViewBindings.findChildViewById(rootView, id);
      if (startDirections == null) {
        break missingId;
      }

      id = R.id.start_location;
      TextView startLocation = ViewBindings.findChildViewById(rootView, id);
      if (startLocation == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      return new FragmentPartageInfoBinding((RelativeLayout) rootView, backButton, clientName,
          email, lastPosition, mainItem, routeDescriptionLL, startAvon, startDirections,
          startLocation, status);
    }
    // Example: a layout lacking only start_location gets through seven successful lookups, then
    // leaves id at start_location, so the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
