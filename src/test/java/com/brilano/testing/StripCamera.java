package com.brilano.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import com.brilano.algorithm.algkernel.StillImageFrameSource;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The phone as the measurement needs it: its front camera (Robolectric's camera shadows), the
 * permissions and a playable beep; and the picture the camera sees, handed to the app through
 * the stand-in frame source's setting.
 */
public class StripCamera {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final int BACKGROUND = 230;

    public static void install(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{CameraCharacteristics.CONTROL_AE_MODE_ON});
        shadow.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{CameraCharacteristics.CONTROL_AWB_MODE_AUTO});
        Size size = new Size(WIDTH, HEIGHT);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(size).addOutputSize(ImageFormat.YUV_420_888, size).build());
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics);
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_SETTINGS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Idles the main thread while the camera thread works, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A light strip with a control line and a test line drawn that much darker than the
     * background (green channel), so that test/control is the G ratio.
     */
    public static void showStrip(int controlDepth, int testDepth) throws Exception {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(BACKGROUND, BACKGROUND, BACKGROUND));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(BACKGROUND, BACKGROUND - controlDepth, BACKGROUND));
        g.fillRect(WIDTH / 2 - 60, HEIGHT / 4, 12, HEIGHT / 2);
        g.setColor(new Color(BACKGROUND, BACKGROUND - testDepth, BACKGROUND));
        g.fillRect(WIDTH / 2 + 48, HEIGHT / 4, 12, HEIGHT / 2);
        g.dispose();
        show(image);
    }

    /** A finger over the lens: a dark picture. */
    public static void showFinger() throws Exception {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(20, 10, 10));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.dispose();
        show(image);
    }

    private static void show(BufferedImage image) throws Exception {
        File file = Files.createTempFile("lh-frame", ".png").toFile();
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty(StillImageFrameSource.SETTING, file.getAbsolutePath());
    }

    public static void remove() {
        System.clearProperty(StillImageFrameSource.SETTING);
    }
}
