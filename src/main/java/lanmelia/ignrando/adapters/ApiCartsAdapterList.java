/*
 * Shows an IGN API response in a plain ListView, one row per feature with its dash-free name and a
 * Picasso-loaded image. getView binds each row directly and makes the whole row clickable.
 * clickItem then passes the response, the index and the route to ApiCartoActivity through static
 * fields before starting it. The nested ViewHolder, built by onCreateViewHolder, binds the same
 * data in RecyclerView style from the list_apicart layout.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.maplibre.geojson.Feature;

import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.activities.ApiCartoActivity;

public class ApiCartsAdapterList extends ArrayAdapter<GeoGsonResponse> {
    private GeoGsonResponse features = null;
    private final Context context;
    private List<Feature> values = null;
    /**
     * Passed to ApiCartoActivity unchanged when an item is clicked.
     */
    RouteInfoResult route = null;

    /**
     * The activity reads the static fields set here, so they must be written before startActivity.
     */
    public void clickItem (int selected) {
        Intent intent = new Intent(context, ApiCartoActivity.class);
        Gson gson = new Gson();

        ApiCartoActivity.features = features;
        ApiCartoActivity.selectedItem = selected;
        ApiCartoActivity.selectedRoute = route;

        context.startActivity(intent);
    }

    public List<Feature> getValues() {
        return values;
    }

    public ApiCartsAdapterList(Context context, GeoGsonResponse features, RouteInfoResult route) {
        // No backing list is given to ArrayAdapter; getCount and getView read features directly
        // instead.
        super(context, -1);

        this.context = context;
        this.features = features;
        this.route = route;
    }

    /**
     * Not an ArrayAdapter override; it inflates list_apicart and wraps it in a ViewHolder with the
     * parent's context.
     */
    public ApiCartsAdapterList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        var context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.list_apicart, parent, false);

        return new ApiCartsAdapterList.ViewHolder(contactView, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the image, text and listener below are all set again on every
        // call.
        if (convertView == null)
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_apicart_list, parent, false);

        ImageView prevImage = convertView.findViewById(R.id.image);
        TextView text = convertView.findViewById(R.id.text);

        // position must be below getCount, which the list guarantees when features is set.
        lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature feature = features.getFeatures().get(position);

        text.setText(feature.getNameNoDash());

        String image = feature.getImageUrl();

        // An empty URL also cancels any pending Picasso load so an earlier request cannot fill a
        // recycled row.
        if (image.length() > 0) {
            Picasso.get().load(image).centerInside().fit().into(prevImage);
        } else {
            Picasso.get().cancelRequest(prevImage);
            prevImage.setImageDrawable(null);
        }

        // The listener captures position and is replaced on each bind, so a recycled row opens the
        // item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItem(position);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // With neither features nor values set, the list is empty.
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

        public void update(Feature feature) {

            String propName = feature.getProperty("name").getAsString();
            // Dashed separators become line breaks: "Paris - Nord" shows Paris and Nord on two
            // lines.
            text.setText(propName.replace(" - ", "\n"));

            String url = feature.getProperty("front_image").getAsString();
            // Only the part after the last slash is appended to a fixed catalogue path; with no
            // slash no load is started.
            int slash = url.lastIndexOf('/');

            if (slash > -1) {
                url = "https://boutique.ign.fr/media/catalog/product/9/7/" + url.substring(slash + 1);

                Log.d("URL", url);

                Picasso.get().load(url).centerInside().fit().into(prevImage);
            }
        }

        public void update(ApiCartsAdapterList acp, GeoGsonResponse features, int position) {
            lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature feature = features.getFeatures().get(position);

            text.setText(feature.getNameNoDash());

            String image = feature.getImageUrl();

            if (image.length() > 0) {
                Picasso.get().load(image).centerInside().fit().into(prevImage);
            } else {
                // An empty URL just clears the drawable.
                prevImage.setImageDrawable(null);
            }

            // In this holder only the image, not the whole row, is clickable.
            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    acp.clickItem(position);
                }

            });
        }
    }
}
