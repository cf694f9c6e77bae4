/*
 * Binds the fragment_route_filters layout to an object that holds one final reference per
 * identified child view, so callers reach widgets through fields instead of repeated lookups.
 * There are two ways in: inflate builds the view tree from the layout resource, and bind wraps a
 * tree that already exists. Both end in bind, where every lookup must succeed before the private
 * constructor runs. The root is exposed through getRoot, and a missing child stops binding with an
 * exception that names the absent resource ID.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaygoo.widget.RangeSeekBar;

import lanmelia.ignrando.R;

/**
 * Holds no state beyond these view references. Every field is final and set once, and the
 * constructor is private, so instances come only from bind, which fills each field with a non-null
 * view.
 */
public final class FragmentRouteFiltersBinding implements ViewBinding {
  /**
   * Kept private and typed as RelativeLayout. bind casts the view it receives to this type only
   * after all child lookups succeed, so a tree whose root is another kind of view fails with
   * ClassCastException at that point.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The nine activityCode fields, suffixes 0 to 8, are all ImageViews. If any of those IDs is
   * given another view type in the layout, the matching assignment in bind throws
   * ClassCastException instead of producing a binding.
   */
  @NonNull
  public final ImageView activityCode0;

  @NonNull
  public final ImageView activityCode1;

  @NonNull
  public final ImageView activityCode2;

  @NonNull
  public final ImageView activityCode3;

  @NonNull
  public final ImageView activityCode4;

  @NonNull
  public final ImageView activityCode5;

  @NonNull
  public final ImageView activityCode6;

  @NonNull
  public final ImageView activityCode7;

  @NonNull
  public final ImageView activityCode8;

  /**
   * activityPoiCode0 to activityPoiCode6 are ImageViews, but activityPoiCode7 below is a Space, so
   * the series cannot be handled as one ImageView type past suffix 6.
   */
  @NonNull
  public final ImageView activityPoiCode0;

  @NonNull
  public final ImageView activityPoiCode1;

  @NonNull
  public final ImageView activityPoiCode2;

  @NonNull
  public final ImageView activityPoiCode3;

  @NonNull
  public final ImageView activityPoiCode4;

  @NonNull
  public final ImageView activityPoiCode5;

  @NonNull
  public final ImageView activityPoiCode6;

  /**
   * Typed as Space, unlike the seven ImageViews before it; only Space and View methods are
   * available through this field.
   */
  @NonNull
  public final Space activityPoiCode7;

  @NonNull
  public final ImageButton addPoi;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final ImageButton cancelSearch;

  /**
   * Declared as plain View, so any view class at cancel_search_view satisfies bind, and only View
   * methods are reachable through this field without a cast.
   */
  @NonNull
  public final View cancelSearchView;

  @NonNull
  public final ImageView ddrInfo;

  @NonNull
  public final ImageView ddrInfoPoi;

  /**
   * ddrSwitch and ddrSwitchPoi are android.widget.Switch instances; the layout must declare that
   * same class at both IDs for bind to succeed.
   */
  @NonNull
  public final Switch ddrSwitch;

  @NonNull
  public final Switch ddrSwitchPoi;

  /**
   * The four difficultyCode fields, suffixes 0 to 3, are Buttons, whereas the activity fields
   * above are ImageViews.
   */
  @NonNull
  public final Button difficultyCode0;

  @NonNull
  public final Button difficultyCode1;

  @NonNull
  public final Button difficultyCode2;

  @NonNull
  public final Button difficultyCode3;

  @NonNull
  public final ImageButton editButton;

  @NonNull
  public final ScrollView filtersScrollView;

  @NonNull
  public final ProgressBar pBarLoading;

  @NonNull
  public final LinearLayout poisSearch;

  @NonNull
  public final TextView rangeLeft;

  @NonNull
  public final TextView rangeRight;

  /**
   * RangeSeekBar comes from the com.jaygoo.widget library rather than the platform, so the layout
   * must declare that class at range_seek_bar for the assignment in bind to succeed.
   */
  @NonNull
  public final RangeSeekBar rangeSeekBar;

  @NonNull
  public final LinearLayout routesSearch;

  @NonNull
  public final RelativeLayout searchBtnLL;

  @NonNull
  public final LinearLayout searchLL;

  @NonNull
  public final LinearLayout searchLLContainer;

  /**
   * A ListView here, while the results binding uses the same field name for a RecyclerView, so
   * code shared between the two bindings cannot treat these fields as one type.
   */
  @NonNull
  public final ListView searchResults;

  @NonNull
  public final LinearLayout searchTabs;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final TextView searchTextHide;

  @NonNull
  public final TextView tab1;

  @NonNull
  public final TextView tab2;

  /**
   * Only stores references and performs no null checks of its own. It relies on bind having
   * verified every view first, which is why it stays private.
   */
  private FragmentRouteFiltersBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView activityCode0, @NonNull ImageView activityCode1,
      @NonNull ImageView activityCode2, @NonNull ImageView activityCode3,
      @NonNull ImageView activityCode4, @NonNull ImageView activityCode5,
      @NonNull ImageView activityCode6, @NonNull ImageView activityCode7,
      @NonNull ImageView activityCode8, @NonNull ImageView activityPoiCode0,
      @NonNull ImageView activityPoiCode1, @NonNull ImageView activityPoiCode2,
      @NonNull ImageView activityPoiCode3, @NonNull ImageView activityPoiCode4,
      @NonNull ImageView activityPoiCode5, @NonNull ImageView activityPoiCode6,
      @NonNull Space activityPoiCode7, @NonNull ImageButton addPoi, @NonNull ImageButton backButton,
      @NonNull Button buttonSearch, @NonNull ImageButton cancelSearch,
      @NonNull View cancelSearchView, @NonNull ImageView ddrInfo, @NonNull ImageView ddrInfoPoi,
      @NonNull Switch ddrSwitch, @NonNull Switch ddrSwitchPoi, @NonNull Button difficultyCode0,
      @NonNull Button difficultyCode1, @NonNull Button difficultyCode2,
      @NonNull Button difficultyCode3, @NonNull ImageButton editButton,
      @NonNull ScrollView filtersScrollView, @NonNull ProgressBar pBarLoading,
      @NonNull LinearLayout poisSearch, @NonNull TextView rangeLeft, @NonNull TextView rangeRight,
      @NonNull RangeSeekBar rangeSeekBar, @NonNull LinearLayout routesSearch,
      @NonNull RelativeLayout searchBtnLL, @NonNull LinearLayout searchLL,
      @NonNull LinearLayout searchLLContainer, @NonNull ListView searchResults,
      @NonNull LinearLayout searchTabs, @NonNull EditText searchText,
      @NonNull TextView searchTextHide, @NonNull TextView tab1, @NonNull TextView tab2) {
    this.rootView = rootView;
    this.activityCode0 = activityCode0;
    this.activityCode1 = activityCode1;
    this.activityCode2 = activityCode2;
    this.activityCode3 = activityCode3;
    this.activityCode4 = activityCode4;
    this.activityCode5 = activityCode5;
    this.activityCode6 = activityCode6;
    this.activityCode7 = activityCode7;
    this.activityCode8 = activityCode8;
    this.activityPoiCode0 = activityPoiCode0;
    this.activityPoiCode1 = activityPoiCode1;
    this.activityPoiCode2 = activityPoiCode2;
    this.activityPoiCode3 = activityPoiCode3;
    this.activityPoiCode4 = activityPoiCode4;
    this.activityPoiCode5 = activityPoiCode5;
    this.activityPoiCode6 = activityPoiCode6;
    this.activityPoiCode7 = activityPoiCode7;
    this.addPoi = addPoi;
    this.backButton = backButton;
    this.buttonSearch = buttonSearch;
    this.cancelSearch = cancelSearch;
    this.cancelSearchView = cancelSearchView;
    this.ddrInfo = ddrInfo;
    this.ddrInfoPoi = ddrInfoPoi;
    this.ddrSwitch = ddrSwitch;
    this.ddrSwitchPoi = ddrSwitchPoi;
    this.difficultyCode0 = difficultyCode0;
    this.difficultyCode1 = difficultyCode1;
    this.difficultyCode2 = difficultyCode2;
    this.difficultyCode3 = difficultyCode3;
    this.editButton = editButton;
    this.filtersScrollView = filtersScrollView;
    this.pBarLoading = pBarLoading;
    this.poisSearch = poisSearch;
    this.rangeLeft = rangeLeft;
    this.rangeRight = rangeRight;
    this.rangeSeekBar = rangeSeekBar;
    this.routesSearch = routesSearch;
    this.searchBtnLL = searchBtnLL;
    this.searchLL = searchLL;
    this.searchLLContainer = searchLLContainer;
    this.searchResults = searchResults;
    this.searchTabs = searchTabs;
    this.searchText = searchText;
    this.searchTextHide = searchTextHide;
    this.tab1 = tab1;
    this.tab2 = tab2;
  }

  /**
   * Returns the same view object that was passed to bind, with the return type narrowed from View
   * to RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout parameters from the XML are
   * not resolved against any container.
   */
  @NonNull
  public static FragmentRouteFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. The parent only
    // supplies layout parameters here; attaching is done separately below so that bind receives
    // the layout's own root rather than the parent, which the inflater would return if asked to
    // attach.
    View root = inflater.inflate(R.layout.fragment_route_filters, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after addView, so if a lookup fails, the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Looks up each ID below rootView in a fixed order and stops at the first one that is missing.
   * It checks only that each ID resolves to a view of the expected type, not how many views share
   * an ID.
   */
  @NonNull
  public static FragmentRouteFiltersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup, so when any check breaks out of this labeled block,
    // id still holds the failing ID for the code after the block. For example, if activity_code_3
    // is absent, the first three lookups succeed, id is set to R.id.activity_code_3, and the break
    // skips every later lookup.
    missingId: {
      id = R.id.activity_code_0;
      // The generic return type is inferred from the local variable. If the view found for this ID
      // is not an ImageView, the assignment throws ClassCastException instead of yielding null.
      ImageView activityCode0 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode0 == null) {
        break missingId;
      }

      id = R.id.activity_code_1;
      ImageView activityCode1 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode1 == null) {
        break missingId;
      }

      id = R.id.activity_code_2;
      ImageView activityCode2 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode2 == null) {
        break missingId;
      }

      id = R.id.activity_code_3;
      ImageView activityCode3 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode3 == null) {
        break missingId;
      }

      id = R.id.activity_code_4;
      ImageView activityCode4 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode4 == null) {
        break missingId;
      }

      id = R.id.activity_code_5;
      ImageView activityCode5 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode5 == null) {
        break missingId;
      }

      id = R.id.activity_code_6;
      ImageView activityCode6 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode6 == null) {
        break missingId;
      }

      id = R.id.activity_code_7;
      ImageView activityCode7 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode7 == null) {
        break missingId;
      }

      id = R.id.activity_code_8;
      ImageView activityCode8 = ViewBindings.findChildViewById(rootView, id);
      if (activityCode8 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_0;
      ImageView activityPoiCode0 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode0 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_1;
      ImageView activityPoiCode1 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode1 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_2;
      ImageView activityPoiCode2 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode2 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_3;
      ImageView activityPoiCode3 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode3 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_4;
      ImageView activityPoiCode4 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode4 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_5;
      ImageView activityPoiCode5 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode5 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_6;
      ImageView activityPoiCode6 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode6 == null) {
        break missingId;
      }

      id = R.id.activity_poi_code_7;
      // Looked up as a Space, so the layout must keep a Space, not an ImageView, at
      // activity_poi_code_7.
      Space activityPoiCode7 = ViewBindings.findChildViewById(rootView, id);
      if (activityPoiCode7 == null) {
        break missingId;
      }

      id = R.id.add_poi;
      ImageButton addPoi = ViewBindings.findChildViewById(rootView, id);
      if (addPoi == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_search;
      Button buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.cancel_search;
      ImageButton cancelSearch = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearch == null) {
        break missingId;
      }

      id = R.id.cancel_search_view;
      // Accepts any view class, because the target type is View.
      View cancelSearchView = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchView == null) {
        break missingId;
      }

      id = R.id.ddr_info;
      ImageView ddrInfo = ViewBindings.findChildViewById(rootView, id);
      if (ddrInfo == null) {
        break missingId;
      }

      id = R.id.ddr_info_poi;
      ImageView ddrInfoPoi = ViewBindings.findChildViewById(rootView, id);
      if (ddrInfoPoi == null) {
        break missingId;
      }

      id = R.id.ddrSwitch;
      Switch ddrSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ddrSwitch == null) {
        break missingId;
      }

      id = R.id.ddrSwitch_poi;
      Switch ddrSwitchPoi = ViewBindings.findChildViewById(rootView, id);
      if (ddrSwitchPoi == null) {
        break missingId;
      }

      id = R.id.difficulty_code_0;
      Button difficultyCode0 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode0 == null) {
        break missingId;
      }

      id = R.id.difficulty_code_1;
      Button difficultyCode1 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode1 == null) {
        break missingId;
      }

      id = R.id.difficulty_code_2;
      Button difficultyCode2 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode2 == null) {
        break missingId;
      }

      id = R.id.difficulty_code_3;
      Button difficultyCode3 = ViewBindings.findChildViewById(rootView, id);
      if (difficultyCode3 == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.filters_scroll_view;
      ScrollView filtersScrollView = ViewBindings.findChildViewById(rootView, id);
      if (filtersScrollView == null) {
        break missingId;
      }

      id = R.id.pBarLoading;
      ProgressBar pBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (pBarLoading == null) {
        break missingId;
      }

      id = R.id.pois_search;
      LinearLayout poisSearch = ViewBindings.findChildViewById(rootView, id);
      if (poisSearch == null) {
        break missingId;
      }

      id = R.id.range_left;
      TextView rangeLeft = ViewBindings.findChildViewById(rootView, id);
      if (rangeLeft == null) {
        break missingId;
      }

      id = R.id.range_right;
      TextView rangeRight = ViewBindings.findChildViewById(rootView, id);
      if (rangeRight == null) {
        break missingId;
      }

      id = R.id.range_seek_bar;
      // The view found here must be the third-party RangeSeekBar class, or the assignment fails
      // with ClassCastException.
      RangeSeekBar rangeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rangeSeekBar == null) {
        break missingId;
      }

      id = R.id.routes_search;
      LinearLayout routesSearch = ViewBindings.findChildViewById(rootView, id);
      if (routesSearch == null) {
        break missingId;
      }

      id = R.id.searchBtnLL;
      RelativeLayout searchBtnLL = ViewBindings.findChildViewById(rootView, id);
      if (searchBtnLL == null) {
        break missingId;
      }

      id = R.id.searchLL;
      LinearLayout searchLL = ViewBindings.findChildViewById(rootView, id);
      if (searchLL == null) {
        break missingId;
      }

      id = R.id.searchLLContainer;
      LinearLayout searchLLContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchLLContainer == null) {
        break missingId;
      }

      id = R.id.searchResults;
      // Must be a ListView in this layout.
      ListView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.search_tabs;
      LinearLayout searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.search_text_hide;
      TextView searchTextHide = ViewBindings.findChildViewById(rootView, id);
      if (searchTextHide == null) {
        break missingId;
      }

      id = R.id.tab1;
      TextView tab1 = ViewBindings.findChildViewById(rootView, id);
      if (tab1 == null) {
        break missingId;
      }

      id = R.id.tab2;
      TextView tab2 = ViewBindings.findChildViewById(rootView, id);
      if (tab2 == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view, so the constructor never receives
      // null. The cast on rootView is the only check of the root's own type.
      return new FragmentRouteFiltersBinding((RelativeLayout) rootView, activityCode0, activityCode1,
          activityCode2, activityCode3, activityCode4, activityCode5, activityCode6, activityCode7,
          activityCode8, activityPoiCode0, activityPoiCode1, activityPoiCode2, activityPoiCode3,
          activityPoiCode4, activityPoiCode5, activityPoiCode6, activityPoiCode7, addPoi, backButton,
          buttonSearch, cancelSearch, cancelSearchView, ddrInfo, ddrInfoPoi, ddrSwitch, ddrSwitchPoi,
          difficultyCode0, difficultyCode1, difficultyCode2, difficultyCode3, editButton,
          filtersScrollView, pBarLoading, poisSearch, rangeLeft, rangeRight, rangeSeekBar,
          routesSearch, searchBtnLL, searchLL, searchLLContainer, searchResults, searchTabs,
          searchText, searchTextHide, tab1, tab2);
    }
    // Turns the numeric ID left in id into its full resource name, of the form package:id/entry,
    // so the message shows which entry is absent; if tab2 were missing, the name would end in
    // id/tab2.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind and inflate never get a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
