// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

import java.text.NumberFormat;

/**
 * Formats in the default locale, with fewer decimals the wider the viewport's range on that axis:
 * none from 100 up, one from 1 up, two below.
 */
public class DefaultLabelFormatter implements LabelFormatter {
    protected Viewport mViewport;

    @Override
    public void setViewport(Viewport viewport) {
        mViewport = viewport;
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        double range = 0;
        if (mViewport != null)
            range = isValueX ? mViewport.getMaxX() - mViewport.getMinX() : mViewport.getMaxY() - mViewport.getMinY();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(range >= 100 ? 0 : range >= 1 ? 1 : 2);
        return format.format(value);
    }
}
