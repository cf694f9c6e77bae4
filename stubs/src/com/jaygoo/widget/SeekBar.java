// Stand-in for the RangeSeekBar library (com.jaygoo.widget), written for this project.
package com.jaygoo.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * One thumb of a RangeSeekBar: its value and how it is drawn, a drawable when one is set and a
 * disc otherwise.
 */
public class SeekBar {
    private final RangeSeekBar rangeSeekBar;
    private Drawable thumbDrawable;
    float value;

    SeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public void setThumbDrawableId(int thumbDrawableId) {
        thumbDrawable = ContextCompat.getDrawable(rangeSeekBar.getContext(), thumbDrawableId);
        rangeSeekBar.invalidate();
    }

    void draw(Canvas canvas, float centerX, float centerY, int size, Paint discPaint) {
        if (thumbDrawable != null) {
            int half = size / 2;
            thumbDrawable.setBounds((int) centerX - half, (int) centerY - half, (int) centerX + half, (int) centerY + half);
            thumbDrawable.draw(canvas);
        } else {
            canvas.drawCircle(centerX, centerY, size / 2f, discPaint);
        }
    }
}
