/*
 * Custom view that sizes itself from the page count and dot spacing, draws the dots centred in its
 * width, and maps a finger's down position back to a page index. Callers drive it through
 * setTotalPage and setCurrentPage.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of page dots, one per page, the current page's dot drawn dark and larger. Touching a dot
 * reports its page index to the OnItemTouchListener; the view does not change the current page
 * itself.
 */
public class PageIndicatorView extends View {

    private static final String TAG = PageIndicatorView.class.getSimpleName();

    public interface OnItemTouchListener {
        void onItemTouch(int position);
    }

    private int mTotalPage = 0;
    private int mCurrentPage = 0;
    // 圆点半径和相邻圆点中心的距离
    private float mRadius;
    private float mSpace;
    private Paint mPaint;
    private OnItemTouchListener mOnItemTouchListener;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and scaled to pixels; at density 2 the dot radius is 6 px and each
        // dot's cell is 32 px.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpace = 16 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListener = listener;
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        // The page count changes the measured width, so a new layout is needed; setCurrentPage
        // only redraws because the size stays the same.
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with 5 pages and no padding: 160 px wide and 32 px high, unless the
        // parent's measure spec limits it.
        int width = (int) (mTotalPage * mSpace) + getPaddingLeft() + getPaddingRight();
        int height = (int) mSpace + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    // 第一个圆点所在格子的左边，圆点整体居中
    private float getStartX() {
        // Padding plays no part in this centring. For example, a width of 200 with 5 cells of 32
        // gives 20, so dot i is centred at 36 + 32i.
        return (getWidth() - mTotalPage * mSpace) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = getStartX();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mTotalPage; i++) {
            float centerX = startX + i * mSpace + mSpace / 2f;
            // A current page outside 0 to total-1 leaves every dot light.
            if (i == mCurrentPage) {
                mPaint.setColor(0xff3c453c);
                canvas.drawCircle(centerX, centerY, mRadius * 1.5f, mPaint);
            } else {
                mPaint.setColor(0xffbbbbbb);
                canvas.drawCircle(centerX, centerY, mRadius, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each dot owns a cell of mSpace pixels around it, so the dot needs no exact hit.
            float offset = event.getX() - getStartX();
            // The sign check is needed because the int cast truncates toward zero, so an offset of
            // -5 would otherwise give index 0. In the example above, x = 70 gives an offset of 50
            // and index 1.
            if (offset >= 0) {
                int index = (int) (offset / mSpace);
                if (index < mTotalPage && mOnItemTouchListener != null) {
                    // Fires on the down event itself; returning true keeps the rest of the gesture
                    // with this view, where those events go to super.
                    mOnItemTouchListener.onItemTouch(index);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
