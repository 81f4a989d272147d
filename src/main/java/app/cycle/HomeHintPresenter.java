/*
 * Turns stored day records and a cycle anchor into home-screen hints shown on a MainHomeView. The
 * anchor JSON holds cycle boundaries as millisecond timestamps (perStartDay, perEndDay,
 * ferStartDay, ferEndDay) and counts such as flowDay and Duration. The fertility and period
 * methods compare these with curDate, turn each difference into whole days by integer division by
 * 86400000, and call one view setter per branch. Hint rotation state is kept in CacheTools:
 * ensureHintOrder saves a shuffled card order, and showHintAfterPeak reads that order and saves
 * the card position and the latest 3-day count. A missing JSON key reaches the caller as a
 * JSONException.
 */
package app.cycle;

import android.content.Context;

import com.brilano.lh.newlh.home.innerFragment.MainHomeView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;

import model.CalendarDataModel;
import hint.HintCatalog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeHintPresenter {
    /**
     * Log tag taken from the runtime class's simple name, used by showNoMeasureHint.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Supplies the Context for the CacheTools writes in showHintAfterPeak.
     */
    private CalendarDataModel host;
    private MainHomeView homeView;

    public HomeHintPresenter(CalendarDataModel host, MainHomeView homeView){
        this.homeView = homeView;
        this.host = host;
    }

    // Check whether the given day has any recorded data
    public boolean hasDayData(JSONArray modelDataList, long date) throws JSONException {
        // Becomes true only when a matching entry has a non-empty list field; the early returns
        // cover bbt, note, intercourse and period.
        boolean result = false;
        int iteration = modelDataList.length();
        // Scans from the end, so the list is expected in ascending date order; every entry that
        // shares the target date is checked.
        for (int i = iteration - 1; i >= 0; i--) {
            if (modelDataList.getJSONObject(i).getLong("date") == date) {
                // A bbt of "0" together with an empty note counts as nothing recorded for these
                // two fields.
                if (!modelDataList.getJSONObject(i).getString("bbt").equals("0") ||
                        !modelDataList.getJSONObject(i).getString("note").equals("")) {
                    return true;
                } else {
                    String value;
                    // Each of these fields holds a JSON array as text, and one non-empty array is
                    // enough to mark the day; values that LHUtils.isJSONValid rejects are never
                    // parsed.
                    ArrayList<String> jsonArrayTemp = new ArrayList<>();
                    jsonArrayTemp.add("blood_color");
                    jsonArrayTemp.add("blood_clot");
                    jsonArrayTemp.add("ovu_symptoms");
                    jsonArrayTemp.add("cervical_mucus");
                    jsonArrayTemp.add("mood");
                    jsonArrayTemp.add("symptom");
                    jsonArrayTemp.add("medicine");
                    jsonArrayTemp.add("diet");
                    jsonArrayTemp.add("vaginal");
                    jsonArrayTemp.add("pregnancy");
                    jsonArrayTemp.add("bbt_source");
                    jsonArrayTemp.add("pregnancy_img");
                    for (String s : jsonArrayTemp) {
                        value = modelDataList.getJSONObject(i).getString(s);
                        if (!value.equals("") && LHUtils.isJSONValid(value)) {
                            if (new JSONArray(value).length() > 0) {
                                result = true;
                                // Leaves only the field loop; the intercourse and period check
                                // below still runs for this entry.
                                break;
                            }
                        }
                    }
                }

                // Runs whether or not a list field matched, so intercourse or a positive period
                // value returns true straight away.
                if (modelDataList.getJSONObject(i).getBoolean("intercourse")
                        || modelDataList.getJSONObject(i).getInt("period") > 0) {
                    return true;
                }
            } else {
                // Later dates are skipped, and the first earlier date ends the scan because
                // nothing before it can match in a sorted list.
                if (modelDataList.getJSONObject(i).getLong("date") < date) {
                    break;
                }
            }
        }
        return result;
    }

    // Get most recent day data status and saved time
    public long[] getRecentStatus(JSONArray modelDataList, long curDate, long changeSaveDelayTime) throws JSONException {
        // status, saveTime
        long[] recentDayDataStatusInfo = new long[2];
        // Index 0 is the status and index 1 the save time; both stay 0 when no entry qualifies.
        // The remove below changes the caller's array in place, dropping its first element before
        // the last one is read.
        recentDayDataStatusInfo[0] = 0;
        recentDayDataStatusInfo[1] = 0;
        // Remove the first element from the list
        modelDataList.remove(0);
        // Check list length
        if (modelDataList.length() != 0) {
            // Get most recently data
            JSONObject recentDayData = modelDataList.getJSONObject(modelDataList.length() - 1);
            // Status of the most recent entry
            recentDayDataStatusInfo[0] = recentDayData.getInt("modifyStatus");
            // Save time of the most recent entry
            recentDayDataStatusInfo[1] = recentDayData.getLong("createTime");
            // If the most recent data is older than the allowed delay
            if (curDate - recentDayDataStatusInfo[1] > changeSaveDelayTime) {
                // Reset status field
                recentDayDataStatusInfo[0] = 0;
                // Reset saveTime field
                recentDayDataStatusInfo[1] = 0;
            }
        }
        // Example: with changeSaveDelayTime 3600000 and a last entry created two hours before
        // curDate, 7200000 > 3600000, so {0, 0} is returned; a gap exactly equal to the delay
        // keeps the entry's values.
        return recentDayDataStatusInfo;
    }

    /**
     * Returns a permutation of the hint indices 0..n-1, where n is the number of hint titles. An
     * empty or wrong-length input is replaced by a fresh shuffle that is also saved with
     * CacheTools. An input of the right length is returned as the same instance, and its contents
     * are not checked. Example: 5 titles and a stored array of 4 give a new order such as
     * [3,0,4,1,2].
     */
    public JSONArray ensureHintOrder(Context context, JSONArray hintOrderArray) {
        ArrayList<Integer> arrayListForOrder;
        JSONArray hintOrder = new JSONArray();
        if (hintOrderArray.length() == 0) {
            arrayListForOrder = new ArrayList<>();
            for (int i = 0; i < HintCatalog.getHintTitles(context).length; i++) {
                arrayListForOrder.add(i);
            }
            Collections.shuffle(arrayListForOrder);
            for (int i = 0; i < HintCatalog.getHintTitles(context).length; i++) {
                hintOrder.put(arrayListForOrder.get(i));
            }
            CacheTools.setHintAfterPeakArray(context, hintOrder.toString());
        } else if (hintOrderArray.length() != HintCatalog.getHintTitles(context).length) {
            arrayListForOrder = new ArrayList<>();
            for (int i = 0; i < HintCatalog.getHintTitles(context).length; i++) {
                arrayListForOrder.add(i);
            }
            Collections.shuffle(arrayListForOrder);
            for (int i = 0; i < HintCatalog.getHintTitles(context).length; i++) {
                hintOrder.put(arrayListForOrder.get(i));

            }
            CacheTools.setHintAfterPeakArray(context, hintOrder.toString());
        } else {
            hintOrder = hintOrderArray;
        }
        MyLogger.d("LISTTEST", hintOrder.toString());
        return hintOrder;
    }

    /**
     * Picks one of five fertility messages. extraDate is prePregStartDay in milliseconds in both
     * branches. Only a multi-day fertile window lowers prePregStartDay by one, and that changes
     * the day counts added into the span arguments below.
     */
    public void showFertilityHint(JSONObject anchor, long curDate, int prePregStartDay, boolean isPregReady) throws JSONException {
        long extraDate;
        if (anchor.getLong("ferStartDay") != anchor.getLong("ferEndDay")) {
            extraDate = prePregStartDay * 86400000L;
            prePregStartDay = prePregStartDay - 1;
        } else {
            extraDate = prePregStartDay * 86400000L;
        }
        // Case 1: today lies inside the recorded fertile window.
        if (curDate >= anchor.getLong("ferStartDay") && curDate <= anchor.getLong("ferEndDay")) {
            if (anchor.getLong("ferStartDay") == anchor.getLong("ferEndDay")) {
                // With a one-day window curDate must equal ferStartDay here, so fertilityDay
                // equals prePregStartDay and the span is 1.
                int fertilityDay = (int) ((anchor.getLong("ferStartDay") + extraDate - curDate) / 86400000);
                int spanBetweenNowAndNextFerStartDay = anchor.getLong("ferStartDay") - curDate > 0
                        ? (int) ((anchor.getLong("ferStartDay") - curDate) / 86400000) + 1 : 1;
                homeView.setNextFertilityDayInFuture(fertilityDay,
                        spanBetweenNowAndNextFerStartDay + prePregStartDay);
            } else {
                // Gives the 1-based day inside the window: a ferStartDay two days before curDate
                // gives day 3.
                int fertilityDay = (int) ((curDate - anchor.getLong("ferStartDay")) / 86400000) + 1;
                homeView.setFertilityDay(fertilityDay);
            }
        } else if (curDate < anchor.getLong("ferStartDay") &&
                anchor.getLong("ferStartDay") != anchor.getLong("ferEndDay")) {
            // Case 2: a multi-day window still lies ahead, so this counts the whole days until it
            // starts and reads the window length from Duration.
            int nextFertilityDay = (int) ((anchor.getLong("ferStartDay") - curDate) / 86400000);
            int nextFertilityDuration = anchor.getInt("Duration");
            homeView.setNextFertilityDay(nextFertilityDay, nextFertilityDuration);
        } else if (curDate < anchor.getLong("perEndDay") - 18 * 86400000L
                + extraDate && isPregReady) {
            // Case 3 applies only when isPregReady is set: it counts the whole days until
            // perEndDay minus 18 days plus extraDate. When isPregReady is false, such a day falls
            // through to the last branch.
            int currentDay = (int) ((anchor.getLong("perEndDay") - 18 * 86400000L
                    + extraDate - curDate) / 86400000);
            int spanBetweenNowAndNextFerStartDay = anchor.getLong("ferStartDay") - curDate > 0
                    ? (int) ((anchor.getLong("ferStartDay") - curDate) / 86400000) + 1 : 1;
            homeView.setNextFertilityDayInPrediction(currentDay,
                    spanBetweenNowAndNextFerStartDay + prePregStartDay);
        } else if (curDate >= anchor.getLong("perEndDay") - 18 * 86400000L
                + extraDate && curDate <= anchor.getLong("perEndDay") - 12 *
                86400000L + extraDate) {
            // Case 4: today lies between perEndDay minus 18 days and minus 12 days, both shifted
            // by extraDate and inclusive, which gives a 1-based day from 1 to 7.
            int currentDay = (int) ((curDate - (anchor.getLong("perEndDay") - 18 * 86400000L
                    + extraDate)) / 86400000) + 1;
            homeView.setFertilityDayInPrediction(currentDay);
        } else {
            // Last case, for any day that matched none of the above: the target is shifted by
            // extraDate twice, and the span gets one extra day.
            int currentDay = (int) ((anchor.getLong("perEndDay") - 18 * 86400000L
                    + (extraDate * 2) - curDate) / 86400000);
            int spanBetweenNowAndNextFerStartDay = anchor.getLong("ferStartDay") - curDate > 0
                    ? (int) ((anchor.getLong("ferStartDay") - curDate) / 86400000) + 1 : 1;
            homeView.setNextFertilityDayInFuture(currentDay,
                    spanBetweenNowAndNextFerStartDay + prePregStartDay + 1);
        }
    }

    /**
     * Chooses one period message. Before perEndDay it counts the whole days left, and Duration is
     * raised by one when that count equals it and is not 1. groupDate decides whether today is
     * itself a recorded period day.
     */
    public void showPeriodHint(JSONObject anchor, JSONObject groupDate, long curDate, int minPeriodDay) throws JSONException {
        int currentPeriodDay;
        long periodCounterCondition = anchor.getLong("flowDay") * 86400000L;
        if (curDate < anchor.getLong("perEndDay")) {
            currentPeriodDay = (int) ((anchor.getLong("perEndDay") - curDate) / 86400000);
            int periodDuration = anchor.getInt("Duration");
            if (currentPeriodDay == periodDuration && currentPeriodDay != 1) {
                periodDuration++;
            }
            if (groupDate.getLong("date") == curDate && groupDate.getLong("period") > 0) {
                // On period day
                int nowIsPeriodDay = (int) ((curDate - anchor.getLong("perStartDay")) / 86400000) + 1;
                // Check period day if larger than needed
                int onPeriodDay;
                // Example: a perStartDay two days before curDate gives nowIsPeriodDay 3. With
                // minPeriodDay 5, onPeriodDay is 5; with minPeriodDay 3 it is 4. The cap below
                // keeps it at most 7.
                if (nowIsPeriodDay >= minPeriodDay) {
                    onPeriodDay = (int) ((curDate - anchor.getLong("perStartDay")) / 86400000) + 2;
                } else {
                    onPeriodDay = minPeriodDay;
                }
                // Period day is at most 7
                onPeriodDay = Math.min(onPeriodDay, 7);
                homeView.setNowIsPeriodDay(nowIsPeriodDay, onPeriodDay);
            } else {
                // Remain period day
                homeView.setNetPeriodDay(currentPeriodDay, periodDuration);
            }
        } else {
            // From perEndDay on, the day is counted against a flowDay-long span. flowDay 5 with
            // curDate equal to perEndDay gives currentPeriodDay 5 and nowIsPeriodDay 1; one day
            // later gives 4 and 2.
            currentPeriodDay = (int) ((anchor.getLong("perEndDay") + periodCounterCondition - curDate) / 86400000);
            int nowIsPeriodDay = anchor.getInt("flowDay") - currentPeriodDay + 1;
            // Period day
            homeView.setPeriodDayInPrediction(nowIsPeriodDay);
        }
    }

    /**
     * Rotates the after-peak hint card. It finds the first entry, skipping index 0, created after
     * perStartDay with modifyStatus 3, then counts the whole 3-day spans since its createTime.
     * When that count differs from changeDelayTime, the position advances once, wrapping from
     * hintOrder's last index to 0, and both the position and the count are saved.
     */
    public void showHintAfterPeak(JSONObject anchor, JSONArray modelDataList,
                                  long curDate, int hintsCardPosition,
                                  int changeDelayTime, JSONArray hintOrder) throws JSONException {
        // Find the first entry created after the period start with modify status 3
        long distanceTime = 0;
        long periodStartDay = anchor.getLong("perStartDay");
        for (int i = 1; i < modelDataList.length(); i++) {
            JSONObject iterateJson = modelDataList.getJSONObject(i);
            long iterationDateTime = iterateJson.getLong("createTime");
            int iterationMeasureTemp = iterateJson.getInt("modifyStatus");
            if (iterationDateTime > periodStartDay) {
                if (iterationMeasureTemp == 3) {
                    distanceTime = iterationDateTime;
                    break;
                }
            }
        }
        int cardPosition = 0;
        boolean isAddDailyHomeFallTime = false;
        // When the entry exists but is under 3 days old, nothing is saved and the view receives
        // false with card 0.
        if (distanceTime != 0) {
            // Number of whole 3-day spans since that entry
            int setDetectToThree = (int) ((curDate - distanceTime) / (86400000L * 3));
            // Example: an entry 7 days old gives 7 / 3 = 2. With a stored count of 1 and a
            // hintOrder of length 6, position 4 moves to 5, and a later new count moves it from 5
            // back to 0.
            if (setDetectToThree > 0) {
                isAddDailyHomeFallTime = true;
                if (setDetectToThree != changeDelayTime) {
                    if (hintsCardPosition >= hintOrder.length() - 1) {
                        hintsCardPosition = 0;
                    } else {
                        hintsCardPosition = hintsCardPosition + 1;
                    }
                    CacheTools.setHintAfterPeakCardPosition(host.getContext(), hintsCardPosition);
                    CacheTools.setHintAfterPeakStatus(host.getContext(), setDetectToThree);
                }
                // The saved position indexes hintOrder, so the view receives the hint index stored
                // at that slot, not the slot number.
                cardPosition = hintOrder.getInt(hintsCardPosition);
            }
        } else {
            CacheTools.setHintAfterPeakStatus(host.getContext(), 0);
        }
        // Show after peak cards
        homeView.showHintAfterPeakInfo(host.getContext(),
                isAddDailyHomeFallTime, cardPosition);
    }

    /**
     * Shows the dialog only when the stored count is 1 or 2 and at least a day has passed since
     * the stored time. With the default count of 0 nothing is shown, and this method reads the
     * time without updating it.
     */
    public void showMeasureCountHint(Context context) {
        int counter = CacheTools.getMeasurementNumberCount(context, 0);
        long alertShowDate = CacheTools.getLastMeasureNumCountTime(context, 0L);
        boolean isShowMeasureNumByRegionAlert =
                counter > 0 && counter <= 2 &&
                        System.currentTimeMillis() - alertShowDate >= 86400000L;
        if (isShowMeasureNumByRegionAlert) {
            homeView.showMeasureCountByRegionDialog();
        }
    }

    public void showNoMeasureHint(Context context,
                                  JSONArray calendarData,
                                  int ovuDay) {
        // Needs an ovuDay of at least 2, a no-measure flag that is unset (false by default), and
        // exactly one calendar entry.
        if (ovuDay >= 2 && !CacheTools.getNoMeasureHint(context, false)) {
            if (calendarData.length() == 1){
                MyLogger.d(tag, "Show Dialog / Ovulation Day: " + ovuDay);
                homeView.showNoMeasureHintDialog();
            }
        }
    }
}
