package smartcycle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilano.lh.newlh.item.CalendarCycleItem;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

import model.CalendarDataModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Predicts the cycles from the periodCycle rows and the LH test reports. Row 0 of each array is a
 * dummy. A cycle row holds its period start, the fertile window (18 to 12 days before the next
 * period), the predicted next period start (perEndDay), the flow days and the cycle length in
 * days. Results go to the view as whole rows: addNewCycle appends one, changeNowCycle rewrites
 * one.
 */
public class SmartCyclePresenter {
    private static final long DAY = 86400000L;
    // The LH peak comes about a day before ovulation, and the period 14 days after ovulation.
    private static final int PEAK_TO_PERIOD_DAYS = 15;

    private CalendarDataModel host;
    private SmartCycleView view;

    public SmartCyclePresenter(CalendarDataModel host, SmartCycleView view) {
        this.host = host;
        this.view = view;
    }

    /**
     * Brings the cycles up to today. With no cycle yet, the first one starts on lastCycleStart and
     * lasts avgCycle days, avgPeriod of them flow days.
     */
    public void updateCycle(long today, long lastCycleStart, int avgPeriod, int avgCycle,
                            JSONArray report, JSONArray dataNote) throws Exception {
        JSONArray cycles = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        if (cycles.length() < 2) {
            appendCycle(lastCycleStart, avgCycle, avgPeriod, false);
            cycles = LHJsonTools.getJsonObjFromSDFile("periodCycle");
        }
        rollCycles(today, cycles, avgPeriod, avgCycle);
    }

    public void updateCycle(JSONArray cycles, JSONArray report, int avgPeriod, int avgCycle) {
        rollCycles(LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()), cycles, avgPeriod, avgCycle);
    }

    /**
     * Sets the next period of the last cycle: 15 days after its first LH peak, or else after the
     * predicted cycle length. The fertile window moves with it.
     */
    public void refreshSmartCycle(JSONArray cycles, JSONArray report, JSONArray notes, int avgCycle) throws JSONException {
        if (cycles.length() < 2) {
            return;
        }
        List<CalendarCycleItem> items = toItems(cycles);
        int index = items.size() - 1;
        CalendarCycleItem last = items.get(index);
        long start = last.getPerStartDay();
        int length = getPredictedCycleLength(items, avgCycle);
        long peakDay = getPeakDay(start, report);
        if (peakDay != 0) {
            length = (int) ((peakDay - start + DAY / 2) / DAY) + PEAK_TO_PERIOD_DAYS;
        }
        long next = start + length * DAY;
        if (next != last.getPerEndDay()) {
            view.changeNowCycle(start, next - 18 * DAY, next - 12 * DAY, next, last.getFlowDay(), length, index, true);
        }
    }

    /**
     * The cycle length to expect: the mean of avgCycle and the lengths of the finished cycles (all
     * rows but the dummy and the last).
     */
    public int getPredictedCycleLength(List<CalendarCycleItem> cycles, int avgCycle) {
        int total = avgCycle;
        int count = 1;
        for (int i = 1; i < cycles.size() - 1; i++) {
            total += cycles.get(i).getDuration();
            count++;
        }
        return Math.round((float) total / count);
    }

    /**
     * True once a cycle is recorded: from it the next cycle's fertile window is predicted and
     * shown, whether or not an LH peak is reported in it.
     */
    public boolean getCycleReportList(JSONArray cycles, JSONArray report) {
        return cycles.length() > 1;
    }

    /**
     * Once the predicted period after the last cycle is over and no new cycle is recorded, the
     * next cycle is added from the predicted start, until the last cycle holds today. Each added
     * cycle marks the hint that a new cycle has started.
     */
    private void rollCycles(long today, JSONArray cycles, int avgPeriod, int avgCycle) {
        if (cycles.length() < 2) {
            return;
        }
        List<CalendarCycleItem> items = toItems(cycles);
        int length = getPredictedCycleLength(items, avgCycle);
        CalendarCycleItem last = items.get(items.size() - 1);
        long next = last.getPerEndDay();
        int flowDay = last.getFlowDay();
        // a cached length of 0 (no average set) predicts no next start
        while (length > 0 && today >= next + flowDay * DAY) {
            appendCycle(next, length, avgPeriod, true);
            next += length * DAY;
            flowDay = avgPeriod;
        }
    }

    private void appendCycle(long start, int length, int flowDay, boolean markHint) {
        long next = start + length * DAY;
        view.addNewCycle(start, next - 18 * DAY, next - 12 * DAY, next, flowDay, length, true, markHint);
    }

    // Day of the first peak (modifyStatus 3) reported since start, or 0.
    private long getPeakDay(long start, JSONArray report) throws JSONException {
        for (int i = 1; i < report.length(); i++) {
            JSONObject item = report.getJSONObject(i);
            if (item.getInt("modifyStatus") == 3 && item.getLong("createTime") >= start) {
                return LHUtils.sGetDayLongForDayLong(item.getLong("createTime"));
            }
        }
        return 0;
    }

    private List<CalendarCycleItem> toItems(JSONArray cycles) {
        return new Gson().fromJson(cycles.toString(), new TypeToken<List<CalendarCycleItem>>() {
        }.getType());
    }
}
