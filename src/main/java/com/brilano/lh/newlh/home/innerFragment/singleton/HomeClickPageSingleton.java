/*
 * Remembers, for the life of the process, which home tab was chosen last and a flag tied to the
 * calendar; clearCache puts both back to their starting values.
 */
package com.brilano.lh.newlh.home.innerFragment.singleton;

import com.brilano.lh.R;

public class HomeClickPageSingleton {
    private static HomeClickPageSingleton INSTANCE;
    /**
     * Holds a view id and defaults to the home button's id, the same value clearCache restores.
     */
    private int lastPage = R.id.home_lay_btn_home;
    private boolean isLadingCalendar = false;

    private HomeClickPageSingleton() {
    }

    public static synchronized HomeClickPageSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeClickPageSingleton();
        }

        return INSTANCE;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void clearCache() {
        lastPage = R.id.home_lay_btn_home;
        isLadingCalendar = false;
    }

    public void setLadingCalendar(boolean ladingCalendar) {
        isLadingCalendar = ladingCalendar;
    }

    public boolean isLadingCalendar() {
        return isLadingCalendar;
    }
}
