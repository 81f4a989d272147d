package com.brilano.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilano.util.CacheTools;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's part in tests: what the user grants in the system's dialogs and settings pages, the
 * clock and the main looper, and what the screen shows.
 */
public final class Phone {
    private static long lastTap;

    private Phone() {
    }

    /**
     * A freshly installed app. Robolectric gives each test a new application, but CacheTools keeps
     * the preferences of the first one in a static: drop it.
     */
    public static void freshInstall() {
        try {
            Field preferences = CacheTools.class.getDeclaredField("sSharedPreferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Grants what the app's permission gate checks (AuthUtils.checkPermission), as the user does on
     * the system's permission dialogs and settings pages.
     */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        grantSettingsPages();
    }

    /**
     * The overlay, modify-settings and exact-alarm pages of the system settings.
     */
    public static void grantSettingsPages() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Lets the main looper and the clock run until done holds: server replies come back from
     * other threads. Fails after 20 seconds.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the clock, e.g. past an animation.
     */
    public static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static void tap(Activity activity, int viewId) {
        tap(activity.getWindow().getDecorView(), viewId);
    }

    /**
     * Taps the view inside root (a page); a user taps no faster than the app's 500 ms click filter
     * (ViewClick, on the wall clock).
     */
    public static void tap(View root, int viewId) {
        View view = root.findViewById(viewId);
        if (view == null || !view.isShown()) {
            throw new AssertionError("not on screen: " + root.getResources().getResourceEntryName(viewId));
        }
        try {
            Thread.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastTap = System.currentTimeMillis();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int viewId, String text) {
        type(activity.getWindow().getDecorView(), viewId, text);
    }

    public static void type(View root, int viewId, String text) {
        ((TextView) root.findViewById(viewId)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user reads the code in the last mail the replacement server sent (its outbox/).
     */
    public static String mailedCode(File serverDataDir) throws Exception {
        File[] mails = new File(serverDataDir, "outbox").listFiles((dir, name) -> name.endsWith(".eml"));
        Arrays.sort(mails);
        Matcher code = Pattern.compile("\\b\\d{6}\\b").matcher(new String(Files.readAllBytes(mails[mails.length - 1].toPath())));
        code.find();
        return code.group();
    }

    /**
     * The texts on screen, top to bottom.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen into a PNG (needs @GraphicsMode(NATIVE)).
     */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
