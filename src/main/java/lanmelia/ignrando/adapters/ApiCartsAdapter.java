/*
 * RecyclerView adapter for map products, fed either by a list of GeoJSON features or by an IGN API
 * response together with its route. Each constructor fills only one of these two sources. Rows are
 * bound by ViewHolder.update, and the overload used depends on which source is set; images are
 * loaded into the row with Picasso. Tapping the image of an API-response row hands the whole
 * response, the tapped index and the route to ApiCartoActivity through its static fields, then
 * starts that activity.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.maplibre.geojson.Feature;

import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.activities.ApiCartoActivity;

public class ApiCartsAdapter extends RecyclerView.Adapter<ApiCartsAdapter.ViewHolder> {
    private GeoGsonResponse features = null;
    private final Context context;
    private List<Feature> values = null;
    private RouteInfoResult route = null;

    /**
     * The static fields are written before startActivity so the new activity can read them when
     * created; nothing is put in the Intent.
     */
    public void clickItem (int selected) {
        Intent intent = new Intent(context, ApiCartoActivity.class);

        ApiCartoActivity.features = features;
        ApiCartoActivity.selectedItem = selected;
        ApiCartoActivity.selectedRoute = route;

        context.startActivity(intent);
    }

    public List<Feature> getValues() {
        return values;
    }

    public ApiCartsAdapter(Context context, List<Feature> values) {
        this.context = context;
        this.values = values;
    }

    /**
     * Used for API responses; values stays null here, so getValues returns null for this adapter.
     */
    public ApiCartsAdapter(Context context, GeoGsonResponse features, RouteInfoResult route) {
        this.context = context;
        this.features = features;
        this.route = route;
    }

    @NonNull
    @Override
    public ApiCartsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.list_apicart, parent, false);

        return new ViewHolder(contactView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull final ApiCartsAdapter.ViewHolder viewHolder, final int position) {
        // Each source is bound only when it exists and the position is in its range; since a
        // constructor sets one source, only one update runs.
        if (values != null && position >= 0 && position < values.size()) {
            viewHolder.update(values.get(position));
        }

        if (features != null && position >= 0 && position < features.getFeatures().size()) {
            viewHolder.update(this, features, position);
        }
    }

    @Override
    public int getItemCount() {
        // The API response takes precedence over the feature list; with neither set the list is
        // empty.
        if (this.features != null) {
            return features.getFeatures().size();
        } else if (this.values != null) {
            return values.size();
        }

        return 0;
    }

    /**
     * Provide a reference to the type of views you're using
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        Context ctx;
        ImageView prevImage;
        TextView text;

        public ViewHolder(View view, Context ctx) {
            super(view);


            this.view = view;
            this.ctx = ctx;
            prevImage = view.findViewById(R.id.image);
            text = view.findViewById(R.id.text);
        }

        /**
         * Binds a GeoJSON feature from its name and front_image properties; no click listener is
         * attached in this mode.
         */
        public void update(Feature feature) {
            text.setText(feature.getProperty("name").getAsString());

            String url = feature.getProperty("front_image").getAsString();
            // Only the file name after the last slash is kept and appended to a fixed catalogue
            // image path, so "x/y/map.jpg" loads map.jpg from that path.
            int slash = url.lastIndexOf('/');

            if (slash > -1) {
                url = "https://boutique.ign.fr/media/catalog/product/9/7/" + url.substring(slash + 1);

                Log.d("URL", url);

                Picasso.get().load(url).centerInside().fit().into(prevImage);
            } else {
                // Cancelling first stops an earlier load for this recycled view from filling it
                // after it is cleared.
                Picasso.get().cancelRequest(prevImage);
                prevImage.setImageDrawable(null);
            }
        }

        /**
         * The click listener captures this position, so it is set again on every bind to match the
         * row now shown.
         */
        public void update(ApiCartsAdapter acp, GeoGsonResponse features, int position) {
            lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature feature = features.getFeatures().get(position);

            text.setText(feature.getNameNoDash());

            String image = feature.getImageUrl();

            // An empty image URL clears the view the same way as the GeoJSON overload does.
            if (image.length() > 0) {
                Picasso.get().load(image).centerInside().fit().into(prevImage);
            } else {
                Picasso.get().cancelRequest(prevImage);
                prevImage.setImageDrawable(null);
            }

            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acp.clickItem(position);
                }

            });
        }
    }
}
