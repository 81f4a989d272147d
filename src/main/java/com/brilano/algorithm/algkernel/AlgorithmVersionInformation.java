package com.brilano.algorithm.algkernel;

/**
 * Loads the native library once so the native version getters can resolve.
 */
public class AlgorithmVersionInformation {
    static {
        System.loadLibrary("brilano-jni");
    }

    private static native String nGetDate();
    private static native String nGetDesigner();
    private static native String nGetVersion();

    public static String getVersion() {
        return nGetVersion();
    }
}
