// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview;

public interface LabelFormatter {
    String formatLabel(double value, boolean isValueX);

    void setViewport(Viewport viewport);
}
