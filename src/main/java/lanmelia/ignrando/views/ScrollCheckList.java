package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose children layout can be held back, so an adapter refresh followed by
 * setSelectionFromTop keeps the scroll position without an intermediate jump.
 */
public class ScrollCheckList extends ListView {

    private boolean blockLayoutChildren = false;

    public ScrollCheckList(Context context) {
        super(context);
    }

    public ScrollCheckList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCheckList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlockLayoutChildren(boolean block) {
        blockLayoutChildren = block;
    }

    @Override
    protected void layoutChildren() {
        if (!blockLayoutChildren) {
            super.layoutChildren();
        }
    }
}
