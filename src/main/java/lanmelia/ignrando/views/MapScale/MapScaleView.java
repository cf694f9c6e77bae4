/*
 * Draws a map scale bar from the zoom and latitude passed to update. update turns them into metres
 * per screen pixel using the pixel ratio set by setMapScale, so setMapScale has to come first.
 * onDraw picks the largest round distance that fits the padded width and draws a labelled metric
 * bar whose ticks point up. When imperial units are shown, it also draws a feet or miles bar with
 * downward ticks on the same line, labelled below. onMeasure reserves one label-and-tick row per
 * bar shown.
 */
package lanmelia.ignrando.views.MapScale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Scale bar of the map: a metric bar and, unless metersOnly() was called, an imperial bar below
 * it, each as long as the largest round distance (1, 2 or 5 times a power of ten) that fits the
 * view width.
 */
public class MapScaleView extends View {

    /** Metres per pixel at the equator at zoom 0 for 256-pixel Web Mercator tiles. */
    private static final double METERS_PER_PIXEL_ZOOM0 = 156543.03392;
    /** MapLibre zoom levels are based on 512-pixel tiles. */
    private static final double TILE_SIZE_FACTOR = 2.0;
    /** Pixel ratio of the map for a map scale of 1 (the map layouts use 1.3 to 3.2). */
    private static final float BASE_PIXEL_RATIO = 1.3f;
    private static final double FEET_PER_METER = 3.28084;
    private static final double FEET_PER_MILE = 5280;

    private final float density;
    /**
     * Equals density until setMapScale is called with a positive value.
     */
    private float pixelRatio;
    private boolean showImperial = true;

    /**
     * Zero until the first update call, and onDraw draws nothing while it stays zero.
     */
    private double metersPerPixel = 0;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        pixelRatio = density;

        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        lineOutlinePaint.setColor(Color.WHITE);
        lineOutlinePaint.setStrokeWidth(4 * density);
        lineOutlinePaint.setStrokeCap(Paint.Cap.SQUARE);

        // scaledDensity also follows the user's font size setting, unlike the density used for
        // lines and ticks.
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textOutlinePaint.setColor(Color.WHITE);
        textOutlinePaint.setTextSize(textSize);
        textOutlinePaint.setStyle(Paint.Style.STROKE);
        textOutlinePaint.setStrokeWidth(3 * density);
    }

    public void metersOnly() {
        showImperial = false;
        // A layout pass is requested because the measured height drops from two bar rows to one.
        requestLayout();
        invalidate();
    }

    /**
     * @param mapScale pixel ratio of the map divided by 1.3
     */
    public void setMapScale(float mapScale) {
        // For example, a map scale of 2 gives a pixel ratio of 2.6. Zero or negative falls back to
        // the screen density. Nothing is redrawn here; the new ratio is used from the next update
        // call.
        pixelRatio = mapScale > 0 ? mapScale * BASE_PIXEL_RATIO : density;
    }

    public void update(double zoom, double latitude) {
        // Worked example: zoom 15 at latitude 45 with pixelRatio 2.6. 156543.03392 × cos 45° ≈
        // 110693, divided by 2^15 ≈ 3.378, divided by 2 ≈ 1.689, divided by 2.6 ≈ 0.65 metres per
        // pixel.
        metersPerPixel = METERS_PER_PIXEL_ZOOM0 * Math.cos(Math.toRadians(latitude))
                / Math.pow(2, zoom) / TILE_SIZE_FACTOR / pixelRatio;
        invalidate();
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float tickHeight() {
        return 6 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float gap = 2 * density;
        // One row holds the label height, a gap, the tick height and the outline stroke width. The
        // outline is the wider of the two line paints.
        float barHeight = textHeight() + gap + tickHeight() + lineOutlinePaint.getStrokeWidth();
        // The imperial bar needs a second row of the same height below the metric one.
        int height = (int) Math.ceil(showImperial ? 2 * barHeight : barHeight) + getPaddingTop() + getPaddingBottom();
        // 100 dp is only the wanted width; resolveSize lets an exact or smaller parent constraint
        // win.
        int width = (int) (100 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Largest 1, 2 or 5 times a power of ten not above max.
     */
    private static double roundDown(double max) {
        // Example: max 730 gives log10 ≈ 2.86, so pow is 100 and first is 7.3, which returns 500.
        // A max of 1.9 returns 1, and 2.4 returns 2.
        double pow = Math.pow(10, Math.floor(Math.log10(max)));
        double first = max / pow;
        if (first >= 5) return 5 * pow;
        if (first >= 2) return 2 * pow;
        return pow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before the first update, and for results such as a latitude of ±90 that
        // drive the cosine to zero or below.
        if (metersPerPixel <= 0 || Double.isNaN(metersPerPixel) || Double.isInfinite(metersPerPixel))
            return;

        float outline = lineOutlinePaint.getStrokeWidth();
        // The start is inset by half the outline width so the square cap of the outline stays
        // inside the padding.
        float left = getPaddingLeft() + outline / 2;
        float maxLength = getWidth() - getPaddingRight() - outline / 2 - left;
        if (maxLength <= 0)
            return;

        // Example: 200 px at 3.65 m/px allows 730 m. That rounds down to 500 m, drawn as 500 /
        // 3.65 ≈ 137 px.
        double maxMeters = maxLength * metersPerPixel;
        double meters = roundDown(maxMeters);
        // meters is always 1, 2 or 5 times a power of ten, so from 1000 up it is a whole number of
        // kilometres.
        String metricText = meters >= 1000
                ? String.format(Locale.getDefault(), "%d km", (long) (meters / 1000))
                : String.format(Locale.getDefault(), "%d m", (long) meters);
        float metricLength = (float) (meters / metersPerPixel);

        float gap = 2 * density;
        // The font ascent is negative, so this baseline puts the top of the label at the top
        // padding.
        float textBase = getPaddingTop() - textPaint.getFontMetrics().ascent;
        // The bar line sits below the label, the gap and one tick height, so the upward metric
        // ticks end just under the label.
        float lineY = getPaddingTop() + textHeight() + gap + tickHeight();

        drawText(canvas, metricText, left, textBase);
        drawBar(canvas, left, lineY, metricLength, -tickHeight());

        if (showImperial) {
            double maxFeet = maxMeters * FEET_PER_METER;
            String imperialText;
            float imperialLength;
            // Feet are used below one mile and miles from one mile up. Example: 730 m ≈ 2395 ft,
            // which rounds to 2000 ft and is drawn as 2000 / 3.28084 / 3.65 ≈ 167 px.
            if (maxFeet >= FEET_PER_MILE) {
                double miles = roundDown(maxFeet / FEET_PER_MILE);
                imperialText = String.format(Locale.getDefault(), "%d mi", (long) miles);
                // Miles are converted back to metres before dividing by metres per pixel, so both
                // bars share the same scale.
                imperialLength = (float) (miles * FEET_PER_MILE / FEET_PER_METER / metersPerPixel);
            } else {
                double feet = roundDown(maxFeet);
                imperialText = String.format(Locale.getDefault(), "%d ft", (long) feet);
                imperialLength = (float) (feet / FEET_PER_METER / metersPerPixel);
            }
            // Positive tick height points the imperial ticks down, and its label goes below them
            // and the gap.
            drawBar(canvas, left, lineY, imperialLength, tickHeight());
            drawText(canvas, imperialText, left, lineY + tickHeight() + gap - textPaint.getFontMetrics().ascent);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float baseline) {
        // The white stroked text is drawn first so the black fill lands on top, leaving a halo
        // that stays readable on any map.
        canvas.drawText(text, x, baseline, textOutlinePaint);
        canvas.drawText(text, x, baseline, textPaint);
    }

    /**
     * Horizontal line from x with end ticks of height tick (negative: upwards).
     */
    private void drawBar(Canvas canvas, float x, float y, float length, float tick) {
        // Three segments as pairs of points: the bar, then the tick at each end.
        float[] pts = {
                x, y, x + length, y,
                x, y, x, y + tick,
                x + length, y, x + length, y + tick
        };
        // The 4 dp white pass goes under the 2 dp black pass, which leaves a white edge around
        // each line.
        canvas.drawLines(pts, lineOutlinePaint);
        canvas.drawLines(pts, linePaint);
    }
}
