package com.brilano.algorithm.algkernel;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview. The camera writes into this view's SurfaceTexture, which is made when the view
 * is attached and announced to the SurfaceListener right after; the GL thread attaches it to an
 * external OES texture and draws it with OesTextureFilter, rotated by the sensor orientation.
 */
public class FrameProcessorView extends GLSurfaceView
        implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    public interface SurfaceListener {
        void onSurfaceAvailable();
        void onSurfaceChanged(int width, int height);
    }

    private final OesTextureFilter filter;
    private SurfaceListener surfaceListener;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture attachedTexture;
    private int facing;
    private int sensorOrientation;
    private boolean mirrored;
    private int imageWidth;
    private int imageHeight;
    private boolean fullFill;

    public FrameProcessorView(Context context) {
        super(context);
        filter = new OesTextureFilter(getResources());
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Puts the preview surface above another surface view of the window, for drawing on top.
     */
    public void setOverlayEnabled(boolean enabled) {
        setZOrderMediaOverlay(enabled);
    }

    public void setCameraInfo(int facing, int sensorOrientation, boolean mirrored, int imageWidth, int imageHeight) {
        this.facing = facing;
        this.sensorOrientation = sensorOrientation;
        this.mirrored = mirrored;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * true: the image fills the whole view and is cropped; false: it is shown whole.
     */
    public void setFullFill(boolean fullFill) {
        this.fullFill = fullFill;
    }

    public void setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Made detached, so the GL thread can attach it to its texture whenever its surface comes.
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        surfaceTexture.setDefaultBufferSize(imageWidth, imageHeight);
        surfaceTexture.setOnFrameAvailableListener(this);
        // Posted, so the listener runs after the owner has resumed.
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceListener != null && surfaceTexture != null) surfaceListener.onSurfaceAvailable();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * The pause ends the GL context, so the texture leaves it first, on the GL thread; the next
     * onSurfaceCreated attaches it to the new context.
     */
    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                SurfaceTexture texture = attachedTexture;
                if (texture != null && texture == surfaceTexture) texture.detachFromGLContext();
                attachedTexture = null;
            }
        });
        super.onPause();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        SurfaceTexture texture0 = surfaceTexture;
        if (texture0 != null) texture0.attachToGLContext(texture[0]);
        attachedTexture = texture0;
        filter.init();
        filter.setInputTexture(texture[0]);
        Display display = getDisplay();
        int degree = display == null ? 0 : display.getRotation() * 90;
        // A mirrored picture turns the flip that the front lens gets.
        filter.setRotation(degree, sensorOrientation,
                (facing == CameraCharacteristics.LENS_FACING_FRONT) != mirrored);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // At 90 or 270 degrees the image is shown turned, so its sides swap.
        boolean turned = sensorOrientation % 180 != 0;
        float w = turned ? imageHeight : imageWidth;
        float h = turned ? imageWidth : imageHeight;
        float scale = (w <= 0 || h <= 0) ? 0
                : fullFill ? Math.max(width / w, height / h) : Math.min(width / w, height / h);
        int viewportWidth = scale == 0 ? width : Math.round(w * scale);
        int viewportHeight = scale == 0 ? height : Math.round(h * scale);
        GLES20.glViewport((width - viewportWidth) / 2, (height - viewportHeight) / 2, viewportWidth, viewportHeight);
        if (surfaceListener != null) surfaceListener.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        SurfaceTexture texture = surfaceTexture;
        if (texture == null) return;
        texture.updateTexImage();
        filter.draw();
    }
}
