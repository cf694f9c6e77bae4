// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

/**
 * Where the legend goes, in pixels from the graph's top left corner.
 */
public class LegendRenderer {
    private int fixedX;
    private int fixedY;

    public void setFixedPosition(int x, int y) {
        fixedX = x;
        fixedY = y;
    }
}
