package com.brilano.lh;

import android.app.Application;

import com.brilano.util.LHJsonTools;
import com.brilano.util.LHUtils;

/**
 * Sets up at process start what every page reads: the JSON data files and the app parameters.
 */
public class LHApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LHJsonTools.jsonInit(this);
        LHUtils.reloadAppUseParams(this);
    }
}
