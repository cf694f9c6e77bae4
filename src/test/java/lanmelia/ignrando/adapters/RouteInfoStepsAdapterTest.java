/*
 * Checks how one row of the route-steps list formats a step. The test parses two steps from JSON
 * with Gson, builds each row through the adapter's `getView`, and binds the result to the row's
 * generated binding to read its altitude and distance texts.
 */
package lanmelia.ignrando.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.ListRouteInfoStepsBinding;

@RunWith(RobolectricTestRunner.class)
public class RouteInfoStepsAdapterTest {

    /**
     * A step's altitude stays in metres whatever its size; its distance from the start switches to
     * km from 1000 m on.
     */
    @Test
    public void stepsShowAltitudesInMetresAndDistancesInMetresOrKm() {
        // The `AppTheme` wrapper lets the row layout's theme attributes resolve when the adapter
        // inflates it outside any activity.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The first step sits below the 1000 m switch (850) and the second above it (12345), so
        // one JSON covers both distance formats.
        RouteInfoResult route = new Gson().fromJson("{\"objet\":{\"etapes\":["
                + "{\"numero\":1,\"titre\":\"Bridge\",\"altitude\":2345.4,\"distance_depart\":850},"
                + "{\"numero\":2,\"titre\":\"Col\",\"altitude\":980,\"distance_depart\":12345}]}}", RouteInfoResult.class);
        RouteInfoStepsAdapter adapter = new RouteInfoStepsAdapter(ctx, route.getObjet().getEtapes());

        // A null `convertView` makes the adapter inflate a fresh row, and the `FrameLayout` only
        // serves as the parent for layout parameters.
        ListRouteInfoStepsBinding first = ListRouteInfoStepsBinding.bind(adapter.getView(0, null, new FrameLayout(ctx)));
        ListRouteInfoStepsBinding second = ListRouteInfoStepsBinding.bind(adapter.getView(1, null, new FrameLayout(ctx)));

        // The altitude 2345.4 loses its fraction and keeps its unit in metres.
        assertEquals("2345 m", first.etapeAltitude.getText().toString());
        assertEquals("850 m from the start", first.etapeDepart.getText().toString());
        assertEquals("980 m", second.etapeAltitude.getText().toString());
        // 12345 m is 12.345 km, which is shown with one decimal.
        assertEquals("12.3 km from the start", second.etapeDepart.getText().toString());
    }
}
