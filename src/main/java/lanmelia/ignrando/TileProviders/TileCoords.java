package lanmelia.ignrando.TileProviders;

/**
 * Tile position with a fractional part, as computed by Tile2LatLngConversions.
 */
public class TileCoords {
    public double x;
    public double y;

    public TileCoords(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
