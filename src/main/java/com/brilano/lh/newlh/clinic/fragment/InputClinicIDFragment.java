/*
 * Lets the user type a clinic ID and checks it through the ClinicViewModel. When the server
 * returns a clinic name, the ID and name are stored in ClinicAddParams and the host is asked to
 * open the extra-ID page. A TextWatcher enables the confirm action once the field is non-empty. A
 * confirm click sends the ID with the cached access token, and the clinic-name observer handles
 * the reply. The store is reset each time the view is created, and the loading state is forwarded
 * to the host.
 */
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.lh.newlh.item.ClinicDataPassingItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.ViewClick;

import org.json.JSONObject;

import params.ClinicAddParams;
import repository.ClinicRepository;

// clinic 輸入診所id page
public class InputClinicIDFragment extends BasicFragment {
    /**
     * Host interface cast in onAttach; every navigation, toast and loading call goes through it.
     */
    private ClinicCallbackView callbackView;

    private View rootView;
    private FrameLayout backButton;
    private EditText idInput;
    private Button confirmButton;
    private TextView errorText;

    /**
     * Later pages read this store through ClinicAddParams.getInstance() too, for example
     * InputExtraIDFragment checks isFromScan.
     */
    private ClinicAddParams clinicInputStore;

    private ClinicViewModel clinicViewModel;

    /**
     * Kept in step with the background swap in idTextWatcher; a confirm click does nothing while
     * this is false.
     */
    private boolean confirmEnabled = false;
    /**
     * The ID is captured at click time, so the result handler stores the same ID that was sent
     * even if the field has changed since.
     */
    private String clinicId = "";

    private TextWatcher idTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text enables confirm. Typing one character swaps in the blue
            // background and sets confirmEnabled, and deleting back to zero restores the light
            // background. Each edit also clears any error hint that is shown.
            int len = idInput.getText().length();
            if (len >= 1) {
                confirmButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_blue_btn));
                confirmEnabled = true;
            } else {
                confirmButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_main_long_main_light_btn));
                confirmEnabled = false;
            }
            showErrorHint(false, "");
        }
    };

    /**
     * Serves both the back button and the confirm button, told apart by view id.
     */
    private ViewClick confirmClick = new ViewClick() {
        @Override
        protected void CustomOnClick(View view) {
            switch (view.getId()) {
                case R.id.clinic_frg_input_clinic_lay_btn_back:
                    // Back pops this page and asks the host to restart the scan page.
                    getParentFragmentManager().popBackStack();
                    callbackView.restartScanPage();
                    break;
                case R.id.clinic_frg_input_clinic_btn_confirm:
                    if (confirmEnabled) {
                        clinicId = idInput.getText().toString();
                        clinicViewModel.onGetClinicName(clinicId, CacheTools.getAccessToken(mContext, ""));
                    }
                    break;
            }
        }
    };

    /**
     * Status 0 means the lookup answered, and its echo string is parsed as JSON that must hold a
     * non-null unit_name. For example, {"unit_name":"X"} stores the id, the name X and fromScan
     * false, then opens the extra-ID page. A missing or null unit_name, or text that is not JSON,
     * shows the invalid-ID toast. A non-zero status shows the echo string itself as the toast, and
     * a null item is ignored.
     */
    private void handleClinicNameResult(ClinicDataPassingItem clinicDataPassingItem) {
        if (clinicDataPassingItem != null && clinicDataPassingItem.getStatus() == 0) {
            try {
                JSONObject unitData = new JSONObject(clinicDataPassingItem.getEchoString());
                if (!unitData.isNull("unit_name")) {
                    clinicInputStore.setClinicId(clinicId);
                    clinicInputStore.setClinicName(unitData.getString("unit_name"));
                    clinicInputStore.setFromScan(false);
                    callbackView.openInputExtraIDPage();
                } else {
                    callbackView.onCallToast(getString(R.string.clinic_input_clinic_id_invalid), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callbackView.onCallToast(getString(R.string.clinic_input_clinic_id_invalid), true);
            }
        } else if (clinicDataPassingItem != null) {
            callbackView.onCallToast(clinicDataPassingItem.getEchoString(), true);
        }
    }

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
        backButton = rootView.findViewById(R.id.clinic_frg_input_clinic_lay_btn_back);
        idInput = rootView.findViewById(R.id.clinic_frg_input_clinic_edit_id);
        confirmButton = rootView.findViewById(R.id.clinic_frg_input_clinic_btn_confirm);
        errorText = rootView.findViewById(R.id.clinic_frg_input_clinic_txt_error_msg);

        // The store is fetched before subscriptViewModel, so it is ready when a clinic-name result
        // arrives.
        clinicInputStore = ClinicAddParams.getInstance();
        ClinicViewModelFactory clinicViewModelFactory = new ClinicViewModelFactory(
                requireActivity().getApplication(), new ClinicRepository(), new Apis(mContext)
        );
        clinicViewModel = new ViewModelProvider(this, clinicViewModelFactory).get(ClinicViewModel.class);
        subscriptViewModel();
    }

    /**
     * Loading is shown by the host, not by this page.
     */
    private void showLoading(Boolean showLoading) {
        callbackView.onLoading(showLoading);
    }

    /**
     * With showError false the text is cleared and the view is removed from the layout with GONE.
     */
    private void showErrorHint(boolean showError, String hintReminder) {
        if (showError) {
            errorText.setText(hintReminder);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }
    }

    private void setViewListener() {
        backButton.setOnClickListener(confirmClick);
        confirmButton.setOnClickListener(confirmClick);
        idInput.addTextChangedListener(idTextWatcher);
    }

    private void setViewValue() {
        // Clears values left in the store from an earlier pass before this page fills it again.
        clinicInputStore.reset();
    }

    /**
     * Both observers follow the view lifecycle and are set up from onViewCreated, after the view
     * exists.
     */
    private void subscriptViewModel() {
        clinicViewModel.getDataLoading().observe(getViewLifecycleOwner(), showLoading -> this.showLoading(showLoading));
        clinicViewModel.getClinicNameStatus().observe(getViewLifecycleOwner(), clinicDataPassingItem -> handleClinicNameResult(clinicDataPassingItem));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_input_clinic_id, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setViewValue();
        setViewListener();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
