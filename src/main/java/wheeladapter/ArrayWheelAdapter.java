/*
 * Shows the elements of an array as wheel rows, one row per element, using each element's
 * toString. The adapter keeps the array reference it is given and does not copy it.
 */
package wheeladapter;

import android.content.Context;

/**
 * Wheel items from an array; each shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
