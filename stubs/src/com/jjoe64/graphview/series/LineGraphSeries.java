// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A line through the points in x order. Optionally the area below it is filled, with a vertical
 * gradient when one is set. The selected point is drawn as a disc of the series colour with an
 * inner disc of the custom paint.
 */
public class LineGraphSeries<E extends DataPointInterface> implements Series {
    private final List<E> data = new ArrayList<>();
    private final List<GraphView> graphViews = new ArrayList<>();
    private OnDataPointTapListener onDataPointTapListener;
    private int color = 0xFF0077CC;
    private Paint customPaint;
    private boolean gradient;
    private int gradientTopColor;
    private int gradientBottomColor;
    private float strokeWidth = 5f;
    private Integer strokeColor;
    private float selectionOuterRadius = 10f;
    private float selectionInnerRadius = 8f;
    private boolean drawBackground;
    private boolean drawAsPath;

    public LineGraphSeries(E[] data) {
        this.data.addAll(Arrays.asList(data));
    }

    public void setOnDataPointTapListener(OnDataPointTapListener listener) {
        onDataPointTapListener = listener;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCustomPaint(Paint paint) {
        customPaint = paint;
    }

    public void setGradientBackgroundPaint(int topColor, int bottomColor) {
        gradient = true;
        gradientTopColor = topColor;
        gradientBottomColor = bottomColor;
        redraw();
    }

    /**
     * Width and colour of the line itself.
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
    }

    /**
     * Radii of the selected point's outer and inner discs.
     */
    public void setSelectionSizes(float outerRadius, float innerRadius) {
        selectionOuterRadius = outerRadius;
        selectionInnerRadius = innerRadius;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setDrawAsPath(boolean drawAsPath) {
        this.drawAsPath = drawAsPath;
    }

    /**
     * Adds a point at the end, dropping the oldest ones beyond maxDataPoints. With scrollToEnd the
     * viewport keeps its width and ends at the new point; unless silent the graphs are redrawn.
     */
    public void appendData(E dataPoint, boolean scrollToEnd, int maxDataPoints, boolean silent) {
        // GraphView's appendData throws IllegalArgumentException when the new point's x is lower
        // than the last point's x. This stub has no such check and appends any x.
        data.add(dataPoint);
        while (data.size() > maxDataPoints)
            data.remove(0);
        if (scrollToEnd) {
            for (GraphView graphView : graphViews) {
                Viewport viewport = graphView.getViewport();
                double width = viewport.getMaxX() - viewport.getMinX();
                viewport.setXAxisBoundsManual(true);
                viewport.setMaxX(dataPoint.getX());
                viewport.setMinX(dataPoint.getX() - width);
            }
        }
        if (!silent) redraw();
    }

    private void redraw() {
        for (GraphView graphView : graphViews)
            graphView.invalidate();
    }

    @Override
    public void onGraphViewAttached(GraphView graphView) {
        if (!graphViews.contains(graphView)) graphViews.add(graphView);
    }

    @Override
    public void draw(GraphView graphView, Canvas canvas) {
        if (data.isEmpty()) return;
        Viewport viewport = graphView.getViewport();
        float bottom = viewport.getPixelY(viewport.getMinY());
        float top = viewport.getPixelY(viewport.getMaxY());

        Path line = new Path();
        for (int i = 0; i < data.size(); i++) {
            float x = viewport.getPixelX(data.get(i).getX());
            float y = viewport.getPixelY(data.get(i).getY());
            if (i == 0) line.moveTo(x, y);
            else line.lineTo(x, y);
        }

        if (drawBackground) {
            Path area = new Path(line);
            area.lineTo(viewport.getPixelX(data.get(data.size() - 1).getX()), bottom);
            area.lineTo(viewport.getPixelX(data.get(0).getX()), bottom);
            area.close();
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            // Without a gradient, the fill here is derived from the series colour. GraphView
            // instead fills with its own background colour, which is set by setBackgroundColor and
            // does not follow setColor.
            if (gradient)
                fill.setShader(new LinearGradient(0, top, 0, bottom, gradientTopColor, gradientBottomColor, Shader.TileMode.CLAMP));
            else
                fill.setColor((color & 0x00FFFFFF) | 0x40000000);
            canvas.drawPath(area, fill);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(strokeColor != null ? strokeColor : color);
        if (drawAsPath) {
            canvas.drawPath(line, paint);
        } else {
            for (int i = 1; i < data.size(); i++) {
                canvas.drawLine(viewport.getPixelX(data.get(i - 1).getX()), viewport.getPixelY(data.get(i - 1).getY()),
                        viewport.getPixelX(data.get(i).getX()), viewport.getPixelY(data.get(i).getY()), paint);
            }
        }
    }

    @Override
    public void drawSelection(GraphView graphView, Canvas canvas, DataPointInterface point) {
        Viewport viewport = graphView.getViewport();
        float x = viewport.getPixelX(point.getX());
        float y = viewport.getPixelY(point.getY());
        Paint outer = new Paint(Paint.ANTI_ALIAS_FLAG);
        outer.setColor(color);
        canvas.drawCircle(x, y, selectionOuterRadius, outer);
        Paint inner = customPaint != null ? customPaint : outer;
        canvas.drawCircle(x, y, selectionInnerRadius, inner);
    }

    @Override
    public DataPointInterface findDataPoint(double x) {
        E nearest = null;
        for (E p : data) {
            if (nearest == null || Math.abs(p.getX() - x) < Math.abs(nearest.getX() - x))
                nearest = p;
        }
        return nearest;
    }

    @Override
    public void onTap(DataPointInterface point) {
        if (onDataPointTapListener != null) onDataPointTapListener.onTap(this, point);
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public double getLowestValueX() {
        // On an empty series this returns Double.MAX_VALUE, and the other three bound methods
        // return the matching extremes. GraphView returns 0 from all four when the series is
        // empty.
        double v = Double.MAX_VALUE;
        for (E p : data) v = Math.min(v, p.getX());
        return v;
    }

    @Override
    public double getHighestValueX() {
        double v = -Double.MAX_VALUE;
        for (E p : data) v = Math.max(v, p.getX());
        return v;
    }

    @Override
    public double getLowestValueY() {
        double v = Double.MAX_VALUE;
        for (E p : data) v = Math.min(v, p.getY());
        return v;
    }

    @Override
    public double getHighestValueY() {
        double v = -Double.MAX_VALUE;
        for (E p : data) v = Math.max(v, p.getY());
        return v;
    }
}
