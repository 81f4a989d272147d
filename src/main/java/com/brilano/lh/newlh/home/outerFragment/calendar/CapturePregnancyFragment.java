/*
 * When attached, the fragment reads the day key and the image path from its arguments and needs a
 * host that implements SettingOuterView. Back asks the host to close the photo page for that key.
 * The shutter has PregnancyCamera write the photo to the image path; only when that reports
 * success does it show the loading area and hand the key and path to the host.
 */
package com.brilano.lh.newlh.home.outerFragment.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.ViewClick;

/**
 * Takes the pregnancy test photo of the day keyed by MAIN_KEY (seconds) into the file at
 * ViewPregnancyFragment.PATH_KEY and hands it to the host for upload. Back returns to the day page.
 */
public class CapturePregnancyFragment extends BasicFragment {

    /**
     * The argument name under which the day key is stored as a long.
     */
    public static String MAIN_KEY = "PregnancyCaptureFileKey";

    private long mFileKey = 0;
    private String imagePath;
    private SettingOuterView mCallbackOuter;
    private View mView;

    private FrameLayout wLay_Btn_Back;
    private Button wBtn_Shutter;
    private RelativeLayout wLay_Loading_Area;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The arguments are read in onAttach, so they must be set before the fragment is
            // attached.
            mFileKey = getArguments().getLong(MAIN_KEY);
            imagePath = getArguments().getString(ViewPregnancyFragment.PATH_KEY);
            mCallbackOuter = (SettingOuterView) context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host that lacks the interface.
            throw new ClassCastException(context.toString() + " must implement SettingOuterView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_capture_pregnancy, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in mView, the same view that onCreateView returned.
        wLay_Btn_Back = mView.findViewById(R.id.capture_pregnancy_lay_btn_back);
        wBtn_Shutter = mView.findViewById(R.id.capture_pregnancy_btn_shutter);
        wLay_Loading_Area = mView.findViewById(R.id.capture_pregnancy_lay_loading_area);
        wLay_Btn_Back.setOnClickListener(mNormalClickListener);
        wBtn_Shutter.setOnClickListener(mNormalClickListener);
    }

    private ViewClick mNormalClickListener = new ViewClick() {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.capture_pregnancy_lay_btn_back:
                    mCallbackOuter.closeViewPregnancyImg(mFileKey, true);
                    break;
                case R.id.capture_pregnancy_btn_shutter:
                    // The host uploads the file and, on success, closes this page.
                    if (PregnancyCamera.takePicture(imagePath)) {
                        // The loading area is shown only after a successful capture; on failure
                        // nothing changes and the shutter can be pressed again.
                        wLay_Loading_Area.setVisibility(View.VISIBLE);
                        mCallbackOuter.uploadViewPregnancyImg(mFileKey, imagePath);
                    }
                    break;
            }
        }
    };
}
