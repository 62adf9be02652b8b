/*
 * Stand-in for the outside library Android-PickerView's wheel (com.contrarywind), which no
 * registry here serves: a vertical picker the user drags or taps. Draws itself in code.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * 滚轮选择器：中间一行为选中项，上下拖动逐行滚动，点上下的行直接选中它；松手后若选中项变了就通知监听。
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    /**
     * This stub's DividerType has only CIRCLE. The library's DividerType also has FILL and WRAP.
     */
    public enum DividerType {
        /** A ring around the selected row. */
        CIRCLE
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;

    private ArrayWheelAdapter<?> mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    private DividerType mDividerType;
    private float mLineSpacingMultiplier = 1.6f;
    private int mCurrentItem;
    /** How far the rows are dragged from rest, in px; positive moves them down. */
    private float mOffset;
    private float mDownY;
    private float mLastY;
    private int mDownItem;
    private boolean mDragging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        mDividerPaint.setStyle(Paint.Style.STROKE);
        mDividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mDividerPaint.setColor(0xFFD5D5D5);
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(float size) {
        // The library multiplies this size by the screen density before applying it, but this stub
        // sets it on the paint unscaled.
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    /**
     * Row height as a multiple of the text size.
     */
    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacingMultiplier = multiplier;
        requestLayout();
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        mDividerType = dividerType;
        invalidate();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        mOffset = 0;
        invalidate();
    }

    /**
     * Selects index without telling the listener.
     */
    public void setCurrentItem(int index) {
        mCurrentItem = index;
        mOffset = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    private float rowHeight() {
        return mTextPaint.getTextSize() * mLineSpacingMultiplier;
    }

    private int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (mDividerType == DividerType.CIRCLE) {
            canvas.drawCircle(centerX, centerY, rowHeight / 2, mDividerPaint);
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = mCurrentItem + row;
            if (index < 0 || index >= itemCount()) {
                continue;
            }
            float y = centerY + row * rowHeight + mOffset;
            mTextPaint.setColor(row == 0 ? 0xFF333333 : 0xFFAAAAAA);
            canvas.drawText(String.valueOf(mAdapter.getItem(index)), centerX, y + baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return false;
        }
        float rowHeight = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                mDownItem = mCurrentItem;
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Each half row dragged past the centre moves the selection one row.
                while (mOffset > rowHeight / 2 && mCurrentItem > 0) {
                    mCurrentItem--;
                    mOffset -= rowHeight;
                }
                while (mOffset < -rowHeight / 2 && mCurrentItem < itemCount() - 1) {
                    mCurrentItem++;
                    mOffset += rowHeight;
                }
                mOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mOffset));
                invalidate();
                return true;
            // On release this stub snaps the offset to zero and settles at once, with no fling.
            // The library's wheel keeps scrolling with momentum after a fast swipe before it
            // settles and reports the pick.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int row = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                    mCurrentItem = Math.max(0, Math.min(itemCount() - 1, mCurrentItem + row));
                }
                mOffset = 0;
                invalidate();
                if (mCurrentItem != mDownItem && mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(mCurrentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
