/*
 * Wraps one ServerApiModel and forwards each call to one of its methods. Calls that take a Handler
 * get a Message from it and pass that Message along with their arguments. stopRequests and
 * resetRequests pass only the context. Only submitAccount and sendMailVerification are public; the
 * rest are package-private. The mode enum lists two values, but sendMailVerification takes its
 * mode as a String.
 */
package com.brilano.config.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.lh.server.ServerApiModel;

public class CallAPI {
    private ServerApiModel apiClient;

    public CallAPI() {
        apiClient = new ServerApiModel();
    }

    void fetchData(Context context, Handler countingHandler, String trace_id) {
        // obtainMessage reuses a pooled Message whose target is countingHandler, which must be
        // non-null.
        Message msgObj  = countingHandler.obtainMessage();
        apiClient.checkStatementVersion(context, msgObj, trace_id);
    }

    void sendPair(Context context, Handler countingHandler, String trace_id, String subject_id) {
        Message msgObj  = countingHandler.obtainMessage();
        apiClient.updateCalendar(context, msgObj, trace_id, subject_id);
    }

    void updatePair(Context context, Handler countingHandler, String trace_id, String subject_id) {
        Message msgObj  = countingHandler.obtainMessage();
        apiClient.updateCalendarNotes(context, msgObj, trace_id, subject_id);
    }

    void stopRequests(Context context) {
        apiClient.uploadErrorStates(context);
    }

    void resetRequests(Context context) {
        apiClient.uploadKernelImages(context);
    }

    void submitSingle(Context context, Handler countingHandler, String trace_id) {
        Message msgObj  = countingHandler.obtainMessage();
        apiClient.updateUserStatement(context, msgObj, trace_id);
    }

    public void submitAccount(Context context, Handler countingHandler,String uid, String email, String pw) {
        Message msgObj  = countingHandler.obtainMessage();
        apiClient.updateTestReport(context, msgObj, uid, email, pw);
    }

    void queryStatus(Context context, Handler countingHandler, String appKey) {
        Message msgObj  = countingHandler.obtainMessage();
        apiClient.updateUserConf(context, msgObj, appKey);
    }

    public void sendMailVerification(Context context, Handler countingHandler, String mail, String uid, String mode) {
        Message msgObj  = countingHandler.obtainMessage();
        // Passes the literal "none" between uid and mode.
        apiClient.registerOrLogin(context, msgObj, mail, uid,"none", mode);
    }

    public enum mail_verification_mode{
        registration, reset_pw
    }

}
