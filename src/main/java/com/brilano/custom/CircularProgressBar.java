package com.brilano.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import display.DensityUtil;

/**
 * This class represents a circular progress bar view in the form of a circle with an
 * animated progress indication. The view can be configured by various properties like
 * line color, line width, progress, etc.
 *
 */
public class CircularProgressBar extends View {
	
	/** The Paint object which is used to draw the progress view. */
	private final Paint paint;
	
	/** The size of the view, read again each time it is drawn. */
	private int viewWidth;
	private int viewHeight;
	
	/** The angle in degrees where the progress view will start the drawing. */
	private final float startAngle = -90.f;
	
	/** The current sweep angle of the progress arc in degrees. */
	private float sweepAngle = 0.f;
	
	/** The angle in degrees that represents the maximum progress. */
	private float fullAngle = 360;
	
	/** The width of the line to be drawn for this view. */
	private int strokeWidth = DensityUtil.dpToPx(this.getContext(), 7.0f);
	
	/** The duration in milliseconds which the progress indication animation takes. */
	private int animationDuration = 400;
	
	/** The maximum value of the progress that the view can visually represent. */
	private int maxProgress = 100;
	
	/** Indicating whether round cap for the progress.*/
	private boolean roundCap = true;
	
	/** The color of the progress arc. */
	private int progressColor = Color.BLACK;
	/** The color of the background circle of the circular progress view. */
	private int circleColor = Color.BLACK;
	/** The text color of the circular progress view. */
	private int textColor = Color.BLACK;
	
	/** The enabled state of the progress indicator. */
	private boolean enabled = true;
	
	private int progress = 0;
	
	public CircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The size is read again on every draw instead of being kept from an earlier layout pass.
		this.updateSize();
		
		this.drawProgress(canvas);
	}
	
	private void drawProgress(Canvas canvas) {
		float diameter = Math.min(this.viewWidth, this.viewHeight) - strokeWidth;
		RectF oval = new RectF(this.strokeWidth, this.strokeWidth, diameter, diameter);
		
		// The background ring is drawn first so the progress arc paints over it. The stroke width,
		// cap and style set here also apply to the second arc.
		this.paint.setColor(this.circleColor);
		this.paint.setStrokeWidth(this.strokeWidth);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeCap(this.roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		this.paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(oval, -90, 360, false, this.paint);
		
		this.paint.setColor(this.progressColor);
		canvas.drawArc(oval, -90, this.sweepAngle, false, this.paint);
	}
	
	private void updateSize() {
		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();
	}
	
	public void setCircleBackgroundColor(int color) {
		this.circleColor = color;
		this.invalidate();
	}
	
	public void setMaxProgress(int maxProgress) {
		// This only stores the value. The arc keeps its current angle until the next setProgress
		// call.
		this.maxProgress = maxProgress;
		this.invalidate();
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		
		// The animation starts from the angle currently drawn, which may be part way through an
		// earlier animation, and runs to the angle for the new value.
		final ValueAnimator progressAnimator = ValueAnimator.ofFloat(this.sweepAngle, this.progressToAngle(progress));
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.setDuration(this.animationDuration);
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Each frame stores the interpolated angle and redraws.
				sweepAngle = (float) valueAnimator.getAnimatedValue();
				invalidate();
			}
		});
		progressAnimator.start();
	}
	
	public void setProgressColor(int color) {
		this.progressColor = color;
		this.invalidate();
	}
	
	public void setProgressWidth(int width) {
		this.strokeWidth = width;
		this.invalidate();
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
		this.invalidate();
	}

	/**
	 * Progress maps linearly onto fullAngle. With maxProgress 100, progress 25 gives 360 / 100 *
	 * 25 = 90 degrees. Values above maxProgress give more than a full turn, and a maxProgress of 0
	 * gives an infinite or NaN angle.
	 */
	private float progressToAngle(int progress) {
		return (this.fullAngle / this.maxProgress) * progress;
	}
}
