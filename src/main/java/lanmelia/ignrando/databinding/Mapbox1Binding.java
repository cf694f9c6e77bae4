/*
 * Binds the mapbox_1 layout, whose root element is itself the MapView, so bind does no child
 * lookup and both rootView and mapboxView refer to the same object.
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
 * Objet de liaison de vue pour {@code R.layout.mapbox_1}
 */
public final class Mapbox1Binding implements ViewBinding {

    @NonNull
    private final MapView rootView;

    @NonNull
    public final MapView mapboxView;

    private Mapbox1Binding(@NonNull MapView rootView, @NonNull MapView mapboxView) {
        this.rootView = rootView;
        this.mapboxView = mapboxView;
    }

    @Override
    @NonNull
    public MapView getRoot() {
        return rootView;
    }

    @NonNull
    public static Mapbox1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Mapbox1Binding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the MapView itself rather than parent;
        // attaching then happens by hand and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.mapbox_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Mapbox1Binding bind(@NonNull View rootView) {
        // This check runs even though the parameter is annotated @NonNull, because the annotation
        // is not enforced at run time; a root that is not a MapView fails at the casts below with
        // ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        MapView mapboxView = (MapView) rootView;

        return new Mapbox1Binding((MapView) rootView, mapboxView);
    }
}
