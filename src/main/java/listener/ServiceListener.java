package listener;

/**
 * 服务页面与宿主 Activity 的沟通接口 (implemented by LhServiceActivity)
 */
public interface ServiceListener {
  /** 下载完成 */
  void onDownloadComplete(long id);

  void onCallToast(String message, boolean isLong);
}
