/*
 * Reads one camera's fixed characteristics through the camera2 CameraManager, once, in the
 * constructor, and keeps them as fields: a hardware-level label, mode-support flags, sensor
 * ranges, apertures, output sizes, minimum focus distance and sensor orientation. Each mode flag
 * comes from searching a reported mode array with containsValue, so a key the device does not
 * report reads as unsupported. The manual-control flags combine those mode flags with whether the
 * matching range was reported. toString turns a subset of the stored values into a JSON string. If
 * the camera service is missing, or the first characteristics query fails, the fields keep their
 * defaults (null, false, 0).
 */
package com.brilano.algorithm.algkernel;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraCapabilities {

    private static String TAG = "CameraCapabilities";
    private String hardwareLevel;
    boolean aeLockAvailable;
    boolean awbLockAvailable;
    boolean aeOffSupported;
    boolean afOffSupported;
    boolean afContinuousPictureSupported;
    boolean awbOffSupported;
    boolean aeOnSupported;
    boolean awbAutoSupported;
    boolean awbDaylightSupported;
    boolean oisOffSupported;
    boolean oisOnSupported;
    boolean sceneModeDisableSupported;
    boolean flashAvailable;
    private Size[] outputSizes;
    private Range<Integer> isoRange;
    private float[] apertures;
    private Range<Long> exposureTimeRange;
    float minimumFocusDistance;
    int sensorOrientation;
    private String cameraId;
    private boolean manualRgbGainSupported;
    private boolean manualExposureSupported;
    private boolean manualIsoSupported;

    /**
     * A linear scan; a null array means the key was not reported and gives false.
     */
    private static boolean containsValue(int[] values, int target) {
        if ( values == null ) {
            return false;
        }
        for ( int value : values ) {
            if ( value == target ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the sizes found in both arrays, in the order of the shorter one (x when the lengths
     * are equal), with duplicates dropped; Size.equals compares width and height. For example x =
     * {1920x1080, 1280x720} and y = {1280x720, 640x480, 1920x1080} give {1920x1080, 1280x720}.
     * Both arrays must be non-null, because their lengths are read first.
     */
    private Size[] intersectSizes(Size[] x, Size[] y) {
        Size[] shorter = x.length > y.length?y:x;
        Size[] longer = x.length > y.length?x:y;
        List<Size> longerList = Arrays.asList(longer);
        List<Size> result = new ArrayList<>();
        for ( Size size : shorter ) {
            if ( longerList.contains(size) && !result.contains(size) ) {
                result.add(size);
            }
        }
        return result.toArray(new Size[0]);
    }

    public float[] getApertures() {
        return apertures;
    }

    public Range<Long> getExposureTimeRange() {
        return exposureTimeRange;
    }

    public String getCameraId() {
        return cameraId;
    }

    public boolean getManualExposureSupported() {
        return manualExposureSupported;
    }

    public boolean getManualIsoSupported() {
        return manualIsoSupported;
    }

    public boolean getManualRgbGainSupported() {
        return manualRgbGainSupported;
    }

    public Range<Integer> getIsoRange() {
        return isoRange;
    }

    public Size[] getOutputSizes() {
        return outputSizes;
    }

    public String getHardwareLevel() {
        return hardwareLevel;
    }

    /**
     * When there is no camera service, it returns before cameraId is stored, so every field stays
     * at its default. A CameraAccessException is caught and printed, and fields assigned before
     * the failing call keep their values.
     */
    public CameraCapabilities(Context context, String cameraId) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if ( cameraManager == null ) {
            return;
        }
        this.cameraId =  cameraId;
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer supportHardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if ( supportHardwareLevel != null ) {
                // Any level not listed here, including one added in a newer platform, gives
                // "Unknown"; the log line still records the raw number.
                hardwareLevel = supportHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED?"Limited":
                                supportHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL?"Full":
                                supportHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3?"3":
                                supportHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY?"Legacy":
                                supportHardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL?"External":"Unknown";
                Log.i(TAG, "Hardware Level: " + supportHardwareLevel);
            }
            else {
                // "?" marks a level the device did not report, which is different from "Unknown",
                // a reported value that is not recognized.
                hardwareLevel = "?";
                Log.i(TAG, "Hardware Level: ?");
            }
            // Both lock keys are read only on API 23 and up. Below that, and when a key returns
            // null, both flags stay false.
            if ( Build.VERSION.SDK_INT >= 23 ) {
                Boolean aeLock = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
                aeLockAvailable = aeLock == null?false:aeLock;
                Boolean awbLock = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
                awbLockAvailable = awbLock == null?false:awbLock;
            }
            int [] aeAvailableModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
            aeOffSupported = containsValue(aeAvailableModes, CameraCharacteristics.CONTROL_AE_MODE_OFF);
            int [] afAvailableModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            afOffSupported = containsValue(afAvailableModes, CameraCharacteristics.CONTROL_AF_MODE_OFF);
            afContinuousPictureSupported = containsValue(afAvailableModes, CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            int [] awbAvailableModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
            awbOffSupported = containsValue(awbAvailableModes, CameraCharacteristics.CONTROL_AWB_MODE_OFF);
            aeOnSupported = containsValue(aeAvailableModes, CameraCharacteristics.CONTROL_AE_MODE_ON);
            awbAutoSupported = containsValue(awbAvailableModes, CameraCharacteristics.CONTROL_AWB_MODE_AUTO);
            awbDaylightSupported = containsValue(awbAvailableModes, CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT);
            int [] oisAvailableModes = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            oisOffSupported = containsValue(oisAvailableModes, CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_OFF);
            oisOnSupported = containsValue(oisAvailableModes, CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON);
            int [] sceneModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
            sceneModeDisableSupported = containsValue(sceneModes, CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED);
            Boolean flashInfo = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashAvailable = flashInfo != null && flashInfo;

            // Stays null when the device reports no apertures; toString checks for that.
            apertures = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);

            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if ( map != null ) {
                // Keeps only sizes listed both for SurfaceTexture output and for YUV_420_888
                // output, so any chosen size is valid for both targets. With no configuration map,
                // outputSizes stays null.
                outputSizes = intersectSizes(map.getOutputSizes(SurfaceTexture.class), map.getOutputSizes(ImageFormat.YUV_420_888));
            }
            {
                Float distance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                // A missing distance becomes 0.
                minimumFocusDistance = distance == null?0:distance;
            }
            isoRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            exposureTimeRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);

            int [] aberrationModes = cameraCharacteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES);
            // Manual RGB gain counts as supported only when aberration correction OFF and AWB OFF
            // are both listed.
            manualRgbGainSupported = containsValue(aberrationModes, CameraCharacteristics.COLOR_CORRECTION_ABERRATION_MODE_OFF)
                    && containsValue(awbAvailableModes, CameraCharacteristics.CONTROL_AWB_MODE_OFF);
            // Each manual control needs AE OFF plus its reported range; a null range turns the
            // flag off even when AE OFF exists.
            manualExposureSupported = aeOffSupported && (exposureTimeRange != null);
            manualIsoSupported = aeOffSupported && (isoRange != null);

            // Wraps the value into 0..359 for inputs from -360 upward: 270 gives 630 % 360 = 270,
            // and -90 gives 270.
            sensorOrientation = (360+cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION))%360;
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        // On a JSONException the keys already added stay in place, and the partial object is still
        // returned. Putting a null value removes that key, so ranges or apertures that were not
        // reported are left out rather than written as null.
        try {
            json.put("CameraId", getCameraId());
            json.put("HardwareLevel", getHardwareLevel());
            StringBuilder sb = new StringBuilder();
            if ( apertures != null ) {
                for ( float value : apertures ) {
                    // Produces text such as "1.8, 2.4, ", with a trailing separator after the last
                    // value.
                    sb.append(value).append(", ");
                }
            }
            json.put("OIS ON", oisOnSupported);
            json.put("OIS OFF", oisOffSupported);
            json.put("Apertures", apertures == null?null:sb);
            json.put("AE auto", aeOnSupported);
            json.put("Ae Lock", aeLockAvailable);
            json.put("Manual Exposure Time", getManualExposureSupported());
            json.put("Exposure Time Range", getExposureTimeRange() == null?null:getExposureTimeRange().toString());
            json.put("Manual Iso", getManualIsoSupported());
            json.put("IsoRange", getIsoRange() == null?null:getIsoRange().toString());
            json.put("Awb Auto", awbAutoSupported);
            json.put("Awb Daylight", awbDaylightSupported);
            json.put("Awb Lock", awbLockAvailable);
            json.put("Manual Rgb Gain", getManualRgbGainSupported());
            json.put("Af Off", afOffSupported);
            json.put("Minimum Focus Distance", minimumFocusDistance);
            json.put("Scene Mode Disable", sceneModeDisableSupported);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
