package h8;

/**
 * Host of the welcome pages (WelcomeActivity).
 */
public interface WelcomeCallback {
    void showBuyStripPage();

    void showSubWelcomePage();

    void showBuyInfoPage();

    void startFirstUse();

    void startLogin();

    void callToast(String msg, boolean showLong);
}
