/*
 * Builds ViewPager pages, one per feature of an IGN API response, each showing the product image
 * and catalogue details. instantiateItem inflates a page, attaches it and fills it through
 * updateView. The page view itself is the key returned to the pager, which is why isViewFromObject
 * compares identity and destroyItem removes the object by casting it to a view. Tapping a page
 * reports onItemSelected, and its link button reports onItemClicked, to the optional callback.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature;
import lanmelia.ignrando.APIS.IGN.Models.ApiCarto.GeoGsonResponse;
import lanmelia.ignrando.R;

public class ApiCartsAdapterPages extends PagerAdapter {
    /**
     * Optional listener; pages are still built when it is null, but taps then report nothing.
     */
    ApiCartsAdapterPropsCb cb;
    Context ctx;

    public interface ApiCartsAdapterPropsCb {
        public void onItemClicked(Feature feature, int position);
        public void onItemSelected(Feature feature, int position);
    }


    private GeoGsonResponse features = null;

    public ApiCartsAdapterPages(Context ctx, GeoGsonResponse features, ApiCartsAdapterPropsCb cb) {
        this.features = features;
        this.cb = cb;
        this.ctx = ctx;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.list_apicart_props, collection, false);
        // A PagerAdapter must attach the page to the container itself; inflate was given false so
        // it is not attached twice.
        collection.addView(view);

        updateView(view, position);

        return view;
    }

    private void updateView(ViewGroup view, int position) {
        ImageView image;
        TextView infoCollection;
        TextView infoDate;
        TextView infoRef;
        TextView infoScale;
        TextView infoSupport;

        TextView completeTitle;

        Button infoUrl;

        image = view.findViewById(R.id.image);
        infoCollection = view.findViewById(R.id.info_collection);
        infoDate = view.findViewById(R.id.info_date);
        infoRef = view.findViewById(R.id.info_ref);
        infoScale = view.findViewById(R.id.info_scale);
        infoSupport = view.findViewById(R.id.info_support);
        completeTitle = view.findViewById(R.id.complete_title);
        infoUrl = view.findViewById(R.id.info_url);

        // The pager only asks for positions below getCount, so the index is in range of the
        // response's features.
        lanmelia.ignrando.APIS.IGN.Models.ApiCarto.Feature feature = features.getFeatures().get(position);

        // Without a callback no page click listener is set.
        if (this.cb != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewInside) {
                    cb.onItemSelected(feature, position);
                }
            });
        }

        infoCollection.setText(feature.getProperties().getCollection_title());

        completeTitle.setText(feature.getProperties().getFullName());

        // Date-only format in the default locale; a missing updated_at shows an empty line instead
        // of failing.
        DateFormat df = DateFormat.getDateInstance();
        Date date = feature.getProperties().getUpdated_at();

        if (date != null) {
            infoDate.setText(df.format(date));
        } else {
            infoDate.setText("");
        }

        // Shows the article code and EAN together, e.g. "123 / 456"; a null part prints as "null".
        infoRef.setText(String.format("%s / %s", feature.getProperties().getCode_article(), feature.getProperties().getCode_ean()));
        infoScale.setText(feature.getProperties().getScale());
        infoSupport.setText(feature.getProperties().getPrint_medium());

        // The button listener is always set but only forwards when a callback exists.
        infoUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewInside) {
                if (cb != null) {
                    cb.onItemClicked(feature, position);
                }
            }
        });

        // A null or blank URL clears the image. Anything else is passed to Picasso.
        if (feature.getImageUrl() != null && !feature.getImageUrl().trim().isEmpty()) {
            Picasso.get().load(feature.getImageUrl()).centerInside().fit().into(image);
        } else {
            image.setImageDrawable(null);
        }
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The object is the page view returned by instantiateItem, so the cast yields the view
        // that was added.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        if (this.features != null) {
            return features.getFeatures().size();
        }

        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
