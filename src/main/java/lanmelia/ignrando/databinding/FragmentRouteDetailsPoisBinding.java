/*
 * Keeps typed references to the views of the route details points-of-interest layout, rooted at a
 * NestedScrollView holding two count labels and two lists. The inflate overloads build the layout
 * and then call bind; bind can also be called directly on an inflated root. bind finds each child
 * by id and passes the results to the private constructor, or throws naming the first id it could
 * not find.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

/**
 * A view binding class that holds references to the views in fragment_route_details_pois.xml.
 */
public final class FragmentRouteDetailsPoisBinding implements ViewBinding {
  /** The root view of the fragment_route_details_pois.xml layout. */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView etapesCount;

  @NonNull
  public final ListView listEtapes;

  @NonNull
  public final ListView listSteps;

  /**
   * This is the root view itself, cast in bind, so it and getRoot are the same NestedScrollView.
   */
  @NonNull
  public final NestedScrollView mainItem;

  @NonNull
  public final TextView poisCount;

  private FragmentRouteDetailsPoisBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView etapesCount, @NonNull ListView listEtapes, @NonNull ListView listSteps,
      @NonNull NestedScrollView mainItem, @NonNull TextView poisCount) {
    this.rootView = rootView;
    this.etapesCount = etapesCount;
    this.listEtapes = listEtapes;
    this.listSteps = listSteps;
    this.mainItem = mainItem;
    this.poisCount = poisCount;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailsPoisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsPoisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done separately so that bind receives
    // the layout root, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_route_details_pois, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailsPoisBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of the block with id set to the missing id; success returns from
    // inside, so the lines after the block run only on failure. With several views absent,
    // etapes_count is checked first, then list_etapes, list_steps and pois_count.
    missingId: {
      id = R.id.etapes_count;
      TextView etapesCount = ViewBindings.findChildViewById(rootView, id);
      if (etapesCount == null) {
        break missingId;
      }

      id = R.id.list_etapes;
      ListView listEtapes = ViewBindings.findChildViewById(rootView, id);
      if (listEtapes == null) {
        break missingId;
      }

      id = R.id.list_steps;
      ListView listSteps = ViewBindings.findChildViewById(rootView, id);
      if (listSteps == null) {
        break missingId;
      }

      // No lookup is needed here, and a root of any other type throws ClassCastException rather
      // than the missing-view exception.
      NestedScrollView mainItem = (NestedScrollView) rootView;

      id = R.id.pois_count;
      TextView poisCount = ViewBindings.findChildViewById(rootView, id);
      if (poisCount == null) {
        break missingId;
      }

      return new FragmentRouteDetailsPoisBinding((NestedScrollView) rootView, etapesCount,
          listEtapes, listSteps, mainItem, poisCount);
    }
    // The full resource name of the id that failed becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
