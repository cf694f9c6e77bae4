/*
 * Keeps typed references to the views of the route details statistics layout: a GraphView and four
 * text labels under a LinearLayout root. The inflate overloads build the layout and then call
 * bind, and bind can also be called directly on an inflated root. bind finds each child by id and
 * passes the results to the private constructor, or throws an exception naming the first id that
 * is missing, so a returned binding has every field set.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jjoe64.graphview.GraphView;

import lanmelia.ignrando.R;

/**
 * A view binding class that holds references to the views in fragment_route_details_stats.xml.
 */
public final class FragmentRouteDetailsStatsBinding implements ViewBinding {
  /** The root view of the fragment_route_details_stats.xml layout. */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GraphView graph;

  /**
   * This is the root LinearLayout, cast in bind rather than looked up, so it and getRoot are the
   * same view.
   */
  @NonNull
  public final LinearLayout mainItem;

  @NonNull
  public final TextView textMaxAlt;

  @NonNull
  public final TextView textMinAlt;

  @NonNull
  public final TextView textNegDif;

  @NonNull
  public final TextView textPosDif;

  private FragmentRouteDetailsStatsBinding(@NonNull LinearLayout rootView, @NonNull GraphView graph,
      @NonNull LinearLayout mainItem, @NonNull TextView textMaxAlt, @NonNull TextView textMinAlt,
      @NonNull TextView textNegDif, @NonNull TextView textPosDif) {
    this.rootView = rootView;
    this.graph = graph;
    this.mainItem = mainItem;
    this.textMaxAlt = textMaxAlt;
    this.textMinAlt = textMinAlt;
    this.textNegDif = textNegDif;
    this.textPosDif = textPosDif;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailsStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; with false the inflater returns the layout
    // root, which bind needs, and addView then attaches it when asked, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_route_details_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailsStatsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block leaves id holding the id that failed; a full set of
    // lookups returns from inside it instead.
    missingId: {
      id = R.id.graph;
      GraphView graph = ViewBindings.findChildViewById(rootView, id);
      if (graph == null) {
        break missingId;
      }

      // The graph lookup runs before this cast, so a layout without the graph is reported as a
      // missing view even if the root is not a LinearLayout.
      LinearLayout mainItem = (LinearLayout) rootView;

      id = R.id.text_max_alt;
      TextView textMaxAlt = ViewBindings.findChildViewById(rootView, id);
      if (textMaxAlt == null) {
        break missingId;
      }

      id = R.id.text_min_alt;
      TextView textMinAlt = ViewBindings.findChildViewById(rootView, id);
      if (textMinAlt == null) {
        break missingId;
      }

      id = R.id.text_neg_dif;
      TextView textNegDif = ViewBindings.findChildViewById(rootView, id);
      if (textNegDif == null) {
        break missingId;
      }

      id = R.id.text_pos_dif;
      TextView textPosDif = ViewBindings.findChildViewById(rootView, id);
      if (textPosDif == null) {
        break missingId;
      }

      return new FragmentRouteDetailsStatsBinding((LinearLayout) rootView, graph, mainItem,
          textMaxAlt, textMinAlt, textNegDif, textPosDif);
    }
    // Reached only after a break; the failing id is resolved to its full resource name, and the
    // exception stops a half-bound layout from being used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
