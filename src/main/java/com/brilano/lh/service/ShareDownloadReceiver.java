package com.brilano.lh.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import listener.ServiceListener;

/**
 * 下载完成的广播接收器: LhServiceActivity registers it at run time for
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE and shares the finished file.
 */
public class ShareDownloadReceiver extends BroadcastReceiver {

  private ServiceListener listener;

  public void setListener(ServiceListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    listener.onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
  }
}
