/*
 * Shows one row per month, from the start month (or the current month when startDate is null)
 * through December of the controller's max year, as a title, weekday initials and a 6-by-7 grid of
 * day cells. A cell's background comes from mDayColors and its small second line from mDayData,
 * both keyed as yyyymmdd. The constructor fills mDayColors in order, so later marks overwrite
 * earlier ones: fertile windows of the entries after the first, then predicted cycles every
 * cycleDays days from the last entry's perEndDay (predicted periods skip days up to lastDataDay),
 * then recorded periods. Tapping a day passes year, 1-based month and day to the controller.
 */
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the calendar list view library's month adapter (com.andexert.calendarlistview, not
 * served by any registry). Each row is one month: a title, the weekday initials and a 7-column
 * grid of day cells. A cell's background tells its cycle state: recorded period (from the cycle
 * rows), predicted period (cycles of the given length after the last recorded start, past the last
 * day with tests or notes), fertile window (ferStartDay..ferEndDay of the earlier cycles) and
 * predicted fertile window (the last cycle's when it is to be shown, and those of the predicted
 * cycles). A second line marks the day's data: test level (low/high/peak dot), BBT, other notes,
 * intercourse and pregnancy.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthHolder> {

    public static final int COLOR_PERIOD = 0xFFE57373;
    public static final int COLOR_PREDICTED_PERIOD = 0xFFF8BBD0;
    public static final int COLOR_FERTILE = 0xFF4FC3F7;
    public static final int COLOR_PREDICTED_FERTILE = 0xFFD4F0FC;
    private static final int[] REPORT_COLORS = {Color.TRANSPARENT, 0xFF9E9E9E, 0xFFFB8C00, 0xFFD81B60};
    private static final long DAY = 86400000L;

    private final Context mContext;
    private final DatePickerController mController;
    private final int mStartYear, mStartMonth;
    private final Map<Integer, Integer> mDayColors = new HashMap<>();
    private final Map<Integer, JSONObject> mDayData = new HashMap<>();
    private final SimpleDateFormat mTitleFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    public SimpleMonthAdapter(Context context, DatePickerController controller, int[] startDate,
                              JSONArray cycles, JSONObject dayData, int cycleDays, int flowDays,
                              boolean showFirstFertility, long lastDataDay) {
        mContext = context;
        mController = controller;
        Calendar now = Calendar.getInstance();
        mStartYear = startDate != null ? startDate[0] : now.get(Calendar.YEAR);
        mStartMonth = startDate != null ? startDate[1] : now.get(Calendar.MONTH) + 1;
        markCycles(cycles, cycleDays, flowDays, showFirstFertility, lastDataDay);
        Iterator<String> keys = dayData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject day = dayData.optJSONObject(key);
            if (day != null) {
                mDayData.put(dayKey(dayOf(Long.parseLong(key))), day);
            }
        }
    }

    private void markCycles(JSONArray cycles, int cycleDays, int flowDays, boolean showFirstFertility,
                            long lastDataDay) {
        Calendar end = Calendar.getInstance();
        end.set(mController.getMaxYear(), Calendar.DECEMBER, 31, 23, 59, 59);
        int lastDataKey = lastDataDay > 0 ? dayKey(dayOf(lastDataDay)) : 0;
        try {
            int last = cycles.length() - 1;
            // fertile windows first: a period day drawn later wins over them
            for (int i = 1; i <= last; i++) {
                JSONObject cycle = new JSONObject(cycles.get(i).toString());
                long ferStart = cycle.getLong("ferStartDay");
                int ferDays = (int) Math.round((cycle.getLong("ferEndDay") - ferStart) / (double) DAY) + 1;
                if (i < last) {
                    mark(ferStart, ferDays, COLOR_FERTILE, 0);
                } else if (showFirstFertility) {
                    mark(ferStart, ferDays, COLOR_PREDICTED_FERTILE, 0);
                }
            }
            if (last >= 1 && cycleDays > 0) {
                long start = new JSONObject(cycles.get(last).toString()).getLong("perEndDay");
                while (start <= end.getTimeInMillis()) {
                    long next = start + cycleDays * DAY;
                    mark(next - 18 * DAY, 7, COLOR_PREDICTED_FERTILE, 0);
                    mark(start, flowDays, COLOR_PREDICTED_PERIOD, lastDataKey);
                    start = next;
                }
            }
            for (int i = 1; i <= last; i++) {
                JSONObject cycle = new JSONObject(cycles.get(i).toString());
                mark(cycle.getLong("perStartDay"), cycle.getInt("flowDay"), COLOR_PERIOD, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the days from the day of startMillis on; days up to afterKey (a day key, 0 for none)
     * are left as they are.
     */
    private void mark(long startMillis, int days, int color, int afterKey) {
        Calendar day = dayOf(startMillis);
        for (int i = 0; i < days; i++) {
            int key = dayKey(day);
            if (key > afterKey) {
                mDayColors.put(key, color);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The day a stored time falls on; noon is taken so that a midnight moved by a DST offset
     * stays on its day.
     */
    private static Calendar dayOf(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis + DAY / 2);
        return day;
    }

    private static int dayKey(Calendar day) {
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getItemCount() {
        return Math.max(1, (mController.getMaxYear() - mStartYear) * 12 + (12 - mStartMonth) + 1);
    }

    @NonNull
    @Override
    public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthHolder(mContext);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mStartYear, mStartMonth - 1 + position, 1);
        final int year = month.get(Calendar.YEAR);
        final int monthNumber = month.get(Calendar.MONTH) + 1;
        holder.title.setText(mTitleFormat.format(month.getTime()));
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int todayKey = dayKey(Calendar.getInstance());
        for (int i = 0; i < holder.cells.length; i++) {
            TextView cell = holder.cells[i];
            final int dayNumber = i - offset + 1;
            if (dayNumber < 1 || dayNumber > daysInMonth) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            int key = year * 10000 + monthNumber * 100 + dayNumber;
            cell.setVisibility(View.VISIBLE);
            cell.setText(dayText(dayNumber, mDayData.get(key)));
            cell.setTypeface(key == todayKey ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            Integer color = mDayColors.get(key);
            cell.setBackgroundColor(color == null ? Color.WHITE : color);
            cell.setOnClickListener(v -> mController.onDayOfMonthSelected(year, monthNumber, dayNumber));
        }
    }

    private CharSequence dayText(int dayNumber, JSONObject data) {
        SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(dayNumber)).append('\n');
        if (data != null) {
            int level = data.optInt("report");
            if (level > 0 && level < REPORT_COLORS.length) {
                text.append("\u25CF", new ForegroundColorSpan(REPORT_COLORS[level]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (data.optBoolean("bbt")) text.append("T");
            if (data.optBoolean("more")) text.append("\u270E");
            if (data.optBoolean("intercourse")) text.append("\u2665");
            if (data.optJSONArray("pregnancy") != null) text.append("\u271A");
        }
        text.setSpan(new RelativeSizeSpan(0.7f), String.valueOf(dayNumber).length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView[] cells = new TextView[42];

        MonthHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout month = (LinearLayout) itemView;
            month.setOrientation(LinearLayout.VERTICAL);
            month.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            float density = context.getResources().getDisplayMetrics().density;
            title = new TextView(context);
            title.setTextSize(16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            title.setPadding((int) (16 * density), (int) (12 * density), 0, (int) (8 * density));
            month.addView(title);
            // the weekday initials, from the locale's first day of the week as the grid counts
            LinearLayout weekdays = new LinearLayout(context);
            month.addView(weekdays);
            int firstDay = Calendar.getInstance().getFirstDayOfWeek();
            for (int col = 0; col < 7; col++) {
                TextView weekday = new TextView(context);
                weekday.setGravity(Gravity.CENTER);
                weekday.setTextColor(Color.DKGRAY);
                weekday.setText(DateUtils.getDayOfWeekString((firstDay - 1 + col) % 7 + 1, DateUtils.LENGTH_SHORTEST));
                weekdays.addView(weekday, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            for (int row = 0; row < 6; row++) {
                LinearLayout week = new LinearLayout(context);
                month.addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (48 * density)));
                for (int col = 0; col < 7; col++) {
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextColor(Color.BLACK);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(1, 1, 1, 1);
                    week.addView(cell, params);
                    cells[row * 7 + col] = cell;
                }
            }
        }
    }

    /**
     * A picked range of days.
     */
    public static class SelectedDays<K> {
        private final K first, last;

        public SelectedDays(K first, K last) {
            this.first = first;
            this.last = last;
        }

        public K getFirst() {
            return first;
        }

        public K getLast() {
            return last;
        }
    }

    /**
     * One day; month counts from 1.
     */
    public static class CalendarDay {
        private final int year, month, day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public String toString() {
            return year + "-" + month + "-" + day;
        }
    }
}
