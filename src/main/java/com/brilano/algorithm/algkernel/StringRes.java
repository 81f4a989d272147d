package com.brilano.algorithm.algkernel;

public abstract class StringRes {
    /**
     * Gives this string id a single named constant outside R.
     */
    public static final int ID = R.string.alphacapturesingle;
}
