/*
 * Extends GraphView's DataPoint so that each plotted point, with x given as a number or a Date,
 * keeps a caller-chosen index and payload object. Both are fixed at construction and read back
 * through getters.
 */
package lanmelia.ignrando.Utils;

import com.jjoe64.graphview.series.DataPoint;

import java.util.Date;

// Graph data point carrying an index and an attached value
public class DataPointObject extends DataPoint {
    private final Object value;
    private final int index;

    public DataPointObject(double x, double y, int index, Object value) {
        super(x, y);
        this.value = value;
        this.index = index;
    }

    public DataPointObject(Date x, double y, int index, Object value) {
        super(x, y);
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
