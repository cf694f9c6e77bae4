/*
 * Holds typed references to the fragment_ign_maps layout's root RelativeLayout, its addGeoPackage
 * Button and its listDownloads ScrollCheckList. Each inflate overload builds the tree and passes
 * its root to bind. bind checks the two IDs in that order and throws a NullPointerException naming
 * the first one missing, so a returned binding never has a null field.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;
import lanmelia.ignrando.views.ScrollCheckList;

public final class FragmentIgnMapsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addGeoPackage;

  @NonNull
  public final ScrollCheckList listDownloads;

  private FragmentIgnMapsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addGeoPackage, @NonNull ScrollCheckList listDownloads) {
    this.rootView = rootView;
    this.addGeoPackage = addGeoPackage;
    this.listDownloads = listDownloads;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIgnMapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIgnMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; if attachToParent is true, parent must be
    // non-null, or addView below throws.
    View root = inflater.inflate(R.layout.fragment_ign_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIgnMapsBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.addGeoPackage;
      Button addGeoPackage = ViewBindings.findChildViewById(rootView, id);
      if (addGeoPackage == null) {
        break missingId;
      }

      id = R.id.listDownloads;
      ScrollCheckList listDownloads = ViewBindings.findChildViewById(rootView, id);
      if (listDownloads == null) {
        break missingId;
      }

      // Requires the layout's top element to be a RelativeLayout, else ClassCastException.
      return new FragmentIgnMapsBinding((RelativeLayout) rootView, addGeoPackage, listDownloads);
    }
    // If only listDownloads is absent, id still equals R.id.listDownloads, so that name is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
