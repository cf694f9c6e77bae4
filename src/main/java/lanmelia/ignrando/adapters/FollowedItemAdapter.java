/*
 * RecyclerView adapter that shows a fixed "add following" row at position 0, followed by one row
 * per ClientPartage entry. Because of that leading row, entry i of the array is shown at adapter
 * position i + 1. Taps on a row's image or name go to the listener with the bound entry and its
 * position; for row 0 the entry is null. A selected position is kept. Changing it redraws the old
 * and new rows, and replacing the data clears it.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageResponse;
import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.ListFollowedItemBinding;

public class FollowedItemAdapter extends RecyclerView.Adapter<FollowedItemAdapter.ViewHolder>  {

    private final Context context;
    private PositionPartageResponse.ClientPartage[] values;
    /**
     * Adapter position of the selected row, or -1 for none; because of the add row, position 1 is
     * values[0].
     */
    private int selectedItem = -1;

    private final FollowedItemAdapterListener listener;

    /**
     * Callbacks get the entry bound to the row (null for the add row) and the adapter position it
     * had when it was bound.
     */
    public interface FollowedItemAdapterListener {
        void OnItemClicked(PositionPartageResponse.ClientPartage data, int position);
        void OnItemDeleteClicked(PositionPartageResponse.ClientPartage data, int position);
    }

    public FollowedItemAdapter(final Context context, final PositionPartageResponse.ClientPartage[] values,
                               FollowedItemAdapterListener listener) {
        this.listener = listener;
        this.context = context;
        this.values = values;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Returning early when nothing changed avoids needless rebinds; otherwise both the previous
     * row and the new one are redrawn so the old highlight clears, e.g. going from 2 to 3 calls
     * notifyItemChanged(2) and then notifyItemChanged(3).
     */
    public void setSelectedItem(int id) {

        if (selectedItem == id) {
            return;
        }

        int prev = selectedItem;
        selectedItem = id;

        // A previous value of -1 means no row was selected, so there is nothing to redraw.
        if (prev > -1)
            notifyItemChanged(prev);

        notifyItemChanged(selectedItem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        Context ctx;

        int last_id = -1;

        public ViewHolder(View view, Context ctx) {
            super(view);
            this.view = view;
            this.ctx = ctx;
        }

        public void update(final PositionPartageResponse.ClientPartage data,
                           final int position, boolean selected,
                           final FollowedItemAdapterListener listener)
        {
            // The binding is recreated from the recycled view on each bind rather than cached in
            // the holder.
            ListFollowedItemBinding binding = ListFollowedItemBinding.bind(view);


            // Each bind installs fresh listeners that capture this bind's data and position,
            // replacing whatever a recycled view held before.
            binding.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnItemClicked(data, position);
                }
            });

            binding.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnItemClicked(data, position);
                }
            });
            // Only rows after the first read data; row 0 shows the add label and plus icon and
            // never touches data, which is null there.
            if (position > 0) {
                binding.name.setText(data.getNom());
                binding.image.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.icon_profile_white));
            } else {
                binding.name.setText(ctx.getString(R.string.add_following));
                binding.image.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_add_24));
            }
        }
    }

    @Override
    public FollowedItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_followed_item, parent, false);

        return new FollowedItemAdapter.ViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(final FollowedItemAdapter.ViewHolder holder, final int position) {
        // position 0 is the "add" entry, the others map to values[position - 1]
        if (position == 0 || (values != null && position > 0 && position < values.length + 1)) {
            // Reached for row 0 even when values is null; with three entries the count is 4 and
            // positions 1 to 3 bind values[0] to values[2].
            boolean isSelected = selectedItem == position;
            holder.update(position == 0 ? null : values[position - 1], position, isSelected, listener);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the array length for the add row, so a null array still yields a single
        // row.
        return values != null ? values.length + 1 : 1;
    }

    public void setData(PositionPartageResponse.ClientPartage[] values) {
        // Selection is reset because old positions may not match rows in the new array.
        selectedItem = -1;
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Row 0 and positions past the end get id 0; other ids come from the entry's hashCode, so
        // they are only as stable as that method.
        if (position < 1 || position > values.length) return 0;
        return values[position-1].hashCode();
    }
}
