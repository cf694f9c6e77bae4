/*
 * Binds the views of the fragment_ign layout, whose LinearLayout root holds a header LinearLayout,
 * a text, a TabLayout, a Space and a ViewPager2. The inflate overloads inflate it, attach it only
 * on request, and pass the root to bind, which looks up each child by id and throws a
 * NullPointerException naming the first one it cannot find. The root is reached through getRoot
 * only, since no public field refers to it.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import lanmelia.ignrando.R;

/**
 * ViewBinding class for layout/fragment_ign.xml
 */
public final class FragmentIgnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headIgn;

  @NonNull
  public final TextView ignModify;

  @NonNull
  public final TabLayout ignTabs;

  @NonNull
  public final Space notchSpacer;

  @NonNull
  public final ViewPager2 viewpager;

  /**
   * Private; instances come only from bind, after all five lookups succeeded.
   */
  private FragmentIgnBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headIgn,
      @NonNull TextView ignModify, @NonNull TabLayout ignTabs, @NonNull Space notchSpacer,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.headIgn = headIgn;
    this.ignModify = ignModify;
    this.ignTabs = ignTabs;
    this.notchSpacer = notchSpacer;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIgnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIgnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater and done by addView, so the parent sizes the root and
    // bind still receives the root itself.
    View root = inflater.inflate(R.layout.fragment_ign, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIgnBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // id carries the id of each lookup, so a break leaves the first missing view's id for the
    // message below.
    missingId: {
      id = R.id.head_ign;
      LinearLayout headIgn = ViewBindings.findChildViewById(rootView, id);
      if (headIgn == null) {
        break missingId;
      }

      id = R.id.ign_modify;
      TextView ignModify = ViewBindings.findChildViewById(rootView, id);
      if (ignModify == null) {
        break missingId;
      }

      id = R.id.ign_tabs;
      TabLayout ignTabs = ViewBindings.findChildViewById(rootView, id);
      if (ignTabs == null) {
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

      // The root is cast only here, after every lookup, so a container root of another type that
      // has all five views throws ClassCastException at this point.
      return new FragmentIgnBinding((LinearLayout) rootView, headIgn, ignModify, ignTabs,
          notchSpacer, viewpager);
    }
    // Example: if viewpager is absent, id is R.id.viewpager and the message ends in
    // package:id/viewpager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
