/*
 * Immutable holder for one measurement result: an int result, a long time, a flag for a normal
 * record and a float ratio, all set once by the constructor and read through getters.
 */
package com.brilano.lh.newlh.kernel.measure.item;

import java.io.Serializable;

public class ResultItem implements Serializable {
    private int result;
    private long resultTime;
    private boolean fromNormalRecord;

    private float gRatio;

    public ResultItem(int result, long resultTime, boolean fromNormalRecord, float gRatio) {
        this.result = result;
        this.resultTime = resultTime;
        this.fromNormalRecord = fromNormalRecord;
        this.gRatio = gRatio;
    }

    /**
     * The getter name differs from the field name gRatio, so callers must use getG_Ratio.
     */
    public float getG_Ratio () {
        return gRatio;
    }

    public int getResult() {
        return result;
    }

    public long getResultTime() {
        return resultTime;
    }

    public boolean isFromNormalRecord() {
        return fromNormalRecord;
    }
}
