// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

/**
 * Marks a selected data point with a vertical and a horizontal line through it and labels its
 * values on the axes in boxes. The selection is set by touch or by setSelection; the cursor
 * counts as visible while a finger moves it.
 */
public class CursorMode {
    private static final int LABEL_X = 1;
    private static final int LABEL_Y = 2;

    private final GraphView graphView;
    private int textColor = Color.WHITE;
    private int backgroundColor = Color.DKGRAY;
    private int verticalLineColor = Color.GRAY;
    private int horizontalLineColor = Color.GRAY;
    private int labelOnAxis = LABEL_X | LABEL_Y;
    private float verticalLineWidth = 2f;
    private float horizontalLineWidth = 2f;
    private float labelStrokeWidth = 0f;
    private DashPathEffect dashEffect;
    private Series selectedSeries;
    private DataPointInterface selectedPoint;
    private boolean cursorVisible;

    CursorMode(GraphView graphView) {
        this.graphView = graphView;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        graphView.invalidate();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        graphView.invalidate();
    }

    /**
     * Colours of the vertical and the horizontal cursor line.
     */
    public void setAxisChars(int verticalLineColor, int horizontalLineColor) {
        this.verticalLineColor = verticalLineColor;
        this.horizontalLineColor = horizontalLineColor;
        graphView.invalidate();
    }

    /**
     * 1: the x value is labelled on the x axis, 2: the y value on the y axis, 3: both, 0: none.
     */
    public void setLabelOnAxis(int labelOnAxis) {
        this.labelOnAxis = labelOnAxis;
        graphView.invalidate();
    }

    /**
     * Widths of the vertical line, the horizontal line and the outline of the label boxes.
     */
    public void setStrokesWidth(float verticalLineWidth, float horizontalLineWidth, float labelStrokeWidth) {
        this.verticalLineWidth = verticalLineWidth;
        this.horizontalLineWidth = horizontalLineWidth;
        this.labelStrokeWidth = labelStrokeWidth;
        graphView.invalidate();
    }

    /**
     * Dashes for both cursor lines, as in DashPathEffect.
     */
    public void setDashEffect(float[] intervals, float phase) {
        dashEffect = new DashPathEffect(intervals, phase);
        graphView.invalidate();
    }

    public void setSelection(Series series, DataPointInterface point) {
        selectedSeries = series;
        selectedPoint = point;
        graphView.invalidate();
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    void onTouch(Series series, DataPointInterface point) {
        cursorVisible = true;
        setSelection(series, point);
    }

    void onTouchEnd() {
        cursorVisible = false;
    }

    void clearSelection() {
        selectedSeries = null;
        selectedPoint = null;
        cursorVisible = false;
    }

    void draw(Canvas canvas, RectF area) {
        if (selectedSeries == null || selectedPoint == null) return;
        Viewport viewport = graphView.getViewport();
        float x = viewport.getPixelX(selectedPoint.getX());
        float y = viewport.getPixelY(selectedPoint.getY());

        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setPathEffect(dashEffect);
        line.setColor(verticalLineColor);
        line.setStrokeWidth(verticalLineWidth);
        canvas.drawLine(x, area.top, x, area.bottom, line);
        line.setColor(horizontalLineColor);
        line.setStrokeWidth(horizontalLineWidth);
        canvas.drawLine(area.left, y, area.right, y, line);

        selectedSeries.drawSelection(graphView, canvas, selectedPoint);

        LabelFormatter formatter = graphView.getGridLabelRenderer().getLabelFormatter();
        Paint text = new Paint(graphView.getGridLabelRenderer().getTextPaint());
        text.setColor(textColor);
        text.setTextAlign(Paint.Align.CENTER);
        float pad = text.getTextSize() / 3;
        if ((labelOnAxis & LABEL_X) != 0) {
            String label = formatter.formatLabel(selectedPoint.getX(), true);
            float w = GridLabelRenderer.textWidth(label, text) + 2 * pad;
            float h = GridLabelRenderer.textHeight(label, text) + 2 * pad;
            float left = Math.max(area.left, Math.min(x - w / 2, area.right - w));
            drawLabel(canvas, label, new RectF(left, area.bottom - h, left + w, area.bottom), pad, text);
        }
        if ((labelOnAxis & LABEL_Y) != 0) {
            String label = formatter.formatLabel(selectedPoint.getY(), false);
            float w = GridLabelRenderer.textWidth(label, text) + 2 * pad;
            float h = GridLabelRenderer.textHeight(label, text) + 2 * pad;
            float top = Math.max(area.top, Math.min(y - h / 2, area.bottom - h));
            drawLabel(canvas, label, new RectF(area.left, top, area.left + w, top + h), pad, text);
        }
    }

    private void drawLabel(Canvas canvas, String label, RectF box, float pad, Paint text) {
        Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
        back.setColor(backgroundColor);
        canvas.drawRoundRect(box, pad, pad, back);
        if (labelStrokeWidth > 0) {
            back.setStyle(Paint.Style.STROKE);
            back.setStrokeWidth(labelStrokeWidth);
            back.setColor(textColor);
            canvas.drawRoundRect(box, pad, pad, back);
        }
        GridLabelRenderer.drawText(canvas, label, box.centerX(), box.top + pad, text);
    }
}
