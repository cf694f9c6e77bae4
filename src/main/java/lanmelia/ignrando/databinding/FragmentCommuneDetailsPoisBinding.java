/*
 * Binds the views of the fragment_commune_details_pois layout: a NestedScrollView root holding a
 * button, a warning text, a progress bar, a RelativeLayout and a RecyclerView. The inflate
 * overloads inflate the layout, optionally add it to a parent, then hand the root to bind. bind
 * resolves each child by id, and the first one it cannot find aborts it with a
 * NullPointerException naming that id.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * ViewBinding class for layout/fragment_commune_details_pois.xml
 */
public final class FragmentCommuneDetailsPoisBinding implements ViewBinding {
  /**
   * Same object as mainItem, exposed only through getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnRouteDetails;

  @NonNull
  public final NestedScrollView mainItem;

  @NonNull
  public final TextView nofavWarn;

  @NonNull
  public final ProgressBar pBarLoading;

  @NonNull
  public final RelativeLayout searchBtnLL;

  @NonNull
  public final RecyclerView searchResults;

  /**
   * Private, so bind is the only way to obtain an instance.
   */
  private FragmentCommuneDetailsPoisBinding(@NonNull NestedScrollView rootView,
      @NonNull Button btnRouteDetails, @NonNull NestedScrollView mainItem,
      @NonNull TextView nofavWarn, @NonNull ProgressBar pBarLoading,
      @NonNull RelativeLayout searchBtnLL, @NonNull RecyclerView searchResults) {
    this.rootView = rootView;
    this.btnRouteDetails = btnRouteDetails;
    this.mainItem = mainItem;
    this.nofavWarn = nofavWarn;
    this.pBarLoading = pBarLoading;
    this.searchBtnLL = searchBtnLL;
    this.searchResults = searchResults;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommuneDetailsPoisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommuneDetailsPoisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; attachment, when asked for, happens through
    // addView so that bind sees the same unattached-then-added view either way.
    View root = inflater.inflate(R.layout.fragment_commune_details_pois, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommuneDetailsPoisBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // id always holds the id of the view being looked up, so a break leaves it pointing at the
    // first missing view in this order.
    missingId: {
      id = R.id.btn_route_details;
      Button btnRouteDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnRouteDetails == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById looks only below
      // rootView; a root of another ViewGroup type throws ClassCastException here.
      NestedScrollView mainItem = (NestedScrollView) rootView;

      id = R.id.nofavWarn;
      TextView nofavWarn = ViewBindings.findChildViewById(rootView, id);
      if (nofavWarn == null) {
        break missingId;
      }

      id = R.id.pBarLoading;
      ProgressBar pBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (pBarLoading == null) {
        break missingId;
      }

      id = R.id.searchBtnLL;
      RelativeLayout searchBtnLL = ViewBindings.findChildViewById(rootView, id);
      if (searchBtnLL == null) {
        break missingId;
      }

      id = R.id.search_results;
      RecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      return new FragmentCommuneDetailsPoisBinding((NestedScrollView) rootView, btnRouteDetails,
          mainItem, nofavWarn, pBarLoading, searchBtnLL, searchResults);
    }
    // Example: a layout lacking nofavWarn breaks out with id set to R.id.nofavWarn, and the
    // message ends in package:id/nofavWarn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
