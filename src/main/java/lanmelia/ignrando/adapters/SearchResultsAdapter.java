/*
 * Feeds search results into a RecyclerView list, one row per result, and tracks a single
 * highlighted row by position. The owner supplies the array and a click listener. setData swaps
 * the array and clears the highlight, while setSelectedItem redraws only the old and new rows.
 * Each ViewHolder binds one result: it loads the preview image and shows the title. For items of
 * type "parcours" it also shows the length, a difficulty badge and a category icon. Row ids come
 * from the results themselves, which is what the stable ids enabled in the constructor rely on.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.fragments.fragmentMap;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {
    /**
     * -1 means no row is highlighted; any other value is an adapter position into values.
     */
    private int selectedItem = -1;
    private final Context context;
    private SearchResult.object_info[] values;
    private final OnItemClickListener listener;

    public SearchResultsAdapter(Context ctx, SearchResult.object_info[] myDataset, OnItemClickListener clickListener) {
        listener = clickListener;
        context = ctx;
        values = myDataset;
        setHasStableIds(true);
    }

    public int getSelectedItem() {
        return selectedItem;
    }
    /**
     * Returns early when id is already selected, so a repeated tap causes no redraw. Otherwise
     * both the old and the new row are rebound, so the old mark is hidden and the new one shown;
     * moving from 2 to 5 rebinds rows 2 and 5 only.
     */
    public void setSelectedItem(int id) {
        if ( selectedItem == id ) return;

        int previous = selectedItem;
        selectedItem = id;
        if (previous > -1) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(id);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Context ctx = parent.getContext();
        LayoutInflater li = LayoutInflater.from(ctx);
        View v = li.inflate(R.layout.list_search_route_item, parent, false);
        return new ViewHolder(v,ctx);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        // A null array or an out-of-range position leaves the holder showing whatever it was last
        // bound to.
        if (values != null && position>=0 && position<values.length) {
            h.update(values[position], position, selectedItem==position, listener);
        }
    }

    @Override
    public int getItemCount() {
        return values != null ? values.length: 0;
    }

    /**
     * The highlight is reset before the refresh because a position from the old array would point
     * at an unrelated row in the new one.
     */
    public void setData(SearchResult.object_info[] val) {
        selectedItem = -1;
        values = val;
        notifyDataSetChanged();
    }

    private fragmentMap getMap() {
        return ((MainActivity) this.context).getFragmentMap();
    }

    @Override
    public long getItemId(int position) {
        return values[position].getId();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        View view;
        Context ctx;
        ImageView prevImage;
        TextView routeName;
        TextView routeDistance;
        TextView txt_difficulty;
        View selection_mark;
        ImageView routeTypeImage;
        /**
         * Id of the result last bound to this holder, or -1 before the first bind. It lets update
         * skip reloading the preview when the same result is rebound, as happens when only the
         * selection mark changes.
         */
        int last_id=-1;

        public ViewHolder(View v, Context context) {
            super(v);
            view = v;
            ctx = context;
            prevImage = v.findViewById(R.id.image_preview);
            routeDistance = v.findViewById(R.id.routeDistance);
            routeName = v.findViewById(R.id.routeName);
            routeTypeImage = v.findViewById(R.id.routeTypeImg);
            txt_difficulty = v.findViewById(R.id.txt_difficulty);
            selection_mark = v.findViewById(R.id.selection_mark);
        }

        public void update(final SearchResult.object_info m, final int position, final boolean selected, final OnItemClickListener listener) {

            if ( last_id != m.getId() ) {

                // Requests the image in 400x256 form, crops it to the view's bounds once measured
                // and rounds it through CircleTransform before display.
                Picasso.get()
                        .load(m.getUrl_image(400,256))
                        .centerCrop()
                        .transform(new CircleTransform(15,0))
                        .fit()
                        .into(prevImage);
            }
            selection_mark.setVisibility(selected ? View.VISIBLE : View.GONE);

            last_id = m.getId();

            // A fresh listener is attached on every bind, so a click reports the result and
            // position from the most recent bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(m, position);
                }
            });

            // Only "parcours" items show length, difficulty and category. Other types hide those
            // widgets, which a recycled holder could otherwise still show from an earlier route.
            if (m.getType().equals("parcours")) {
                routeDistance.setText(m.getLongueur());

                boolean hide_diff = true;
                String dif = m.getDifficulte();
                if ( dif!=null && dif.length() > 0 ) {
                    // Only the first ';'-separated field is shown, and it also picks the badge
                    // background; for "a;b" the badge reads "a". A null or empty string hides the
                    // badge.
                    String arr[] = dif.split(";");
                    if (arr.length > 0) {
                        txt_difficulty.setText(arr[0]);
                        txt_difficulty.setBackground(ctx.getResources().getDrawable(CategoryResMap.DifficultyBackground(arr[0], true)));
                        hide_diff = false;
                    }
                }
                txt_difficulty.setVisibility(hide_diff?View.GONE:View.VISIBLE);
                ((LinearLayout)routeTypeImage.getParent()).setVisibility(View.VISIBLE);

                routeTypeImage.setImageDrawable(ctx.getResources().getDrawable(CategoryResMap.RouteCategoryImage(m.getCategory())));
            } else {
                txt_difficulty.setVisibility(View.GONE);
                ((LinearLayout)routeTypeImage.getParent()).setVisibility(View.GONE);
            }
            routeName.setText(m.getTitre());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SearchResult.object_info item, int position);
    }
}
