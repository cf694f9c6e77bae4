/*
 * Logs each touch event twice, once on entry and once with the result, both in dispatchTouchEvent
 * and in onTouchEvent. All real handling is left to AppCompatButton, so the button behaves like a
 * normal button. The constructors read the touch slop once through init, and getMotionLayoutParent
 * offers a lookup of the nearest enclosing MotionLayout.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.motion.widget.MotionLayout;

/***
 * Bouton (FAB) qui journalise ses événements tactiles
 */
public class DraggableButton extends AppCompatButton {
    /**
     * In the code shown, handleTouch is only read, and only by the log message in onTouchEvent.
     */
    boolean handleTouch = true;

    boolean mDown = false;
    float mLastX = 0;
    float mLastY = 0;
    /**
     * Filled by init with the scaled touch slop, the distance in pixels a finger may move before a
     * gesture counts as a drag.
     */
    int mTouchSlop= 0;

    public DraggableButton(Context context) {
        super(context);
        init();
    }

    public DraggableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so mTouchSlop is set before any touch can arrive.
     */
    private void init() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    boolean handleDispatch = true;


    /**
     * getAction() includes the pointer index bits, so multi-touch events can log values above the
     * plain action constants.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i("TouchEvents", "\tDraggableButton\tdispatchTouchEvent : \t" + ev.getAction() + "\tEnter");
        boolean res = super.dispatchTouchEvent(ev);
        Log.i("TouchEvents", "\tDraggableButton\tdispatchTouchEvent : \t" + ev.getAction() + "\tres=" + res );
        return res;
    }

    /**
     * Retourne le premier parent de type MotionLayout, er évite tous les autres
     * @return objet MotionLayout englobant le FAB (ou null)
     */
    MotionLayout getMotionLayoutParent() {
        // Starts at the direct parent and climbs one level at a time, skipping any
        // non-MotionLayout ancestor, and returns null once the top of the tree is passed.
        ViewParent v = this.getParent();
        while (v != null) {
            if (v instanceof MotionLayout)
                return (MotionLayout)v;
            v = v.getParent();
        };
        return null;
    }

    /**
     * res is true when the superclass consumed the event, as a clickable button normally does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Log.i("TouchEvents", "\tDraggableButton\tonTouchEvent : \t" + me.getAction() + "\tEnter:"+handleTouch);
        boolean res = super.onTouchEvent(me);
        Log.i("TouchEvents", "\tDraggableButton\tonTouchEvent : \t" + me.getAction() + "\tres=" + res );
        return res;
    }
}
