package lanmelia.ignrando.Utils;

import java.util.ArrayDeque;

/**
 * Smooths GPS altitudes with a moving average over the last ALTITUDE_HISTORY_SIZE values.
 */
public class ElevationFix {
    public static int ALTITUDE_HISTORY_SIZE = 10;

    private final ArrayDeque<Double> history = new ArrayDeque<>();
    private double sum = 0;

    public synchronized double getElevation(double altitude) {
        history.addLast(altitude);
        sum += altitude;
        int size = Math.max(1, ALTITUDE_HISTORY_SIZE);
        while (history.size() > size)
            sum -= history.removeFirst();
        return sum / history.size();
    }
}
