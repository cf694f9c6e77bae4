// Stand-in for the RangeSeekBar library (com.jaygoo.widget), written for this project.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs over a range of values. The part between the thumbs is drawn in
 * the progress colour. A touch takes the nearer thumb and drags it, never past the other one.
 */
public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbSize;
    private final float trackHeight;
    private float minValue = 0f;
    private float maxValue = 100f;
    private int progressColor = 0xFF4BD962;
    private int trackColor = 0xFFD7D7D7;
    private OnRangeChangedListener onRangeChangedListener;
    private SeekBar touched;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Layout attributes are passed only to View here, so the bar's own styled attributes
        // (range, colours, thumb and track sizes) have no effect in this stub, unlike
        // RangeSeekBar, which reads them from XML.
        super(context, attrs);
        thumbSize = Utils.dp2px(context, 26);
        trackHeight = Utils.dp2px(context, 2);
        rightSeekBar.value = maxValue;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        onRangeChangedListener = listener;
    }

    /**
     * The thumbs are moved into the new range if they fall outside it.
     */
    public void setRange(float min, float max) {
        // Bounds are not checked here: a min equal to or above max is accepted in this stub,
        // whereas RangeSeekBar's setRange throws IllegalArgumentException when max is not greater
        // than min.
        minValue = min;
        maxValue = max;
        leftSeekBar.value = clamp(leftSeekBar.value, min, max);
        rightSeekBar.value = clamp(rightSeekBar.value, leftSeekBar.value, max);
        invalidate();
    }

    /**
     * Places both thumbs and reports the change as not from the user.
     */
    public void setValue(float leftValue, float rightValue) {
        leftSeekBar.value = clamp(leftValue, minValue, maxValue);
        rightSeekBar.value = clamp(rightValue, leftSeekBar.value, maxValue);
        invalidate();
        if (onRangeChangedListener != null)
            onRangeChangedListener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, false);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbSize / 2f;
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize;
    }

    private float toX(float value) {
        if (maxValue == minValue) return trackLeft();
        return trackLeft() + (value - minValue) / (maxValue - minValue) * trackWidth();
    }

    private float toValue(float x) {
        if (trackWidth() <= 0) return minValue;
        return minValue + (x - trackLeft()) / trackWidth() * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(thumbSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = toX(leftSeekBar.value);
        float right = toX(rightSeekBar.value);
        paint.setColor(trackColor);
        canvas.drawRect(trackLeft(), centerY - trackHeight / 2, trackLeft() + trackWidth(), centerY + trackHeight / 2, paint);
        paint.setColor(progressColor);
        canvas.drawRect(left, centerY - trackHeight / 2, right, centerY + trackHeight / 2, paint);
        paint.setColor(Color.WHITE);
        leftSeekBar.draw(canvas, left, centerY, thumbSize, paint);
        rightSeekBar.draw(canvas, right, centerY, thumbSize, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                touched = Math.abs(x - toX(leftSeekBar.value)) <= Math.abs(x - toX(rightSeekBar.value)) ? leftSeekBar : rightSeekBar;
                // Both thumbs on the same spot: going right moves the right one.
                if (leftSeekBar.value == rightSeekBar.value && x > toX(rightSeekBar.value)) touched = rightSeekBar;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onRangeChangedListener != null)
                    onRangeChangedListener.onStartTrackingTouch(this, touched == leftSeekBar);
                moveTouched(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) moveTouched(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touched != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (onRangeChangedListener != null)
                        onRangeChangedListener.onStopTrackingTouch(this, touched == leftSeekBar);
                    touched = null;
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTouched(float x) {
        float value = toValue(x);
        if (touched == leftSeekBar) value = clamp(value, minValue, rightSeekBar.value);
        else value = clamp(value, leftSeekBar.value, maxValue);
        if (value == touched.value) return;
        touched.value = value;
        invalidate();
        if (onRangeChangedListener != null)
            onRangeChangedListener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, true);
    }
}
