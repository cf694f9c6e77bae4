/*
 * Binds the fragment_navrec_stats layout and exposes its root twice, as getRoot and as mainItem,
 * along with four StatsViewPager children. bind casts the root first and then looks up pager_1 to
 * pager_4 in order. The first missing pager ends the lookups, and its ID goes into a
 * NullPointerException. inflate is the usual entry point: it loads the layout and passes the root
 * to bind.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.StatsViewPager;

public final class FragmentNavrecStatsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView. bind casts the root and stores it here instead of finding
   * it by ID.
   */
  @NonNull
  public final RelativeLayout mainItem;

  /**
   * pager1 to pager4 are assigned from findChildViewById as StatsViewPager, so a view of another
   * class under one of these IDs makes bind throw ClassCastException.
   */
  @NonNull
  public final StatsViewPager pager1;

  @NonNull
  public final StatsViewPager pager2;

  @NonNull
  public final StatsViewPager pager3;

  @NonNull
  public final StatsViewPager pager4;

  private FragmentNavrecStatsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainItem, @NonNull StatsViewPager pager1,
      @NonNull StatsViewPager pager2, @NonNull StatsViewPager pager3,
      @NonNull StatsViewPager pager4) {
    this.rootView = rootView;
    this.mainItem = mainItem;
    this.pager1 = pager1;
    this.pager2 = pager2;
    this.pager3 = pager3;
    this.pager4 = pager4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavrecStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent calls addView on parent, so a null parent is allowed only with false.
   */
  @NonNull
  public static FragmentNavrecStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_navrec_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavrecStatsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a RelativeLayout fails here with
      // ClassCastException instead of producing a missing-ID message.
      RelativeLayout mainItem = (RelativeLayout) rootView;

      id = R.id.pager_1;
      StatsViewPager pager1 = ViewBindings.findChildViewById(rootView, id);
      if (pager1 == null) {
        break missingId;
      }

      id = R.id.pager_2;
      StatsViewPager pager2 = ViewBindings.findChildViewById(rootView, id);
      if (pager2 == null) {
        break missingId;
      }

      id = R.id.pager_3;
      StatsViewPager pager3 = ViewBindings.findChildViewById(rootView, id);
      if (pager3 == null) {
        break missingId;
      }

      id = R.id.pager_4;
      StatsViewPager pager4 = ViewBindings.findChildViewById(rootView, id);
      if (pager4 == null) {
        break missingId;
      }

      return new FragmentNavrecStatsBinding((RelativeLayout) rootView, mainItem, pager1, pager2,
          pager3, pager4);
    }
    // Example: if pager_1 and pager_2 exist but pager_3 does not, id still holds pager_3 here and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
