/*
 * Pages through its children sideways, one screen each as wide as the view, so a screen's scroll
 * offset is its index times the width. onInterceptTouchEvent takes a gesture from the children
 * once it turns sideways. onTouchEvent then drags the offset, and on release picks a screen by
 * fling speed or by nearness. snapToScreen animates to that screen through the Scroller, which
 * computeScroll steps each frame. mCurScreen, the last screen snapped to, is shared by layout,
 * flings and snapping.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one screen as wide as this view, screen i being the i-th
 * child added. A sideways swipe or snapToScreen moves to a screen; each time, message 501 with
 * the screen index (Integer) in obj goes to the handler given by setHandler.
 */
public class ScrollLayout extends ViewGroup {

    private static final String TAG = ScrollLayout.class.getSimpleName();

    // 切换到某屏后发给 handler 的消息
    private static final int MSG_SCREEN_CHANGED = 501;
    // 快速滑动翻页的速度，像素每秒
    private static final int SNAP_VELOCITY = 600;

    /**
     * REST leaves events to the children; SCROLLING makes onInterceptTouchEvent claim them for the
     * pager.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Runs the animation that snapToScreen starts; computeScroll reads its position every frame.
     */
    private Scroller mScroller;
    /**
     * Obtained at the first touch event of a gesture and recycled at its end.
     */
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Smallest sideways move, in pixels, that counts as a swipe; the scaled value follows screen
     * density.
     */
    private int mTouchSlop;
    /**
     * Last seen X, updated on every move in onTouchEvent so each move scrolls only by its own
     * distance.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private Handler mHandler;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child gets exactly the pager's width, so one child fills one screen.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the given height and AT_MOST caps the tallest child: children 300 and 500
        // high under AT_MOST 400 give 400. UNSPECIFIED keeps the tallest child.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit side by side: with width 720, child 2 spans 1440 to 2160.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Keeps the current screen in view when the size changes, also when snapToScreen ran
        // before the first layout.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    /**
     * Scrolls to the given screen, clamped to the screens there are, and reports it to the
     * handler as message 501.
     */
    public void snapToScreen(int whichScreen) {
        // With 5 children, 7 becomes 4 and -1 becomes 0; with no children the result is 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Distance from the present offset: width 720, scrollX 900 and screen 2 give 1440 - 900 =
        // 540.
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            mScroller.startScroll(getScrollX(), 0, delta, 0);
            invalidate();
        }
        // Set even when no scroll is needed, and the message below is sent even if the screen did
        // not change.
        mCurScreen = whichScreen;

        if (mHandler != null) {
            Message msg = new Message();
            msg.what = MSG_SCREEN_CHANGED;
            msg.obj = whichScreen;
            mHandler.sendMessage(msg);
        }
    }

    // 滑动停止时切到离得最近的一屏
    private void snapToDestination() {
        int width = getWidth();
        // Adding half a width rounds to the nearest screen: with width 720, scrollX 1000 gives
        // 1360 / 720 = 1 and scrollX 1100 gives 2.
        snapToScreen((getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Asks for another frame, so computeScroll runs again until the Scroller reports it is
            // done.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Once the pager owns the gesture, further moves go to it without checking the slop again.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                // A touch during a running scroll takes the pages over at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a mainly sideways move is taken from the pages, so their lists still scroll
                // up and down.
                float xDiff = Math.abs(x - mLastMotionX);
                float yDiff = Math.abs(y - mLastMotionY);
                if (xDiff > mTouchSlop && xDiff > yDiff) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // Returning true takes the gesture from the children; the rest of it goes to onTouchEvent.
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float x = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap so the finger picks the pages up where they are.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward later screens: last X
                // 400 and now 380 give +20.
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                // Offsets stay between 0 and the last screen's start, 1440 for three screens of
                // 720, so a drag never goes past either end.
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                int scrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                scrollTo(scrollX, 0);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, the unit SNAP_VELOCITY uses; positive means the
                // finger moved right.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // Flings count only on ACTION_UP; a cancelled gesture always settles on the
                // nearest screen.
                if (ev.getAction() == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY
                        && mCurScreen > 0) {
                    // 向右快速滑动，回到上一屏
                    snapToScreen(mCurScreen - 1);
                } else if (ev.getAction() == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY
                        && mCurScreen < getChildCount() - 1) {
                    // 向左快速滑动，到下一屏
                    snapToScreen(mCurScreen + 1);
                } else {
                    snapToDestination();
                }
                // Released and cleared so the next gesture obtains a fresh tracker.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // Always consumes the event so the whole gesture keeps arriving here.
        return true;
    }
}
