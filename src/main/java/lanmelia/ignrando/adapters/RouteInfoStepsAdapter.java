/*
 * Fills list rows from a mixed array of route steps (etapes_info) and points of interest
 * (poi_info). One binding layout holds both sections, and the one not used is hidden. getView
 * picks the branch by exact class and resets the row's content before setting it, since rows are
 * recycled between both kinds. Entries of any other class leave the row as it was inflated or
 * recycled. setData accepts only step arrays and does not refresh the list.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.databinding.ListRouteInfoStepsBinding;

public class RouteInfoStepsAdapter extends ArrayAdapter<Object> {
    private final Context context;
    private Object[] values;
    /**
     * Holds the binding of whichever row getView handled last; every call reassigns it.
     */
    private ListRouteInfoStepsBinding bind;

    public RouteInfoStepsAdapter(Context context,  Object[] values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Object val = values[position];

        if (convertView == null){
            // Inflated without a parent, so the layout gets no parent layout params here.
            bind = ListRouteInfoStepsBinding.inflate(inflater);
            convertView = bind.getRoot();
        }
        else
            bind = ListRouteInfoStepsBinding.bind(convertView);

        // Exact class comparison: a subclass of either model would match neither branch.
        if(val.getClass() == RouteInfoResult.etapes_info.class) {
            bind.poiLl.setVisibility(View.GONE);
            bind.etapeLl.setVisibility(View.VISIBLE);
            RouteInfoResult.etapes_info etape = ((RouteInfoResult.etapes_info) val);
            bind.etapeNo.setText(String.valueOf(etape.getNumero()));
            // Cleared first so a recycled row drops its earlier icon when this step has no
            // matching category.
            bind.etapeCateg.setImageDrawable(null);
            if ((etape.getCategorie() != null)) {
                // 0 means no matching category, and the icon then stays empty.
                int des = 0;
                // INFOS_DIRECTION is checked first, so a category containing both words gets the
                // direction icon.
                if(etape.getCategorie().contains("INFOS_DIRECTION")){
                    des = R.drawable.icon_direction_etape;
                }
                else if(etape.getCategorie().contains("DANGER")){
                    des = R.drawable.icon_warning_small;
                }

                if(des != 0) {
                    bind.etapeCateg.setImageDrawable(getContext().getResources().getDrawable(des));
                }
            }

            bind.etapeTitle.setText(etape.getTitre());
            // A null address gives an empty text, and every literal "[object Object] " is removed
            // from the text.
            String sAddr = etape.getAdresse()!=null ? etape.getAdresse().replace("[object Object] ","") : "";
            bind.etapeAddress.setText(sAddr);
            bind.etapeAltitude.setText(UnitsFormatter.FormatDistance(getContext(), etape.getAltitude(),true));
            bind.etapeDepart.setText(getContext().getResources().getString(R.string.etape_depart,
                    UnitsFormatter.FormatDistance(getContext(), etape.getDistance_depart())));
            bind.etapeDesc.setText(etape.getDescription());
            // Only the first photo is shown; without photos the view is removed from the layout.
            if((etape.getPhotos() != null)&&(etape.getPhotos().length > 0)){
                bind.etapePhoto.setVisibility(View.VISIBLE);
                Picasso.get().load(etape.getPhotos()[0]).centerCrop().transform(new CircleTransform(25,0)).fit().into(bind.etapePhoto);
            }
            else{
                bind.etapePhoto.setVisibility(View.GONE);
            }
        }
        else if(val.getClass() == RouteInfoResult.poi_info.class) {
            bind.poiLl.setVisibility(View.VISIBLE);
            bind.etapeLl.setVisibility(View.GONE);
            RouteInfoResult.poi_info poi = ((RouteInfoResult.poi_info) val);
            bind.image.setVisibility(View.VISIBLE);
            bind.stepTitle.setText(poi.getTitre());
            // The description is always blank for points of interest.
            bind.stepDesc.setText("");
            String sAddr = (poi.getLocalisation()!=null) &&(poi.getLocalisation().getLibelle_commune() != null) ? poi.getLocalisation().getLibelle_commune() : "";
            bind.poiAddress.setText(sAddr);
            // 0 means no local resource. The URL load below is skipped when a local resource has no URL.
            if(poi.getUrl_imageID() != 0) {
                // The blue background is applied only when a local image resource is set.
                bind.image.setBackground(getContext().getResources().getDrawable(R.drawable.button_blue_background_normal));
                // A failed resource lookup is ignored and leaves the current image in place.
                try {
                    Drawable img = getContext().getResources().getDrawable(poi.getUrl_imageID());
                    if(img != null)
                        bind.image.setImageDrawable(img);
                }
                catch (Exception e){}

            }

            // With a local resource and no URL, any pending Picasso load is cancelled so it cannot
            // replace the local icon. In every other case the URL is loaded, and once it arrives
            // it replaces a local icon set above.
            if(poi.getUrl_imageID() != 0 && (poi.getUrl_image() == null || poi.getUrl_image().isEmpty()))
                Picasso.get().cancelRequest(bind.image);
            else
                Picasso.get().load(poi.getUrl_image()).centerCrop().transform(new CircleTransform(25,0)).fit().into(bind.image);
        }

        return convertView;
    }

    /**
     * The new array is not shown until the list is refreshed elsewhere.
     */
    public void setData(RouteInfoResult.etapes_info[] values){
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }
}
