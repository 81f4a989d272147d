/*
 * Supplies the rows of a wheel and draws each one as text with a single shared Paint. Subclasses
 * give the item count and the text for each index. The selected index decides which row is drawn
 * at full opacity. Wheels register as observers and redraw when notifyDataChangedEvent is called.
 * Row height follows the text size, so changing the size changes the wheel's layout.
 */
package wheeladapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Items of a wheel as text rows. The selected row is drawn in the text colour, the others faded.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    private final DataSetObservable observers = new DataSetObservable();
    /**
     * One Paint serves every row, so drawItem sets its colour again on each call before any
     * fading.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.BLACK;
    private int textGravity = Gravity.CENTER;
    /**
     * -1 matches no row, so every row is drawn faded until a selection is set.
     */
    private int selectedIndex = -1;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        // Converts the default 20 sp to pixels with the display metrics, so the context field must
        // be assigned before this call.
        setTextSize(20);
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextGravity(int gravity) {
        textGravity = gravity;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    // Row height for the text size
    public int getItemHeight() {
        // Twice the pixel text size, rounded up, e.g. 20 sp at density 2 gives 40 px text and 80
        // px rows.
        return (int) Math.ceil(paint.getTextSize() * 2);
    }

    /**
     * Draws the item's text in a row of the given width, vertically centred on centerY.
     */
    public void drawItem(Canvas canvas, int index, int width, float centerY) {
        String text = String.valueOf(getItemText(index));
        // setColor also restores full alpha, which undoes the fade left on the Paint by the
        // previous row.
        paint.setColor(textColor);
        if (index != selectedIndex) {
            // An alpha of 96 out of 255 is roughly 38% opacity.
            paint.setAlpha(96);
        }
        float textWidth = paint.measureText(text);
        float x;
        // Resolving with layout direction 0 (left to right) turns START and END into LEFT and
        // RIGHT, and the mask drops the vertical bits.
        switch (Gravity.getAbsoluteGravity(textGravity, 0) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = 0;
                break;
            case Gravity.RIGHT:
                x = width - textWidth;
                break;
            default:
                x = (width - textWidth) / 2;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent centres the glyphs on
        // centerY, e.g. ascent -30 and descent 8 put the baseline 11 px below centerY.
        canvas.drawText(text, x, centerY - (fm.ascent + fm.descent) / 2, paint);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    // Redraws the wheels showing this adapter, e.g. after setSelectedIndex
    public void notifyDataChangedEvent() {
        observers.notifyChanged();
    }
}
