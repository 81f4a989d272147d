/*
 * Runs a camera2 capture pipeline inside a Fragment, passes each YUV frame to ProgramHandler's
 * processing for the chosen task, and relays results reported back from native code to a listener.
 * onCreate reads the arguments, maps the Task to a task string for
 * ProgramHandler.initializeAlgorithm and builds CameraControl. onResume starts a handler thread
 * and opens the camera, either directly or once the preview surface exists; onPause drives the
 * state to IDEL_STATE, then closes the camera and stops the thread. Device and session callbacks
 * create the ImageReader and capture session, and each delivered frame goes through handleFrame,
 * whose state machine picks normal processing, exit processing or dropping. The public callback
 * methods at the end turn native results into JSON strings or Signal values for the listener.
 */
package com.brilano.algorithm.algkernel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance or newInstanceWithFullFill, because onCreate reads the
 * arguments bundle those factories set and asserts that it is present.
 */
public class CameraviewFragment extends Fragment {
    private final static String TAG = "Alg Info: " + CameraviewFragment.class.getSimpleName();

    /**
     * Sent as the object of SIGNAL messages through onMessage: socket and stability values come
     * from the native status callbacks, FINISH_TASK from handleFrame, ERROR_EXIT from pattern
     * detection with type -1, and CAMERA_CLOSE_FINISH once the background thread has stopped.
     */
    public enum Signal {
        SOCKET_OK,
        SOCKET_NOT_OK,
        CAMERA_STABLE,
        CAMERA_NOT_STABLE,
        FINISH_TASK,
        ERROR_EXIT,
        CAMERA_CLOSE_FINISH
    }

    /**
     * onCreate turns each value into a task string of the same name, except NORMAL, which becomes
     * "NORMAL_CAMERA", and ALG_SELF_TEST, which becomes "ALGORITHM_SYSTEM_SELF_TEST".
     */
    public enum Task {
        NORMAL,
        ALG_SELF_TEST,
        RAPID_READER,
        POSITIONING_MEASUREMENT,
        FINGER_DETECT,
        AUTO_EXPERIMENT,
        COLOR_CARD_READER,
        PRINTER_STABLE_TESTING,
        SPATIAL_FREQUENCY_RESPONSE,
        MODULATION_TRANSFER_FUNCTION,
        LIGHT_UNIFORMITY,
        TIME_SERIES_RECODER,
        UTI,
        ACR,
        QR_CODE_DECODER,
        FACE_RECORDER,
        HEART_RATE_MEASURE,
        CAMERA_IMAGE_SAVE,
    }

    /**
     * PROCESS_STATE sends frames to processImageNormal, EXIT_STATE and FORCE_EXIT_STATE send them
     * to processImageFlipped until it returns true, and IDEL_STATE drops them; only the EXIT path
     * reports FINISH_TASK and removes the fragment.
     */
    private enum State {
        PROCESS_STATE,
        EXIT_STATE,
        IDEL_STATE,
        FORCE_EXIT_STATE
    }

    /**
     * onCameraReady and the FINISH_TASK signal are called on the camera background thread, and
     * CAMERA_CLOSE_FINISH on the thread running onPause, so a listener doing UI work has to post
     * it to the main thread itself.
     */
    public interface CameraviewFragmentListener {
        enum MessageType {
            SIGNAL,
            JSON_STRING,
            STRING,
        }
        void onCameraReady(CameraControl cameraControl);
        void onBitmap(Bitmap bitmap);
        void onMessage(MessageType type, Object object);
        void onLightRgbChanged(int red, int green, int blue);
    }

    // Algorithm exit state (0: PROCESS, 1: EXIT, 2: IDLE, 3: FORCE_EXIT)
    private volatile State state;

    // UI elements
    private FrameProcessorView previewView;
    /**
     * Handed to the preview view, and when true logPreviewMatrix returns at once.
     */
    private boolean fullFill;
    /**
     * When false, onCreateView returns no view and onResume opens the camera itself, since no
     * surface callback will come.
     */
    private boolean cameraShow;
    private int viewWidth;
    private int viewHeight;
    /**
     * May stay null; each relaying method checks it and returns early, so native results are
     * dropped without a listener.
     */
    private CameraviewFragmentListener listener;
    /**
     * Cleared only when ProgramHandler.initializeAlgorithm fails; openCamera then returns without
     * opening anything, so no frames are processed.
     */
    private boolean cameraAllowed;

    // Algorithm related
    private Task task;
    private String deviceId;
    private CameraControl cameraControl;
    /**
     * Built with the self-test flag and validated in onCreate, shared with CameraControl, and
     * released in onDestroy.
     */
    private CameraInitializer cameraInitializer;

    // Camera related
    private CameraDevice cameraDevice;
    /**
     * Set in onConfigured; updateRepeatingRequest uses it, so it must not run before the first
     * session is configured.
     */
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Created in onOpened at the preview size, YUV_420_888, with at most 3 images held at once;
     * closed and nulled in closeCamera.
     */
    private ImageReader imageReader;
    /**
     * One permit: openCamera takes it before asking the CameraManager, and onOpened,
     * onDisconnected, onError or a throwing openCamera call give it back, so a second open waits
     * up to 2500 ms for the first to be answered.
     */
    private Semaphore cameraOpenLock = new Semaphore(1);
    /**
     * A fresh thread is made on each onResume and quit in onPause; its handler receives device,
     * session, capture and image callbacks.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * True from createCameraPreview until onConfigured has sent the first repeating request, so
     * updateRepeatingRequest skips stopRepeating when no repeating request exists yet.
     */
    private boolean previewConfiguring;

    // Screen brightness
    private float originalBrightness;

    // === Constructor ===
    public CameraviewFragment() {
    }

    /**
     * Same as newInstanceWithFullFill with fullFill set to false.
     */
    public static CameraviewFragment newInstance(String deviceId, Task task, boolean cameraShow) {
        return newInstanceWithFullFill(deviceId, task, cameraShow, false);
    }

    /**
     * The bundle keys here must match the ones onCreate reads back; the Task travels as a
     * Serializable.
     */
    public static CameraviewFragment newInstanceWithFullFill(String deviceId, Task task,
                                                             boolean cameraShow, boolean fullFill) {
        CameraviewFragment fragment = new CameraviewFragment();
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        args.putSerializable("task_id", task);
        args.putBoolean("camera_show", cameraShow);
        args.putBoolean("is_full_fill", fullFill);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns this so the call can be chained onto a factory call.
     */
    public CameraviewFragment setListener(CameraviewFragmentListener cameraviewFragmentListener) {
        listener = cameraviewFragmentListener;
        return this;
    }

    /**
     * Forwards to native code; pattern detection also calls it with false once a result is locked.
     */
    public void setMeasure(boolean isMeasure) {
        nSetIsMeasure(isMeasure);
    }

    // === Fragment Lifecycle Methods ===
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Native flow setup comes first and is paired with nFinishCameraFlowJNI in onDestroy.
        nInitCameraFlowJNI();
        Context context = getContext();
        assert context != null;
        // With no camera listed, creation fails with a RuntimeException instead of producing a
        // fragment without a camera.
        final boolean supported = CameraControl.listCameras(context).size() != 0;
        if (!supported) {
            throw new RuntimeException("Camera Error");
        }

        Bundle bundle = getArguments();
        assert bundle != null;
        cameraAllowed = true;
        deviceId = bundle.getString("device_id");
        // A null or empty id becomes "Unknown", which is what BrilanoJniGetDeviceId returns.
        if (deviceId == null || deviceId.equals("")) deviceId = "Unknown";
        task = (Task)bundle.getSerializable("task_id");
        cameraShow = bundle.getBoolean("camera_show");
        fullFill = bundle.getBoolean("is_full_fill");
        // Starting idle means frames arriving before onOpened are dropped, and onPause's wait loop
        // ends at once if the camera never opened.
        state = State.IDEL_STATE;

        // If task is null none of the branches match and the string stays empty.
        String taskString = "";
        boolean isSelfTest = false;
        if (task == Task.ALG_SELF_TEST) {
            isSelfTest = true;
            // Self-test additionally requires CameraControl.isSupported, otherwise creation fails.
            if (!CameraControl.isSupported(context)) {
                throw new RuntimeException("Camera Not Support");
            }
            taskString = "ALGORITHM_SYSTEM_SELF_TEST";
        } else {
            if (task == Task.NORMAL) {
                taskString = "NORMAL_CAMERA";
            } else if (task == Task.COLOR_CARD_READER) {
                taskString = "COLOR_CARD_READER";
            } else if (task == Task.RAPID_READER) {
                taskString = "RAPID_READER";
            } else if (task == Task.POSITIONING_MEASUREMENT) {
                taskString = "POSITIONING_MEASUREMENT";
            } else if (task == Task.FINGER_DETECT) {
                taskString = "FINGER_DETECT";
            } else if (task == Task.AUTO_EXPERIMENT) {
                taskString = "AUTO_EXPERIMENT";
            } else if (task == Task.PRINTER_STABLE_TESTING) {
                taskString = "PRINTER_STABLE_TESTING";
            } else if (task == Task.SPATIAL_FREQUENCY_RESPONSE) {
                taskString = "SPATIAL_FREQUENCY_RESPONSE";
            } else if (task == Task.MODULATION_TRANSFER_FUNCTION) {
                taskString = "MODULATION_TRANSFER_FUNCTION";
            } else if (task == Task.LIGHT_UNIFORMITY) {
                taskString = "LIGHT_UNIFORMITY";
            } else if (task == Task.TIME_SERIES_RECODER) {
                taskString = "TIME_SERIES_RECODER";
            } else if (task == Task.UTI) {
                taskString = "UTI";
            } else if (task == Task.ACR) {
                taskString = "ACR";
            } else if (task == Task.QR_CODE_DECODER) {
                taskString = "QR_CODE_DECODER";
            } else if (task == Task.FACE_RECORDER) {
                taskString = "FACE_RECORDER";
            } else if (task == Task.HEART_RATE_MEASURE) {
                taskString = "HEART_RATE_MEASURE";
            }  else if (task == Task.CAMERA_IMAGE_SAVE) {
                taskString = "CAMERA_IMAGE_SAVE";
            }
        }

        cameraInitializer = new CameraInitializer(isSelfTest);

        // A failed initialization does not stop creation; it only blocks the camera through
        // cameraAllowed.
        if (!ProgramHandler.initializeAlgorithm(getContext(), taskString)) {
            cameraAllowed = false;
        }
        cameraInitializer.validateConfig();

        // Initialize camera according to task
        if (task == Task.HEART_RATE_MEASURE) {
            // Lens facing 1 is chosen for heart-rate measurement and 0 for every other task, set
            // before CameraControl is built below.
            CameraControl.setDefaultLensFacing(1);
        } else {
            CameraControl.setDefaultLensFacing(0);
        }
        try {
            // These four tasks use the three-argument constructor with false; all others use the
            // two-argument one.
            if (task == Task.POSITIONING_MEASUREMENT || task == Task.FINGER_DETECT
                    || task == Task.COLOR_CARD_READER || task == Task.TIME_SERIES_RECODER) {
                cameraControl = new CameraControl(context, cameraInitializer, false);
            } else {
                cameraControl = new CameraControl(context, cameraInitializer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Auto lock is turned off for these four tasks, so the capture callback's lock handling
        // depends on what CameraControl then reports.
        if (task == Task.RAPID_READER || task == Task.POSITIONING_MEASUREMENT
                || task == Task.FINGER_DETECT || task == Task.HEART_RATE_MEASURE) {
            cameraControl.setAutoLockEnabled(false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Log.i(TAG, "onCreateView");
        if (!cameraShow) {
            return null;
        }

        previewView = new FrameProcessorView(getContext());
        previewView.setOverlayEnabled(false);
        // The preview view gets the lens, sensor orientation, flip and preview size so it can map
        // camera frames onto its surface.
        previewView.setCameraInfo(cameraControl.getLensFacing(),
                cameraControl.getSensorOrientation(),
                cameraControl.isPictureFlip(),
                cameraControl.getPreviewSize().getWidth(),
                cameraControl.getPreviewSize().getHeight());
        previewView.setFullFill(fullFill);
        // The camera is opened only once the preview surface exists, because createCameraPreview
        // reads previewView.getSurfaceTexture().
        previewView.setSurfaceListener(new FrameProcessorView.SurfaceListener() {
            @Override
            public void onSurfaceAvailable() {
                openCamera();
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
            }
        });

        return previewView;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        // The current window brightness is saved so onPause can put it back after forcing full
        // brightness.
        originalBrightness = readWindowBrightness();
        setWindowBrightness(1f);
        // The thread has to run before openCamera, since backgroundHandler is passed to the
        // CameraManager and used for every later callback.
        startBackgroundThread();

        if (!cameraShow) {
            openCamera();  // with a preview, the surface listener opens the camera
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");

        // Spins until frame handling reaches IDEL_STATE: PROCESS_STATE is switched to
        // FORCE_EXIT_STATE so handleFrame runs exit processing, and the loop waits for
        // processImageFlipped to succeed or for onDisconnected or onError to set idle.
        while (state != State.IDEL_STATE) {
            if (state == State.PROCESS_STATE) {
                synchronized (this) {
                    // The check is repeated under the lock so an EXIT_STATE set by handleFrame in
                    // between is not overwritten.
                    if (state == State.PROCESS_STATE) {
                        state = State.FORCE_EXIT_STATE;
                    }
                }
            }
        }

        // The camera is closed only after the algorithm is idle, then the thread is stopped, since
        // camera callbacks still post to its handler until then.
        closeCamera();
        stopBackgroundThread();

        setWindowBrightness(originalBrightness);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Teardown releases CameraControl and the initializer before finishing the native flow set
        // up in onCreate.
        cameraControl.release();
        cameraInitializer.release();
        nFinishCameraFlowJNI();

        super.onDestroy();
    }

    // === Background Thread Management ===
    private void startBackgroundThread() {
        Log.i(TAG, "StartBackgroundThread");
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        Log.i(TAG, "StopBackgroundThread");
        // quitSafely lets messages already queued run before the looper ends, and join waits for
        // that; the close signal is sent afterwards even if the join was interrupted.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.CAMERA_CLOSE_FINISH);
        }
    }

    // === Camera Management ===
    private void openCamera() {
        // Returns silently when detached, when initialization failed, when CameraControl reports
        // AE not ready, or when the open permit is not obtained within 2500 ms.
        Log.i(TAG, "Open Camera ...");
        if (getActivity() == null) return;

        CameraManager cameraManager = CameraControl.getCameraManager(getActivity());

        try {
            if (!cameraAllowed) return;
            if (!cameraControl.isAeReady()) return;

            if (cameraManager != null) {
                String mCameraId;
                mCameraId = cameraControl.getCameraId();

                final int timeout = 2500;
                if (!cameraOpenLock.tryAcquire(timeout, TimeUnit.MILLISECONDS)) return;
                try {
                    cameraManager.openCamera(mCameraId, deviceStateCallback, backgroundHandler);
                } catch (CameraAccessException | SecurityException e) {
                    // When the open call throws, no device callback will come to release the
                    // permit, so it is released here before the exception goes on to be logged.
                    cameraOpenLock.release();
                    throw e;
                }
            }
        } catch (CameraAccessException | SecurityException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        Log.i(TAG, "Close Camera ...");
        // The field is cleared before closing, so onConfigured sees null and abandons a session
        // that was still being set up.
        CameraDevice deadDevice = cameraDevice;
        cameraDevice = null;
        // The still-image frame source is stopped together with the camera so it no longer calls
        // handleFrame.
        StillImageFrameSource.stop();

        if (deadDevice != null) {
            deadDevice.close();
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private void closeFragment() {
        // Does nothing when the fragment is not attached to a manager; it is called from
        // handleFrame on the background thread and from pattern detection.
        if (getFragmentManager() == null) return;
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    // === Light Control ===
    private void setWindowBrightness(float brightness) {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // screenBrightness takes values from 0 to 1, or BRIGHTNESS_OVERRIDE_NONE to follow the
            // system setting.
            layoutParams.screenBrightness = brightness;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    private float readWindowBrightness() {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            return layoutParams.screenBrightness;
        }
        // When detached, the override-none value is returned, so restoring it later hands
        // brightness back to the system.
        return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    }

    // === Camera Preview Methods ===
    private void logPreviewMatrix() {
        // Only computes a view-to-image matrix and logs it; nothing else uses the result.
        if (!cameraShow || fullFill) return;

        Size size = cameraControl.getPreviewSize();
        final int w = size.getWidth();
        final int h = size.getHeight();

        // Width and height are crossed because the preview is shown rotated; e.g. a 1920x1080
        // preview in a 1080x2160 view gives scaleX 1 and scaleY 1.125.
        float scaleX = (float) viewWidth / (float) h; // image width = camera height
        float scaleY = (float) viewHeight / (float) w; // image height = camera width
        Matrix viewToImageMatrix = new Matrix();
        // Integer division centres the image; in that example the translation is (0, 120), and
        // since scaleX is smaller the post-scale uses scaleX, here 1, so the aspect ratio is kept.
        viewToImageMatrix.preTranslate((viewWidth - h) / 2, (viewHeight - w) / 2);
        viewToImageMatrix.preScale(1.0f / scaleX, 1.0f / scaleY);
        if (scaleX >= scaleY) {
            viewToImageMatrix.postScale(scaleY, scaleY, viewWidth / 2, viewHeight / 2);
        } else {
            viewToImageMatrix.postScale(scaleX, scaleX, viewWidth / 2, viewHeight / 2);
        }
        if (cameraControl.isPictureFlip()) {
            viewToImageMatrix.postScale(-1.0f, 1.0f, viewWidth / 2, viewHeight / 2);
        }
        Log.d(TAG, " matrix: " + viewToImageMatrix.toString());
    }

    /**
     * The ImageReader surface is always a target; the preview surface is added only when the
     * preview is shown and isRepeating is true, so a retry with false configures the algorithm
     * output alone.
     */
    private void createCameraPreview(boolean isRepeating) {
        Log.d(TAG, "CreateCameraPreview");
        previewConfiguring = true;

        try {
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            List<Surface> surfaceList = new ArrayList<>();

            Surface imageSurface = imageReader.getSurface();
            surfaceList.add(imageSurface);
            captureRequestBuilder.addTarget(imageSurface); // setup algorithm frame

            if (cameraShow && isRepeating) {
                SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
                Surface previewSurface = new Surface(surfaceTexture);
                surfaceList.add(previewSurface);
                captureRequestBuilder.addTarget(previewSurface); // setup camera view
            }

            // The image listener is registered before the session is created, so frames from the
            // very first request reach handleFrame.
            imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
            // Session callbacks come on the background thread, the thread of onOpened (a null
            // handler, meaning the calling thread's looper, is not taken by every camera host).
            cameraDevice.createCaptureSession(surfaceList, sessionStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startPreview() {
        createCameraPreview(true);
    }

    /**
     * Stops the current repeating request unless this is the first configuration, then sends one
     * built from CameraControl's builder, with captureCallback watching for AE and AWB locks.
     */
    private void updateRepeatingRequest() {
        try {
            if (!previewConfiguring)
                captureSession.stopRepeating();
            captureSession.setRepeatingRequest(cameraControl.getRequestBuilder().build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // === Callback Instances ===
    // SurfaceTextureListener
    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(
                        SurfaceTexture texture, int width, int height) {
                    openCamera();
                    logPreviewMatrix();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                    logPreviewMatrix();
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning false tells the TextureView that the app will release the
                    // SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            };

    // StateCallback
    private final CameraCaptureSession.StateCallback sessionStateCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    Log.d(TAG, "onConfigured");

                    // The device was closed while the session was being configured, so the session
                    // is abandoned.
                    if (null == cameraDevice) return;

                    captureSession = session;
                    // Settings are applied to the builder before the listener sees the camera; the
                    // control listener is attached only after the first repeating request, so
                    // settings changed inside onCameraReady do not trigger updateRepeatingRequest
                    // by themselves.
                    cameraControl.applyRequestSettings(captureRequestBuilder);
                    if (listener != null) {
                        listener.onCameraReady(cameraControl);
                    }
                    updateRepeatingRequest();
                    previewConfiguring = false;
                    cameraControl.setListener(cameraControlListener);
                }

                @Override
                public void onConfigureFailed(
                        @NonNull CameraCaptureSession cameraCaptureSession) {
                    // Retries without the preview surface, leaving only the ImageReader target; a
                    // further failure retries the same way.
                    createCameraPreview(false);
               }
            };

    // CallbackCapture
    private final CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {
                // Counts results while waiting for AWB lock, modulo 20, and is reset once gains
                // are taken.
                private int frameCount = 0;
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    // Once AE lock is requested and the result reports it, the exposure time, ISO
                    // and aperture actually used are copied into CameraControl, and
                    // setAeLocked(true) keeps this from running again.
                    if (cameraControl.isAeLockSupported() && cameraControl.isAeLockRequested() && !cameraControl.isAeLock()) {
                        Boolean aeLock = result.get(CaptureResult.CONTROL_AE_LOCK);
                        if (aeLock != null && aeLock) {
                            // The listener is detached while the three values are set so each
                            // setter does not send its own repeating request; it is reattached
                            // before setAeLocked.
                            cameraControl.setListener(null); // prevent set control loop
                            Long exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                            if (exposureTime != null) {
                                Log.d(TAG, "Lock ExposureTime: " + exposureTime.toString());
                                cameraControl.setExposureTime(exposureTime);
                            }
                            Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
                            if (iso != null) {
                                Log.d(TAG, "Lock ISO: " + iso.toString());
                                cameraControl.setIso(iso);
                            }
                            Float aperture = result.get(CaptureResult.LENS_APERTURE);
                            if (aperture != null) {
                                Log.d(TAG, "Lock Aperture: " + aperture.toString());
                                cameraControl.setAperture(aperture);
                            }
                            cameraControl.setListener(cameraControlListener); // prevent set control loop
                            cameraControl.setAeLocked(true);
                        }
                    }

                    if (cameraControl.isAwbLockSupported() && cameraControl.isAwbLockRequested() && !cameraControl.isAwbLock()) {
                        // frameCount runs 1, 2, … 19, 0, so after 20 results without a reported
                        // AWB lock the current gains are taken anyway.
                        frameCount = (frameCount + 1) % 20;
                        Boolean awbLock = result.get(CaptureResult.CONTROL_AWB_LOCK);
                        if ((awbLock != null && awbLock) || frameCount == 0) {
                            Log.d(TAG, "awb lock frame count: " + frameCount);
                            frameCount = 0;
                            cameraControl.setListener(null); // prevent set control loop
                            RggbChannelVector rgb = result.get(CaptureResult.COLOR_CORRECTION_GAINS);
                            if (rgb != null) {
                                float r = rgb.getRed();
                                // The two green gains are averaged; e.g. even 1.0 and odd 1.2 give
                                // 1.1.
                                float g = (rgb.getGreenEven() + rgb.getGreenOdd()) / 2f;
                                float b = rgb.getBlue();
                                cameraControl.setRgbGain(r, g, b);
                            }
                            cameraControl.setListener(cameraControlListener); // prevent set control loop
                            cameraControl.setAwbLocked(true);
                        }
                    }
                }
            };

    // Device StateCallback
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // The permit goes back as soon as the device is open, so a later openCamera does not
            // wait.
            cameraOpenLock.release();
            cameraDevice = camera;

            // handleFrame closes every image, which keeps the number held below the limit of 3
            // that acquireNextImage enforces.
            imageReader = ImageReader.newInstance(
                    cameraControl.getPreviewSize().getWidth(),
                    cameraControl.getPreviewSize().getHeight(),
                    ImageFormat.YUV_420_888,
                    3);

            // Set before the preview starts so the first frames go to normal processing.
            state = State.PROCESS_STATE;
            startPreview();
            // Where no camera delivers frames, the stand-in source (setting lh.standin.frame)
            // hands frames from an image file to the same handling as the reader's.
            if (StillImageFrameSource.isActive()) {
                StillImageFrameSource.start(cameraControl.getPreviewSize(), backgroundHandler,
                        new StillImageFrameSource.FrameListener() {
                            @Override
                            public void onFrame(Image image) {
                                handleFrame(image);
                            }
                        });
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The permit is released in case the open was pending, and the state goes idle so
            // onPause's wait loop can end.
            cameraOpenLock.release();
            camera.close();
            cameraDevice = null;
            synchronized (CameraviewFragment.this) {
                state = State.IDEL_STATE;
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Handled the same way as a disconnect, whatever the error code.
            cameraOpenLock.release();
            camera.close();
            cameraDevice = null;
            synchronized (CameraviewFragment.this) {
                state = State.IDEL_STATE;
            }
        }
    };

    // OnImageAvailableListener
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireNextImage returns null when nothing is queued, and the callback then does
            // nothing.
            Image image = reader.acquireNextImage();
            if (image == null) return;
            handleFrame(image);
        }
    };

    /**
     * Runs on the background thread and holds the fragment's lock so onPause cannot change the
     * state mid-frame. PROCESS goes to EXIT when processImageNormal returns false; EXIT goes to
     * idle when processImageFlipped returns true, sending FINISH_TASK and removing the fragment;
     * FORCE_EXIT goes to idle silently.
     */
    private void handleFrame(Image image) {
            synchronized (CameraviewFragment.this) {
                switch (state) {
                    case PROCESS_STATE:
                        if (!ProgramHandler.processImageNormal(image)) {
                            state = State.EXIT_STATE;
                        }
                        break;
                    case EXIT_STATE:
                        if (ProgramHandler.processImageFlipped(image)) {
                            state = State.IDEL_STATE;
                            if (listener != null) {
                                listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.FINISH_TASK);
                            }
                            closeFragment();
                        }
                        break;
                    case FORCE_EXIT_STATE:
                        if (ProgramHandler.processImageFlipped(image))
                            state = State.IDEL_STATE;
                        break;
                    case IDEL_STATE:
                    default: ;
                }
            }

            // The image is closed in every state, idle included, so the reader can keep delivering
            // frames.
            image.close();
    }

    /**
     * Any settings change reported by CameraControl sends a new repeating request.
     */
    private CameraControl.CameraListener cameraControlListener =
            new CameraControl.CameraListener() {
                @Override
                public void onSettingsChanged() {
                    updateRepeatingRequest();
                }
            };
    // === JNI === (the native library is not here: the called ones go to the stand-in NativeBridge)
    private void nInitCameraFlowJNI() { NativeBridge.nInitCameraFlowJNI(this); }
    private void nFinishCameraFlowJNI() { NativeBridge.nFinishCameraFlowJNI(this); }
    private void nSetIsMeasure(boolean isMeasure) { NativeBridge.nSetIsMeasure(this, isMeasure); }
    private native void nSendNote(String key);
    private native void nSetIsStop(boolean isStop);
    private native boolean nSaveImage(String fileSaveDir, String fileName);
    private native boolean nSaveText(String fileName, String context, String suffix);
    private native void nSetAutoExperimentSaveDir(String fileSaveDir);

    /*********************** JNI utilities ************************/
    // === Device Status Methods ===
    public void BrilanoJniSocketStatus(boolean status) {
        if (listener == null) return;
        if (status) {
            listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.SOCKET_OK);
        }
        else {
            listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.SOCKET_NOT_OK);
        }
    }

    /**
     * Turns the native stability status into CAMERA_STABLE or CAMERA_NOT_STABLE.
     */
    public void BrilanoJniCameraStableStatus(boolean status) {
        if (listener == null) return;
        if (status) {
            listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.CAMERA_STABLE);
        }
        else {
            listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.CAMERA_NOT_STABLE);
        }
    }

    // === Camera Configuration Methods ===
    public int BrilanoJniRequestAverageFrameCount() {
        // Native code is told to average a single frame.
        return 1;
    }

    /**
     * Returns {x, y, width, height} for a 100x100 box near the preview centre. With a 1920x1080
     * preview, orientation 90 and lens facing 0: cx 540, cy 960, centre (960, 540), box {910, 490,
     * 100, 100}.
     */
    public int[] BrilanoJniRequestConfigRoi() {
        Size size = cameraControl.getPreviewSize();
        int cx = size.getHeight() / 2;
        int cy = size.getWidth() / 2;

        final int ROI_SIZE = 100;
        int[] rect = new int[4];
        // Orientation 90 with lens facing other than 0 mirrors y; 270 mirrors both; other angles
        // keep the centre as computed.
        switch (cameraControl.getSensorOrientation()) {
            case 90: {
                if (cameraControl.getLensFacing() != 0) {
                    rect[0] = cy;
                    rect[1] = size.getHeight() - cx;
                } else {
                    rect[0] = cy;
                    rect[1] = cx;
                }
                break;
            }
            case 270: {
                rect[0] = size.getWidth() - cy;
                rect[1] = size.getHeight() - cx;
                break;
            }
            default: {
                rect[0] = cy;
                rect[1] = cx;
                break;
            }
        }
        // With the picture flipped, y is mirrored again across the preview height.
        if (cameraControl.isPictureFlip()) {
            rect[1] = size.getHeight() - rect[1];
        }
        rect[0] = rect[0] - ROI_SIZE / 2;
        rect[1] = rect[1] - ROI_SIZE / 2;
        rect[2] = ROI_SIZE;
        rect[3] = ROI_SIZE;

        // Clamping keeps the box inside the preview: x stays between 0 and width minus 100, y
        // between 0 and height minus 100.
        if (rect[0] < 0) {
            rect[0] = 0;
        } else if (rect[0] + ROI_SIZE > size.getWidth()) {
            rect[0] = size.getWidth() - rect[2];
        }

        if (rect[1] < 0) {
            rect[1] = 0;
        } else if (rect[1] + rect[3] > size.getHeight()) {
            rect[1] = size.getHeight() - rect[3];
        }
        return rect;
    }

    public int[] BrilanoJniRequestConfigLightRGB() {
        // 150 per channel, inside the 0–255 range BrilanoJniSetLightRGB accepts.
        return new int[] {150, 150, 150};
    }

    public boolean BrilanoJniRequestFlashOn() {
        // Native code is always told the flash is off.
        return false;
    }

    public void BrilanoJniSetLightRGB(int r, int g, int b) {
        // Any channel outside 0 to 255, e.g. 256 or -1, throws a RuntimeException; valid values
        // only reach onLightRgbChanged, which applies the light.
        if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
            throw new RuntimeException("RGB setting out of range, only from 0 to 255.");
        }

        if (listener != null)
            listener.onLightRgbChanged(r, g , b);
    }

    // === File Management Methods ===
    public long BrilanoJniGetFreeSpace() {
        assert getContext() != null;
        // Reports the bytes available on the volume holding the app's external files directory.
        File dir = getContext().getExternalFilesDir("");

        assert dir != null;
        return new StatFs(dir.getAbsolutePath()).getAvailableBytes();
    }

    public boolean BrilanoJniDirsExitOrCreate(String dir) {
        File file = new File(dir);
        // An existing path returns true, even if it is a plain file; otherwise mkdirs is tried and
        // existence rechecked, so a failed creation returns false.
        if (!file.exists()) {
            file.mkdirs();
            return new File(dir).exists();
        }
        return true;
    }

    public String BrilanoJniGetAppStorageDirs() {
        // Returns an empty string when detached; requireNonNull throws if no external files
        // directory is available.
        if (getContext() == null) return "";
        return Objects.requireNonNull(getContext().getExternalFilesDir("")).getAbsolutePath();
    }

    public String BrilanoJniGetDeviceId() {
        return deviceId;
    }

    // === Debug Methods ===
    public void BrilanoJniProcessingImage(byte[] data, int width, int height) {
        // data must hold width × height × 4 bytes of ARGB_8888 pixels, e.g. 1,228,800 for 640x480,
        // or copyPixelsFromBuffer throws.
        if (listener == null) return;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        listener.onBitmap(bitmap);
    }

    public void BrilanoJniProcessingMessage(String content) {
        if (listener == null) return;

        // Free-text messages are passed through unchanged as STRING.
        listener.onMessage(CameraviewFragmentListener.MessageType.STRING, content);
    }

    // === Detection Result Methods ===
    public void BrilanoJniOnUTIDetect(long process_time, int roi_size, String roi_label[], int roi_position[], int line_info[]) {
        if (listener == null) return;
        Size size = cameraControl.getPreviewSize();
        // finally rotate with backward position
        int original_width = size.getWidth();
        int original_height = size.getHeight();
        // With a 1920x1080 preview, point (100, 200) becomes (880, 1820) when not flipped and
        // (880, 100) when flipped: the new x is height minus y, the new y is x or its mirror.
        for (int i = 0; i < roi_position.length / 2; i++) {
            int x = roi_position[2 * i], y = roi_position[2 * i + 1];
            if (cameraControl.isPictureFlip())
                x = x;
            else
                x = original_width - x;

            roi_position[2 * i] = original_height - y;
            roi_position[2 * i + 1] = x;
        }
        for (int i = 0; i < line_info.length / 2; i++) {
            int x = line_info[2 * i], y = line_info[2 * i + 1];
            if (cameraControl.isPictureFlip())
                x = x;
            else
                x = original_width - x;

            line_info[2 * i] = original_height - y;
            line_info[2 * i + 1] = x;
        }

        // Keys are fixed strings that the listener reads back from the JSON text.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Status", "Detect");
            jsonObject.put("Process Time", process_time);
            jsonObject.put("ROI Size", roi_size);
            jsonObject.put("ROI Label", new JSONArray(roi_label));
            jsonObject.put("ROI Position", new JSONArray(roi_position));
            jsonObject.put("Line Info", new JSONArray(line_info));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
    }

    public void BrilanoJniOnDetectPattern(boolean isLock, int patternInfo[], float gfpRatio, String[] gvalue) {
        // A type of -1 sends only ERROR_EXIT; no JSON follows.
        if (listener == null) return;

        final int type = patternInfo[0];
        if (type == -1) {
            listener.onMessage(CameraviewFragmentListener.MessageType.SIGNAL, Signal.ERROR_EXIT);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        final int LIMIT_OFFSET = 45;
        final int ROTATE_OFFSET = 3;
        try {
            // A locked result stops measuring, sends the G values, and the fragment is removed
            // after the message is sent.
            if (isLock) {
                setMeasure(false);
                jsonObject.put("State", "Result");
                jsonObject.put("G Ratio", gfpRatio);
                jsonObject.put("Loc. Time", patternInfo[1]);
                jsonObject.put("Calc. Time", patternInfo[2]);
                jsonObject.put("Control G Mean", gvalue[0]);
                jsonObject.put("Test G Mean", gvalue[1]);
                jsonObject.put("Central G Mean", gvalue[2]);
            } else {
                int move_direction;
                if (type == 0) {
                    String debugInfo = String.format(Locale.TAIWAN, "%d, %d, %d, %d", patternInfo[0], patternInfo[1], patternInfo[2], patternInfo[3]);

                    // x comes from entry 2, y from entry 1 and rotation from entry 3; y and
                    // rotation change sign when the picture is flipped.
                    int x = patternInfo[2];
                    int y = (cameraControl.isPictureFlip()) ? -patternInfo[1] : patternInfo[1];
                    int r = (cameraControl.isPictureFlip()) ? -patternInfo[3] : patternInfo[3];

                    // "Best" needs |y| ≤ 45, x from -10 to 45 and |r| ≤ 3.
                    if (Math.abs(y) <= LIMIT_OFFSET && x <= LIMIT_OFFSET && x >= -10 && Math.abs(r) <= ROTATE_OFFSET) {
                        jsonObject.put("State", "Best");
                    } else {
                        jsonObject.put("State", "Not Best");
                        JSONObject moveTo = new JSONObject();
                        // Move To gives the distance past the nearest edge: x 60 gives 15, x -20
                        // gives -10, y -60 gives 15, y 50 gives -5; Rotate To for r 5 gives -2.
                        moveTo.put("x", x < -10 || x > LIMIT_OFFSET ? x > 0 ? (x - LIMIT_OFFSET) : (x + 10) : 0);
                        moveTo.put("y", Math.abs(-y) > LIMIT_OFFSET ? -y > 0 ? (-y - LIMIT_OFFSET) : (-y + LIMIT_OFFSET) : 0);
                        jsonObject.put("Move To", moveTo);
                        jsonObject.put("Rotate To", Math.abs(-r) > ROTATE_OFFSET ? -r > 0 ? (-r - ROTATE_OFFSET) : (-r + ROTATE_OFFSET) : 0);
                    }

                    JSONObject location = new JSONObject();
                    location.put("x", x);
                    location.put("y", -y);
                    jsonObject.put("Location", location);
                    jsonObject.put("Rotation", r);

                    jsonObject.put("DebugString", debugInfo);
                    // The non-lock path reads entries up to index 11, so native code must send at
                    // least 12 values.
                    move_direction = patternInfo[11];
                } else {
                    jsonObject.put("State", "Fail");
                    jsonObject.put("DebugString", "1");

                    // Direction -1 is kept; otherwise, unflipped, 0→1, 1→0, 2→3 and 3→2, and a
                    // flipped picture swaps 1 and 3 in the result, e.g. 0 ends as 3.
                    move_direction = patternInfo[11];
                    if (move_direction != -1) {
                        move_direction = (move_direction + 1) % 4;
                        if (move_direction == 0 || move_direction == 2) {
                            move_direction = (move_direction + 2) % 4;
                        }
                        if (cameraControl.isPictureFlip()) { // fix move direction
                            if (move_direction == 1 || move_direction == 3) {
                                move_direction = (move_direction + 2) % 4;
                            }
                        }
                    }
                }
                jsonObject.put("Move Direction", move_direction);

                JSONObject otherInfo = new JSONObject();
                Size size = cameraControl.getPreviewSize();
                final int screenWidth = size.getWidth();
                final int screenHeight = size.getHeight();
                int control_x = patternInfo[4];
                int control_y = patternInfo[5];
                int test_x = patternInfo[6];
                int reference_x = patternInfo[7];

                // OtherInfo is filled only when both control coordinates are positive; otherwise
                // an empty object is sent.
                if (control_x > 0 && control_y > 0) {
                    otherInfo.put("Control", true);
                    // With width 1920 and control_x 1000, y is 40; with height 1080 and control_y
                    // 500, c_x is 40.
                    otherInfo.put("y", -(screenWidth / 2 - control_x));
                    otherInfo.put("c_x", screenHeight / 2 - control_y);
                    if (test_x > 0) {
                        otherInfo.put("Test", true);
                        otherInfo.put("t_x", screenHeight / 2 - test_x);
                    }
                    if (reference_x > 0) {
                        otherInfo.put("Reference", true);
                        otherInfo.put("r_x", screenHeight / 2 - reference_x);
                    }

                    otherInfo.put("PatternWidth", patternInfo[8]);
                    otherInfo.put("PatternHeight", patternInfo[9]);
                    otherInfo.put("RefSize", patternInfo[10]);
                }
                jsonObject.put("OtherInfo", otherInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
        if (isLock) {
            closeFragment();
        }
    }

    public void BrilanoJniOnHeartRateGet(boolean isFinal, int hr, int br, int fps) {
        if (listener == null) return;

        JSONObject jsonObject = new JSONObject();
        // isFinal selects "FINAL" and otherwise "PROCESSING".
        String status = isFinal ? "FINAL" : "PROCESSING";
        try {
            jsonObject.put("Status", status);
            jsonObject.put("Heart Rate", hr);
            jsonObject.put("Breathing Rate", br);
            jsonObject.put("Frame Rate", fps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
    }

    public void BrilanoJniOnRoiMeasureResult(double[] mean) {
        if (listener == null) return;
        // mean holds B, G and R at indexes 0, 1 and 2; a NaN or infinite value makes put throw,
        // and the partly built object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Status", "PROCESSING");
            jsonObject.put("B Mean", mean[0]);
            jsonObject.put("G Mean", mean[1]);
            jsonObject.put("R Mean", mean[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
    }

    public void BrilanoJniOnFingerDetect(boolean isFingerDetect) {
        if (listener == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends only the boolean finger result under "Result".
            jsonObject.put("Result", isFingerDetect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
    }

    public void BrilanoJniOnError(String errorMessage) {
        if (listener == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            // Native error text is wrapped with status "ERROR" instead of being thrown.
            jsonObject.put("Status", "ERROR");
            jsonObject.put("Error Message", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
    }

    public void BrilanoJniOnSavePathGet(String path) {
        if (listener == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            // A saved file path is reported with status "FINAL".
            jsonObject.put("Status", "FINAL");
            jsonObject.put("Save File Path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onMessage(CameraviewFragmentListener.MessageType.JSON_STRING, jsonObject.toString());
    }
}
