/*
 * Runs a QR-code scan screen that reads a clinic's ID and display name and hands them to the next
 * step. onViewCreated binds the views, takes the shared ClinicAddParams singleton and clears it,
 * then sets up the reader. onResume starts the camera and onPause stops it. A decoded text is
 * parsed as JSON; if both fields are present they are stored in the singleton and the host
 * activity opens the extra-ID page, otherwise a blocking error dialog is shown whose confirm
 * button calls resetScan. The bottom area switches to manual clinic-ID entry and the back button
 * pops the back stack.
 */
package com.brilano.lh.newlh.clinic.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.lh.newlh.clinic.item.ClinicQrcodeDecryptItem;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import params.ClinicAddParams;

public class ScanClinicFragment extends BasicFragment implements QRCodeReaderView.OnQRCodeReadListener {

    private View rootView;
    private FrameLayout backButton;
    private LinearLayout bottomArea;
    private ImageView maskImage;

    /**
     * Set by the first decoded text and cleared only in resetScan; reads that arrive before a
     * reset are ignored.
     */
    private boolean scanHandled = false;
    private ClinicCallbackView clinicCallback;
    /**
     * Receives the scanned clinic ID and display name before openInputExtraIDPage; it is cleared
     * each time the view is created and on every resetScan.
     */
    private ClinicAddParams clinicInfoStore;//單例模式
    /**
     * True only between onResume and onPause, so onPause stops the camera only when onResume
     * started it.
     */
    private boolean resumed = false;
    private QRCodeReaderView qrReaderView;

    private ViewClick clickListener = new ViewClick(){

        @Override
        protected void CustomOnClick(View v) {
            if(v.getId() == R.id.clinic_frg_scan_clinic_lay_btn_back){
                getParentFragmentManager().popBackStack();
            }
            else if(v.getId() == R.id.clinic_frg_scan_clinic_lay_bottom_area){
                // Scanning is halted before leaving for manual entry so that no decode fires
                // during the switch.
                qrReaderView.stopCamera();
                qrReaderView.setQRDecodingEnabled(false);
                clinicCallback.openInputClinicIDPage();
            }
        }
    };

    /**
     * Keeps a second dialog from stacking on the first when another failure arrives before the
     * user confirms.
     */
    private boolean errorShown = false;
    private Dialog errorDialog;

    private void initQrReader(){
        qrReaderView = rootView.findViewById(R.id.qrdecoderview);
        qrReaderView.setOnQRCodeReadListener(this);
        qrReaderView.setQRDecodingEnabled(true);
        // Refocuses every 2000 ms.
        qrReaderView.setAutofocusInterval(2000L);
        qrReaderView.setBackCamera();
    }
    /**
     * Builds a new dialog only when none is open. Because it cannot be cancelled, the confirm
     * button is the only way out, and it restarts scanning before it clears the flag.
     */
    private void showErrorDialog(){
        if(!errorShown) {
            errorShown = true;
            errorDialog = new Dialog(mContext, R.style.PauseDialog);
            errorDialog.setContentView(R.layout.custom_clinic_qrcode_error);
            // Colour 0 is fully transparent, so only the layout's own drawing shows.
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            errorDialog.setCancelable(false);
            Button confirmButton = errorDialog.findViewById(R.id.custom_clinic_qrcode_error_confirm);
            confirmButton.setOnClickListener(new ViewClick() {
                @Override
                protected void CustomOnClick(View v) {
                    if (v.getId() == R.id.custom_clinic_qrcode_error_confirm) {
                        resetScan();
                        errorDialog.dismiss();
                        errorShown = false;
                    }
                }
            });
            if (errorDialog != null && !errorDialog.isShowing()) {
                errorDialog.show();
            }
        }
    }
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        qrReaderView.stopCamera();
        qrReaderView.setQRDecodingEnabled(false);
        maskImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.clinic_scan_mask_select_bk));
        MyLogger.d("ClinicScan",text);
        if(!scanHandled) {
            scanHandled = true;
            try {
                // Text that is not valid JSON makes Gson throw, and the catch below turns that
                // into the error dialog.
                ClinicQrcodeDecryptItem data = new Gson().fromJson(text, ClinicQrcodeDecryptItem.class);
                //judge if data available
                if (data.getClinic_id() == null || data.getDisplay_name() == null) {
                    showErrorDialog();
                } else {
                    clinicInfoStore.setClinicId(data.getClinic_id());
                    clinicInfoStore.setDisplayName(data.getDisplay_name());
                    clinicCallback.openInputExtraIDPage();
                }
            } catch (Exception e) {
                showErrorDialog();
            }
        }
    }

    /**
     * Casts only below API 23 (Build.VERSION_CODES.M); onAttach(Context) below makes the same cast
     * on every level.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                clinicCallback = (ClinicCallbackView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement ClinicCallbackView");
            }
        }
    }

    /**
     * Does nothing until the mask and reader are bound in onViewCreated. It then clears the stored
     * clinic, re-arms scanHandled, and restarts the camera and decoding.
     */
    public void resetScan(){
        if(maskImage != null && qrReaderView != null) {
            if(clinicInfoStore != null){
                clinicInfoStore.reset();
            }
            scanHandled = false;
            qrReaderView.startCamera();
            qrReaderView.setQRDecodingEnabled(true);
            maskImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.clinic_scan_mask_unselect_bk));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            clinicCallback = (ClinicCallbackView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ClinicCallbackView");
        }
    }

    private void initView(){
        backButton = rootView.findViewById(R.id.clinic_frg_scan_clinic_lay_btn_back);
        maskImage = rootView.findViewById(R.id.member_scan_img_bk);
        bottomArea = rootView.findViewById(R.id.clinic_frg_scan_clinic_lay_bottom_area);

        // Fetched here so that setViewValue, which runs next, can clear it.
        clinicInfoStore = ClinicAddParams.getInstance();
        //init qrcode reader
        initQrReader();
    }

    private void setViewListener(){
        backButton.setOnClickListener(clickListener);
        bottomArea.setOnClickListener(clickListener);
    }

    private void setViewValue(){
        clinicInfoStore.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_clinic, container, false);
        return rootView;
    }

    @Override
    public void onPause(){
        if(resumed) {
            qrReaderView.stopCamera();
        }
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume(){
        // Only the camera restarts here. If a scan or the manual-entry button turned decoding off,
        // it stays off until resetScan.
        qrReaderView.startCamera();
        resumed = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because setViewValue needs clinicInfoStore and setViewListener
        // needs the bound views.
        initView();
        setViewValue();
        setViewListener();
    }
}
