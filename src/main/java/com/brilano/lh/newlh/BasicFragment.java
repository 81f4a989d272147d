package com.brilano.lh.newlh;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.brilano.tracker.Tracker;

import app.cycle.ApiCallback;
import model.CalendarDataModel;

/**
 * Base of every page Fragment: the host Activity as mContext, and the shared tracker.
 */
public class BasicFragment extends Fragment {
    // the host Activity
    protected Context mContext;
    protected Tracker mTracker;
    // the login and personal-info checks
    protected ApiCallback mBasicLogicPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mTracker = Tracker.getInstance(context);
        mBasicLogicPresenter = new ApiCallback(new CalendarDataModel(context));
    }

    protected void setTextViewFromHtml(TextView textView, String html) {
        textView.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    // A message with an OK button; the title may be null
    protected void openConfirmDialog(String message) {
        openConfirmDialog(null, message);
    }

    protected void openConfirmDialog(String title, String message) {
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // True when the page can no longer touch its views, e.g. for a late handler message
    public boolean isUnsafe() {
        return !isAdded() || getActivity() == null || isDetached() || isRemoving() || getView() == null;
    }
}
