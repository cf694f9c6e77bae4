/*
 * Binds the map legend layout: inflate builds the tree from R.layout.fragment_map_legend, and bind
 * collects the drag area, five tab views and a WebView from it, throwing if any of them is absent.
 * The root must be a LinearLayout, and it is also exposed as mainItem.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class FragmentMapLegendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout legendDragArea;

  @NonNull
  public final LinearLayout mainItem;

  @NonNull
  public final Button tab0;

  /**
   * tab0 is a Button while tab1 to tab4 are TextViews, matching the types bind uses to look them
   * up.
   */
  @NonNull
  public final TextView tab1;

  @NonNull
  public final TextView tab2;

  @NonNull
  public final TextView tab3;

  @NonNull
  public final TextView tab4;

  @NonNull
  public final WebView webview;

  private FragmentMapLegendBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout legendDragArea, @NonNull LinearLayout mainItem, @NonNull Button tab0,
      @NonNull TextView tab1, @NonNull TextView tab2, @NonNull TextView tab3,
      @NonNull TextView tab4, @NonNull WebView webview) {
    this.rootView = rootView;
    this.legendDragArea = legendDragArea;
    this.mainItem = mainItem;
    this.tab0 = tab0;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tab3 = tab3;
    this.tab4 = tab4;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapLegendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so bind always receives the layout root rather than
    // the parent.
    View root = inflater.inflate(R.layout.fragment_map_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapLegendBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in field order, and the first absent view ends the block, leaving its id for the
    // error message below.
    missingId: {
      id = R.id.legendDragArea;
      LinearLayout legendDragArea = ViewBindings.findChildViewById(rootView, id);
      if (legendDragArea == null) {
        break missingId;
      }

      // mainItem is never searched for: it is the root itself, so it cannot be the missing view
      // and is the same object that getRoot returns.
      LinearLayout mainItem = (LinearLayout) rootView;

      id = R.id.tab0;
      Button tab0 = ViewBindings.findChildViewById(rootView, id);
      if (tab0 == null) {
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

      id = R.id.tab3;
      TextView tab3 = ViewBindings.findChildViewById(rootView, id);
      if (tab3 == null) {
        break missingId;
      }

      id = R.id.tab4;
      TextView tab4 = ViewBindings.findChildViewById(rootView, id);
      if (tab4 == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast to LinearLayout twice, once here and once for mainItem, so a root of
      // another class fails with ClassCastException.
      return new FragmentMapLegendBinding((LinearLayout) rootView, legendDragArea, mainItem, tab0,
          tab1, tab2, tab3, tab4, webview);
    }
    // Converts the id left by the break into its resource name before throwing
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
