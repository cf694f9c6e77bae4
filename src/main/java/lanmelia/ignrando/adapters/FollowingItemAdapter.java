/*
 * RecyclerView adapter that lists PositionVisible entries, one row per array element with no
 * offset. Each row shows the client's name and a circular icon. The circle is filled with the
 * client's colour from AppSettings, or grey when that client's visibility flag is 0. The glyph on
 * the circle is a profile or a danger icon depending on status, tinted grey when the position is
 * more than 12 hours old. Tapping the icon opens DialogFollowing, whose callbacks are passed on to
 * the adapter's listener. Selection and data replacement behave as in the followed-item adapter.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.databinding.ListFollowingItemBinding;
import lanmelia.ignrando.dialogs.DialogFollowing;

public class FollowingItemAdapter extends RecyclerView.Adapter<FollowingItemAdapter.ViewHolder>  {

    private final Context context;
    private PositionPartageVisible.PositionVisible[] values;
    private int selectedItem = -1;

    private final FollowingItemAdapterListener listener;

    /**
     * Both callbacks fire from the DialogFollowing opened by tapping a row's colour icon.
     */
    public interface FollowingItemAdapterListener {
        void onColorChanged(PositionPartageVisible.PositionVisible data);
        void onLocate(PositionPartageVisible.PositionVisible data);
    }

    public FollowingItemAdapter(final Context context, final PositionPartageVisible.PositionVisible[] values,
                                FollowingItemAdapterListener listener) {
        this.listener = listener;
        this.context = context;
        this.values = values;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Same rule as in the followed list: an unchanged id is ignored, otherwise the previous row
     * (if any) and the new one are redrawn.
     */
    public void setSelectedItem(int id) {

        if (selectedItem == id) {
            return;
        }

        int prev = selectedItem;
        selectedItem = id;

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

        public void update(final PositionPartageVisible.PositionVisible following,
                           final int position, boolean selected,
                           final FollowingItemAdapterListener listener)
        {
            ListFollowingItemBinding binding = ListFollowingItemBinding.bind(view);

            AppSettings settings = AppSettings.getInstance();

            // The colour and the visibility flag are both looked up by the entry's client key, so
            // every row for the same client shows the same colour.
            @ColorInt
            int color = settings.getFollowingColor(following.getClient());
            // A visibility flag of 0 replaces the chosen colour with grey, so hidden clients look
            // grey whatever colour they were given.
            if (AppSettings.getInstance().getFollowingVisible(following.getClient()) == 0) {
                color = ActivityCompat.getColor(ctx, R.color.gray_button_enabled);
            }

            // A new dialog is built on each tap, bound to the entry captured at this bind; the
            // null checks let the adapter run without a listener.
            binding.color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFollowing dialog = new DialogFollowing(ctx, following, new DialogFollowing.DialogCb() {
                        @Override
                        public void onColorChanged() {
                            if (listener != null)
                                listener.onColorChanged(following);
                        }

                        @Override
                        public void onLocateRequested() {
                            if (listener != null)
                                listener.onLocate(following);
                        }
                    });
                    dialog.show();
                }
            });

            binding.client.setText(following.getClientName());
            int drawableId = R.drawable.icon_profile_white;
            // A null status keeps the profile icon; any other text than exactly "NORMAL"
            // (compareTo is case-sensitive) switches to the danger icon.
            if (following.getStatut() != null) {
                if (following.getStatut().compareTo("NORMAL") != 0) {
                    drawableId = R.drawable.icon_danger_noborder;
                }
            }
            // Age of the position in milliseconds: the current time minus the entry's timestamp,
            // with the current time also passed to getTimeStamp.
            long timeout = System.currentTimeMillis() - following.getTimeStamp(System.currentTimeMillis());
            setDrawableColorCircle(binding.color, color, drawableId, timeout);
        }

        /**
         * The circle drawable becomes the view's background tinted with the client colour, and the
         * glyph is drawn on top with its own tint.
         */
        private void setDrawableColorCircle(ImageView imageView, @ColorInt int color, int resId, long timeout) {
            Drawable left = ctx.getDrawable(R.drawable.circle);
            ViewUtils.setDrawableColor(left, color);
            // The 12-hour limit is 43,200,000 ms, which fits in an int; a position 13 hours old
            // (46,800,000 ms) gets the grey tint, one 11 hours old the white tint.
            imageView.setImageResource(resId);
            // positions older than 12 hours are greyed out
            if (timeout > 12 * 3600 * 1000) {
                imageView.setImageTintList(AppCompatResources.getColorStateList(ctx, R.color.gray_button_enabled));
            } else {
                imageView.setImageTintList(AppCompatResources.getColorStateList(ctx, R.color.white));
            }
            imageView.setBackground(left);
        }
    }

    @Override
    public FollowingItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_following_item, parent, false);


        return new FollowingItemAdapter.ViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(final FollowingItemAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (values != null && position >= 0 && position < values.length) {
            // Positions map straight to array indices; with a null array nothing is bound.
            holder.update(values[position], position, selectedItem == position, listener);
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list, since this adapter has no fixed extra row.
        return values != null ? values.length : 0;
    }

    public void setData(PositionPartageVisible.PositionVisible[] values) {
        // Selection is cleared because its position may point to a different entry, or none, in
        // the new array.
        selectedItem = -1;
        this.values = values;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions get id 0; the others use the entry's hashCode.
        if (position < 0 || position >= values.length) return 0;
        return values[position].hashCode();
    }
}
