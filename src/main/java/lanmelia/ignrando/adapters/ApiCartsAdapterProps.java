/*
 * RecyclerView version of the catalogue detail cards, one per feature of an IGN API response. Each
 * card shows the collection, update date, article and EAN codes, scale, print medium and image.
 * Every ViewHolder keeps the adapter's callback. On each bind it reports taps on the card as
 * onItemSelected and taps on the link button as onItemClicked, passing the feature and its
 * position.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.R;

public class ApiCartsAdapterProps extends RecyclerView.Adapter<ApiCartsAdapterProps.ViewHolder> {
    /**
     * Same two events as the pager adapter's interface but a separate type, so a listener used by
     * both must implement each.
     */
    public interface ApiCartsAdapterPropsCb {
        public void onItemClicked(Feature feature, int position);
        public void onItemSelected(Feature feature, int position);
    }


    private GeoGsonResponse features = null;
    ApiCartsAdapterPropsCb cb;

    /**
     * ctx is not stored; each ViewHolder takes its context from the parent when created.
     */
    public ApiCartsAdapterProps(Context ctx, GeoGsonResponse features, ApiCartsAdapterPropsCb cb) {
        this.features = features;
        this.cb = cb;
    }

    @NonNull
    @Override
    public ApiCartsAdapterProps.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.list_apicart_props, parent, false);

        // The callback is handed to each holder at creation, so all holders share the adapter's
        // listener.
        return new ApiCartsAdapterProps.ViewHolder(contactView, context, this.cb);
    }

    @Override
    public void onBindViewHolder(@NonNull final ApiCartsAdapterProps.ViewHolder viewHolder, final int position) {
        // Positions outside the response are skipped and leave the holder's previous content.
        if (features != null && position >= 0 && position < features.getFeatures().size()) {
            viewHolder.update(this, features, position);
        }
    }

    @Override
    public int getItemCount() {
        // An adapter built with a null response shows no items.
        if (this.features != null) {
            return features.getFeatures().size();
        }

        return 0;
    }

    /**
     * Provide a reference to the type of views you're using
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        Context ctx;
        ImageView image;
        TextView infoCollection;
        TextView infoDate;
        TextView infoRef;
        TextView infoScale;
        TextView infoSupport;

        Button infoUrl;
        ApiCartsAdapterPropsCb cb;

        public ViewHolder(View view, Context ctx, ApiCartsAdapterPropsCb acp) {
            super(view);

            this.view = view;
            this.ctx = ctx;
            image = view.findViewById(R.id.image);

            infoCollection = view.findViewById(R.id.info_collection);
            infoDate = view.findViewById(R.id.info_date);
            infoRef = view.findViewById(R.id.info_ref);
            infoScale = view.findViewById(R.id.info_scale);
            infoSupport = view.findViewById(R.id.info_support);

            infoUrl = view.findViewById(R.id.info_url);

            this.cb = acp;
        }

        /**
         * Listeners capture this feature and position, so they are set on every bind to match the
         * card now shown.
         */
        public void update(ApiCartsAdapterProps acp, GeoGsonResponse features, int position) {
            lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature feature = features.getFeatures().get(position);

            // When cb is null the card gets no click listener, and the button listener below does
            // nothing.
            if (cb != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cb.onItemSelected(feature, position);
                    }
                });
            }

            infoCollection.setText(feature.getProperties().getCollection_title());

            // Date-only format in the default locale; without an update date the field is cleared
            // so a recycled card shows no old date.
            DateFormat df = DateFormat.getDateInstance();
            Date date = feature.getProperties().getUpdated_at();

            if (date != null) {
                infoDate.setText(df.format(date));
            } else {
                infoDate.setText("");
            }

            // Article 123 with EAN 456 shows as "123 / 456".
            infoRef.setText(String.format("%s / %s", feature.getProperties().getCode_article(), feature.getProperties().getCode_ean()));
            infoScale.setText(feature.getProperties().getScale());
            infoSupport.setText(feature.getProperties().getPrint_medium());

            infoUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cb != null) {
                        cb.onItemClicked(feature, position);
                    }
                }
            });

            // A null or empty URL clears the image.
            if (feature.getImageUrl() != null && !feature.getImageUrl().isEmpty()) {
                Picasso.get().load(feature.getImageUrl()).centerInside().fit().into(image);
            } else {
                // Cancelling first keeps a pending load from filling the recycled card after it is
                // cleared.
                Picasso.get().cancelRequest(image);
                image.setImageDrawable(null);
            }
        }
    }
}
