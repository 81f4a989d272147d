package com.brilano.algorithm.algkernel;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native library brilano-jni (not here): the one seam that the native methods
 * of CameraviewFragment, CameraControl, CameraInitializer and AlgorithmVersionInformation call.
 * It keeps the CameraviewFragment that started the flow and answers its frames through the
 * fragment's BrilanoJni* callbacks, by plain invented rules (not the original algorithm):
 * - FINGER_DETECT: a finger covers the lens when the mean brightness of the fragment's ROI
 *   (BrilanoJniRequestConfigRoi) is below FINGER_DARK.
 * - POSITIONING_MEASUREMENT: the strip's lines run across the image's width. The green value of
 *   each column, averaged over the middle third of the rows, gives a profile; its brightest
 *   tenth is the background. The control line is the leftmost column at least LINE_DEPTH darker
 *   than the background; the test line is the darkest column right of it, past LINE_GAP. The
 *   offset of the line pair's centre from the image centre gives the position. Once measuring,
 *   G ratio = (background - test) / (background - control), and the task ends.
 */
public class NativeBridge {
    private static final int FINGER_DARK = 40;
    private static final int LINE_DEPTH = 20;
    private static final int LINE_GAP = 8;

    private static volatile CameraviewFragment cameraFlow;
    private static volatile boolean measure;
    private static volatile String task = "";

    static void nInitCameraFlowJNI(CameraviewFragment fragment) {
        cameraFlow = fragment;
        measure = false;
    }

    static void nFinishCameraFlowJNI(CameraviewFragment fragment) {
        if (cameraFlow == fragment) cameraFlow = null;
    }

    static void nSetIsMeasure(CameraviewFragment fragment, boolean isMeasure) {
        if (cameraFlow == fragment) measure = isMeasure;
    }

    static void nInitCameraControlJNI(CameraControl control) {
    }

    static void nFinishCameraControlJNI(CameraControl control) {
    }

    static void nInitCameraInitializerJNI(CameraInitializer initializer) {
    }

    static void nFinishCameraInitializerJNI(CameraInitializer initializer) {
    }

    static String nGetVersion() {
        return "stand-in";
    }

    static void setTask(String taskName) {
        task = taskName;
    }

    /**
     * @return false when the task is done
     */
    static boolean processFrame(Image image) {
        CameraviewFragment fragment = cameraFlow;
        if (fragment == null) return true;
        if ("FINGER_DETECT".equals(task)) {
            int[] roi = fragment.BrilanoJniRequestConfigRoi();
            fragment.BrilanoJniOnFingerDetect(meanLuma(image, roi) < FINGER_DARK);
            return true;
        }
        if (!"POSITIONING_MEASUREMENT".equals(task)) return true;

        long start = System.currentTimeMillis();
        int width = image.getWidth();
        int height = image.getHeight();
        float[] profile = greenProfile(image, height / 3, height * 2 / 3);
        float background = background(profile);
        int control = -1;
        for (int x = 0; x < width && control < 0; x++) {
            if (background - profile[x] >= LINE_DEPTH) control = x;
        }
        // The control line's own dip: its darkest column before it lightens again.
        while (control >= 0 && control + 1 < width && profile[control + 1] <= profile[control]) control++;
        int test = -1;
        for (int x = control + LINE_GAP; control >= 0 && x < width; x++) {
            if (test < 0 || profile[x] < profile[test]) test = x;
        }
        if (control < 0 || test < 0) {
            fragment.BrilanoJniOnDetectPattern(false,
                    new int[]{1, 0, 0, 0, 0, 0, 0, 0, width, height, 0, -1}, 0, new String[]{"0", "0", "0"});
            return true;
        }
        int dy = (control + test) / 2 - width / 2;
        int dx = lineRowCentre(image, control, background, profile[control]) - height / 2;
        long located = System.currentTimeMillis() - start;
        if (!measure) {
            fragment.BrilanoJniOnDetectPattern(false,
                    new int[]{0, dy, dx, 0, control, height / 2 + dx, test, 0, width, height, 0, -1},
                    0, new String[]{"0", "0", "0"});
            return true;
        }
        float ratio = Math.max(0f, (background - profile[test]) / (background - profile[control]));
        int calc = (int) (System.currentTimeMillis() - start);
        fragment.BrilanoJniOnDetectPattern(true, new int[]{0, (int) located, calc, 0, 0, 0, 0, 0, 0, 0, 0, -1},
                ratio, new String[]{String.valueOf(profile[control]), String.valueOf(profile[test]),
                        String.valueOf(background)});
        return false;
    }

    private static int sample(Image.Plane plane, int x, int y) {
        ByteBuffer buffer = plane.getBuffer();
        return buffer.get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
    }

    private static int luma(Image image, int x, int y) {
        return sample(image.getPlanes()[0], x, y);
    }

    private static float green(Image image, int x, int y) {
        Image.Plane[] planes = image.getPlanes();
        int u = sample(planes[1], x / 2, y / 2) - 128;
        int v = sample(planes[2], x / 2, y / 2) - 128;
        return sample(planes[0], x, y) - 0.344f * u - 0.714f * v;
    }

    private static float meanLuma(Image image, int[] roi) {
        long sum = 0;
        int count = 0;
        for (int y = Math.max(0, roi[1]); y < Math.min(image.getHeight(), roi[1] + roi[3]); y++) {
            for (int x = Math.max(0, roi[0]); x < Math.min(image.getWidth(), roi[0] + roi[2]); x++) {
                sum += luma(image, x, y);
                count++;
            }
        }
        return count == 0 ? 255 : (float) sum / count;
    }

    private static float[] greenProfile(Image image, int fromRow, int toRow) {
        float[] profile = new float[image.getWidth()];
        for (int x = 0; x < profile.length; x++) {
            float sum = 0;
            for (int y = fromRow; y < toRow; y += 2) sum += green(image, x, y);
            profile[x] = sum / ((toRow - fromRow + 1) / 2);
        }
        return profile;
    }

    private static float background(float[] profile) {
        float[] sorted = profile.clone();
        java.util.Arrays.sort(sorted);
        float sum = 0;
        int from = sorted.length - Math.max(1, sorted.length / 10);
        for (int i = from; i < sorted.length; i++) sum += sorted[i];
        return sum / (sorted.length - from);
    }

    /**
     * The middle of the rows in which the control line's column is darker than halfway.
     */
    private static int lineRowCentre(Image image, int column, float background, float line) {
        float half = (background + line) / 2;
        int first = -1;
        int last = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            if (green(image, column, y) < half) {
                if (first < 0) first = y;
                last = y;
            }
        }
        return first < 0 ? image.getHeight() / 2 : (first + last) / 2;
    }
}
