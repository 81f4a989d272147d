/*
 * Turns alarm and boot broadcasts into ReminderIntentService work. An "LH.ALARM" intent forwards
 * its int "type" extra, defaulting to 0, and BOOT_COMPLETED always sends type 99. Any other action
 * returns before anything is enqueued.
 */
package com.brilano.lh.newlh.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brilano.util.MyLogger;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLogger.d("TESTLH", "Get");
        String action = intent.getAction();
        Intent service = new Intent(context, ReminderIntentService.class);
        // Only the type goes into this fresh Bundle; no other extras of the broadcast are passed
        // on.
        Bundle b = new Bundle();
        if (action.equals("LH.ALARM")) {
            int type = intent.getIntExtra("type", 0);
            b.putInt("type", type);
            MyLogger.d("TESTLH", "type :" + type);
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            b.putInt("type", 99);
        } else {
            return;
        }
        service.putExtras(b);
        ReminderIntentService.enqueueWork(context, service);
    }
}
