/*
 * Shows a list of images in a RecyclerView, where each item is either a URL string loaded through
 * Picasso or a ready Bitmap. The adapter keeps a fixed-size copy of the given list.
 * onCreateViewHolder inflates one list_images row per holder, and onBindViewHolder passes the item
 * at that position to the holder's update, which chooses how to show it by the item's runtime
 * type.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import lanmelia.ignrando.R;

public class UrlImagesAdapter extends RecyclerView.Adapter<UrlImagesAdapter.ViewHolder> {

    // Member variables.
    private List<Object> values;
    private final Context context;

    public List<Object> getValues() {
        return values;
    }

    /**
     * Adapter constructor
     *
     * @param context Current context, it will be used to access resources.
     */
    public UrlImagesAdapter(Context context, List<Object> values) {
        this.context = context;
        // Copies the elements into a new fixed-size list, so later changes to the caller's list
        // are not seen here. Calling add or remove on the list from getValues() throws
        // UnsupportedOperationException, and a null argument fails here with a
        // NullPointerException.
        this.values = Arrays.asList(values.toArray());
    }

    @Override
    public UrlImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToParent is false because RecyclerView adds the row to itself.
        View sightingView = inflater.inflate(R.layout.list_images, parent, false);

        // Return a new holder instance.
        UrlImagesAdapter.ViewHolder viewHolder = new UrlImagesAdapter.ViewHolder(sightingView, context);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UrlImagesAdapter.ViewHolder holder, int position) {
        // An out-of-range position leaves the holder as it was instead of throwing.
        if (values != null && position >= 0 && position < values.size())
            holder.update(values.get(position));
    }

    @Override
    public int getItemCount() {
        return (values != null ? values.size() : 0);
    }

    // ViewHolder class.
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        Context ctx;
        ImageView prevImage;

        public ViewHolder(View itemView, Context ctx) {
            super(itemView);
            view = itemView;
            this.ctx = ctx;
            prevImage = itemView.findViewById(R.id.image);
        }

        /**
         * Shows the image, loaded from a URL string or given as a bitmap.
         *
         * @param object Information from adapter.
         */
        public void update(Object object) {
            // Any other type, including null, changes nothing, so a recycled row keeps the image
            // of its previous item.
            if (object instanceof String)
                Picasso.get().load((String) object).centerInside().fit().into(prevImage);
            else if (object instanceof Bitmap) {
                // Cancels any pending URL load on this view, so that load cannot finish later and
                // replace the bitmap.
                Picasso.get().cancelRequest(prevImage);
                prevImage.setImageBitmap((Bitmap) object);
            }
        }

    }
}
