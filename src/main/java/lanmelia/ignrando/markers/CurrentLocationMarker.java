/*
 * Shows the current position as a single map symbol managed through MapBoxObj. The constructor
 * registers four marker bitmaps in the style under fixed ids. setVisible creates or deletes the
 * symbol at the last known location, while setLocation and setAngle move or rotate it only while
 * it exists. Each update picks its icon from a running average of the samples passed to
 * setAngleAccuracy. The location is stored even while the marker is hidden, so showing it later
 * places it at the latest fix.
 */
package lanmelia.ignrando.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.Symbol;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.services.GPSManager;

public class CurrentLocationMarker {

    public final String MARKER_ICON_NO_BEARING = "marker_icon_gps_loc_no_bearing";
    public final String MARKER_ICON_HIGH_BEARING = "marker_icon_gps_loc_no_bearing_high";
    public final String MARKER_ICON_MED_BEARING = "marker_icon_gps_loc_no_bearing_med";
    public final String MARKER_ICON_LOW_BEARING = "marker_icon_gps_loc_no_bearing_low";

    Symbol symbol;
    /**
     * Last rotation sent to the map, used to skip repeat calls; because it starts at 0, a first
     * angle of 0 sends nothing.
     */
    float lastAngle = 0;

    int currentAngle = 0;
    boolean compassRotation = false;
    /**
     * Stays -1 until the first sample; any value outside 1..3 falls to the default image.
     */
    int lastAngleAccuracy = -1;
    ArrayList<Integer> valuesAccuracy = new ArrayList<>();
    int SAMPLESMAX_ACCURACY = 70;

    private int sumAccuracy = 0;

    final MapBoxObj map;
    /**
     * Used as the position if the marker is shown before any setLocation call.
     */
    LatLng lastLocation = new LatLng(0, 0);

    /**
     * Parallel to curLocationMarkerDrawables: the name at index i is registered with the drawable
     * at index i.
     */
    String[] curLocationMarkerImageNames = {MARKER_ICON_NO_BEARING, MARKER_ICON_HIGH_BEARING, MARKER_ICON_MED_BEARING, MARKER_ICON_LOW_BEARING};
    int[] curLocationMarkerDrawables = {R.drawable.marker_icon_gps_loc, R.drawable.icon_heading_1, R.drawable.icon_heading_2, R.drawable.icon_heading_3};


    /**
     * All four images are registered before any symbol exists, because AddSymbol, MoveMarker and
     * RotateMarker refer to them by id.
     */
    public CurrentLocationMarker(MapBoxObj mapBoxObj, Style style, Context ctx){

        this.map = mapBoxObj;

        checkCurLocationMarkerImage(style, curLocationMarkerImageNames[0], ContextCompat.getDrawable(ctx, curLocationMarkerDrawables[0]), null);
        checkCurLocationMarkerImage(style, curLocationMarkerImageNames[1], ContextCompat.getDrawable(ctx, curLocationMarkerDrawables[1]), null);
        checkCurLocationMarkerImage(style, curLocationMarkerImageNames[2], ContextCompat.getDrawable(ctx, curLocationMarkerDrawables[2]), null);
        checkCurLocationMarkerImage(style, curLocationMarkerImageNames[3], ContextCompat.getDrawable(ctx, curLocationMarkerDrawables[3]), null);

    }

    /**
     * Takes effect on the next setAngle call; the current rotation is not changed here.
     */
    public void setCompassRotation(boolean rotation){
        compassRotation = rotation;
    }



    public void setAngle(float heading, float headingDeg){

        if (symbol != null) {

            float newAngle = 0;

            if (!compassRotation) {
                // Outside compass mode the marker turns by the difference of the two headings; in
                // compass mode it is held at 0.
                newAngle = heading - headingDeg;
            }
            if (lastAngle != newAngle) {
                lastAngle = newAngle;
                map.RotateMarker(symbol, newAngle, getCurLocationImage(), false);
            }
        }

    }

    public void setLocation(LatLng loc)
    {
        lastLocation = loc;
        if (symbol!= null)
        {
            map.MoveMarker(symbol, loc, getCurLocationImage(), false);
        }
    }

    public void setVisible(boolean visible){

        // adds the symbol when it becomes visible, removes it when hidden
        if (symbol == null && visible){

                // Copies lastLocation into a new LatLng, so later setLocation calls don't share
                // that object with the symbol.
                symbol = map.AddSymbol(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), getCurLocationImage(), 0.5f,0.5f, null, null, 2, "", false, 1);

        }
        else if (symbol != null && !visible){
            map.DeleteSymbol(symbol, false);
            symbol = null;
        }

    }

    public boolean isVisible(){
        return symbol != null;
    }


    public void setAngleAccuracy(int accuracy) {

        valuesAccuracy.add(accuracy);
        sumAccuracy += accuracy;


        // Integer division truncates: samples 3, 3, 2 sum to 8, and 8/3 gives 2, so the medium
        // image is used. The average is taken before trimming, so it can span up to 70 samples.
        final int newAngle = sumAccuracy / valuesAccuracy.size();

        // keep a sliding window of samples: drop the oldest one
        if (valuesAccuracy.size() == SAMPLESMAX_ACCURACY) {
            // The sum is reduced before the removal so that it always matches the remaining list.
            sumAccuracy -= valuesAccuracy.get(0);

            valuesAccuracy.remove(0);
        }

        if (lastAngleAccuracy != newAngle) {
                // Only stores the value; the new icon appears on the next move or rotation, since
                // no redraw happens here.
                lastAngleAccuracy = newAngle;
        }
    }

    private String getCurLocationImage(){

        // An average of 3 selects the high image, 2 the medium, and 1 or any other value the low
        // image.
        switch (lastAngleAccuracy) {
            case 1:
                return curLocationMarkerImageNames[3];

            case 2:
                return curLocationMarkerImageNames[2];

            case 3:
                return curLocationMarkerImageNames[1];
            default:
                return curLocationMarkerImageNames[3];
        }

    }

    private void checkCurLocationMarkerImage(Style style, String imageId, Drawable drawable1, Drawable drawable2) {
        // Any exception during lookup or drawing is swallowed, so that id stays unregistered
        // unless addImage had already run.
        try {
            // An id already in the style is left as is, so building another marker on the same
            // style adds nothing twice.
            if (style.getImage(imageId) == null) {

                // The constructor passes null as the second drawable in all four calls, so only
                // this 110 dp single-image branch runs from it.
                if (drawable2 == null) {
                    Canvas canvas = new Canvas();
                    int width = (int) DisplayUnitsConvert.Dp2Pixels(110);
                    int height = (int) DisplayUnitsConvert.Dp2Pixels(110);

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    drawable1.setBounds(0, 0, width, height);
                    drawable1.draw(canvas);


                    style.addImage(imageId, bitmap);
                }
                else {
                    Canvas canvas = new Canvas();
                    int width = (int) DisplayUnitsConvert.Dp2Pixels(48);
                    int height = (int) DisplayUnitsConvert.Dp2Pixels(48);
                    int widthtmp = width;

                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    // inner drawable inset by an eighth on each side, overlay drawn over the full square
                    drawable1.setBounds(width / 8, height / 8, width - (width / 8), height - (height / 8));
                    drawable1.draw(canvas);

                    // The overlay is drawn over the full square after the inner drawable, so it
                    // sits on top.
                    drawable2.setBounds(0, 0, width, widthtmp);
                    drawable2.draw(canvas);


                    style.addImage(imageId, bitmap);

                }
            }
        }
        catch (Exception ex)
        {

        }


    }

}
