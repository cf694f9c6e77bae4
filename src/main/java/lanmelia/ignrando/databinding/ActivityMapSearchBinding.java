/*
 * Binds the map search screen's layout to typed view fields. inflate loads the layout resource and
 * passes its root to bind, which looks up each required child by id and builds the binding only if
 * every one is present; otherwise it throws, naming the first missing id. Callers then reach the
 * root through getRoot and the five children through public final fields.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ActivityMapSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton clearSearch;

  @NonNull
  public final LinearLayout searchBarContainer;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ListView searchResults;

  /**
   * Private, so bind is the only way to create an instance, which ensures every field was found
   * non-null.
   */
  private ActivityMapSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton clearSearch, @NonNull LinearLayout searchBarContainer,
      @NonNull EditText searchInput, @NonNull ListView searchResults) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearSearch = clearSearch;
    this.searchBarContainer = searchBarContainer;
    this.searchInput = searchInput;
    this.searchResults = searchResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachment false lets the inflater build layout parameters for
    // that parent; the root is then attached here, before binding, only when requested.
    View root = inflater.inflate(R.layout.activity_map_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // A break from this labeled block skips the constructor and falls through to the exception,
    // with id still holding the lookup that failed.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clear_search;
      ImageButton clearSearch = ViewBindings.findChildViewById(rootView, id);
      if (clearSearch == null) {
        break missingId;
      }

      id = R.id.search_bar_container;
      LinearLayout searchBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarContainer == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_results;
      ListView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root fails here
      // with a ClassCastException.
      return new ActivityMapSearchBinding((LinearLayout) rootView, backButton, clearSearch,
          searchBarContainer, searchInput, searchResults);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
