/*
 * Abstract RelativeLayout base with the same initView pattern as CustomLinearLayout, which also
 * records the inflate result as mainView; getMainView returns null until initView has run.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public abstract class CustomRelativeLayout extends RelativeLayout {

    private View mainView = null;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getMainView() {
        return mainView;
    }

    public void initView(){
        View root = this.inflate(getContext(),getResourceID(), this);
        // inflate with this as root returns this layout, so mainView refers to this view itself.
        mainView = root;
        onMainViewCreated(root);
    }

    protected abstract int getResourceID();
    protected abstract void onMainViewCreated(View root);

    /**
     * Uses RelativeLayout params, so any rules or margins set before are discarded.
     */
    public void setSize(int width, int height){
        this.setLayoutParams(new LayoutParams(width,height));
    }

}
