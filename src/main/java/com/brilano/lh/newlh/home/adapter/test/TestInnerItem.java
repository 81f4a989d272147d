/*
 * Read-only holder for one test result: a numeric result code, a millisecond timestamp turned into
 * a Date for display, and a ratio that only travels in click tags.
 */
package com.brilano.lh.newlh.home.adapter.test;

public class TestInnerItem {
    private int result;     // 저점:1 / 고점:2 / 그 외:피크
    private long resultTime;
    private float G_Ratio;

    public TestInnerItem(int result, long resultTime, float G_Ratio) {
        this.result = result;
        this.resultTime = resultTime;
        this.G_Ratio = G_Ratio;
    }

    public float getG_Ratio() {
        return G_Ratio;
    }

    public int getResult() {
        return result;
    }

    public long getResultTime() {
        return resultTime;
    }

}
