/*
 * A MotionLayout that never intercepts a finger-up event, so child views receive the release and
 * can register their clicks. Every other action goes through MotionLayout's usual interception.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.constraintlayout.motion.widget.MotionLayout;

public class ClickableMotionLayout extends MotionLayout {

    private static final String TAG = "ClickableMotionLayout";

    public ClickableMotionLayout(Context context) {
        super(context);
    }

    public ClickableMotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableMotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Logs each action code at info level.
        Log.i(TAG, String.valueOf(event.getAction()));
        if(event.getAction() == MotionEvent.ACTION_UP ){
            // Returning false leaves ACTION_UP with the child under the finger.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
