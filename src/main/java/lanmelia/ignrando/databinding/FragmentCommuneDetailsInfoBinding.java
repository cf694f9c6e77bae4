/*
 * Binds the views of the fragment_commune_details_info layout, whose root is a NestedScrollView
 * holding commune address, description, email and phone texts with their labels, a commune image,
 * two flag icons with their texts and a LinearLayout. Both inflate methods end in bind, and
 * callers with a root they have already inflated can call bind directly. bind looks up each child
 * by id in a fixed order and throws on the first one it cannot find. Because the constructor is
 * private and only bind calls it, every instance holds fifteen non-null public views.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * ViewBinding class for layout/fragment_commune_details_info.xml
 */
public final class FragmentCommuneDetailsInfoBinding implements ViewBinding {
  /**
   * Same object as mainItem; kept private and exposed through getRoot to meet the ViewBinding
   * contract.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView communeAddress;

  @NonNull
  public final TextView communeAddressLabel;

  @NonNull
  public final TextView communeDescription;

  @NonNull
  public final TextView communeDescriptionLabel;

  @NonNull
  public final TextView communeEmail;

  @NonNull
  public final TextView communeEmailLabel;

  @NonNull
  public final ImageView communeImage;

  @NonNull
  public final TextView communeTel;

  @NonNull
  public final TextView communeTelLabel;

  @NonNull
  public final ImageView flagLocation;

  @NonNull
  public final ImageView flagPublic;

  /**
   * Not a looked-up child but the root itself, cast in bind, so it is identical to what getRoot
   * returns.
   */
  @NonNull
  public final NestedScrollView mainItem;

  @NonNull
  public final LinearLayout routeDescriptionLL;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtPublic;

  /**
   * Reached only from bind, after every lookup has returned a non-null view.
   */
  private FragmentCommuneDetailsInfoBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView communeAddress, @NonNull TextView communeAddressLabel,
      @NonNull TextView communeDescription, @NonNull TextView communeDescriptionLabel,
      @NonNull TextView communeEmail, @NonNull TextView communeEmailLabel,
      @NonNull ImageView communeImage, @NonNull TextView communeTel,
      @NonNull TextView communeTelLabel, @NonNull ImageView flagLocation,
      @NonNull ImageView flagPublic, @NonNull NestedScrollView mainItem,
      @NonNull LinearLayout routeDescriptionLL, @NonNull TextView txtLocation,
      @NonNull TextView txtPublic) {
    this.rootView = rootView;
    this.communeAddress = communeAddress;
    this.communeAddressLabel = communeAddressLabel;
    this.communeDescription = communeDescription;
    this.communeDescriptionLabel = communeDescriptionLabel;
    this.communeEmail = communeEmail;
    this.communeEmailLabel = communeEmailLabel;
    this.communeImage = communeImage;
    this.communeTel = communeTel;
    this.communeTelLabel = communeTelLabel;
    this.flagLocation = flagLocation;
    this.flagPublic = flagPublic;
    this.mainItem = mainItem;
    this.routeDescriptionLL = routeDescriptionLL;
    this.txtLocation = txtLocation;
    this.txtPublic = txtPublic;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommuneDetailsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater builds no layout params from a parent for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommuneDetailsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root for that container, while false keeps the
    // inflater from attaching it; attaching is done by addView below, so bind receives the same
    // root object either way.
    View root = inflater.inflate(R.layout.fragment_commune_details_info, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here, before bind runs,
      // so callers pass a parent whenever they ask for attachment.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommuneDetailsInfoBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // id is set before each lookup, so when a lookup breaks out, id still names the view that was
    // missing; lookups stop at the first gap, so when several views are missing only the earliest
    // in this order is reported.
    missingId: {
      id = R.id.commune_address;
      // findChildViewById searches only below rootView and returns null when rootView is not a
      // ViewGroup, so a non-container root already fails here with commune_address reported.
      TextView communeAddress = ViewBindings.findChildViewById(rootView, id);
      if (communeAddress == null) {
        break missingId;
      }

      id = R.id.commune_address_label;
      TextView communeAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (communeAddressLabel == null) {
        break missingId;
      }

      id = R.id.commune_description;
      TextView communeDescription = ViewBindings.findChildViewById(rootView, id);
      if (communeDescription == null) {
        break missingId;
      }

      id = R.id.commune_description_label;
      TextView communeDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (communeDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.commune_email;
      TextView communeEmail = ViewBindings.findChildViewById(rootView, id);
      if (communeEmail == null) {
        break missingId;
      }

      id = R.id.commune_email_label;
      TextView communeEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (communeEmailLabel == null) {
        break missingId;
      }

      id = R.id.commune_image;
      ImageView communeImage = ViewBindings.findChildViewById(rootView, id);
      if (communeImage == null) {
        break missingId;
      }

      id = R.id.commune_tel;
      TextView communeTel = ViewBindings.findChildViewById(rootView, id);
      if (communeTel == null) {
        break missingId;
      }

      id = R.id.commune_tel_label;
      TextView communeTelLabel = ViewBindings.findChildViewById(rootView, id);
      if (communeTelLabel == null) {
        break missingId;
      }

      id = R.id.flag_location;
      ImageView flagLocation = ViewBindings.findChildViewById(rootView, id);
      if (flagLocation == null) {
        break missingId;
      }

      id = R.id.flag_public;
      ImageView flagPublic = ViewBindings.findChildViewById(rootView, id);
      if (flagPublic == null) {
        break missingId;
      }

      // Taken by cast because the root is not among the children searched; a container root of
      // another type throws ClassCastException here rather than the missing-view exception.
      NestedScrollView mainItem = (NestedScrollView) rootView;

      id = R.id.route_descriptionLL;
      LinearLayout routeDescriptionLL = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionLL == null) {
        break missingId;
      }

      id = R.id.txt_location;
      TextView txtLocation = ViewBindings.findChildViewById(rootView, id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txt_public;
      TextView txtPublic = ViewBindings.findChildViewById(rootView, id);
      if (txtPublic == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as mainItem.
      return new FragmentCommuneDetailsInfoBinding((NestedScrollView) rootView, communeAddress,
          communeAddressLabel, communeDescription, communeDescriptionLabel, communeEmail,
          communeEmailLabel, communeImage, communeTel, communeTelLabel, flagLocation, flagPublic,
          mainItem, routeDescriptionLL, txtLocation, txtPublic);
    }
    // Example: if commune_address is found but commune_address_label is not, id holds
    // R.id.commune_address_label and the message ends with the package-qualified name of the form
    // package:id/commune_address_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches it, so the exception propagates out of bind, and out of inflate when
    // inflate is the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
