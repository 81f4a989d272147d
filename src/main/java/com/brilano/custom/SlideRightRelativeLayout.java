/*
 * Relative layout that moves itself by fractions of its own size, for property animations that
 * slide it sideways or vertically. An X fraction set before layout is held and applied just before
 * the first draw.
 */
package com.brilano.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlideRightRelativeLayout extends RelativeLayout {
	private float xFraction = 0;
	private float yFraction;
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	public SlideRightRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideRightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getXFraction() {
		return this.xFraction;
	}

	public void setXFraction(float xFraction) {
		this.xFraction = xFraction;

		// Zero height is read as not laid out yet, when the width-based offset cannot be computed.
		if (this.getHeight() == 0) {
			// Not laid out yet: apply the fraction right before the first draw.
			if (preDrawListener == null) {
				preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself, then applies whatever fraction is stored at
						// draw time, so only the latest value set before layout counts.
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
						setXFraction(SlideRightRelativeLayout.this.xFraction);
						return true;
					}
				};
				this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
		} else {
			// Example: width 400 and fraction 0.5 give a 200 pixel shift to the right.
			float translationX = (float) this.getWidth() * xFraction;
			this.setTranslationX(translationX);
		}
	}

	public float getYFraction() {
		return this.yFraction;
	}

	public void setYFraction(float yFraction) {
		this.yFraction = yFraction;

		int height = this.getHeight();
		// A Y fraction set while the height is zero is only stored, not applied later.
		if (height > 0) {
			float translationY = this.getHeight() * yFraction;
			this.setTranslationY(translationY);
		}
	}
}
