/*
 * Holds typed, final references to the fragment_ign_communes layout's root RelativeLayout and
 * nineteen of its child views, so a caller can reach them without repeated lookups. Both inflate
 * overloads build the view tree and pass its root to bind. bind looks up each child by ID and
 * calls the private constructor only once all nineteen are found. A returned binding therefore
 * never has a null field. A layout missing any of these IDs makes bind throw a
 * NullPointerException naming the first missing ID, rather than return a partly filled binding.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.ScrollCheckList;

/**
 * Instances carry no state beyond the view references, and every field is fixed at construction.
 */
public final class FragmentIgnCommunesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDoLogin;

  /**
   * Typed as TextView, not Button, matching the lookup in bind; the field and that lookup must
   * change together if the layout element changes class.
   */
  @NonNull
  public final TextView btnSync;

  @NonNull
  public final LinearLayout buttonLl;

  @NonNull
  public final ImageView collapseFollowed;

  @NonNull
  public final ImageView collapseMyCommune;

  @NonNull
  public final ImageView collapseSuggested;

  @NonNull
  public final ScrollView communitiesLists;

  @NonNull
  public final LinearLayout favCommuneLL;

  /**
   * The three ScrollCheckList fields are separate views found under distinct IDs, so filling or
   * clearing one has no effect on the others.
   */
  @NonNull
  public final ScrollCheckList favCommuneList;

  @NonNull
  public final TextView followedLabel;

  @NonNull
  public final TextView loginPrompt;

  @NonNull
  public final LinearLayout loginPromptLl;

  @NonNull
  public final LinearLayout myCommuneLL;

  @NonNull
  public final ScrollCheckList myCommuneList;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout suggestedCommuneLL;

  @NonNull
  public final ScrollCheckList suggestedCommuneList;

  @NonNull
  public final TextView suggestedLabel;

  @NonNull
  public final RelativeLayout waitLl;

  /**
   * Private, so bind is the only way to get an instance, and bind has already checked every
   * argument for null.
   */
  private FragmentIgnCommunesBinding(@NonNull RelativeLayout rootView, @NonNull Button btnDoLogin,
      @NonNull TextView btnSync, @NonNull LinearLayout buttonLl,
      @NonNull ImageView collapseFollowed, @NonNull ImageView collapseMyCommune,
      @NonNull ImageView collapseSuggested, @NonNull ScrollView communitiesLists,
      @NonNull LinearLayout favCommuneLL, @NonNull ScrollCheckList favCommuneList,
      @NonNull TextView followedLabel, @NonNull TextView loginPrompt,
      @NonNull LinearLayout loginPromptLl, @NonNull LinearLayout myCommuneLL,
      @NonNull ScrollCheckList myCommuneList, @NonNull ProgressBar progress,
      @NonNull LinearLayout suggestedCommuneLL, @NonNull ScrollCheckList suggestedCommuneList,
      @NonNull TextView suggestedLabel, @NonNull RelativeLayout waitLl) {
    this.rootView = rootView;
    this.btnDoLogin = btnDoLogin;
    this.btnSync = btnSync;
    this.buttonLl = buttonLl;
    this.collapseFollowed = collapseFollowed;
    this.collapseMyCommune = collapseMyCommune;
    this.collapseSuggested = collapseSuggested;
    this.communitiesLists = communitiesLists;
    this.favCommuneLL = favCommuneLL;
    this.favCommuneList = favCommuneList;
    this.followedLabel = followedLabel;
    this.loginPrompt = loginPrompt;
    this.loginPromptLl = loginPromptLl;
    this.myCommuneLL = myCommuneLL;
    this.myCommuneList = myCommuneList;
    this.progress = progress;
    this.suggestedCommuneLL = suggestedCommuneLL;
    this.suggestedCommuneList = suggestedCommuneList;
    this.suggestedLabel = suggestedLabel;
    this.waitLl = waitLl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIgnCommunesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIgnCommunesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root's layout parameters are built for that container, but attach is
    // false so the tree is still bound the same way whether or not it is added.
    View root = inflater.inflate(R.layout.fragment_ign_communes, parent, false);
    // attachToParent true requires a non-null parent, or addView throws a NullPointerException
    // before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIgnCommunesBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // A break from anywhere in this block skips the return and falls to the throw below, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.btnDoLogin;
      // The lookup is generic, so a view found under this ID but of a different class fails with
      // ClassCastException at this assignment, not with the missing-view error.
      Button btnDoLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnDoLogin == null) {
        break missingId;
      }

      id = R.id.btnSync;
      TextView btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.button_ll;
      LinearLayout buttonLl = ViewBindings.findChildViewById(rootView, id);
      if (buttonLl == null) {
        break missingId;
      }

      id = R.id.collapseFollowed;
      ImageView collapseFollowed = ViewBindings.findChildViewById(rootView, id);
      if (collapseFollowed == null) {
        break missingId;
      }

      id = R.id.collapseMyCommune;
      ImageView collapseMyCommune = ViewBindings.findChildViewById(rootView, id);
      if (collapseMyCommune == null) {
        break missingId;
      }

      id = R.id.collapseSuggested;
      ImageView collapseSuggested = ViewBindings.findChildViewById(rootView, id);
      if (collapseSuggested == null) {
        break missingId;
      }

      id = R.id.communities_lists;
      ScrollView communitiesLists = ViewBindings.findChildViewById(rootView, id);
      if (communitiesLists == null) {
        break missingId;
      }

      id = R.id.favCommuneLL;
      LinearLayout favCommuneLL = ViewBindings.findChildViewById(rootView, id);
      if (favCommuneLL == null) {
        break missingId;
      }

      id = R.id.favCommuneList;
      ScrollCheckList favCommuneList = ViewBindings.findChildViewById(rootView, id);
      if (favCommuneList == null) {
        break missingId;
      }

      id = R.id.followed_label;
      TextView followedLabel = ViewBindings.findChildViewById(rootView, id);
      if (followedLabel == null) {
        break missingId;
      }

      id = R.id.login_prompt;
      TextView loginPrompt = ViewBindings.findChildViewById(rootView, id);
      if (loginPrompt == null) {
        break missingId;
      }

      id = R.id.login_prompt_ll;
      LinearLayout loginPromptLl = ViewBindings.findChildViewById(rootView, id);
      if (loginPromptLl == null) {
        break missingId;
      }

      id = R.id.myCommuneLL;
      LinearLayout myCommuneLL = ViewBindings.findChildViewById(rootView, id);
      if (myCommuneLL == null) {
        break missingId;
      }

      id = R.id.myCommuneList;
      ScrollCheckList myCommuneList = ViewBindings.findChildViewById(rootView, id);
      if (myCommuneList == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.suggestedCommuneLL;
      LinearLayout suggestedCommuneLL = ViewBindings.findChildViewById(rootView, id);
      if (suggestedCommuneLL == null) {
        break missingId;
      }

      id = R.id.suggestedCommuneList;
      ScrollCheckList suggestedCommuneList = ViewBindings.findChildViewById(rootView, id);
      if (suggestedCommuneList == null) {
        break missingId;
      }

      id = R.id.suggested_label;
      TextView suggestedLabel = ViewBindings.findChildViewById(rootView, id);
      if (suggestedLabel == null) {
        break missingId;
      }

      id = R.id.wait_ll;
      RelativeLayout waitLl = ViewBindings.findChildViewById(rootView, id);
      if (waitLl == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout; any other root class throws
      // ClassCastException here even when all children were found.
      return new FragmentIgnCommunesBinding((RelativeLayout) rootView, btnDoLogin, btnSync, buttonLl,
          collapseFollowed, collapseMyCommune, collapseSuggested, communitiesLists, favCommuneLL,
          favCommuneList, followedLabel, loginPrompt, loginPromptLl, myCommuneLL, myCommuneList,
          progress, suggestedCommuneLL, suggestedCommuneList, suggestedLabel, waitLl);
    }
    // Only reached through a break; for example, if favCommuneList is absent, the first eight
    // lookups succeed, the ninth returns null, and the message ends with the resource name in
    // package:id/favCommuneList form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
