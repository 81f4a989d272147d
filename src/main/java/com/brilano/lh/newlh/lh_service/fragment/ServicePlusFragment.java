/*
 * Shows a web page in a WebView whose start URL is the target_url field of cached JSON content,
 * and handles navigation, full-screen video and file downloads for its host. Attaching casts the
 * host to ServiceListener, which receives toast requests. The WebViewClient takes over every
 * navigation: an exit URL finishes the activity, a missing network gives a toast, document URLs
 * are queued with DownloadManager and other URLs load in place. A progress view shows from page
 * start until page finish, or from download start until the host calls hideLoading. The host calls
 * handleBackPress, which walks the web history or finishes the activity.
 */
package com.brilano.lh.newlh.lh_service.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brilano.lh.R;
import com.brilano.lh.newlh.BasicFragment;
import com.brilano.util.CacheTools;
import com.brilano.util.LHUtils;

import org.json.JSONException;
import org.json.JSONObject;

import listener.ServiceListener;

/**
 * 动态加载Webview
 */
public class ServicePlusFragment extends BasicFragment {

  /** RootView */
  private View rootView;

  /** 沟通回调 */
  private ServiceListener listener;
  /** 加载进度布局 */
  private RelativeLayout loadingProgress;
  /** 网页视图 */
  private WebView webView;

  /**
   * The host calls this after sharing a finished download, ending the progress shown when the
   * download was queued.
   */
  public void hideLoading() {
    loadingProgress.setVisibility(View.GONE);
  }

  public void handleBackPress() {
    // With web history left, going back needs a network connection, else a toast is shown and the
    // page stays; with no history the host activity is finished.
    if (webView.canGoBack()) {
      // 请求网络并返回上一步
      if (!LHUtils.networkConnectCheck(mContext)) {
        listener.onCallToast(getString(R.string.network_error_hint), true);
        return;
      }
      webView.goBack();
    } else {
      getActivity().finish();
    }
  }

  /**
   * 解析文件名
   *
   * @param url url
   */
  private String parseFileName(String url) {
    // The name is built from the fileHeader value, a space, the text between the first and second
    // '_' of the last '/' segment, and ".pdf". For example, ".../12_Lab_x?fileHeader=Ann" gives
    // "Ann Lab.pdf". A segment with no '_' is used whole in place of that text.
    String[] slices = url.split("/");
    String oldFileNameA = slices[slices.length - 1];
    String oldHeaderPara = Uri.parse(url).getQueryParameter("fileHeader");
    // The query string stays on the last segment, so a segment with a single '_' such as
    // "12_Lab?fileHeader=Ann" gives "Lab?fileHeader=Ann" as the middle text.
    String[] nameParts = oldFileNameA.split("_");
    String oldFileNameB = nameParts.length > 1 ? nameParts[1] : oldFileNameA;
    // 加上 .pdf 后缀
    String fileName = oldHeaderPara + " " + oldFileNameB + ".pdf";
    // 文件名中不保留路径分隔符
    return fileName.replace('/', '_').replace('\\', '_');
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Below API 23 the listener is cast here; onAttach(Context) also sets it, and in both a host
    // without ServiceListener fails with ClassCastException.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      try {
        listener = (ServiceListener)activity;
      } catch (ClassCastException e) {
        throw new ClassCastException(activity.toString()
          + " must implement AccountView");
      }
    }
  }

  @Override
  public void onAttach(Context context){
    super.onAttach(context);
    try {
      // Every host must implement ServiceListener; otherwise attaching throws a ClassCastException
      // whose message includes the host's toString.
      listener = (ServiceListener)context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement AccountView");
    }
  }

  /**
   * 初始化控件
   */
  private void initView() {
    webView = rootView.findViewById(R.id.lh_service_plus_webview);
    loadingProgress = rootView.findViewById(R.id.lh_service_plus_loading_progress);
  }

  private void setViewListener() {
  }

  /**
   * 初始化控件内容
   */
  private void setViewValue() {
    webView.getSettings().setJavaScriptEnabled(true);
    // 全屏播放视频
    webView.setWebChromeClient(new WebChromeClient() {
      // Full-screen state: the view laid over the window, the callback to notify on hide, and the
      // orientation and UI flags saved to restore afterwards.
      private View customView;
      private CustomViewCallback customViewCallback;
      private int originalOrientation;
      private int originalUiVisibility;

      @Override
      public Bitmap getDefaultVideoPoster() {
        // No poster is supplied until a custom view is showing; after that a drawable is decoded
        // from a fixed numeric resource id.
        if (this.customView == null) {
          return null;
        } else {
          return BitmapFactory.decodeResource(requireActivity().getApplicationContext()
                                                            .getResources(), 2130837573);
        }
      }

      @Override
      public void onHideCustomView() {
        ((FrameLayout) requireActivity().getWindow().getDecorView())
            .removeView(this.customView);
        this.customView = null;
        requireActivity().getWindow().getDecorView()
            .setSystemUiVisibility(this.originalUiVisibility);
        requireActivity().setRequestedOrientation(this.originalOrientation);
        this.customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;
      }

      @Override
      public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
        // A second show request while one is visible hides the current view instead of showing the
        // new one.
        if (this.customView != null) {
          onHideCustomView();
        } else {
          this.customView = paramView;
          // UI flags and orientation are saved before the view is added so onHideCustomView can
          // restore them.
          this.originalUiVisibility = requireActivity().getWindow().getDecorView()
                                                                   .getSystemUiVisibility();
          this.originalOrientation = requireActivity().getRequestedOrientation();
          // The view is then added to the decor view, cast to FrameLayout, with width and height
          // -1, which is MATCH_PARENT, so it covers the whole window.
          this.customViewCallback = paramCustomViewCallback;
          ((FrameLayout) requireActivity().getWindow().getDecorView())
              .addView(this.customView, new FrameLayout.LayoutParams(-1, -1));
          requireActivity().getWindow().getDecorView().setSystemUiVisibility(3846);
        }
      }

    });
    webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
    // 滚动条覆盖在内容外侧
    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    // 硬件加速
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    webView.setWebViewClient(new WebViewClient() {
      // pageLoaded becomes true at the first onPageStarted and is never reset, so from then on
      // every finished page hides the progress view.
      boolean pageLoaded = false;

      @Override
      public void onPageFinished(WebView view, String url) {
        // 页面开始加载过才隐藏加载条
        if (pageLoaded && loadingProgress != null) {
          loadingProgress.setVisibility(View.INVISIBLE);
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoaded = true;
        if (loadingProgress != null) {
          loadingProgress.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The exit scheme is matched anywhere in the URL and finishes the host activity instead of
        // loading anything.
        if (url.contains("brilano://EXIT")) {
          getActivity().finish();
          return true;
        }
        // Without a network the navigation is dropped and a toast is requested; returning true
        // stops WebView loading it itself.
        if (!LHUtils.networkConnectCheck(mContext)) {
          listener.onCallToast(getString(R.string.network_error_hint), true);
          return true;
        }
        // Only URLs that end exactly in .pdf, .doc or .xls are downloaded; a query string after
        // the extension makes it an ordinary page load.
        boolean isDownLoadBool = url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".xls");
        if (!isDownLoadBool) {
          // Ordinary pages load into the same WebView, so they join the history that
          // handleBackPress walks.
          view.loadUrl(url);
        } else {
          // The file is saved to the public Downloads folder under the name from parseFileName;
          // the progress view stays visible until the host calls hideLoading after the download
          // completes.
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
          request.setMimeType("application/octet-stream");
          request.setTitle(getString(R.string.app_name));
          request.allowScanningByMediaScanner();
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
            parseFileName(url));
          DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
          downloadManager.enqueue(request);
          loadingProgress.setVisibility(View.VISIBLE);
        }
        return true;
      }
    });

    // The cached content defaults to "{}", so with no content or no target_url key nothing is
    // loaded; malformed JSON is rethrown as a RuntimeException.
    try {
      final String serviceCarePlusContent = CacheTools.getServiceCarePlusContent(mContext,
        "{}");
      final JSONObject jsonObject = new JSONObject(serviceCarePlusContent);
      if (jsonObject.has("target_url")) {
        webView.loadUrl(jsonObject.getString("target_url"));
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_lh_service_plus, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initView must run first so webView and loadingProgress exist before setViewValue configures
    // them and loads the page.
    initView();
    setViewValue();
    setViewListener();
  }
}
