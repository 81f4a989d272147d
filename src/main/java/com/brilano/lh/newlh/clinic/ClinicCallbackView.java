package com.brilano.lh.newlh.clinic;

/**
 * Implemented by ClinicActivity, which swaps the clinic pages, shows toasts and toggles the
 * loading overlay on these calls.
 */
public interface ClinicCallbackView {
    void cancelAddClinicPage();//取消加入後返回主頁

    void closeMainClinicPage();//離開醫療站設定的畫面

    void onCallToast(String content, boolean isError);

    void onLoading(boolean isLoading);

    void openAddSuccessPage();//加入後通知加入成功頁面

    void openClinicListPage();//醫療機構設定頁面

    void openConfirmClinicPage();//確認 是否已加入此醫療機構 頁面

    void openHealthProfilePage();//健康紀錄 連結 頁面

    void openInputClinicIDPage();//輸入機構代碼 頁面

    void openInputExtraIDPage();//輸入其他識別 頁面

    void openRegisterActivity();//註冊頁面

    void openScanClinicPage();//掃描機構條碼 頁面

    void refreshClinicSurveyLayout();//通知主頁面重新載入疫調提示區

    void restartScanPage();//掃描機構條碼 頁面 錯誤重新開始用的

    void startAddClinicAPI();//呼叫加入機構API
}
