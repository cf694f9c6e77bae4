/*
 * Makes a wrap-content spinner as wide as its selected item rather than its widest item, within
 * the width the parent allows.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose wrap-content width follows the selected item instead of the widest item.
 */
public class DynamicWidthSpinner extends Spinner {

    public DynamicWidthSpinner(Context context) {
        super(context);
    }

    public DynamicWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicWidthSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST is what wrap_content produces; exact widths such as match_parent or fixed dp use
        // the normal measurement.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Unspecified, the spinner measures only the selected view.
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            // Caps the natural width at the parent's limit. For example, a 300 px selected item
            // under a 240 px limit gets 240 px.
            int width = Math.min(getMeasuredWidth(), MeasureSpec.getSize(widthMeasureSpec));
            setMeasuredDimension(width, getMeasuredHeight());
        } else {
            // Exact and unspecified widths keep the base spinner's measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
