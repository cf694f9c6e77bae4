/*
 * Turns off RecyclerView item animations: RecyclerView calls the animate methods on each add,
 * remove, move or change, and each one reports its holders done straight away, so views go to
 * their final layout with no motion.
 */
package lanmelia.ignrando.views;

import androidx.recyclerview.widget.RecyclerView;

import javax.annotation.Nullable;

/**
 * Item animator that animates nothing. Every animate call reports its holder finished at once and
 * returns false, so runPendingAnimations is never requested.
 */
public class CustomRecyclerViewAnimator extends RecyclerView.ItemAnimator {
    @Override
    public void runPendingAnimations() {

    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {

    }

    @Override
    public void endAnimations() {

    }

    /**
     * Nothing is ever pending or running, which is also why runPendingAnimations and both
     * endAnimation methods have nothing to do.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean animateDisappearance(
            RecyclerView.ViewHolder viewHolder,
            ItemHolderInfo preLayoutInfo,
            @Nullable ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateAppearance(
            RecyclerView.ViewHolder viewHolder,
            @Nullable ItemHolderInfo preLayoutInfo,
            ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animatePersistence(
            RecyclerView.ViewHolder viewHolder,
            ItemHolderInfo preLayoutInfo,
            ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateChange(
            RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder,
            ItemHolderInfo preLayoutInfo,
            ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(oldHolder);
        // A change that reuses the same holder is reported finished once, not twice.
        if (newHolder != oldHolder)
            dispatchAnimationFinished(newHolder);
        return false;
    }
}
