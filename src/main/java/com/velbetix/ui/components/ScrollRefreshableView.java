/*
 * Vertical layout that puts a pull-down header above its content and drives the header through its
 * top margin. init inflates the header as child 0 with height 200 and top margin -200, so it sits
 * just out of view. onInterceptTouchEvent claims a downward drag once the content child is at its
 * top. onTouchEvent then lowers the margin by 0.3 of each step, and the two handlers share lastY.
 * On release, fling either starts the refresh animation and notifies the RefreshListener or
 * scrolls the header back, and computeScroll copies each Scroller position into the margin on
 * every redraw.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.model.CelebritySentence;
import com.velbetix.util.SharePreferencesUtil;

public class ScrollRefreshableView extends LinearLayout {
    // 刷新局部view
    private View refreshView;
    private TextView msg;
    private TextView author;
    // scroll的实例
    private Scroller scroller;
    // 下拉刷新监听器
    private RefreshListener refreshListener;
    // 最后一次手指点击的坐标
    private int lastX;
    private int lastY;

    // 过了下拉最底的位置回滚回来的距离
    private int refreshTargetTop = -200;
    // 上次刷新时间
    private Long refreshTime = null;
    // 是否处于松开刷新时候的让其滚动效果的滚动，true表示处于滚动状态
    private boolean isDragging = false;
    // 是否可以下拉刷新,false不能下拉刷新 ,true可以
    private boolean isRefreshEnabled = true;
    // 是否正在刷新,true表示正在刷新，false表示处于刷新的预备状态或者未刷新状态
    private boolean isRefreshing = false;

    private static final String TAG = "LILITH";
    private Context mContext;
    /**
     * Header layout params built in init with height -refreshTargetTop (200) and top margin
     * refreshTargetTop, so the header starts exactly hidden above the content.
     */
    LinearLayout.LayoutParams lpr;
    /**
     * Creates the view from code; init() builds the header just as for the XML constructor.
     */
    public ScrollRefreshableView(Context context) {
        super(context);
        this.mContext = context;

        init();
    }

    public ScrollRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        init();
    }

    /**
     * Reloads the stored sentence from SharePreferencesUtil into the header. When nothing is
     * stored the current texts stay, and the author line changes only when the sentence has one.
     */
    public void updateSentence() {
        CelebritySentence cs = SharePreferencesUtil.getCelebritySentence(this.mContext);
        if (cs != null) {
            msg.setText(cs.msg);
            msg.invalidate();

            if (cs.autor != null && author != null) {
                author.setText(cs.autor);
                author.invalidate();
            }

            refreshView.invalidate();
        }
    }

    // 初始化控件
    private void init() {
        scroller = new Scroller(mContext, new LinearInterpolator());
        refreshView = LayoutInflater.from(mContext).inflate(R.layout.refresh_top_item,
                null);
        msg = (TextView)refreshView.findViewById(R.id.msg);
        author = (TextView)refreshView.findViewById(R.id.author);

        lpr = new LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
        lpr.topMargin = refreshTargetTop;
        lpr.gravity = Gravity.CENTER;

        // Added in the constructor, before any XML children, so the header is child 0 and the
        // content that canScroll checks is child 1.
        addView(refreshView, lpr);

        updateSentence();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int eventAction = ev.getAction();
        // Screen coordinates, the same kind onInterceptTouchEvent records into lastY, so both
        // handlers measure steps the same way.
        int y = (int) ev.getRawY();
        // 移动的距离
        int dy;
        switch (eventAction) {

            // 当手指按下时，求出最后一次点击的X,Y坐标
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;

            // 手指移动时，计算出移动的距离，赋值给移动的控件，实现跟随手指移动的效果
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION_MOVE");
                // 获得每次移动所用的偏移量
                dy = y - lastY;
                // With refresh enabled and isDragging false, its starting value, every step
                // reaches doMovement, which ignores upward steps. Otherwise only steps of 0 to 5
                // px would pass.
                if (isRefreshEnabled && ((dy < 6 && dy > -1) || (!isDragging))) {
                    doMovement(dy);
                }
                lastY = y;
                msg.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION_UP");
                // Whether the header refreshes or scrolls back is judged from its margin at
                // release.
                fling();
                msg.setVisibility(View.GONE);
                break;

        }

        // Every event is consumed, so a gesture that reaches this view stays with it.
        return true;

    }

    // 滚动出界面
    private void fling() {
        // 表示已经脱离了View的范围，需要执行滚动效果了。
        LinearLayout.LayoutParams refreshViewLayout = (LayoutParams) refreshView
                .getLayoutParams();

        // A positive margin means the header's top has been dragged below this view's top. From
        // -200 that takes more than 200 margin px, about 667 px of finger travel at the 0.3 ratio.
        int top = refreshViewLayout.topMargin;
        Log.i(TAG, "fling()" + top);

        // 拉过了顶部，滚动到刷新位置
        if (top > 0) {
            refresh();
        } else {
            // 恢复初始位置
            returnInitState();
        }

        // 通知异步刷新
        if (top > 0 && refreshListener != null) {

            // After this, finishRefresh is what scrolls the header back and clears isRefreshing.
            refreshListener.onRefresh(this);
            isRefreshing = true;
        }

    }

    // 恢复到初始状态
    private void returnInitState() {
        LinearLayout.LayoutParams refreshViewLayout = (LayoutParams) refreshView
                .getLayoutParams();
        int top = refreshViewLayout.topMargin;
        // Scrolls from the current margin back to refreshTargetTop, where the header is hidden.
        scroller.startScroll(0, top, 0, refreshTargetTop - top);
        // invalidate leads to a redraw, which calls computeScroll to apply the first animated
        // position.
        invalidate();

    }

    // 缓慢滚动到底部
    private void refresh() {

        LinearLayout.LayoutParams refreshViewLayout = (LayoutParams) refreshView
                .getLayoutParams();
        int top = refreshViewLayout.topMargin;

        // The distance is negative, the sum of the magnitudes of top and lpr.topMargin. For
        // example, with both at 40 the margin animates from 40 to -40.
        scroller.startScroll(0, top, 0, -(Math.abs(top) + Math.abs(lpr.topMargin)));

        invalidate();

    }

    @Override
    public void computeScroll() {
        // 调用startScroll的时候scroller.computeScrollOffset()返回true，
        if (scroller.computeScrollOffset()) {
            // Each frame writes the animated value into the header margin and invalidates again,
            // so frames continue until computeScrollOffset reports the animation finished.
            int y = scroller.getCurrY();

            LinearLayout.LayoutParams refreshViewLayout = (LayoutParams) refreshView
                    .getLayoutParams();
            // The margin follows the scroller's position, never going above refreshTargetTop.
            y = Math.max(y, refreshTargetTop);
            refreshViewLayout.topMargin = y;

            refreshView.setLayoutParams(refreshViewLayout);
            refreshView.invalidate();
            invalidate();
        }
    }

    // view的移动方法
    private void doMovement(int moveY) {

        LinearLayout.LayoutParams refreshViewLayout = (LayoutParams) refreshView
                .getLayoutParams();
        // 往下拉
        if (moveY > 0) {
            // Only 30% of the finger travel is applied, and the int cast truncates toward zero. A
            // 10-px step from -200 gives -197, and a 1-px step gives -199.
            refreshViewLayout.topMargin = (int) (refreshViewLayout.topMargin + moveY * 0.3F);

            refreshView.setLayoutParams(refreshViewLayout);
            refreshView.invalidate();
            invalidate();
        }

    }

    // 供外部控制是否下拉刷新
    public void setRefreshEnabled(boolean isRefreshEnabled) {
        this.isRefreshEnabled = isRefreshEnabled;
    }

    // 设置下拉刷新监听接口
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    // 停止刷新
    public void finishRefresh() {

        LinearLayout.LayoutParams refreshViewLayout = (LayoutParams) refreshView
                .getLayoutParams();
        int top = refreshViewLayout.topMargin;
        // The delta is a fixed -200 from wherever the margin is. From 40 the target is -160, while
        // from -60 the target of -260 is raised to -200 by computeScroll.
        scroller.startScroll(0, top, 0, refreshTargetTop);

        invalidate();
        isRefreshing = false;

    }

    // 下拉刷新监听器
    public interface RefreshListener {
        void onRefresh(ScrollRefreshableView view);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int eventAction = ev.getAction();
        int y = (int) ev.getRawY();
        int dy = 0;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:

                // The down event may go to a child, so lastY is taken here to give onTouchEvent a
                // start point for later moves.
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                // 获得每次移动所用的偏移量,x，y
                dy = y - lastY;
                lastY = y;
                // 是向下移动，并且在页面的顶部的时候,那么就拦截这个事件，表示要进行刷新
                if (dy > 6 && isRefreshEnabled && canScroll()) {
                    // Claiming the move sends the rest of the gesture to onTouchEvent. Small or
                    // upward moves, or content not at its top, stay with the child.
                    return true;

                }

                break;
        }
        return false;
    }

    // view底部是否滚动到顶端，
    private boolean canScroll() {
        boolean scrollable = false;
        int childCount = getChildCount();
        // With only the header present, or content that is neither a ListView nor a ScrollView,
        // the method returns false and no drag is intercepted.
        if (childCount > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                View firstChild = ((ListView)childView).getChildAt(0);
                // 空列表视为已在顶端
                if (firstChild == null) {
                    return true;
                }
                int top = firstChild.getTop();
                int padding = ((ListView)childView).getListPaddingTop();
                // The list counts as at its top when position 0 is the first visible item and its
                // top lies within 3 px of the list's top padding.
                scrollable = Math.abs(top - padding) < 3 && ((ListView)childView).getFirstVisiblePosition() == 0;
            } else if (childView instanceof ScrollView) {
                scrollable = ((ScrollView)childView).getScrollY() == 0;
            }
        }
        return scrollable;
    }

}
