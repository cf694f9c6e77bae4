// Stand-in for the GraphView library (com.jjoe64.graphview), written for this project.
package com.jjoe64.graphview.series;

public interface OnDataPointTapListener {
    void onTap(Series series, DataPointInterface dataPoint);
}
