/*
 * Text view that loads an icon font from the app's assets folder and sets it as its typeface, so
 * both constructors end with the same font applied before the view is used.
 */
package com.brilano.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IconFontTextView extends AppCompatTextView {
    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont();
    }

    private void applyIconFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "icons/LH_android.ttf");
        setTypeface(font);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont();
    }
}
