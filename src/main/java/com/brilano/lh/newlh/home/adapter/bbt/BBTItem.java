/*
 * Groups one cycle's readings under the cycle's start time. BBTRecordAdapter draws one card per
 * BBTItem and one row per reading, indexed 0 to resultCount()-1. Any other index throws from the
 * list.
 */
package com.brilano.lh.newlh.home.adapter.bbt;

import java.util.ArrayList;

public class BBTItem {

    private ArrayList<BBTInnerItem> mInnerData;
    private long cycleStartDate;

    public BBTItem(long cycleStartDate, ArrayList<BBTInnerItem> data){
        this.cycleStartDate = cycleStartDate;
        this.mInnerData = data;
    }

    public long getCycleStartDate() {
        return cycleStartDate;
    }

    public BBTInnerItem getInnerData(int position) {
        return mInnerData.get(position);
    }

    public int resultCount(){
        return this.mInnerData.size();
    }
}
