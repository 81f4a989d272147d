package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone camera's still capture (no camera here): CapturePregnancyFragment's
 * shutter writes a plain generated picture of a test stick as a JPEG to the given path.
 */
public class PregnancyCamera {

    public static boolean takePicture(String imagePath) {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(200, 80, 280, 560, paint);
        paint.setColor(Color.MAGENTA);
        canvas.drawRect(200, 260, 280, 272, paint);
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            picture.recycle();
        }
    }
}
