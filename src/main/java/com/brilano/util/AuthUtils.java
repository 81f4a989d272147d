/*
 * Drives the app's runtime-permission flow from an Activity and reports whether the required
 * permissions are held. askPermission walks a fixed order: storage below API 33, then
 * notifications, then camera behind a custom hint dialog, then the overlay and write-settings
 * screens. The Activity forwards permission results to callbackFormPermission, which re-enters
 * askPermission on a grant or finishes the Activity on a denial. Returns from the settings screens
 * go to callbackFormLayerAndSetting. checkPermission tests the same chain per API level, and a
 * separate exact-alarm path uses request code 6 and a cached reminder flag. Methods that cast the
 * Context need an Activity.
 */
package com.brilano.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilano.lh.R;

public class AuthUtils {

    /**
     * Counts returns from settings where overlay is granted but write-settings is not. It is
     * static and only incremented in this class, so it lasts for the process.
     */
    private static int settingCount = 0;

    /**
     * 拍照
     */
    public static void askCameraPermission(Context mContext) {
        //先判断有没有权限
        if (!checkCameraPermission(mContext)) {
            //弹出自己的提示框，询问用户
            openPermissionCameraHintDialog(mContext);
        } else {
            requestPermission(mContext, Manifest.permission.CAMERA, 2);
        }
    }
    /**
     * Each call issues at most one request or settings screen and then returns; the result
     * callback calls it again, so the chain advances one step per grant. Example on API 33 with
     * nothing granted: storage is skipped and notifications are requested with code 3. Once that
     * is granted, the next pass reaches the camera step.
     */
    public static void askPermission(Context mContext) {       /*先授权读写权限*/
        if (Build.VERSION.SDK_INT >= 33
                || (Build.VERSION.SDK_INT >= 23 && permissionChecker(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            if (permissionChecker(mContext, Manifest.permission.POST_NOTIFICATIONS)) {
                /*读写权限-和通知权限同意后 - 去申请拍照权限*/
                if (!permissionChecker(mContext, Manifest.permission.CAMERA)) {
                    askCameraPermission(mContext);
                } else {
                    /*拍照权限同意后 去申请悬浮窗权限*/
                    askPermissionToNewTarget(mContext);
                }
            } else {
                /*读写权限同意后 去申请通知权限*/
                requestPermission(mContext, Manifest.permission.POST_NOTIFICATIONS, 3);
            }
        } else if (Build.VERSION.SDK_INT < 33) {
            // Below API 33, while storage is not granted, storage is requested first with code 1.
            requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        }
    }
    /**
     * Launches the overlay screen (code 4) and then, separately, the write-settings screen (code
     * 5), so both may start back to back when neither is granted. Only reached on API 23+, because
     * askPermission's first branch needs that level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void askPermissionToNewTarget(Context mContext) {
        /*悬浮窗权限与修改系统设置权限*/
        if (!Settings.canDrawOverlays(mContext)) {
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            ((Activity) mContext).startActivityForResult(i, 4);
        }
        if (!Settings.System.canWrite(mContext)) {
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
            ((Activity) mContext).startActivityForResult(i, 5);
        }
    }
    /**
     * Only acts on API 23+. With overlay and write-settings both granted it does nothing. With
     * only write-settings missing, the first such return re-runs askPermission and every later one
     * finishes the Activity. Without overlay it finishes the Activity at once.
     */
    public static void callbackFormLayerAndSetting(Context mContext) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AuthUtils.checkSettingPermissionOverLays(mContext)) {
                if (AuthUtils.checkSettingPermissionWrite(mContext)) {
                    return;
                } else {
                    settingCount++;
                    if (settingCount == 1) {
                        AuthUtils.askPermission(mContext);
                        return;
                    }
                }
            }
            ((Activity) mContext).finish();
        }
    }
    /**
     * Codes 1 to 3 are the storage, camera and notification requests made in this class. An empty
     * grantResults counts as a denial and finishes the Activity. Other codes are ignored.
     */
    public static void callbackFormPermission(int requestCode, String[] permissions, int[] grantResults, Context mContext) {
        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askPermission(mContext);
                } else {
                    ((Activity) mContext).finish();
                }
                break;
            default:
                break;
        }
    }
    /**
     * True when exact alarms can be scheduled or the reminder was dismissed through
     * closeAlertReminder; the cached value defaults to false.
     */
    private static boolean checkAlertReminder(Context mContext) {
        return detectAlertReminder( mContext ) || CacheTools.getAlertReminder( mContext ,false);
    }
    public static boolean  checkCameraPermission(Context mContext) {
        return permissionChecker(mContext, Manifest.permission.CAMERA);
    }
    public static boolean checkNotificationPermission(Context mContext) {
        return permissionChecker(mContext, Manifest.permission.POST_NOTIFICATIONS);
    }
    /**
     * Checks per API level: 34+ adds the exact-alarm reminder and drops storage, 33 drops storage,
     * and lower levels require storage. Short-circuit evaluation stops at the first missing item.
     */
    public static boolean checkPermission(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            return checkAlertReminder( mContext )
                    && checkCameraPermission( mContext )
                    && checkNotificationPermission( mContext )
                    && checkSettingPermissionOverLays( mContext )
                    && checkSettingPermissionWrite( mContext );
        }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU){
            return checkCameraPermission( mContext )
                    && checkNotificationPermission( mContext )
                    && checkSettingPermissionOverLays( mContext )
                    && checkSettingPermissionWrite( mContext );
        }else {
            return permissionChecker(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && checkCameraPermission( mContext )
                    && checkNotificationPermission( mContext )
                    && checkSettingPermissionOverLays( mContext )
                    && checkSettingPermissionWrite( mContext );
        }
    }
    /**
     * Treated as granted below API 31, although the AlarmManager lookup still happens first.
     */
    @TargetApi(Build.VERSION_CODES.S)
    public static boolean checkSettingPermissionAlarms(Context mContext) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }
    /**
     * Returns true below API 23 without calling Settings.canDrawOverlays, which does not exist on
     * those levels.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkSettingPermissionOverLays(Context mContext) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext);
    }
    /**
     * Same version guard as the overlay check, applied to Settings.System.canWrite.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkSettingPermissionWrite(Context mContext) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mContext);
    }
    public static boolean checkStoragePermission(Context mContext) {
        // Android 13 及以上直接视为已授权
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || permissionChecker(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    /**
     * From API 32 up, records that the exact-alarm reminder was dismissed, so checkAlertReminder
     * passes from then on; a flag already set is left alone.
     */
    public static void closeAlertReminder(Context mContext) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S && !CacheTools.getAlertReminder(mContext,false)){
            CacheTools.setAlertReminder(mContext,true);
        }
    }
    /**
     * Same rule as checkSettingPermissionAlarms, but the version test comes first, so AlarmManager
     * is not looked up below API 31.
     */
    public static boolean detectAlertReminder(Context mContext) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ((AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }
    /**
     * Opens the system exact-alarm screen for this package with startActivity, so no activity
     * result comes back.
     */
    public static void goSettingAlarmAlert(Context mContext){
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(intent);
    }
    /**
     * Only code 6 reacts, showing the go-to-settings dialog without finishing the Activity.
     */
    private static void onPermissionDenied(Context mContext, int requestCode) {
        switch ( requestCode ){
            case 6:
                openPermissionDialog(mContext,false);
                break;
            default:
                break;
        }
    }
    /**
     * A grant for code 6 moves on to the exact-alarm settings screen; other codes do nothing.
     */
    private static void onPermissionGranted(Context mContext, int requestCode) {
        switch ( requestCode ){
            case 6:
                goSettingAlarmAlert(mContext);
                break;
            default:
                break;
        }
    }
    /**
     * Takes a single result value; anything other than PERMISSION_GRANTED takes the denial path.
     */
    public static void onRequestPermissionsResult(Context mContext, int requestCode, int permissionGranted) {
        switch(permissionGranted) {
            case PackageManager.PERMISSION_GRANTED:
                onPermissionGranted(mContext, requestCode );
                break;
            default:
                onPermissionDenied(mContext, requestCode);
                break;
        }
    }
    /**
     * Shows an explanation before the system camera prompt, centered at full width on a
     * transparent background.
     */
    public static void openPermissionCameraHintDialog(Context mContext){
        final Dialog photoDialog = new Dialog(mContext, R.style.PauseDialog);
        photoDialog.setContentView(R.layout.custom_permission_camera_hint_dialog);
        Window window = photoDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        /*点击空白区域*/
        View customDialogPermissionCameraHintLayout = photoDialog.findViewById(R.id.custom_dialog_permission_camera_hint);
        /*申请拍照权限按钮*/
        View customDialogPermissionZhuangTxtBtn = photoDialog.findViewById(R.id.custom_dialog_permission_camera_hint_txt_btn);
        // The button issues the CAMERA request with code 2, so its answer arrives in
        // callbackFormPermission. The isShowing check makes a second tap after dismissal do
        // nothing.
        customDialogPermissionZhuangTxtBtn.setOnClickListener(v -> {
            if (photoDialog != null && photoDialog.isShowing( )) {
                requestPermission(mContext, Manifest.permission.CAMERA, 2);
                photoDialog.dismiss();
            }
        });
        // Tapping the surrounding area only dismisses the dialog, leaving the chain paused until
        // askPermission is called again.
        customDialogPermissionCameraHintLayout.setOnClickListener(v -> {
            if (photoDialog != null && photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
    }
    /**
     * The dialog is non-cancelable, so back or outside taps cannot close it. One listener routes
     * both buttons by view id, and with isAskFinish true either choice also finishes the Activity.
     */
    public static void openPermissionDialog(Context mContext,boolean isAskFinish) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.custom_permission_dialog);
        dialog.setCancelable(false);
        TextView yes = (TextView) dialog.findViewById(R.id.custom_permission_dialog_text_yes);
        TextView no = (TextView) dialog.findViewById(R.id.custom_permission_dialog_text_no);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (R.id.custom_permission_dialog_text_no == i) {
                    dialog.dismiss();
                    if(isAskFinish){
                        ((Activity) mContext).finish();
                    }
                }else if (R.id.custom_permission_dialog_text_yes == i) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        // 打不开设置页时也照常关闭弹框
                    } finally {
                        // Closes the dialog and, when asked, finishes the Activity whether or not
                        // the settings page opened.
                        dialog.dismiss();
                        if (isAskFinish) {
                            ((Activity) mContext).finish();
                        }
                    }
                }
            }
        };
        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);
        dialog.show();
    }
    /**
     * Wraps ContextCompat's self-check as a boolean.
     */
    public static boolean permissionChecker(Context mContext, String permission) {
        return ContextCompat.checkSelfPermission( mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Skips the request when the permission is already held, so no result callback follows in that
     * case.
     */
    private static void requestPermission(Context mContext, String pmStr, int requestCode) {
        if (!permissionChecker(mContext, pmStr)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{pmStr}, requestCode);
        }
    }
    /**
     * Reads the brightness mode and writes the same value back, leaving the setting unchanged, so
     * the call only probes whether writing system settings is allowed. SettingNotFoundException
     * from the read reaches the caller.
     */
    public static void testWriteSettingAuth(Context mContext) throws Settings.SettingNotFoundException {
        int brightnessMode = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness_mode");
        Settings.System.putInt(mContext.getContentResolver(), "screen_brightness_mode", brightnessMode);
    }
}
