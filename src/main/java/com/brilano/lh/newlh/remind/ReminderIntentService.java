/*
 * Runs queued reminder work in the background. Each intent carries an int type. Most types show a
 * notification through NotificationHelper, while type 99 recalculates the current cycle with
 * SmartCyclePresenter. The presenter reports back through the callBack field, which writes the
 * results into the period cycle JSON and CacheTools. After any type, known or not, a message to
 * the main-thread handler rebuilds the reminder list with LHTools. Work arrives through
 * enqueueWork, which ReminderReceiver calls.
 */
package com.brilano.lh.newlh.remind;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.brilano.lh.R;
import com.brilano.lh.newlh.home.outerFragment.promotion.PromotionPageItem;
import com.brilano.lh.newlh.mvp.presenter.checkOrUpload.PromotionUrlItem;
import com.brilano.lh.newlh.mvp.presenter.smartCycle.SmartCycleView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHJsonTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;

import model.CalendarDataModel;
import smartcycle.SmartCyclePresenter;

import java.util.Date;

public class ReminderIntentService extends JobIntentService {

    /**
     * Bound to the main looper, so the reminder list is rebuilt on the main thread and not on the
     * background thread that runs onHandleWork. The message's what and obj values are never read.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LHTools.reCreateReminderList(getApplicationContext());
        }
    };
    /**
     * JobIntentService expects one fixed job ID per service class, so every enqueueWork call here
     * reuses this value.
     */
    static final int JOB_ID = 10111;

    /**
     * Receives the results of the SmartCyclePresenter built for type 99 work and saves them using
     * the application context.
     */
    private SmartCycleView callBack = new SmartCycleView() {
        @Override
        public void addNewCycle(long date, long date1, long date2, long deltaT, int edit, int user_agree, boolean isService, boolean showHint) {
            LHJsonTools.addDataToPeriodCycleJson(date, date1, date2, deltaT, edit, user_agree, getApplicationContext(), isService);
            CacheTools.setCycleLastDay(getApplicationContext(),date);
            // The hint flag is only ever set to true here; a false showHint leaves any earlier
            // cached value as it was.
            if(showHint){
                CacheTools.setHighAddCycleHintBoolean(getApplicationContext(),true);
            }
        }

        @Override
        public void changeNowCycle(long date, long date1, long date2, long deltaT, int append, int update, int user_agree, boolean isService) {
            LHJsonTools.updateDataToPeriodCycleJson(date, date1, date2, deltaT, append, update, getApplicationContext(), user_agree, isService);
        }
    };

    /**
     * Convenience method for enqueuing work in to this service.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ReminderIntentService.class, JOB_ID, work);
    }

    public ReminderIntentService() {
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Runs first for every type, before the switch reads through LHJsonTools or the callback
        // writes through it.
        LHJsonTools.jsonInit(getApplicationContext());
        BaseBundle bundle = intent.getExtras();
        // 99 is sent on boot and also used when no type is given
        int type = 99;
        // The 99 default applies only when the intent has no extras at all; extras without a
        // "type" key give 0 from getInt, which shows the type 0 notification.
        if (bundle != null)
            type = bundle.getInt("type");
        // Types with no case here, such as 2 or 10, show nothing but still trigger the reminder
        // list rebuild at the end.
        switch (type) {
            case 0: {
                // Two days ahead: 2 × 86,400,000 ms = 172,800,000 ms, which fits in int arithmetic
                // before it is widened for the addition.
                Date tomorrowPeriod = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000 * 2);
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.reminder_noti_default_contain_per),
                        getString(R.string.reminder_noti_test_next_period) + " : " + LHUtils.sGetDefaultDate(getBaseContext(), tomorrowPeriod) + LHUtils.mHomeMainHomeWeekShow.format(tomorrowPeriod), 0);
                break;
            }
            case 1: {
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.reminder_actual_period),
                        getString(R.string.reminder_actual_per_text), 1);
                break;
            }
            // Cases 3 to 9 share one title format and body and all pass 2 as the last argument.
            // Only the ordinal changes, counting down from "last" at 3 to "one" at 9.
            case 3: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_last)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 4: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_ordinal_six)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 5: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_ordinal_five)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 6: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_ordinal_four)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 7: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_ordinal_three)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 8: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_ordinal_two)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 9: {
                NotificationHelper.showNotification(getApplicationContext(), String.format(getString(R.string.reminder_noti_test_all_day), getString(R.string.common_ordinal_one)),
                        getString(R.string.reminder_noti_test_three), 2);
                break;
            }
            case 50: {
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.second_test_reminder_notification_title),
                        getString(R.string.second_test_reminder_notification), 50);
                break;
            }
            case 99: {
                try {
                    // The presenter receives today through sGetDayLongForDayLong, the cached last
                    // cycle day with today as the fallback argument, and the cached average period
                    // and cycle lengths with fallback arguments 5 and 28. It also receives the
                    // "report" and "dataNote" JSON objects, and its results come back through
                    // callBack.
                    SmartCyclePresenter mSmartCyclePresenter = new SmartCyclePresenter(new CalendarDataModel(getApplicationContext()), callBack);
                    mSmartCyclePresenter.updateCycle(LHUtils.sGetDayLongForDayLong(System.currentTimeMillis()),
                            CacheTools.getCycleLastDay(getApplicationContext(), LHUtils.sGetDayLongForDayLong(System.currentTimeMillis())),
                            CacheTools.getAvgPeriodDay(getApplicationContext(), 5),
                            CacheTools.getAvgCycleDay(getApplicationContext(), 28),
                            LHJsonTools.getJsonObjFromSDFile("report"),
                            LHJsonTools.getJsonObjFromSDFile("dataNote"));
                } catch (Exception e) {
                    // Any failure is only printed, so the handler message below is still sent.
                    e.printStackTrace();
                }


                break;
            }
            // Types 101 to 103 pass promotion indexes 0 to 2: start, middle and end text.
            case 101: {
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name),
                        getPromotionStr(0), 101);
                break;
            }
            case 102: {
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name),
                        getPromotionStr(1), 102);
                break;
            }
            case 103: {
                NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name),
                        getPromotionStr(2), 103);
                break;
            }
        }
        // Sent after every switch outcome, including swallowed errors, so the reminder list is
        // rebuilt each time work runs.
        mHandler.obtainMessage(0, 0).sendToTarget();
    }

    /**
     * Returns the notification text for promotion index i: 0 is start, 1 is middle, 2 is end. The
     * fallback is the start title, or the end title when i is 2. The cached promotion JSON
     * replaces the fallback only when it parses and its promotion_info has a URL containing
     * "https". For example, i = 1 with a valid cached item returns getPr_msg_mid, while i = 1 with
     * nothing cached returns the start title.
     */
    private String getPromotionStr(int i) {
        String str = getString(R.string.reminder_promotion_start_title);
        if (i == 2) {
            str = getString(R.string.reminder_promotion_end_title);
        }
        String info = CacheTools.getPromotionInfoStr(getApplicationContext(), "");
        // The empty string is the default passed to the getter, so an empty result means nothing
        // is cached.
        if (!info.equals("")) {
            try {
                Gson mGson = new Gson();
                PromotionUrlItem promotionUrlItem = mGson.fromJson(info, PromotionUrlItem.class);

                PromotionPageItem showItem = promotionUrlItem.getPromotion_info();
                if (showItem != null && showItem.getPr_url().contains("https")) {
                    switch (i) {
                        case 0:
                            str = showItem.getPr_msg_st();
                            break;
                        case 1:
                            str = showItem.getPr_msg_mid();
                            break;
                        case 2:
                            str = showItem.getPr_msg_ed();
                            break;
                    }
                }

            } catch (Exception e) {
                // Malformed JSON, or a null item or URL, throws inside the try and leaves the
                // fallback title in place.
                e.printStackTrace();
            }
        }
        return str;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
