package com.brilano.lh.newlh.home.outerFragment.calendar;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.lh.newlh.mvp.presenter.calendar.old.CalendarPageStatusView;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import display.DensityUtil;

public class CalendarSelectDayFragment extends BasicFragment implements CalendarPageStatusView, SmartCycleView {
    private SettingOuterView mCallbackOuter = null;
    private String mThisDateStr;

    private LinearLayout wLay_Show_BBT_Data_Contain;
    private LinearLayout wLay_Show_Cervical_Mucus_Data_Contain;
    private ImageView wImg_Show_BBT_Icon, wImg_Show_Cervical_Mucus_Icon;

    private LinearLayout wLay_Btn_BBT_Source;
    private TextView wTxt_Btn_BBT_Source;

    public CalendarSelectDayFragment() {
        VIEW_TAG = "page_view";
        INFO_DAILY_TAG = "info_daily";
    }

    /**
     * The host activity must implement SettingOuterView. Otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AccountView");
        }
    }

    private void actionAddDuration() {
        try {
            // The selected day is parsed back to epoch millis, so mThisDateStr must match
            // LHUtils.mCalendarTimeToStrTitle. On a parse failure nothing is written.
            long startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
            int avgCycleDay = CacheTools.getAvgCycleDay(getActivity(), 28);
            // The long literal makes the multiplication run in long, so a large day count cannot
            // overflow int. With the default of 28, nextStart is startTime plus 28 days.
            long nextStart = startTime + avgCycleDay * 86400000L;
            CacheTools.setCycleLastDay(getActivity(), startTime);
            // 1555200000 is 18 days and 1036800000 is 12 days in millis. For a 28-day cycle the
            // two marks fall on day 10 and day 16 after startTime. The flow length starts at 1
            // day.
            LHJsonTools.addDataToPeriodCycleJson(startTime, nextStart - 1555200000L, nextStart - 1036800000L,
                    nextStart, 1, avgCycleDay, getActivity(), true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as actionAddDuration, but the cycle length is mBeforeDuration and the cached
     * last cycle day is left unchanged.
     */
    private void actionAddDurationBeforeFirstCycle() {
        try {
            long startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
            int duration = this.mBeforeDuration;
            long nextStart = startTime + duration * 86400000L;
            LHJsonTools.addDataToPeriodCycleJson(startTime, nextStart - 1555200000L, nextStart - 1036800000L,
                    nextStart, 1, duration, getActivity(), true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts at position index instead of appending. The length comes from mMiddleDuration.
     */
    private void actionAddDurationInMiddleCycle(int index) {
        try {
            long startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
            int duration = this.mMiddleDuration;
            long nextStart = startTime + duration * 86400000L;
            LHJsonTools.addDataToPeriodInMiddleCycleJson(index, startTime, nextStart - 1555200000L,
                    nextStart - 1036800000L, nextStart, 1, duration, getActivity());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the cycle at setCycle from the selected day and inFlowDay, and may resize the cycle
     * before it. Any JSON or parse failure, including a missing neighbour at setCycle - 1 or
     * setCycle + 1, is only logged. Updates already written before the failure stay.
     */
    private void actionChangDuration(String action, int index, String cycleType) {
        try {
            JSONArray cycleArr = LHJsonTools.getJsonObjFromSDFile("periodCycle");
            JSONObject curCycle = cycleArr.getJSONObject(setCycle);
            int curFlowDay = curCycle.getInt("flowDay");

            int newFlowDay;
            long startTime;
            switch (action) {
                // The start moves one day later, so one flow day is dropped.
                case "next":
                case "twiceHadLast":
                    newFlowDay = curFlowDay - 1;
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime() + sOneDayCount;
                    break;
                // inFlowDay counts from 1 on the start day, so the start is pulled back inFlowDay
                // - 1 days. For example, day 3 of flow on the 10th gives a start on the 8th.
                case "close":
                    newFlowDay = (int) inFlowDay - 1;
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime()
                            - sOneDayCount * (inFlowDay - 1L);
                    break;
                case "openInFlow":
                    newFlowDay = (int) inFlowDay;
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime()
                            - sOneDayCount * (inFlowDay - 1L);
                    break;
                // "twice" and any unknown action land here. The selected day becomes the start.
                default:
                    newFlowDay = (int) inFlowDay;
                    startTime = LHUtils.mCalendarTimeToStrTitle.parse(mThisDateStr).getTime();
                    break;
            }

            switch (cycleType) {
                case "one": {
                    int avgCycleDay = CacheTools.getAvgCycleDay(getActivity(), 28);
                    // A single cycle has no following cycle to measure against, so the cached
                    // average decides its length.
                    long nextStart = startTime + avgCycleDay * 86400000L;
                    LHJsonTools.updateDataToPeriodCycleJson(startTime, nextStart - 1555200000L,
                            nextStart - 1036800000L, nextStart, newFlowDay, avgCycleDay, getActivity(), index, true);
                    CacheTools.setCycleLastDay(getActivity(), startTime);
                    if (action.equals("twice") || action.equals("twiceHadLast")) {
                        // stretch the previous cycle up to the new start day
                        JSONObject prevCycle = cycleArr.getJSONObject(setCycle - 1);
                        int prevFlowDay = prevCycle.getInt("flowDay");
                        // Integer division drops any part day. The previous cycle then ends
                        // exactly where the new one starts.
                        int prevDuration = (int) ((startTime - prevCycle.getLong("perStartDay")) / sOneDayCount);
                        long prevStart = prevCycle.getLong("perStartDay");
                        long prevEnd = prevStart + prevDuration * 86400000L;
                        LHJsonTools.updateDataToPeriodCycleJson(prevStart, prevEnd - 1555200000L,
                                prevEnd - 1036800000L, prevEnd, prevFlowDay, prevDuration, getActivity(),
                                setCycle - 1, true);
                    }
                    break;
                }
                case "first": {
                    JSONObject nextCycle = cycleArr.getJSONObject(setCycle + 1);
                    int firstFlowDay = curCycle.getInt("flowDay");
                    int flowDay;
                    if (selectDayInFirstDurationOnPeriod) {
                        // On day 1 of flow the cycle keeps its stored flow length minus one. Later
                        // days cut flow to the days before the selected one.
                        flowDay = inFlowDay == 1L ? firstFlowDay - 1 : (int) (inFlowDay - 1L);
                    } else {
                        flowDay = (int) inFlowDay;
                    }
                    // The length is fixed by the next cycle's stored start, so the two cycles stay
                    // adjacent.
                    int duration = (int) ((nextCycle.getLong("perStartDay") - startTime) / sOneDayCount);
                    long nextStart = startTime + duration * 86400000L;
                    LHJsonTools.updateDataToPeriodCycleJson(startTime, nextStart - 1555200000L,
                            nextStart - 1036800000L, nextStart, flowDay, duration, getActivity(), index, true);
                    break;
                }
                case "middle": {
                    JSONObject nextCycle = cycleArr.getJSONObject(setCycle + 1);
                    int flowDay = curCycle.getInt("flowDay");
                    if (selectDayInMiddleDurationOnPeriod) {
                        if (inFlowDay == 1L) {
                            flowDay--;
                        } else {
                            flowDay = (int) (inFlowDay - 1L);
                        }
                    } else {
                        flowDay = (int) inFlowDay;
                    }
                    int duration = (int) ((nextCycle.getLong("perStartDay") - startTime) / sOneDayCount);
                    long nextStart = startTime + duration * 86400000L;
                    LHJsonTools.updateDataToPeriodCycleJson(startTime, nextStart - 1555200000L,
                            nextStart - 1036800000L, nextStart, flowDay, duration, getActivity(), index, true);
                    // "next" moved this start forward by one day, so the previous cycle's stored
                    // Duration grows by exactly one.
                    if (action.equals("next")) {
                        // previous cycle grows by one day
                        JSONObject prevCycle = cycleArr.getJSONObject(setCycle - 1);
                        int prevFlowDay = prevCycle.getInt("flowDay");
                        long prevStart = prevCycle.getLong("perStartDay");
                        int prevDuration = prevCycle.getInt("Duration") + 1;
                        long prevEnd = prevStart + prevDuration * 86400000L;
                        LHJsonTools.updateDataToPeriodCycleJson(prevStart, prevEnd - 1555200000L,
                                prevEnd - 1036800000L, prevEnd, prevFlowDay, prevDuration, getActivity(),
                                setCycle - 1, true);
                    } else if (action.equals("default")) {
                        // stretch the previous cycle up to the new start day
                        JSONObject prevCycle = cycleArr.getJSONObject(setCycle - 1);
                        int prevFlowDay = prevCycle.getInt("flowDay");
                        int prevDuration = (int) ((startTime - prevCycle.getLong("perStartDay")) / sOneDayCount);
                        long prevStart = prevCycle.getLong("perStartDay");
                        long prevEnd = prevStart + prevDuration * 86400000L;
                        LHJsonTools.updateDataToPeriodCycleJson(prevStart, prevEnd - 1555200000L,
                                prevEnd - 1036800000L, prevEnd, prevFlowDay, prevDuration, getActivity(),
                                setCycle - 1, true);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A width of 0 means the row has not been laid out yet. Placing items then would wrap every
     * item onto its own row, so the work waits for the first layout pass. The listener is removed
     * at once so it runs only once.
     */
    private void autoUpdateDynamicArea(final LinearLayout linLay, final ArrayList<String> strList) {
        if (linLay.getWidth() == 0) {
            linLay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    linLay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    getCustomAllLinearLayoutAndPutItem(linLay, strList);
                }
            });
        } else {
            getCustomAllLinearLayoutAndPutItem(linLay, strList);
        }
    }

    /**
     * Wraps the strings into horizontal rows, as chips, that fit the parent's width. Rows after
     * the first get a 6dp top margin. A single item wider than the parent still gets a row of its
     * own.
     */
    private void getCustomAllLinearLayoutAndPutItem(LinearLayout wLayParent,
            ArrayList<String> arrExample) {
        wLayParent.removeAllViews();

        int accWidth = 0;
        int parentWidth = wLayParent.getWidth();
        int nx2pItemW = 0;

        LinearLayout wLayCurrent_1st = getCustomLinearLayout(false);

        for (String strItem : arrExample) {
            TextView wTxtNewItem;
            if (accWidth == 0) {
                wTxtNewItem = getCustomTextViewForPick(strItem, true);
            } else {
                wTxtNewItem = getCustomTextViewForPick(strItem, false);
                // The measured width excludes margins, so each non-first item's 4dp start margin
                // is tracked here separately.
                nx2pItemW = nx2pItemW + DensityUtil.dpToPx(mContext, 4f);
            }
            wTxtNewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int itemWidth = wTxtNewItem.getMeasuredWidth();
            if (itemWidth + accWidth + nx2pItemW <= parentWidth) {
                wLayCurrent_1st.addView(wTxtNewItem);
                accWidth = accWidth + itemWidth;
            } else {
                wLayParent.addView(wLayCurrent_1st);
                nx2pItemW = 0;
                accWidth = 0;

                // A wrapped item starts a new row, so it is rebuilt without the start margin and
                // measured again.
                wLayCurrent_1st = getCustomLinearLayout(true);
                wTxtNewItem = getCustomTextViewForPick(strItem, true);
                wTxtNewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                itemWidth = wTxtNewItem.getMeasuredWidth();

                wLayCurrent_1st.addView(wTxtNewItem);
                accWidth = accWidth + itemWidth;
            }
        }

        wLayParent.addView(wLayCurrent_1st);
    }

    private LinearLayout getCustomLinearLayout(boolean isShowMargin) {
        LinearLayout.LayoutParams wLayParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isShowMargin) {
            wLayParm.setMargins(0, DensityUtil.dpToPx(mContext, 6f), 0, 0);
        }

        LinearLayout wLayReturn = new LinearLayout(mContext);
        wLayReturn.setLayoutParams(wLayParm);
        wLayReturn.setOrientation(LinearLayout.HORIZONTAL);

        return wLayReturn;
    }

    /**
     * isShowNoNeedMargin true means the chip is first in its row and gets no start margin.
     */
    private TextView getCustomTextViewForPick(String txt, boolean isShowNoNeedMargin) {
        TextView wTxtReturn = new TextView(mContext);

        LinearLayout.LayoutParams wTxtParm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!isShowNoNeedMargin) wTxtParm.setMarginStart(DensityUtil.dpToPx(mContext, 4f));

        wTxtReturn.setLayoutParams(wTxtParm);
        wTxtReturn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_four_radius_light_blue));
        wTxtReturn.setPadding(DensityUtil.dpToPx(mContext, 6f), DensityUtil.dpToPx(mContext, 6f),
                DensityUtil.dpToPx(mContext, 6f), DensityUtil.dpToPx(mContext, 6f));

        Typeface wTypeface = Typeface.create(getString(R.string.roboto_regular), Typeface.NORMAL);
        wTxtReturn.setTypeface(wTypeface);
        wTxtReturn.setTextSize(12f);

        int normalTextColorLightBlue = ContextCompat.getColor(mContext, R.color.lh_date_note_pick_item_text_color);
        wTxtReturn.setTextColor(normalTextColorLightBlue);
        wTxtReturn.setText(txt);

        return wTxtReturn;
    }

    private final String VIEW_TAG;
    private final String INFO_DAILY_TAG;
    private int setCycle = 0;

    /**
     * Position of the selected day within its period, counted from 1. Zero means the day is
     * outside a period.
     */
    private long inFlowDay = 0;
    private int dataPeriod;
    private boolean dataLove;
    private String dataNote;
    private JSONArray dataMood;
    private String dataBBT, dataBBTSource;
    private JSONArray dataSymptom;
    private JSONArray dataMedicine;
    private JSONArray dataDiet;
    private JSONArray dataBloodClot;
    private JSONArray dataBloodColor;
    private JSONArray dataOvuSymptoms;
    private JSONArray dataCervicalMucus;
    private JSONArray dataVaginal;
    private JSONArray dataPregnancy;
    private String dataPregnancyImg;

    /**
     * Cycle lengths, in days, used when a period is added before the first cycle or between two
     * cycles.
     */
    private int mBeforeDuration = 22;
    private int mMiddleDuration = 22;

    private boolean selectDayInFirstDurationOnPeriod = false;
    private boolean selectDayInMiddleDurationOnPeriod = false;

    private void bbtAreaInit() {
        // "0" stands for no recorded reading. A null dataBBT throws here.
        if (dataBBT.equals("0")) {
            wLay_Show_BBT_Data_Contain.setVisibility(View.GONE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add);
            wImg_Show_BBT_Icon.setBackground(wDraw);
            wImg_Show_BBT_Icon.setAlpha(1f);
        } else {
            ArrayList<String> wArr = new ArrayList<>();
            wLay_Show_BBT_Data_Contain.setVisibility(View.VISIBLE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow);
            wImg_Show_BBT_Icon.setBackground(wDraw);
            wImg_Show_BBT_Icon.setAlpha(0.5f);

            String wStrBBT;
            String wTmp_2;
            if (CacheTools.getTempUnitC(getActivity(), LHUtils.getAPPDefaultTemp())) {
                wTmp_2 = getString(R.string.common_temp_c);
            } else {
                wTmp_2 = getString(R.string.common_temp_f);
            }
            // Readings are kept in Celsius and only converted for display. For example, 36.5
            // becomes 36.5 * 9 / 5 + 32 = 97.70 with the Fahrenheit unit.
            if (wTmp_2.equals(getString(R.string.common_temp_c))) {
                wStrBBT = dataBBT + wTmp_2;
            } else {
                double wTmp_1 = Double.valueOf(dataBBT);
                wTmp_1 = wTmp_1 * 9 / 5 + 32;
                // Locale.ROOT keeps a dot as the decimal separator whatever the device locale.
                wStrBBT = String.format(Locale.ROOT, "%.2f", wTmp_1) + wTmp_2;
            }

            wArr.add(wStrBBT);
            autoUpdateDynamicArea(wLay_Show_BBT_Data_Contain, wArr);
        }

        // When a source is set, the source button replaces the add/arrow icon. That one source
        // name is shown as a localized label, and any other is shown as stored.
        if (dataBBTSource != null && dataBBTSource.length() > 1) {
            wLay_Btn_BBT_Source.setVisibility(View.VISIBLE);
            if (dataBBTSource.equals("HealthKit-WristTemperature")) wTxt_Btn_BBT_Source.setText(R.string.calendar_daily_healthkit_synced);
            else wTxt_Btn_BBT_Source.setText(dataBBTSource);
            wImg_Show_BBT_Icon.setVisibility(View.INVISIBLE);
        } else {
            wLay_Btn_BBT_Source.setVisibility(View.GONE);
            wImg_Show_BBT_Icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Array fields are stored as their JSON text, not as nested arrays. A null array field throws
     * NullPointerException, which the JSONException catch does not take. On Android, a null note,
     * source or image removes that key instead of storing it.
     */
    private JSONObject comboDataJson(long date) {
        JSONObject object = new JSONObject();
        try {
            object.put("period", dataPeriod);
            object.put("intercourse", dataLove);
            object.put("note", dataNote);
            object.put("date", date);
            object.put("mood", dataMood.toString());
            object.put("bbt", dataBBT);
            object.put("symptom", dataSymptom.toString());
            object.put("medicine", dataMedicine.toString());
            object.put("diet", dataDiet.toString());
            object.put("blood_clot", dataBloodClot.toString());
            object.put("blood_color", dataBloodColor.toString());
            object.put("ovu_symptoms", dataOvuSymptoms.toString());
            object.put("cervical_mucus", dataCervicalMucus.toString());
            object.put("vaginal", dataVaginal.toString());
            object.put("pregnancy", dataPregnancy.toString());
            object.put("bbt_source", dataBBTSource);
            object.put("pregnancy_img", dataPregnancyImg);
        } catch (JSONException e) {
            // keys are constant; ignored
        }
        return object;
    }

    private void initCervicalMucusArea() {
        // Null and empty are both treated as no entry.
        if (dataCervicalMucus == null || dataCervicalMucus.length() == 0) {
            wLay_Show_Cervical_Mucus_Data_Contain.setVisibility(View.GONE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_add);
            wImg_Show_Cervical_Mucus_Icon.setBackground(wDraw);
            wImg_Show_Cervical_Mucus_Icon.setAlpha(1f);
        } else {
            wLay_Show_Cervical_Mucus_Data_Contain.setVisibility(View.VISIBLE);

            Drawable wDraw = ContextCompat.getDrawable(mContext, R.drawable.icon_middle_gray_arrow);
            wImg_Show_Cervical_Mucus_Icon.setBackground(wDraw);
            wImg_Show_Cervical_Mucus_Icon.setAlpha(0.5f);

            ArrayList<String> wArr = new ArrayList<>();

            try {
                String wPick;
                // Only the first code is shown. Codes 2 to 5 have their own labels, and any other
                // value gets label 1. If reading fails, the list stays empty and an empty area is
                // shown.
                switch (dataCervicalMucus.getInt(0)) {
                    case 2:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_2);
                        break;
                    case 3:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_3);
                        break;
                    case 4:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_4);
                        break;
                    case 5:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_5);
                        break;
                    default:
                        wPick = getString(R.string.calendar_daily_cervical_mucus_1);
                        break;
                }
                wArr.add(wPick);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            autoUpdateDynamicArea(wLay_Show_Cervical_Mucus_Data_Contain, wArr);
        }
    }

    /**
     * Milliseconds in one day, the same value as the 86400000L literals above.
     */
    private long sOneDayCount = 86400000;
}
