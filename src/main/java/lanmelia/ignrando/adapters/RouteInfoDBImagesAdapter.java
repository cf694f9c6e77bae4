/*
 * Shows a route's images as round thumbnails, where each entry is a DB_Images record, a URL string
 * or a Bitmap, followed by one trailing cell. getItemCount reports one more than the list size.
 * onBindViewHolder passes null and position == size for the trailing cell, and ViewHolder.update
 * turns that cell into an add button when a listener is set. Tapping an image opens a slide show
 * of the URL entries only. The add and delete buttons report to DBImagesAdapterListener, and new
 * bitmaps come from MainActivity's held temporary photo, gallery or camera. delete and add change
 * the shared list in place and refresh every row.
 */
package lanmelia.ignrando.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lanmelia.ignrando.DB.DB_Images;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.activities.ImagesSlideShow;
import lanmelia.ignrando.dialogs.ImageSourcePicker;

public class RouteInfoDBImagesAdapter extends RecyclerView.Adapter<RouteInfoDBImagesAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<Object> values;
    /**
     * -1 means no item is selected; each bound position is compared with it.
     */
    private int selectedItem = -1;
    /**
     * When null, no row shows a delete button and the trailing cell is hidden.
     */
    private DBImagesAdapterListener cb;
    /**
     * Holds the same object as context, kept as MainActivity so holders can reach its photo
     * methods.
     */
    protected MainActivity main;

    public RouteInfoDBImagesAdapter(MainActivity context, ArrayList<Object> values, DBImagesAdapterListener cb) {
        this.context = context;
        this.main = context;
        this.values = values;
        this.cb = cb;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public RouteInfoDBImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.list_route_info_images, parent, false);

        RouteInfoDBImagesAdapter.ViewHolder viewHolder = new RouteInfoDBImagesAdapter.ViewHolder(contactView, context,cb,this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RouteInfoDBImagesAdapter.ViewHolder holder, int position) {
        // position == values.size() is let through on purpose: it is the trailing add cell.
        if((values != null)&&(position >= 0)&&(position <= values.size())){
            /*
            Dont let index overflow.
             */
            Object dbImage = position < values.size() ? values.get(position) : null;
            // Each bind copies the list into a new array, so the click handlers set in update work
            // on the list as it stood at bind time. A later add or delete reaches them through
            // notifyDataSetChanged rebinding.
            holder.update(dbImage,position,selectedItem == position,values.toArray(new Object[0]));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing at all, not even the add cell.
        return values != null ?  values.size() + 1 : 0; // + 1 to show a '+' button to add a new image.
    }

    public ArrayList<Object> getValues(){
        return values;
    }

    public void setData(ArrayList<Object> values){
        this.values = values;
        notifyDataSetChanged();
    }

    public void delete(Object dbImage){
        // Removes the first entry equal to dbImage, whatever position onDelete reported.
        values.remove(dbImage);
        notifyDataSetChanged();
    }

    public void add(DB_Images dbImage, int pos){
        // A negative pos appends. Any other pos must lie within 0..size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        if((pos < 0) ) // Add at end
            values.add(dbImage);
        else
            values.add(pos,dbImage);

        notifyDataSetChanged();
    }

    /**
     * One holder serves both image cells and the trailing add cell. So update sets visibility and
     * click listeners in every branch, which stops a recycled holder from keeping the other role's
     * state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        Context ctx;
        DBImagesAdapterListener cb;
        String url = null;
        RouteInfoDBImagesAdapter adapter;
        ImageView prevImage;
        ImageButton btnDel;

        public ViewHolder(View view, Context ctx, DBImagesAdapterListener cb, RouteInfoDBImagesAdapter adapter) {
            super(view);
            this.view = view;
            this.ctx = ctx;
            this.cb = cb;
            this.adapter = adapter;

            prevImage = view.findViewById(R.id.image_preview);
            btnDel = view.findViewById(R.id.icon_delete);
        }

        public void update(Object image, final int position, boolean isSelected, final Object[] images){
            // Cancels any pending load into this view, so a slow load started for an earlier
            // position cannot land after the cell is rebound.
            Picasso.get().cancelRequest(prevImage);
            // position equals images.length only for the trailing cell.
            if(position < images.length) {
                String url = "";
                if(image instanceof DB_Images)
                    url = ((DB_Images) image).getUrl();
                else if(image instanceof String)
                    url = image.toString();

                 // Only DB_Images and String entries are loaded through Picasso. A Bitmap is set
                 // directly, and other kinds leave the view unchanged.
                 if((image instanceof DB_Images) || (image instanceof String)) {
                     Picasso.get().load(url).centerCrop().transform(new CircleTransform(25,0)).fit().into(prevImage);
                }
                else if(image instanceof Bitmap){
                    prevImage.setImageBitmap(((Bitmap)image));
                }

                prevImage.setVisibility(View.VISIBLE);

                final Object dbImage = image;
                prevImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a Bitmap entry opens nothing, since it has no URL to show.
                        if(images.length > 0 && ((dbImage instanceof DB_Images) || (dbImage instanceof String))) {
                            ArrayList<String> urls = new ArrayList<>();
                            // pos is moved down once for each skipped entry before the tapped one.
                            // For example, with [url A, Bitmap, url B] and a tap on B at position
                            // 2, urls becomes [A, B] and pos drops from 2 to 1, which is B's
                            // index.
                            int pos = position;
                            // Each entry is read by its own kind. Entries without a URL are
                            // left out of the slide show.
                            for(int i = 0; i < images.length; i++){
                                if(images[i] instanceof DB_Images)
                                    urls.add(((DB_Images)images[i]).getUrl());
                                else if(images[i] instanceof String)
                                    urls.add((String) images[i]);
                                else{
                                    if((position) > i){
                                        pos--;
                                    }
                                }
                            }
                            ImagesSlideShow.ShowSlideShow(ctx,urls.toArray(new String[0]),pos);
                        }
                    }
                });

                // The delete button is offered only when a listener can handle it.
                if(cb != null) {
                    btnDel.setVisibility(View.VISIBLE);
                    btnDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is the one captured at bind time, and dbImage the entry it
                            // held then.
                            cb.onDelete(adapter, dbImage, position);
                        }
                    });
                } else {
                    btnDel.setVisibility(View.GONE);
                    btnDel.setOnClickListener(null);
                }
            }
            else{
                // Trailing cell: it never has a delete button.
                btnDel.setVisibility(View.GONE);
                if(cb != null){
                    prevImage.setVisibility(View.VISIBLE);
                    // The add icon replaces whatever image a recycled holder last showed.
                    prevImage.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.icon_add));
                    prevImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Check for temporary photo first
                            if (adapter.main.hasTemporaryPhoto()) {
                                // Show a dialog to use the temporary photo
                                new AlertDialog.Builder(ctx)
                                    .setTitle("Photo Available")
                                    .setMessage("A recently captured photo is available. Would you like to use it?")
                                    .setPositiveButton("Use Photo", (dialog, which) -> {
                                        // Taking the photo also clears it in MainActivity, so one
                                        // captured photo is offered once.
                                        Bitmap temporaryPhoto = adapter.main.getAndClearTemporaryPhoto();
                                        if (temporaryPhoto != null && cb != null) {
                                            cb.onAdd(adapter, temporaryPhoto);
                                        }
                                    })
                                    .setNegativeButton("Take New Photo", (dialog, which) -> {
                                        showImageSourcePicker(adapter, cb, ctx);
                                    })
                                    .show();
                            } else {
                                // No temporary photo, show the image source picker
                                showImageSourcePicker(adapter, cb, ctx);
                            }
                        }
                        
                        private void showImageSourcePicker(RouteInfoDBImagesAdapter adapter, 
                                                         DBImagesAdapterListener cb, 
                                                         Context ctx) {
                            // The picker reports the chosen source and is dismissed before the
                            // photo is requested.
                            ImageSourcePicker imageSourcePicker = new ImageSourcePicker(ctx, new ImageSourcePicker.OnSourceSelected() {
                                @Override
                                public void selectSource(ImageSourcePicker dialog, int source) {
                                    dialog.dismiss();
                                    // 1 selects the gallery, anything else the camera
                                    if(source == 1){
                                        // Both sources hand the resulting bitmap to onAdd together
                                        // with this adapter.
                                        adapter.main.getImageFromGallery(new MainActivity.IPhotoAcceptListener() {
                                            @Override
                                            public void onPhotoRead(Bitmap bitmap) {
                                                cb.onAdd(adapter, bitmap);
                                            }
                                        }, MainActivity.PhotoRequestContext.ROUTE_INFO_ADAPTER, "");
                                    } else {
                                        adapter.main.getImageFromCamera(new MainActivity.IPhotoAcceptListener() {
                                            @Override
                                            public void onPhotoRead(Bitmap bitmap) {
                                                cb.onAdd(adapter, bitmap);
                                            }
                                        }, MainActivity.PhotoRequestContext.ROUTE_INFO_ADAPTER, "");
                                    }
                                }
                            });

                            imageSourcePicker.show();
                        }
                    });
                } else {
                    prevImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Callbacks for the add and delete buttons. The adapter is passed so an implementation can
     * call add, delete or setData on it, and onDelete also gets the entry and its bind-time
     * position.
     */
    public interface DBImagesAdapterListener{
        void onAdd(RouteInfoDBImagesAdapter adapter, Bitmap value);
        void onDelete(RouteInfoDBImagesAdapter adapter,Object value, int position);
    }
}
