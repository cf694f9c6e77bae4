/*
 * GravitySnapHelper fixed to snapping items to the start edge and passing snap events to the given
 * listener; its three overrides only delegate to the library.
 */
package lanmelia.ignrando.views;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import javax.annotation.Nullable;

public class CustomSnapHelper extends GravitySnapHelper {

    public CustomSnapHelper(SnapListener listener) {
        super(Gravity.START, false, listener);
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
}
