package com.brilano.lh;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

/**
 * Sets up at process start what every page reads: the JSON data files and the app parameters,
 * and FirebaseApp from the app's own resource values (google_app_id, project_id, ...).
 */
public class LHApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        LHJsonTools.jsonInit(this);
        LHUtils.reloadAppUseParams(this);
    }
}
