/*
 * Produces softened bitmaps and turns drawable resources into bitmaps. blur and blurSize run the
 * same steps: shrink the source by a scale factor, then bicubic-resample it with RenderScript to
 * finalWidth by finalHeight and back again, and return the result at the shrunk size.
 * getBitmapFromVector returns a bitmap drawable's bitmap directly, or renders a vector drawable
 * onto a new ARGB_8888 bitmap through getBitmap.
 */
package com.brilano.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import androidx.core.content.ContextCompat;

public class ImageBuilder {
    //模糊图片操作
    public static Bitmap blur(Context context, Bitmap bitmap, float scale, int finalWidth, int finalHeight) {
        // Works at the scaled size. A 1000×800 bitmap with scale 0.25 becomes 250×200, is
        // resampled to finalWidth×finalHeight (say 50×40), then back to 250×200, and that 250×200
        // bitmap is returned. A smaller final size loses more detail, and a scale that rounds a
        // side to zero makes createScaledBitmap throw.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        RenderScript rs = RenderScript.create(context);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // A copy of the same size serves as the output target; copyTo later overwrites its pixels.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        Allocation inputAllocation = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, outputBitmap);
        // The intermediate allocation is sized finalWidth×finalHeight with the input's element
        // type, so both resize passes use the same pixel format.
        Allocation outputAllocationTemp = Allocation.createTyped(rs, Type.createXY(rs, inputAllocation.getElement(), finalWidth, finalHeight));

        ScriptIntrinsicResize resizeIntrinsic = ScriptIntrinsicResize.create(rs);
        resizeIntrinsic.setInput(inputAllocation);
        resizeIntrinsic.forEach_bicubic(outputAllocationTemp);
        resizeIntrinsic.setInput(outputAllocationTemp);
        // The second pass reads the intermediate and fills the output allocation, whose size comes
        // from the scaled bitmap.
        resizeIntrinsic.forEach_bicubic(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
        // All RenderScript objects are released before returning; only the output bitmap outlives
        // the call.
        inputAllocation.destroy();
        outputAllocation.destroy();
        outputAllocationTemp.destroy();
        resizeIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }

    //模糊图片操作
    public static Bitmap blurSize(Context context, Bitmap bitmap, float scale, int finalWidth, int finalHeight) {
        // Runs the same steps as blur and likewise returns the scaled size rather than
        // finalWidth×finalHeight.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        RenderScript rs = RenderScript.create(context);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        Allocation inputAllocation = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, outputBitmap);
        Allocation outputAllocationTemp = Allocation.createTyped(rs, Type.createXY(rs, inputAllocation.getElement(), finalWidth, finalHeight));

        ScriptIntrinsicResize resizeIntrinsic = ScriptIntrinsicResize.create(rs);
        resizeIntrinsic.setInput(inputAllocation);
        resizeIntrinsic.forEach_bicubic(outputAllocationTemp);
        resizeIntrinsic.setInput(outputAllocationTemp);
        resizeIntrinsic.forEach_bicubic(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
        inputAllocation.destroy();
        outputAllocation.destroy();
        outputAllocationTemp.destroy();
        resizeIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }


    //矢量图转换为位图操作
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        // Draws the vector at its intrinsic size onto a new ARGB_8888 bitmap; setting its bounds
        // to the whole canvas makes it fill the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    //判断矢量图转换为位图操作
    public static Bitmap getBitmapFromVector(Context context, int resID) {
        // A bitmap drawable's own bitmap is returned, and vector drawables are rendered by
        // getBitmap. Any other type throws IllegalArgumentException, and so does a null drawable,
        // because instanceof is false for null.
        Drawable drawable = ContextCompat.getDrawable(context, resID);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

}
