/*
 * A settings screen that fills its rows from cached user data, sends row taps to the host activity
 * or to a browser, and stores the temperature unit. The host is cast to two callback interfaces in
 * onAttach, onCreateView inflates the layout, and onViewCreated then binds the widgets, fills
 * them, attaches listeners and logs a page-enter event, in that order. Row taps go through one
 * shared click listener that switches on the view id; several branches first check the network and
 * show a toast instead. The temperature unit is chosen on a wheel in a bottom dialog and is only
 * written to the cache when Store is pressed.
 */
package com.brilano.lh.newlh.home.outerFragment.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brilano.custom.scrollwheelwidget.WheelVerticalView;
import com.brilano.custom.scrollwheelwidget.wheelwidget.AbstractWheel;
import com.brilano.custom.scrollwheelwidget.wheelwidget.OnWheelChangedListener;
import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.lh.newlh.home.HomeView;
import com.brilano.lh.newlh.home.outerFragment.SettingOuterView;
import com.brilano.util.CacheTools;
import com.brilano.util.LHTools;
import com.brilano.util.LHUtils;
import com.brilano.util.ViewClick;

import tracking.TrackEvent;
import wheeladapter.ArrayWheelAdapter;

/**
 * Fragment holding the settings page; it needs a host that implements both HomeView and
 * SettingOuterView, and it reads mTracker, mContext and mBasicLogicPresenter from BasicFragment.
 */
public class SettingFragment extends BasicFragment {
	// view variable
	private View mView;
	private FrameLayout wLay_Version_Area, wLay_Account_Area, wLay_Buy_Info_Area, wLay_Btn_Back, wLay_Btn_FAQ,
			wLay_Reminder_Setting_Area, wLay_Period_Setting_Area, wLay_Personal_Info_Area, wLay_Btn_Set_Temperature;
	private LinearLayout wLay_Register_Or_Personal_Area;

	private TextView wTxt_Show_Account_Unregister, wTxt_Show_Account, wTxt_Show_Version,
			wTxt_Show_Personal_Info_Undone, wTxt_Register_Or_Personal_Title, wTxt_Register_Or_Personal_Content,
			wTxt_Show_Temperature_Type;
	private ImageView wImg_Account_Circle_Hint, wImg_Personal_Info_Circle_Hint, wImg_Register_Or_Personal_Icon;
	// variable
	private boolean mHasLogin = false, mPersonalInfoUndone = true, mIsTemperatureC, mPendingTemperatureC;
	/**
	 * Counts taps on the version row for the whole life of the fragment; only the hidden click
	 * listener increments it.
	 */
	private int mShowAlgVerCount = 0;

	/**
	 * Country key passed to the FAQ and About Us URL builders; it stays "US" unless setViewValue
	 * finds a Vietnamese or Taiwanese country code.
	 */
	private String mLocalStr = "US";

	// dialog view
	private Dialog mDialog;
	// callback
	private HomeView mCallback;
	private SettingOuterView mCallbackOuterPage;

	/**
	 * Below API level M this overload makes the same casts as the Context overload; at M and above
	 * only the Context overload assigns the callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				mCallback = (HomeView) activity;
				mCallbackOuterPage = (SettingOuterView) activity;
			} catch (ClassCastException e) {
				// Rethrown with a message so a host missing either interface fails at attach time
				// instead of at the first tap.
				throw new ClassCastException(activity.toString() + " must implement AccountView");
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts must succeed, so a host that implements only one of the two interfaces fails
		// attachment here.
		try {
			mCallback = (HomeView) context;
			mCallbackOuterPage = (SettingOuterView) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement AccountView");
		}
	}

	// other variable
	public static final String PAGE_NAME = "settings_main";
	public final String VIEW_TAG = "page_view";
	private final String BTN_REGISTRATION = "card_registration";

	public SettingFragment() {

		// Required empty public constructor
	}

	// initial view component
	private void initView() {
		// Needs mView from onCreateView; every later method that touches a w-prefixed field
		// depends on this having run first.
		wImg_Account_Circle_Hint = (ImageView) mView.findViewById(R.id.home_setting_img_account_circle_hint);
		wImg_Personal_Info_Circle_Hint = (ImageView) mView.findViewById(R.id.home_setting_img_personal_info_circle_hint);
		wImg_Register_Or_Personal_Icon = (ImageView) mView.findViewById(R.id.home_setting_img_register_or_personal_icon);

		wTxt_Show_Account = (TextView) mView.findViewById(R.id.home_setting_txt_show_account);
		wTxt_Show_Account_Unregister = (TextView) mView.findViewById(R.id.home_setting_txt_show_unregister);
		wTxt_Show_Version = (TextView) mView.findViewById(R.id.home_setting_txt_show_version);
		wTxt_Show_Personal_Info_Undone = (TextView) mView.findViewById(R.id.home_setting_txt_show_undone);
		wTxt_Register_Or_Personal_Title = (TextView) mView.findViewById(R.id.home_setting_txt_register_or_personal_title);
		wTxt_Register_Or_Personal_Content = (TextView) mView.findViewById(R.id.home_setting_txt_register_or_personal_content);
		wTxt_Show_Temperature_Type = (TextView) mView.findViewById(R.id.home_setting_lay_txt_show_temperature_type);
		wTxt_Show_Survey_Hint = (TextView) mView.findViewById(R.id.home_setting_txt_survey_hint);

		wLay_Version_Area = (FrameLayout) mView.findViewById(R.id.home_setting_lay_version_area);
		wLay_Account_Area = (FrameLayout) mView.findViewById(R.id.home_setting_lay_account_area);
		wLay_Personal_Info_Area = (FrameLayout) mView.findViewById(R.id.home_setting_lay_personal_info_area);
		wLay_Register_Or_Personal_Area = (LinearLayout) mView.findViewById(R.id.home_setting_lay_register_or_personal_hint_area);
		wLay_Reminder_Setting_Area = (FrameLayout) mView.findViewById(R.id.home_setting_lay_reminder_setting_area);
		wLay_Period_Setting_Area = (FrameLayout) mView.findViewById(R.id.home_setting_lay_period_setting_area);
		wLay_Buy_Info_Area = (FrameLayout) mView.findViewById(R.id.home_setting_lay_btn_buy_info);
		wLay_Btn_Back = (FrameLayout) mView.findViewById(R.id.home_setting_lay_btn_back);
		wLay_Btn_Clinic = (FrameLayout) mView.findViewById(R.id.home_setting_lay_btn_clinic);
		wLay_Btn_Health_Profile = (FrameLayout) mView.findViewById(R.id.home_setting_lay_health_profile_area);
		wLay_Btn_FAQ = (FrameLayout) mView.findViewById(R.id.home_setting_lay_btn_faq);
		wLay_Btn_Set_Temperature = (FrameLayout) mView.findViewById(R.id.home_setting_lay_btn_set_temperature);
		wLay_Btn_About_Us = (FrameLayout) mView.findViewById(R.id.home_setting_lay_btn_about_us);
	}

	private void logCardRegisterClick() {
		// Logged only from the register card branch, and only when the user is not logged in.
		mTracker.logEvent(mContext, new TrackEvent("press_btn", PAGE_NAME, BTN_REGISTRATION, "N/A", System.currentTimeMillis()));
	}

	public void logPageEnter() {
		mTracker.logEvent(mContext, new TrackEvent("enter_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis()));
	}

	/**
	 * Called from onDestroy and also before opening the personal info page, so one visit can log
	 * more than one leave event.
	 */
	private void logPageLeave() {
		mTracker.logEvent(mContext, new TrackEvent("leave_page", PAGE_NAME, VIEW_TAG, "N/A", System.currentTimeMillis()));
	}
	/**
	 * Resets to the unregistered look first (hint circle and unregister text shown, account text
	 * hidden and cleared), then overrides it. For example, a logged-in name that fails the email
	 * check hides the hint and the unregister text but leaves the account text hidden, so the row
	 * shows neither.
	 */
	private void setAccountShow(boolean accountHasInput, String accountName) {
		wImg_Account_Circle_Hint.setVisibility(View.VISIBLE);
		wTxt_Show_Account_Unregister.setVisibility(View.VISIBLE);

		wTxt_Show_Account.setVisibility(View.GONE);
		wTxt_Show_Account.setText("");

		if (accountHasInput) {
			wImg_Account_Circle_Hint.setVisibility(View.INVISIBLE);
			wTxt_Show_Account_Unregister.setVisibility(View.INVISIBLE);

			if (LHUtils.isValidEmail(accountName)) {
				wTxt_Show_Account.setVisibility(View.VISIBLE);
				wTxt_Show_Account.setText(accountName);
			}
		}

	}

	/**
	 * Depends on mHasLogin, so it must run after setViewValue has set that flag; the card is
	 * hidden for logged-in users and filled with register text otherwise.
	 */
	private void setHintCardShowWithType() {
		wLay_Register_Or_Personal_Area.setVisibility(View.GONE);
		if (!mHasLogin) {
			wLay_Register_Or_Personal_Area.setVisibility(View.VISIBLE);
			wImg_Register_Or_Personal_Icon.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_black_account));
			wTxt_Register_Or_Personal_Title.setText(mContext.getString(R.string.new_normal_need_to_register_title));
			wTxt_Register_Or_Personal_Content.setText(mContext.getString(R.string.new_normal_need_to_register));
		}
		
	}

	/**
	 * The circle and the undone text are shown when the argument is true; setViewValue passes
	 * mPersonalInfoUndone here.
	 */
	private void setPersonalInfoShow(boolean isDone) {
		wImg_Personal_Info_Circle_Hint.setVisibility((isDone) ? View.VISIBLE : View.INVISIBLE);
		wTxt_Show_Personal_Info_Undone.setVisibility((isDone) ? View.VISIBLE : View.INVISIBLE);
	}

	// set view listener
	private void setViewListener() {
		// The version row alone uses the hidden listener; every other row shares
		// mNormalClickListener, which dispatches on the view id.
		wLay_Version_Area.setOnClickListener(mHideClickListener);
		wLay_Account_Area.setOnClickListener(mNormalClickListener);
		wLay_Btn_About_Us.setOnClickListener(mNormalClickListener);
		wLay_Personal_Info_Area.setOnClickListener(mNormalClickListener);
		wLay_Btn_Set_Temperature.setOnClickListener(mNormalClickListener);
		wLay_Register_Or_Personal_Area.setOnClickListener(mNormalClickListener);
		wLay_Reminder_Setting_Area.setOnClickListener(mNormalClickListener);
		wLay_Period_Setting_Area.setOnClickListener(mNormalClickListener);
		wLay_Buy_Info_Area.setOnClickListener(mNormalClickListener);
		wLay_Btn_Back.setOnClickListener(mNormalClickListener);
		wLay_Btn_Clinic.setOnClickListener(mNormalClickListener);
		wLay_Btn_Health_Profile.setOnClickListener(mNormalClickListener);
		wLay_Btn_FAQ.setOnClickListener(mNormalClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.fragment_home_setting, container, false);
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logPageLeave();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: initView assigns the widgets that setViewValue and setViewListener
		// dereference.
		super.onViewCreated(view, savedInstanceState);
		// initial view
		initView();
		// set view value
		setViewValue();
		// set view listener
		setViewListener();
		// log page enter
		logPageEnter();
	}

	private void setViewValue() {
		wTxt_Show_Version.setText(LHTools.getAPPVersionName(mContext, false));

		// An empty default means no cached email counts as not logged in once isValidText checks
		// it.
		String accountName = CacheTools.getUserInfoEmail(mContext, "");
		mHasLogin = mBasicLogicPresenter.isValidText(accountName);
		setAccountShow(mHasLogin, accountName);

		float height = CacheTools.getUserInfoHeight(mContext, 0.0f);
		float weight = CacheTools.getUserInfoWeight(mContext, 0.0f);
		// Defaults of 0 for height, weight and ttc and 1 for age stand in when the values are
		// absent; isInvalidInput decides from these whether the personal info hint appears.
		int age = CacheTools.getUserInfoAge(mContext, 1);
		int ttc = CacheTools.getUserInfoTTC(mContext, 0);

		mPersonalInfoUndone = mBasicLogicPresenter.isInvalidInput(height, weight, age, ttc);
		setPersonalInfoShow(mPersonalInfoUndone);
		
		// set munipulate hint card with user type
		setHintCardShowWithType();
		
		// setting temperature
		mIsTemperatureC = CacheTools.getTempUnitC(mContext, LHUtils.getAPPDefaultTemp());
		wTxt_Show_Temperature_Type.setText(getString(mIsTemperatureC ? R.string.common_temp_c : R.string.common_temp_f));
		// setting clinic
		wLay_Btn_Clinic.setVisibility(View.GONE);
		wLay_Btn_Health_Profile.setVisibility(View.GONE);
		if (LHTools.checkClinicIsSupport(mContext)) {
			// show
			wLay_Btn_Clinic.setVisibility(View.VISIBLE);
			wLay_Btn_Health_Profile.setVisibility(View.VISIBLE);
			reloadSurveyHintArea();
		}
		// "vn" is tested before "tw", so a code containing both maps to VN; a code containing
		// neither keeps the default "US".
		if (LHUtils.getCountryCode(mContext).toLowerCase().contains("vn")) {
			mLocalStr = "VN";
		} else if (LHUtils.getCountryCode(mContext).toLowerCase().contains("tw")) {
			mLocalStr = "TW";
		}
	}

	/**
	 * Handles the Store button of the temperature dialog: it closes the dialog, commits the
	 * pending choice to the flag and cache, and updates the row label.
	 */
	private ViewClick mDialogClickListener = new ViewClick() {

		@Override
		protected void CustomOnClick(View v) {
			switch (v.getId()) {
			case R.id.custom_set_temperature_btn_store:
				mDialog.dismiss();

				mIsTemperatureC = mPendingTemperatureC;
				CacheTools.setTempUnitC(mContext, mIsTemperatureC);
				wTxt_Show_Temperature_Type.setText(getString((mIsTemperatureC ? R.string.common_temp_c : R.string.common_temp_f)));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Network-dependent branches (health profile, FAQ, clinic, buy info, about us) show a toast
	 * and return early when offline, so no page opens.
	 */
	private ViewClick mNormalClickListener = new ViewClick() {

		@Override
		protected void CustomOnClick(View v) {
			Uri uri;
			Intent intentWeb;
			switch (v.getId()) {
			case R.id.home_setting_lay_btn_back:
				// Pops this page off the parent back stack first, then tells the outer page to
				// refresh with false.
				getParentFragmentManager().popBackStack();
				mCallbackOuterPage.innerFragmentRefreshAction(false);
				break;
			case R.id.home_setting_lay_account_area:
				mCallbackOuterPage.jumpToSettingAccountPage();
				break;

			case R.id.home_setting_lay_health_profile_area:
				if (!LHUtils.networkConnectCheck(mContext)) {
					mCallback.callToast(getString(R.string.network_error_hint), true);
					return;
				}
				mCallback.openHealthProfilePage();
				break;
			case R.id.home_setting_lay_btn_faq:
				if (!LHUtils.networkConnectCheck(mContext)) {
					mCallback.callToast(getString(R.string.network_error_hint), true);
					return;
				}
				uri = Uri.parse(LHTools.getFAQUrl(mContext, mLocalStr));
				intentWeb = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intentWeb);
				break;
			case R.id.home_setting_lay_btn_clinic:
				// open clinic page
				if (!LHUtils.networkConnectCheck(mContext)) {
					mCallback.callToast(getString(R.string.network_error_hint), true);
					return;
				}
				Bundle bundle = new Bundle();
				// Tells the clinic page that it was opened from settings.
				bundle.putBoolean("sBundleFromSettingKey", true);
				mCallback.openFragmentClinicPage(bundle);
				break;
			case R.id.home_setting_lay_personal_info_area:
				// Logs the leave event before handing control to the outer page for the personal
				// info screen.
				logPageLeave();
				mCallbackOuterPage.jumpToSettingPersonalInfoPage();
				break;
			case R.id.home_setting_lay_btn_buy_info:
				if (!LHUtils.networkConnectCheck(mContext)) {
					mCallback.callToast(getString(R.string.network_error_hint), true);
					return;
				}
				mCallbackOuterPage.openBuyInfoPage(true);
				break;
			case R.id.home_setting_lay_btn_about_us:
				if (!LHUtils.networkConnectCheck(mContext)) {
					mCallback.callToast(getString(R.string.network_error_hint), true);
					return;
				}
				uri = Uri.parse(LHTools.getAboutUSUrl(mContext, mLocalStr));
				intentWeb = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intentWeb);
				break;
			case R.id.home_setting_lay_btn_set_temperature:
				showSetTemperatureDialog();
				break;

			case R.id.home_setting_lay_register_or_personal_hint_area:
				// A tap on the card does nothing for a logged-in user, since the card is then
				// hidden and this branch has no else.
				if(!mHasLogin) {
					mCallback.jumpRegisterAccountPage();
					logCardRegisterClick();
				}
				break;

			case R.id.home_setting_lay_reminder_setting_area:
				mCallbackOuterPage.jumpToSettingReminderSettingPage();
				break;

			case R.id.home_setting_lay_period_setting_area:
				mCallbackOuterPage.jumpToSettingPeriodSettingPage();
				break;

			default:
				break;
			}
		}

	};

	// every tenth tap on the version area also shows the algorithm version
	private View.OnClickListener mHideClickListener = new View.OnClickListener() {

		// Taps that are not a multiple of ten restore the short version text, so tap 10 shows the
		// long form and tap 11 returns to the short one.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_setting_lay_version_area:
				mShowAlgVerCount++;
				String textShow = (mShowAlgVerCount % 10 == 0) ? LHTools.getAPPVersionName(mContext, true)
						+ LHTools.getAlgVersionInfo() : LHTools.getAPPVersionName(mContext, false);
				wTxt_Show_Version.setText(textShow);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new dialog on each call and stores it in mDialog, which the Store handler
	 * dismisses.
	 */
	private void showSetTemperatureDialog() {

		mDialog = new Dialog(mContext, R.style.PauseDialog);
		mDialog.setContentView(R.layout.custom_set_temperature_wheel_dialog);
		Window dialogWindow = mDialog.getWindow();
		final ArrayWheelAdapter mAdapter;

		// A zero ColorDrawable gives a transparent window background; gravity and layout pin the
		// dialog full-width to the bottom of the screen.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final WheelVerticalView mWheelView = (WheelVerticalView) mDialog.findViewById(R.id.custom_set_temperature_wheel);
		Button mBtnStore = (Button) mDialog.findViewById(R.id.custom_set_temperature_btn_store);
		// Item order sets the index mapping used below and in onChanged: index 0 is Celsius and
		// index 1 is Fahrenheit.
		mAdapter = new ArrayWheelAdapter(mContext, new String[] { getString(R.string.common_temp_c), getString(R.string.common_temp_f) });

		mAdapter.setTextGravity(Gravity.CENTER);
		mAdapter.setTextColor(mContext.getResources().getColor(R.color.black));
		mWheelView.setViewAdapter(mAdapter);

		// Starts the wheel at the stored unit and resets the pending choice, so pressing Store
		// without moving the wheel keeps the current unit; Celsius gives index 0, Fahrenheit index
		// 1.
		int mCurrentItemChose = (mIsTemperatureC) ? 0 : 1;
		mPendingTemperatureC = mIsTemperatureC;

		mWheelView.setCurrentItem(mCurrentItemChose);

		mAdapter.setSelectedIndex(mCurrentItemChose);
		mAdapter.notifyDataChangedEvent();

		OnWheelChangedListener listener = new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Moves the highlighted item in the adapter and redraws it; only newValue 0 sets
				// Celsius, so any other index means Fahrenheit.
				mAdapter.setSelectedIndex(newValue);
				mAdapter.notifyDataChangedEvent();

				// The pending choice changes as soon as the wheel moves. The flag, the cache and
				// the label change only when Store is pressed.
				mPendingTemperatureC = (newValue == 0);

			}
		};
		mWheelView.addChangeListener(listener);
		// Five visible rows on a non-cyclic wheel means the two items do not wrap around.
		mWheelView.setVisibleItems(5);
		mWheelView.setCyclic(false);

		mBtnStore.setOnClickListener(mDialogClickListener);
		mDialog.show();
	}

	/**
	 * Descriptions: Method to reload survey hint area.
	 */
	public void reloadSurveyHintArea() {
		// The status is read with a default of 99. A value of -1 gives the orange background and
		// shows the hint, 0 gives the white background and hides the hint, and any other value,
		// the default included, leaves both views unchanged. Widgets from initView must be bound
		// before this public method is called.
		if (CacheTools.getUserHealthProfileSurveyStatus(mContext, 99) == -1) {
			wLay_Btn_Health_Profile.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_click_ripple_hint_orange));
			wTxt_Show_Survey_Hint.setVisibility(View.VISIBLE);
		} else if (CacheTools.getUserHealthProfileSurveyStatus(mContext, 99) == 0) {
			wLay_Btn_Health_Profile.setBackground(ContextCompat.getDrawable(mContext, R.drawable.custom_click_ripple_white));
			wTxt_Show_Survey_Hint.setVisibility(View.GONE);
		}
	}

	/**
	 * Clinic, health profile, survey hint and about-us widgets, bound in initView like the fields
	 * declared above.
	 */
	private FrameLayout wLay_Btn_Clinic;
	private FrameLayout wLay_Btn_Health_Profile;
	private TextView wTxt_Show_Survey_Hint;

	private FrameLayout wLay_Btn_About_Us;

}
