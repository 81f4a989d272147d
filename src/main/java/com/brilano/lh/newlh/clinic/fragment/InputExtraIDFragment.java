package com.brilano.lh.newlh.clinic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.util.LHTools;
import com.brilano.util.ViewClick;

import params.ClinicAddParams;

/**
 * Collects an extra ID after a clinic has been chosen, stores it in ClinicAddParams and asks the
 * host to open the confirm page. A TextWatcher enables the next action once the field holds at
 * least one character. onViewCreated focuses the field and shows the keyboard before the listeners
 * are attached. Going back pops the page and restarts scanning only if the stored clinic came from
 * a scan.
 */
public class InputExtraIDFragment extends BasicFragment {
    /**
     * Host cast in onAttach; receives every navigation call from this page.
     */
    private ClinicCallbackView callbackView;

    private View rootView;
    private FrameLayout backButton;
    private EditText idInput;
    private Button nextButton;

    /**
     * Updated by idTextWatcher together with the button background; a next click is ignored while
     * this is false.
     */
    private boolean nextEnabled = false;

    private ViewClick nextClick = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.clinic_frg_input_extra_id_lay_btn_back:
                    getParentFragmentManager().popBackStack();
                    // InputClinicIDFragment sets fromScan to false, so going back after manual
                    // entry does not restart the scan page.
                    if (ClinicAddParams.getInstance().isFromScan()) callbackView.restartScanPage();
                    break;
                case R.id.clinic_frg_input_extra_id_btn_next:
                    if (nextEnabled) {
                        // The extra ID is stored before the confirm page is opened, and the
                        // keyboard is hidden afterwards.
                        ClinicAddParams.getInstance().setExtraId(idInput.getText().toString());
                        callbackView.openConfirmClinicPage();
                        LHTools.LHHidingKeyBoard(mContext);
                    }
                    break;
            }
        }
    };

    private TextWatcher idTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // One character is enough. Length 1 switches to the blue background and enables next,
            // and length 0 switches back and disables it.
            int len = idInput.getText().length();
            if (len >= 1) {
                nextButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
                nextEnabled = true;
            } else {
                nextButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_light_btn));
                nextEnabled = false;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ClinicCallbackView fails here at attach time.
            callbackView = (ClinicCallbackView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ClinicCallbackView");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Repeats the cast only for SDK levels below M.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            try {
                callbackView = (ClinicCallbackView) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement ClinicCallbackView");
            }
        }
    }

    private void initView() {
        backButton = rootView.findViewById(R.id.clinic_frg_input_extra_id_lay_btn_back);
        idInput = rootView.findViewById(R.id.clinic_frg_input_extra_id_edit_id);
        nextButton = rootView.findViewById(R.id.clinic_frg_input_extra_id_btn_next);
    }

    private void setViewListener() {
        backButton.setOnClickListener(nextClick);
        nextButton.setOnClickListener(nextClick);
        idInput.addTextChangedListener(idTextWatcher);
    }

    private void setViewValue() {
        // Focus goes to the field first so the keyboard that opens types into it.
        idInput.requestFocus();
        LHTools.LHShowKeyBoard(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_input_extra_id_clinic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
    }
}
