// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots series over a viewport with a grid and labels. A touch picks the data point nearest in x:
 * in cursor mode it becomes the cursor's selection, and with taps enabled its series' tap listener
 * is called, on touch down and on each move.
 */
public class GraphView extends View {
    private final List<Series> series = new ArrayList<>();
    private final Viewport viewport = new Viewport(this);
    private final GridLabelRenderer gridLabelRenderer;
    /**
     * In this stub the legend exists only as settings and is never drawn, unlike GraphView, which
     * draws it once the legend renderer is made visible.
     */
    private final LegendRenderer legendRenderer = new LegendRenderer();
    private final CursorMode cursorMode = new CursorMode(this);
    private boolean cursorModeEnabled;
    private boolean tapEnabled;
    final RectF contentArea = new RectF();

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridLabelRenderer = new GridLabelRenderer(this);
    }

    public void addSeries(Series s) {
        s.onGraphViewAttached(this);
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        cursorMode.clearSelection();
        invalidate();
    }

    List<Series> getSeries() {
        return series;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public LegendRenderer getLegendRenderer() {
        return legendRenderer;
    }

    public CursorMode getCursorMode() {
        return cursorMode;
    }

    public void setCursorMode(boolean enabled) {
        cursorModeEnabled = enabled;
        invalidate();
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewport.updateBounds();
        contentArea.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        gridLabelRenderer.insetArea(contentArea);
        gridLabelRenderer.draw(canvas, contentArea);
        canvas.save();
        canvas.clipRect(contentArea);
        for (Series s : series)
            s.draw(this, canvas);
        canvas.restore();
        if (cursorModeEnabled)
            cursorMode.draw(canvas, contentArea);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cursorModeEnabled && !tapEnabled) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                double x = viewport.getValueX(event.getX());
                Series nearestSeries = null;
                DataPointInterface nearest = null;
                for (Series s : series) {
                    DataPointInterface p = s.findDataPoint(x);
                    if (p != null && (nearest == null || Math.abs(p.getX() - x) < Math.abs(nearest.getX() - x))) {
                        nearest = p;
                        nearestSeries = s;
                    }
                }
                if (nearest != null) {
                    if (cursorModeEnabled) cursorMode.onTouch(nearestSeries, nearest);
                    // GraphView instead calls the tap listener once, after a short press is
                    // released, and only for a point near the touched spot, not on every move as
                    // here.
                    if (tapEnabled) nearestSeries.onTap(nearest);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cursorMode.onTouchEnd();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
