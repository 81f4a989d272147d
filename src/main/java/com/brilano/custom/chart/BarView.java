/*
 * A horizontally laid-out bar chart View with one bar and one day label per entry in labels. The
 * animation runnable moves barHeights toward targetHeights, and onDraw paints from those heights,
 * the flag lists and focusPosition. onDraw adds dashed grid lines once it has run more than 32
 * times, then a thick baseline strip with day numbers, month numbers above day "1" labels, and a
 * bitmap marker for highlighted labels. setXPosition moves the focus x coordinate, and the label
 * whose bar slot contains it is drawn with todayTextPaint. barHeights, barFlagsA and barFlagsB are
 * indexed together, so they need at least as many entries as there are bars drawn.
 */
package com.brilano.custom.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.brilano.util.ImageBuilder;
import com.brilano.lh.R;
import com.brilano.util.MyLogger;

import java.util.ArrayList;

import display.DensityUtil;

public class BarView
extends View
{
    private int gridLineCount;
    private boolean enabled = true;
    /**
     * Each label is split on "-" and parts [1] and [2] are drawn, so any label with fewer than
     * three parts throws during onDraw.
     */
    private ArrayList<String> labels = new ArrayList();
    /**
     * Compared with labels by equals; each match gets the marker bitmap unless that label is
     * focused.
     */
    private ArrayList<String> highlightedLabels = new ArrayList();
    /**
     * Each value is a fraction of the plot height measured down from topMargin, so 0 draws a
     * full-height bar and 1 draws none.
     */
    private ArrayList<Float> barHeights;
    private ArrayList<Float> targetHeights;
    /**
     * The flag pair picks each bar's paint in onDraw.
     */
    private ArrayList<Boolean> barFlagsA;
    private ArrayList<Boolean> barFlagsB;
    private int focusPosition;
    /**
     * Subtracted from the view height, together with bottomMargin, to find the bottom edge of the
     * bars and grid.
     */
    private int bottomInset;
    private Runnable animationRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Set when any bar moved in this pass, so the runnable reposts itself only while
            // animation is still in progress.
            boolean bl = false;
            // The loop runs over targetHeights, so barHeights must have at least that many
            // entries. Each step moves a bar by 0.03, then snaps it once it is within 0.03: 0.10
            // toward 0.20 goes 0.13, 0.16, 0.19, and is then snapped to 0.20 in the same pass.
            for (int i = 0; i < BarView.this.targetHeights.size(); i++) {
                if (BarView.this.barHeights.get(i).floatValue() < BarView.this.targetHeights.get(i).floatValue())
                {
                    BarView.this.barHeights.set(i, Float.valueOf(0.03F + BarView.this.barHeights.get(i).floatValue()));
                    bl = true;
                }
                else if (BarView.this.barHeights.get(i).floatValue() > BarView.this.targetHeights.get(i).floatValue())
                {
                    BarView.this.barHeights.set(i, Float.valueOf(BarView.this.barHeights.get(i).floatValue() - 0.03F));
                    bl = true;
                }
                if (Math.abs(BarView.this.targetHeights.get(i).floatValue() - BarView.this.barHeights.get(i).floatValue()) < 0.03F) {
                    BarView.this.barHeights.set(i, BarView.this.targetHeights.get(i));
                }
            }
            if (bl) {
                // About 20 ms per frame; the pass after all bars reach their targets leaves bl
                // false and ends the loop after one last invalidate.
                BarView.this.postDelayed(this, 20L);
            }
            BarView.this.invalidate();
        }
    };
    private final int itemBackColor;
    private final int textColor;
    private final int valueColor;
    private final int textBackColor;
    private final int vLineColor;
    private Paint barPaint;
    private Paint valuePaint;
    private Paint selectedValuePaint;
    private Paint futurePaint;
    private Paint selectedFuturePaint;
    private Paint baselinePaint;
    private Paint gridPaint;
    private Rect barRect;
    private int topMargin;
    private final int bottomMargin;
    private int barSpacing;
    private final int gap;
    private final int barWidth;
    private Paint labelPaint;
    private Paint valueTextPaint;
    private Paint todayTextPaint;
    private final int labelOffset;
    /**
     * Counts every onDraw call; grid lines appear only from the 33rd call on.
     */
    private int drawCount = 0;
    /**
     * The baseline strip and day labels sit this far above the bottom of the view.
     */
    private int baselineOffset;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private int measureHeight(int measureSpec)
    {
        // With no size constraint the height falls back to 222 px.
        return measureSize(measureSpec, 222);
    }

    private int measureWidth(int measureSpec)
    {
        int i = 0;
        if (this.labels != null)
        {
            // The desired width gives each label a pitch of barSpacing + barWidth + 3 px, so 30
            // labels at density 1 need 30 × 37 = 1110 px.
            i = this.labels.size() * (this.barSpacing + this.barWidth + 3);
            MyLogger.d("SCROLL", "ALL LONG" + i);
        }
        return measureSize(measureSpec, i);
    }

    public BarView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);

        ((Activity) paramContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This is an x coordinate compared with bar positions in onDraw. It starts at half the
        // display width in pixels.
        focusPosition = displayMetrics.widthPixels / 2;

        this.itemBackColor = paramContext.getResources().getColor(R.color.item_back);
        this.textColor = paramContext.getResources().getColor(R.color.text_color);
        this.valueColor = paramContext.getResources().getColor(R.color.value_color);
        this.textBackColor = paramContext.getResources().getColor(R.color.text_bk_color);
        this.vLineColor = paramContext.getResources().getColor(R.color.vline_color);

        this.barPaint = new Paint();
        this.barPaint.setAntiAlias(true);
        this.barPaint.setColor(this.itemBackColor);
        this.valuePaint = new Paint(this.barPaint);
        this.valuePaint.setColor(this.valueColor);
        this.selectedValuePaint = new Paint(this.valuePaint);
        this.selectedValuePaint.setColor(this.valueColor);
        this.selectedValuePaint.setAlpha(128);
        this.futurePaint = new Paint(this.barPaint);
        this.futurePaint.setColor(paramContext.getResources().getColor(R.color.value_fer_color));
        this.selectedFuturePaint = new Paint(this.futurePaint);
        this.selectedFuturePaint.setColor(paramContext.getResources().getColor(R.color.value_fer_color));
        this.selectedFuturePaint.setAlpha(128);
        this.baselinePaint = new Paint();
        this.baselinePaint.setColor(this.textBackColor);

        // The baseline is drawn as a single line with a 45 dp stroke, which makes it a wide band
        // centred on its y coordinate.
        this.baselinePaint.setStrokeWidth(DensityUtil.dpToPx(paramContext, 45.0F));
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        this.gridPaint = new Paint(1);
        this.gridPaint.setColor(this.vLineColor);

        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setAntiAlias(true);
        this.gridPaint.setAlpha(90);
        this.gridPaint.setStrokeWidth(DensityUtil.dpToPx(paramContext, 1.0F));
        // The dash intervals alternate 1 px on, 1 px off, 10 px on and 10 px off, starting one
        // pixel into the pattern.
        this.gridPaint.setPathEffect(new DashPathEffect(new float[] { 1.0F, 1.0F, 10.0F, 10.0F }, 1.0F));
        this.barRect = new Rect();
        this.topMargin = DensityUtil.dpToPx(paramContext, 110.0F);
        int i = DensityUtil.spToPx(paramContext, 12.0F);
        this.barSpacing = DensityUtil.dpToPx(paramContext, 12.0F);
        this.gap = DensityUtil.dpToPx(paramContext, 12.0F);
        this.barWidth = DensityUtil.dpToPx(paramContext, 22.0F);
        this.bottomMargin = DensityUtil.dpToPx(paramContext, 20.0F);
        this.labelOffset = DensityUtil.dpToPx(paramContext, 15.0F);
        this.labelPaint = new Paint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setColor(this.textColor);
        this.labelPaint.setTextSize(i);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        int j = DensityUtil.spToPx(paramContext, 12.0F);
        this.valueTextPaint = new Paint(this.labelPaint);
        this.valueTextPaint.setAntiAlias(true);
        this.valueTextPaint.setColor(this.textColor);
        this.valueTextPaint.setTextSize(j);
        this.valueTextPaint.setTextAlign(Paint.Align.CENTER);
        int k = DensityUtil.spToPx(paramContext, 14.0F);
        this.todayTextPaint = new Paint(this.labelPaint);
        this.todayTextPaint.setAntiAlias(true);
        this.todayTextPaint.setColor(this.vLineColor);
        this.todayTextPaint.setTextSize(k);
        this.todayTextPaint.setTextAlign(Paint.Align.CENTER);
        this.barHeights = new ArrayList();
    }

    @Override
    public void draw(Canvas paramCanvas)
    {
        super.draw(paramCanvas);
    }

    @Override
    protected void onDraw(Canvas paramCanvas)
    {
        int k;

        if (++this.drawCount > 32)
        {
            for (k = 0; k < this.gridLineCount; k++)
            {
                Path gridLine = new Path();
                // Line k sits (k + 1) / gridLineCount of the way down the plot area, so with a 300
                // px plot and three lines they land at 100, 200 and 300 px below topMargin; the
                // last one meets the bar bottoms.
                gridLine.moveTo(0.0F, this.topMargin + (int)(1.0D * (getHeight() - this.topMargin - this.bottomInset - this.bottomMargin) / this.gridLineCount * (k + 1)));
                gridLine.lineTo(this.labels.size() * (this.barSpacing + this.barWidth + 5), this.topMargin + (int)(1.0D * (getHeight() - this.topMargin - this.bottomInset - this.bottomMargin) / this.gridLineCount * (k + 1)));
                paramCanvas.drawPath(gridLine, gridPaint);
            }
            Path topLine = new Path();
            topLine.moveTo(0.0F, this.topMargin);
            // Grid lines use a pitch of +5 per label, while measureWidth and the baseline use +3.
            topLine.lineTo(this.labels.size() * (this.barSpacing + this.barWidth + 5), this.topMargin);
            paramCanvas.drawPath(topLine, this.gridPaint);
        }

        int i = 1;

        if ((this.barHeights != null) && (!this.barHeights.isEmpty()))
        {
            for (Float f : barHeights) {
                // Both flags set gives the half-alpha future paint; flag A set or flag B clear
                // gives the full future paint; only A clear with B set gives the half-alpha value
                // paint.
                if ((barFlagsB.get(i - 1).booleanValue()) && (barFlagsA.get(i - 1).booleanValue())) {
                    // Bar i, counting from 1, spans x from barWidth·i + barSpacing·(i−1) to
                    // (barWidth + barSpacing)·i, so it is barSpacing wide; at density 1, bar 1
                    // covers 22–34 and bar 2 covers 56–68. The top is topMargin plus the plot
                    // height times the stored fraction.
                    barRect.set(barWidth * i + barSpacing * (i - 1), topMargin + (int) ((getHeight() - topMargin - bottomInset - bottomMargin) * barHeights.get(i - 1).floatValue()), (barWidth + barSpacing) * i, getHeight() - bottomInset - bottomMargin);
                    paramCanvas.drawRect(this.barRect, this.selectedFuturePaint);
                } else if ((barFlagsA.get(i - 1).booleanValue()) || (!barFlagsB.get(i - 1).booleanValue())) {
                    barRect.set(barWidth * i + barSpacing * (i - 1), topMargin + (int) ((getHeight() - topMargin - bottomInset - bottomMargin) * barHeights.get(i - 1).floatValue()), (barWidth + barSpacing) * i, getHeight() - bottomInset - bottomMargin);
                    paramCanvas.drawRect(barRect, futurePaint);
                } else {
                    barRect.set(barWidth * i + barSpacing * (i - 1), topMargin + (int) ((getHeight() - topMargin - bottomInset - bottomMargin) * barHeights.get(i - 1).floatValue()), (barWidth + barSpacing) * i, getHeight() - bottomInset - bottomMargin);
                    paramCanvas.drawRect(barRect, selectedValuePaint);
                }
                i++;
            }
        }
        k = getHeight();
        int m = this.baselineOffset;
        paramCanvas.drawLine(0, k - m, this.labels.size() * (this.barSpacing + this.barWidth + 3), k - m, baselinePaint);


        if ((this.labels != null) && (!this.labels.isEmpty()))
        {
            int labelIndex = 1;
            for (String label : labels)
            {
                // A label is in focus when focusPosition falls inside its bar's x span. Only
                // unfocused labels get the marker bitmap and the month text.
                if (focusPosition < (barWidth * labelIndex + barSpacing * (labelIndex - 1)) || focusPosition > (barWidth * labelIndex + barSpacing * (labelIndex - 1)) + barSpacing) {
                    String day = label.split("-")[2];
                    // The x coordinate is the centre of the bar, and labelPaint centres the text
                    // on it.
                    paramCanvas.drawText(day, barWidth * labelIndex + barSpacing * (labelIndex - 1) + barSpacing / 2, getHeight() - baselineOffset, labelPaint);

                    for (String highlighted : highlightedLabels)
                        if (highlighted.equals(label))
                        {
                            Bitmap b = ImageBuilder.getBitmapFromVector(getContext(), R.drawable.report_chart_today_layout);
                            // Here x works out to the bar's left edge minus barSpacing/3, and y
                            // sits about 2⅙ baseline offsets above the bottom. The bitmap is built
                            // anew on each draw for every match.
                            paramCanvas.drawBitmap(b, barWidth * labelIndex + barSpacing * (labelIndex - 2) + (barSpacing / 3) * 2, getHeight() - baselineOffset*2 - baselineOffset / 6, null);
                            break;
                        }

                    // Only the exact string "1" matches, so a zero-padded day like "01" gets no
                    // month label.
                    if (label.split("-")[2].equals("1")) {
                        String month = label.split("-")[1];
                        paramCanvas.drawText(month, barWidth * labelIndex + barSpacing * (labelIndex - 1) + barSpacing / 2, topMargin - labelOffset, labelPaint);
                    }
                }
                else {
                    String day = label.split("-")[2];
                    // todayTextPaint uses the grid line colour at 14 sp, so the focused day stands
                    // out from the 12 sp labels.
                    paramCanvas.drawText(day, barWidth * labelIndex + barSpacing * (labelIndex - 1) + barSpacing / 2, getHeight() - baselineOffset, todayTextPaint);
                    // The focused label is drawn with the today text paint.
                }
                labelIndex++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureSize(int measureSpec, int size)
    {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int specMode = View.MeasureSpec.getMode(measureSpec);
        // EXACTLY takes the spec size, AT_MOST caps the desired size at the spec size, and
        // UNSPECIFIED keeps the desired size unchanged.
        if (specMode != View.MeasureSpec.AT_MOST)
        {
            if (specMode == View.MeasureSpec.EXACTLY) {
                size = specSize;
            }
        }
        else
        {
            size = Math.min(size, specSize);
        }
        return size;
    }

    public void setScrollThisDayListener(DayScrollListener paramDayScrollListener)
    {
    }

    public void setXPosition(int scrollX)
    {
        // The scroll offset plus half the display width, in the same units as the bar x
        // positions.
        this.focusPosition = (scrollX + displayMetrics.widthPixels / 2);
        MyLogger.d("SCROLL", this.focusPosition + "/");
    }

    public abstract interface DayScrollListener
    {
    }
}
