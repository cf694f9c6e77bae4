/*
 * Configures the PLANIGNV2 WMTS layer as an IGN_Base tile provider for zoom 2 to 18, available to
 * every user. Tiles are requested and stored as PNG. PrepareBitmap paints a white background into
 * the destination area, and getLegendId picks one of ten legend drawables from the displayed zoom.
 * As in the sibling providers, a static layerInfo shared across instances and set through
 * setAlternateURLBase lets getAlternateURL build zoom/x/y .jpg URLs on another server. IGN_Spain
 * builds an instance of this class for its low zooms.
 */
package lanmelia.ignrando.TileProviders.IGN;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import lanmelia.ignrando.APIS.IGN.Models.lanmelia.ServerParams;
import lanmelia.ignrando.R;

public class IGN_PlanV2 extends IGN_Base {

    /**
     * Null until setAlternateURLBase is called; one value serves all instances.
     */
    private static ServerParams.layerInfo lanmeliaLayerInfo;


    public static ServerParams.layerInfo getAlternateURLBase() {
        return lanmeliaLayerInfo;
    }

    public static void setAlternateURLBase(ServerParams.layerInfo info) {
        lanmeliaLayerInfo = info;
    }

    @Override
    public String getAlternateURL(int dx, int dy, int zoom) {
        ServerParams.layerInfo info = lanmeliaLayerInfo;
        if (info == null) return null;
        if (info.getMax() < zoom) return null;
        if (lanmeliaLayerInfo.getMin() > zoom) return null;
        // Example: url U, zoom 10, dx 520, dy 360 gives "U/10/520/360.jpg", only when min ≤ zoom ≤
        // max.
        return String.format(java.util.Locale.US, "%s/%d/%d/%d.jpg", lanmeliaLayerInfo.getUrl(), zoom, dx, dy);
    }

    public IGN_PlanV2() {
        super();
    }

    @Override
    public int getMapID() {
        // High-resolution mode adds 1000: 1008 instead of 8.
        if (super.isHighRes())
            return 1008;
        return 8; // 8 is PLANIGN
    }

    @Override
    public int getMinZoom() {
        if (HAS_SUBSCRIPTION)
            return 2;
        else
            return 2;
    }

    @Override
    public int getMaxZoom() {
        if (HAS_SUBSCRIPTION)
            return 18;
        else
            return 18;
    }

    @Override
    protected String getMapKey() {
        return KEY_PLAN_IGN;
    }


    @Override
    public boolean supportsCaching(int zoom) {
        if (HAS_SUBSCRIPTION)
            return true;
        // Free users may cache only zooms below 13; subscribers cache every zoom.
        return zoom < 13;
    }

    @Override
    protected Bitmap.CompressFormat ImageFormat() {
        return Bitmap.CompressFormat.PNG;
    }

    @Override
    protected String getFormatUrl() {
        return "layer=GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2&style=normal&tilematrixset=PM&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%2Fpng";
   }

    @Override
    public void PrepareBitmap(Canvas canvas, Rect dest) {
        super.PrepareBitmap(canvas, dest);
        // Runs after the base preparation, so the white fill covers dest whatever the base drew
        // there.
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        canvas.drawRect(dest, p);
    }

    @Override
    public int getLegendId(double displayZoomLevel) {

        // Thresholds are checked in ascending order and the first match wins, so fractional zooms
        // fall into the lower band: 12.5 picks the _12 legend, 16.9 the _14 legend (which covers
        // 14 up to below 17), and 18.2 the _17_18 legend.
        if (displayZoomLevel < 8)
            return R.drawable.legend_planignv2_1_7;
        if (displayZoomLevel < 9)
            return R.drawable.legend_planignv2_8;
        if (displayZoomLevel < 10)
            return R.drawable.legend_planignv2_9;
        if (displayZoomLevel < 11)
            return R.drawable.legend_planignv2_10;
        if (displayZoomLevel < 12)
            return R.drawable.legend_planignv2_11;
        if (displayZoomLevel < 13)
            return R.drawable.legend_planignv2_12;
        if (displayZoomLevel < 14)
            return R.drawable.legend_planignv2_13;
        if (displayZoomLevel < 17)
            return R.drawable.legend_planignv2_14;
        if (displayZoomLevel < 19)
            return R.drawable.legend_planignv2_17_18;


        // Reached for display zoom 19 and above.
        return R.drawable.legend_planignv2_19;
    }

    @Override
    public int getNameID() {
        return R.string.map_name_ign_plan_ign;
    }

    @Override
    public int getLicenceNameID() {
        return R.string.copyright_on_map_ign;
    }

    @Override
    public int getPreviewImageID() {
        return R.drawable.map_preview_plan_ign;
    }

    @Override
    public boolean isSupported() {
        // Available with or without subscription, unlike the subscription-only layers.
        return true;
    }
}
