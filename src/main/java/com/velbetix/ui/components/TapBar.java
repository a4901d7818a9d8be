/*
 * Horizontal strip of ImageView tabs with a 6-px indicator bar that slides to sit under the
 * selected one. setViews adds the tabs and wires each to a shared click listener. 1000 ms later,
 * through the handler, it clicks the requested tab and selects it. Clicks and setSelectedTap only
 * move the target rectangle tarRectF. onDraw steps the drawn rectangle curRectF toward it by a
 * tenth of the view width per frame, invalidating until they match.
 */
package com.velbetix.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bop42.velbetix.R;

import java.util.List;

public class TapBar extends LinearLayout {
    
    public static interface OnTapClickListener {
        void onClick(int index, View v);
    }
    
    LinearLayout main;
    List<ImageView> listViews;
    private int mSelectedBtn;
    /**
     * curRectF is where the indicator is drawn and tarRectF is where it is heading. Both span a
     * tab's left and right and its bottom 6 px.
     */
    private RectF curRectF, tarRectF;
    private Paint paint;
    private int indColor = 0xf03c453c;
    
    OnTapClickListener mOnTapClickListener;
    
    /**
     * Message 0 carries a tab index in obj. It resets both rectangles to the first tab, so the
     * indicator slides from there, then clicks and selects that tab. listViews must be non-empty
     * and the index must be in range.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int key = (Integer) msg.obj;

                    curRectF = new RectF(listViews.get(0).getLeft(), listViews.get(0)
                            .getBottom() - 6, listViews.get(0).getRight(), listViews.get(0)
                            .getBottom());
                    tarRectF = new RectF(listViews.get(0).getLeft(), listViews.get(0)
                            .getBottom() - 6, listViews.get(0).getRight(), listViews.get(0)
                            .getBottom());
                    
                    listViews.get(key).performClick();

                    setSelectedTap(key);
                    
                    break;
            }
        }
    };
    
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's id, not its list position, is stored and passed to the listener, whereas
            // setSelectedTap treats mSelectedBtn as a list position.
            int id = v.getId();
            mSelectedBtn = id;
            for (ImageView iv : listViews) iv.setSelected(false);
            v.setSelected(true);
            tarRectF.left = v.getLeft();
            tarRectF.right = v.getRight();
            tarRectF.top = v.getBottom() - 6;
            tarRectF.bottom = v.getBottom();
            // 确保立即更新
            invalidate();
            
            if (mOnTapClickListener != null) {
                mOnTapClickListener.onClick(id, v);
            }
        }
    };
    
    public void setViews(List<ImageView> views, int key) {
        listViews = views;

        for (int i = 0; i < listViews.size(); i++) {
            listViews.get(i).setOnClickListener(onClickListener);
            addView(listViews.get(i));
        }
        
        Message message = new Message();
        message.what = 0;
        message.obj = key;
        
        // The handler reads tab bounds through getLeft, getRight and getBottom when it runs, and
        // these hold real values only after the tabs have been laid out.
        handler.sendMessageDelayed(message, 1000);
    }
    
    public TapBar(Context context) {
        this(context, null);
    }
    
    public TapBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default, and clearing this flag lets the indicator be drawn.
        setWillNotDraw(false);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TapBar);
        // The initial selection comes from index 0 of the TapBar styleable, or 0 when it is unset.
        mSelectedBtn = a.getInt(0, 0);
        // 释放资源
        a.recycle();
        
        curRectF = null;
        tarRectF = new RectF();
    }
    
    public void setOnTapClickListener(OnTapClickListener l) {
        this.mOnTapClickListener = l;
    }
    
    /**
     * Expects setViews to have run; before then listViews is null.
     */
    public void setSelectedTap(int index) {
        mSelectedBtn = index;
        
        View v = listViews.get(mSelectedBtn);
        
        tarRectF.left = v.getLeft();
        tarRectF.right = v.getRight();
        tarRectF.top = v.getBottom() - 6;
        tarRectF.bottom = v.getBottom();
        
        invalidate();
    }
    
    public int getSelectedTap() {
        return mSelectedBtn;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 指示条移动过度速度
        int speed = getWidth() / 10;
        
        // 设置背景色
        canvas.drawColor(0x00f5f5f5);
        
        paint.setColor(indColor);
        
        // Nothing is drawn until setViews has supplied tabs.
        if (listViews == null) {
            return;
        }
        
        // 初始化处理

        if (curRectF == null && listViews != null) {
            curRectF = new RectF(listViews.get(0).getLeft(), listViews.get(0).getBottom() - 6,
                    listViews.get(0).getRight(), listViews.get(0).getBottom());
        }
        if (tarRectF == null && listViews != null) {
            tarRectF = new RectF(listViews.get(0).getLeft(), listViews.get(0).getBottom() - 6,
                    listViews.get(0).getRight(), listViews.get(0).getBottom());
        }
        
        // 在左右距离小于一号过度速度时把两边拉近至同一位置
        if (Math.abs(curRectF.left - tarRectF.left) < speed) {
            // For example, width 500 gives speed 50. Moving from left 0 to 230 steps through 50,
            // 100, 150 and 200. The remaining 30-px gap is under 50, so the rectangle snaps and
            // takes the target's width too.
            curRectF.left = tarRectF.left;
            curRectF.right = tarRectF.right;
        }
        // 当前RectF左边 与标准RectF左边变化
        if (curRectF.left > tarRectF.left) {
            curRectF.left -= speed;
            curRectF.right -= speed;
            
            // Each shift requests another frame, so the animation keeps running until a snap
            // leaves no gap.
            invalidate();
            
        } else if (curRectF.left < tarRectF.left) {
            curRectF.left += speed;
            curRectF.right += speed;
            
            invalidate();
        }
        
        canvas.drawRoundRect(curRectF, 0, 0, paint);

    }
    
}
