/*
 * Wraps a camera2 capture request builder for one camera, chosen by a stored lens preference or by
 * the default lens facing, and keeps the exposure, ISO, white balance, focus, flash and flip
 * settings that go into it. The constructor builds state in a fixed order: capability ranges are
 * read, defaults are reset, stored preferences optionally override them, and the
 * CameraInitializer's values override both, with -1 or negative entries falling back to the
 * earlier layer. applyRequestSettings must then be given a builder before any getter or setter
 * that touches requestBuilder is used. The BrilanoJni methods form the public get/set surface;
 * setters check capability ranges, report failures through ProgramHandler.ExceptionHandler and
 * notify the listener after a change.
 */
package com.brilano.algorithm.algkernel;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraControl {

    private static final String logTag = "Alg Info: " + CameraControl.class.getSimpleName();

    /**
     * Lock requests record what was asked, while aeLocked and awbLocked are what isAeLock and
     * isAwbLock report; requesting a lock clears the matching locked flag, and only setAeLocked or
     * setAwbLocked can raise it again.
     */
    private boolean aeLockRequested;
    private boolean awbLockRequested;
    private boolean aeLocked;
    private boolean awbLocked;
    private boolean aeReady;

    private CaptureRequest.Builder requestBuilder;
    private CameraInfo cameraInfo;
    private CameraCapabilities characteristics;
    private CameraListener listener;
    private boolean initialized;

    private boolean pictureFlip;
    private boolean aeMode;
    private boolean awbMode;
    private boolean afAuto;
    private boolean flashOn;
    private Size previewSize;
    /**
     * Preference values of the AE and AWB modes, captured before the initializer overrides aeMode
     * and awbMode, and returned unchanged by the BrilanoJniRequestConfig methods.
     */
    private boolean requestAeAutoMode;
    private boolean requestAwbDaylightMode;
    /**
     * Values applyInitializer resolves for the first request: the initializer's entry when
     * non-negative, otherwise the matching config value below.
     */
    private long requestExposureTime;
    private int requestIso;
    /**
     * Stored preference values, or -1 when the control is not manually supported or preferences
     * were not loaded.
     */
    private long configExposureTime;
    private int configIso;
    private float configRedGain;
    private float configGreenGain;
    private float configBlueGain;
    private float redGain;
    private float greenGain;
    private float blueGain;

    /**
     * Filled by logRanges only when the matching manual control is supported; otherwise they stay
     * 0.
     */
    private long maxExposureTime;
    private long minExposureTime;
    private int maxIso;
    private int minIso;

    /**
     * Shared by all instances; findCamera uses it only when no camera ID is stored, so
     * setDefaultLensFacing affects later lookups, not objects already built.
     */
    public static int defaultLensFacing = CameraCharacteristics.LENS_FACING_FRONT;

    public CameraControl(Context context, CameraInitializer initializer) {
        this(context, initializer, true);
    }

    public CameraControl(Context context, CameraInitializer initializer, boolean autoInit) {
        // findCamera returns null only when the device lists no cameras, which aborts construction
        // here.
        this.cameraInfo = CameraControl.findCamera(context,
                CameraControl.getPreferences(context).getString("pref_camera_lens", null));
        if (this.cameraInfo == null) {
            throw new RuntimeException("Fail to set camera");
        }

        this.characteristics = new CameraCapabilities(context, cameraInfo.getId());

        this.resetLocks();
        // Must run before any setter, since it fills the min/max bounds the exposure and ISO
        // setters check against.
        this.logRanges();

        this.applyInitializer(context, initializer, autoInit);
        // Set only after defaults and overrides are applied; it switches the setters from silently
        // clamping or skipping to reporting errors.
        this.initialized = true;

        // Registration with NativeBridge happens last, once every field is resolved; release is
        // its counterpart.
        nInitCameraControlJNI();
    }

    public void release() {
        nFinishCameraControlJNI();
    }

    // init at constructor
    private void loadPreferences(SharedPreferences preferences) {
        // Each manual value is read only if the camera supports that control, so unsupported ones
        // keep the -1 from resetDefaults. Values are stored as strings, and a non-numeric string
        // throws NumberFormatException out of the constructor.
        final boolean manualExposureSupported = this.characteristics.getManualExposureSupported();
        final boolean manualIsoSupported = this.characteristics.getManualIsoSupported();
        final boolean manualRgbGainSupported = this.characteristics.getManualRgbGainSupported();

        // Float.valueOf ignores the leading space, so a missing gain preference reads as 1.0.
        final String impossibleRgb = " 1";
        // previewSize must already be set by resetDefaults; Size.toString gives the WIDTHxHEIGHT
        // form that parseSize splits on 'x', so a missing resolution preference keeps the current
        // size.
        final String resolutionName = this.previewSize.toString();

        // The default is the lower bound of the exposure range, so a camera with no stored value
        // starts at its shortest exposure.
        if (manualExposureSupported)
            this.configExposureTime = Long.valueOf
                    (preferences.getString("pref_camera_exposure_time",
                            String.valueOf(this.characteristics.getExposureTimeRange()
                                    .getLower())));
        if (manualIsoSupported)
            this.configIso = Integer.valueOf
                    (preferences.getString("pref_camera_iso",
                            String.valueOf(this.characteristics.getIsoRange()
                                    .getLower())));
        if (manualRgbGainSupported) {
            this.configRedGain = Float.valueOf
                    (preferences.getString("pref_camera_r_gain", impossibleRgb));
            this.configGreenGain = Float.valueOf
                    (preferences.getString("pref_camera_g_gain", impossibleRgb));
            this.configBlueGain = Float.valueOf
                    (preferences.getString("pref_camera_b_gain", impossibleRgb));
        }
        // Snaps the stored resolution to the nearest size the camera outputs, as findClosestSize
        // measures distance.
        this.previewSize = findClosestSize
                (this.characteristics.getOutputSizes(),
                        parseSize(preferences.getString("pref_camera_resolution", resolutionName)));
        // Each boolean defaults to the value resetDefaults just set, so a missing key leaves it
        // unchanged.
        this.pictureFlip = preferences.getBoolean
                ("pref_camera_picture_flip", this.pictureFlip);
        this.aeMode = preferences.getBoolean
                ("pref_camera_ae_auto_mode", this.aeMode);
        this.flashOn = preferences.getBoolean
                ("pref_camera_flash_mode", this.flashOn);
        this.awbMode = preferences.getBoolean
                ("pref_camera_awb_daylight_mode", this.awbMode);
        // Captured here, before applyInitializer may override aeMode and awbMode.
        this.requestAeAutoMode = this.aeMode;
        this.requestAwbDaylightMode = this.awbMode;
    }

    // init at constructor
    private void resetDefaults(Context context) {
        // -1 marks a config value as unset; applyInitializer falls back to these for any negative
        // request, so the request can end up as -1 too.
        this.configExposureTime = -1;
        this.configIso = -1;
        this.configRedGain = -1f;
        this.configGreenGain = -1f;
        this.configBlueGain = -1f;
        this.pictureFlip = false;
        this.aeMode = true;
        this.awbMode = true;
        this.afAuto = false;
        this.flashOn = false;
        // Must be set before loadPreferences, which uses it as the default resolution string.
        this.previewSize = findPreviewSize
                (this.characteristics.getOutputSizes(), context.getString(StringRes.ID));
        // aeReady starts true, and only applyInitializer clears it.
        this.aeReady = true;
    }

    // init at constructor
    private void resetLocks() {
        this.aeLockRequested = false;
        this.awbLockRequested = false;
        setAeLocked(false);
        setAwbLocked(false);
    }

    // init at constructor
    private void logRanges() {
        // Output sizes are null-checked only for this logging.
        if (this.characteristics.getOutputSizes() != null) {
            for (Size resolutionRange : this.characteristics.getOutputSizes())
                Log.i(logTag, "Resolution: " + resolutionRange);
        }
        Log.i(logTag, "Exposure Time Range: " + this.characteristics.getExposureTimeRange());
        if (this.characteristics.getManualExposureSupported()) {
            this.maxExposureTime = this.characteristics.getExposureTimeRange().getUpper();
            this.minExposureTime = this.characteristics.getExposureTimeRange().getLower();
        }
        Log.i(logTag, "Sensitivity Range: " + this.characteristics.getIsoRange());
        if (this.characteristics.getManualIsoSupported()) {
            this.maxIso = this.characteristics.getIsoRange().getUpper();
            this.minIso = this.characteristics.getIsoRange().getLower();
        }
    }

    void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, and the only way to mark the AE lock as confirmed.
     */
    void setAeLocked(boolean aeLocked) {
        this.aeLocked = aeLocked;
    }

    void setAwbLocked(boolean awbLocked) {
        this.awbLocked = awbLocked;
    }

    /**
     * Null until applyRequestSettings is called.
     */
    CaptureRequest.Builder getRequestBuilder() { return this.requestBuilder; }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isAeReady() {
        return aeReady;
    }

    /**
     * Reports the Java aeMode field through its BrilanoJni getter, not the mode held in the
     * builder.
     */
    boolean isAeMode() {
        return BrilanoJniGetIsAeMode();
    }

    boolean isAwbMode() {
        return BrilanoJniGetIsAwbMode();
    }

    boolean isAeLockRequested() {
        return aeLockRequested;
    }

    boolean isAwbLockRequested() {
        return awbLockRequested;
    }

    // Called before any request builder exists, so only the requested flags are set.
    void setAutoLockEnabled(boolean enabled) {
        this.aeLockRequested = enabled;
        this.awbLockRequested = enabled;
    }

    boolean isAeLockSupported() {
        return this.characteristics.aeLockAvailable;
    }

    boolean isAwbLockSupported() {
        return this.characteristics.awbLockAvailable;
    }

    String getCameraId() {
        return this.characteristics.getCameraId();
    }

    void applyRequestSettings(CaptureRequest.Builder requestBuilder) {
        // The builder is kept and used by every later getter and setter that touches the request,
        // so this call must come before them.
        this.requestBuilder = requestBuilder;

        // AE is first switched on; the manual branch below may turn it off again.
        if (this.characteristics.aeOnSupported)
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
        // awb
        if (this.characteristics.awbDaylightSupported)
            this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
        else if (this.characteristics.awbAutoSupported)
            this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_AUTO);

        // af
        if (!this.afAuto && this.characteristics.afOffSupported) {
            // Manual focus is used unless the initializer asked for auto AF or AF off is
            // unsupported, in which case continuous-picture AF is tried; with neither, the
            // builder's AF mode is left as it was.
            this.requestBuilder.set
                    (CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            this.requestBuilder.set
                    (CaptureRequest.LENS_FOCUS_DISTANCE, this.characteristics.minimumFocusDistance);
        } else if (this.characteristics.afContinuousPictureSupported) {
            this.requestBuilder.set
                    (CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }

        // Torch mode keeps the flash lit for the whole stream rather than firing once.
        if (this.flashOn && this.characteristics.flashAvailable)
            this.requestBuilder.set
                    (CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

        this.requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0);

        if (this.characteristics.sceneModeDisableSupported) {
            this.requestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE,
                    CaptureRequest.CONTROL_SCENE_MODE_DISABLED);
        }
        if (this.characteristics.oisOffSupported) {
            this.requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
        }

        // Manual exposure needs AE off plus both manual exposure and ISO support; if any is
        // missing, aeMode is forced back to true so isAeMode reports the mode actually set. The
        // request values go through the validating setters, which report values outside the camera
        // range once initialized.
        if (!this.aeMode && this.characteristics.aeOffSupported &&
                this.characteristics.getManualExposureSupported() && this.characteristics.getManualIsoSupported()) {
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_OFF);
            this.setExposureTime(this.requestExposureTime);
            this.setIso(this.requestIso);
        } else this.aeMode = true;

        // Same pattern for white balance: AWB off uses transform-matrix colour correction with the
        // resolved gains, which the setter raises to at least 0.01, while otherwise awbMode is
        // forced true.
        if (!this.awbMode && this.characteristics.awbOffSupported &&
                this.characteristics.getManualRgbGainSupported()) {
            this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_OFF);
            this.requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE,
                    CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            this.setRgbGain(redGain, greenGain, blueGain);
        } else this.awbMode = true;
    }

    public int getLensFacing() { return this.cameraInfo.getLensFacing(); }

    /**
     * Null when the request holds no aperture; BrilanoJniGetCameraConfiguration then falls back to
     * the first listed aperture.
     */
    public Float getAperture() {
        return this.requestBuilder.get(CaptureRequest.LENS_APERTURE);
    }

    /**
     * These public getters read the current request through their BrilanoJni counterparts, so they
     * need a builder from applyRequestSettings.
     */
    public long getExposureTime() {
        return BrilanoJniGetExposureTime();
    }

    public int getIso() {
        return BrilanoJniGetISO();
    }

    public boolean isAeLock() { return BrilanoJniGetIsAeLock(); }

    public boolean isAwbLock() { return BrilanoJniGetIsAwbLock(); }

    public boolean isPictureFlip() {
        return BrilanoJniGetPictureFlip();
    }

    public Size getPreviewSize() {
        return this.previewSize;
    }

    public float[] getRgbGain() {
        return BrilanoJniGetRgbGain();
    }

    public int getSensorOrientation() {
        return this.characteristics.sensorOrientation;
    }

    /**
     * Unlike exposure and ISO, aperture is written straight to the request with no range check.
     */
    public void setAperture(float aperture) {
        this.requestBuilder.set(CaptureRequest.LENS_APERTURE, aperture);
        if (this.listener != null) this.listener.onSettingsChanged();
    }

    /**
     * Delegates to the validating BrilanoJni setter, which may report an error and leave the
     * request unchanged.
     */
    public void setExposureTime(long exposureTime) {
        BrilanoJniSetExposureTime(exposureTime);
    }

    public void setIso(int iso) {
        BrilanoJniSetISO(iso);
    }

    public void setRgbGain(float r_gain, float g_gain, float b_gain) {
        BrilanoJniSetRgbGain(r_gain, g_gain, b_gain);
    }

    /**
     * Search camera with ID
     *
     * @param context  Context
     * @param cameraId Camera ID
     * @return camera info
     */
    public static CameraInfo findCamera(Context context, String cameraId) {
        // Falls back to the first listed camera when none matches. Example: with ID 0 facing back
        // and ID 1 facing front, a null ID with default front returns 1, while an unknown ID such
        // as 5 returns 0.
        List<CameraInfo> cameraInfoList = CameraControl.listCameras(context);
        CameraInfo cameraInfo;
        if (cameraInfoList.size() == 0) return null;
        else {
            cameraInfo = cameraInfoList.get(0);
            for (CameraInfo c : cameraInfoList) {
                // A null ID matches by lens facing; otherwise only an exact ID match counts, so a
                // stored ID that no longer exists is not matched by facing.
                if ((cameraId == null && c.getLensFacing() == defaultLensFacing) || c.getId().equals(cameraId)) {
                    cameraInfo = c;
                    break;
                }
            }
        }
        return cameraInfo;
    }

    /**
     * @param context Context
     * @return List of camera info
     */
    public static List<CameraInfo> listCameras(Context context) {
        List<CameraInfo> cameraInfos = new ArrayList<>();
        CameraManager cameraManager = CameraControl.getCameraManager(context);
        try {
            // If reading fails partway, the cameras already read are still returned; if the ID
            // list itself fails, the list is empty.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                cameraInfos.add(new CameraInfo
                        (cameraId, cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)));
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return cameraInfos;
    }

    /**
     * @param context Context
     * @return User preference setting
     */
    public static SharedPreferences getPreferences(Context context) {
        // Every preference read in this class goes to this private store named Preference.
        return context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    }

    /**
     * Find most suitable preview size using resolution preference
     *
     * @param availableSizes Available preview size list
     * @param name           User preference saving Resolution
     * @return most suitable preview size
     */
    public static Size findPreviewSize(Size[] availableSizes, String name) {
        return CameraControl.findClosestSize(availableSizes
                , CameraControl.parseSize(name));
    }

    /**
     * Save default Lens Facing
     *
     * @param defaultLensFacing default Lens Facing
     */
    public static void setDefaultLensFacing(int defaultLensFacing) {
        CameraControl.defaultLensFacing = defaultLensFacing;
    }

    /**
     * @param context Context.
     * @return The device support or not
     */
    public static boolean isSupported(Context context) {
        // Chooses the camera the same way as the constructor, and reports support only when manual
        // ISO, exposure and RGB gain are all available.
        CameraInfo cameraInfo = findCamera
                (context, getPreferences(context).getString("pref_camera_lens", null));
        if (cameraInfo == null) return false;
        CameraCapabilities characteristics
                = new CameraCapabilities(context, cameraInfo.getId());
        return characteristics.getManualIsoSupported() &&
                characteristics.getManualExposureSupported() &&
                characteristics.getManualRgbGainSupported();
    }

    /**
     * Get Camera Manager
     *
     * @param context Context
     * @return Camera Manager
     */
    static CameraManager getCameraManager(Context context) {
        CameraManager cameraManager =
                (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // assert is checked only when assertions are enabled; otherwise a null service is returned
        // as is.
        assert cameraManager != null;
        return cameraManager;
    }

    /**
     * @param string User preference string of Resolution
     * @return Size, Width and Height Pair
     */
    private static Size parseSize(String string) {
        // Expects WIDTHxHEIGHT, such as 1920x1080. A string without 'x' or with a non-numeric
        // part, such as 720p, falls back to 1280x720, and parts after the second are ignored. The
        // split runs before the try, so the string must not be null.
        String[] splitStrings = string.split("x");
        Size size;
        try {
            size = new Size(Integer.valueOf(splitStrings[0]), Integer.valueOf(splitStrings[1]));
        } catch (Exception e) {
            e.printStackTrace();
            size = new Size(1280, 720);
        }
        return size;
    }

    /**
     * Find most suitable size with rough Size
     *
     * @param sizes available sizes list
     * @param rough rough Size
     * @return most suitable size
     */
    private static Size findClosestSize(Size[] sizes, final Size rough) {
        // Collections.min throws NoSuchElementException for an empty array. Example: rough
        // 1280x720 against 1920x1080 (640+360=1000), 1280x960 (0+240=240) and 640x480
        // (640+240=880) picks 1280x960.
        final List<Size> sizeList = Arrays.asList(sizes);
        // compares the summed width and height distance to the rough size
        return Collections.min(sizeList, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                // Long.signum reduces the difference of the two distances to -1, 0 or 1.
                return Long.signum
                        (Math.abs(lhs.getWidth() - rough.getWidth()) + Math.abs(lhs.getHeight() - rough.getHeight()) -
                                (Math.abs(rhs.getWidth() - rough.getWidth()) + Math.abs(rhs.getHeight() - rough.getHeight())));
            }
        });
    }

    // called by constructor
    private void applyInitializer(Context context, CameraInitializer initializer, boolean autoInit) {
        // The order sets precedence: defaults, then stored preferences when autoInit is true, then
        // the initializer, whose -1 entries keep the earlier value.
        this.resetDefaults(context);
        if (autoInit) this.loadPreferences(CameraControl.getPreferences(context));

        // -1 means the initializer left the value unset
        int aeMode = initializer.getAeMode();
        // With AE unset by the initializer, auto mode survives only if it was already on and the
        // initializer's own autoInit is false; a preference of true with initializer autoInit true
        // gives manual AE. An explicit 1 or 0 wins outright.
        this.aeMode = (aeMode == -1 ? this.aeMode && !initializer.isAutoInit() : aeMode == 1);

        int awbMode = initializer.getAwbMode();
        this.awbMode = (awbMode == -1 ? this.awbMode && !initializer.isAutoInit() : awbMode == 1);

        int afMode = initializer.getAfMode();
        // Unlike the other modes, an unset AF value of -1 means manual focus, the same as 0.
        this.afAuto = (afMode == 1);

        int flashOn = initializer.getFlashOn();
        this.flashOn = (flashOn == -1 ? this.flashOn : flashOn == 1);

        // If both auto AE and auto AWB are wanted but the camera offers neither AE on nor daylight
        // or auto AWB, aeReady is cleared and the remaining initializer values (preview size,
        // flip, exposure, ISO, gains) are not applied.
        if (this.aeMode && !this.characteristics.aeOnSupported
                && this.awbMode && !this.characteristics.awbDaylightSupported && !this.characteristics.awbAutoSupported) {
            this.aeReady = false;
            return;
        }

        int[] previewSize = initializer.getPreviewSize();
        // A width or height that is not positive, including the -1 default, keeps the preference
        // or default preview size.
        if (previewSize[0] > 0 && previewSize[1] > 0) {
            this.previewSize = findClosestSize
                    (this.characteristics.getOutputSizes(), new Size(previewSize[0], previewSize[1]));
        }

        int pictureFlip = initializer.getPictureFlip();
        this.pictureFlip = (pictureFlip == -1 ? this.pictureFlip : pictureFlip == 1);

        this.requestExposureTime = initializer.getExposureTime();
        this.requestIso = initializer.getIso();

        float[] rgbGain = initializer.getRgbGain();
        this.redGain = rgbGain[0];
        this.greenGain = rgbGain[1];
        this.blueGain = rgbGain[2];

        // Any negative request falls back to the config value: an initializer exposure of -1 with
        // a stored 10000000 ns gives 10000000, while with no stored value it stays -1.
        this.requestExposureTime = (this.requestExposureTime < 0 ? this.configExposureTime : this.requestExposureTime);
        this.requestIso = (this.requestIso < 0 ? this.configIso : this.requestIso);
        this.redGain = (this.redGain < 0 ? this.configRedGain : this.redGain);
        this.greenGain = (this.greenGain < 0 ? this.configGreenGain : this.greenGain);
        this.blueGain = (this.blueGain < 0 ? this.configBlueGain : this.blueGain);
    }

    /**
     * Camera Control Listener
     */
    interface CameraListener {
        /**
         * Settings changed
         */
        void onSettingsChanged();
    }

    /**
     * Supported Camera Information
     */
    public static class CameraInfo {
        private String id;
        private int lensFacing;

        /**
         * Get Camera Lens Facing
         * @return Camera Lens Facing
         */
        public int getLensFacing() {
            return lensFacing;
        }

        /**
         * Get Camera ID
         * @return Camera ID
         */
        public String getId() {
            return id;
        }

        /**
         * Setup Camera Information
         * @param id Camera ID
         * @param lensFacing Lens Facing
         */
        CameraInfo(String id, int lensFacing) {
            this.id = id;
            this.lensFacing = lensFacing;
        }
    }

    /**
     * @return The Log of Camera Configuration
     */
    public String BrilanoJniGetCameraConfiguration() {
        // Builds a readable summary from the current request, so applyRequestSettings must have
        // run first.
        String returnString = "Camera Setting:\n[\n";

        returnString += "Level: " + this.characteristics.getHardwareLevel() + "\n";

        returnString += "AE Mode: " + this.requestBuilder.get(CaptureRequest.CONTROL_AE_MODE) + "\n";
        returnString += "AE Lock: " + this.isAeLock() + "\n";

        // A set aperture above zero is shown; otherwise the first capability aperture, if the
        // capability reports any.
        if (this.getAperture() != null && this.getAperture() > 0)
            returnString += "Aperture: " + "f" + this.getAperture().toString() + "\n";
        else if (this.characteristics.getApertures() != null)
            returnString += "Aperture: " + "f" + this.characteristics.getApertures()[0] + "\n";

        // Exposure is shown in milliseconds, so 33333333 ns prints as 33.333333 ms; an exposure or
        // ISO of -1 (unset) is omitted.
        if (this.getExposureTime() > 0)
            returnString += "Exposure Time: " + this.getExposureTime() / 1e6 + " " + "ms" + "\n";

        if (this.getIso() > 0) returnString += "ISO: " + this.getIso() + "\n";

        returnString += "AWB Mode: " + this.requestBuilder.get(CaptureRequest.CONTROL_AWB_MODE) + "\n";
        returnString += "AWB Lock: " + this.isAwbLock() + "\n";

        float[] rgbGain = this.getRgbGain();
        // An empty gain array means the request holds no colour correction gains, and the line is
        // skipped.
        if (rgbGain.length > 0)
            returnString += "RGB gain:[" + rgbGain[0] + ", " + rgbGain[1] + ", "
                    + rgbGain[2] + "]\n";

        returnString += "]\n";

        return returnString;
    }

    /**
     * @return exposure time in nanoseconds or -1 if unavailable
     */
    public long BrilanoJniGetExposureTime() {
        // Returns the value set in the request, not what the sensor reported for a capture.
        Long result = this.requestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        if (result == null) return -1;
        else return result;
    }

    /**
     * Get Exposure Time Range
     * @return Exposure Time Range, [-1, -1] means support manual exposure
     */
    public long[] BrilanoJniGetExposureTimeRange() {
        if (this.characteristics.getManualExposureSupported()) {
            return new long[]{-1, -1};
        } else {
            return new long[]{this.minExposureTime, this.maxExposureTime};
        }
    }

    /**
     * @return iso or -1 if unavailable
     */
    public int BrilanoJniGetISO() {
        // Same rule as exposure time: -1 when the request holds no sensitivity.
        Integer result = this.requestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY);
        if (result == null) return -1;
        else return result;
    }

    /**
     * @return The status of AE Lock
     */
    public boolean BrilanoJniGetIsAeLock() {
        // Reports the confirmed lock flag, not the request; it stays false after a lock is
        // requested until setAeLocked(true) is called.
        return this.aeLocked;
    }

    /**
     * @return The status of AE Mode
     */
    public boolean BrilanoJniGetIsAeMode() {
        return this.aeMode;
    }

    /**
     * @return The status of AWB Lock
     */
    public boolean BrilanoJniGetIsAwbLock() {
        return this.awbLocked;
    }

    /**
     * @return The status of AWB Mode
     */
    public boolean BrilanoJniGetIsAwbMode() {
        return this.awbMode;
    }

    /**
     * Get Iso range
     * @return Iso range, [-1, -1] means support manual ISO setting
     */
    public int[] BrilanoJniGetIsoRange() {

        if (this.characteristics.getManualIsoSupported()) return new int[]{-1, -1};
        else return new int[]{this.minIso, this.maxIso};
    }

    /**
     * @return The status of flip status
     */
    public boolean BrilanoJniGetPictureFlip() {
        return this.pictureFlip;
    }

    /**
     * @return The RGB Gain
     */
    public float[] BrilanoJniGetRgbGain() {
        RggbChannelVector result = this.requestBuilder.get(CaptureRequest.COLOR_CORRECTION_GAINS);
        if (result == null) return new float[]{};
        else {
            float r_channel = result.getRed();
            float b_channel = result.getBlue();
            // The two greens are averaged; an even gain of 1.5 and an odd gain of 2.5 give 2.0.
            float g_channel = (result.getGreenEven() + result.getGreenOdd()) / 2;
            return new float[]{r_channel, g_channel, b_channel};
        }
    }

    /**
     * @return The request AE Auto Mode
     */
    public boolean BrilanoJniRequestConfigAeAutoMode() {
        // Returns the preference value of the AE mode, not the resolved aeMode.
        return this.requestAeAutoMode;
    }

    /**
     * @return The request Daylight Mode
     */
    public boolean BrilanoJniRequestConfigAwbDaylightMode() {
        return this.requestAwbDaylightMode;
    }

    /**
     * @return The request exposure time
     */
    public long BrilanoJniRequestConfigExposureTime() {
        // Returns the stored preference value, or -1 when unset, not the value applied to the
        // request.
        return this.configExposureTime;
    }

    /**
     * @return The request ISO
     */
    public int BrilanoJniRequestConfigISO() {
        return this.configIso;
    }

    /**
     * @return The request RGB gain
     */
    public float[] BrilanoJniRequestConfigRgbGain() {
        return new float[]{this.configRedGain, this.configGreenGain, this.configBlueGain};
    }

    /**
     * @param aeMode Whether to use auto mode
     */
    public void BrilanoJniSetAeMode(boolean aeMode) {
        Log.d(logTag, "BrilanoJniSetAeMode: " + aeMode);
        // A mode the camera cannot enter leaves both aeMode and the request unchanged, yet the
        // listener is still notified.
        if (aeMode && this.characteristics.aeOnSupported) {
            this.aeMode = true;
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
        }
        else if (!aeMode && this.characteristics.aeOffSupported) {
            this.aeMode = false;
            this.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_OFF);
        }

        if (this.listener != null) this.listener.onSettingsChanged();
    }

    /**
     * @param autoExposureLock Request auto exposure lock or not
     * @see #BrilanoJniGetIsAeLock
     */
    public void BrilanoJniSetAutoExposureLock(boolean autoExposureLock) {
        // The request is recorded and the confirmed flag cleared before the builder is updated, so
        // isAeLock reads false until the lock is confirmed through setAeLocked.
        this.aeLockRequested = autoExposureLock;
        this.setAeLocked(false);
        this.requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, autoExposureLock);
        if (this.listener != null) this.listener.onSettingsChanged();
    }

    /**
     * @param autoWhiteBalanceLock whether to request for auto white balance lock
     * @see #BrilanoJniGetIsAwbLock
     */
    public void BrilanoJniSetAutoWhiteBalanceLock(boolean autoWhiteBalanceLock) {
        this.awbLockRequested = autoWhiteBalanceLock;
        this.setAwbLocked(false);
        this.requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, autoWhiteBalanceLock);
        if (this.listener != null) this.listener.onSettingsChanged();
    }

    /**
     * @param awbMode whether to use auto white balance or not
     */
    public void BrilanoJniSetAwbMode(boolean awbMode) {
        Log.d(logTag, "BrilanoJniSetAwbMode: " + awbMode);
        // Enabling always sets awbMode true, even when neither daylight nor auto AWB exists and
        // the request mode stays as it was; disabling applies only with AWB off support.
        if (awbMode) {
            if (this.characteristics.awbDaylightSupported)
                this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                        CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT);
            else if (this.characteristics.awbAutoSupported)
                this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                        CaptureRequest.CONTROL_AWB_MODE_AUTO);
            this.awbMode = true;
        } else {
            if (this.characteristics.awbOffSupported) {
                this.awbMode = false;
                this.requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                        CaptureRequest.CONTROL_AWB_MODE_OFF);
                this.requestBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE,
                        CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
            }
        }

        if (this.listener != null) this.listener.onSettingsChanged();
    }

    /**
     * @param exposureTime exposure time in nanoseconds
     */
    public void BrilanoJniSetExposureTime(long exposureTime) {
        Log.d(logTag, "BrilanoJniSetExposureTime:" + exposureTime);
        // Before initialized is set, an unsupported control is not reported and the value still
        // goes on to be clamped.
        if (!this.characteristics.getManualExposureSupported() && this.initialized) {
            ProgramHandler.ExceptionHandler.report
                    (new RuntimeException("Not support Exposure Time Setting"));
            return;
        }
        // Once initialized, an out-of-range value is reported and the request is left unchanged,
        // so the clamping below only acts before initialization. With a range of 100 to 1000 ns
        // and input 5000, an initialized object reports an error, while an uninitialized one
        // writes 1000.
        if ((exposureTime > this.maxExposureTime || exposureTime < this.minExposureTime)
                && this.initialized)
            ProgramHandler.ExceptionHandler.report
                    (new RuntimeException("ExposureTime Setting is out of range, " +
                            "only from " + this.minExposureTime + "  ns to "
                            + this.maxExposureTime + " ns. "
                            + "Your setting is " + exposureTime + " ns."));
        else {
            exposureTime = exposureTime > this.maxExposureTime ? this.maxExposureTime : exposureTime;
            exposureTime = exposureTime < this.minExposureTime ? this.minExposureTime : exposureTime;
            this.requestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
            if (this.listener != null) this.listener.onSettingsChanged();
        }
    }

    /**
     * @param mode whether to turn on torch
     */
    public void BrilanoJniSetFlashMode(boolean mode) {
        // Unlike exposure and ISO, missing flash support is reported even before initialization.
        if (!this.characteristics.flashAvailable) {
            ProgramHandler.ExceptionHandler.report
                    (new RuntimeException("Not Support flash mode setting"));
            return;
        }

        this.requestBuilder.set(CaptureRequest.FLASH_MODE,
                mode ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        if (this.listener != null) this.listener.onSettingsChanged();
    }

    /**
     * @param iso iso to use
     */
    public void BrilanoJniSetISO(int iso) {
        Log.d(logTag, "BrilanoJniSetISO:" + iso);
        if (!this.characteristics.getManualIsoSupported() && this.initialized) {
            ProgramHandler.ExceptionHandler.report
                    (new RuntimeException("Not support ISO Setting"));
            return;
        }
        // Same rule as exposure time: reported when initialized, otherwise clamped into minIso to
        // maxIso.
        if ((iso > this.maxIso || iso < this.minIso) && this.initialized)
            ProgramHandler.ExceptionHandler.report
                    (new RuntimeException("ISO Setting is out of range, only from "
                            + this.minIso + " to " + this.maxIso + ". "
                            + "Your setting is " + iso));
        else {
            iso = iso > this.maxIso ? this.maxIso : iso;
            iso = iso < this.minIso ? this.minIso : iso;
            this.requestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, iso);
            if (this.listener != null) this.listener.onSettingsChanged();
        }
    }

    /**
     * @param r_gain red R gain
     * @param g_gain green G gain
     * @param b_gain blue B gain
     */
    public void BrilanoJniSetRgbGain(float r_gain, float g_gain, float b_gain) {
        // Without manual gain support nothing is written, and the failure is reported only once
        // initialized.
        if (!this.characteristics.getManualRgbGainSupported()) {
            if (!this.initialized) return;
            else {
                ProgramHandler.ExceptionHandler.report
                        (new RuntimeException("Not support RGB Gain Setting"));
                return;
            }
        }

        // Gains are floored at 0.01, so the -1 unset marker becomes 0.01 for that channel.
        r_gain = r_gain < 0.01f ? 0.01f : r_gain;
        g_gain = g_gain < 0.01f ? 0.01f : g_gain;
        b_gain = b_gain < 0.01f ? 0.01f : b_gain;
        // The same green gain goes to both green channels, so BrilanoJniGetRgbGain returns it
        // unchanged.
        this.requestBuilder.set(CaptureRequest.COLOR_CORRECTION_GAINS,
                new RggbChannelVector(r_gain, g_gain, g_gain, b_gain));
        if (this.listener != null) this.listener.onSettingsChanged();
    }

    // The native library is not here: these go to the stand-in NativeBridge.
    private void nFinishCameraControlJNI() { NativeBridge.nFinishCameraControlJNI(this); }
    private void nInitCameraControlJNI() { NativeBridge.nInitCameraControlJNI(this); }
}
