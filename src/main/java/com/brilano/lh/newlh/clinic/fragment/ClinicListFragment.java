/*
 * Shows a two-tab clinic page: one tab is a WebView loading a clinic list URL, and the other is a
 * RecyclerView of clinics already added, fed by an activity-scoped ClinicViewModel. The
 * fromSettings flag, read from the arguments on attach, decides which host interface is used
 * (HomeView or ClinicCallbackView), when the added list is first requested and what drives the
 * loading overlay. onViewCreated runs initView (views, adapter, view model and observers), then
 * setViewValue (first tab and page load), then setViewListener. Tapping an added clinic opens a
 * delete dialog whose confirm button calls the removal API, and a successful removal requests the
 * list again.
 */
package com.brilano.lh.newlh.clinic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.clinic.ClinicCallbackView;
import com.brilano.lh.newlh.clinic.adapter.ClinicAddedAdapter;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.lh.newlh.home.adapter.ItemClickListener;
import com.brilano.lh.newlh.item.ClinicDataPassingItem;
import com.brilano.lh.newlh.mvvm.model.Apis;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModel;
import com.brilano.lh.newlh.mvvm.viewmodel.clinic.ClinicViewModelFactory;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.MyLogger;
import com.brilano.util.ViewClick;

import urls.HealthProfileUrls;
import repository.ClinicRepository;

import java.util.ArrayList;

public class ClinicListFragment extends BasicFragment {

    private ClinicCallbackView callbackView;
    private HomeView homeView;
    /**
     * Defaults to false, and stays false when the arguments are missing or lack the key.
     */
    private boolean fromSettings = false;

    private View rootView;
    private RecyclerView recyclerView;
    private ClinicAddedAdapter adapter;
    private FrameLayout loadingArea, backLayout, noDataLayout;
    private TextView clinicListTab, clinicIsAddedTab;
    private WebView webView;
    private RelativeLayout isAddedLayout;

    public ClinicListFragment() {}

    private void initView() {
        loadingArea = rootView.findViewById(R.id.clinic_frg_list_lay_loading_area);
        backLayout = rootView.findViewById(R.id.clinic_frg_list_lay_btn_back);
        noDataLayout = rootView.findViewById(R.id.clinic_frg_list_lay_is_added_no_data);
        clinicListTab = rootView.findViewById(R.id.clinic_frg_list_txt_btn_clinic_list);
        clinicIsAddedTab = rootView.findViewById(R.id.clinic_frg_list_txt_btn_clinic_is_added);
        webView = rootView.findViewById(R.id.clinic_frg_list_web_view_show_list);
        isAddedLayout = rootView.findViewById(R.id.clinic_frg_list_lay_is_added_show);
        recyclerView = rootView.findViewById(R.id.clinic_frg_list_recycleview_is_add);
        adapter = new ClinicAddedAdapter(mContext);
        // The view model comes from the activity's ViewModelStore, so the instance and its
        // LiveData outlive this fragment's view and are shared with anything else asking the same
        // activity for ClinicViewModel.
        ClinicViewModelFactory factory = new ClinicViewModelFactory(requireActivity().getApplication(), new ClinicRepository(), new Apis(mContext));
        viewModel = new ViewModelProvider(requireActivity(), factory).get(ClinicViewModel.class);
        // Observers are registered here, before setViewValue requests data, and are bound to the
        // view lifecycle so they stop when the view is destroyed.
        subscriptViewModel();
    }

    /**
     * Hands the list to the adapter and attaches it, with a fresh layout manager and animator, on
     * every load; onClinicListLoaded calls it only with a non-empty list.
     */
    private void showClinics(ArrayList listDataSet) {
        adapter.setData(listDataSet);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            // Set by onPageStarted, so an onPageFinished that arrives without a preceding start
            // does nothing.
            private boolean pageStarted = false;
            public void onPageFinished(WebView view, String url) {
                if (pageStarted) {
                    // From settings, the added-clinic list is requested only after a page
                    // finishes, and each finished page sends another request; the overlay is then
                    // left to the view model's loading observer. Otherwise the list was already
                    // requested in setViewValue, and the overlay is simply hidden.
                    if (fromSettings) {
                        viewModel.initClinicListPage(CacheTools.getAccessToken(mContext, ""));
                    } else {
                        loadingArea.setVisibility(View.INVISIBLE);
                    }
                }
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageStarted = true;
                loadingArea.setVisibility(View.VISIBLE);
            }

            // Every link is loaded in this same WebView and reported as handled.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The URL is built from the user zone read through CacheTools, with the country code from
        // LHUtils passed as its second argument.
        webView.loadUrl(HealthProfileUrls.getClinicListUrl(CacheTools.getUserZone(mContext, LHUtils.getCountryCode(mContext)), mContext));
    }

    private void setTab(boolean showClinicList) {
        // Both labels are first reset to gray and both panes hidden, so after the branch below
        // exactly one pane is visible and one label is black.
        clinicListTab.setTextColor(getResources().getColor(R.color.lh_new_main_middle_gray));
        clinicIsAddedTab.setTextColor(getResources().getColor(R.color.lh_new_main_middle_gray));
        webView.setVisibility(View.INVISIBLE);
        isAddedLayout.setVisibility(View.INVISIBLE);
        if (showClinicList) {
            clinicListTab.setTextColor(getResources().getColor(R.color.black));
            webView.setVisibility(View.VISIBLE);
        } else {
            isAddedLayout.setVisibility(View.VISIBLE);
            clinicIsAddedTab.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void setViewListener() {
        backLayout.setOnClickListener(tabClickListener);
        clinicListTab.setOnClickListener(tabClickListener);
        clinicIsAddedTab.setOnClickListener(tabClickListener);
        adapter.setClickListener(itemClickListener);
    }

    private void setViewValue() {
        setTab(true);
        // Outside settings the list is requested right away; from settings the request waits for
        // the web page to finish (see onPageFinished).
        if (!fromSettings) viewModel.initClinicListPage(CacheTools.getAccessToken(mContext, ""));
        setupWebView();
    }

    private Dialog deleteDialog;
    private void onItemTagClick(View view) {
        // The clicked view's tag carries the clinic id that the delete dialog later passes to the
        // removal API; it is also logged.
        MyLogger.d("LIST", view.getTag().toString());
        showDeleteDialog(view.getTag().toString());
    }

    private void onClinicListLoaded(ArrayList clinicPermitPassingItem) {
        // Null or empty input shows the no-data layout and stores false. Otherwise the list is
        // bound and true is stored. The current time is recorded in both cases.
        if (clinicPermitPassingItem == null || clinicPermitPassingItem.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            CacheTools.setUploadImageByNormalNetwork(mContext, false);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
            showClinics(clinicPermitPassingItem);
            CacheTools.setUploadImageByNormalNetwork(mContext, true);
        }
        CacheTools.setLastCheckClinicLimitTime(mContext, System.currentTimeMillis());
    }

    private void onRemoveResult(ClinicDataPassingItem item) {
        // Errors are toasted through whichever host interface onAttach cast, since only one of
        // homeView and callbackView is set for a given fromSettings value.
        if (item.isError()) {
            if (fromSettings) homeView.callToast(item.getEchoString(), true);
            else callbackView.onCallToast(item.getEchoString(), true);
        } else {
            // On success the zone-support check time is reset to 0, then the list is requested
            // again with the cached access token.
            CacheTools.setLastCheckZoneSupportUrlLimitTime(mContext, 0);
            viewModel.initClinicListPage(CacheTools.getAccessToken(mContext, ""));
        }
    }

    private ClinicViewModel viewModel;
    private void subscriptViewModel() {
        // Only the settings path ties the overlay to the view model's loading state; the other
        // path drives it from the WebView callbacks.
        if (fromSettings) {
            viewModel.getDataLoading().observe(getViewLifecycleOwner(), isLoading->
                    loadingArea.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE));
        }
        viewModel.getClinicPermitList().observe(getViewLifecycleOwner(), this::onClinicListLoaded);
        viewModel.getRemoveClinicStatus().observe(getViewLifecycleOwner(), this::onRemoveResult);
    }

    private void showDeleteDialog(String id) {
        deleteDialog = new Dialog(mContext, R.style.PauseDialog);
        deleteDialog.setContentView(R.layout.custom_clinic_delete_dialog);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView deleteButton = deleteDialog.findViewById(R.id.custom_dialog_clinic_delete_txt_btn_delete);
        Button cancelButton = deleteDialog.findViewById(R.id.custom_dialog_clinic_delete_btn_cancel);

        ViewClick listener = new ViewClick() {
            @Override
            protected void CustomOnClick(View v) {
                switch (v.getId()) {
                    case R.id.custom_dialog_clinic_delete_txt_btn_delete:
                        // Delete starts removal for this id, and the result arrives through the
                        // getRemoveClinicStatus observer as onRemoveResult.
                        viewModel.startRemoveClinicAPI(id, CacheTools.getAccessToken(mContext, ""));
                        break;
                    case R.id.custom_dialog_clinic_delete_btn_cancel:
                        //do nothing
                        break;
                }
                // Reached for both buttons, so either one closes the dialog.
                deleteDialog.dismiss();
            }
        };
        deleteButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);

        deleteDialog.show();
    }

    private ItemClickListener itemClickListener = view -> onItemTagClick(view);

    /**
     * Back pops this fragment off the parent manager's back stack, and the two tab labels switch
     * panes through setTab.
     */
    private ViewClick tabClickListener = new ViewClick(100) {
        @Override
        protected void CustomOnClick(View v) {
            switch (v.getId()) {
                case R.id.clinic_frg_list_lay_btn_back:
                    getParentFragmentManager().popBackStack();
                    break;
                case R.id.clinic_frg_list_txt_btn_clinic_list:
                    setTab(true);
                    break;
                case R.id.clinic_frg_list_txt_btn_clinic_is_added:
                    setTab(false);
                    break;
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Arguments are read before super.onAttach. If there are none, getBoolean throws, the
        // exception is printed and fromSettings stays false.
        Bundle bundle = getArguments();
        super.onAttach(activity);
        // Below API 23 this overload repeats the work of the Context overload. The host must
        // implement HomeView when opened from settings and ClinicCallbackView otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                fromSettings = bundle.getBoolean("sBundleFromSettingKey", false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                if (fromSettings) {
                    homeView = (HomeView) activity;
                } else {
                    callbackView = (ClinicCallbackView) activity;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement ClinicCallbackView");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Bundle bundle = getArguments();
        super.onAttach(context);
        // Same argument read and host cast as above, on every API level; a host missing the needed
        // interface makes attaching fail with a ClassCastException.
        try {
            fromSettings = bundle.getBoolean("sBundleFromSettingKey", false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            if (fromSettings) {
                homeView = (HomeView) context;
            } else {
                callbackView = (ClinicCallbackView) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ClinicCallbackView");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clinic_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, since it creates the adapter and view model that setViewValue
        // and setViewListener use.
        initView();
        setViewValue();
        setViewListener();
    }
}
