/*
 * Follows each touch gesture to choose between normal list handling and a pull that grows the
 * header, moving through the states DONE, PULL, RELEASE and REFRESHING. The header is shown by
 * raising the list's top padding in setPullHeight and painting into that gap in dispatchDraw. A
 * refresh lasts from release until the owner calls completeRefreshing, and while it runs touches
 * go straight to the list.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh: pulled down at its top it shows a header above the first row
 * ("下拉刷新", past the threshold "松开刷新"); released past the threshold it shows "正在刷新" and
 * calls the OnRefreshListener, and the header stays until completeRefreshing() (with no listener
 * set it springs back).
 * The header is drawn in the list's top padding, not added as a header view, so the positions
 * the adapter and the item click listener see are not shifted.
 */
public class RefreshableListView extends ListView {

    private static final String TAG = RefreshableListView.class.getSimpleName();

    public interface OnRefreshListener {
        void onRefresh(RefreshableListView listView);
    }

    // 头部状态
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    // 手指移动的距离与头部露出的高度之比
    private static final int RATIO = 2;

    private OnRefreshListener mOnRefreshListener;
    private int mState = STATE_DONE;
    // 头部背景是否随状态变化
    private boolean mBgUpdateAble = false;

    // 本次手势是否正在下拉
    private boolean mPulling = false;
    // 下拉开始时手指的位置，-1 表示列表不在顶端
    private float mStartY = -1;
    private int mTouchSlop;

    // 松开刷新的距离，也是正在刷新时头部的高度
    private int mHeaderHeight;
    // 头部当前露出的高度
    private int mPullHeight = 0;
    // 列表自己的上边距
    private int mPaddingTop;

    private Paint mTextPaint;
    private Paint mBgPaint;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 60 dp is 120 px at density 2; with RATIO 2, the finger must travel 240 px below its
        // start point to reach RELEASE.
        mHeaderHeight = (int) (60 * density);
        // The list's own top padding is read only here. setPullHeight always writes this value
        // plus the pull, so any top padding set later is replaced on the next pull.
        mPaddingTop = getPaddingTop();
        // Moves within the slop stay ordinary touches, so rows at the top can still be tapped.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setColor(0xff555555);
        mBgPaint = new Paint();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * When true the header's background follows its state: grey while pulling, green once
     * releasing would refresh, blue while refreshing. Otherwise the list's own background shows.
     */
    public void setBgUpdateAble(boolean bgUpdateAble) {
        mBgUpdateAble = bgUpdateAble;
        invalidate();
    }

    /**
     * Hides the header and ends the refresh; safe to call when no refresh is running.
     */
    public void completeRefreshing() {
        mState = STATE_DONE;
        setPullHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A row may take the touch down, so the start of a gesture is noted here as well.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mState != STATE_REFRESHING) {
            // A refresh in progress keeps its state. Otherwise each gesture starts unpulled, with
            // a start point only when the first row is fully shown.
            mPulling = false;
            mStartY = isAtTop() ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 正在刷新时列表照常滚动
        if (mState == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = isAtTop() ? y : -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    if (!isAtTop()) {
                        // Once the list has scrolled away from the top, the start point is dropped
                        // and the list scrolls as usual.
                        mStartY = -1;
                        break;
                    }
                    // The pull is measured from the lowest point the finger reached at the top,
                    // so moving up first and then down starts it from there.
                    if (mStartY < 0 || y < mStartY) {
                        // Also covers a gesture that began below the top and scrolled up to it:
                        // the pull is measured from where the top was reached.
                        mStartY = y;
                        break;
                    }
                    if (y - mStartY <= mTouchSlop) {
                        // The pull has not yet passed the slop, so the event still falls through
                        // to the list.
                        break;
                    }
                    mPulling = true;
                    // The list stops its own handling of this gesture, so it neither scrolls nor
                    // clicks the row under the finger.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // Measured from the start point, slop included, and never negative. Moving back
                // above the start gives 0 and state DONE, but mPulling stays set, so the list
                // still does not scroll during this gesture.
                int pull = Math.max(0, (int) ((y - mStartY) / RATIO));
                if (pull >= mHeaderHeight) {
                    mState = STATE_RELEASE;
                } else if (pull > 0) {
                    mState = STATE_PULL;
                } else {
                    mState = STATE_DONE;
                }
                setPullHeight(pull);
                // Consumed while pulling so the list does not also handle the move.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                if (mPulling) {
                    mPulling = false;
                    // With no listener nothing would end the refresh, so the header springs back.
                    if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP
                            && mOnRefreshListener != null) {
                        // The header is fixed at mHeaderHeight however far it was pulled; for
                        // example, a 150 px pull shrinks to 120 px at density 2.
                        mState = STATE_REFRESHING;
                        setPullHeight(mHeaderHeight);
                        Log.d(TAG, "onRefresh");
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        // A cancel, for instance when a parent takes the gesture, springs the
                        // header back even past the threshold.
                        mState = STATE_DONE;
                        setPullHeight(0);
                    }
                    return true;
                }
                // When not pulling, the up or cancel goes to the list, so taps and flings behave
                // normally.
                break;
        }
        return super.onTouchEvent(ev);
    }

    // 第一行完整地显示在顶端
    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        // An empty list counts as at top, so it can still be pulled. Otherwise the first row must
        // start at or below the list padding, which includes any pull.
        return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
    }

    // 用上边距给头部让出位置
    private void setPullHeight(int height) {
        mPullHeight = height;
        // Changing the padding lays the rows out again, pushing them down by height so the header
        // area is free.
        setPadding(getPaddingLeft(), mPaddingTop + height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the header paints over anything in the gap.
        super.dispatchDraw(canvas);
        if (mPullHeight <= 0) {
            return;
        }
        int top = mPaddingTop;
        int bottom = mPaddingTop + mPullHeight;
        canvas.save();
        // The clip keeps the text and background within the part of the header that is shown.
        canvas.clipRect(0, top, getWidth(), bottom);
        if (mBgUpdateAble) {
            if (mState == STATE_RELEASE) {
                mBgPaint.setColor(0xffdff0d8);
            } else if (mState == STATE_REFRESHING) {
                mBgPaint.setColor(0xffd9edf7);
            } else {
                mBgPaint.setColor(0xffeeeeee);
            }
            canvas.drawRect(0, top, getWidth(), bottom, mBgPaint);
        }
        String text;
        if (mState == STATE_RELEASE) {
            text = "松开刷新";
        } else if (mState == STATE_REFRESHING) {
            text = "正在刷新";
        } else {
            text = "下拉刷新";
        }
        // The text sits in the middle of the lowest header height of the shown part, so it comes
        // into view from the top while pulling.
        float centerY = bottom - mHeaderHeight / 2f;
        // ascent is negative, so this puts the text's vertical middle on centerY. Example at
        // density 2 with a 40 px pull: bottom is top + 40 and centerY is top - 20, above the clip,
        // so nothing shows yet. At a 120 px pull the text is centred in the header.
        float baseline = centerY - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, mTextPaint);
        canvas.restore();
    }
}
