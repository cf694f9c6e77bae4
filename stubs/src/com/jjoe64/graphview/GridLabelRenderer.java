// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * Draws the grid lines and the axis labels: five evenly spaced values on each axis, y labels on the
 * left, x labels below, each through the label formatter (a label may hold several lines).
 */
public class GridLabelRenderer {
    public enum GridStyle {
        BOTH, VERTICAL, HORIZONTAL, NONE
    }

    /**
     * This stub fixes five labels per axis, spread over the exact viewport range; GraphView lets
     * the label counts be set and by default rounds the label steps to readable values.
     */
    private static final int NUM_LABELS = 5;

    private final GraphView graphView;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private boolean horizontalLabelsVisible = true;
    private boolean verticalLabelsVisible = true;
    private int gridColor = Color.LTGRAY;
    private GridStyle gridStyle = GridStyle.BOTH;
    private LabelFormatter labelFormatter;

    GridLabelRenderer(GraphView graphView) {
        this.graphView = graphView;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, graphView.getResources().getDisplayMetrics()));
        textPaint.setColor(Color.DKGRAY);
        padding = textPaint.getTextSize() / 2;
        setLabelFormatter(new DefaultLabelFormatter());
    }

    public void setHorizontalLabelsVisible(boolean visible) {
        horizontalLabelsVisible = visible;
        graphView.invalidate();
    }

    public void setVerticalLabelsVisible(boolean visible) {
        verticalLabelsVisible = visible;
        graphView.invalidate();
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
        graphView.invalidate();
    }

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
        graphView.invalidate();
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
        labelFormatter.setViewport(graphView.getViewport());
        graphView.invalidate();
    }

    LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }

    Paint getTextPaint() {
        return textPaint;
    }

    private double valueX(int i) {
        Viewport v = graphView.getViewport();
        return v.getMinX() + (v.getMaxX() - v.getMinX()) * i / (NUM_LABELS - 1);
    }

    private double valueY(int i) {
        Viewport v = graphView.getViewport();
        return v.getMinY() + (v.getMaxY() - v.getMinY()) * i / (NUM_LABELS - 1);
    }

    /**
     * Shrinks area to leave room for the visible labels.
     */
    void insetArea(RectF area) {
        if (verticalLabelsVisible) {
            float width = 0;
            for (int i = 0; i < NUM_LABELS; i++)
                width = Math.max(width, textWidth(labelFormatter.formatLabel(valueY(i), false), textPaint));
            area.left += width + padding;
            area.top += textPaint.getFontSpacing() / 2;
        }
        if (horizontalLabelsVisible) {
            int lines = 0;
            for (int i = 0; i < NUM_LABELS; i++)
                lines = Math.max(lines, labelFormatter.formatLabel(valueX(i), true).split("\n").length);
            area.bottom -= lines * textPaint.getFontSpacing() + padding;
            area.right -= textWidth(labelFormatter.formatLabel(valueX(NUM_LABELS - 1), true), textPaint) / 2;
        }
    }

    void draw(Canvas canvas, RectF area) {
        Paint gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        for (int i = 0; i < NUM_LABELS; i++) {
            float px = area.left + area.width() * i / (NUM_LABELS - 1);
            float py = area.bottom - area.height() * i / (NUM_LABELS - 1);
            if (gridStyle == GridStyle.BOTH || gridStyle == GridStyle.VERTICAL)
                canvas.drawLine(px, area.top, px, area.bottom, gridPaint);
            if (gridStyle == GridStyle.BOTH || gridStyle == GridStyle.HORIZONTAL)
                canvas.drawLine(area.left, py, area.right, py, gridPaint);
            if (horizontalLabelsVisible) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                drawText(canvas, labelFormatter.formatLabel(valueX(i), true), px, area.bottom + padding, textPaint);
            }
            if (verticalLabelsVisible) {
                String label = labelFormatter.formatLabel(valueY(i), false);
                textPaint.setTextAlign(Paint.Align.RIGHT);
                drawText(canvas, label, area.left - padding, py - textHeight(label, textPaint) / 2, textPaint);
            }
        }
    }

    static float textWidth(String text, Paint paint) {
        float width = 0;
        for (String line : text.split("\n"))
            width = Math.max(width, paint.measureText(line));
        return width;
    }

    static float textHeight(String text, Paint paint) {
        return text.split("\n").length * paint.getFontSpacing();
    }

    /**
     * Draws text line by line from top down; x is placed by the paint's alignment.
     */
    static void drawText(Canvas canvas, String text, float x, float top, Paint paint) {
        float baseline = top - paint.ascent();
        for (String line : text.split("\n")) {
            canvas.drawText(line, x, baseline, paint);
            baseline += paint.getFontSpacing();
        }
    }
}
