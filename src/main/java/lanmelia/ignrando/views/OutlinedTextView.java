/*
 * Draws the text twice to give it an outline: first filled in the text color, then stroked in the
 * stroke color over it. Stroke color and width come from the StrokedTextAttrs styleable. The width
 * is given in dp and turned into pixels once in the constructor. A width of zero draws plain text.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import lanmelia.ignrando.R;

/***
 * Permet de réaliser des textes "Bordés", en dessinant un contour autour du texte
 */
public class OutlinedTextView extends AppCompatTextView {
    private static final int DEFAULT_STROKE_WIDTH = 0;

    private int _strokeColor;
    private float _strokeWidth;

    public OutlinedTextView (Context context) {
        this(context, null, 0);
    }

    public OutlinedTextView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OutlinedTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null) {
            // Index 0 is the stroke color and index 1 the width, defaulting to the current text
            // color and 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextAttrs);

            _strokeColor = a.getColor(0, getCurrentTextColor());
            _strokeWidth = a.getFloat(1, DEFAULT_STROKE_WIDTH);

            a.recycle();
        }
        else {
            _strokeColor = getCurrentTextColor();
            _strokeWidth = DEFAULT_STROKE_WIDTH;
        }
        // E.g. 2 dp at density 2.0 gives 4 px.
        _strokeWidth = dpToPx(context, _strokeWidth);
    }

    public void setStrokeColor(int strokeColor) {
        _strokeColor = strokeColor;
    }

    /**
     * Taken as pixels, with no dp conversion, unlike the constructor.
     */
    public void setStrokeWidth(int strokeWidth) {
        _strokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_strokeWidth > 0) {
            Paint textPaint = getPaint();

            textPaint.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);

            // The color is saved because setTextColor replaces it for the stroke pass. Restoring
            // it, and the FILL style, keeps the next draw's fill pass correct.
            int _textColor = getCurrentTextColor();
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(_strokeWidth);
            setTextColor(_strokeColor);

            super.onDraw(canvas);

            setTextColor(_textColor);
            textPaint.setStyle(Paint.Style.FILL);
        }
        else {
            super.onDraw(canvas);
        }
    }

    public static int dpToPx(Context context, float sizeDp) {
        float dpi = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (sizeDp * dpi + 0.5f);
    }
}
