/* Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu): a view that keeps a menu
 * behind the content and uncovers it by sliding the content to the right, by code (showMenu,
 * showContent, toggle) or by dragging. Written from the calls in MainActivity: shadow width and
 * drawable, behind offset, behind scroll scale, isMenuShowing and OnClosedListener. */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingMenu extends ViewGroup {

    private static final String TAG = SlidingMenu.class.getSimpleName();

    private static final int ANIMATION_DURATION = 250;
    private static final int FRAME_DELAY = 16;
    /** Width of the strip at the left edge of the closed content where a drag opens the menu. */
    private static final int TOUCH_MARGIN_DIP = 24;
    private static final int MIN_FLING_VELOCITY_DIP = 400;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mBehindFrame;
    private final FrameLayout mAboveFrame;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mTouchMargin;
    private final int mMinFlingVelocity;

    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mBehindScrollScale;
    private OnClosedListener mOnClosedListener;

    /** Wanted state: true once showMenu was asked, false once showContent was asked. */
    private boolean mMenuShowing;
    /** Left edge of the content, from 0 (menu closed) to the menu width (menu open). */
    private int mContentLeft;
    private boolean mNotifyClosed;

    private boolean mIsBeingDragged;
    private boolean mIsUnableToDrag;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    private VelocityTracker mVelocityTracker;

    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setContentLeft(mScroller.getCurrX());
            }
            if (mScroller.isFinished()) {
                completeScroll();
            } else {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public SlidingMenu(Context context) {
        super(context);
        mBehindFrame = new FrameLayout(context);
        mAboveFrame = new FrameLayout(context);
        mBehindFrame.setVisibility(View.INVISIBLE);
        addView(mBehindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScroller = new Scroller(context, new DecelerateInterpolator());
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchMargin = (int) (TOUCH_MARGIN_DIP * density);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DIP * density);
        setWillNotDraw(false);
    }

    /** Puts the screen's content above the menu. */
    public void setContent(View view) {
        mAboveFrame.removeAllViews();
        mAboveFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu behind the content. */
    public void setMenu(View view) {
        mBehindFrame.removeAllViews();
        mBehindFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /** The part of the content that stays in view when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How far the menu moves while the content slides: 0 keeps it still, 1 moves it with the content. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        requestLayout();
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        smoothScrollTo(getMenuWidth());
    }

    public void showContent() {
        if (mMenuShowing || mContentLeft > 0) {
            mNotifyClosed = true;
        }
        mMenuShowing = false;
        smoothScrollTo(0);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getMenuWidth() {
        return mBehindFrame.getMeasuredWidth();
    }

    private void smoothScrollTo(int x) {
        removeCallbacks(mAnimationStep);
        mScroller.forceFinished(true);
        int dx = x - mContentLeft;
        if (dx == 0) {
            completeScroll();
            return;
        }
        mScroller.startScroll(mContentLeft, 0, dx, 0, ANIMATION_DURATION);
        post(mAnimationStep);
    }

    private void completeScroll() {
        removeCallbacks(mAnimationStep);
        mScroller.forceFinished(true);
        setContentLeft(mMenuShowing ? getMenuWidth() : 0);
        if (!mMenuShowing && mNotifyClosed) {
            mNotifyClosed = false;
            Log.d(TAG, "menu closed");
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        }
    }

    private void setContentLeft(int left) {
        mContentLeft = Math.max(0, Math.min(left, getMenuWidth()));
        mBehindFrame.setVisibility(mContentLeft > 0 ? View.VISIBLE : View.INVISIBLE);
        // Moved, not laid out: a layout() outside a layout pass would drop the layout that a
        // screen just put into a frame still waits for, and the screen would stay blank.
        int behindLeft = (int) ((mContentLeft - getMenuWidth()) * mBehindScrollScale);
        mBehindFrame.offsetLeftAndRight(behindLeft - mBehindFrame.getLeft());
        mAboveFrame.offsetLeftAndRight(mContentLeft - mAboveFrame.getLeft());
        invalidate();
    }

    private void layoutFrames() {
        int width = getWidth();
        int height = getHeight();
        int menuWidth = getMenuWidth();
        int behindLeft = (int) ((mContentLeft - menuWidth) * mBehindScrollScale);
        mBehindFrame.layout(behindLeft, 0, behindLeft + menuWidth, height);
        mAboveFrame.layout(mContentLeft, 0, mContentLeft + width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = Math.max(0, width - mBehindOffset);
        mBehindFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mAboveFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mScroller.isFinished() && !mIsBeingDragged) {
            // a size change or a showMenu before the first layout: settle on the wanted state
            mContentLeft = mMenuShowing ? getMenuWidth() : 0;
            mBehindFrame.setVisibility(mContentLeft > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        layoutFrames();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mShadowWidth > 0 && mContentLeft > 0) {
            mShadowDrawable.setBounds(mContentLeft - mShadowWidth, 0, mContentLeft, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    /** A drag may start on the uncovered content when the menu is open, or at the left edge when it is closed. */
    private boolean canStartDragAt(float x) {
        if (mMenuShowing) {
            return x >= mContentLeft;
        }
        return x <= mContentLeft + mTouchMargin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mInitialX = mLastX = ev.getX();
            mInitialY = ev.getY();
            mIsBeingDragged = false;
            mIsUnableToDrag = !canStartDragAt(mInitialX);
            // while the menu is open, the content that still shows only takes taps that close it
            if (mMenuShowing && mInitialX >= mContentLeft) {
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsUnableToDrag && startDragIfMoved(ev)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        default:
            break;
        }
        return mIsBeingDragged;
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - mInitialX;
        float dy = ev.getY() - mInitialY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mIsBeingDragged = true;
            mLastX = ev.getX();
            removeCallbacks(mAnimationStep);
            mScroller.forceFinished(true);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN && !mIsBeingDragged && !canStartDragAt(ev.getX())) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mInitialX = mLastX = ev.getX();
            mInitialY = ev.getY();
            mIsUnableToDrag = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                startDragIfMoved(ev);
            }
            if (mIsBeingDragged) {
                float x = ev.getX();
                setContentLeft(mContentLeft + (int) (x - mLastX));
                mLastX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                boolean open;
                if (velocity > mMinFlingVelocity) {
                    open = true;
                } else if (velocity < -mMinFlingVelocity) {
                    open = false;
                } else {
                    open = mContentLeft > getMenuWidth() / 2;
                }
                mIsBeingDragged = false;
                if (open) {
                    showMenu();
                } else {
                    showContent();
                }
            } else if (mMenuShowing && ev.getX() >= mContentLeft) {
                showContent();
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                if (mMenuShowing) {
                    showMenu();
                } else {
                    showContent();
                }
            }
            endDrag();
            break;
        default:
            break;
        }
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mIsUnableToDrag = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
