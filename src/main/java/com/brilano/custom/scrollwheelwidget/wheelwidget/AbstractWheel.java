/*
 * Holds the state that wheel views share: the adapter, the current index, the number of visible
 * rows and the cyclic flag, which subclasses read while measuring and drawing. A change of adapter
 * data only causes a redraw through mDataObserver. setCurrentItem is the one method that changes
 * mCurrentItem, and it notifies every listener.
 */
package com.brilano.custom.scrollwheelwidget.wheelwidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import wheeladapter.AbstractWheelTextAdapter;

/**
 * A wheel of items with one current item; the listeners hear each change of it.
 */
public abstract class AbstractWheel extends View {
    protected AbstractWheelTextAdapter mViewAdapter;
    protected int mCurrentItem = 0;
    protected int mVisibleItems = 5;
    protected boolean mIsCyclic = false;
    private final List<OnWheelChangedListener> mChangeListeners = new ArrayList<>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // The old adapter is unregistered first, so its later changes no longer redraw this
            // view.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Layout is requested again because a subclass's size can depend on the adapter.
        requestLayout();
        invalidate();
    }

    protected int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /**
     * Makes the item current and tells the listeners. On a cyclic wheel the index wraps; on
     * another wheel an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mIsCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Setting the same index again notifies nobody.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Iterating over a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<>(mChangeListeners)) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        // The number of visible rows can change the measured height, so layout is requested.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public void addChangeListener(OnWheelChangedListener listener) {
        mChangeListeners.add(listener);
    }
}
