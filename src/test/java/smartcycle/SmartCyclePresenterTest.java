package smartcycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.LHUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.CalendarDataModel;

/**
 * The cycle prediction: rows handed to the view (start, fertile window, next start, flow days,
 * length, hint) from the cycles, the LH peaks and the averages.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCyclePresenterTest {
    private static final long DAY = 86400000L;
    private final long today = LHUtils.sGetDayLongForDayLong(System.currentTimeMillis());
    private final List<String> rows = new ArrayList<>();
    private final SmartCyclePresenter presenter = new SmartCyclePresenter(new CalendarDataModel(RuntimeEnvironment.getApplication()),
            new SmartCycleView() {
                @Override
                public void addNewCycle(long start, long ferStart, long ferEnd, long next, int flowDay, int length, boolean clear, boolean hint) {
                    rows.add("add " + row(start, ferStart, ferEnd, next) + " " + flowDay + "/" + length + (hint ? " hint" : ""));
                }

                @Override
                public void changeNowCycle(long start, long ferStart, long ferEnd, long next, int flowDay, int length, int index, boolean clear) {
                    rows.add("change " + index + " " + row(start, ferStart, ferEnd, next) + " " + flowDay + "/" + length);
                }
            });

    // days from today of start, fertile window and next start
    private String row(long start, long ferStart, long ferEnd, long next) {
        return (start - today) / DAY + " " + (ferStart - today) / DAY + ".." + (ferEnd - today) / DAY + " " + (next - today) / DAY;
    }

    private JSONArray cycles(int... startAndLength) throws Exception {
        JSONArray cycles = new JSONArray().put(new JSONObject().put("perStartDay", 0).put("perEndDay", 0).put("Duration", 0));
        for (int i = 0; i < startAndLength.length; i += 2) {
            long start = today + startAndLength[i] * DAY;
            cycles.put(new JSONObject().put("perStartDay", start).put("ferStartDay", 0).put("ferEndDay", 0)
                    .put("perEndDay", start + startAndLength[i + 1] * DAY).put("flowDay", 5).put("Duration", startAndLength[i + 1]));
        }
        return cycles;
    }

    private JSONArray peakOn(int day) throws Exception {
        return new JSONArray().put(new JSONObject().put("createTime", 0).put("modifyStatus", 0))
                .put(new JSONObject().put("createTime", today + day * DAY + DAY / 2).put("modifyStatus", 3));
    }

    @Test
    public void theFirstCycleStartsOnTheLastPeriodDate() throws Exception {
        presenter.updateCycle(today, today - 3 * DAY, 5, 28, new JSONArray(), new JSONArray());
        assertEquals("[add -3 7..13 25 5/28]", rows.toString());
    }

    @Test
    public void aCycleIsAddedOnlyOnceThePredictedPeriodIsOver() throws Exception {
        presenter.updateCycle(cycles(-32, 28), new JSONArray(), 4, 28);
        assertEquals("[]", rows.toString());
        presenter.updateCycle(cycles(-33, 28), new JSONArray(), 4, 28);
        assertEquals("[add -5 5..11 23 4/28 hint]", rows.toString());
        rows.clear();
        presenter.updateCycle(cycles(-62, 28), new JSONArray(), 4, 28);
        assertEquals("[add -34 -24..-18 -6 4/28 hint, add -6 4..10 22 4/28 hint]", rows.toString());
    }

    @Test
    public void theNextPeriodFollowsTheLhPeakOrTheMeanCycleLength() throws Exception {
        presenter.refreshSmartCycle(cycles(-62, 30, -32, 30, -2, 30), new JSONArray(), new JSONArray(), 24);
        assertEquals("[change 3 -2 8..14 26 5/28]", rows.toString());
        rows.clear();
        presenter.refreshSmartCycle(cycles(-10, 28), peakOn(-1), new JSONArray(), 28);
        assertEquals("[change 1 -10 -4..2 14 5/24]", rows.toString());
        rows.clear();
        presenter.refreshSmartCycle(cycles(-10, 24), peakOn(-1), new JSONArray(), 28);
        assertEquals("[]", rows.toString());
    }

    @Test
    public void theFertileWindowIsOnlyPredictedUntilAPeakInTheLastCycle() throws Exception {
        assertTrue(presenter.getCycleReportList(cycles(-10, 28), new JSONArray()));
        assertTrue(presenter.getCycleReportList(cycles(-40, 30, -10, 28), peakOn(-25)));
        assertFalse(presenter.getCycleReportList(cycles(-10, 28), peakOn(-1)));
    }
}
