package com.brilano.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brilano.lh.R;

/**
 * Only the first child is measured, laid out and drawn rotated, by a multiple of 90 degrees.
 */
public class RotateLayout extends ViewGroup {

	/**
	 * The angle of rotation in degrees, always a multiple of 90.
	 */
	private int angle;

	/**
	 * {@link Matrix} used in onLayout() and dispatchTouchEvent().
	 */
	private final Matrix matrix = new Matrix();

	/**
	 * {@link Rect} that caches the bounding rectangle of the content view.
	 */
	final private Rect bounds = new Rect();
	final private RectF sourceRect = new RectF();
	final private RectF rotatedRect = new RectF();

	/**
	 * Temporary arrays used to store the original and mapped touch points.
	 */
	final private float[] touchPoints = new float[2];
	final private float[] mappedPoints = new float[2];

	/**
	 * A boolean value indicating if the layout has changed, so that the next
	 * onLayout call will re-calculate the bounds.
	 */
	private boolean needsLayout = true;

	/**
	 * Create new layout, with the rotation angle read from the XML attributes.
	 */
	public RotateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateLayout);
		// Index 0 of R.styleable.RotateLayout holds the rotation, and a missing attribute means 0.
		int rotation = a.getInt(0, 0);
		angle = normalizeAngle(rotation);
		a.recycle();

		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Drawing rotates by -angle while the matrix rotates by +angle, so touch points map back
		// into the child's unrotated frame.
		canvas.rotate(-angle, getWidth() / 2f, getHeight() / 2f);

		super.dispatchDraw(canvas);

		canvas.restore();
	}

	/**
	 * Distributes touch event to child view.
	 *
	 * @param event       The touch event to dispatch.
	 * @return {@code true} if the event was handled, {@code false} otherwise.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchPoints[0] = (event.getX());
		touchPoints[1] = (event.getY());
		// Before the first layout the matrix is identity, so touches pass through unchanged.
		matrix.mapPoints(mappedPoints, touchPoints);
		event.setLocation(mappedPoints[0], mappedPoints[1]);

		boolean result = super.dispatchTouchEvent(event);

		// This restores the original coordinates, so the caller still sees the event as it
		// arrived.
		event.setLocation(touchPoints[0], touchPoints[1]);
		return result;
	}

	/**
	 * Returns the current angle of rotation in degrees.
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * Returns the {@link View} rotated by this layout (the first child), or
	 * {@code null}.
	 */
	public View getView() {
		return (getChildCount() > 0) ? getChildAt(0) : null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Re-calculate matrix bounds only if rotation angle changed, or
		// onLayout() requested by parent.
		if (needsLayout || changed) {
			// The child's bounds come from rotating this layout's own rect about its centre. At 90
			// degrees, a 100x200 area gives a 200x100 child centred in it.
			sourceRect.set(0, 0, r - l, b - t);
			matrix.setRotate(angle, sourceRect.centerX(), sourceRect.centerY());
			matrix.mapRect(rotatedRect, sourceRect);
			rotatedRect.round(bounds);
			needsLayout = false;
		}

		// Place our child using re-calculated bounds.
		View v = getView();
		if (v != null) {
			v.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View v = getView();
		int w, h;
		if (v != null) {
			// At 90, 270, -90 or 450 degrees the child is measured with the width and height specs
			// swapped, and its size is swapped back. For example, a 200x100 child makes this
			// layout 100x200.
			if (Math.abs(angle % 180) == 90) {
				measureChild(v, heightMeasureSpec, widthMeasureSpec);
				w = resolveSize(v.getMeasuredHeight(), widthMeasureSpec);
				h = resolveSize(v.getMeasuredWidth(), heightMeasureSpec);
			} else {
				measureChild(v, widthMeasureSpec, heightMeasureSpec);
				w = resolveSize(v.getMeasuredWidth(), widthMeasureSpec);
				h = resolveSize(v.getMeasuredHeight(), heightMeasureSpec);
			}
			setMeasuredDimension(w, h);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Rounds the angle toward zero to a multiple of 90 degrees.
	 */
	private static int normalizeAngle(int a) {
		return ((a / 90) * 90);
	}

	/**
	 * Set the angle of rotation in degrees.
	 *
	 * @param angle Angle in which to rotate, rounded toward zero to a multiple
	 *              of 90 degrees
	 */
	public void setAngle(int angle) {
		final int a = normalizeAngle(angle);
		if (this.angle != a) {
			this.angle = a;
			// This forces onLayout to rebuild the matrix even when the size is unchanged and
			// changed is false.
			needsLayout = true;
			requestLayout();
		}
	}
}
