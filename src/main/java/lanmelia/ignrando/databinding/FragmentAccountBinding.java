/*
 * Inflates or wraps fragment_account and exposes its LinearLayout root, a Material TabLayout, a
 * header LinearLayout, a Space and a ViewPager2 as non-null fields. Both inflate overloads end in
 * bind, which checks the four ids in order. bind builds the object only when all are found;
 * otherwise it throws a NullPointerException naming the first missing id. The tabs and pager are
 * only referenced here, and connecting them is left to callers.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import lanmelia.ignrando.R;

public final class FragmentAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout accountTabs;

  @NonNull
  public final LinearLayout headAccount;

  /**
   * A Space bound from notchSpacer; this class sets no size on it.
   */
  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Private, so only bind can create an instance, and only after every lookup passes.
   */
  private FragmentAccountBinding(@NonNull LinearLayout rootView, @NonNull TabLayout accountTabs,
      @NonNull LinearLayout headAccount, @NonNull Space notchSpacer,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.accountTabs = accountTabs;
    this.headAccount = headAccount;
    this.notchSpacer = notchSpacer;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent feeds layout params only. The addView below does the attaching and needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.account_tabs;
      TabLayout accountTabs = ViewBindings.findChildViewById(rootView, id);
      if (accountTabs == null) {
        break missingId;
      }

      id = R.id.head_account;
      LinearLayout headAccount = ViewBindings.findChildViewById(rootView, id);
      if (headAccount == null) {
        break missingId;
      }

      id = R.id.notchSpacer;
      Space notchSpacer = ViewBindings.findChildViewById(rootView, id);
      if (notchSpacer == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached after all four views are found; the root must be a LinearLayout for this cast.
      return new FragmentAccountBinding((LinearLayout) rootView, accountTabs, headAccount,
          notchSpacer, viewpager);
    }
    // Example: with account_tabs and head_account present but notchSpacer missing, id holds
    // R.id.notchSpacer, and the message ends in lanmelia.ignrando:id/notchSpacer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
