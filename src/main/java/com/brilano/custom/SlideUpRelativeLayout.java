/*
 * Relative layout that moves itself by fractions of its own size for slide animations. A Y
 * fraction set before layout is deferred to the first draw, while an X fraction set then is only
 * stored.
 */
package com.brilano.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlideUpRelativeLayout extends RelativeLayout {
	private float xFraction = 0;
	private float yFraction;
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;
	
	public SlideUpRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlideUpRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public float getXFraction()
	{
		return this.yFraction;
	}
	
	public float getYFraction()
	{
		return this.xFraction;
	}
	
	public void setXFraction(float xFraction)
	{
		this.yFraction = xFraction;
		
		int width = this.getWidth();
		if (width > 0)
		{
			float translationX = width * xFraction;
			this.setTranslationX(translationX);
		}
	}
	
	public void setYFraction(float yFraction)
	{
		// The value is kept in the field named xFraction, which getYFraction returns and the
		// pre-draw listener reads back.
		this.xFraction = yFraction;
		
		// Zero height means not laid out yet. Returning skips the translation until the pre-draw
		// callback runs.
		if (this.getHeight() == 0)
		{
			// Not laid out yet: apply the fraction right before the first draw.
			if (preDrawListener == null)
			{
				preDrawListener = new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						// The listener unregisters itself before reapplying the latest stored
						// value, so it fires once.
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
						setYFraction(SlideUpRelativeLayout.this.xFraction);
						return true;
					}
				};
				this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
			return ;
		}
		
		// Example: height 800 and fraction -1 move the layout 800 pixels up.
		float translationY = this.getHeight() * yFraction;
		this.setTranslationY(translationY);
	}
}
