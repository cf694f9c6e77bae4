/*
 * Gives typed access to the mapbox_4 layout, whose root view is a MapLibre MapView that also
 * serves as the mapboxView field, obtained either through the two inflate methods, which both end
 * in bind, or by binding an already inflated view.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.maplibre.android.maps.MapView;

import lanmelia.ignrando.R;

public final class Mapbox4Binding implements ViewBinding {
  @NonNull
  private final MapView rootView;

  @NonNull
  public final MapView mapboxView;

  private Mapbox4Binding(@NonNull MapView rootView, @NonNull MapView mapboxView) {
    this.rootView = rootView;
    this.mapboxView = mapboxView;
  }

  @Override
  @NonNull
  public MapView getRoot() {
    return rootView;
  }

  @NonNull
  public static Mapbox4Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets default layout params and stays detached until the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Mapbox4Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.mapbox_4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Mapbox4Binding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast rather than searched by ID, so a view of another type throws
    // ClassCastException.
    MapView mapboxView = (MapView) rootView;

    return new Mapbox4Binding((MapView) rootView, mapboxView);
  }
}
