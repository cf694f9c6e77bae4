// Stand-in for the RangeSeekBar library (com.jaygoo.widget), written for this project.
package com.jaygoo.widget;

import android.content.Context;

public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
