/* Stand-in for the CircleFlowIndicator widget (org.taptwo.android.widget.CircleFlowIndicator): a
 * row of dots under a ViewFlow, one per real item, with the dot of the item showing filled. The
 * app only finds it by id and hands it to ViewFlow.setFlowIndicator. */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

    private static final float RADIUS_DIP = 4f;
    private static final float SPACING_DIP = 6f;
    private static final int ACTIVE_COLOR = 0xFFFFFFFF;
    private static final int INACTIVE_COLOR = 0x88FFFFFF;
    private static final int OUTLINE_COLOR = 0x66000000;

    private final float mRadius;
    private final float mSpacing;
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow mViewFlow;
    private int mCurrentPosition;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    /**
     * Attributes only reach View here. The library's indicator also reads its own colour and
     * radius attributes from XML, so layout settings for those have no effect in this stub, which
     * uses the fixed values above.
     */
    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DIP * density;
        mSpacing = SPACING_DIP * density;
        mPaintActive.setStyle(Paint.Style.FILL);
        mPaintActive.setColor(ACTIVE_COLOR);
        mPaintInactive.setStyle(Paint.Style.FILL);
        mPaintInactive.setColor(INACTIVE_COLOR);
        mPaintOutline.setStyle(Paint.Style.STROKE);
        mPaintOutline.setStrokeWidth(density);
        mPaintOutline.setColor(OUTLINE_COLOR);
    }

    /** Called by the ViewFlow when it takes this indicator, and again when its item count changes. */
    void setViewFlow(ViewFlow viewFlow) {
        mViewFlow = viewFlow;
        mCurrentPosition = viewFlow.getCurrentAdapterIndex();
        requestLayout();
        invalidate();
    }

    /** Called by the ViewFlow when it shows the item at this adapter position. */
    void onSwitched(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    private int getCount() {
        return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mSpacing + 1);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + Math.max(0, (innerWidth - rowWidth) / 2);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int active = mCurrentPosition % count;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, i == active ? mPaintActive : mPaintInactive);
            canvas.drawCircle(cx, cy, mRadius, mPaintOutline);
        }
    }
}
