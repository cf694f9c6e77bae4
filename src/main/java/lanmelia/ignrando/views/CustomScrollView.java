/*
 * Abstract NestedScrollView base: initView inflates getResourceID() into this view and passes the
 * result to onMainViewCreated. NestedScrollView accepts only one direct child, so the resource
 * must have a single top-level view.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public abstract class CustomScrollView extends NestedScrollView {


    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initView(){
        // Returns this scroll view, not the inflated child.
        View root = this.inflate(getContext(),getResourceID(), this);
        onMainViewCreated(root);
    }

    protected abstract int getResourceID();
    protected abstract void onMainViewCreated(View root);
}
