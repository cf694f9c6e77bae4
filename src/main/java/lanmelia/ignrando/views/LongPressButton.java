package lanmelia.ignrando.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/***
 * Permet de remplacer un AppCompatButton, en rajoutant une gestion du rappel périodique en cas de click prolongé
 *
 */
public class LongPressButton extends AppCompatButton {
    /**
     * Also a View.OnClickListener, so one object serves plain taps and repeats. The count passed
     * starts at 1 on the first repeat.
     */
    public interface OnClickListener extends View.OnClickListener {
        int onRepeatedPress(int count);
    }

    private Handler touchHandler = new Handler(Looper.getMainLooper());
    private OnClickListener listener = null;
    private int startMs = 1000;
    private int stepMs = 200;
    private int acceleration = 0;

    private int lastStep = 200;
    private boolean abort = false;
    private boolean started = false;
    private boolean repatedCB = false;
    private int repeatCount = 0;
    private int minTimePeriod = 5;

    /**
     * Fires one repeat and reschedules itself until release or disable. With acceleration, each
     * delay shrinks by that percentage down to minTimePeriod: 200 ms at 20% gives 160, 128, 102.
     */
    Runnable handlerFunc = new Runnable() {
        @Override
        public void run() {
            if (abort || !isEnabled()) {
                started = false;
                return;
            }
            // setClickListener must have been called before a long press, since listener is used
            // directly here.
            if (repatedCB)
                listener.onRepeatedPress(repeatCount);
            else
                listener.onClick(LongPressButton.this);
            repeatCount++;
            if (acceleration > 0) {
                lastStep = Math.max( (lastStep * (100-acceleration))/100, minTimePeriod);
            }
            touchHandler.postDelayed(LongPressButton.this.handlerFunc, lastStep);
        }
    };

    public LongPressButton(Context context) {
        super(context);
        init();
    }

    public LongPressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongPressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /***
     * Etablir les paramètres du ClickLons
     * @param l click listener
     * @param multiCb true pour appeler onRepeatedPress lors des répétitions, sinon onClick
     */
    public void setClickListener(OnClickListener l, boolean multiCb) {
        // Also registered as the normal click listener, so a short tap still reaches onClick
        // through performClick.
        super.setOnClickListener(l);
        repatedCB = multiCb;
        listener = l;
    }

    /***
     * Définir le comportement du façon d'exécuter le click
     * @param delayFirst delai avant la première répétition
     * @param delaySecond délai initial entre 2 appels répétés
     * @param accel pourcentage d'accélération du délai
     * @param minDelay délai minimum entre 2 appels
     */
    public void setPeriod(int delayFirst, int delaySecond, int accel, int minDelay) {
        // Delays are in milliseconds; accel is a percentage, and 0 keeps a fixed step.
        startMs = delayFirst;
        stepMs = delaySecond;
        acceleration = accel;
        minTimePeriod = minDelay;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    void init() {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                int action = event.getAction();
                // MOVE also arrives here, so started keeps a moving finger from scheduling again.
                // Any other action, such as UP or CANCEL, stops the repeats.
                if (action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_MOVE ||
                    action == MotionEvent.ACTION_POINTER_DOWN )
                {
                    if (!started) {
                        repeatCount = 1;
                        abort = false;
                        lastStep = stepMs;
                        started = true;
                        touchHandler.postDelayed(handlerFunc, startMs);
                    }
                } else {
                    abort = true;
                    started = false;
                    touchHandler.removeCallbacks(handlerFunc);
                }
                // Returning false lets the button's own handling run, so the pressed state shows
                // and release still produces an ordinary click after the repeats.
                return false;
            }
        });
    }
}
