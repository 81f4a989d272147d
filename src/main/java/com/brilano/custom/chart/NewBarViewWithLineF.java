/*
 * Draws a horizontally laid-out chart view: dashed grid lines, rounded gradient bars whose heights
 * animate toward per-column levels, a title and time above each levelled bar, a bottom row of day
 * numbers parsed from "year-month-day" labels with month captions, and smooth curves with dots
 * through the non-zero values of each data row. setLabels fixes the column count and the x table,
 * setBarValues sets bar targets and starts a 20 ms ratio animation, and setRecords (re-run on
 * every onMeasure) turns each data row into BarPoints placed on the x and y tables. The context
 * must be an Activity, setLabels must come before setRecords with non-empty rows, and a
 * DayScrollListener must be set before labels are drawn. The host feeds scroll offsets to
 * setXPosition, which onDraw uses to report the day under the screen centre and fade month
 * captions. A tap near a point selects it, and its label appears in a tinted popup while
 * hasSelection is true.
 */
package com.brilano.custom.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brilano.lh.R;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import display.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Column k (1-based) spans from barGap*k + barWidth*(k-1) to (barGap+barWidth)*k; bars, titles,
 * day labels and hit boxes all use this pitch.
 */
public class NewBarViewWithLineF extends View
{

	private boolean autoColumnWidth = false;

	private final int defaultScale = 1;
	private int labelHeight;

	private int bottomPadding;
	/**
	 * Fraction of chart height moved per animation tick; a full change from 1 to 0 takes about 34
	 * ticks of 20 ms, roughly 0.7 s.
	 */
	private static final float RATIO_STEP = 0.03f;
	private static final int ANIMATION_DELAY_MS = 20;
	/**
	 * onDraw skips the grid until it has run more than this many times.
	 */
	private static final int FRAME_DELAY = 2;
	private static final int LINE_COLOR = 0xFF19D2D2;
	/**
	 * Alpha values are out of 255; ordinary grid lines use the fainter one, quarter lines and the
	 * top line the stronger one.
	 */
	private static final int EMPTY_GRID_ALPHA = 20;
	private static final int ACTIVE_GRID_ALPHA = 50;
	/**
	 * Top of the y table; the table ends above the label, gap, date and bottom padding bands.
	 */
	private int gridTop = DensityUtil
			.dpToPx(getContext(), 1);
	private final int gridGap = DensityUtil
			.spToPx(getContext(), 5);
	private final int headerOffset = DensityUtil
			.spToPx(getContext(), 22);
	/**
	 * Gates only the popup; taps still update the selection when this is false.
	 */
	public boolean hasSelection;
	private ArrayList<String> labels = new ArrayList<String>();
	/**
	 * Per column, the fraction of chart height left empty above the bar: 1 means no bar, 0 means
	 * full height.
	 */
	private ArrayList<Float> targetRatios;
	/**
	 * Values actually drawn; ratioAnimator steps them toward targetRatios, and setBarValues keeps
	 * both lists the same length.
	 */
	private ArrayList<Float> animatedRatios;
	/**
	 * Per column, both the bar height input and the bar style: 1, 2 and 3 pick the low, high and
	 * peak gradients and titles; other values draw no bar or title.
	 */
	private ArrayList<Integer> recordLevels;
	private ArrayList<Long> recordTimes;
	/**
	 * One row per point group; a row's index is the column index, and a value of 0 means no point
	 * for that column.
	 */
	private ArrayList<ArrayList<Integer>> barData;
	private ArrayList<ArrayList<BarPoint>> pointGroups;
	private ArrayList<String> labelValues = new ArrayList<String>();
	private ArrayList<String> recordLabels = new ArrayList<String>();
	/**
	 * Centre x of each column, built by buildXPositions from the label count.
	 */
	private ArrayList<Integer> xPositions;
	/**
	 * y for each value step, index 0 at the top and index verticalGridNum at the base.
	 */
	private ArrayList<Integer> yPositions;
	/**
	 * Smallest vertical scale for points; getVerticalGridlNum raises it above the largest value.
	 */
	private int verticalUnitCount;
	private final int zeroPadding = DensityUtil
			.dpToPx(getContext(), 0);
	private final int pointRadius = DensityUtil
			.dpToPx(getContext(), 3);
	private final int dateSpacing = DensityUtil
			.spToPx(getContext(), 18);
	private int measuredHeight;
	/**
	 * Change in scrollCenter from the previous setXPosition call, subtracted from fadeAlpha while
	 * a month caption fades.
	 */
	private int scrollDelta;
	/**
	 * Screen centre in content pixels, compared against column windows in onDraw.
	 */
	private int scrollCenter;
	/**
	 * Reused by BarPoint.toPoint so drawing the popup allocates no Point.
	 */
	private final Point tempPoint = new Point();
	private Paint textPaint = new Paint();
	private final int defaultTextSize = 12;
	private final int popupPadding = DensityUtil
			.dpToPx(getContext(), 5);
	private final int popupInset = DensityUtil
			.dpToPx(getContext(), 2);
	private Context context;
	private DisplayMetrics metrics;
	private DayScrollListener scrollListener;
	private final int deepGrayColor;
	private final int whiteColor;
	private final int blueColor;
	private final int axisColor;
	private final int blackColor;
	private Paint axisPaint;
	private Paint peakPaint;
	private Paint highPaint;
	private Paint lowPaint;
	private Paint gridPaint;
	private Paint highlightGridPaint;
	private RectF barRect;

	private int topPadding;

	private int barWidth;
	private final int peakMargin;
	private final int barGap;
	private final int bottomOffset;
	private final int labelOffset;
	private Paint labelPaint;
	private Paint smallLabelPaint;
	private Paint darkLabelPaint;
	private Paint dateLabelPaint;
	private Paint recordTitlePaint;
	private BarPoint selectedPoint;
	/**
	 * Point hit on ACTION_DOWN, promoted to selectedPoint on ACTION_UP.
	 */
	private BarPoint pressedPoint;
	private final int lowTitleOffset;
	private final int highTitleOffset;
	private final int peakTitleOffset;
	private final int dateOffset;
	private final int cornerRadiusX;
	private final int cornerRadiusY;
	private final int barBottomGap;
	private final int labelTopOffset;
	private final int dateTextSize;
	/**
	 * Caption opacity shared by all labels and kept across frames, clamped to 0–255.
	 */
	private int fadeAlpha = 0;
	private int gridLineCount = 20;
	/**
	 * Moves every BarPoint one step per tick and reposts itself every 20 ms while any point is
	 * still off target; it invalidates on every run, including the last.
	 */
	private Runnable pointAnimator = new Runnable()
	{

		@Override
		public void run()
		{
			boolean hasMotion = false;
			Iterator<ArrayList<BarPoint>> groupsIt = pointGroups
					.iterator();
			while (groupsIt.hasNext())
			{
				Iterator<BarPoint> pointsIt = groupsIt.next()
						.iterator();
				while (pointsIt.hasNext())
				{
					final BarPoint point = pointsIt.next();
					point.step();
					if (!point.isAtTarget())
					{
						hasMotion = true;
					}
				}
			}
			if (hasMotion)
			{
				postDelayed(this, ANIMATION_DELAY_MS);
			}
			invalidate();
		}
	};
	/**
	 * Walks each bar ratio toward its target by RATIO_STEP, reposting every 20 ms while any ratio
	 * moved in this run.
	 */
	private Runnable ratioAnimator = new Runnable()
	{

		@Override
		public void run()
		{
			boolean motion = false;
			for (int i = 0; i < targetRatios.size(); ++i)
			{
				if (animatedRatios.get(i) < targetRatios
						.get(i))
				{
					animatedRatios.set(i,
							animatedRatios.get(i)
									+ RATIO_STEP);
					motion = true;
				}
				else if (animatedRatios.get(i) > targetRatios
						.get(i))
				{
					animatedRatios.set(i,
							animatedRatios.get(i)
									- RATIO_STEP);
					motion = true;
				}
				// Snap after the move: animated 0.52, target 0.5 becomes 0.49, which is within
				// 0.03, so it is set to 0.5; motion was true, so one more idle run follows.
				if (Math.abs(targetRatios.get(i)
						- animatedRatios.get(i)) < RATIO_STEP)
				{
					animatedRatios.set(i,
							targetRatios.get(i));
				}
			}
			if (motion)
			{
				postDelayed(this, ANIMATION_DELAY_MS);
			}
			invalidate();
		}
	};

	/**
	 * Draws a filled dot of radius pointRadius at each point's current, possibly still animating,
	 * position.
	 */
	private void drawPoints(Canvas canvas)
	{
		final Paint pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		final Paint linePaint = new Paint(pointPaint);
		linePaint.setColor(LINE_COLOR);
		if ((pointGroups == null)
				|| pointGroups.isEmpty())
		{
			return;
		}
		for (int groupIndex = 0; groupIndex < pointGroups
				.size(); groupIndex++)
		{
			// Groups beyond the palette size reuse colours by index modulo barColors.length.
			pointPaint.setColor(barColors[groupIndex
					% barColors.length]);
			final Iterator<BarPoint> pointsIt = pointGroups
					.get(groupIndex).iterator();
			while (pointsIt.hasNext())
			{
				final BarPoint point = pointsIt.next();
				canvas.drawCircle(point.x, point.y,
						pointRadius, pointPaint);
			}
		}
	}

	/**
	 * Joins consecutive points in each group with cubic segments, coloured per group like the
	 * dots.
	 */
	private void drawCurves(Canvas canvas)
	{
		Paint curvePaint = new Paint();
		curvePaint.setStrokeWidth(DensityUtil.dpToPx(
				getContext(), 1));
		curvePaint
				.setStyle(android.graphics.Paint.Style.STROKE);
		curvePaint.setAntiAlias(true);

		Path path = new Path();
		path.reset();

		for (int groupIndex = 0; groupIndex < pointGroups
				.size(); groupIndex++)
		{
			curvePaint.setColor(barColors[groupIndex
					% barColors.length]);

			for (int size = 0; size < pointGroups.get(
					groupIndex).size() - 1; size++)
			{
				// The one path is shared by all groups and segments and is not cleared after a
				// drawn segment, so each drawPath strokes every segment added since the last
				// reset.
				path.moveTo(
						pointGroups.get(groupIndex).get(
								size).x,
						pointGroups.get(groupIndex).get(
								size).y);

				// Both control points sit at the horizontal midpoint, each at its own end's
				// height, giving an S-shaped curve that is flat where it meets the points.
				float x0 = pointGroups.get(groupIndex).get(
						size + 1).x
						- pointGroups.get(groupIndex)
						.get(size).x;
				path.cubicTo(pointGroups.get(groupIndex)
						.get(size).x
						+ (x0 / 2.0F), pointGroups
						.get(groupIndex).get(size).y,
						pointGroups.get(groupIndex).get(
								size).x
								+ (x0 / 2.0F), pointGroups
								.get(groupIndex)
								.get(size + 1).y, pointGroups
								.get(groupIndex)
								.get(size + 1).x,
						pointGroups.get(groupIndex).get(
								size + 1).y);

				// Points more than a week apart are not joined
				if (pointGroups.get(groupIndex).get(
						size + 1).x <= pointGroups.get(
						groupIndex).get(size).x
						+ ((barWidth + barGap) * 7))
				{
					canvas.drawPath(path, curvePaint);
				}
				else
				{
					// Clearing here also drops the segment just added, so the wide gap is left
					// open and the next segment starts a fresh path; at density 1 the limit is 7 *
					// (65 + 22) = 609 px.
					path.reset();
				}
			}

		}
	}

	/**
	 * Draws popupText centred above point on the popup drawable, tinted with indicatorColor.
	 */
	private void drawPopup(Canvas canvas,
			String popupText, Point point,
			int indicatorColor)
	{

		int mBottomAddSize = 0;

		// A single character gets 3 dp more side padding, 8 dp instead of 5 dp, so the popup is
		// not too narrow.
		if (popupText.length() == 1)
		{
			mBottomAddSize = 3;
		}
		else
		{
			mBottomAddSize = 0;
		}

		final int horizontalPadding = DensityUtil
				.dpToPx(getContext(),
						5 + mBottomAddSize);
		final int centerX = point.x;
		final int baseY = point.y
				- DensityUtil.dpToPx(getContext(), 5);
		Rect bounds = new Rect();
		textPaint.getTextBounds(popupText, 0,
				popupText.length(), bounds);
		// Example at density 1 for "5" with 7x10 text bounds: 8 px padding gives left cx-11 and
		// right cx+11, top baseY-31 (10+12+4+5) and bottom baseY-3.
		Rect rect = new Rect(centerX
				- (bounds.width() / 2)
				- horizontalPadding,
				baseY - bounds.height() - 12
						- (popupInset * 2)
						- popupPadding, centerX
				+ (bounds.width() / 2)
				+ horizontalPadding, baseY
				+ popupInset - popupPadding);
		// The cast needs popup_white to resolve to a bitmap drawable.
		BitmapDrawable drawable = (BitmapDrawable) ContextCompat
				.getDrawable(context,
						R.drawable.popup_white);
		// MULTIPLY scales each pixel's channels by indicatorColor's, so white areas of the
		// drawable take that colour.
		drawable.setColorFilter(new PorterDuffColorFilter(
				indicatorColor, PorterDuff.Mode.MULTIPLY));
		drawable.setBounds(rect);
		drawable.draw(canvas);
		// textPaint is centre-aligned, so the baseline sits 12 px plus popupPadding above baseY,
		// inside the box.
		canvas.drawText(popupText, centerX, baseY - 12
				- popupPadding, textPaint);
	}

	/**
	 * Returns the first point, in group order, whose square hit box contains the touch, or null if
	 * none does.
	 */
	private BarPoint findPointAt(int touchX, int touchY)
	{
		BarPoint result = null;
		if (pointGroups.isEmpty())
		{
			return result;
		}
		// Half-size of the hit box; at density 1 it is 22 + 65/2 = 54, a 108 px square around the
		// point.
		final int indicatorRadius = barGap
				+ (barWidth / 2);
		Region region = new Region();
		final Iterator<ArrayList<BarPoint>> groupsIt = pointGroups
				.iterator();
		while (groupsIt.hasNext())
		{
			final Iterator<BarPoint> pointsIt = groupsIt
					.next().iterator();
			while (pointsIt.hasNext())
			{
				BarPoint point = pointsIt.next();
				region.set(point.x - indicatorRadius,
						point.y - indicatorRadius,
						point.x + indicatorRadius,
						point.y + indicatorRadius);
				if (region.contains(touchX, touchY))
				{
					result = point;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * AT_MOST caps the wanted size at the spec, EXACTLY uses the spec, and UNSPECIFIED keeps the
	 * wanted size.
	 */
	private int resolveMeasuredSize(int measureSpec, int minimumSize)
	{
		final int size = MeasureSpec.getSize(measureSpec);
		final int mode = MeasureSpec.getMode(measureSpec);
		switch(mode)
		{
		case MeasureSpec.AT_MOST:
			minimumSize = Math.min(minimumSize, size);
			break;

		case MeasureSpec.EXACTLY:
			minimumSize = size;
			break;
		}
		return minimumSize;
	}

	private int resolveHeight(int measureSpec)
	{
		// 222 raw pixels, not scaled by density.
		return this.resolveMeasuredSize(measureSpec, 200 + 22);
	}

	private int resolveWidth(int measureSpec)
	{
		int pureWidth = 0;

		if (this.labels != null)
		{
			// Each label adds barWidth + barGap + 3 px; at density 1 that is 90 px, so 31 labels
			// ask for 2790 px.
			pureWidth = (this.labels.size()) * ((barWidth
					+ barGap) + 3);
			MyLogger.d("SCROLL", "ALL LONG"
					+ pureWidth);
		}

		return this.resolveMeasuredSize(measureSpec, pureWidth);
	}

	/**
	 * The y table must be built before the points, which look up their y in it.
	 */
	private void updateLayoutData()
	{
		int verticalGridNum = getVerticalGridlNum();
		buildYPositions(verticalGridNum);
		buildPoints(verticalGridNum);
	}

	/**
	 * Rebuilds one point group per barData row and restarts pointAnimator; each row must be no
	 * longer than xPositions and recordLabels.
	 */
	private void buildPoints(int verticalGridNum)
	{
		// Clearing first means every call rebuilds the groups from scratch, one per barData row.
		pointGroups.clear();
		if ((barData != null) && !barData.isEmpty())
		{
			if (pointGroups.size() == 0)
			{
				for (int i = 0; i < barData.size(); i++)
				{
					pointGroups
							.add(new ArrayList<BarPoint>());
				}
			}

			for (int groupIndex = 0; groupIndex < barData
					.size(); groupIndex++)
			{
				int xIndex = pointGroups.get(groupIndex)
						.isEmpty() ? 0 : (pointGroups.get(
						groupIndex).size());

				for (int dateIndex = 0; dateIndex < barData
						.get(groupIndex).size(); dateIndex++)
				{
					if (barData.get(groupIndex)
							.get(dateIndex) == 0)
					{
						continue;
					}

					BarPoint point = null;
					final int xPos = xPositions.get(dateIndex);
					// Value v uses index verticalGridNum - v; v = 105 with verticalGridNum 210
					// gives index 105, the middle of the table; a negative value would index past
					// its end.
					final int yPos = yPositions
							.get(verticalGridNum
									- barData
											.get(groupIndex)
											.get(dateIndex));
					if (dateIndex > xIndex - 1)
					{
						// New points start at their target, so they appear in place rather than
						// sliding in.
						point = new BarPoint(xPos, yPos,
								xPos, yPos,
								barData.get(groupIndex).get(
										dateIndex),
								recordLabels.get(dateIndex),
								groupIndex);
						pointGroups.get(groupIndex).add(
								point);
					}
					else
					{
						point = pointGroups
								.get(groupIndex).get(dateIndex)
								.setTarget(xPos, yPos,
										barData.get(groupIndex)
												.get(dateIndex),
										recordLabels.get(dateIndex),
										groupIndex);
						pointGroups.get(groupIndex).set(
								dateIndex, point);
					}

				}
			}
		}

		// Removing first keeps a single animator loop running.
		removeCallbacks(pointAnimator);
		post(pointAnimator);
	}

	/**
	 * Builds max(labels.size(), 2) centres; at density 1 x_i = 22 + 87i + 32, so x_0 = 54 matches
	 * the centre of column 1 in onDraw while sp and dp scale alike.
	 */
	private void buildXPositions(int horizontalGridNum)
	{
		xPositions.clear();
		for (int i = 0; i < horizontalGridNum + 1; ++i)
		{
			xPositions
					.add(headerOffset
							+ (barGap * i) + (barWidth * i)
							+ (barWidth / 2));
		}
	}

	/**
	 * Example: height 222, label 13, gap 5, date 18, bottom 20 leaves 165 px; with verticalGridNum
	 * 210, index 105 gives y = 1 + 165*105/210 = 83 (integer division); verticalGridNum must be
	 * non-zero.
	 */
	private void buildYPositions(int verticalGridNum)
	{
		yPositions.clear();
		for (int j = 0; j < verticalGridNum + 1; ++j)
		{
			yPositions.add(
					gridTop
							+ ((measuredHeight - gridTop
									- labelHeight
									- gridGap
									- dateSpacing
									- bottomPadding) * j)
							/ verticalGridNum);
		}
	}

	/**
	 * Stores the column labels, grows label height and bottom padding to fit their text, and
	 * rebuilds the x table; p is kept in labelValues.
	 */
	public void setLabels(ArrayList<String> labels,
			ArrayList<String> p)
	{
		this.labels = labels;
		this.labelValues = p;
		Rect bounds = new Rect();
		// Reset to 20 dp on each call, then raised to the deepest descender found below.
		bottomPadding = DensityUtil.dpToPx(getContext(),
				20);
		for (String eachLabel : this.labels)
		{
			labelPaint.getTextBounds(eachLabel, 0,
					eachLabel.length(), bounds);
			// labelHeight is never reset, so it only grows across calls.
			if (labelHeight < bounds.height())
			{
				labelHeight = bounds.height();
			}
			if (this.autoColumnWidth
					&& (barWidth < bounds.width()))
			{
				barWidth = bounds.width();
			}
			// bounds.bottom is the text's extent below the baseline.
			int abs = Math.abs(bounds.bottom);
			if (bottomPadding < abs)
			{
				bottomPadding = abs;
			}
		}
		// setMinimumWidth also requests a layout, so onMeasure recomputes the width for the new
		// label count.
		this.setMinimumWidth(2);
		postInvalidate();

		buildXPositions(this.getHorizontalGridNum());
	}

	public void setScrollThisDayListener(
			DayScrollListener daySrollListener)
	{
		this.scrollListener = daySrollListener;
	}

	/**
	 * Sets the smallest vertical scale for points; with no data rows it must be positive, as
	 * buildYPositions divides by it.
	 */
	public void setVerticalUnm(int verticalUnitCount)
	{
		this.verticalUnitCount = verticalUnitCount;
	}

	/**
	 * mRecordLevels gives each column's level and mRecordTime its time in milliseconds, used for
	 * the date under each title.
	 */
	public void setBarValues(
			ArrayList<Integer> mRecordLevels,
			ArrayList<Long> mRecordTime, int maxValue)
	{
		targetRatios = new ArrayList<Float>();
		recordTimes = new ArrayList<Long>();
		final ArrayList<Float> ratios = new ArrayList<Float>();

		recordTimes = mRecordTime;
		recordLevels = mRecordLevels;
		// A zero maximum is treated as 1 to avoid dividing by zero.
		maxValue = maxValue == 0 ? 1 : maxValue;

		for (int value : mRecordLevels)
		{
			// Level 2 with maxValue 3 gives 1 - 0.667 = 0.333, so the bar top sits one third of
			// the way down the chart area.
			targetRatios.add(1f
					- (value / (float) maxValue));
		}

		// animatedRatios is kept across calls, so existing bars animate from their current height
		// to the new one.
		if (animatedRatios.isEmpty()
				|| (animatedRatios.size() < targetRatios
						.size()))
		{
			int size = targetRatios.size()
					- animatedRatios.size();

			for (int i = 0; i < size; i++)
			{
				// Added bars start at 1, an empty bar, and grow upward.
				animatedRatios.add(1f);
			}
		}
		else if (animatedRatios.size() > targetRatios
				.size())
		{
			int size = animatedRatios.size()
					- targetRatios.size();

			for (int i = 0; i < size; i++)
			{
				// Surplus ratios are removed from the end, keeping earlier columns' progress.
				animatedRatios
						.remove(animatedRatios.size() - 1);
			}
		}

		this.setMinimumWidth(2);
		removeCallbacks(ratioAnimator);
		post(ratioAnimator);
	}

	private int[] barColors = {
			Color.parseColor("#19D2D2"),
			Color.parseColor("#19D2D2"),
			Color.parseColor("#19D2D2") };

	/**
	 * Clears the selection, stores the rows and their per-column labels, and rebuilds points
	 * against the current height; onMeasure rebuilds them again after layout.
	 */
	public void setRecords(
			ArrayList<ArrayList<Integer>> records,
			ArrayList<String> recordLabels)
	{
		selectedPoint = null;
		this.barData = records;
		this.recordLabels = recordLabels;

		updateLayoutData();
		this.setMinimumWidth(0);
		postInvalidate();
	}

	/**
	 * context must be an Activity, as the cast below reads the display metrics from its window
	 * manager.
	 */
	public NewBarViewWithLineF(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		pointGroups = new ArrayList<ArrayList<BarPoint>>();
		xPositions = new ArrayList<Integer>();
		yPositions = new ArrayList<Integer>();
		verticalUnitCount = 210;
		this.context = context;
		this.metrics = new DisplayMetrics();
		((Activity) context).getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);
		// Until setXPosition is called, the centre is half the screen width.
		scrollCenter = metrics.widthPixels / 2;
		this.deepGrayColor = context.getResources()
				.getColor(R.color.lh_new_main_deep_gray);
		this.whiteColor = context.getResources().getColor(
				R.color.White);
		this.blueColor = context.getResources().getColor(
				R.color.lh_new_main_blue);
		this.axisColor = context.getResources().getColor(
				R.color.lh_new_main_deep_gray);
		this.blackColor = context.getResources()
				.getColor(R.color.black);

		this.axisPaint = new Paint();
		this.axisPaint.setColor(axisColor);
		// With an 80 dp stroke, the axis drawLine in onDraw paints a band 80 dp tall centred on
		// the baseline of the day numbers.
		this.axisPaint
				.setStrokeWidth(DensityUtil.dpToPx(
						context, 80));

		this.peakPaint = new Paint();
		this.peakPaint
				.setStrokeWidth(DensityUtil.dpToPx(
						context, 80));

		this.highPaint = new Paint();
		this.highPaint
				.setStrokeWidth(DensityUtil.dpToPx(
						context, 80));

		this.lowPaint = new Paint();
		this.lowPaint
				.setStrokeWidth(DensityUtil.dpToPx(
						context, 80));

		this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.gridPaint.setColor(blackColor);
		this.gridPaint
				.setStyle(android.graphics.Paint.Style.STROKE);
		this.gridPaint.setAntiAlias(true);
		this.gridPaint.setAlpha(EMPTY_GRID_ALPHA);
		this.gridPaint.setStrokeWidth(DensityUtil.dpToPx(
				context, 1));

		// Dash pattern: 1 px on, 1 px off, 10 px on, 10 px off, starting 1 px in.
		this.gridPaint.setPathEffect(new DashPathEffect(
				new float[] { 1, 1, 10, 10 }, 1));

		this.highlightGridPaint = new Paint(gridPaint);
		this.highlightGridPaint
				.setAlpha(ACTIVE_GRID_ALPHA);

		this.barRect = new RectF();
		this.topPadding = DensityUtil
				.dpToPx(context, 10);
		// Each bar is inset by peakMargin on both sides of its column: 65 - 2*25 leaves a 15 dp
		// wide bar.
		this.barWidth = DensityUtil.dpToPx(context, 65);

		// chart 에 peak margin
		this.peakMargin = DensityUtil.dpToPx(context,
				25);
		this.barGap = DensityUtil.dpToPx(context, 22);
		// chart 에 bottom padding
		this.bottomOffset = DensityUtil.dpToPx(context,
				40);
		this.labelOffset = DensityUtil.dpToPx(context,
				22);

		int bottomTextSize = DensityUtil.spToPx(context,
				18);

		this.labelPaint = new Paint();
		this.labelPaint.setAntiAlias(true);
		this.labelPaint.setColor(whiteColor);
		this.labelPaint.setTextSize(bottomTextSize);
		this.labelPaint.setTextAlign(Paint.Align.CENTER);

		int smallTextSize = DensityUtil.spToPx(context,
				12);
		this.smallLabelPaint = new Paint(labelPaint);
		this.smallLabelPaint.setAntiAlias(true);
		this.smallLabelPaint.setColor(whiteColor);
		this.smallLabelPaint.setTextSize(smallTextSize);
		this.smallLabelPaint.setTextAlign(Paint.Align.CENTER);

		int darkTextSize = DensityUtil.spToPx(context,
				16);
		this.darkLabelPaint = new Paint(labelPaint);
		this.darkLabelPaint.setAntiAlias(true);
		this.darkLabelPaint.setColor(blackColor);
		this.darkLabelPaint.setTextSize(darkTextSize);
		this.darkLabelPaint.setTextAlign(Paint.Align.CENTER);

		this.dateLabelPaint = new Paint(labelPaint);
		this.dateLabelPaint.setAntiAlias(true);
		this.dateLabelPaint.setColor(axisColor);
		this.dateLabelPaint.setTextSize(DensityUtil.spToPx(
				context, 13));
		this.dateLabelPaint.setTextAlign(Paint.Align.CENTER);

		this.recordTitlePaint = new Paint(labelPaint);
		this.recordTitlePaint.setAntiAlias(true);
		this.recordTitlePaint.setColor(blackColor);
		this.recordTitlePaint.setTextSize(DensityUtil
				.spToPx(context, 13));
		this.recordTitlePaint
				.setTextAlign(Paint.Align.CENTER);
		this.recordTitlePaint.setTypeface(Typeface.create(
				Typeface.DEFAULT, Typeface.BOLD));

		this.animatedRatios = new ArrayList<Float>();

		this.lowTitleOffset = DensityUtil.dpToPx(context,
				147);
		this.highTitleOffset = DensityUtil.dpToPx(context,
				83);
		this.peakTitleOffset = DensityUtil.dpToPx(context,
				30);
		this.dateOffset = DensityUtil.dpToPx(context, 19);
		this.cornerRadiusX = DensityUtil.dpToPx(context,
				20);
		this.cornerRadiusY = DensityUtil.dpToPx(context,
				20);
		this.barBottomGap = DensityUtil.dpToPx(context, 5);
		this.labelTopOffset = DensityUtil.dpToPx(context,
				20);
		this.dateTextSize = DensityUtil.spToPx(context,
				12);

		// Paint for the popup text.
		textPaint
				.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(DensityUtil.spToPx(
				getContext(), 13));
		textPaint.setStrokeWidth(5);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * One less than the label count, but never below 1.
	 */
	private int getHorizontalGridNum()
	{
		int lnum = labels.size() - 1;// 실제 라인 갯수
		if (lnum < 1)
		{
			lnum = 1;
		}
		return lnum;
	}

	/**
	 * Largest of verticalUnitCount and each value plus one: with 210 and values {40, 250} it
	 * returns 251, so every value's index stays in the y table.
	 */
	private int getVerticalGridlNum()
	{
		int maxValue = this.verticalUnitCount;

		if ((barData != null) && !barData.isEmpty())
		{
			Iterator<ArrayList<Integer>> i = barData
					.iterator();
			while (i.hasNext())
			{
				final Iterator<Integer> j = i.next()
						.iterator();
				while (j.hasNext())
				{
					final int value = j.next();
					if (maxValue < value + 1)
					{
						maxValue = value + 1;
					}
				}
			}
		}

		return maxValue;
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
	}

	/**
	 * Counts onDraw calls, never reset.
	 */
	private int frameCounter = 0;

	@Override
	protected void onDraw(Canvas canvas)
	{

		frameCounter++;

		if (frameCounter > FRAME_DELAY)
		{
			for (int i = 0; i < gridLineCount; i++)
			{

				Path mGraphicPath = new Path();

				// Line i is at topPadding + (int)(H*(i+1)/20), H being height minus topPadding,
				// labelHeight and bottomOffset; with H = 159 the first is 7 px down and the last
				// lands on the chart base.
				mGraphicPath.moveTo(0, topPadding
						+ (int) (1
								* ((getHeight()
										- topPadding
										- labelHeight - bottomOffset)
										* 1d / gridLineCount * (i + 1))));
				mGraphicPath.lineTo(
						labels.size() * (barWidth + barGap + 5),
						topPadding
								+ (int) (1
										* ((getHeight()
												- topPadding
												- labelHeight - bottomOffset)
												* 1d / gridLineCount * (i + 1))));

				// The 5th, 10th and 15th lines mark quarters of the chart height.
				if (i == 4 || i == 9 || i == 14)
				{
					canvas.drawPath(mGraphicPath,
							highlightGridPaint);
				}
				else
				{
					canvas.drawPath(mGraphicPath,
							gridPaint);
				}

			}
			// Top border at topPadding, always drawn strong.
			Path mGraphicPath = new Path();

			mGraphicPath.moveTo(0, topPadding);
			mGraphicPath.lineTo(
					labels.size() * (barWidth + barGap + 5),
					topPadding);

			canvas.drawPath(mGraphicPath, highlightGridPaint);
		}

		// Bars use the 1-based column index; recordLevels has the same length as animatedRatios
		// after setBarValues.
		if ((animatedRatios != null)
				&& !animatedRatios.isEmpty())
		{
			int index = 1;
			for (float ratio : animatedRatios)
			{

				if (recordLevels != null
						&& !recordLevels.isEmpty())
				{
					switch (recordLevels.get(index - 1))
					{

					case 1:

						// Density 1, column 2: left 44+65+25 = 134, right 174-25 = 149; with H =
						// 159 and ratio 0.5 the top is 10+79 = 89, and the bottom sits
						// barBottomGap above the chart base.
						barRect.set(
								barGap * index
										+ barWidth
												* (index - 1)
										+ peakMargin,
								topPadding
										+ (int) ((getHeight()
												- topPadding
												- labelHeight - bottomOffset) * animatedRatios
												.get(index - 1)),
								(barGap + barWidth) * index
										- peakMargin,
								getHeight() - labelHeight
										- bottomOffset
										- barBottomGap);

						// The gradient runs diagonally from the bar's top-left to its bottom-right
						// corner and mirrors outside that span.
						lowPaint
								.setShader(new LinearGradient(
										barGap
												* index
												+ barWidth
												* (index - 1)
												+ peakMargin,
										topPadding
												+ (int) ((getHeight()
														- topPadding
														- labelHeight - bottomOffset) * animatedRatios
														.get(index - 1)),
										(barGap + barWidth)
												* index
												- peakMargin,
										getHeight() - labelHeight
												- bottomOffset
												- barBottomGap,
										context.getResources()
												.getColor(
														R.color.lh_new_low_start),
										context.getResources()
												.getColor(
														R.color.lh_new_low_end),
										Shader.TileMode.MIRROR));

						canvas.drawRoundRect(barRect,
								cornerRadiusX,
								cornerRadiusY, lowPaint);

						break;

					case 2:

						barRect.set(
								barGap * index
										+ barWidth
												* (index - 1)
										+ peakMargin,
								topPadding
										+ (int) ((getHeight()
												- topPadding
												- labelHeight - bottomOffset) * animatedRatios
												.get(index - 1)),
								(barGap + barWidth) * index
										- peakMargin,
								getHeight() - labelHeight
										- bottomOffset
										- barBottomGap);

						highPaint
								.setShader(new LinearGradient(
										barGap
												* index
												+ barWidth
												* (index - 1)
												+ peakMargin,
										topPadding
												+ (int) ((getHeight()
														- topPadding
														- labelHeight - bottomOffset) * animatedRatios
														.get(index - 1)),
										(barGap + barWidth)
												* index
												- peakMargin,
										getHeight() - labelHeight
												- bottomOffset
												- barBottomGap,
										context.getResources()
												.getColor(
														R.color.lh_new_high_start),
										context.getResources()
												.getColor(
														R.color.lh_new_high_end),
										Shader.TileMode.MIRROR));

						canvas.drawRoundRect(barRect,
								cornerRadiusX,
								cornerRadiusY, highPaint);

						break;

					case 3:

						barRect.set(
								barGap * index
										+ barWidth
												* (index - 1)
										+ peakMargin,
								topPadding
										+ (int) ((getHeight()
												- topPadding
												- labelHeight - bottomOffset) * animatedRatios
												.get(index - 1)),
								(barGap + barWidth) * index
										- peakMargin,
								getHeight() - labelHeight
										- bottomOffset
										- barBottomGap);

						peakPaint
								.setShader(new LinearGradient(
										barGap
												* index
												+ barWidth
												* (index - 1)
												+ peakMargin,
										topPadding
												+ (int) ((getHeight()
														- topPadding
														- labelHeight - bottomOffset) * animatedRatios
														.get(index - 1)),
										(barGap + barWidth)
												* index
												- peakMargin,
										getHeight() - labelHeight
												- bottomOffset
												- barBottomGap,
										context.getResources()
												.getColor(
														R.color.lh_new_peak_start),
										context.getResources()
												.getColor(
														R.color.lh_new_peak_end),
										Shader.TileMode.MIRROR));

						canvas.drawRoundRect(barRect,
								cornerRadiusX,
								cornerRadiusY, peakPaint);

						break;

					}
				}
				++index;
			}
		}

		// recordTimes must be at least as long as recordLevels for any column at levels 1 to 3.
		if (recordTimes != null
				&& !recordTimes.isEmpty()
				&& recordLevels != null
				&& !recordLevels.isEmpty())
		{
			int index = 1;
			for (int level : recordLevels)
			{

				switch (level)
				{
				case 0:
					break;

				case 1:

					// Titles are centred on the column, at 147, 83 or 30 dp below topPadding for
					// low, high and peak, so taller levels sit higher.
					canvas.drawText(getResources()
									.getString(
											R.string.record_low),
							barGap
									* (index)
									+ ((index - 1) * barWidth)
									+ (barWidth / 2),
							topPadding + lowTitleOffset,
							recordTitlePaint);

					// The formatted time is drawn 19 dp below its title.
					canvas.drawText(
							LHUtils.sGetDefaultTime(
									context,
									new Date(
											recordTimes.get(index - 1))),
							(barGap * index)
									+ ((index - 1) * barWidth)
									+ (barWidth / 2),
							topPadding + lowTitleOffset
									+ dateOffset,
							dateLabelPaint);

					break;

				case 2:

					canvas.drawText(getResources()
									.getString(
											R.string.record_high),
							barGap
									* (index)
									+ ((index - 1) * barWidth)
									+ (barWidth / 2),
							topPadding + highTitleOffset,
							recordTitlePaint);

					canvas.drawText(
							LHUtils.sGetDefaultTime(
									context,
									new Date(
											recordTimes.get(index - 1))),
							(barGap * index)
									+ ((index - 1) * barWidth)
									+ (barWidth / 2),
							topPadding
									+ highTitleOffset
									+ dateOffset,
							dateLabelPaint);

					break;

				case 3:

					canvas.drawText(getResources()
									.getString(
											R.string.record_peak),
							barGap
									* (index)
									+ ((index - 1) * barWidth)
									+ (barWidth / 2),
							topPadding + peakTitleOffset,
							recordTitlePaint);

					canvas.drawText(
							LHUtils.sGetDefaultTime(
									context,
									new Date(
											recordTimes.get(index - 1))),
							(barGap * index)
									+ ((index - 1) * barWidth)
									+ (barWidth / 2),
							topPadding + peakTitleOffset
									+ dateOffset,
							dateLabelPaint);

					break;

				}
				++index;

			}
		}

		canvas.drawLine(0, getHeight() - bottomPadding,
				labels.size() * (barWidth + barGap + 3),
				getHeight() - bottomPadding, axisPaint);

		if ((labels != null) && !labels.isEmpty())
		{
			int index1 = 1;
			for (String label : labels)
			{
				// Label i is reported while the centre lies in [barGap*i + barWidth*(i+3), that +
				// barWidth]; at density 1, label 1 covers 282–347 px, and the windows are
				// disjoint, so at most one label is reported per draw.
				if ((scrollCenter >= barGap
						* index1
						+ barWidth
								* (index1 + 3))
						&& (scrollCenter <= barGap
								* index1
								+ barWidth
										* (index1 + 3)
								+ barWidth))
				{
					// Called on every draw while the centre stays in the window, with no null
					// check on the listener.
					scrollListener
							.onScrollStayThisDay(label);
				}
				// Month/year caption on the first day of a month, fading near the scroll centre
				if (!(scrollCenter >= barGap
						* index1
						+ barWidth
								* (index1 + 4)
						- labelTopOffset && scrollCenter <= barGap
						* index1
						+ barWidth
								* (index1 + 4)
						+ barWidth))
				{

					// Only day "1" labels get a caption; for label 1 at density 1 it fades for
					// centres 262–326, is hidden for 327–412, and is drawn plain otherwise.
					if (label.split("-")[2]
							.equals("1")
							&& (scrollCenter >= barGap
									* index1
									+ barWidth
											* (index1 + 3)
									- labelTopOffset && scrollCenter <= barGap
									* index1
									+ barWidth
											* (index1 + 3)
									+ barWidth))
					{

						Paint monthPaint = new Paint();
						monthPaint
								.setAntiAlias(true);
						monthPaint
								.setColor(whiteColor);
						monthPaint
								.setTextSize(dateTextSize);
						// Positive deltas fade the caption out and negative ones fade it in: 200
						// with delta 60 gives 140; delta -80 gives 280, clamped to 255;
						// scrollDelta is not cleared, so each redraw in the window applies it
						// again.
						fadeAlpha = fadeAlpha
								- scrollDelta;
						if (fadeAlpha > 255)
							fadeAlpha = 255;
						else if (fadeAlpha < 0)
							fadeAlpha = 0;
						monthPaint
								.setAlpha(fadeAlpha);

						// Caption reads month part, comma, year part.
						String Text = label.split(
								"-")[1]
								+ ", "
								+ label.split(
										"-")[0];
						// monthPaint keeps the default left alignment, so the text starts a ninth
						// of the bar width into the column.
						canvas.drawText(
								Text,
								barGap * index1
										+ (index1 - 1)
												* barWidth
										+ barWidth / 9,
								getHeight() - bottomPadding
										- labelOffset,
								monthPaint);
					}
					else if (label.split("-")[2]
							.equals("1")
							&& !(scrollCenter >= barGap
									* index1
									+ barWidth
											* (index1 + 3)
									- labelTopOffset && scrollCenter <= barGap
									* index1
									+ barWidth
											* (index1 + 3)
									+ barWidth))
					{
						String Text = label
								.split("-")[1]
								+ ", "
								+ label.split(
										"-")[0];
						canvas.drawText(
								Text,
								barGap * index1
										+ (index1 - 1)
												* barWidth
										+ barWidth / 2,
								getHeight() - bottomPadding
										- labelOffset,
								smallLabelPaint);
					}

				}
				// Every label shows its day part centred under its column; each label must split
				// into at least three parts.
				canvas.drawText(
						label.split("-")[2],
						barGap * index1
								+ (index1 - 1)
										* barWidth
								+ barWidth / 2,
						getHeight() - bottomPadding,
						labelPaint);
				++index1;
			}
		}

		// Curves go under the dots, and the popup is drawn last so it covers both.
		drawCurves(canvas);
		drawPoints(canvas);

		if (hasSelection && (selectedPoint != null))
		{
			drawPopup(canvas,
					String.valueOf(selectedPoint.label),
					selectedPoint.toPoint(tempPoint),
					barColors[selectedPoint.index
							% barColors.length]);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec)
	{
		final int paramInt1 = this
				.resolveWidth(widthMeasureSpec);
		measuredHeight = this
				.resolveHeight(heightMeasureSpec);

		// Height is known only here, so points are rebuilt against it.
		updateLayoutData();

		this.setMeasuredDimension(paramInt1,
				measuredHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the press position decides the hit; movement before the release is ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			pressedPoint = findPointAt(
					(int) event.getX(),
					(int) event.getY());
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// A release with no point pressed leaves the current selection as it was.
			if (pressedPoint != null)
			{
				selectedPoint = pressedPoint;
				pressedPoint = null;
				postInvalidate();
			}
		}

		// Returning true claims the whole gesture, needed to receive ACTION_UP.
		return true;
	}

	/**
	 * One dot on the chart, moving from (x, y) toward (targetX, targetY); label and value describe
	 * it, index is its group.
	 */
	class BarPoint
	{

		int x = 0;
		int y = 0;
		int targetX = 0;

		/**
		 * Pixels moved per tick on each axis, 18 dp.
		 */
		int stepSize = DensityUtil.dpToPx(getContext(),
				18);
		int targetY = 0;
		String label = null;
		int value = 0;
		int index = 0;

		BarPoint(int x, int y, int targetX, int targetY,
				Integer value, String label, int index)
		{
			super();

			this.x = x;
			this.y = y;
			this.index = index;
			setTarget(targetX, targetY, value, label,
					index);
		}

		boolean isAtTarget()
		{
			return (x == targetX) && (y == targetY);
		}

		/**
		 * Returns this so a call can retarget a point and hand it back in one expression.
		 */
		BarPoint setTarget(int x, int y, Integer value,
				String label, int index)
		{
			this.targetX = x;
			this.targetY = y;
			this.value = value;
			this.label = label;
			this.index = index;
			return this;
		}

		Point toPoint(Point target)
		{
			target.set(x, y);
			return target;
		}

		/**
		 * Each axis moves separately: from 0 toward 40 with step 18, x becomes 18, then 36, which
		 * is within 18 of 40 and snaps to 40.
		 */
		void step()
		{
			this.x = this.getStep(this.x, this.targetX,
					this.stepSize);
			this.y = this.getStep(this.y, this.targetY,
					this.stepSize);
		}

		// Moves one step toward the target, snapping to it when within a step
		private int getStep(int from, int to, int step)
		{
			if (from < to)
			{
				from += step;
			}
			else if (from > to)
			{
				from -= step;
			}
			if (Math.abs(to - from) < step)
			{
				from = to;
			}
			return from;
		}
	}

	/**
	 * Receives the label string of the column under the scroll centre.
	 */
	public interface DayScrollListener
	{
		void onScrollStayThisDay(String date);
	}

	/**
	 * The scroll centre is the offset plus half of widthPixels. scrollDelta is how far it moved
	 * since the last call. Example: centre 1000, half 960, offset 100 gives a new centre of 1060
	 * and a delta of 60.
	 */
	public void setXPosition(int xPosition)
	{

		// Computed before scrollCenter is replaced, since it needs the previous centre; no redraw
		// is requested, so the new values apply on the next onDraw.
		scrollDelta = metrics.widthPixels / 2
				+ xPosition - scrollCenter;
		scrollCenter = xPosition
				+ metrics.widthPixels / 2;

		MyLogger.d("SCROLL",
				scrollCenter + "/" + scrollDelta);

	}

}
