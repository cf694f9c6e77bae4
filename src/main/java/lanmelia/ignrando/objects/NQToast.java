/*
 * Builds toasts from a custom layout and keeps only the latest one in a static field. Each
 * makeText cancels the previous toast, so rapid messages replace each other instead of queueing.
 * The toast is centred horizontally above the bottom edge of the screen.
 */
package lanmelia.ignrando.objects;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;

public class NQToast {
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    public static int LENGTH_SHORT = Toast.LENGTH_SHORT;


    private static Toast toast;

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    public static Toast makeText (Context c, int resId, int duration) {
        return makeText(c, c.getString (resId), duration);
    }

    public static Toast makeText (Context c, String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }

        int bottomOffset = 0;

        // When isUserUsesGestures() is false, an extra 20 dp is added, so the toast sits 170 dp
        // above the bottom instead of 150 dp.
        if(!DisplayUnitsConvert.isUserUsesGestures()){
            bottomOffset =  (int)DisplayUnitsConvert.Dp2Pixels(20.0f);
        }

        toast = new Toast(c);
        LayoutInflater inflater = LayoutInflater.from(c);
        View v = inflater.inflate(R.layout.toast, null);
        TextView tv = (TextView) v.findViewById(R.id.text);
        tv.setText(text);

        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset + (int) DisplayUnitsConvert.Dp2Pixels(150.0f));

        return toast;
    }


    public void show() {
        toast.show();
    }

}
