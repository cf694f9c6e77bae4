/*
 * Binds the map_fragments_motion layout to typed fields. It either inflates the layout or takes an
 * already-built root, then looks up nine fragment-typed child views and one drag ImageView by id
 * and hands them to the private constructor, so callers get non-null, typed references. Both
 * inflate overloads lead into bind, the one place where lookup and validation happen. A binding
 * either holds every view or is never created, because any absent id ends in an exception.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentGeocodingResult;
import lanmelia.ignrando.fragments.fragmentMapLegend;
import lanmelia.ignrando.fragments.fragmentMapTypes;
import lanmelia.ignrando.fragments.fragmentPartageInfo;
import lanmelia.ignrando.fragments.fragmentPoiInfo;
import lanmelia.ignrando.fragments.fragmentPrsInfo;
import lanmelia.ignrando.fragments.fragmentRouteFilters;
import lanmelia.ignrando.fragments.fragmentRouteResults;
import lanmelia.ignrando.fragments.fragmentStartRec;

@SuppressWarnings("ALL")
public final class MapFragmentsMotionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final fragmentStartRec fragmentFragmentStartRec;

  @NonNull
  public final fragmentGeocodingResult fragmentGeocodingResult;

  @NonNull
  public final fragmentMapLegend fragmentMapLegend;

  @NonNull
  public final fragmentMapTypes fragmentMapTypesFrag;

  @NonNull
  public final fragmentPartageInfo fragmentPartageInfo;

  @NonNull
  public final fragmentPoiInfo fragmentPoiDetailsFrag;

  @NonNull
  public final fragmentPrsInfo fragmentPrsInfo;

  @NonNull
  public final fragmentRouteFilters fragmentRouteFiltersFrag;

  @NonNull
  public final fragmentRouteResults fragmentRouteResultsFrag;

  @NonNull
  public final ImageView ivDragStep;

  private MapFragmentsMotionBinding(@NonNull LinearLayout rootView,
      @NonNull fragmentStartRec fragmentFragmentStartRec,
      @NonNull fragmentGeocodingResult fragmentGeocodingResult,
      @NonNull fragmentMapLegend fragmentMapLegend,
      @NonNull fragmentMapTypes fragmentMapTypesFrag,
      @NonNull fragmentPartageInfo fragmentPartageInfo,
      @NonNull fragmentPoiInfo fragmentPoiDetailsFrag, @NonNull fragmentPrsInfo fragmentPrsInfo,
      @NonNull fragmentRouteFilters fragmentRouteFiltersFrag,
      @NonNull fragmentRouteResults fragmentRouteResultsFrag, @NonNull ImageView ivDragStep) {
    this.rootView = rootView;
    this.fragmentFragmentStartRec = fragmentFragmentStartRec;
    this.fragmentGeocodingResult = fragmentGeocodingResult;
    this.fragmentMapLegend = fragmentMapLegend;
    this.fragmentMapTypesFrag = fragmentMapTypesFrag;
    this.fragmentPartageInfo = fragmentPartageInfo;
    this.fragmentPoiDetailsFrag = fragmentPoiDetailsFrag;
    this.fragmentPrsInfo = fragmentPrsInfo;
    this.fragmentRouteFiltersFrag = fragmentRouteFiltersFrag;
    this.fragmentRouteResultsFrag = fragmentRouteResultsFrag;
    this.ivDragStep = ivDragStep;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapFragmentsMotionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout attributes of the root are not turned into layout params and the
    // view stays detached, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapFragmentsMotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done by hand afterwards, so the returned binding always wraps the layout root rather than
    // the parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.map_fragments_motion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapFragmentsMotionBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the first view that was not
    // found. Lookups run in field order and stop at the first gap.
    missingId: {
      id = R.id.fragment_fragmentStartRec;
      fragmentStartRec fragmentFragmentStartRec = ViewBindings.findChildViewById(rootView, id);
      if (fragmentFragmentStartRec == null) {
        break missingId;
      }

      id = R.id.fragment_geocodingResult;
      fragmentGeocodingResult fragmentGeocodingResult = ViewBindings.findChildViewById(rootView, id);
      if (fragmentGeocodingResult == null) {
        break missingId;
      }

      id = R.id.fragment_mapLegend;
      fragmentMapLegend fragmentMapLegend = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMapLegend == null) {
        break missingId;
      }

      id = R.id.fragment_mapTypesFrag;
      fragmentMapTypes fragmentMapTypesFrag = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMapTypesFrag == null) {
        break missingId;
      }

      id = R.id.fragment_partage_info;
      fragmentPartageInfo fragmentPartageInfo = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPartageInfo == null) {
        break missingId;
      }

      id = R.id.fragment_poiDetailsFrag;
      fragmentPoiInfo fragmentPoiDetailsFrag = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPoiDetailsFrag == null) {
        break missingId;
      }

      id = R.id.fragment_prs_info;
      fragmentPrsInfo fragmentPrsInfo = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPrsInfo == null) {
        break missingId;
      }

      id = R.id.fragment_routeFiltersFrag;
      fragmentRouteFilters fragmentRouteFiltersFrag = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRouteFiltersFrag == null) {
        break missingId;
      }

      id = R.id.fragment_routeResultsFrag;
      fragmentRouteResults fragmentRouteResultsFrag = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRouteResultsFrag == null) {
        break missingId;
      }

      id = R.id.iv_drag_step;
      ImageView ivDragStep = ViewBindings.findChildViewById(rootView, id);
      if (ivDragStep == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with
      // ClassCastException after all lookups have passed.
      return new MapFragmentsMotionBinding((LinearLayout) rootView, fragmentFragmentStartRec,
          fragmentGeocodingResult, fragmentMapLegend, fragmentMapTypesFrag, fragmentPartageInfo,
          fragmentPoiDetailsFrag, fragmentPrsInfo, fragmentRouteFiltersFrag,
          fragmentRouteResultsFrag, ivDragStep);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name for the message; for example, a layout lacking iv_drag_step reports that id after the
    // nine fragment views were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
