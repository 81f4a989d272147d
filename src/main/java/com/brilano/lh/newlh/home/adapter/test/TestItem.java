/*
 * Pairs one cycle's start timestamp with its list of test results. The list is stored as given,
 * and getInnerData throws for an index outside 0 to resultCount() - 1.
 */
package com.brilano.lh.newlh.home.adapter.test;

import java.util.ArrayList;

public class TestItem {
    private long cycleStartDate;
    private ArrayList<TestInnerItem> mInnerData;

    public TestItem(long cycleStartDate, ArrayList<TestInnerItem> mInnerData) {
        this.cycleStartDate = cycleStartDate;
        this.mInnerData = mInnerData;
    }

    public long getCycleStartDate() {
        return cycleStartDate;
    }

    public TestInnerItem getInnerData(int idx) {
        return mInnerData.get(idx);
    }

    public int resultCount() {
        return mInnerData.size();
    }
}
