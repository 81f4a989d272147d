package com.brilano.algorithm.algkernel;

/**
 * Collects initial camera values before CameraControl is built. -1 means unset and lets
 * CameraControl fall back. Mode ints are 0 or 1 once set.
 */
public class CameraInitializer {

    private boolean autoInit;
    private boolean started;

    private long initExposureTime;
    private int initIso;
    private float initRedGain;
    private float initGreenGain;
    private float initBlueGain;
    private int initPreviewWidth;
    private int initPreviewHeight;
    private int initPictureFlip;
    private int aeModeAuto;
    private int awbModeAuto;
    private int afModeAuto;
    private int initFlashOn;

    int getAeMode() { return this.aeModeAuto; }
    int getAfMode() { return this.afModeAuto; }
    int getAwbMode() { return this.awbModeAuto; }
    long getExposureTime() { return this.BrilanoJniGetInitExposureTime(); }
    int getFlashOn() { return this.initFlashOn; }
    int getIso() { return this.BrilanoJniGetInitISO(); }
    int getPictureFlip() { return this.BrilanoJniGetInitPictureFlip(); }
    int[] getPreviewSize() { return this.BrilanoJniGetInitPreviewSize(); }
    float[] getRgbGain() { return this.BrilanoJniGetInitRgbGain(); }
    boolean isAutoInit() { return this.autoInit; }

    public void release() {
        this.nFinishCameraInitializerJNI();
    }

    /**
     * Throws only when both checks fail. That means auto-init without AE auto and without both
     * exposure and ISO, and also AWB not auto without all three gains. After success, every Init
     * setter throws.
     */
    public void validateConfig() {
        boolean autoInitCheck = !this.autoInit || this.aeModeAuto == 1
                || ((this.initExposureTime >= 0 && this.initIso >= 0));
        boolean autoRgbGainCheck = this.awbModeAuto == 1 ||
                ((this.initRedGain >= 0 && this.initGreenGain >= 0 && this.initBlueGain >= 0));
        boolean success = autoInitCheck || autoRgbGainCheck;
        if (!success) {
            throw new RuntimeException("Init Error, should init all camera configuration.");
        }
        this.started = true;
    }

    public CameraInitializer(boolean autoInit) {
        // -1 is the unset marker that CameraControl checks for.
        this.initExposureTime = -1;
        this.initIso = -1;
        this.initRedGain = -1f;
        this.initGreenGain = -1f;
        this.initBlueGain = -1f;
        this.initPreviewWidth = -1;
        this.initPreviewHeight = -1;
        this.initPictureFlip = -1;
        this.aeModeAuto = -1;
        this.awbModeAuto = -1;
        this.afModeAuto = -1;
        this.initFlashOn = -1;
        this.autoInit = autoInit;

        this.nInitCameraInitializerJNI();
    }

    public long BrilanoJniGetInitExposureTime() {
        return this.initExposureTime;
    }

    public int BrilanoJniGetInitISO() {
        return this.initIso;
    }

    public int BrilanoJniGetInitPictureFlip() {
        return this.initPictureFlip;
    }

    public int[] BrilanoJniGetInitPreviewSize() {
        return new int[]{this.initPreviewWidth, this.initPreviewHeight};
    }

    public float[] BrilanoJniGetInitRgbGain() {
        return new float[]{this.initRedGain, this.initGreenGain, this.initBlueGain};
    }

    /**
     * @param aeMode if true, the AE would be on
     */
    public void BrilanoJniInitAeModeAuto(boolean aeMode) {
        // Every Init setter is rejected once validateConfig has succeeded.
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.aeModeAuto = aeMode ? 1 : 0;
    }

    /**
     * @param afAuto if true, then init AF mode would be on
     */
    public void BrilanoJniInitAfModeAuto(boolean afAuto) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.afModeAuto = afAuto ? 1 : 0;
    }

    /**
     * @param awbMode if true, then init AWB mode would be on
     */
    public void BrilanoJniInitAwbModeAuto(boolean awbMode) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.awbModeAuto = awbMode ? 1 : 0;
    }

    /**
     * @param exposureTime exposure time used at init
     */
    public void BrilanoJniInitExposureTime(long exposureTime) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.initExposureTime = exposureTime;
    }

    /**
     * @param flashMode if true, then flash(torch) would be on
     */
    public void BrilanoJniInitFlashOn(boolean flashMode) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.initFlashOn = flashMode ? 1 : 0;
    }

    /**
     * @param iso ISO value used at init
     */
    public void BrilanoJniInitISO(int iso) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.initIso = iso;
    }

    /**
     * @param flipPicture if true, then picture would store flip or not
     */
    public void BrilanoJniInitPictureFlip(boolean flipPicture) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.initPictureFlip = flipPicture ? 1 : 0;
    }

    /**
     * @param width preview width used at init
     * @param height preview height used at init
     */
    public void BrilanoJniInitPreviewSize(int width, int height) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.initPreviewWidth = width;
        this.initPreviewHeight = height;
    }

    /**
     * @param r_gain red R gain
     * @param g_gain green G gain
     * @param b_gain blue B gain
     */
    public void BrilanoJniInitRgbGain(float r_gain, float g_gain, float b_gain) {
        if (this.started) throw new RuntimeException("Can not init while running task");
        this.initRedGain = r_gain;
        this.initGreenGain = g_gain;
        this.initBlueGain = b_gain;
    }

    // The native library is not here: these go to the stand-in NativeBridge.
    private void nFinishCameraInitializerJNI() { NativeBridge.nFinishCameraInitializerJNI(this); }

    private void nInitCameraInitializerJNI() { NativeBridge.nInitCameraInitializerJNI(this); }
}
