/*
 * Builds a typed handle over the fragment_navrec layout. inflate reads the layout and hands the
 * root to bind, which looks up fourteen child views by ID and passes them, with the root, to the
 * private constructor. The resulting object only stores references and never reads or changes the
 * views. Lookups run in a fixed order and stop at the first absent ID, which bind reports in a
 * NullPointerException. The root must be a RelativeLayout, because bind casts it to one.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.fragments.fragmentNavRecNavigation;
import lanmelia.ignrando.fragments.fragmentNavRecRecording;
import lanmelia.ignrando.fragments.fragmentNavRecStats;

/**
 * Every public field holds the view that bind found when it ran, and all are final, so a rebuilt
 * view tree needs a new instance from bind or inflate.
 */
public final class FragmentNavrecBinding implements ViewBinding {
  /**
   * This is the root passed to bind. getRoot returns it, and mainItem refers to the same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field is typed as fragmentNavRecNavigation, so bind assigns the view with ID
   * fragment_navigation to that type and throws ClassCastException if it is of another class.
   */
  @NonNull
  public final fragmentNavRecNavigation fragmentNavigation;

  @NonNull
  public final fragmentNavRecRecording fragmentRecording;

  @NonNull
  public final fragmentNavRecStats fragmentStats;

  /**
   * mainItem is not looked up by ID. bind stores the root itself here, so mainItem and getRoot()
   * are the same object.
   */
  @NonNull
  public final RelativeLayout mainItem;

  @NonNull
  public final TextView navigationInfo;

  @NonNull
  public final LinearLayout navrecTabs;

  @NonNull
  public final TextView recDAltDec;

  @NonNull
  public final TextView recDAltInc;

  @NonNull
  public final TextView recDistance;

  @NonNull
  public final TextView recTime;

  @NonNull
  public final LinearLayout recordingInfo;

  /**
   * tab1 to tab4 are separate lookups, and bind rejects the layout if any one of the four is
   * absent.
   */
  @NonNull
  public final TextView tab1;

  @NonNull
  public final TextView tab2;

  @NonNull
  public final TextView tab3;

  @NonNull
  public final TextView tab4;

  /**
   * The constructor is private, so instances come only from bind. It stores the arguments without
   * checking them and relies on bind having already rejected nulls.
   */
  private FragmentNavrecBinding(@NonNull RelativeLayout rootView,
      @NonNull fragmentNavRecNavigation fragmentNavigation,
      @NonNull fragmentNavRecRecording fragmentRecording,
      @NonNull fragmentNavRecStats fragmentStats, @NonNull RelativeLayout mainItem,
      @NonNull TextView navigationInfo, @NonNull LinearLayout navrecTabs,
      @NonNull TextView recDAltDec, @NonNull TextView recDAltInc, @NonNull TextView recDistance,
      @NonNull TextView recTime, @NonNull LinearLayout recordingInfo, @NonNull TextView tab1,
      @NonNull TextView tab2, @NonNull TextView tab3, @NonNull TextView tab4) {
    this.rootView = rootView;
    this.fragmentNavigation = fragmentNavigation;
    this.fragmentRecording = fragmentRecording;
    this.fragmentStats = fragmentStats;
    this.mainItem = mainItem;
    this.navigationInfo = navigationInfo;
    this.navrecTabs = navrecTabs;
    this.recDAltDec = recDAltDec;
    this.recDAltInc = recDAltInc;
    this.recDistance = recDistance;
    this.recTime = recTime;
    this.recordingInfo = recordingInfo;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tab3 = tab3;
    this.tab4 = tab4;
  }

  /**
   * Returns the same root that was passed to bind, typed as RelativeLayout so that callers need no
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentNavrecBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attach set to false, so it is used only to build layout
   * parameters, and the attaching is done afterwards by addView. A true attachToParent therefore
   * needs a non-null parent.
   */
  @NonNull
  public static FragmentNavrecBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_navrec, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id always holds the ID being tried. When a lookup returns null, the break leaves the labelled
   * block with that ID still set for the error message below.
   */
  @NonNull
  public static FragmentNavrecBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_navigation;
      fragmentNavRecNavigation fragmentNavigation = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNavigation == null) {
        break missingId;
      }

      id = R.id.fragment_recording;
      fragmentNavRecRecording fragmentRecording = ViewBindings.findChildViewById(rootView, id);
      if (fragmentRecording == null) {
        break missingId;
      }

      id = R.id.fragment_stats;
      fragmentNavRecStats fragmentStats = ViewBindings.findChildViewById(rootView, id);
      if (fragmentStats == null) {
        break missingId;
      }

      // The cast comes after three lookups. A root that lacks fragment_navigation therefore fails
      // with the missing-ID error before a root that is not a RelativeLayout would raise
      // ClassCastException here.
      RelativeLayout mainItem = (RelativeLayout) rootView;

      id = R.id.navigationInfo;
      TextView navigationInfo = ViewBindings.findChildViewById(rootView, id);
      if (navigationInfo == null) {
        break missingId;
      }

      id = R.id.navrecTabs;
      LinearLayout navrecTabs = ViewBindings.findChildViewById(rootView, id);
      if (navrecTabs == null) {
        break missingId;
      }

      id = R.id.recDAltDec;
      TextView recDAltDec = ViewBindings.findChildViewById(rootView, id);
      if (recDAltDec == null) {
        break missingId;
      }

      id = R.id.recDAltInc;
      TextView recDAltInc = ViewBindings.findChildViewById(rootView, id);
      if (recDAltInc == null) {
        break missingId;
      }

      id = R.id.recDistance;
      TextView recDistance = ViewBindings.findChildViewById(rootView, id);
      if (recDistance == null) {
        break missingId;
      }

      id = R.id.recTime;
      TextView recTime = ViewBindings.findChildViewById(rootView, id);
      if (recTime == null) {
        break missingId;
      }

      id = R.id.recordingInfo;
      LinearLayout recordingInfo = ViewBindings.findChildViewById(rootView, id);
      if (recordingInfo == null) {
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

      // This is reached only when all fourteen lookups have succeeded. The root is cast again for
      // the constructor's rootView argument.
      return new FragmentNavrecBinding((RelativeLayout) rootView, fragmentNavigation,
          fragmentRecording, fragmentStats, mainItem, navigationInfo, navrecTabs, recDAltDec,
          recDAltInc, recDistance, recTime, recordingInfo, tab1, tab2, tab3, tab4);
    }
    // Reached only through a break. If tab1 and tab2 exist but tab3 does not, the message ends in
    // "lanmelia.ignrando:id/tab3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
