package com.brilano.algorithm.algkernel;

/**
 * The algorithm's version; the native library is not here, so it comes from the stand-in
 * NativeBridge.
 */
public class AlgorithmVersionInformation {
    private static native String nGetDate();
    private static native String nGetDesigner();
    private static String nGetVersion() { return NativeBridge.nGetVersion(); }

    public static String getVersion() {
        return nGetVersion();
    }
}
