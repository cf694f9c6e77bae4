/*
 * Binds the fragment_route_results layout, whose root is a LinearLayout, to eight final view
 * references. inflate builds the tree from the layout resource and hands its root to bind, which
 * resolves each child ID in turn and only then calls the private constructor. A missing ID stops
 * binding with a NullPointerException carrying that resource's name, so no instance ever holds a
 * null view.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class FragmentRouteResultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button btnRouteDetails;

  /**
   * modifySearchReault is a TextView and modifySearchReault1 is an ImageButton. The two share a
   * name stem, but bind requires a different view type at each ID.
   */
  @NonNull
  public final TextView modifySearchReault;

  @NonNull
  public final ImageButton modifySearchReault1;

  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final ProgressBar pBarLoading;

  @NonNull
  public final RelativeLayout searchBtnLL;

  /**
   * A RecyclerView here, whereas the filters binding has a ListView under the same field name.
   */
  @NonNull
  public final RecyclerView searchResults;

  private FragmentRouteResultsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull Button btnRouteDetails,
      @NonNull TextView modifySearchReault, @NonNull ImageButton modifySearchReault1,
      @NonNull Space notchSpacer, @NonNull ProgressBar pBarLoading,
      @NonNull RelativeLayout searchBtnLL, @NonNull RecyclerView searchResults) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.btnRouteDetails = btnRouteDetails;
    this.modifySearchReault = modifySearchReault;
    this.modifySearchReault1 = modifySearchReault1;
    this.notchSpacer = notchSpacer;
    this.pBarLoading = pBarLoading;
    this.searchBtnLL = searchBtnLL;
    this.searchResults = searchResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the layout root rather than parent. parent only
    // supplies layout parameters, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_route_results, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteResultsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so that a break leaves the failing ID in it. For example, if
    // notchSpacer is absent, id holds R.id.notchSpacer and the pBarLoading, searchBtnLL and
    // search_results lookups are skipped.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_route_details;
      Button btnRouteDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnRouteDetails == null) {
        break missingId;
      }

      id = R.id.modifySearchReault;
      TextView modifySearchReault = ViewBindings.findChildViewById(rootView, id);
      if (modifySearchReault == null) {
        break missingId;
      }

      id = R.id.modifySearchReault1;
      ImageButton modifySearchReault1 = ViewBindings.findChildViewById(rootView, id);
      if (modifySearchReault1 == null) {
        break missingId;
      }

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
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

      // The cast requires the root passed to bind to be a LinearLayout, since the lookups above
      // never check the root's own type.
      return new FragmentRouteResultsBinding((LinearLayout) rootView, backButton, btnRouteDetails,
          modifySearchReault, modifySearchReault1, notchSpacer, pBarLoading, searchBtnLL,
          searchResults);
    }
    // Resolves the failing ID to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
