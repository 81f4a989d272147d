package com.brilano.util;

import android.view.View;

/**
 * Click listener that drops a click following the last accepted one within the interval.
 */
public abstract class ViewClick implements View.OnClickListener {
    private final long intervalMs;
    private long lastClickTime = 0;

    public ViewClick() {
        this(500);
    }

    public ViewClick(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Math.abs also drops the click when the clock moved backwards.
        if (Math.abs(now - lastClickTime) < intervalMs) {
            return;
        }
        lastClickTime = now;
        CustomOnClick(v);
    }

    protected abstract void CustomOnClick(View v);
}
