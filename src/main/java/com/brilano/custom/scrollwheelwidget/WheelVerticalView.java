/*
 * Drag moves feed scrollItems, which adds the pixels to mScrollOffset and turns whole rows into
 * changes of the current item through setCurrentItem. onDraw places each row at the view's centre
 * plus its distance from the current item, less the offset. On release, either a fling or a settle
 * scroll starts on mScroller, and mScrollStep runs once per animation frame, feeding the change in
 * the scroller's y to scrollItems. When the scroller stops with an offset of a pixel or more left,
 * a settle scroll back to zero follows. Each new scroll starts at y 0, so mLastScrollerY is reset
 * with it.
 */
package com.brilano.custom.scrollwheelwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;

/**
 * A vertical wheel: dragging or flinging moves the items, and the nearest one to the centre
 * becomes current; the wheel then settles on it.
 */
public class WheelVerticalView extends AbstractWheel {
    private final Scroller mScroller;
    private final int mMinFlingVelocity;
    private final Paint mLinePaint = new Paint();
    private VelocityTracker mVelocityTracker;
    /**
     * The finger's y at the last event; each move scrolls by the difference.
     */
    private float mLastTouchY;
    /**
     * The scroller's y at the last frame; each frame scrolls by the change since then.
     */
    private int mLastScrollerY;
    // How far the items are moved up from the rest position of the current one, at most half a row
    private float mScrollOffset = 0;

    /**
     * Runs once per frame until neither the fling nor the settle scroll has anything left.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            scrollItems(y - mLastScrollerY);
            mLastScrollerY = y;
            if (!more && Math.abs(mScrollOffset) >= 1) {
                // A fling that stops between rows is settled: with an offset of 12,
                // startScroll(-12) moves the items back 12 pixels onto the current row.
                startScroll(-(int) mScrollOffset);
                more = true;
            } else if (!more) {
                // Less than a pixel is left, which the int cast would turn into a zero scroll, so
                // it is cleared directly.
                mScrollOffset = 0;
                invalidate();
            }
            if (more) {
                postOnAnimation(this);
            }
        }
    };

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mLinePaint.setColor(Color.LTGRAY);
    }

    private int getItemHeight() {
        // Gives 1 when there is no adapter, so the row height is never zero.
        return mViewAdapter == null ? 1 : mViewAdapter.getItemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for mVisibleItems rows: 5 rows of 40 pixels with 10 pixels of padding top
        // and bottom gives 220, which resolveSize then fits to the parent's spec.
        int height = mVisibleItems * getItemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float center = getHeight() / 2f;
        // One extra row on each side, so rows sliding in while the offset is non-zero are drawn
        // too; 5 visible rows give i from -3 to 3, which is seven rows.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mIsCyclic) {
                // Wraps negative indices as well: -1 with 10 items gives ((-1 % 10) + 10) % 10 =
                // 9.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            mViewAdapter.drawItem(canvas, index, getWidth(), center + i * itemHeight - mScrollOffset);
        }
        // The two lines mark the band of the current row, half a row above and below the centre.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, mLinePaint);
    }

    /**
     * Moves the items up by dy pixels (down when negative); each half row passed makes the next
     * item current. A wheel that is not cyclic stops at its first and last item.
     */
    private void scrollItems(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        mScrollOffset += dy;
        // Rounding makes the current item change once the offset passes half a row: with rows of
        // 40, an offset of 25 gives 1 step and leaves -15.
        int steps = Math.round(mScrollOffset / itemHeight);
        if (!mIsCyclic) {
            // A wheel that is not cyclic can step no further than its first and last item.
            steps = Math.max(-mCurrentItem, Math.min(steps, count - 1 - mCurrentItem));
        }
        mScrollOffset -= steps * itemHeight;
        // At the first item the offset may not go below zero, and at the last it may not go above,
        // so the items cannot be dragged past either end.
        if (!mIsCyclic && ((mCurrentItem + steps == 0 && mScrollOffset < 0)
                || (mCurrentItem + steps == count - 1 && mScrollOffset > 0))) {
            mScrollOffset = 0;
        }
        if (steps != 0) {
            setCurrentItem(mCurrentItem + steps);
        }
        invalidate();
    }

    private void startScroll(int dy) {
        // Scroller.startScroll starts at y 0, so the last y is reset to match.
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Returns true even when disabled or empty, so the event is consumed and not passed
            // on.
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running fling or settle scroll and its frame callbacks.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
                mLastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy, which moves the items up.
                scrollItems(mLastTouchY - event.getY());
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, compared with the system's minimum fling
                // velocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollerY = 0;
                    // The velocity is negated because items scroll against the finger's direction;
                    // the y bounds of half the int range leave the fling effectively unbounded.
                    mScroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                } else {
                    // A slow release settles on the current row.
                    startScroll(-(int) mScrollOffset);
                }
                // In both cases mScrollStep drives the scroller frame by frame.
                postOnAnimation(mScrollStep);
                break;
        }
        return true;
    }
}
