/*
 * Gives typed access to the subscription screen's views, including a ViewPagerWrap pager and a
 * CirclePageIndicator. inflate creates the view tree from its layout resource and passes the root
 * to bind. bind resolves each child id in turn and throws, naming the first missing one, before
 * any binding exists.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.viewpagerindicator.CirclePageIndicator;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.ViewPagerWrap;

public final class FragmentAccountSubscriptionBinding implements ViewBinding {
  /**
   * The top view, cast to ScrollView in bind and returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final TextView btnTxtSubscribe;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final TextView migrationFaq;

  @NonNull
  public final TextView subWarnText;

  @NonNull
  public final ViewPagerWrap subscriptionsPager;

  private FragmentAccountSubscriptionBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnRefresh, @NonNull Button btnSubscribe, @NonNull TextView btnTxtSubscribe,
      @NonNull CirclePageIndicator indicator, @NonNull TextView migrationFaq,
      @NonNull TextView subWarnText, @NonNull ViewPagerWrap subscriptionsPager) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnSubscribe = btnSubscribe;
    this.btnTxtSubscribe = btnTxtSubscribe;
    this.indicator = indicator;
    this.migrationFaq = migrationFaq;
    this.subWarnText = subWarnText;
    this.subscriptionsPager = subscriptionsPager;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so nothing is attached and the caller must place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater derive the root's layout params, while addView does the
    // attaching. The method therefore returns the inflated view, not the parent. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_account_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // On the first null lookup, control jumps past the return with id still holding that view's
    // id. Later views are not looked up.
    missingId: {
      id = R.id.btn_refresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_subscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.btn_txtSubscribe;
      TextView btnTxtSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnTxtSubscribe == null) {
        break missingId;
      }

      id = R.id.indicator;
      // The result is cast to CirclePageIndicator at this assignment, so a view with this id but
      // another class fails with ClassCastException.
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.migration_faq;
      TextView migrationFaq = ViewBindings.findChildViewById(rootView, id);
      if (migrationFaq == null) {
        break missingId;
      }

      id = R.id.sub_warn_text;
      TextView subWarnText = ViewBindings.findChildViewById(rootView, id);
      if (subWarnText == null) {
        break missingId;
      }

      id = R.id.subscriptionsPager;
      ViewPagerWrap subscriptionsPager = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsPager == null) {
        break missingId;
      }

      // Reached only when all seven lookups have succeeded. The root must be a ScrollView or this
      // cast throws.
      return new FragmentAccountSubscriptionBinding((ScrollView) rootView, btnRefresh, btnSubscribe,
          btnTxtSubscribe, indicator, migrationFaq, subWarnText, subscriptionsPager);
    }
    // The message carries the resource name, not the raw integer. For example, when migration_faq
    // is absent it reads the app package followed by :id/migration_faq.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
