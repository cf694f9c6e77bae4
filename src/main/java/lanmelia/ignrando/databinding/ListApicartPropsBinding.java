/*
 * Binds the list_apicart_props layout, whose root is a CardView, and exposes eight child views:
 * six TextViews, an ImageView and a Button named infoUrl. The inflate methods produce the
 * hierarchy and pass it to bind. bind searches for each child in a fixed order and constructs the
 * binding only if all eight exist. Otherwise it throws a NullPointerException naming the first
 * absent ID.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * Instances hold final, non-null references, since the private constructor is called only after
 * every lookup succeeds.
 */
public final class ListApicartPropsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView completeTitle;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView infoCollection;

  @NonNull
  public final TextView infoDate;

  @NonNull
  public final TextView infoRef;

  @NonNull
  public final TextView infoScale;

  @NonNull
  public final TextView infoSupport;

  /**
   * Unlike the other info fields this is a Button, so the view with ID info_url must be a Button
   * or bind throws ClassCastException.
   */
  @NonNull
  public final Button infoUrl;

  /**
   * Private; bind is the only caller, so every argument has been checked for null.
   */
  private ListApicartPropsBinding(@NonNull CardView rootView, @NonNull TextView completeTitle,
      @NonNull ImageView image, @NonNull TextView infoCollection, @NonNull TextView infoDate,
      @NonNull TextView infoRef, @NonNull TextView infoScale, @NonNull TextView infoSupport,
      @NonNull Button infoUrl) {
    this.rootView = rootView;
    this.completeTitle = completeTitle;
    this.image = image;
    this.infoCollection = infoCollection;
    this.infoDate = infoDate;
    this.infoRef = infoRef;
    this.infoScale = infoScale;
    this.infoSupport = infoSupport;
    this.infoUrl = infoUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListApicartPropsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false: the root is returned detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListApicartPropsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's result as the CardView root that bind needs. The parent,
    // if any, only shapes layout params until addView attaches it.
    View root = inflater.inflate(R.layout.list_apicart_props, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListApicartPropsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order of lookups decides which failure is reported. If complete_title through info_ref
    // are found but info_scale and info_url are both absent, id stays R.id.info_scale and only
    // that view is named.
    missingId: {
      // ID names are snake_case while field names are camelCase, so complete_title fills
      // completeTitle.
      id = R.id.complete_title;
      TextView completeTitle = ViewBindings.findChildViewById(rootView, id);
      if (completeTitle == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.info_collection;
      TextView infoCollection = ViewBindings.findChildViewById(rootView, id);
      if (infoCollection == null) {
        break missingId;
      }

      id = R.id.info_date;
      TextView infoDate = ViewBindings.findChildViewById(rootView, id);
      if (infoDate == null) {
        break missingId;
      }

      id = R.id.info_ref;
      TextView infoRef = ViewBindings.findChildViewById(rootView, id);
      if (infoRef == null) {
        break missingId;
      }

      id = R.id.info_scale;
      TextView infoScale = ViewBindings.findChildViewById(rootView, id);
      if (infoScale == null) {
        break missingId;
      }

      id = R.id.info_support;
      TextView infoSupport = ViewBindings.findChildViewById(rootView, id);
      if (infoSupport == null) {
        break missingId;
      }

      id = R.id.info_url;
      Button infoUrl = ViewBindings.findChildViewById(rootView, id);
      if (infoUrl == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a CardView.
      return new ListApicartPropsBinding((CardView) rootView, completeTitle, image, infoCollection,
          infoDate, infoRef, infoScale, infoSupport, infoUrl);
    }
    // Looks up the resource name of the failing ID so the message is readable instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
