/*
 * Gives typed access to the sixteen required child views of a LinearLayout-rooted subscription
 * item layout: ten TextViews, one Button, one ProgressBar and four LinearLayouts. inflate passes
 * the inflated root to bind, which looks the children up by id in a fixed order. bind stops at the
 * first one missing and throws NullPointerException naming it, or else builds the binding. The
 * fields are final, so a binding always refers to the views found at bind time.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListSubscriptionIgnItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a TextView, not a Button, so only TextView methods are available through this
   * field; the same holds for btnRefresh.
   */
  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final Button btnManage;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final ProgressBar btnRefreshProgress;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final LinearLayout mainItemFrame;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView subscriptionEnd;

  /**
   * subscriptionStart, subscriptionEnd and subscriptionNextPay each have a matching LinearLayout
   * field with the LL suffix. bind requires both the text and its container.
   */
  @NonNull
  public final LinearLayout subscriptionEndLL;

  @NonNull
  public final TextView subscriptionName;

  @NonNull
  public final TextView subscriptionNextPay;

  @NonNull
  public final LinearLayout subscriptionNextPayLL;

  @NonNull
  public final TextView subscriptionStart;

  @NonNull
  public final LinearLayout subscriptionStartLL;

  /**
   * Spelled with a lower-case url, matching the R.id.subscriptionurl id it is bound from.
   */
  @NonNull
  public final TextView subscriptionurl;

  /**
   * Private and taking all sixteen views non-null, so an instance can only come from bind after
   * every lookup succeeded.
   */
  private ListSubscriptionIgnItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnLogout, @NonNull Button btnManage, @NonNull TextView btnRefresh,
      @NonNull ProgressBar btnRefreshProgress, @NonNull TextView email,
      @NonNull TextView emailLabel, @NonNull LinearLayout mainItemFrame, @NonNull TextView status,
      @NonNull TextView subscriptionEnd, @NonNull LinearLayout subscriptionEndLL,
      @NonNull TextView subscriptionName, @NonNull TextView subscriptionNextPay,
      @NonNull LinearLayout subscriptionNextPayLL, @NonNull TextView subscriptionStart,
      @NonNull LinearLayout subscriptionStartLL, @NonNull TextView subscriptionurl) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnManage = btnManage;
    this.btnRefresh = btnRefresh;
    this.btnRefreshProgress = btnRefreshProgress;
    this.email = email;
    this.emailLabel = emailLabel;
    this.mainItemFrame = mainItemFrame;
    this.status = status;
    this.subscriptionEnd = subscriptionEnd;
    this.subscriptionEndLL = subscriptionEndLL;
    this.subscriptionName = subscriptionName;
    this.subscriptionNextPay = subscriptionNextPay;
    this.subscriptionNextPayLL = subscriptionNextPayLL;
    this.subscriptionStart = subscriptionStart;
    this.subscriptionStartLL = subscriptionStartLL;
    this.subscriptionurl = subscriptionurl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSubscriptionIgnItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout params and the root
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSubscriptionIgnItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed to the inflater only for layout params. attachToParent is acted on by
    // addView below, which needs parent non-null.
    View root = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSubscriptionIgnItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    missingId: {
      // Lookups run in declaration order from btnLogout to subscriptionurl. For example, if
      // subscriptionNextPayLL is the first absent view, the twelve earlier lookups succeed and id
      // is left at R.id.subscriptionNextPayLL. The three remaining lookups are skipped, and the
      // exception names that id.
      id = R.id.btnLogout;
      TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnManage;
      // The generic lookup result is cast to the local variable's type, so a view with this id
      // that is not a Button fails with ClassCastException rather than the missing-view error.
      Button btnManage = ViewBindings.findChildViewById(rootView, id);
      if (btnManage == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnRefreshProgress;
      ProgressBar btnRefreshProgress = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshProgress == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.main_item_frame;
      // mainItemFrame is a child found by id and is separate from the LinearLayout root that
      // getRoot returns.
      LinearLayout mainItemFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainItemFrame == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.subscriptionEnd;
      TextView subscriptionEnd = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionEnd == null) {
        break missingId;
      }

      id = R.id.subscriptionEndLL;
      LinearLayout subscriptionEndLL = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionEndLL == null) {
        break missingId;
      }

      id = R.id.subscriptionName;
      TextView subscriptionName = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionName == null) {
        break missingId;
      }

      id = R.id.subscriptionNextPay;
      TextView subscriptionNextPay = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNextPay == null) {
        break missingId;
      }

      id = R.id.subscriptionNextPayLL;
      LinearLayout subscriptionNextPayLL = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNextPayLL == null) {
        break missingId;
      }

      id = R.id.subscriptionStart;
      TextView subscriptionStart = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStart == null) {
        break missingId;
      }

      id = R.id.subscriptionStartLL;
      LinearLayout subscriptionStartLL = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStartLL == null) {
        break missingId;
      }

      id = R.id.subscriptionurl;
      TextView subscriptionurl = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionurl == null) {
        break missingId;
      }

      // Every lookup succeeded. The root is cast to LinearLayout, so a root of another type throws
      // ClassCastException here.
      return new ListSubscriptionIgnItemBinding((LinearLayout) rootView, btnLogout, btnManage,
          btnRefresh, btnRefreshProgress, email, emailLabel, mainItemFrame, status,
          subscriptionEnd, subscriptionEndLL, subscriptionName, subscriptionNextPay,
          subscriptionNextPayLL, subscriptionStart, subscriptionStartLL, subscriptionurl);
    }
    // id still holds the first missing view's id. getResourceName turns it into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
