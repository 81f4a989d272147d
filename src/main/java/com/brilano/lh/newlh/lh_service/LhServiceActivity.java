/*
 * Hosts the web service fragment and shares files that finish downloading. onCreate sets the
 * layout, adds a ServicePlusFragment or reuses the one found by tag, then registers a
 * ShareDownloadReceiver for download-complete broadcasts with this activity as its listener.
 * onDownloadComplete takes a download id, looks it up in DownloadManager and, if it succeeded,
 * opens a share chooser and tells the fragment to hide its progress view. Back presses are
 * debounced and passed to the fragment, which also asks this activity for toasts through
 * ServiceListener. The receiver is unregistered in onDestroy.
 */
package com.brilano.lh.newlh.lh_service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicActivity;
import com.brilano.lh.newlh.lh_service.fragment.ServicePlusFragment;
import com.brilano.lh.service.ShareDownloadReceiver;

import java.io.File;

import listener.ServiceListener;

/**
 * 沟通服务入口容器
 */
public class LhServiceActivity extends BasicActivity implements ServiceListener {

  /** 整个界面的操作区 */
  private FrameLayout loadingArea;
  /** 防抖动时间点 */
  private long lastBackTime = 0;

  /** 分享文件时的接收器 */
  private ShareDownloadReceiver shareReceiver;
  /** 服务页面碎片 */
  private ServicePlusFragment fragment;

  /**
   * 初始化加载界面
   */
  private void initLoadingArea() {
    loadingArea = findViewById(R.id.lh_service_loading_area);
  }

  /**
   * 下载完成反馈
   *
   * @param id 下载任务的id
   */
  @Override
  public void onDownloadComplete(long id) {
    DownloadManager downloadManager = (DownloadManager)getSystemService(
      Context.DOWNLOAD_SERVICE);
    DownloadManager.Query query = new DownloadManager.Query();
    query.setFilterById(id);
    Cursor cursor = downloadManager.query(query);
    // moveToFirst is false when no row matches the id; nothing is shared then, but the cursor is
    // still closed below.
    if (cursor.moveToFirst()) {
      int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
      // Only a successful download is shared; any other status leaves the fragment's progress view
      // as it is.
      if (cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
        // 获取文件的Uri
        int localUriIndex = cursor.getColumnIndex(
          DownloadManager.COLUMN_LOCAL_URI);
        String localUri = cursor.getString(localUriIndex);

        // The path of the local URI becomes a File, which FileProvider turns into a content URI
        // under the fixed authority string; that string must match the provider declared for the
        // app or this call throws.
        Uri fileUri = FileProvider.getUriForFile(this, "com.brilano.lh.provider",
          new File(Uri.parse(localUri).getPath()));

        // 分享文件
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "Share file"));
        // fragment is set in setViewValue during onCreate, either newly created or restored by
        // tag, so it is non-null here.
        fragment.hideLoading();
      }
    }
    cursor.close();
  }

  /**
   * 初始化跳转及绑定
   */
  private void setViewListener() {
    shareReceiver = new ShareDownloadReceiver();
    // 绑定监听
    shareReceiver.setListener(this);
    // 注册广播
    IntentFilter intentFilter = new IntentFilter(
      DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    // From API 26 the three-argument overload is used with RECEIVER_EXPORTED so the system's
    // DownloadManager broadcast can reach the receiver; older levels use the plain overload.
    if (Build.VERSION.SDK_INT >= 26) {
      registerReceiver(shareReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    } else {
      registerReceiver(shareReceiver, intentFilter);
    }
  }

  /**
   * 初始化控件内容
   */
  private void setViewValue() {
    setStatusBar(true);
    // 动态加载Fragment
    fragment = (ServicePlusFragment)getSupportFragmentManager().findFragmentByTag("Eveline.Care+");
    if (fragment != null) {
      return;
    }
    fragment = new ServicePlusFragment();
    // All four animation slots use the do-nothing animation, and the transaction goes on the back
    // stack under the same tag used for the lookup.
    getSupportFragmentManager().beginTransaction().setCustomAnimations(
      R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing,
      R.animator.fragment_anim_slide_do_nothing, R.animator.fragment_anim_slide_do_nothing
    ).add(R.id.lh_service_fragment_container, fragment, "Eveline.Care+").addToBackStack("Eveline.Care+")
     .commit();
  }

  @Override
  public void onBackPressed() {
    // Presses within 500 ms of the last accepted press are ignored, and Math.abs also covers a
    // clock moved backwards. For example, presses at 1000, 1300 and 1600 ms: 1000 is accepted,
    // 1300 differs by 300 and is dropped, 1600 differs by 600 and is accepted.
    if (Math.abs(System.currentTimeMillis() - lastBackTime) < 500) {
      return;
    }
    lastBackTime = System.currentTimeMillis();
    // super.onBackPressed is never called; the fragment chooses between going back in web history
    // and finishing the activity.
    fragment.handleBackPress();
  }

  @Override
  public void onCallToast(String message, boolean isLong) {
    showToast(message, isLong);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lh_service);
    applyEdgeToEdge();
    initLoadingArea();
    // The fragment is set up before the receiver is registered, so a download-complete callback
    // always has a fragment to call hideLoading on.
    setViewValue();
    setViewListener();
  }

  @Override
  protected void onDestroy() {
    // 销毁广播接收
    if (shareReceiver != null) {
      // shareReceiver is null only if onCreate did not reach setViewListener; unregistering stops
      // broadcasts reaching a destroyed activity.
      unregisterReceiver(shareReceiver);
    }
    super.onDestroy();
  }
}
