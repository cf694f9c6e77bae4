// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;

import com.jjoe64.graphview.GraphView;

/**
 * What GraphView needs from a series to draw it, bound the viewport and answer touches.
 */
public interface Series {
    void onGraphViewAttached(GraphView graphView);

    void draw(GraphView graphView, Canvas canvas);

    /**
     * Marks one of its points as the selected one.
     */
    void drawSelection(GraphView graphView, Canvas canvas, DataPointInterface point);

    /**
     * The point whose x is nearest to x, or null when the series is empty.
     */
    DataPointInterface findDataPoint(double x);

    void onTap(DataPointInterface point);

    boolean isEmpty();

    double getLowestValueX();

    double getHighestValueX();

    double getLowestValueY();

    double getHighestValueY();
}
