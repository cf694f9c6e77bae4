/*
 * Abstract LinearLayout base for views built from one layout resource. The constructors inflate
 * nothing, so content exists only after initView, which inflates getResourceID() into this layout
 * and hands the result to onMainViewCreated.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public abstract class CustomLinearLayout  extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle, int res) {
        super(context, attrs, defStyle, res);
    }

    public void initView(){
        // With this as root the inflated views attach here, and the returned view is this layout
        // itself rather than the resource's top element.
        View root = this.inflate(getContext(),getResourceID(), this);
        onMainViewCreated(root);
    }

    protected abstract int getResourceID();
    protected abstract void onMainViewCreated(View root);

    /**
     * Replaces the existing layout params, so any weight or margins set before are dropped.
     */
    public void setSize(int width, int height){
        this.setLayoutParams(new LayoutParams(width,height));
    }

}
