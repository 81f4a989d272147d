package com.brilano.algorithm.algkernel;

import android.content.Context;
import android.media.Image;
import android.util.Log;

/**
 * Stand-in for the algorithm library's frame driver, which runs on the native library
 * brilano-jni (not here). Each frame goes to the stand-in algorithm in NativeBridge.
 */
public class ProgramHandler {

    /**
     * Remembers the task; the stand-in knows POSITIONING_MEASUREMENT and FINGER_DETECT.
     */
    public static boolean initializeAlgorithm(Context context, String taskName) {
        NativeBridge.setTask(taskName);
        return true;
    }

    /**
     * @return false once the task is done, so no further frame is needed
     */
    public static boolean processImageNormal(Image image) {
        return NativeBridge.processFrame(image);
    }

    /**
     * The stand-in keeps no frames, so there is nothing to drain.
     */
    public static boolean processImageFlipped(Image image) {
        return true;
    }

    public static class ExceptionHandler {
        public static void report(RuntimeException e) {
            Log.e("Alg Info: ProgramHandler", e.getMessage(), e);
        }
    }
}
