package com.brilano.lh.newlh;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.brilano.tracker.Tracker;

import app.cycle.ApiCallback;
import model.CalendarDataModel;

import tracking.TrackEvent;

/**
 * Base of every Activity: the shared context, tracker and status-bar handling, and the app
 * foreground/background log.
 */
public class BasicActivity extends AppCompatActivity {
    protected Context mContext;
    protected Tracker mTracker;
    // the login and personal-info checks
    protected ApiCallback mBasicLogicPresenter;
    // true between onCreate and onDestroy
    protected boolean mPageAlive = false;
    // true between onStart and onStop
    protected boolean mViewOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window decor is left alone here: subclasses may still call requestWindowFeature.
        mContext = this;
        mTracker = Tracker.getInstance(this);
        mBasicLogicPresenter = new ApiCallback(new CalendarDataModel(this));
        mPageAlive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mViewOnStart = true;
    }

    @Override
    protected void onStop() {
        mViewOnStart = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPageAlive = false;
        super.onDestroy();
    }

    public String getTAG() {
        return getClass().getSimpleName();
    }

    /**
     * Transparent status bar over the content; darkIcons gives dark icons for a light page.
     */
    protected void setStatusBar(boolean darkIcons) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Keeps the content clear of the system bars when the window draws behind them.
     */
    protected void applyEdgeToEdge() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            }
        });
    }

    protected void showToast(String msg, boolean isLong) {
        Toast.makeText(this, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // The default back handling, for subclasses that override onBackPressed
    protected void backPressed() {
        super.onBackPressed();
    }

    // The app comes to the foreground, unless this start follows an in-app switch.
    protected void logAPPEnter() {
        if (mTracker.isSkipLeaveLog()) {
            mTracker.setSkipLeaveLog(false);
            return;
        }
        mTracker.logEvent(mContext, new TrackEvent("complete", "N/A", "app_enter_foreground", "N/A", System.currentTimeMillis()));
    }

    // The app goes to the background, unless an in-app switch set the skip flag.
    protected void logAPPLeave() {
        if (!mTracker.isSkipLeaveLog()) {
            mTracker.logEvent(mContext, new TrackEvent("complete", "N/A", "app_enter_background", "N/A", System.currentTimeMillis()));
        }
    }
}
