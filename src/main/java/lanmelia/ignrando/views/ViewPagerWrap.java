/*
 * A ViewPager that takes the height of its tallest page plus a 5dp margin, rather than a height
 * fixed by its parent. When the pages report no height, it keeps the parent's height spec.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import lanmelia.ignrando.Utils.DisplayUnitsConvert;

public class ViewPagerWrap extends ViewPager {

    public ViewPagerWrap(Context context) {
        super(context);
    }

    public ViewPagerWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass lets ViewPager set up its pages before their heights are read.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Pages are measured at the pager's inner width, keeping the parent's width mode.
        int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.getMode(widthMeasureSpec));
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            final View child = getChildAt(i);
            // An unspecified height lets each page report its full natural height.
            child.measure(widthMeasureSpecs, MeasureSpec.UNSPECIFIED);
            int childHeight = child.getMeasuredHeight();
            if( childHeight > maxChildHeight)
            {
                maxChildHeight = childHeight;
            }
        }
        // Example: pages of 300 and 420 px at density 3 give 420 + 15 = 435 px, fixed with
        // EXACTLY.
        super.onMeasure(widthMeasureSpec, maxChildHeight != 0 ? MeasureSpec.makeMeasureSpec(maxChildHeight + (int) DisplayUnitsConvert.Dp2Pixels(5), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
