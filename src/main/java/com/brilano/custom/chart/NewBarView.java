/*
 * Draws a horizontally scrolling bar chart with one column per entry in dayRecords, and onMeasure
 * sizes its width from that count. onDraw paints dashed grid lines, a rounded bar for each entry
 * of currentHeights coloured by its markerTypes code, a label and a formatted time for each code,
 * a baseline, and the third dash-separated field of each day string. setXPosition stores a scroll
 * center. onDraw compares it with each column to notify the ScrollDayListener and to fade a month
 * label, so drawing also does the hit testing. animationRunnable moves currentHeights toward
 * targetHeights and redraws.
 */
package com.brilano.custom.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.brilano.lh.R;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import display.DensityUtil;

import java.util.ArrayList;
import java.util.Date;

public class NewBarView extends View {
	private Context context;
	private boolean running = false;

	private ArrayList<String> dayRecords = new ArrayList();
	private ArrayList pendingRecords = new ArrayList();

	/**
	 * Each run moves every current height 0.03 toward its target, snaps it once it is within 0.03,
	 * invalidates, and reposts itself after 20 ms while anything moved. From 0.5 to 0.6 it goes
	 * 0.53, 0.56, then 0.59, which snaps to 0.6 in the same run; one more run finds nothing to
	 * move and stops. currentHeights needs at least as many entries as targetHeights.
	 */
	private Runnable animationRunnable = new Runnable() {
		public void run() {
			boolean needMore = false;
			for (int i = 0; i < targetHeights.size(); i++) {
				if (currentHeights.get(i) < targetHeights.get(i)) {
					currentHeights.set(i, currentHeights.get(i) + 0.03f);
					needMore = true;
				} else if (currentHeights.get(i) > targetHeights.get(i)) {
					currentHeights.set(i, currentHeights.get(i) - 0.03f);
					needMore = true;
				}
				if (Math.abs(targetHeights.get(i) - currentHeights.get(i)) < 0.03f) {
					currentHeights.set(i, targetHeights.get(i));
				}
			}
			if (needMore)
				postDelayed(animationRunnable, 20);
			invalidate();
		}
	};

	private final int itemBackColor, textColor, valueColor, textBackColor, gridLineColor;
	private int scrollCenter;
	private int scrollDelta;
	private DisplayMetrics metrics;
	private Paint baselinePaint, barPaint, barPaintAlt, barPaintPeak, gridPaint;
	private RectF barRect;
	private int topMargin;
	private int columnWidth;

	private final int barInset;
	private final int barWidth;
	private final int axisHeight;
	private final int labelOffset;

	private Paint textPaint, smallTextPaint, gridTextPaint, recordTimePaint, recordLabelPaint;
	private ArrayList<Float> currentHeights;
	private ArrayList<Float> targetHeights;
	private int chartInset;
	private int bottomPadding;
	private ArrayList timestamps;
	private ArrayList<Integer> markerTypes;
	private int gridLineCount;

	private final int lowLabelOffset;
	private final int highLabelOffset;
	private final int peakLabelOffset;
	private final int timeOffset;
	private final int barCornerX;
	private final int barCornerY;
	private final int barBottomGap;
	private final int hitTolerance;
	private final int fadeTextSize;
	private int fadeAlpha;
	private ScrollDayListener scrollDayListener;

	/**
	 * Returns defaultSize for UNSPECIFIED, at most specSize for AT_MOST, and specSize itself for
	 * EXACTLY; a default of 900 with AT_MOST 720 gives 720.
	 */
	private int measureSize(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} 
		return result;
	}

	private int measureHeight(int measureSpec) {
		// Without an exact height the view asks for 222 px, a raw pixel count that is not scaled
		// by density.
		return measureSize(222, measureSpec);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		if(dayRecords != null) {
			// Each day takes columnWidth + barWidth + 3 px; at density 1, ten days give 10 * (65 +
			// 22 + 3) = 900 px.
			result = dayRecords.size() * (columnWidth + barWidth + 3);
			MyLogger.d("SCROLL", "ALL LONG" + result);
		}
		
		return measureSize(result, measureSpec);
	}

	public NewBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.scrollCenter = metrics.widthPixels/2;
		this.itemBackColor = context.getResources().getColor(R.color.item_back);
		this.textColor = context.getResources().getColor(R.color.text_color);
		this.valueColor = context.getResources().getColor(R.color.value_color);
		this.textBackColor = context.getResources().getColor(R.color.text_bk_color);
		this.gridLineColor = context.getResources().getColor(R.color.vline_color);

		this.baselinePaint = new Paint();
		this.baselinePaint.setColor(textBackColor);
		// Copied paints inherit this 80 dp stroke, but it only shows on the baseline drawLine,
		// since the bars are drawn as filled round rects.
		this.baselinePaint.setStrokeWidth(DensityUtil.dpToPx(context, 80));

		this.barPaint = new Paint(baselinePaint);
		this.barPaint.setColor(context.getResources().getColor(R.color.value_fer_color));

		this.barPaintAlt = new Paint(barPaint);
		this.barPaintAlt.setColor(context.getResources().getColor(R.color.value_fer_color_seven));

		this.barPaintPeak = new Paint(barPaintAlt);
		this.barPaintPeak.setColor(context.getResources().getColor(R.color.value_fer_color_three));

		this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.gridPaint.setColor(gridLineColor);
		this.gridPaint.setStyle(Paint.Style.STROKE);
		this.gridPaint.setAntiAlias(true);
		this.gridPaint.setAlpha(90);
		this.gridPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
		// Dash intervals are 1 on, 1 off, 10 on, 10 off, starting 1 px into the pattern.
		this.gridPaint.setPathEffect(new DashPathEffect(new float[] { 1, 1, 10, 10 }, 1));
		
		this.barRect = new RectF();

		this.topMargin = DensityUtil.dpToPx(context, 60);
		this.columnWidth = DensityUtil.dpToPx(context, 65);

		this.barInset = DensityUtil.dpToPx(context, 25);
		this.barWidth = DensityUtil.dpToPx(context, 22);
		this.axisHeight = DensityUtil.dpToPx(context, 40);
		this.labelOffset = DensityUtil.dpToPx(context, 22);

		int textSize = DensityUtil.spToPx(context, 18);

		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(textColor);
		this.textPaint.setTextSize(textSize);
		this.textPaint.setTextAlign(Align.CENTER);

		int smallTextSize = DensityUtil.spToPx(context, 12);

		this.smallTextPaint = new Paint(textPaint);
		this.smallTextPaint.setAntiAlias(true);
		this.smallTextPaint.setColor(textColor);
		this.smallTextPaint.setTextSize(smallTextSize);
		this.smallTextPaint.setTextAlign(Align.CENTER);
		
		int gridTextSize = DensityUtil.spToPx(context, 16);

		this.gridTextPaint = new Paint(textPaint);
		this.gridTextPaint.setAntiAlias(true);
		this.gridTextPaint.setColor(gridLineColor);
		this.gridTextPaint.setTextSize(gridTextSize);
		this.gridTextPaint.setTextAlign(Align.CENTER);
		
		this.recordTimePaint = new Paint(textPaint);
		this.recordTimePaint.setAntiAlias(true);
		this.recordTimePaint.setColor(textColor);
		this.recordTimePaint.setTextSize(DensityUtil.spToPx(context, 13));
		this.recordTimePaint.setTextAlign(Align.CENTER);

		this.recordLabelPaint = new Paint(textPaint);
		this.recordLabelPaint.setAntiAlias(true);
		this.recordLabelPaint.setColor(gridLineColor);
		this.recordLabelPaint.setTextSize(DensityUtil.spToPx(context, 13));
		this.recordLabelPaint.setTextAlign(Align.CENTER);
		this.recordLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

		this.currentHeights = new ArrayList();	

		this.lowLabelOffset = DensityUtil.dpToPx(context, 102);
		this.highLabelOffset = DensityUtil.dpToPx(context, 38);
		this.peakLabelOffset = DensityUtil.dpToPx(context, -25);
		this.timeOffset = DensityUtil.dpToPx(context, 18);
		this.barCornerX = DensityUtil.dpToPx(context, 20);
		this.barCornerY = DensityUtil.dpToPx(context, 20);
		this.barBottomGap = DensityUtil.dpToPx(context, 5);
		this.hitTolerance = DensityUtil.dpToPx(context, 20);
		this.fadeTextSize = DensityUtil.spToPx(context, 12);

		this.fadeAlpha = 0;
	}

	/**
	 * drawCount counts onDraw calls; the grid is painted only from the 33rd call on.
	 */
	private int drawCount=0;
	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Grid lines split the plot height (view height minus topMargin, chartInset and
		// axisHeight) into gridLineCount bands and sit at each band's lower edge. With 300 px and
		// three lines they fall 100, 200 and 300 px below topMargin, and one more line follows at
		// topMargin itself.
		if (++drawCount > 32) {
			//draw static grid
			for (int i = 0; i < gridLineCount; i++) {

				Path path = new Path();
				path.moveTo(0, topMargin + (int) (1.0 * (getHeight() - topMargin - chartInset - axisHeight) / gridLineCount * (i + 1)));
				path.lineTo(dayRecords.size() * (columnWidth + barWidth + 5), topMargin + (int) (1.0 * (getHeight() - topMargin - chartInset - axisHeight) / gridLineCount * (i + 1)));
				canvas.drawPath(path, gridPaint);
			
			}
			Path path = new Path();
			path.moveTo(0, topMargin);
			path.lineTo(dayRecords.size() * (columnWidth + barWidth + 5), topMargin);
			canvas.drawPath(path, gridPaint);
		}
		// index is 1-based: column n starts at barWidth * n + columnWidth * (n - 1), so at density
		// 1 the columns start at 22, 109 and 196 px, a step of 87 px.
		int index = 1;
		if (currentHeights != null && !currentHeights.isEmpty()) {

			for (Float height : currentHeights) {
				//draw dyanamics content

				if (markerTypes == null || markerTypes.isEmpty()) {
					continue;
				}
				// The code at index - 1 picks the fill: 1 uses barPaintPeak, 2 uses barPaintAlt
				// and 3 uses barPaint. Any other code draws no bar but still advances index.
				switch ((int) markerTypes.get(index - 1)) {
				case 1: { //record_low

						// The top is topMargin plus height times the plot height, so a larger
						// height gives a shorter bar; with a 300 px plot, 0.25 puts the top 75 px
						// below topMargin. The bottom sits barBottomGap above the axis area, and
						// the bar is inset by barInset from both column edges.
						barRect.set(barWidth * index + columnWidth * (index - 1) + barInset , 
								topMargin + (int) (1f*(getHeight() - topMargin - chartInset - axisHeight )* height),
								(barWidth + columnWidth) * index - barInset + 0,
								getHeight() - chartInset - axisHeight - barBottomGap);

						canvas.drawRoundRect(barRect, barCornerX , barCornerY, barPaintPeak);	
				} break;

				case 2: { //record_high

						barRect.set(barWidth * index + columnWidth * (index - 1) + barInset , 
								topMargin + (int) (1f*(getHeight() - topMargin - chartInset  - axisHeight  )* height),
								(barWidth + columnWidth) * index - barInset + 0,
								getHeight() - chartInset - axisHeight - barBottomGap);
						canvas.drawRoundRect(barRect, barCornerX , barCornerY, barPaintAlt);

				} break;

				case 3: { //record_peak

						barRect.set(barWidth * index + columnWidth * (index - 1) + barInset , 
								topMargin + (int) (1f*(getHeight() - topMargin - chartInset - axisHeight  )* height),
								(barWidth + columnWidth) * index - barInset + 0,
								getHeight() - chartInset - axisHeight - barBottomGap);

						canvas.drawRoundRect(barRect, barCornerX , barCornerY, barPaint);

				} break;
				}

				index++;
			}
		}

		// draw record labels and time
		if (timestamps != null && !timestamps.isEmpty() && markerTypes != null && !markerTypes.isEmpty()) {
			index = 1;

			for (int type : markerTypes) {
				switch (type) {
				case 1: { // record_low
					canvas.drawText(getResources().getString(R.string.record_low), 
							barWidth * index + columnWidth * (index - 1) + columnWidth / 2,
							topMargin + lowLabelOffset, 
							recordLabelPaint);
					canvas.drawText(LHUtils.sGetDefaultTime(context, new Date((Long) timestamps.get(index - 1))),
							barWidth * index + columnWidth * (index - 1) + columnWidth / 2,
							topMargin + lowLabelOffset + timeOffset, 
							recordTimePaint);
				} break;

				case 2: { // record_high
					canvas.drawText(getResources().getString(R.string.record_high),
							barWidth * index + columnWidth * (index - 1) + columnWidth / 2,
							topMargin + highLabelOffset, 
							recordLabelPaint);
					canvas.drawText(LHUtils.sGetDefaultTime(context, new Date((Long) timestamps.get(index - 1))),
							barWidth * index + columnWidth * (index - 1) + columnWidth / 2,
							topMargin +highLabelOffset+timeOffset, 
							recordTimePaint);
				} break;

				case 3: { // record_peak
					canvas.drawText(getResources().getString(R.string.record_peak),
							barWidth * index + columnWidth * (index - 1) + columnWidth / 2,
							topMargin + peakLabelOffset, 
							recordLabelPaint);
					canvas.drawText(LHUtils.sGetDefaultTime(context, new Date((Long) timestamps.get(index - 1))),
							barWidth * index + columnWidth * (index - 1) + columnWidth / 2,
							topMargin + peakLabelOffset + timeOffset, 
							recordTimePaint);
					
				} break;
				}
				index++;
			}
		}
		// The baseline spans the same width that measureWidth gives and sits bottomPadding above
		// the view's bottom edge.
		canvas.drawLine(0, getHeight() - bottomPadding,
				dayRecords.size() * (columnWidth + barWidth + 3), getHeight() - bottomPadding,
				baselinePaint);

		index = 1;

		// An empty list skips only the day labels and listener calls; the grid, bars and baseline
		// above already read dayRecords and need it non-null.
		if (dayRecords == null || dayRecords.isEmpty())
			return;

		for (String day : dayRecords) {

			// A day's slot starts four columnWidths right of its column start; at density 1 with
			// index 1 it runs from 282 to 347 px. When scrollCenter is inside the slot, the day is
			// reported on every redraw. When scrollCenter is in the next slot, widened by
			// hitTolerance on the left, the empty branch gives this day neither a report nor a
			// month label.
			if (scrollCenter >= barWidth * index + columnWidth * (index + 3) && 
					scrollCenter <= barWidth * index + columnWidth * (index + 3) + columnWidth) {
				if (scrollDayListener != null) scrollDayListener.onScrollStayThisDay(day);
			} 	else if (scrollCenter >= barWidth * index + columnWidth * (index + 4) - hitTolerance && 
					scrollCenter <= barWidth * index + columnWidth * (index + 4) + columnWidth) {

			} else if (day.split("-")[2].equals("1")) {
				// This branch is reached only when the third field is "1" and neither slot above
				// matched. Because the first branch already takes the slot itself, the inner test
				// only catches the hitTolerance strip just left of it. There the second and first
				// fields are drawn with a fading paint near the column's left edge; otherwise they
				// are drawn centred with smallTextPaint.
				if (scrollCenter >= barWidth * index + columnWidth * (index + 3) - hitTolerance && 
						scrollCenter <= barWidth * index + columnWidth * (index + 3) + columnWidth) {

					Paint p = new Paint();
					p.setAntiAlias(true);
					p.setColor(textColor);
					p.setTextSize(fadeTextSize);

					// fadeAlpha persists across draws, falls by each scroll delta and is clamped
					// to 0..255; from 0, a delta of -40 raises it to 40 and a delta of +40 brings
					// it back to 0.
					fadeAlpha = fadeAlpha - scrollDelta;

					if(fadeAlpha > 255) {
						fadeAlpha = 255;
						
					} else if(fadeAlpha < 0) {
						fadeAlpha = 0;
					}
					
					p.setAlpha( fadeAlpha);

					canvas.drawText(day.split("-")[1] + ", " + day.split("-")[0], barWidth * index + columnWidth * (index - 1) + columnWidth / 9, 
							getHeight() - bottomPadding - labelOffset, p);
				} else {
					canvas.drawText(day.split("-")[1] + ", " + day.split("-")[0], 
							barWidth * index + columnWidth * (index - 1)+ columnWidth / 2, 
							getHeight() - bottomPadding - labelOffset, 
							smallTextPaint);
				}
			}

			// The third field of the day string is drawn centred under every column.
			canvas.drawText(day.split("-")[2], 
					barWidth * index + columnWidth * (index - 1) + columnWidth / 2, 
					getHeight() - bottomPadding, 
					textPaint);

			index++;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width depends on the day count, columnWidth and barWidth, so a changed dayRecords
		// needs a new layout pass before the view resizes.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Called from onDraw, so it runs during drawing and can fire again for the same day on every
	 * redraw.
	 */
	public interface ScrollDayListener {
		void onScrollStayThisDay(String day);
	}

	public void setScrollThisDayListener(ScrollDayListener listener) {
		scrollDayListener = listener;
	}

	/**
	 * px is offset by half the display width. scrollDelta is the signed change since the last
	 * call, so the first call yields px itself. Nothing is invalidated here, so the new position
	 * shows on the next draw.
	 */
	public void setXPosition(int px) {
		int newCenter = px+metrics.widthPixels/2;
		scrollDelta = newCenter-scrollCenter;
		scrollCenter = newCenter;
		MyLogger.d("SCROLL", scrollCenter+"/"+scrollDelta);
	}
}
