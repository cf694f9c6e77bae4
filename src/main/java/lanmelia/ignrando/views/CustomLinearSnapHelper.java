/*
 * LinearSnapHelper that can also scroll to a given adapter position and land it on the snap point.
 * attachToRecyclerView keeps the RecyclerView so the scroll methods can use it, and the three snap
 * overrides only delegate to LinearSnapHelper.
 */
package lanmelia.ignrando.views;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import javax.annotation.Nullable;

public class CustomLinearSnapHelper extends LinearSnapHelper {
    /**
     * Set by attachToRecyclerView; the scroll methods dereference it, so they need a RecyclerView
     * to have been attached first.
     */
    RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return super.findSnapView(layoutManager);
    }

    public void smoothScrollToPosition(int position) {
        scrollTo(position, true);
    }

    public void scrollToPosition(int position) {
        scrollTo(position, false);
    }

    /**
     * When the item's view is laid out, LinearSnapHelper's snap distance moves it exactly onto the
     * snap point; otherwise RecyclerView's own scroll brings the position into view without that
     * alignment. Nothing happens while no layout manager is set.
     */
    private void scrollTo(int position, boolean smooth) {
        if (this.recyclerView.getLayoutManager() != null) {
            RecyclerView.ViewHolder selectedViewHolder = this.recyclerView.findViewHolderForAdapterPosition(position);

            if (selectedViewHolder != null) {
                int[] snapDistance = this.calculateDistanceToFinalSnap(this.recyclerView.getLayoutManager(), selectedViewHolder.itemView);
                if (smooth)
                    this.recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
                else
                    this.recyclerView.scrollBy(snapDistance[0], snapDistance[1]);
            } else {
                if (smooth)
                    this.recyclerView.smoothScrollToPosition(position);
                else
                    this.recyclerView.scrollToPosition(position);
            }
        }
    }
}
