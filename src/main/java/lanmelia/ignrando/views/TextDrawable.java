/*
 * Draws a short piece of bold white text, sized at 16sp, centred in whatever canvas it is given.
 * Its intrinsic size comes from measuring that text once in the constructor, so changing the text
 * needs a new instance. Alpha and colour filter go straight to the single Paint used for drawing.
 */
package lanmelia.ignrando.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable
{
    private CharSequence mText;
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;
    private static final int DEFAULT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXTSIZE = 16;

    private Paint mPaint = null;

    public TextDrawable(Resources res, CharSequence text)
    {
        this.mText = text;
        this.mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        this.mPaint.setColor(DEFAULT_COLOR);
        this.mPaint.setTextAlign(Paint.Align.CENTER);
        this.mPaint.setTextSize( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXTSIZE, res.getDisplayMetrics()));
        this.mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Width of the text rounded to the nearest pixel: 47.6 becomes 48.
        this.mIntrinsicWidth = (int)(mPaint.measureText(mText, 0, mText.length()) + 0.5);
        // Recommended line spacing of the font, used as the intrinsic height.
        this.mIntrinsicHeight = mPaint.getFontMetricsInt(null);
    }

    /**
     * Centres text by its real glyph bounds, not by font metrics. It overwrites the given Rect and
     * switches the paint to left alignment. Example: a 100x60 clip and glyph bounds of (2, -20,
     * 42, 4) give x = 50 - 20 - 2 = 28 and y = 30 + 12 - 4 = 38.
     */
    private void drawCenter(Canvas canvas, Paint paint, String text) {
        Rect r = getBounds();
        canvas.getClipBounds(r);
        int cHeight = r.height();
        int cWidth = r.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), r);
        float x = cWidth / 2f - r.width() / 2f - r.left;
        float y = cHeight / 2f + r.height() / 2f - r.bottom;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // With centre alignment, x is the middle of the canvas.
        int srcX = canvas.getWidth() / 2;

        // Ascent is negative, so the sum is usually negative and the baseline moves below the
        // middle. Example: ascent -30 and descent 8 give -22 / 4 = -5.5, so srcY = h/2 + 5.5, cut
        // to an integer.
        final int srcY = (int) (canvas.getHeight() / 2 - ((mPaint.descent() + mPaint.ascent()) / 4));

        int length = mText.length();

        canvas.drawText(mText, 0, length, srcX, srcY, mPaint);
    }

    @Override
    public int getOpacity()
    {
        // Reported as translucent, since the glyphs cover only part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return mIntrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return mIntrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
}
