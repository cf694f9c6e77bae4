/*
 * A ViewPager whose touch interception is passed unchanged to the standard ViewPager behaviour,
 * meant to sit inside a scroll view.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerInScrollView extends ViewPager {
    public ViewPagerInScrollView(Context context) {
        super(context);
    }

    public ViewPagerInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent( ev);
    }
}
