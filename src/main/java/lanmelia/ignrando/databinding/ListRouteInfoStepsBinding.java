/*
 * Binds the list_route_info_steps layout, whose LinearLayout root holds text, image and nested
 * layout children. inflate creates the tree, and bind looks up each required child by id in a
 * fixed order. bind builds the binding only when every lookup succeeds; otherwise it throws a
 * NullPointerException naming the first id not found. Each lookup is confined to this root, so the
 * image id that list_route_info_categ_dif also uses resolves to this layout's own view.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * All public fields are final and point into the tree returned by getRoot(), fixed at bind time.
 */
public final class ListRouteInfoStepsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView etapeAddress;

  @NonNull
  public final TextView etapeAltitude;

  /**
   * Declared as AppCompatImageView, so bind needs the view with this id to be of that class. A
   * view with the id but another class fails the cast.
   */
  @NonNull
  public final AppCompatImageView etapeCateg;

  @NonNull
  public final TextView etapeDepart;

  @NonNull
  public final TextView etapeDesc;

  /**
   * The one RelativeLayout among these children. A different container type under this id would
   * fail the cast in bind.
   */
  @NonNull
  public final RelativeLayout etapeLl;

  @NonNull
  public final LinearLayout etapeLl1;

  @NonNull
  public final LinearLayout etapeLl2;

  @NonNull
  public final LinearLayout etapeLl3;

  @NonNull
  public final TextView etapeNo;

  @NonNull
  public final AppCompatImageView etapePhoto;

  @NonNull
  public final TextView etapeTitle;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView poiAddress;

  @NonNull
  public final LinearLayout poiLl;

  @NonNull
  public final TextView stepDesc;

  @NonNull
  public final TextView stepTitle;

  /**
   * Private, so only bind constructs instances, after checking that every child is present.
   */
  private ListRouteInfoStepsBinding(@NonNull LinearLayout rootView, @NonNull TextView etapeAddress,
      @NonNull TextView etapeAltitude, @NonNull AppCompatImageView etapeCateg,
      @NonNull TextView etapeDepart, @NonNull TextView etapeDesc, @NonNull RelativeLayout etapeLl,
      @NonNull LinearLayout etapeLl1, @NonNull LinearLayout etapeLl2,
      @NonNull LinearLayout etapeLl3, @NonNull TextView etapeNo,
      @NonNull AppCompatImageView etapePhoto, @NonNull TextView etapeTitle, @NonNull ImageView image,
      @NonNull TextView poiAddress, @NonNull LinearLayout poiLl, @NonNull TextView stepDesc,
      @NonNull TextView stepTitle) {
    this.rootView = rootView;
    this.etapeAddress = etapeAddress;
    this.etapeAltitude = etapeAltitude;
    this.etapeCateg = etapeCateg;
    this.etapeDepart = etapeDepart;
    this.etapeDesc = etapeDesc;
    this.etapeLl = etapeLl;
    this.etapeLl1 = etapeLl1;
    this.etapeLl2 = etapeLl2;
    this.etapeLl3 = etapeLl3;
    this.etapeNo = etapeNo;
    this.etapePhoto = etapePhoto;
    this.etapeTitle = etapeTitle;
    this.image = image;
    this.poiAddress = poiAddress;
    this.poiLl = poiLl;
    this.stepDesc = stepDesc;
    this.stepTitle = stepTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListRouteInfoStepsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRouteInfoStepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, it sets the root's layout params, but inflation never attaches; the
    // addView below does that.
    View root = inflater.inflate(R.layout.list_route_info_steps, parent, false);
    // Attaching needs a non-null parent, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRouteInfoStepsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // The labeled block ends early on the first missing child, leaving id set to it. Example: if
    // etape_desc is absent, the break happens with id equal to R.id.etape_desc, and etape_ll
    // through step_title are never searched.
    missingId: {
      id = R.id.etape_address;
      // findChildViewById searches below rootView, not rootView itself, and the result is cast to
      // the declared type.
      TextView etapeAddress = ViewBindings.findChildViewById(rootView, id);
      if (etapeAddress == null) {
        break missingId;
      }

      id = R.id.etape_altitude;
      TextView etapeAltitude = ViewBindings.findChildViewById(rootView, id);
      if (etapeAltitude == null) {
        break missingId;
      }

      id = R.id.etape_categ;
      AppCompatImageView etapeCateg = ViewBindings.findChildViewById(rootView, id);
      if (etapeCateg == null) {
        break missingId;
      }

      id = R.id.etape_depart;
      TextView etapeDepart = ViewBindings.findChildViewById(rootView, id);
      if (etapeDepart == null) {
        break missingId;
      }

      id = R.id.etape_desc;
      TextView etapeDesc = ViewBindings.findChildViewById(rootView, id);
      if (etapeDesc == null) {
        break missingId;
      }

      id = R.id.etape_ll;
      RelativeLayout etapeLl = ViewBindings.findChildViewById(rootView, id);
      if (etapeLl == null) {
        break missingId;
      }

      id = R.id.etape_ll1;
      LinearLayout etapeLl1 = ViewBindings.findChildViewById(rootView, id);
      if (etapeLl1 == null) {
        break missingId;
      }

      id = R.id.etape_ll2;
      LinearLayout etapeLl2 = ViewBindings.findChildViewById(rootView, id);
      if (etapeLl2 == null) {
        break missingId;
      }

      id = R.id.etape_ll3;
      LinearLayout etapeLl3 = ViewBindings.findChildViewById(rootView, id);
      if (etapeLl3 == null) {
        break missingId;
      }

      id = R.id.etape_no;
      TextView etapeNo = ViewBindings.findChildViewById(rootView, id);
      if (etapeNo == null) {
        break missingId;
      }

      id = R.id.etape_photo;
      AppCompatImageView etapePhoto = ViewBindings.findChildViewById(rootView, id);
      if (etapePhoto == null) {
        break missingId;
      }

      id = R.id.etape_title;
      TextView etapeTitle = ViewBindings.findChildViewById(rootView, id);
      if (etapeTitle == null) {
        break missingId;
      }

      // R.id.image is the same resource id used in list_route_info_categ_dif, but the search
      // covers only this rootView's descendants, so the two layouts do not clash.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.poi_address;
      TextView poiAddress = ViewBindings.findChildViewById(rootView, id);
      if (poiAddress == null) {
        break missingId;
      }

      id = R.id.poi_ll;
      LinearLayout poiLl = ViewBindings.findChildViewById(rootView, id);
      if (poiLl == null) {
        break missingId;
      }

      id = R.id.step_desc;
      TextView stepDesc = ViewBindings.findChildViewById(rootView, id);
      if (stepDesc == null) {
        break missingId;
      }

      id = R.id.step_title;
      TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all lookups succeed, so a wrong root class surfaces
      // as ClassCastException, not as a missing view.
      return new ListRouteInfoStepsBinding((LinearLayout) rootView, etapeAddress, etapeAltitude,
          etapeCateg, etapeDepart, etapeDesc, etapeLl, etapeLl1, etapeLl2, etapeLl3, etapeNo,
          etapePhoto, etapeTitle, image, poiAddress, poiLl, stepDesc, stepTitle);
    }
    // Reached only by a break. getResourceName turns the failed int id into its package-qualified
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException whose message ends with that resource name, which tells
    // the caller exactly which child the layout lacked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
