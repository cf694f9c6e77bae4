// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

import com.jjoe64.graphview.series.Series;

/**
 * The shown range of values. An axis not set manually follows the series' data at each draw.
 */
public class Viewport {
    private final GraphView graphView;
    private boolean xAxisBoundsManual;
    private boolean yAxisBoundsManual;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;

    Viewport(GraphView graphView) {
        this.graphView = graphView;
    }

    public void setXAxisBoundsManual(boolean manual) {
        xAxisBoundsManual = manual;
        graphView.invalidate();
    }

    public void setYAxisBoundsManual(boolean manual) {
        yAxisBoundsManual = manual;
        graphView.invalidate();
    }

    public void setMinX(double minX) {
        this.minX = minX;
        graphView.invalidate();
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
        graphView.invalidate();
    }

    public void setMinY(double minY) {
        this.minY = minY;
        graphView.invalidate();
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
        graphView.invalidate();
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    void updateBounds() {
        boolean any = false;
        double lx = Double.MAX_VALUE, hx = -Double.MAX_VALUE, ly = Double.MAX_VALUE, hy = -Double.MAX_VALUE;
        for (Series s : graphView.getSeries()) {
            if (s.isEmpty()) continue;
            any = true;
            lx = Math.min(lx, s.getLowestValueX());
            hx = Math.max(hx, s.getHighestValueX());
            ly = Math.min(ly, s.getLowestValueY());
            hy = Math.max(hy, s.getHighestValueY());
        }
        if (!any) return;
        if (!xAxisBoundsManual) {
            minX = lx;
            maxX = hx;
        }
        if (!yAxisBoundsManual) {
            minY = ly;
            maxY = hy;
        }
    }

    public float getPixelX(double x) {
        double range = maxX - minX;
        if (range == 0) range = 1;
        return (float) (graphView.contentArea.left + (x - minX) / range * graphView.contentArea.width());
    }

    public float getPixelY(double y) {
        double range = maxY - minY;
        if (range == 0) range = 1;
        return (float) (graphView.contentArea.bottom - (y - minY) / range * graphView.contentArea.height());
    }

    double getValueX(float pixelX) {
        if (graphView.contentArea.width() == 0) return minX;
        return minX + (pixelX - graphView.contentArea.left) / graphView.contentArea.width() * (maxX - minX);
    }
}
