/*
 * Holds display scale factors read once from the screen's DisplayMetrics by init, plus a static
 * gestures flag. Until init runs, every factor is 1.0, so conversions return their input
 * unchanged.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUnitsConvert {

    private static float  displayScale=1.0f;
    private static float  displayScaleX=1.0f;
    private static float  displayScaleY=1.0f;
    private static float zoomFactor=1.0f;
    static boolean isUserUsesGestures;
    private static boolean UserUsesGestures;

    /**
     * Must run before any conversion for the factors to match the device.
     */
    public static void init(Context ctx)
    {
        DisplayMetrics metrics=ctx.getResources().getDisplayMetrics();
        // Density is the dp-to-pixel ratio. Example: with density 2.0, Dp2Pixels(10) returns 20
        // and Pixels2Dp(20) returns 10.
        displayScale=(metrics.density);
        displayScaleX=metrics.xdpi/160.0f;
        displayScaleY=metrics.ydpi/160.0f;
        // zoomFactor changes only when xdpi differs from densityDpi, and otherwise keeps its
        // earlier value. Example: xdpi 480 with densityDpi 420 gives about 1.143.
        if(metrics.xdpi!=metrics.densityDpi)
        {
            zoomFactor=metrics.xdpi/metrics.densityDpi;

        }
    }
    public static float Dp2Pixels(float dp)
    {
        return dp*displayScale;
    }
    public static float Dp2PixelsX(float dp)
    {
        return dp*displayScaleY;
    }
    public static float Dp2PixelsY(float dp)
    {
        return dp*displayScaleX;
    }
    public static float Pixels2Dp(float px)
    {
        return px/displayScale;
    }
    public static float zoomFactor()
    {
        return zoomFactor;
    }
    public static boolean isUserUsesGestures()
    {
        return UserUsesGestures;
    }
    public static void setUserUsesGestures(boolean gestures)
    {
        // Defaults to false until the setter is called.
        UserUsesGestures=gestures;
    }
    public static float getScreenZoomScale()
    {
        // Example: with zoomFactor 1.0, this gives (1 − 1.1975068) / 0.23950148, about −0.82.
        return (1.0f/(zoomFactor())-1.1975068f)/0.23950148f;
    }
}
