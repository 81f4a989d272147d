package account;

/**
 * Host of the account pages: FirstUseActivity, NewLoginActivity and NewRegisterActivity. The
 * pages call the host's own page changes; each host implements the ones it shows, the others do
 * nothing.
 */
public interface AccountView {
    default void callToast(String msg, boolean longToast) {
    }

    /**
     * true opens the terms page, false the privacy page.
     */
    default void showTermsOrPrivacyFragment(boolean type) {
    }

    // first use
    default void openPeriodDate() {
    }

    default void openWelcome() {
    }

    default void openPeriodDuration(long selectDate) {
    }

    default void openPeriodDurationMin() {
    }

    default void openPeriodDurationMax() {
    }

    /**
     * Leaves the irregular-cycle pages (min and max) for the cycle length page.
     */
    default void closePeriodDurationRange() {
    }

    default void openFirstUseWelcome() {
    }

    default void openHome() {
    }

    // login and forgot password
    default void showVerifyCodePage() {
    }

    default void showResetPwdPage() {
    }

    default void showLoginDonePage() {
    }

    default void goToWelcome() {
    }

    default void goToHome() {
    }

    // register
    default void showSetPwdFragment() {
    }

    default void showVerifyCodeFragment() {
    }

    default void showWelcomeFragment() {
    }

    default void onRegisterGiveUp() {
    }
}
