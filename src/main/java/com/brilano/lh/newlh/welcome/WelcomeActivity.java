/*
 * Runs the entry screen and onboarding pages. onCreate reads the launch extras, refreshes the
 * stored zone and may send a logged-in user to HomeActivity or to the permission page. Without
 * SPECIAL_EXTRA_KEY it then plays a two-step logo animation; when the extra is true it opens the
 * sub-welcome page directly. After the animation, checkPermissionAndProceed shows the permission
 * page or the buy-strip page, deferring itself while the activity is paused. The WelcomeCallback
 * methods add each page as a fragment on one container, with a back-stack entry named by its tag.
 * Back pops only the buy-info page and otherwise finishes after logging.
 */
package com.brilano.lh.newlh.welcome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.home.HomeActivity;
import com.brilano.lh.newlh.registerOrLogin.first.FirstUseActivity;
import com.brilano.lh.newlh.registerOrLogin.login.NewLoginActivity;
import com.brilano.lh.newlh.welcome.fragment.BuyInfoFragment;
import com.brilano.lh.newlh.welcome.fragment.BuyStripFragment;
import com.brilano.lh.newlh.welcome.fragment.PermissionFragment;
import com.brilano.lh.newlh.welcome.fragment.SubWelcomeFragment;
import com.brilano.util.AuthUtils;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;
import com.brilano.util.UIHandler;

import h8.WelcomeCallback;
import tracking.TrackEvent;

public class WelcomeActivity extends BasicActivity implements WelcomeCallback {
	/**
	 * Set from SPECIAL_EXTRA_KEY in initViews and read by startEntryFlow, so initViews must run
	 * first.
	 */
	private boolean fromSpecial = false;
	public static String SPECIAL_EXTRA_KEY = "FROM_SPECIAL_KEY";
	private ImageView logoView;
	/**
	 * True only between onPostResume and onPause.
	 */
	private boolean resumed;
	/**
	 * Records that the animation finished while paused, so onPostResume can replay the next step.
	 */
	private boolean proceedPending = false;
	/**
	 * Used to ignore a second Back press within 500 ms.
	 */
	private long lastBackPressTime = 0L;
	/**
	 * 0 while the size-out animation runs, 1 while the fade-out runs.
	 */
	private int animationStep = 0;
	private Handler handler = new Handler();
	/**
	 * First animation step, posted 500 ms after onCreate.
	 */
	private Runnable sizeOutRunnable = new Runnable() {
		@Override
		public void run() {
			Animation sizeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.login_logot_sizeout);
			sizeOutAnim.setAnimationListener(animationListener);
			logoView.startAnimation(sizeOutAnim);
		}
	};
	private Runnable fadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			Animation fadeOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.normal_fadeout);
			fadeOutAnim.setAnimationListener(animationListener);
			logoView.startAnimation(fadeOutAnim);
		}
	};

	/**
	 * Shared by both animations, so animationStep tells which one ended. The total delay is 500
	 * ms, plus the size-out duration, plus 300 ms, plus the fade-out duration.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationRepeat(Animation arg0) {
		}

		// The logo becomes visible only when the first animation starts.
		public void onAnimationStart(Animation arg0) {
			if (animationStep == 0) {
				logoView.setVisibility(View.VISIBLE);
			}
		}

		public void onAnimationEnd(Animation arg0) {
			if (animationStep == 0) {
				handler.postDelayed(fadeOutRunnable, 300);
				animationStep = 1;
			} else if (animationStep == 1) {
				logoView.setVisibility(View.INVISIBLE);
				checkPermissionAndProceed();
			}
		}
	};

	/**
	 * Shows the permission page when AuthUtils reports missing permissions, and otherwise the
	 * buy-strip page.
	 */
	private void checkPermissionAndProceed() {
		// Fragments are only shown while resumed, between onPostResume and onPause, since
		// committing after state is saved throws. If the animation ends while paused, this path
		// runs again from onPostResume.
		if (!resumed) {
			proceedPending = true;
			return;
		}
		if (!AuthUtils.checkPermission(mContext)) {
			showFragmentByTag("Welcome_Permission_Fragment_Tag");
		} else {
			showBuyStripPage();
		}
	}

	/**
	 * initViews must come before startEntryFlow because it sets logoView and fromSpecial, which
	 * the animation and the branch use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		applyEdgeToEdge();
		initViews();
		updateUserZone();
		redirectLoggedInUser();
		startEntryFlow();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		resumed = true;
		if (proceedPending) {
			proceedPending = false;
			checkPermissionAndProceed();
		}
	}

	/**
	 * Acts only while the permission page exists. For each entry, a denial (-1, PERMISSION_DENIED)
	 * with no rationale offered opens the settings dialog. Any other result passes the full arrays
	 * to the fragment, so with two permissions it can be called twice. Any exception, such as a
	 * failed cast, also falls back to the dialog.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Fragment permissionFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Permission_Fragment_Tag");
		if (permissionFragment != null) {
			for (int index = 0; index < permissions.length; index++) {
				String permission = permissions[index];
				try {
					if (grantResults[index] == -1) {
						if (!shouldShowRequestPermissionRationale(permission)) {
							AuthUtils.openPermissionDialog(mContext, true);
						} else {
							((PermissionFragment) permissionFragment).handlePermissionResult(requestCode, permissions, grantResults, mContext);
						}
					} else {
						((PermissionFragment) permissionFragment).handlePermissionResult(requestCode, permissions, grantResults, mContext);
					}
				} catch (Exception e) {
					AuthUtils.openPermissionDialog(mContext, true);
				}
			}
		}
	}

	/**
	 * The cached login flag defaults to false. A logged-out user falls through to the normal entry
	 * flow. A logged-in user without permissions gets the permission page, and one with
	 * permissions goes to HomeActivity and this activity finishes.
	 */
	private void redirectLoggedInUser() {
		if (CacheTools.getUserBasicLoginStatus(mContext, false)) {
			if (!AuthUtils.checkPermission(mContext)) {
				showFragmentByTag("Welcome_Permission_Fragment_Tag");
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, HomeActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Each case returns early if a fragment with that tag already exists, so repeated calls never
	 * stack duplicates. Pages are added on top of each other, not replaced. An unknown tag does
	 * nothing.
	 */
	private void showFragmentByTag(String tag) {
		switch (tag) {
			case "Welcome_Permission_Fragment_Tag":
				if (getSupportFragmentManager().findFragmentByTag("Welcome_Permission_Fragment_Tag") != null) break;
				setStatusBar(false);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.animator.fragment_anim_slide_right_in,
								R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing,
								R.animator.fragment_anim_slide_right_out)
						.add(R.id.welcome_page_fragment_container, new PermissionFragment(), "Welcome_Permission_Fragment_Tag")
						.addToBackStack("Welcome_Permission_Fragment_Tag")
						.commit();
				break;
			case "Welcome_Buy_Strip_Fragment_Tag":
				if (getSupportFragmentManager().findFragmentByTag("Welcome_Buy_Strip_Fragment_Tag") != null) break;
				setStatusBar(true);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.animator.fragment_anim_slide_right_in,
								R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing,
								R.animator.fragment_anim_slide_do_nothing)
						.add(R.id.welcome_page_fragment_container, new BuyStripFragment(), "Welcome_Buy_Strip_Fragment_Tag")
						.addToBackStack("Welcome_Buy_Strip_Fragment_Tag")
						.commit();
				break;
			case "Welcome_Buy_Info_Fragment_Tag":
				if (getSupportFragmentManager().findFragmentByTag("Welcome_Buy_Info_Fragment_Tag") != null) break;
				setStatusBar(true);
				// setCustomAnimations takes enter, exit, popEnter and popExit, so this page slides
				// up when shown and slides down when popped.
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.animator.fragment_anim_slide_up,
								R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing,
								R.animator.fragment_anim_slide_down)
						.add(R.id.welcome_page_fragment_container, new BuyInfoFragment(), "Welcome_Buy_Info_Fragment_Tag")
						.addToBackStack("Welcome_Buy_Info_Fragment_Tag")
						.commit();
				break;
			case "Welcome_Sub_Welcome_Fragment_Tag":
				if (getSupportFragmentManager().findFragmentByTag("Welcome_Sub_Welcome_Fragment_Tag") != null) break;
				setStatusBar(false);
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing)
						.add(R.id.welcome_page_fragment_container, new SubWelcomeFragment(), "Welcome_Sub_Welcome_Fragment_Tag")
						.addToBackStack("Welcome_Sub_Welcome_Fragment_Tag")
						.commit();
				break;
		}
	}

	private void initViews() {
		setStatusBar(true);

		logoView = (ImageView) findViewById(R.id.welcome_img_logo);
		try {
			// A missing key reads as false, which keeps the animated entry path.
			if (getIntent().getExtras() != null)
				fromSpecial = getIntent().getExtras().getBoolean(SPECIAL_EXTRA_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateUserZone() {
		String previousZone = CacheTools.getUserZone(mContext, "");
		// Writes the current country code and marks user info for update when nothing is stored
		// yet or the stored zone differs. When they match, nothing changes.
		if (previousZone.equals("") || !previousZone.equals(LHUtils.getCountryCode(mContext))) {
			CacheTools.setUserZone(mContext, LHUtils.getCountryCode(mContext));
			CacheTools.setUserInfoNeedToUpdate(mContext, true);
		}
	}

	private void startEntryFlow() {
		if (!fromSpecial) {
			handler.postDelayed(sizeOutRunnable, 500);
		} else {
			showFragmentByTag("Welcome_Sub_Welcome_Fragment_Tag");
		}
	}

	@Override
	public void showBuyStripPage() {
		// Does nothing once state is saved, because a commit then would throw.
		if (getSupportFragmentManager().isStateSaved()) return;
		// Pops the top entry, such as the permission page, before the buy strip is added. Both
		// operations are queued and run in that order.
		getSupportFragmentManager().popBackStack();
		showFragmentByTag("Welcome_Buy_Strip_Fragment_Tag");
	}

	@Override
	public void showSubWelcomePage() {
		getSupportFragmentManager().popBackStack();
		showFragmentByTag("Welcome_Sub_Welcome_Fragment_Tag");
	}

	@Override
	public void startFirstUse() {
		// Needs a network connection. Without one, a toast is shown and the user stays on this
		// screen.
		if (LHUtils.networkConnectCheck(mContext)) {
			startActivity(new Intent().setClass(this, FirstUseActivity.class));
			this.overridePendingTransition(R.anim.page_slide_up, R.anim.page_slide_down);
			finish();
		} else {
			showToast(getString(R.string.network_error_hint), true);
		}
	}

	@Override
	public void startLogin() {
		if (LHUtils.networkConnectCheck(mContext)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_welcome", true);
			startActivity(new Intent().setClass(this, NewLoginActivity.class).putExtras(bundle));
			finish();
		} else {
			showToast(getString(R.string.network_error_hint), true);
		}
	}

	@Override
	public void showBuyInfoPage() {
		showFragmentByTag("Welcome_Buy_Info_Fragment_Tag");
	}

	@Override
	public void callToast(final String msg, final boolean showLong) {
		showToast(msg, showLong);
	}

	@Override
	public void onBackPressed() {
		// The debounce compares against the last accepted press. With presses at 1000 ms and 1400
		// ms, the second is ignored; a third at 1600 ms is accepted.
		if (System.currentTimeMillis() - lastBackPressTime < 500L)
			return;
		lastBackPressTime = System.currentTimeMillis();
		Fragment permissionFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Permission_Fragment_Tag");
		Fragment buyStripFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Buy_Strip_Fragment_Tag");
		Fragment buyInfoFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Buy_Info_Fragment_Tag");
		Fragment subWelcomeFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Sub_Welcome_Fragment_Tag");
		// The buy-info page is checked first and only popped, so the activity stays open. Other
		// pages are checked in the order permission, buy strip, sub-welcome, and the first one
		// found picks the log call before finish.
		if (buyInfoFragment != null) {
			((BuyInfoFragment) buyInfoFragment).logPageLeave();
			getSupportFragmentManager().popBackStack("Welcome_Buy_Info_Fragment_Tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			if (permissionFragment != null) {
				this.logAPPLeave();
			} else if (buyStripFragment != null) {
				this.trackLeaveNotice();
			} else if (subWelcomeFragment != null) {
				this.trackLeaveWelcome();
			} else {
				// With no onboarding page present, Back is left to the base class's backPressed.
				backPressed();
				return;
			}
			finish();
		}
	}

	/**
	 * Logs leaving the buy-strip notice page together with the app moving to the background.
	 */
	private void trackLeaveNotice() {
		mTracker.logEvent(
				mContext,
				new TrackEvent(
						"leave_page",
						"onboarding_0_notice",
						"page_view", "N/A",
						System.currentTimeMillis()),
				new TrackEvent(
						"complete", "N/A", "app_enter_background", "N/A",
						System.currentTimeMillis()));
	}

	private void trackLeaveWelcome() {
		mTracker.logEvent(
				mContext,
				new TrackEvent(
						"leave_page", "onboarding_1_welcome", "page_view", "N/A",
						System.currentTimeMillis()),
				new TrackEvent(
						"complete", "N/A", "app_enter_background", "N/A",
						System.currentTimeMillis()));
	}

	/**
	 * Routes each message to handleWelcomeMessage on the activity instance passed to UIHandler.
	 */
	private UIHandler uiHandler = new UIHandler(this) {
		@Override
		protected void handleMessage(Object thisActivity, Message msg) {
			WelcomeActivity aThis = (WelcomeActivity) thisActivity;
			aThis.handleWelcomeMessage(msg);
		}
	};

	private void handleWelcomeMessage(Message msg) {
		switch (msg.what) {
			case 0: //Permission Fragment
				Fragment permissionFragment = getSupportFragmentManager().findFragmentByTag("Welcome_Permission_Fragment_Tag");
				if (permissionFragment != null) {
					// Restarts the permission page so it re-reads permission state when either the
					// overlay check or the write-settings check passes.
					if (AuthUtils.checkSettingPermissionOverLays(WelcomeActivity.this.mContext) || AuthUtils.checkSettingPermissionWrite(WelcomeActivity.this.mContext)) {
						permissionFragment.onStart();
					}
				}
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refresh the permission fragment after returning from system settings
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Sends message 0 after 300 ms, only on API 23 and later, where permissions are
			// granted at runtime.
			uiHandler.sendMsgDelay(null, 0, 300);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.logAPPEnter();
	}

	@Override
	protected void onUserLeaveHint() {
		// Runs when the user leaves with Home or a similar action, not when this activity finishes
		// itself.
		this.logAPPLeave();
		super.onUserLeaveHint();
	}
}
