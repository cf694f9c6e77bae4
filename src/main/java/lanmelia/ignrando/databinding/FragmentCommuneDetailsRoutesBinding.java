/*
 * Binds the views of the fragment_commune_details_routes layout, whose NestedScrollView root
 * contains a button, a warning text, a progress bar, a RelativeLayout and a RecyclerView. Either
 * inflate overload inflates that layout, adds it to a parent only on request, and then calls bind.
 * bind fetches each child by id and, on the first failed lookup, throws a NullPointerException
 * carrying the resource name of that id.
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
 * ViewBinding class for layout/fragment_commune_details_routes.xml
 */
public final class FragmentCommuneDetailsRoutesBinding implements ViewBinding {
  /**
   * The root view, also published as mainItem; getRoot returns it.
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
   * Only bind calls this, after all lookups succeeded, so no field is ever null.
   */
  private FragmentCommuneDetailsRoutesBinding(@NonNull NestedScrollView rootView,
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
  public static FragmentCommuneDetailsRoutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommuneDetailsRoutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is withheld from the inflater and handled by addView below, so the parent
    // still supplies layout params while bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_commune_details_routes, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommuneDetailsRoutesBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // Each lookup first stores its id in id, so on a break the exception below reports exactly the
    // first view this order finds missing.
    missingId: {
      id = R.id.btn_route_details;
      Button btnRouteDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnRouteDetails == null) {
        break missingId;
      }

      // findChildViewById does not match rootView itself, so the root is taken by cast; a
      // non-NestedScrollView container fails here with ClassCastException.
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

      return new FragmentCommuneDetailsRoutesBinding((NestedScrollView) rootView, btnRouteDetails,
          mainItem, nofavWarn, pBarLoading, searchBtnLL, searchResults);
    }
    // Example: if searchResults is absent, id is R.id.search_results and the message reads Missing
    // required view with ID: package:id/search_results.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
