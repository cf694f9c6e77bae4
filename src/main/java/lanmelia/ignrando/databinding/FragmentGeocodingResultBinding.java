/*
 * Binds the views of the fragment_geocoding_result layout: a RelativeLayout root holding a header,
 * title and zip texts, a coordinates container with its text and a copy button, a close button, an
 * add button and a Space. Callers use inflate to build the layout, optionally add it to a parent,
 * and obtain the binding from bind; or they call bind on a root they already have. bind resolves
 * the children by id one after another and stops with a NullPointerException naming the first id
 * it cannot find. Each returned instance thus holds ten non-null public views, one of them the
 * root itself.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * ViewBinding class for layout/fragment_geocoding_result.xml
 */
public final class FragmentGeocodingResultBinding implements ViewBinding {
  /**
   * Same object as mainItem; returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addPoiButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayout coordinatesContainer;

  @NonNull
  public final TextView coordinatesText;

  @NonNull
  public final ImageButton copyCoordinatesButton;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView locationTitle;

  @NonNull
  public final TextView locationZip;

  /**
   * The root RelativeLayout itself, not a separate child.
   */
  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final Space notchSpacer;

  /**
   * Private; bind calls it once every lookup has produced a view.
   */
  private FragmentGeocodingResultBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addPoiButton, @NonNull ImageButton closeButton,
      @NonNull LinearLayout coordinatesContainer, @NonNull TextView coordinatesText,
      @NonNull ImageButton copyCoordinatesButton, @NonNull LinearLayout header,
      @NonNull TextView locationTitle, @NonNull TextView locationZip,
      @NonNull RelativeLayout mainItem, @NonNull Space notchSpacer) {
    this.rootView = rootView;
    this.addPoiButton = addPoiButton;
    this.closeButton = closeButton;
    this.coordinatesContainer = coordinatesContainer;
    this.coordinatesText = coordinatesText;
    this.copyCoordinatesButton = copyCoordinatesButton;
    this.header = header;
    this.locationTitle = locationTitle;
    this.locationZip = locationZip;
    this.mainItem = mainItem;
    this.notchSpacer = notchSpacer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeocodingResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no parent-derived layout params are set on the root and it stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGeocodingResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but never attaches; addView below does that,
    // so bind always receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_geocoding_result, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeocodingResultBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // id is reassigned before each lookup, so after a break it identifies the missing view; only
    // the first gap in this order is ever reported.
    missingId: {
      // findChildViewById returns null for a root that is not a ViewGroup, so such a root fails at
      // this first lookup with add_poi_button reported.
      id = R.id.add_poi_button;
      Button addPoiButton = ViewBindings.findChildViewById(rootView, id);
      if (addPoiButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.coordinates_container;
      LinearLayout coordinatesContainer = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesContainer == null) {
        break missingId;
      }

      id = R.id.coordinates_text;
      TextView coordinatesText = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesText == null) {
        break missingId;
      }

      id = R.id.copy_coordinates_button;
      ImageButton copyCoordinatesButton = ViewBindings.findChildViewById(rootView, id);
      if (copyCoordinatesButton == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.location_title;
      TextView locationTitle = ViewBindings.findChildViewById(rootView, id);
      if (locationTitle == null) {
        break missingId;
      }

      id = R.id.location_zip;
      TextView locationZip = ViewBindings.findChildViewById(rootView, id);
      if (locationZip == null) {
        break missingId;
      }

      // This cast sits between lookups: a container root that is not a RelativeLayout but has the
      // eight views above throws ClassCastException here, before notchSpacer is even checked.
      RelativeLayout mainItem = (RelativeLayout) rootView;

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      return new FragmentGeocodingResultBinding((RelativeLayout) rootView, addPoiButton, closeButton,
          coordinatesContainer, coordinatesText, copyCoordinatesButton, header, locationTitle,
          locationZip, mainItem, notchSpacer);
    }
    // Example: with every view present but notchSpacer, id is R.id.notchSpacer and the message
    // ends in package:id/notchSpacer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
