/*
 * Custom chart view that lays out one column per label. Each column can get a rounded gradient bar
 * for a record type (low, high or peak) with its label and time, and a day number with an
 * occasional sub-label. A curve-and-dot series runs over the same columns, and a tapped dot shows
 * a popup. setLabels stores the labels and builds the column x positions. setValues supplies the
 * bar types, times and animated heights, and setRecords supplies the dot values that updateGrid
 * turns into screen points. setXPosition supplies the outer scroll offset that onDraw compares
 * with each column, and setLabels must run before setRecords so every value index has an x
 * position. Two Runnables animate bar heights and dot positions, reposting at 20 ms per frame
 * until they settle.
 */
package com.brilano.custom.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brilano.lh.R;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import display.DensityUtil;

import java.util.ArrayList;
import java.util.Date;

public class NewBarViewWithLineC extends View {
    /**
     * When true, setLabels widens columnWidth to fit the widest label's text bounds.
     */
    private boolean widthFromLabels = false;

    /**
     * Per-column record type codes, also used as bar height values: 0 draws nothing, 1 uses the
     * low resources, 2 the high and 3 the peak ones in onDraw. Indexed in step with currentHeights
     * and recordTimes.
     */
    private ArrayList<Integer> recordTypes;
    /**
     * Millisecond timestamps passed to Date, one per column; there must be an entry for every
     * column whose type is non-zero.
     */
    private ArrayList<Long> recordTimes;

    private Context context;

    private ArrayList<String> labels = new ArrayList<String>();
    private ArrayList<String> yLabels = new ArrayList<String>();

    /**
     * Target top of each bar as a fraction of the chart height measured down from topOffset: 0 is
     * a full-height bar, 1 an empty one.
     */
    private ArrayList<Float> barHeights;
    /**
     * Moves each current height 0.03 per frame toward its target and snaps it when closer than
     * 0.03. Example: target 0.5 from 1.0 takes 16 steps (0.52 is then snapped to 0.5), about 320
     * ms; one more frame finds nothing to move and stops.
     */
    private Runnable barAnimator = new Runnable() {
        @Override
        public void run() {
            boolean needNewFrame = false;
            // Reads currentHeights by the same index as barHeights; setValues resizes
            // currentHeights to match before posting this.
            for (int i = 0; i < barHeights.size(); i++) {
                if (currentHeights.get(i) < barHeights.get(i)) {
                    currentHeights.set(i, currentHeights.get(i) + 0.03f);
                    needNewFrame = true;
                } else if (currentHeights.get(i) > barHeights.get(i)) {
                    currentHeights.set(i, currentHeights.get(i) - 0.03f);
                    needNewFrame = true;
                }
                // Without this snap, steps of 0.03 would overshoot and swing forever around a
                // target that is not reached exactly, e.g. 0.52 and 0.49 around 0.5.
                if (Math.abs(barHeights.get(i) - currentHeights.get(i)) < 0.03f) {
                    currentHeights.set(i, barHeights.get(i));
                }

            }
            if (needNewFrame) {
                postDelayed(this, 20);
            }
            // Invalidates on the final frame too, so the settled heights get drawn.
            invalidate();
        }
    };
    /**
     * Series colours indexed by group or DataPoint index modulo three; all three entries are the
     * same colour.
     */
    private int[] barColors = {Color.parseColor("#19D2D2"), Color.parseColor("#19D2D2"), Color.parseColor("#19D2D2")};

    /**
     * One list of values per series; each index lines up with a label column, and zero means no
     * point at that column.
     */
    private ArrayList<ArrayList<Integer>> valueGroups;
    /**
     * Screen points built from valueGroups by buildDots; zero values are skipped, so a list index
     * here need not match the column index.
     */
    private ArrayList<ArrayList<DataPoint>> dotGroups = new ArrayList<ArrayList<DataPoint>>();
    /**
     * Dot hit on ACTION_DOWN, promoted to selectedPoint on ACTION_UP.
     */
    private DataPoint pressedPoint;
    /**
     * Dot whose label the popup shows; setRecords clears it when new data arrives.
     */
    private DataPoint selectedPoint;
    /**
     * Popup text per column index; buildDots reads it by column index, so it needs an entry for
     * every column that has a value.
     */
    private ArrayList<String> valueLabels = new ArrayList<String>();
    /**
     * Centre x of each column for dots, filled by buildXPositions from setLabels.
     */
    private ArrayList<Integer> xPositions = new ArrayList<Integer>();
    /**
     * y for each grid step from 0 at the top to N at the bottom, filled by buildYPositions.
     */
    private ArrayList<Integer> yPositions = new ArrayList<Integer>();

    /**
     * Receives the label of the column under the scroll position during onDraw, which calls it
     * directly, so it must be set before a draw where scrollX falls in a column's window.
     */
    private ScrollDayListener scrollListener;

    /**
     * Minimum number of vertical grid steps for the dot series; getVerticalGridlNum raises it to
     * the largest value plus one.
     */
    private int verticalGridNum = 210;
    private final int zeroDp = DensityUtil.dpToPx(getContext(), 0);
    private final int dotRadius = DensityUtil.dpToPx(getContext(), 3);
    /**
     * Only subtracted from the usable dot-grid height in buildYPositions.
     */
    private final int labelTextSize = DensityUtil.spToPx(getContext(), 18);
    private final int constantOne = 1;
    /**
     * Used as the top inset of the dot grid in buildYPositions.
     */
    private int leftPadding = DensityUtil.dpToPx(getContext(), 2);
    private final int bottomPadding = DensityUtil.spToPx(getContext(), 5);
    /**
     * Added horizontally to every dot x in buildXPositions.
     */
    private final int topPadding = DensityUtil.spToPx(getContext(), 22);

    /**
     * Set by onMeasure; buildYPositions uses it, so dot y values computed before the first measure
     * rest on 0.
     */
    private int viewHeight;
    /**
     * setLabels sets this to at least 20dp, or more when a label's descent is deeper; the axis
     * line and day numbers sit this far above the bottom.
     */
    private int labelHeight;
    /**
     * Tallest label text seen by setLabels; it only grows, even across calls with shorter labels.
     */
    private int textHeight;
    /**
     * The popup is drawn only while this public flag is true and a dot has been selected.
     */
    public boolean hasSelection = false;
    /**
     * Reused by onDraw to hand the selected dot's position to drawPopup without a new Point each
     * frame.
     */
    private final Point tmpPoint = new Point();
    private Paint popupPaint = new Paint();
    private final int fixedTextSize = 12;
    /**
     * Lifts both the popup bubble and its text above the dot.
     */
    private final int popupOffset = DensityUtil.dpToPx(getContext(), 5);
    private final int popupPadding = DensityUtil.dpToPx(getContext(), 2);

    /**
     * Moves every DataPoint one step toward its target and reposts every 20 ms while any point is
     * still moving; buildDots restarts it after each rebuild.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean needNewFrame = false;
            for (ArrayList<DataPoint> dotGroup : dotGroups) {
                for (DataPoint dotPoint : dotGroup) {
                    dotPoint.animate();
                    if (!dotPoint.isSettled()) {
                        needNewFrame = true;
                    }
                }
            }
            if (needNewFrame) {
                postDelayed(this, 20);
            }
            invalidate();
        }
    };

    /**
     * 경계선용 그리기
     */
    private int drawCount = 0;
    /**
     * Filled from the Activity's default display in the constructor; its width fixes the scroll
     * origin used by setXPosition.
     */
    private DisplayMetrics metrics;
    //스크롤 위치값
    private int scrollX, scrollDelta;

    private final int colorDeepGray, colorWhite, colorBlue, colorGray, colorBlack;
    //축 그리기 paint
    private Paint axisPaint, peakPaint, highPaint, lowPaint, gridPaint, dashPaint;

    //막대 그리기 변수.
    private RectF barRect;

    //막대기 시작하는 탑 좌표.
    private int topOffset;

    //각 그룹에 따른 그릴 막대기의 정보
    private int columnWidth, peakMargin, columnGap, bottomGap, labelGap;

    //라벨 텍스트 세팅
    private Paint dateTextPaint, subLabelPaint, valueTextPaint;
    private Paint timeTextPaint, recordLabelPaint;

    /**
     * Animated bar top fractions drawn by onDraw; kept across setValues calls so bars move from
     * their previous height.
     */
    private ArrayList<Float> currentHeights;

    /**
     * LOW, HIGH, PEAK
     */
    private final int lowLabelY = DensityUtil.dpToPx(getContext(), 147);
    /**
     * Fixed offsets below topOffset for the high and peak record labels; each record time is drawn
     * timeOffset below its label.
     */
    private final int highLabelY = DensityUtil.dpToPx(getContext(), 83);
    private final int peakLabelY = DensityUtil.dpToPx(getContext(), 30);
    private final int timeOffset = DensityUtil.dpToPx(getContext(), 19);
    /**
     * Corner radii of the rounded bars.
     */
    private final int cornerRx = DensityUtil.dpToPx(getContext(), 20);
    private final int cornerRy = DensityUtil.dpToPx(getContext(), 20);
    /**
     * Gap kept between each bar's bottom and the chart bottom.
     */
    private final int gradientGap = DensityUtil.dpToPx(getContext(), 5);
    /**
     * Widens the scroll windows in onDraw leftward by this amount.
     */
    private final int scrollThreshold = DensityUtil.dpToPx(getContext(), 20);
    private final int scrollTextSize = DensityUtil.spToPx(getContext(), 12);

    /**
     * Returns the first dot, in group then column order, whose square hit box contains the touch;
     * the half-width is columnGap plus half a column, e.g. 22 + 32 = 54 px at density 1. That
     * makes each box 108 px wide against an 87 px column pitch, so adjacent boxes overlap and the
     * earlier column wins. Returns null when there are no dots or none is hit.
     */
    private DataPoint findDotAt(int x, int y) {
        if (dotGroups.isEmpty()) {
            return null;
        }
        int hitArea = columnGap + columnWidth / 2;
        Region region = new Region();

        for (ArrayList<DataPoint> group : dotGroups) {
            for (DataPoint dp : group) {
                int dotX = dp.x;
                int dotY = dp.y;
                region.set(dotX - hitArea, dotY - hitArea,
                        dotX + hitArea, dotY + hitArea);
                if (region.contains(x, y)) {
                    return dp;
                }
            }
        }
        return null;
    }

    /**
     * Draws the tinted popup bitmap as a bubble above the dot, sized to the text bounds plus 12 px
     * and paddings, and centres the text in it. Example at density 1 with 20x10 text at dot
     * (100,200): cy is 195, the bubble spans 85,164 to 115,192 and the text baseline is 178.
     */
    private void drawPopup(Canvas canvas, String text, Point dot, int color) {
        final boolean singleChar = text.length() == 1;
        // Single-character text gets wider side padding, 8dp instead of 5dp.
        final int horizontalPadding = DensityUtil.dpToPx(getContext(), singleChar ? 8 : 5);
        int cx = dot.x;
        int cy = dot.y - DensityUtil.dpToPx(getContext(), 5);

        Rect bounds = new Rect();
        popupPaint.getTextBounds(text, 0, text.length(), bounds);
        Rect popupRect = new Rect(cx - bounds.width() / 2 - horizontalPadding, cy
                - bounds.height() - 12 - popupPadding * 2 - popupOffset,
                cx + bounds.width() / 2 + horizontalPadding,
                cy + popupPadding - popupOffset);

        // The resource must be a bitmap drawable for this cast to succeed.
        BitmapDrawable draw =
                (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.popup_white
                );
        // MULTIPLY tints the white bitmap toward the series colour.
        draw.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        draw.setBounds(popupRect);
        draw.draw(canvas);
        canvas.drawText(text, cx, cy - 12 - popupOffset, popupPaint);
    }

    /**
     * MeasureSpec resolution: EXACTLY takes the spec size, AT_MOST caps the preferred size at it,
     * and UNSPECIFIED keeps the preferred size.
     */
    private int resolveDimension(int spec, int preferred) {
        int result, specSize;
        result = preferred;
        specSize = View.MeasureSpec.getSize(spec);
        switch (View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(preferred, specSize);
        }
        return result;
    }

    private int measureHeight(int heightSpec) {
        int result = 0;
        // Preferred height is 222 raw pixels, not scaled by density.
        result = resolveDimension(heightSpec, 222);
        return result;
    }

    private int measureWidth(int widthSpec) {
        int result = 0;
        if (this.labels != null) {
            // Preferred width is one column pitch plus 3 px per label; e.g. seven labels at
            // density 1 give 7 × (65 + 22 + 3) = 630 px.
            result = this.labels.size() * (columnWidth + columnGap + 3);
            MyLogger.d("SCROLL", "ALL LONG" + result);
        }
        return resolveDimension(widthSpec, result);
    }

    /**
     * Recomputes y steps and dot positions from the grid count of the current values; runs from
     * onMeasure and setRecords and relies on viewHeight and xPositions already being set.
     */
    private void updateGrid() {
        int vertGridlNum = getVerticalGridlNum();
        buildYPositions(vertGridlNum);
        buildDots(vertGridlNum);
    }

    private void buildDots(int vertGridNum) {
        dotGroups.clear();
        if (valueGroups != null && !valueGroups.isEmpty()) {
            if (dotGroups.size() == 0) {
                for (int i = 0; i < valueGroups.size(); i++) {
                    dotGroups.add(new ArrayList<DataPoint>());
                }
            }
            for (int i = 0; i < valueGroups.size(); i++) {
                // dotGroups was cleared above, so this is 0 and each non-zero value is appended as
                // a new point already at its target.
                int lastIndex = dotGroups.get(i).isEmpty() ? 0 : dotGroups.get(i).size();
                for (int j = 0; j < valueGroups.get(i).size(); j++) {
                    // Zero values leave no point, which is what lets curves break across long
                    // gaps.
                    if (valueGroups.get(i).get(j) == 0) {
                        continue;
                    }
                    // Requires xPositions and valueLabels to have an entry for column j.
                    int setX = xPositions.get(j);
                    // Index vertGridNum - value puts larger values higher: a value equal to the
                    // grid count lands at the top step. With 210 steps, value 105 uses
                    // yPositions[105], half way down. Values must be non-negative or the index
                    // runs past the end of yPositions.
                    int setY = yPositions.get(vertGridNum - valueGroups.get(i).get(j));
                    if (j > lastIndex - 1) {
                        dotGroups.get(i).add(new DataPoint(setX, setY, setX, setY,
                                valueGroups.get(i).get(j), valueLabels.get(j), i));
                    } else {
                        dotGroups.get(i).set(j, dotGroups.get(i).get(j).update(
                                setX, setY, valueGroups.get(i).get(j), valueLabels.get(j), i));
                    }
                }
            }
        }

        // Restarts the dot animation so any point not at its target gets moved.
        removeCallbacks(scrollRunnable);
        post(scrollRunnable);
    }

    /**
     * Returns verticalGridNum or, if larger, the maximum value plus one, so every value maps to a
     * valid y index; e.g. a maximum of 300 with the default 210 gives 301.
     */
    private int getVerticalGridlNum() {
        int num = verticalGridNum;
        if (valueGroups != null && !valueGroups.isEmpty()) {
            for (ArrayList<Integer> group : valueGroups)
                for (Integer val : group) {
                    if (num < val + 1) {
                        num = val + 1;
                    }
                }
        }
        return num;
    }

    /**
     * Returns labels.size() - 1 but never less than 1, so at least two x positions are built;
     * seven labels give 6, hence seven positions.
     */
    private int getHorizontalGridNum() {
        int num = labels.size() - 1;
        return num >= 1 ? num : 1;
    }

    /**
     * Column i centre is i column pitches plus half a column plus topPadding.
     */
    private void buildXPositions(int horizontalGridNum) {
        xPositions.clear();
        for (int i = 0; i < horizontalGridNum + 1; i++) {
            xPositions.add(columnGap * i + columnWidth * i + columnWidth / 2 + topPadding);
        }
    }

    /**
     * Splits the usable height (view height minus the top inset, label text, padding and label
     * height) into vertGridlNum equal steps down from the top inset; integer division truncates
     * each y.
     */
    private void buildYPositions(int vertGridlNum) {
        yPositions.clear();
        for (int i = 0; i < vertGridlNum + 1; i++) {
            yPositions.add(leftPadding
                    + (viewHeight - leftPadding - textHeight - bottomPadding - labelTextSize - labelHeight)
                    * i / vertGridlNum);
        }
    }

    /**
     * Stores the column labels and measures each with dateTextPaint to grow textHeight and
     * labelHeight (and columnWidth when widthFromLabels is on), then builds xPositions. Every
     * label must be non-null, and onDraw later splits each on '-' and reads its third field.
     */
    public void setLabels(ArrayList<String> labels, ArrayList yLabels) {
        this.labels = labels;
        this.yLabels = yLabels;

        final Rect bounds = new Rect();
        labelHeight = DensityUtil.dpToPx(getContext(), 20);

        for (String label : this.labels) {
            dateTextPaint.getTextBounds(label, 0, label.length(), bounds);

            if (textHeight < bounds.height()) {
                textHeight = bounds.height();
            }
            if (widthFromLabels && columnWidth < bounds.width()) {
                columnWidth = bounds.width();
            }
            if (labelHeight < Math.abs(bounds.bottom)) {
                labelHeight = Math.abs(bounds.bottom);
            }
        }

        // setMinimumWidth requests a new layout, so onMeasure recomputes the width from the new
        // label count.
        this.setMinimumWidth(2);
        this.postInvalidate();

        // Dots pick up these x positions on the next updateGrid.
        buildXPositions(getHorizontalGridNum());
    }

    /**
     * The same list supplies both the type codes and the bar heights, each height fraction being 1
     * - value / maxValue. With maxValue 3, type 3 gives 0 (full height), type 2 about 0.33 and
     * type 1 about 0.67 (one third tall).
     */
    public void setValues(ArrayList<Integer> values, ArrayList<Long> recordTimes, int maxValue) {
        this.barHeights = new ArrayList<Float>();
        this.recordTimes = new ArrayList<Long>();
        ArrayList<Float> buildData = new ArrayList<Float>();
        this.recordTimes = recordTimes;
        this.recordTypes = values;

        // A zero maximum is treated as 1 so the division below is defined.
        if (maxValue == 0) {
            maxValue = 1;
        }
        for (Integer val : values) {
            barHeights.add(1 - (float) val / (float) maxValue);
        }
        // Existing heights are kept so bars animate from where they were; new entries start at 1.0
        // (no visible height) and extras are dropped from the end.
        if (currentHeights.isEmpty() || currentHeights.size() < barHeights.size()) {
            int pad = barHeights.size() - currentHeights.size();
            for (int i = 0; i < pad; i++) {
                currentHeights.add(1.0f);
            }
        } else if (currentHeights.size() > barHeights.size()) {
            int removeSize = currentHeights.size() - barHeights.size();
            for (int i = 0; i < removeSize; i++) {
                currentHeights.remove(currentHeights.size() - 1);
            }
        }
        this.setMinimumWidth(2);
        // Removing first keeps a single animator chain running after repeated calls.
        removeCallbacks(barAnimator);
        post(barAnimator);
    }

    /**
     * Replaces the dot values and their popup labels, drops the current selection and rebuilds the
     * grid; the labels are read by column index, so they must cover every column that has a value.
     */
    public void setRecords(ArrayList<ArrayList<Integer>> values, ArrayList<String> labels) {
        selectedPoint = null;
        this.valueGroups = values;
        this.valueLabels = labels;

        updateGrid();
        // setMinimumWidth also requests a layout, so onMeasure reruns updateGrid with the measured
        // height.
        this.setMinimumWidth(0);

        postInvalidate();
    }

    /**
     * The context must be an Activity, because it is cast to read the default display's metrics.
     * Paints and column sizes are fixed here in density-scaled pixels; e.g. at density 1 a column
     * is 65 px wide with a 22 px gap.
     */
    public NewBarViewWithLineC(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.drawCount = 0;
        this.context = context;
        this.metrics = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(this.metrics);
        // The scroll origin is half the display width, matching what setXPosition adds to each
        // offset.
        this.scrollX = metrics.widthPixels / 2;
        this.colorDeepGray = context.getResources().getColor(R.color.lh_new_main_deep_gray);
        this.colorWhite = context.getResources().getColor(R.color.White);
        this.colorBlue = context.getResources().getColor(R.color.lh_new_main_blue);
        this.colorGray = context.getResources().getColor(R.color.lh_new_main_deep_gray);
        this.colorBlack = context.getResources().getColor(R.color.black);
        this.axisPaint = new Paint();
        this.axisPaint.setColor(colorGray);
        // The 80dp axis stroke is centred on the axis line drawn in onDraw.
        this.axisPaint.setStrokeWidth(DensityUtil.dpToPx(context, 80));
        this.peakPaint = new Paint();
        this.peakPaint.setStrokeWidth(DensityUtil.dpToPx(context, 80));
        this.highPaint = new Paint();
        this.highPaint.setStrokeWidth(DensityUtil.dpToPx(context, 80));
        this.lowPaint = new Paint();
        this.lowPaint.setStrokeWidth(DensityUtil.dpToPx(context, 80));
        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setColor(colorBlack);
        this.gridPaint.setStyle(Style.STROKE);
        this.gridPaint.setAntiAlias(true);
        this.gridPaint.setAlpha(20);
        this.gridPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        // Dash intervals alternate 1 px on, 1 off, 10 on, 10 off.
        this.gridPaint.setPathEffect(new DashPathEffect(new float[]{1, 1, 10, 10}, 1));
        // Copy of the faint grid paint with a higher alpha, used for the emphasised lines.
        this.dashPaint = new Paint(this.gridPaint);
        this.dashPaint.setAlpha(50);


        this.barRect = new RectF();
        this.topOffset = DensityUtil.dpToPx(context, 10);
        this.columnWidth = DensityUtil.dpToPx(context, 65);
        // Inset on each side of a bar inside its column, leaving a 65 - 2 × 25 = 15dp wide bar.
        this.peakMargin = DensityUtil.dpToPx(context, 25);
        this.columnGap = DensityUtil.dpToPx(context, 22);
        // Space reserved below the chart area, on top of textHeight.
        this.bottomGap = DensityUtil.dpToPx(context, 40);
        this.labelGap = DensityUtil.dpToPx(context, 22);
        int dateTextSize = DensityUtil.spToPx(context, 18);
        this.dateTextPaint = new Paint();
        this.dateTextPaint.setAntiAlias(true);
        this.dateTextPaint.setColor(colorWhite);
        this.dateTextPaint.setTextSize(dateTextSize);
        this.dateTextPaint.setTextAlign(Align.CENTER);

        int subLabelSize = DensityUtil.spToPx(context, 12);
        this.subLabelPaint = new Paint(this.dateTextPaint);
        this.subLabelPaint.setAntiAlias(true);
        this.subLabelPaint.setColor(colorWhite);
        this.subLabelPaint.setTextSize(subLabelSize);
        this.subLabelPaint.setTextAlign(Align.CENTER);

        int valueTextSize = DensityUtil.spToPx(context, 16);
        this.valueTextPaint = new Paint(this.dateTextPaint);
        this.valueTextPaint.setAntiAlias(true);
        this.valueTextPaint.setColor(colorBlack);
        this.valueTextPaint.setTextSize(valueTextSize);
        this.valueTextPaint.setTextAlign(Align.CENTER);

        //글자 컬러설정
        this.timeTextPaint = new Paint(this.dateTextPaint);
        this.timeTextPaint.setAntiAlias(true);
        this.timeTextPaint.setColor(colorGray);
        this.timeTextPaint.setTextSize(DensityUtil.spToPx(context, 13));
        this.timeTextPaint.setTextAlign(Align.CENTER);


        this.recordLabelPaint = new Paint(this.dateTextPaint);
        this.recordLabelPaint.setAntiAlias(true);
        this.recordLabelPaint.setColor(colorBlack);
        this.recordLabelPaint.setTextSize(DensityUtil.spToPx(context, 13));
        this.recordLabelPaint.setTextAlign(Align.CENTER);
        recordLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        this.currentHeights = new ArrayList<Float>();
        // Fade level of the scroll sub-label, carried from one frame to the next.
        this.alpha = 0;
        this.gridCount = 20;
        popupPaint.setAntiAlias(true);
        popupPaint.setColor(Color.WHITE);
        popupPaint.setTextSize(DensityUtil.spToPx(getContext(), 13));
        popupPaint.setStrokeWidth(5);
        popupPaint.setTextAlign(Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    private int alpha;
    private int gridCount;

    @Override
    protected void onDraw(Canvas canvas) {
        // Grid lines are drawn only from the third draw onward; drawCount is never reset after the
        // constructor.
        drawCount++;
        if (drawCount > 2) {
            // Chart height H = height - topOffset - textHeight - bottomGap is split into 20 bands,
            // and line i sits at topOffset + H × (i + 1) / 20, so the last line is at the chart
            // bottom. Lines i = 4, 9 and 14 (the quarter marks) use the stronger dashPaint.
            for (int i = 0; i < gridCount; i += 1) {
                Path path = new Path();
                path.moveTo(0, topOffset + (int) (((getHeight() - this.topOffset - textHeight - bottomGap) * 1.0 / (gridCount)) * (i + 1)));
                path.lineTo(labels.size() * (columnWidth + columnGap + 5), topOffset + (int) (((getHeight() - this.topOffset - textHeight - bottomGap) * 1.0 / (gridCount)) * (i + 1)));
                if (i == 4 || i == 9 || i == 14) {
                    canvas.drawPath(path, this.dashPaint);
                } else {
                    canvas.drawPath(path, this.gridPaint);
                }
            }
            // An extra dashed line marks the chart top at topOffset.
            Path path = new Path();
            path.moveTo(0, topOffset);
            path.lineTo(labels.size() * (columnWidth + columnGap + 5), topOffset);
            canvas.drawPath(path, this.dashPaint);

        }
        // Columns are numbered from 1; recordTypes must hold an entry for every current height,
        // which setValues keeps true.
        if (currentHeights != null && !currentHeights.isEmpty()) {
            int count = 1;
            for (float val : currentHeights) {
                if (recordTypes != null && !recordTypes.isEmpty()) {
                    int type = recordTypes.get(count - 1);
                    switch (type) {
                        case 0:
                            break;
                        case 1:
                            // The bar spans its column inset by peakMargin on both sides; its top
                            // is topOffset + H × the current fraction and its bottom sits
                            // gradientGap above the chart bottom. The gradient runs diagonally
                            // across the same rectangle, so it is rebuilt each frame as the height
                            // animates.
                            barRect.set(columnGap * count + columnWidth * (count - 1) + peakMargin, topOffset + (int) ((getHeight() - topOffset - textHeight - bottomGap) * (currentHeights.get(count - 1))),
                                    (columnWidth + columnGap) * count - peakMargin, getHeight() - textHeight - bottomGap - gradientGap);
                            lowPaint.setShader(new LinearGradient(columnGap * count + columnWidth * (count - 1) + peakMargin, topOffset + (int) ((getHeight() - topOffset - textHeight - bottomGap) * (currentHeights.get(count - 1)))
                                    , (columnWidth + columnGap) * count - peakMargin, getHeight() - textHeight - bottomGap - gradientGap, context.getResources().getColor(R.color.lh_new_low_start), context.getResources().getColor(R.color.lh_new_low_end), Shader.TileMode.MIRROR));
                            canvas.drawRoundRect(barRect, cornerRx, cornerRy, lowPaint);
                            break;
                        case 2:
                            barRect.set(columnGap * count + columnWidth * (count - 1) + peakMargin, topOffset + (int) ((getHeight() - topOffset - textHeight - bottomGap) * (currentHeights.get(count - 1))),
                                    (columnWidth + columnGap) * count - peakMargin, getHeight() - textHeight - bottomGap - gradientGap);
                            highPaint.setShader(new LinearGradient(columnGap * count + columnWidth * (count - 1) + peakMargin, topOffset + (int) ((getHeight() - topOffset - textHeight - bottomGap) * (currentHeights.get(count - 1)))
                                    , (columnWidth + columnGap) * count - peakMargin, getHeight() - textHeight - bottomGap - gradientGap, context.getResources().getColor(R.color.lh_new_high_start), context.getResources().getColor(R.color.lh_new_high_end), Shader.TileMode.MIRROR));
                            canvas.drawRoundRect(barRect, cornerRx, cornerRy, highPaint);
                            break;
                        case 3:
                            barRect.set(columnGap * count + columnWidth * (count - 1) + peakMargin, topOffset + (int) ((getHeight() - topOffset - textHeight - bottomGap) * (currentHeights.get(count - 1))),
                                    (columnWidth + columnGap) * count - peakMargin, getHeight() - textHeight - bottomGap - gradientGap);
                            peakPaint.setShader(new LinearGradient(columnGap * count + columnWidth * (count - 1) + peakMargin, topOffset + (int) ((getHeight() - topOffset - textHeight - bottomGap) * (currentHeights.get(count - 1)))
                                    , (columnWidth + columnGap) * count - peakMargin, getHeight() - textHeight - bottomGap - gradientGap, context.getResources().getColor(R.color.lh_new_peak_start), context.getResources().getColor(R.color.lh_new_peak_end), Shader.TileMode.MIRROR));
                            canvas.drawRoundRect(barRect, cornerRx, cornerRy, peakPaint);
                            break;
                    }

                }
                count++;
            }
        }

        // Record labels sit at a fixed height per type rather than on the bar top, centred in the
        // column, with the time timeOffset below.
        if (recordTimes != null && !recordTimes.isEmpty() && recordTypes != null && !recordTypes.isEmpty()) {
            int count = 1;

            for (int type : recordTypes) {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        //peak, high, low가 어디있는지에 대한 좌표.
                        //first draw text
                        canvas.drawText(getResources().getString(R.string.record_low), columnGap * count + columnWidth * (count - 1) + columnWidth / 2, topOffset + lowLabelY, this.recordLabelPaint);
                        canvas.drawText(LHUtils.sGetDefaultTime(context, new Date(recordTimes.get(count - 1))), columnGap * count + columnWidth * (count - 1) + columnWidth / 2, topOffset + lowLabelY + timeOffset, this.timeTextPaint);
                        break;
                    case 2:
                        canvas.drawText(getResources().getString(R.string.record_high), columnGap * count + columnWidth * (count - 1) + columnWidth / 2, topOffset + highLabelY, this.recordLabelPaint);
                        canvas.drawText(LHUtils.sGetDefaultTime(context, new Date(recordTimes.get(count - 1))), columnGap * count + columnWidth * (count - 1) + columnWidth / 2, topOffset + highLabelY + timeOffset, this.timeTextPaint);
                        break;
                    case 3:
                        canvas.drawText(getResources().getString(R.string.record_peak), columnGap * count + columnWidth * (count - 1) + columnWidth / 2, topOffset + peakLabelY, this.recordLabelPaint);
                        canvas.drawText(LHUtils.sGetDefaultTime(context, new Date(recordTimes.get(count - 1))), columnGap * count + columnWidth * (count - 1) + columnWidth / 2, topOffset + peakLabelY + timeOffset, this.timeTextPaint);
                        break;
                }
                count++;
            }
        }
        // Axis line across every column, labelHeight above the bottom.
        canvas.drawLine(0, getHeight() - labelHeight, labels.size() * (columnWidth + columnGap + 3), getHeight() - labelHeight, axisPaint);
        /**
         *
         * DATE
         */
        if (labels != null && !labels.isEmpty()) {
            // For each column, the report window runs from pitch × count + three columns to one
            // column further. Example at density 1: count 1 gives 87 + 195 = 282 to 347, so a
            // scrollX of 300 reports the first label.
            int count = 1;
            for (String date : labels) {
                if (scrollX >= (columnWidth + columnGap) * count + (columnWidth) * 3
                        && scrollX <= (columnWidth + columnGap) * count + (columnWidth) * 3 + columnWidth) {
                    scrollListener.onScrollStayThisDay(date);
                }
                // The sub-label is hidden while scrollX is in the window one column further right,
                // widened leftward by scrollThreshold.
                if (!(scrollX >= (columnWidth + columnGap) * count + (columnWidth) * 4 - scrollThreshold && scrollX <= (columnWidth + columnGap) * count + (columnWidth) * 4 + columnWidth)) {
                    // Labels need at least three '-'-separated fields; only a column whose third
                    // field is exactly "1" gets a sub-label, written as the second field, a comma
                    // and the first field.
                    if (date.split("-")[2].equals("1")) {
                        // Near the report window the sub-label is drawn fading, near the left edge
                        // of the column.
                        if ((scrollX >= (columnWidth + columnGap) * count + (columnWidth) * 3 - scrollThreshold && scrollX <= (columnWidth + columnGap) * count + (columnWidth) * 3 + columnWidth)) {
                            Paint scrollPaint = new Paint();
                            scrollPaint.setAntiAlias(true);
                            scrollPaint.setColor(colorWhite);
                            scrollPaint.setTextSize(scrollTextSize);
                            // Each draw here subtracts the latest scrollDelta, so moving toward
                            // smaller offsets brightens the sub-label and larger offsets dim it,
                            // clamped to 0..255. Example: alpha 0 with delta -30 gives 30, and a
                            // redraw with no new scroll adds another 30.
                            alpha = alpha - scrollDelta;
                            if (alpha > 255) {
                                alpha = 255;
                            } else if (alpha < 0) {
                                alpha = 0;
                            }
                            scrollPaint.setAlpha(alpha);
                            canvas.drawText(date.split("-")[1] + ", " + date.split("-")[0], columnGap * count + (columnWidth) * (count - 1) + columnWidth / 9, getHeight() - labelHeight - labelGap, scrollPaint);
                        } else {
                            canvas.drawText(date.split("-")[1] + ", " + date.split("-")[0], columnGap * count + (columnWidth) * (count - 1) + columnWidth / 2, getHeight() - labelHeight - labelGap, subLabelPaint);
                        }

                    }
                }

                // The third field is drawn as the day number, centred in the column on the axis
                // line.
                canvas.drawText(date.split("-")[2], columnGap * count + (columnWidth) * (count - 1) + columnWidth / 2, getHeight() - labelHeight, this.dateTextPaint);
                count++;
            }

        }

        // Curves go first so dots sit on top of them, and the popup is drawn last.
        drawCurves(canvas);
        drawDots(canvas);
        if (hasSelection && selectedPoint != null) {
            String popupValue = String.valueOf(selectedPoint.label);
            Point popupPoint = selectedPoint.copyTo(tmpPoint);
            // Popup colour follows the dot's series index.
            drawPopup(canvas, popupValue, popupPoint, barColors[selectedPoint.index % barColors.length]);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is stored before updateGrid so buildYPositions uses the measured height.
        int measureWidth = measureWidth(widthMeasureSpec);
        this.viewHeight = measureHeight(heightMeasureSpec);
        updateGrid();
        setMeasuredDimension(measureWidth, this.viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A dot hit at ACTION_DOWN is selected when the finger lifts, wherever the lift happens;
        // moves are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedPoint = findDotAt((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP && pressedPoint != null) {
            selectedPoint = pressedPoint;
            pressedPoint = null;
            postInvalidate();
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture's later events
        // coming to this view.
        return true;
    }

    public void setScrollThisDayListener(ScrollDayListener scrollThisDayListener) {
        this.scrollListener = scrollThisDayListener;
    }

    /**
     * Callback for the label of the column under the scroll position; it can fire on every redraw
     * while the position stays in that column.
     */
    public interface ScrollDayListener {
        public void onScrollStayThisDay(String thisDay);

    }

    private void drawDots(Canvas canvas) {
        Paint dotFill = new Paint();
        dotFill.setAntiAlias(true);
        // dotStroke is copied before dotFill gets its colour, so it carries only anti-aliasing;
        // its default fill style makes each circle solid in the series colour.
        Paint dotStroke = new Paint(dotFill);
        dotFill.setColor(Color.parseColor("#19D2D2"));
        if (dotGroups == null || dotGroups.isEmpty()) {
            return;
        }
        for (int i = 0; i < dotGroups.size(); i++) {
            dotStroke.setColor(barColors[i % barColors.length]);
            for (DataPoint dp : dotGroups.get(i)) {
                canvas.drawCircle(dp.x, dp.y, dotRadius, dotStroke);
            }
        }

    }

    /**
     * Joins consecutive points in each series with a cubic whose control points sit at the
     * horizontal midpoint, at the start and end heights, giving flat S-shaped links.
     */
    private void drawCurves(Canvas canvas) {
        final Paint curvePaint = new Paint();
        curvePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
        curvePaint.setStyle(Style.STROKE);
        curvePaint.setAntiAlias(true);
        // One Path accumulates segments, and each drawPath call draws everything added since the
        // last reset.
        Path curve = new Path();
        curve.reset();

        for (int i = 0; i < dotGroups.size(); i++) {
            curvePaint.setColor(barColors[i % barColors.length]);

            for (int j = 0; j < dotGroups.get(i).size() - 1; j++) {
                curve.moveTo(dotGroups.get(i).get(j).x, dotGroups.get(i).get(j).y);
                curve.cubicTo(dotGroups.get(i).get(j).x + (dotGroups.get(i).get(j + 1).x - dotGroups.get(i).get(j).x) / 2.0f, dotGroups.get(i).get(j).y, dotGroups.get(i).get(j).x + (dotGroups.get(i).get(j + 1).x - dotGroups.get(i).get(j).x) / 2.0f, dotGroups.get(i).get(j + 1).y, dotGroups.get(i).get(j + 1).x, dotGroups.get(i).get(j + 1).y);
                // Points more than seven column pitches apart (seven or more skipped zero values)
                // are not joined, because the path is cleared and that segment dropped. At density
                // 1 a pitch of 87 px allows a gap of up to 609 px.
                if (dotGroups.get(i).get(j + 1).x <= dotGroups.get(i).get(j).x + ((columnWidth + columnGap) * 7)) {
                    canvas.drawPath(curve, curvePaint);
                } else {
                    curve.reset();
                }
            }
        }
    }

    /**
     * One drawable point: x and y are its current position, targetX and targetY where animate
     * moves it, value and label its data, and index its series for colour.
     */
    class DataPoint {
        int x;
        int y;
        int targetX;
        int targetY;
        final int step = DensityUtil.dpToPx(getContext(), 18);
        int value;
        String label;
        int index;

        /**
         * Steps src by step toward dest and snaps once the rest is shorter than a step; e.g. 0
         * toward 40 with step 18 gives 18, then 40, since 36 is within a step. A target closer
         * than one step is reached in one call.
         */
        private int approach(int src, int dest, int step) {
            if (src < dest) {
                src += step;
            } else if (src > dest) {
                src -= step;
            }
            int delta = Math.abs(dest - src);
            return delta < step ? dest : src;
        }

        boolean isSettled() {
            return x == targetX && y == targetY;
        }

        /**
         * Sets the target and data but not the current position, so later animate calls glide the
         * point from where it is.
         */
        DataPoint update(int targetX, int targetY, Integer value, String label, int index) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.value = value;
            this.label = label;
            this.index = index;
            return this;
        }

        /**
         * Writes the current position into the given Point and returns that same Point.
         */
        Point copyTo(Point point) {
            point.set(x, y);
            return point;
        }

        void animate() {
            x = approach(x, targetX, step);
            y = approach(y, targetY, step);
        }

        /**
         * Starts at the given position; buildDots passes the target as the start, so new points
         * appear in place.
         */
        DataPoint(int x, int y, int targetX, int targetY, Integer value, String label, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
            update(targetX, targetY, value, label, index);
        }
    }

    /**
     * Sets the minimum grid step count, which applies on the next updateGrid from setRecords or a
     * measure pass.
     */
    public void setVerticalUnm(int setVerticalUnm) {
        this.verticalGridNum = setVerticalUnm;
    }

    /**
     * The scroll position is the caller's offset plus half the display width, and scrollDelta is
     * the change since the last call, used to fade the sub-label. Example: with width 1080, an
     * offset moving from 100 to 130 sets scrollX from 640 to 670 and a delta of 30. Nothing is
     * invalidated here, so the next draw picks it up.
     */
    public void setXPosition(int x) {
        int half = metrics.widthPixels / 2;
        scrollDelta = half + x - scrollX;
        scrollX = half + x;
        MyLogger.d("SCROLL", scrollX + "/" + this.scrollDelta);
    }
}
