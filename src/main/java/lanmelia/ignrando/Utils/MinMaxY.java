package lanmelia.ignrando.Utils;

/**
 * The y range of one tile column: Check widens it to include a y value.
 */
public class MinMaxY {
    public int minY;
    public int maxY;

    public MinMaxY(int minY, int maxY) {
        this.minY = Math.min(minY, maxY);
        this.maxY = Math.max(minY, maxY);
    }

    public void Check(int y) {
        if (y < minY)
            minY = y;
        if (y > maxY)
            maxY = y;
    }
}
