package model;

import android.content.Context;

/**
 * Host handed to the cycle presenters: it gives them the context for the cached settings.
 */
public class CalendarDataModel {
    private Context context;

    public CalendarDataModel(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
