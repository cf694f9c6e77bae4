/*
 * Gives callers typed references to the views of the rescue point info popup: the close button and
 * the text fields for title, description, location, signalling type, latitude, longitude and
 * contact. bind finds each of these under the given root by id. Any one that is absent ends the
 * lookup at once with a NullPointerException naming its id. When all are found, they go to the
 * private constructor together with the root.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Binding for fragment_prs_info: a rescue point's number, description, place, signalling, coordinates and contact.
 */
public final class FragmentPrsInfoBinding implements ViewBinding {
  /**
   * The popup's RelativeLayout root, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Close button of the popup; this class only exposes it, and callers attach its listener.
   */
  @NonNull
  public final ImageButton closePopup;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView latitude;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView longitude;

  @NonNull
  public final TextView signalingType;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so every instance is built by bind with all views already found.
   */
  private FragmentPrsInfoBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton closePopup,
      @NonNull TextView contact, @NonNull TextView description, @NonNull TextView latitude,
      @NonNull TextView location, @NonNull TextView longitude, @NonNull TextView signalingType,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closePopup = closePopup;
    this.contact = contact;
    this.description = description;
    this.latitude = latitude;
    this.location = location;
    this.longitude = longitude;
    this.signalingType = signalingType;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and without attaching.
   */
  @NonNull
  public static FragmentPrsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root. A true attachToParent then
    // adds it to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.fragment_prs_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in a fixed order, so when several views are absent only the first in that
   * order is reported.
   */
  @NonNull
  public static FragmentPrsInfoBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that the exception below names the view whose lookup failed.
    int id;
    missingId: {
      id = R.id.close_popup;
      ImageButton closePopup = ViewBindings.findChildViewById(rootView, id);
      if (closePopup == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.latitude;
      TextView latitude = ViewBindings.findChildViewById(rootView, id);
      if (latitude == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.longitude;
      TextView longitude = ViewBindings.findChildViewById(rootView, id);
      if (longitude == null) {
        break missingId;
      }

      id = R.id.signaling_type;
      TextView signalingType = ViewBindings.findChildViewById(rootView, id);
      if (signalingType == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast, so bind accepts only a tree whose root is a RelativeLayout.
      return new FragmentPrsInfoBinding((RelativeLayout) rootView, closePopup, contact, description,
          latitude, location, longitude, signalingType, titleText);
    }
    // Runs only when a lookup breaks out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
