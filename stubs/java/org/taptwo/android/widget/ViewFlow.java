/* Stand-in for the ViewFlow widget (org.taptwo.android.widget.ViewFlow), in the "auto flow" form
 * the app calls: an adapter view that shows one adapter item at a time across its full width and
 * pages horizontally by swipe or by a timer, with a dot indicator. Written from the calls in
 * FavoriteFragment2, HallMessageListManager and ListActivityLayoutManager: setAdapter,
 * setOnItemClickListener (inherited), setmSideBuffer, setFlowIndicator, setTimeSpan, setSelection,
 * startAutoFlowTimer. The app's adapters report Integer.MAX_VALUE items and wrap positions onto
 * their real list; setmSideBuffer gives that real count, which the indicator shows as dots. */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

public class ViewFlow extends AdapterView<Adapter> {

    private static final String TAG = ViewFlow.class.getSimpleName();

    /** Pages kept loaded on each side of the one showing, enough to swipe either way. */
    private static final int PAGES_EACH_SIDE = 1;
    private static final int SNAP_VELOCITY_DIP = 600;
    private static final int SNAP_DURATION = 400;
    private static final int FRAME_DELAY = 16;
    private static final int DEFAULT_TIME_SPAN = 3000;

    private Adapter mAdapter;
    private final LinkedList<View> mLoadedViews = new LinkedList<View>();
    private final LinkedList<View> mRecycledViews = new LinkedList<View>();
    private int mCurrentBufferIndex;
    private int mCurrentAdapterIndex;
    private int mNextScreen = -1;
    private int mSideBuffer;
    private CircleFlowIndicator mIndicator;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mSnapVelocity;
    private boolean mDragging;
    private boolean mTouching;
    private float mDownX;
    private float mDownY;
    private float mLastMotionX;
    private VelocityTracker mVelocityTracker;

    private long mTimeSpan = DEFAULT_TIME_SPAN;
    private boolean mAutoFlow;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setSelection(mCurrentAdapterIndex);
        }

        @Override
        public void onInvalidated() {
            setSelection(mCurrentAdapterIndex);
        }
    };

    private final Runnable mSnapStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
            }
            if (mScroller.isFinished()) {
                finishSnap();
            } else {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    private final Runnable mAutoFlowStep = new Runnable() {
        @Override
        public void run() {
            if (!mTouching && mNextScreen == -1 && mCurrentBufferIndex < mLoadedViews.size() - 1) {
                snapToScreen(mCurrentBufferIndex + 1);
            }
            postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSnapVelocity = (int) (SNAP_VELOCITY_DIP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        setSelection(0);
    }

    /** The number of real items behind the adapter's positions; the indicator shows this many dots. */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        if (mIndicator != null) {
            mIndicator.setViewFlow(this);
        }
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        mIndicator.setViewFlow(this);
    }

    /** Time in milliseconds between two automatic page changes. */
    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    /** Moves to the next page every time span, except while the user touches the flow. */
    public void startAutoFlowTimer() {
        mAutoFlow = true;
        removeCallbacks(mAutoFlowStep);
        postDelayed(mAutoFlowStep, mTimeSpan);
    }

    /** The number of dots: the real item count when given, otherwise the adapter's count. */
    int getViewsCount() {
        if (mSideBuffer > 0) {
            return mSideBuffer;
        }
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    int getCurrentAdapterIndex() {
        return mCurrentAdapterIndex;
    }

    @Override
    public View getSelectedView() {
        return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
    }

    @Override
    public void setSelection(int position) {
        removeCallbacks(mSnapStep);
        mScroller.forceFinished(true);
        mNextScreen = -1;
        while (!mLoadedViews.isEmpty()) {
            recycleView(mLoadedViews.removeFirst());
        }
        removeAllViewsInLayout();
        mCurrentBufferIndex = 0;
        mCurrentAdapterIndex = 0;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            requestLayout();
            return;
        }
        position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        mCurrentAdapterIndex = position;
        mLoadedViews.add(makeAndAddView(position, true));
        for (int i = 1; i <= PAGES_EACH_SIDE; i++) {
            if (position - i >= 0) {
                mLoadedViews.addFirst(makeAndAddView(position - i, false));
                mCurrentBufferIndex++;
            }
            if (position + i < mAdapter.getCount()) {
                mLoadedViews.addLast(makeAndAddView(position + i, true));
            }
        }
        layoutPages();
        requestLayout();
        if (mIndicator != null) {
            mIndicator.onSwitched(mCurrentAdapterIndex);
        }
    }

    private View makeAndAddView(int position, boolean addToEnd) {
        View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
        View child = mAdapter.getView(position, convertView, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, addToEnd ? -1 : 0, params, true);
        measurePage(child);
        return child;
    }

    private void recycleView(View view) {
        removeViewInLayout(view);
        mRecycledViews.add(view);
    }

    private void measurePage(View child) {
        if (getWidth() == 0) {
            return;
        }
        LayoutParams params = child.getLayoutParams();
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = child.getLayoutParams().height >= 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(maxHeight, heightSize);
        } else {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPages();
    }

    /** Lays the loaded pages side by side and shows the current one, unless a swipe or snap is under way. */
    private void layoutPages() {
        int width = getWidth();
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
        if (!mDragging && mScroller.isFinished() && mNextScreen == -1) {
            scrollTo(mCurrentBufferIndex * width, 0);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width == 0) {
            return;
        }
        snapToScreen((getScrollX() + width / 2) / width);
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, mLoadedViews.size() - 1));
        mNextScreen = whichScreen;
        removeCallbacks(mSnapStep);
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta == 0) {
            finishSnap();
            return;
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
        post(mSnapStep);
    }

    /** Moves the window of loaded pages so the page snapped to has one page loaded on each side. */
    private void finishSnap() {
        removeCallbacks(mSnapStep);
        mScroller.forceFinished(true);
        if (mNextScreen == -1) {
            return;
        }
        int direction = mNextScreen - mCurrentBufferIndex;
        mCurrentBufferIndex = mNextScreen;
        mNextScreen = -1;
        mCurrentAdapterIndex += direction;
        if (direction > 0) {
            while (mCurrentBufferIndex > PAGES_EACH_SIDE) {
                recycleView(mLoadedViews.removeFirst());
                mCurrentBufferIndex--;
            }
            int next = mCurrentAdapterIndex + mLoadedViews.size() - mCurrentBufferIndex;
            while (mLoadedViews.size() - 1 - mCurrentBufferIndex < PAGES_EACH_SIDE && next < mAdapter.getCount()) {
                mLoadedViews.addLast(makeAndAddView(next, true));
                next++;
            }
        } else if (direction < 0) {
            while (mLoadedViews.size() - 1 - mCurrentBufferIndex > PAGES_EACH_SIDE) {
                recycleView(mLoadedViews.removeLast());
            }
            int previous = mCurrentAdapterIndex - mCurrentBufferIndex - 1;
            while (mCurrentBufferIndex < PAGES_EACH_SIDE && previous >= 0) {
                mLoadedViews.addFirst(makeAndAddView(previous, false));
                mCurrentBufferIndex++;
                previous--;
            }
        }
        layoutPages();
        invalidate();
        if (direction != 0 && mIndicator != null) {
            mIndicator.onSwitched(mCurrentAdapterIndex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            removeCallbacks(mAutoFlowStep);
            postDelayed(mAutoFlowStep, mTimeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoFlowStep);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastMotionX = ev.getX();
            mDownY = ev.getY();
            mTouching = true;
            mDragging = !mScroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            startDragIfMoved(ev);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouching = false;
            mDragging = false;
            break;
        default:
            break;
        }
        return mDragging;
    }

    private void startDragIfMoved(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (!mDragging && dx > mTouchSlop && dx > dy) {
            mDragging = true;
            mLastMotionX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mLoadedViews.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                // a touch during a snap ends it at once and then drags from there
                scrollTo(mScroller.getFinalX(), 0);
                finishSnap();
            }
            mDownX = mLastMotionX = ev.getX();
            mDownY = ev.getY();
            mTouching = true;
            break;
        case MotionEvent.ACTION_MOVE:
            startDragIfMoved(ev);
            if (mDragging) {
                float x = ev.getX();
                int deltaX = (int) (mLastMotionX - x);
                mLastMotionX = x;
                int maxScroll = (mLoadedViews.size() - 1) * getWidth();
                int scrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollTo(scrollX, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                mDragging = false;
                if (velocityX > mSnapVelocity && mCurrentBufferIndex > 0) {
                    snapToScreen(mCurrentBufferIndex - 1);
                } else if (velocityX < -mSnapVelocity && mCurrentBufferIndex < mLoadedViews.size() - 1) {
                    snapToScreen(mCurrentBufferIndex + 1);
                } else {
                    snapToDestination();
                }
            } else {
                View child = getSelectedView();
                if (child != null) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    performItemClick(child, mCurrentAdapterIndex, mAdapter.getItemId(mCurrentAdapterIndex));
                }
            }
            endTouch();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                snapToDestination();
            }
            endTouch();
            break;
        default:
            break;
        }
        return true;
    }

    private void endTouch() {
        mTouching = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (mAutoFlow) {
            // a full time span again before the next automatic page
            removeCallbacks(mAutoFlowStep);
            postDelayed(mAutoFlowStep, mTimeSpan);
        }
    }
}
