/*
 * Holds one shared object with chart display state: flags for which chart page is showing (LH,
 * BBT, DEMO), the time data was last loaded, and the date bounds kept for portrait and landscape
 * views. Values live only in memory for the life of the process and are read and written through
 * plain accessors.
 */
package com.brilano.lh.newlh.home.innerFragment.singleton;

public class ChartStatusSingleton {
    private static ChartStatusSingleton INSTANCE;
    /**
     * The LH and BBT page flags start true and the DEMO flag starts false until a caller changes
     * them.
     */
    private boolean mPageInLH = true;
    private long mDataLoadTime;
    private boolean mPageInBBT = true;
    /**
     * The date strings start empty rather than null, so readers get "" before any date is stored.
     */
    private String mPortraitLastDate = "";
    private String mLandscapeFirstDate ="";
    private String mLandscapeLastDate = "";

    private boolean mPageInDEMO =false;


    /**
     * Creates the instance lazily under the class lock, so concurrent first calls share one
     * object.
     */
    public static synchronized ChartStatusSingleton getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChartStatusSingleton();
        }

        return INSTANCE;
    }

    public boolean ismPageInLH() {
        return mPageInLH;
    }

    public boolean ismPageInBBT() {
        return mPageInBBT;
    }

    public String getPortraitLastDate() {
        return mPortraitLastDate;
    }

    public void setPortraitLastDate(String mPortraitLastDate) {
        this.mPortraitLastDate = mPortraitLastDate;
    }

    public void setmPageInLH(boolean mPageInLH) {
        this.mPageInLH = mPageInLH;
    }

    public void setmPageInBBT(boolean mPageInBBT) {
        this.mPageInBBT = mPageInBBT;
    }

    public void setmDataLoadTime(long mDataLoadTime) {
        this.mDataLoadTime = mDataLoadTime;
    }

    public long getmDataLoadTime() {
        return mDataLoadTime;
    }

    public String getLandscapeFirstDate() {
        return mLandscapeFirstDate;
    }

    public void setLandscapeFirstDate(String mLandscapeFirstDate) {
        this.mLandscapeFirstDate = mLandscapeFirstDate;
    }

    public String getLandscapeLastDate() {
        return mLandscapeLastDate;
    }

    public void setLandscapeLastDate(String mLandscapeLastDate) {
        this.mLandscapeLastDate = mLandscapeLastDate;
    }


    public boolean ismPageInDEMO() {
        return mPageInDEMO;
    }

    public void setmPageInDEMO(boolean mPageInDEMO) {
        this.mPageInDEMO = mPageInDEMO;
    }
}
