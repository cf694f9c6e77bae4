/*
 * Holds a polyline's ARGB colour, width, drawing order and points, with helpers that split the
 * colour into an opacity value and an opaque colour.
 */
package lanmelia.ignrando.objects;

import java.util.List;

import org.maplibre.android.geometry.LatLng;

public class PlineOptions {
    int color;
    float lineSize;
    int zIndex;
    List<LatLng> pts ;

    /**
     * Masks the alpha byte and scales it to the range 0 to 1; e.g. 0x80FF0000 gives 128/255, about
     * 0.5. The long mask keeps the sign-extended high bits out.
     */
    public float getOpacity(){
        long alphaVal = (color & 0xFF000000L);
        alphaVal = alphaVal >> 24;
        return   (int)alphaVal / 255.0f;
    }
    /**
     * Forces the alpha byte to 0xFF and keeps the RGB part.
     */
    public int getSolidColor () {
        return color | (0xFF << 24);
    }
    public int getColor() {
        return color;
    }

    public float getLineSize() {
        return lineSize;
    }


    public int getzIndex() {
        return zIndex;
    }


    public List<LatLng> getPts() {
        return pts;
    }

    public PlineOptions(int color, float lineSize, int zIndex, List<LatLng> pts) {
        this.color = color;
        this.lineSize = lineSize;
        this.zIndex = zIndex;
        this.pts = pts;
    }


}
