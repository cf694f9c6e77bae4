/*
 * Holds typed references to the views of the ctl_coords_edit layout, so callers use fields instead
 * of searching by id. inflate builds the view tree from that layout resource and hands its root to
 * bind, which looks up nineteen child views by id in a fixed order and passes them, with the root,
 * to the private constructor. Every field is final and set once, so a binding object stays tied to
 * one view tree for its life. If any id is absent, bind throws instead of returning a partly
 * filled object.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import lanmelia.ignrando.R;

public final class CtlCoordsEditBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; typed FrameLayout because bind casts the view it
   * receives to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Material TextInputLayout; the lookup in bind assigns to this type, so a view with this id but
   * another class fails with ClassCastException.
   */
  @NonNull
  public final TextInputLayout coordsErrorLayout;

  @NonNull
  public final LinearLayout coordsSelector;

  @NonNull
  public final EditText ddLat;

  @NonNull
  public final LinearLayout ddLayout;

  @NonNull
  public final EditText ddLng;

  @NonNull
  public final EditText dmsLatDeg;

  @NonNull
  public final EditText dmsLatMin;

  @NonNull
  public final EditText dmsLatSec;

  @NonNull
  public final LinearLayout dmsLayout;

  @NonNull
  public final EditText dmsLngDeg;

  @NonNull
  public final EditText dmsLngMin;

  @NonNull
  public final EditText dmsLngSec;

  @NonNull
  public final Spinner spinnerCoordsType;

  @NonNull
  public final Spinner spinnerLat;

  @NonNull
  public final Spinner spinnerLng;

  @NonNull
  public final LinearLayout utmLayout;

  @NonNull
  public final EditText utmX;

  @NonNull
  public final EditText utmY;

  @NonNull
  public final EditText utmZone;

  /**
   * Private, so instances only come from bind, which has already rejected any missing view before
   * calling it.
   */
  private CtlCoordsEditBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputLayout coordsErrorLayout, @NonNull LinearLayout coordsSelector,
      @NonNull EditText ddLat, @NonNull LinearLayout ddLayout, @NonNull EditText ddLng,
      @NonNull EditText dmsLatDeg, @NonNull EditText dmsLatMin, @NonNull EditText dmsLatSec,
      @NonNull LinearLayout dmsLayout, @NonNull EditText dmsLngDeg, @NonNull EditText dmsLngMin,
      @NonNull EditText dmsLngSec, @NonNull Spinner spinnerCoordsType, @NonNull Spinner spinnerLat,
      @NonNull Spinner spinnerLng, @NonNull LinearLayout utmLayout, @NonNull EditText utmX,
      @NonNull EditText utmY, @NonNull EditText utmZone) {
    this.rootView = rootView;
    this.coordsErrorLayout = coordsErrorLayout;
    this.coordsSelector = coordsSelector;
    this.ddLat = ddLat;
    this.ddLayout = ddLayout;
    this.ddLng = ddLng;
    this.dmsLatDeg = dmsLatDeg;
    this.dmsLatMin = dmsLatMin;
    this.dmsLatSec = dmsLatSec;
    this.dmsLayout = dmsLayout;
    this.dmsLngDeg = dmsLngDeg;
    this.dmsLngMin = dmsLngMin;
    this.dmsLngSec = dmsLngSec;
    this.spinnerCoordsType = spinnerCoordsType;
    this.spinnerLat = spinnerLat;
    this.spinnerLng = spinnerLng;
    this.utmLayout = utmLayout;
    this.utmX = utmX;
    this.utmY = utmY;
    this.utmZone = utmZone;
  }

  /**
   * Returns the layout's own root even when inflate attached it to a parent, never the parent
   * itself.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no LayoutParams from a container and stays detached until
   * the caller adds it.
   */
  @NonNull
  public static CtlCoordsEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CtlCoordsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the layout root rather than parent; parent,
    // when non-null, still supplies that root's LayoutParams. Attaching is done by hand below
    // instead.
    View root = inflater.inflate(R.layout.ctl_coords_edit, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere, provided its root is a FrameLayout and it holds every
   * id looked up below.
   */
  @NonNull
  public static CtlCoordsEditBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it names the first view that was not
    // found.
    int id;
    // A break leaves this labelled block, skipping the return and reaching the throw; only when
    // all nineteen lookups succeed does the method return from inside.
    missingId: {
      // Order matters for the error: if both coordsErrorLayout and utmZone were missing, only
      // coordsErrorLayout's id would be reported.
      id = R.id.coordsErrorLayout;
      TextInputLayout coordsErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordsErrorLayout == null) {
        break missingId;
      }

      id = R.id.coordsSelector;
      LinearLayout coordsSelector = ViewBindings.findChildViewById(rootView, id);
      if (coordsSelector == null) {
        break missingId;
      }

      id = R.id.ddLat;
      EditText ddLat = ViewBindings.findChildViewById(rootView, id);
      if (ddLat == null) {
        break missingId;
      }

      id = R.id.ddLayout;
      LinearLayout ddLayout = ViewBindings.findChildViewById(rootView, id);
      if (ddLayout == null) {
        break missingId;
      }

      id = R.id.ddLng;
      EditText ddLng = ViewBindings.findChildViewById(rootView, id);
      if (ddLng == null) {
        break missingId;
      }

      id = R.id.dmsLatDeg;
      EditText dmsLatDeg = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatDeg == null) {
        break missingId;
      }

      id = R.id.dmsLatMin;
      EditText dmsLatMin = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatMin == null) {
        break missingId;
      }

      id = R.id.dmsLatSec;
      EditText dmsLatSec = ViewBindings.findChildViewById(rootView, id);
      if (dmsLatSec == null) {
        break missingId;
      }

      id = R.id.dmsLayout;
      LinearLayout dmsLayout = ViewBindings.findChildViewById(rootView, id);
      if (dmsLayout == null) {
        break missingId;
      }

      id = R.id.dmsLngDeg;
      EditText dmsLngDeg = ViewBindings.findChildViewById(rootView, id);
      if (dmsLngDeg == null) {
        break missingId;
      }

      id = R.id.dmsLngMin;
      EditText dmsLngMin = ViewBindings.findChildViewById(rootView, id);
      if (dmsLngMin == null) {
        break missingId;
      }

      id = R.id.dmsLngSec;
      EditText dmsLngSec = ViewBindings.findChildViewById(rootView, id);
      if (dmsLngSec == null) {
        break missingId;
      }

      id = R.id.spinnerCoordsType;
      Spinner spinnerCoordsType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCoordsType == null) {
        break missingId;
      }

      id = R.id.spinnerLat;
      Spinner spinnerLat = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLat == null) {
        break missingId;
      }

      id = R.id.spinnerLng;
      Spinner spinnerLng = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLng == null) {
        break missingId;
      }

      id = R.id.utmLayout;
      LinearLayout utmLayout = ViewBindings.findChildViewById(rootView, id);
      if (utmLayout == null) {
        break missingId;
      }

      id = R.id.utmX;
      EditText utmX = ViewBindings.findChildViewById(rootView, id);
      if (utmX == null) {
        break missingId;
      }

      id = R.id.utmY;
      EditText utmY = ViewBindings.findChildViewById(rootView, id);
      if (utmY == null) {
        break missingId;
      }

      id = R.id.utmZone;
      EditText utmZone = ViewBindings.findChildViewById(rootView, id);
      if (utmZone == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root is not a FrameLayout, even if every
      // child was found.
      return new CtlCoordsEditBinding((FrameLayout) rootView, coordsErrorLayout, coordsSelector,
          ddLat, ddLayout, ddLng, dmsLatDeg, dmsLatMin, dmsLatSec, dmsLayout, dmsLngDeg, dmsLngMin,
          dmsLngSec, spinnerCoordsType, spinnerLat, spinnerLng, utmLayout, utmX, utmY, utmZone);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, for example
    // one ending in id/utmZone when that view is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it also escapes from both inflate methods; no partial binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
