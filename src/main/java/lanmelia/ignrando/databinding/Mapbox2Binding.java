/*
 * Binds the mapbox_2 layout, whose root is the MapView itself; bind casts that root once and
 * stores it as both rootView and mapboxView, so both fields name one object.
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

/**
 * Objet de liaison de vue pour {@code R.layout.mapbox_2}
 */
public final class Mapbox2Binding implements ViewBinding {

    @NonNull
    private final MapView rootView;

    @NonNull
    public final MapView mapboxView;

    private Mapbox2Binding(@NonNull MapView rootView, @NonNull MapView mapboxView) {
        this.rootView = rootView;
        this.mapboxView = mapboxView;
    }

    @Override
    @NonNull
    public MapView getRoot() {
        return rootView;
    }

    @NonNull
    public static Mapbox2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Mapbox2Binding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own MapView instead of parent,
        // which bind needs; a true attachToParent then requires parent to be non-null for addView.
        View root = inflater.inflate(R.layout.mapbox_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Mapbox2Binding bind(@NonNull View rootView) {
        // The annotation on rootView is not checked at run time, so a null argument is caught
        // here; any other non-MapView root throws ClassCastException at the casts that follow.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        MapView mapboxView = (MapView) rootView;

        return new Mapbox2Binding((MapView) rootView, mapboxView);
    }
}
