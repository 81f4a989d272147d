package com.brilano.algorithm.algkernel;

import android.graphics.Bitmap;

public abstract class BitmapNotifier {

    /**
     * A no-op: neither the listener nor the bitmap is touched.
     */
    public static void notifyBitmap(CameraviewFragment.CameraviewFragmentListener listener, Bitmap bitmap) {
        // Does nothing with the bitmap.
    }
}
