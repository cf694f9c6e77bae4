/*
 * Slides the main child left over the secondary child, either by a horizontal drag handled through
 * ViewDragHelper or by open and close calls. trackGesture sets a flag once a touch has moved past
 * the slop more sideways than up or down. Only with that flag set does the drag callback capture
 * the main view, wherever the touch started. Releasing the drag picks the open or closed end by
 * fling velocity or by the halfway point. setState keeps the current and last settled state: every
 * change goes to the drag state listener, and only settled changes go to the swipe listener.
 * onLayout places the main view again from that state.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Row that reveals its actions by a swipe to the left. The first child is the secondary view (the
 * actions, placed against the right edge), the second child the main view drawn on top of it.
 * Opening slides the main view left by the width of the secondary view.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * Both listeners receive these values, and ViewBinderHelper keeps them per item id.
     */
    static final int STATE_CLOSE = 0;
    static final int STATE_CLOSING = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_OPENING = 3;
    static final int STATE_DRAGGING = 4;

    /**
     * Fling speed in dp per second, converted to pixels per second in the constructor to compare
     * with release velocities.
     */
    private static final int MIN_FLING_VELOCITY_DP = 300;

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);
        void onOpened(SwipeRevealLayout view);
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /**
     * Receives every state change, including opening, closing and dragging. ViewBinderHelper
     * relies on this to record states and close other rows.
     */
    interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private View mMainView = null;
    private View mSecondaryView = null;
    private final ViewDragHelper mDragHelper;
    private final int mTouchSlop;
    private final float mMinFlingVelocity;

    private int mState = STATE_CLOSE;
    /**
     * Only ever set to STATE_OPEN or STATE_CLOSE. It lets the swipe listener skip reports when a
     * drag ends where it started.
     */
    private int mLastSettledState = STATE_CLOSE;
    private boolean mLockDrag = false;
    /**
     * Set while abort runs, so the idle state callback fired by ViewDragHelper.abort does not
     * settle a state from a half-moved position.
     */
    private boolean mAborting = false;
    /**
     * Reset on each down event; it gates tryCaptureView so vertical scrolls pass through to the
     * parent.
     */
    private boolean mHorizontalSwipe = false;
    private float mDownX = 0;
    private float mDownY = 0;

    private SwipeListener mSwipeListener = null;
    private DragStateChangeListener mDragStateChangeListener = null;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1.0f, mDragHelperCallback);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinFlingVelocity = MIN_FLING_VELOCITY_DP * getResources().getDisplayMetrics().density;
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        mDragStateChangeListener = listener;
    }

    /**
     * Locks or unlocks dragging by touch; open and close still work.
     */
    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    public boolean isClosed() {
        return mState == STATE_CLOSE;
    }

    public void open(boolean animation) {
        slideTo(true, animation);
    }

    public void close(boolean animation) {
        slideTo(false, animation);
    }

    void abort() {
        mAborting = true;
        mDragHelper.abort();
        mAborting = false;
    }

    private void slideTo(boolean open, boolean animation) {
        findViews();
        if (mMainView == null)
            return;
        int target = open ? getOpenLeft() : getCloseLeft();
        // A width of 0 means the row has not been laid out yet, so there is nothing to animate;
        // the state is set directly.
        if (!animation || getWidth() == 0) {
            abort();
            if (getWidth() != 0)
                mMainView.offsetLeftAndRight(target - mMainView.getLeft());
            else
                requestLayout();
            invalidate();
            setState(open ? STATE_OPEN : STATE_CLOSE);
        } else if (mDragHelper.smoothSlideViewTo(mMainView, target, mMainView.getTop())) {
            setState(open ? STATE_OPENING : STATE_CLOSING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setState(open ? STATE_OPEN : STATE_CLOSE);
        }
    }

    private void setState(int state) {
        int old = mState;
        mState = state;
        if (old != state && mDragStateChangeListener != null)
            mDragStateChangeListener.onDragStateChanged(state);
        // Transient states stop here: only a settled open or close reaches the swipe listener.
        if (state != STATE_OPEN && state != STATE_CLOSE)
            return;
        int lastSettled = mLastSettledState;
        mLastSettledState = state;
        // Example: open, dragging, then open again gives no second onOpened, because the last
        // settled state is already open.
        if (mSwipeListener != null && lastSettled != state) {
            if (state == STATE_OPEN)
                mSwipeListener.onOpened(this);
            else
                mSwipeListener.onClosed(this);
        }
    }

    private void findViews() {
        // With one child it is the main view and nothing is revealed; the open left then equals
        // the close left.
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mSecondaryView = null;
            mMainView = getChildAt(0);
        } else {
            mSecondaryView = null;
            mMainView = null;
        }
    }

    private int getSecondaryWidth() {
        return mSecondaryView == null ? 0 : mSecondaryView.getWidth();
    }

    private int getOpenLeft() {
        return getCloseLeft() - getSecondaryWidth();
    }

    private int getCloseLeft() {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Children that match the parent take the final size, so the actions fill the row height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Children that match the parent are measured a second time with the final size, so
            // the actions can fill a row as tall as the main view.
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                int w = lp.width == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
                int h = lp.height == LayoutParams.MATCH_PARENT
                        ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findViews();
        int width = r - l;
        if (mSecondaryView != null) {
            int sw = mSecondaryView.getMeasuredWidth();
            mSecondaryView.layout(width - sw, 0, width, mSecondaryView.getMeasuredHeight());
        }
        if (mMainView != null) {
            // Uses the measured width, so it is valid even before the secondary view has a
            // laid-out width.
            int openLeft = getCloseLeft() - (mSecondaryView == null ? 0 : mSecondaryView.getMeasuredWidth());
            int left;
            if (mState == STATE_OPEN)
                left = openLeft;
            else if (mState == STATE_CLOSE)
                left = getCloseLeft();
            else
                left = Math.max(openLeft, Math.min(mMainView.getLeft(), getCloseLeft()));
            mMainView.layout(left, 0, left + mMainView.getMeasuredWidth(), mMainView.getMeasuredHeight());
        }
    }

    /** The actions are drawn only once the main view has moved off them: the main view may be see-through. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // While closed, the secondary view is not drawn at all.
        if (child == mSecondaryView && mMainView != null && mMainView.getLeft() == getCloseLeft())
            return false;
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle started by smoothSlideViewTo until ViewDragHelper reports
        // it is done.
        if (mDragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHorizontalSwipe = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // The flag turns on once per gesture, when the sideways distance passes the touch
                // slop and exceeds the vertical distance.
                if (!mHorizontalSwipe && dx > mTouchSlop && dx > dy)
                    mHorizontalSwipe = true;
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockDrag)
            return super.onInterceptTouchEvent(ev);
        trackGesture(ev);
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLockDrag)
            return super.onTouchEvent(ev);
        trackGesture(ev);
        mDragHelper.processTouchEvent(ev);
        // Returning true keeps receiving the rest of the gesture so ViewDragHelper can follow it.
        return true;
    }

    private final ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (mLockDrag || !mHorizontalSwipe || mMainView == null)
                return false;
            // The main view is dragged wherever the row is touched, also on the revealed actions.
            mDragHelper.captureChildView(mMainView, pointerId);
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets ViewDragHelper take horizontal moves past the slop as a drag.
            // With no secondary view it is 0.
            return getSecondaryWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the main view between the open left (minus the secondary width) and 0.
            return Math.max(getOpenLeft(), Math.min(left, getCloseLeft()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeping the top unchanged allows horizontal movement only.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Positive x velocity means a move to the right, which closes. Without a fling, the
            // halfway point decides. Example with an action width of 200: a release at -120 opens,
            // and one at -80 closes.
            if (xvel >= mMinFlingVelocity)
                close(true);
            else if (xvel <= -mMinFlingVelocity)
                open(true);
            else if (mMainView.getLeft() < getCloseLeft() - getSecondaryWidth() / 2)
                open(true);
            else
                close(true);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int sw = getSecondaryWidth();
            // The offset runs from 0 when closed to 1 when open. Example: left -50 with width 200
            // gives 0.25. Both ends are skipped because onOpened and onClosed report them.
            if (mSwipeListener != null && sw > 0 && left != getOpenLeft() && left != getCloseLeft())
                mSwipeListener.onSlide(SwipeRevealLayout.this, (float) (getCloseLeft() - left) / sw);
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // Once dragging, the parent is asked not to take the gesture, so a list around the
                // row does not start scrolling.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                setState(STATE_DRAGGING);
            } else if (state == ViewDragHelper.STATE_IDLE && !mAborting && mMainView != null) {
                // The state settles only when the view rests at an end. With no action width, the
                // open left equals 0, so resting there counts as closed.
                if (mMainView.getLeft() == getOpenLeft() && getSecondaryWidth() > 0)
                    setState(STATE_OPEN);
                else if (mMainView.getLeft() == getCloseLeft())
                    setState(STATE_CLOSE);
            }
        }
    };
}
