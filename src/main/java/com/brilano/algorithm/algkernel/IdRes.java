/*
 * Exposes the R.id.uiKernelFragmentPH resource identifier as one public constant.
 */
package com.brilano.algorithm.algkernel;

public abstract class IdRes {
    public static final int ID = R.id.uiKernelFragmentPH;
}
