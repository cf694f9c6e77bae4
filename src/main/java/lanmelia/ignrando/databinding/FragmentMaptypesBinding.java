/*
 * Binds the map-types panel layout: inflate creates the tree from R.layout.fragment_maptypes, and
 * bind gathers its controls, throwing at the first missing required view. Three lw_ign_* rows and
 * three sw_ign_* switches are looked up without a check and may be null, while their lw_wt_* and
 * sw_wt_* counterparts are required. The view with id mapselector is wrapped in its own
 * MapSelectorBinding for nested typed access, and the root LinearLayout doubles as mainItem.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class FragmentMaptypesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView displayData;

  @NonNull
  public final LinearLayout displayDataControls;

  @NonNull
  public final Button dummyButton;

  /**
   * Nullable: bind stores whatever the lookup returns, so callers must check for null before using
   * this field or the other lw_ign_* fields.
   */
  @Nullable
  public final LinearLayout lwIgnFriends;

  @Nullable
  public final LinearLayout lwIgnPois;

  @Nullable
  public final LinearLayout lwIgnRoutes;

  @NonNull
  public final LinearLayout lwWtFriends;

  @NonNull
  public final LinearLayout lwWtPois;

  @NonNull
  public final LinearLayout lwWtRoutes;

  @NonNull
  public final LinearLayout mainItem;

  @NonNull
  public final Button mapDownload;

  @NonNull
  public final Button mapManagement;

  /**
   * Holds a nested binding built from the view with id mapselector, not the view itself, so that
   * layout's widgets are reached through this object.
   */
  @NonNull
  public final MapSelectorBinding mapselector;

  /**
   * Nullable for the same reason as the lw_ign_* rows; each sw_ign_* switch may be absent while
   * the matching sw_wt_* switch is required.
   */
  @Nullable
  public final SwitchCompat swIgnFriends;

  @Nullable
  public final SwitchCompat swIgnPois;

  @Nullable
  public final SwitchCompat swIgnRoutes;

  @NonNull
  public final SwitchCompat swWtFriends;

  @NonNull
  public final SwitchCompat swWtPois;

  @NonNull
  public final SwitchCompat swWtRoutes;

  private FragmentMaptypesBinding(@NonNull LinearLayout rootView, @NonNull TextView displayData,
      @NonNull LinearLayout displayDataControls, @NonNull Button dummyButton,
      @Nullable LinearLayout lwIgnFriends, @Nullable LinearLayout lwIgnPois,
      @Nullable LinearLayout lwIgnRoutes, @NonNull LinearLayout lwWtFriends,
      @NonNull LinearLayout lwWtPois, @NonNull LinearLayout lwWtRoutes,
      @NonNull LinearLayout mainItem, @NonNull Button mapDownload, @NonNull Button mapManagement,
      @NonNull MapSelectorBinding mapselector, @Nullable SwitchCompat swIgnFriends,
      @Nullable SwitchCompat swIgnPois, @Nullable SwitchCompat swIgnRoutes,
      @NonNull SwitchCompat swWtFriends, @NonNull SwitchCompat swWtPois,
      @NonNull SwitchCompat swWtRoutes) {
    this.rootView = rootView;
    this.displayData = displayData;
    this.displayDataControls = displayDataControls;
    this.dummyButton = dummyButton;
    this.lwIgnFriends = lwIgnFriends;
    this.lwIgnPois = lwIgnPois;
    this.lwIgnRoutes = lwIgnRoutes;
    this.lwWtFriends = lwWtFriends;
    this.lwWtPois = lwWtPois;
    this.lwWtRoutes = lwWtRoutes;
    this.mainItem = mainItem;
    this.mapDownload = mapDownload;
    this.mapManagement = mapManagement;
    this.mapselector = mapselector;
    this.swIgnFriends = swIgnFriends;
    this.swIgnPois = swIgnPois;
    this.swIgnRoutes = swIgnRoutes;
    this.swWtFriends = swWtFriends;
    this.swWtPois = swWtPois;
    this.swWtRoutes = swWtRoutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaptypesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaptypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to parent only on request, so bind works on the layout's
    // own LinearLayout root.
    View root = inflater.inflate(R.layout.fragment_maptypes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaptypesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing;
    // the lw_ign_* and sw_ign_* views are optional.
    int id;
    missingId: {
      id = R.id.displayData;
      TextView displayData = ViewBindings.findChildViewById(rootView, id);
      if (displayData == null) {
        break missingId;
      }

      id = R.id.displayDataControls;
      LinearLayout displayDataControls = ViewBindings.findChildViewById(rootView, id);
      if (displayDataControls == null) {
        break missingId;
      }

      id = R.id.dummyButton;
      Button dummyButton = ViewBindings.findChildViewById(rootView, id);
      if (dummyButton == null) {
        break missingId;
      }

      // Optional lookups pass the id directly instead of through id, so a null here never triggers
      // the error path and a later failure still reports the required view that was actually
      // missing.
      LinearLayout lwIgnFriends = ViewBindings.findChildViewById(rootView, R.id.lw_ign_friends);

      LinearLayout lwIgnPois = ViewBindings.findChildViewById(rootView, R.id.lw_ign_pois);

      LinearLayout lwIgnRoutes = ViewBindings.findChildViewById(rootView, R.id.lw_ign_routes);

      id = R.id.lw_wt_friends;
      LinearLayout lwWtFriends = ViewBindings.findChildViewById(rootView, id);
      if (lwWtFriends == null) {
        break missingId;
      }

      id = R.id.lw_wt_pois;
      LinearLayout lwWtPois = ViewBindings.findChildViewById(rootView, id);
      if (lwWtPois == null) {
        break missingId;
      }

      id = R.id.lw_wt_routes;
      LinearLayout lwWtRoutes = ViewBindings.findChildViewById(rootView, id);
      if (lwWtRoutes == null) {
        break missingId;
      }

      // Taken from the root rather than searched for, so it can never be reported as missing.
      LinearLayout mainItem = (LinearLayout) rootView;

      id = R.id.map_download;
      Button mapDownload = ViewBindings.findChildViewById(rootView, id);
      if (mapDownload == null) {
        break missingId;
      }

      id = R.id.map_management;
      Button mapManagement = ViewBindings.findChildViewById(rootView, id);
      if (mapManagement == null) {
        break missingId;
      }

      id = R.id.mapselector;
      // Looked up as a plain View because its typed form is the nested binding; this null check
      // covers only the included root, and MapSelectorBinding.bind then takes over that subtree.
      View mapselector = ViewBindings.findChildViewById(rootView, id);
      if (mapselector == null) {
        break missingId;
      }
      MapSelectorBinding binding_mapselector = MapSelectorBinding.bind(mapselector);

      // The three sw_ign_* switches follow the same unchecked pattern as the lw_ign_* rows above.
      SwitchCompat swIgnFriends = ViewBindings.findChildViewById(rootView, R.id.sw_ign_friends);

      SwitchCompat swIgnPois = ViewBindings.findChildViewById(rootView, R.id.sw_ign_pois);

      SwitchCompat swIgnRoutes = ViewBindings.findChildViewById(rootView, R.id.sw_ign_routes);

      id = R.id.sw_wt_friends;
      SwitchCompat swWtFriends = ViewBindings.findChildViewById(rootView, id);
      if (swWtFriends == null) {
        break missingId;
      }

      id = R.id.sw_wt_pois;
      SwitchCompat swWtPois = ViewBindings.findChildViewById(rootView, id);
      if (swWtPois == null) {
        break missingId;
      }

      id = R.id.sw_wt_routes;
      SwitchCompat swWtRoutes = ViewBindings.findChildViewById(rootView, id);
      if (swWtRoutes == null) {
        break missingId;
      }

      // The constructor receives both the root and mainItem, which are the same object, plus the
      // nested binding rather than the raw mapselector view.
      return new FragmentMaptypesBinding((LinearLayout) rootView, displayData, displayDataControls,
          dummyButton, lwIgnFriends, lwIgnPois, lwIgnRoutes, lwWtFriends, lwWtPois, lwWtRoutes,
          mainItem, mapDownload, mapManagement, binding_mapselector, swIgnFriends, swIgnPois,
          swIgnRoutes, swWtFriends, swWtPois, swWtRoutes);
    }
    // id holds the last required id that was tried, which is the one whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
