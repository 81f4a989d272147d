/*
 * While the lh.standin.frame property is set, start reads that image and converts it to YUV 4:2:0
 * planes at the given size. It then runs a daemon thread that posts a new StillImage over the same
 * plane arrays to the handler every 33 ms. The thread stops when stop() or a newer start replaces
 * it as the running thread, or when a post fails.
 */
package com.brilano.algorithm.algkernel;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.util.Log;
import android.util.Size;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera's frames where no camera delivers any (under Robolectric): while the
 * setting lh.standin.frame names an image file, every FRAME_MS it hands that picture, scaled to
 * the camera's image size, as a YUV_420_888 Image to the same frame handling the camera's
 * ImageReader feeds. The file is read again for each camera opening.
 */
public class StillImageFrameSource {
    public static final String SETTING = "lh.standin.frame";
    private static final int FRAME_MS = 33;

    public interface FrameListener {
        void onFrame(Image image);
    }

    private static volatile Thread running;

    public static boolean isActive() {
        return System.getProperty(SETTING) != null;
    }

    public static synchronized void start(Size size, final Handler handler, final FrameListener listener) {
        stop();
        final byte[][] planes;
        try {
            planes = readYuv(new File(System.getProperty(SETTING)), size.getWidth(), size.getHeight());
        } catch (Exception e) {
            Log.e("Alg Info: StillImageFrameSource", "No frame image", e);
            return;
        }
        final int width = size.getWidth();
        final int height = size.getHeight();
        // Like a camera, a thread of its own produces the frames and posts each to the handler.
        final Thread producer = new Thread("Still Image Frames") {
            @Override
            public void run() {
                final Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        listener.onFrame(new StillImage(width, height, planes));
                    }
                };
                try {
                    while (running == this && handler.post(deliver)) {
                        Thread.sleep(FRAME_MS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        producer.setDaemon(true);
        running = producer;
        producer.start();
    }

    public static synchronized void stop() {
        running = null;
    }

    private static byte[][] readYuv(File file, int width, int height) throws Exception {
        BufferedImage source = ImageIO.read(file);
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        byte[] y = new byte[width * height];
        byte[] u = new byte[(width / 2) * (height / 2)];
        byte[] v = new byte[(width / 2) * (height / 2)];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int rgb = scaled.getRGB(col, row);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                y[row * width + col] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (row % 2 == 0 && col % 2 == 0 && row / 2 < height / 2 && col / 2 < width / 2) {
                    int i = (row / 2) * (width / 2) + col / 2;
                    u[i] = (byte) clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                    v[i] = (byte) clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                }
            }
        }
        return new byte[][]{y, u, v};
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static class StillImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;
        private final long timestamp = System.nanoTime();

        StillImage(int width, int height, byte[][] data) {
            this.width = width;
            this.height = height;
            planes = new Plane[]{new StillPlane(data[0], width), new StillPlane(data[1], width / 2),
                    new StillPlane(data[2], width / 2)};
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        /**
         * Does nothing, unlike Android's Image.close, which frees the image's buffers so that
         * later calls on the image throw IllegalStateException; here the planes stay readable
         * after close.
         */
        @Override public void close() { }
    }

    private static class StillPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        StillPlane(byte[] data, int rowStride) {
            buffer = ByteBuffer.wrap(data).asReadOnlyBuffer();
            this.rowStride = rowStride;
        }

        @Override public int getRowStride() { return rowStride; }
        @Override public int getPixelStride() { return 1; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
