/*
 * Checks that dragging a vertical wheel of the numbers 21 to 90 reports index changes to its
 * change listener. Each drag is simulated as a down event, ten evenly spaced moves and an up
 * event. The wheel is measured and laid out first so that its rows have a height to scroll by.
 */
package com.brilano.custom.scrollwheelwidget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import wheeladapter.NumericWheelAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelVerticalViewTest {
    /**
     * Each entry holds the old and new index from one change report.
     */
    private final List<int[]> changes = new ArrayList<>();

    private void drag(WheelVerticalView wheel, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        // Spreads the drag over ten moves 100 ms apart, and the up event comes at 2 s, after the
        // last move at 1 s.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void draggingUpTwoRowsReportsTheNewItem() {
        WheelVerticalView wheel = new WheelVerticalView(RuntimeEnvironment.getApplication(), null);
        NumericWheelAdapter adapter = new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 21, 90);
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.addChangeListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel w, int oldValue, int newValue) {
                changes.add(new int[] {oldValue, newValue});
            }
        });
        // The width is fixed at 200 px and the height is left for the wheel to choose.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        // Drag distances are given in rows, so the test holds at any text size and density.
        int row = adapter.getItemHeight();

        // The first item is the top: dragging down reports nothing.
        drag(wheel, 100, 100 + 3 * row);
        assertEquals(0, changes.size());

        // Dragging up 2.2 rows gives two reports, from 0 to 1 and then from 1 to 2, one for each
        // row passed.
        drag(wheel, 300, 300 - 2.2f * row);
        assertEquals(2, changes.size());
        assertEquals(1, changes.get(1)[0]);
        assertEquals(2, changes.get(1)[1]);
    }
}
