/*
 * Exposes the R.layout.uikernel_fragment resource identifier as one public constant.
 */
package com.brilano.algorithm.algkernel;

public abstract class LayoutRes {
    public static final int ID = R.layout.uikernel_fragment;
}
