/*
 * Holds typed references to the views of the activity_apicarto layout: a ConstraintLayout root
 * with a pager and its circle indicator, a map view with an overlay and zoom and center buttons, a
 * title, a scroll view and a spacer. inflate builds the layout and passes its root to bind. bind
 * looks up each required view by id in a fixed order, and it either returns a binding that holds
 * all of them or throws a NullPointerException naming the first id it could not find. The fields
 * are final and set once, so each binding refers to the views of one inflated tree.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.viewpagerindicator.CirclePageIndicator;

import org.maplibre.android.maps.MapView;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.ViewPagerWrap;

public final class ActivityApicartoBinding implements ViewBinding {
  /**
   * Top view of the tree, returned by getRoot and cast to ConstraintLayout in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPagerWrap apicartList;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton btnCenter;

  @NonNull
  public final ImageButton btnZoomIn;

  @NonNull
  public final ImageButton btnZoomOut;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final LinearLayout lltextTitle;

  @NonNull
  public final ScrollView mainScroll;

  @NonNull
  public final FrameLayout mapContainerFrame;

  @NonNull
  public final RelativeLayout mapOverlay;

  @NonNull
  public final MapView mapboxView;

  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so each instance comes from bind after every view has been found.
   */
  private ActivityApicartoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPagerWrap apicartList, @NonNull ImageButton backButton,
      @NonNull ImageButton btnCenter, @NonNull ImageButton btnZoomIn,
      @NonNull ImageButton btnZoomOut, @NonNull CirclePageIndicator indicator,
      @NonNull LinearLayout lltextTitle, @NonNull ScrollView mainScroll,
      @NonNull FrameLayout mapContainerFrame, @NonNull RelativeLayout mapOverlay,
      @NonNull MapView mapboxView, @NonNull Space notchSpacer, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.apicartList = apicartList;
    this.backButton = backButton;
    this.btnCenter = btnCenter;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.indicator = indicator;
    this.lltextTitle = lltextTitle;
    this.mainScroll = mainScroll;
    this.mapContainerFrame = mapContainerFrame;
    this.mapOverlay = mapOverlay;
    this.mapboxView = mapboxView;
    this.notchSpacer = notchSpacer;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The view to give to setContentView or to add to a parent.
    return rootView;
  }

  @NonNull
  public static ActivityApicartoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApicartoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards, so attachToParent true with a null
    // parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_apicarto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApicartoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id holding the view that failed. If
      // both apicartList and textTitle are absent, the message names apicartList.
      id = R.id.apicartList;
      // findChildViewById is generic, so the declared type of the variable drives the cast; a view
      // with this id but of another class fails here with a ClassCastException.
      ViewPagerWrap apicartList = ViewBindings.findChildViewById(rootView, id);
      if (apicartList == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_center;
      ImageButton btnCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnCenter == null) {
        break missingId;
      }

      id = R.id.btn_zoom_in;
      ImageButton btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btn_zoom_out;
      ImageButton btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.lltextTitle;
      LinearLayout lltextTitle = ViewBindings.findChildViewById(rootView, id);
      if (lltextTitle == null) {
        break missingId;
      }

      id = R.id.mainScroll;
      ScrollView mainScroll = ViewBindings.findChildViewById(rootView, id);
      if (mainScroll == null) {
        break missingId;
      }

      id = R.id.mapContainerFrame;
      FrameLayout mapContainerFrame = ViewBindings.findChildViewById(rootView, id);
      if (mapContainerFrame == null) {
        break missingId;
      }

      id = R.id.mapOverlay;
      RelativeLayout mapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlay == null) {
        break missingId;
      }

      // Lookups stop at the first null, so once one view is missing the later ids are never
      // searched.
      id = R.id.mapboxView;
      MapView mapboxView = ViewBindings.findChildViewById(rootView, id);
      if (mapboxView == null) {
        break missingId;
      }

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast assumes the top element of the layout is a ConstraintLayout; binding a root of
      // another class whose children carry these ids would throw a ClassCastException.
      return new ActivityApicartoBinding((ConstraintLayout) rootView, apicartList, backButton,
          btnCenter, btnZoomIn, btnZoomOut, indicator, lltextTitle, mainScroll, mapContainerFrame,
          mapOverlay, mapboxView, notchSpacer, textTitle);
    }
    // getResourceName gives package:type/entry, e.g. "lanmelia.ignrando:id/textTitle" when only
    // textTitle is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
