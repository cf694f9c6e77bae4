/*
 * MapView subclass whose constructor only passes its Context to MapLibre's MapView.
 */
package lanmelia.ignrando.mapbox;

import android.content.Context;

import org.maplibre.android.maps.MapView;

public class mapboxview extends MapView {
    static mapboxview _instance = null;

    public mapboxview(Context context) {
        super(context);
    }
}
