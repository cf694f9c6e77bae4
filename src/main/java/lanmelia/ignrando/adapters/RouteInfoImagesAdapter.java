/*
 * Shows a fixed array of image URLs as round thumbnails. Tapping one opens a slide show of all the
 * images, starting at the tapped index, with each URL first converted by
 * SearchResult.getFullImageUrl. The thumbnails themselves load the raw strings. setData replaces
 * the array without refreshing the list.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.activities.ImagesSlideShow;

public class RouteInfoImagesAdapter extends RecyclerView.Adapter<RouteInfoImagesAdapter.ViewHolder> {

    private final Context context;
    private String[] values;
    /**
     * -1 means no item is selected; each bound position is compared with it.
     */
    private int selectedItem = -1;

    public RouteInfoImagesAdapter(Context context, String[] values) {
        this.context = context;
        this.values = values;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public RouteInfoImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.list_route_info_images, parent, false);

        RouteInfoImagesAdapter.ViewHolder viewHolder = new RouteInfoImagesAdapter.ViewHolder(contactView, context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RouteInfoImagesAdapter.ViewHolder holder, int position) {
        // Out-of-range or null data leaves the holder as it was.
        if((values != null)&&(position >= 0)&&(position < values.length)){
            holder.update(values[position],position,selectedItem == position,values);
        }
    }

    @Override
    public int getItemCount() {
        return  values != null ?  values.length : 0;
    }

    public String[] getValues(){
        return values;
    }

    public void setData(String[] values){
        // Nothing is refreshed here. A notifyDataSetChanged call is needed before the new array
        // shows.
        this.values = values;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        Context ctx;
        String url = null;
        ImageView prevImage;

        public ViewHolder(View view, Context ctx) {
            super(view);
            this.view = view;
            this.ctx = ctx;

            prevImage = view.findViewById(R.id.image_preview);
        }

        public void update(String image, final int position, boolean isSelected, final String[] images){

            // The thumbnail uses the string as stored, while the slide show uses the full-size
            // form built below.
            Picasso.get().load(image).centerCrop().transform(new CircleTransform(25,0)).fit().into(prevImage);
            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if((images != null)&&(images.length > 0)){
                        // The conversion runs on each tap over the array captured at bind time,
                        // keeping its order and length. That keeps position pointing at the same
                        // image in sImages.
                        String[] sImages = new String[images.length];
                        for(int i = 0; i < sImages.length; i++){
                            sImages[i] = SearchResult.getFullImageUrl(images[i]);
                        }

                        ImagesSlideShow.ShowSlideShow(ctx,sImages,position);
                    }
                }
            });
        }
    }
}
