package com.brilano.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * WebView載入圖表的帮助類,裡面提供了圖表相關的常用功能
 */
public abstract class WebChartUtil {
    /**
     * Set by the constructor and set to null by clearWebViewResource; every bridge method checks
     * it for null before use.
     */
    private WebView webView;
    /**
     * Asset page holding the chart scripts; it is loaded once in the constructor.
     */
    final String target_url = "file:///android_asset/chart/index.html";

    /**
     * Keeps isWebFinish in step with page loads, runs load() when the page is ready, and handles
     * the custom link scheme.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The flag is set before load() runs, so code in load() sees the page as finished;
            // because this fires for every finished page load, load() can run more than once.
            isWebFinish = true;
            load();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset at the start of each navigation, so the flag only describes the page currently
            // loading.
            isWebFinish = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("brilano://")) {
                String sUrl = url.replace("brilano://", "");
                String[] subUrl = sUrl.split("\\?");
                if(subUrl.length == 2) {
                    Toast.makeText(webView.getContext(), subUrl[1], Toast.LENGTH_LONG).show();
                }
                // Returning true tells the WebView that the app handled this URL, so it does not
                // navigate away from the chart page.
                return true;
            }
            // Any other URL gets the default handling of the base client.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * True from onPageFinished until the next onPageStarted; only the client above writes it.
     */
    private boolean isWebFinish = false;


    /**
     * Starts loading the chart page, then configures the view and installs the client that later
     * calls load().
     */
    public WebChartUtil(WebView webView) {
        this.webView = webView;
        this.webView.loadUrl(target_url);
        // Makes this instance visible to page scripts under the name "android".
        this.webView.addJavascriptInterface(this, "android");
        // Renders this view on a software layer instead of a hardware one.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = this.webView.getSettings();
        // JavaScript must be on, because every bridge method works by running page functions
        // through evaluateJavascript.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        // Without this client, onPageFinished would not fire here, and load() would never be
        // called.
        this.webView.setWebViewClient(webViewClient);
    }
    /**
     * Reads an asset in a single read into a buffer sized by is.available(), then decodes the
     * bytes as UTF-8.
     */
    private String getJsonFromAssets(Context context, String fileName) {

        try {
            //获取assets资源管理器
            InputStream is = context.getAssets().open(fileName);

            //通过管道线读取json文件
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            return new String(buffer, "utf-8");
        } catch (IOException e) {

            e.printStackTrace();


            // On any IOException the stack trace is printed and null is returned instead of an
            // exception, so a caller must handle null.
            return null;
        }
    }

    /**
     * Shared pattern of the query methods: a new LiveData is returned at once, empty, and filled
     * when the script result arrives. Boolean.parseBoolean gives true only for the text "true",
     * ignoring case. Any other result, including "null" for an undefined return, posts false.
     */
    private MutableLiveData<Boolean> isAlignmentFirstSelected() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isAlignmentFirstSelected()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // postValue may be called from any thread, and observers receive the value on the
                // main thread.
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    /**
     * Shared pattern of the command methods: the script runs and the empty callback discards
     * whatever it returns.
     */
    public void changeAlignmentToFirstDay() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:changeAlignmentToFirstDay()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void changeAlignmentToPeakDay() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:changeAlignmentToPeakDay()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void changeChartTypeToCompareBBT() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:changeChartTypeToCompareBBT()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void changeChartTypeToCompareLH() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:changeChartTypeToCompareLH()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void changeChartTypeToLandscapeOverview() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:changeChartTypeToLandscapeOverview()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void changeChartTypeToPortrait() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:changeChartTypeToPortrait()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Removes the view from its parent and destroys it, then nulls the field, so later bridge
     * calls return early and a second call here does nothing.
     */
    public void clearWebViewResource() {
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The int is placed in the script as a number literal; for example, 3 gives deselectCycle(3).
     */
    public void deselectCycle(int i) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:deselectCycle(" + i + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * The posted text is the JSON encoding of the script's return value, not parsed. A JavaScript
     * string abc arrives as "abc", with its double quotes, and an undefined return arrives as
     * null.
     */
    public MutableLiveData<String> getFocusLandscapeFirstDate() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:getFocusLandscapeFirstDate()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(s);
            }
        });
        return result;
    }

    /**
     * Same raw JSON text as getFocusLandscapeFirstDate, for the last date of the landscape view.
     */
    public  MutableLiveData<String> getFocusLandscapeLastDate() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:getFocusLandscapeLastDate()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(s);
            }
        });
        return result;
    }

    /**
     * Same raw JSON text as the landscape getters, for the portrait view's last date.
     */
    public MutableLiveData<String> getFocusPortraitLastDate() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:getFocusPortraitLastDate()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(s);
            }
        });
        return result;
    }

    /**
     * Posts true only when the page function returns the boolean true.
     */
    public MutableLiveData<Boolean> isAlignmentPeakEnable() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isAlignmentPeakEnable()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    public MutableLiveData<Boolean> isAlignmentPeakSelected() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isAlignmentPeakSelected()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    /**
     * The index is passed as a number literal, and the answer arrives later as a Boolean.
     */
    public MutableLiveData<Boolean> isCycleEnable(int i) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isCycleEnable(" + i + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    /**
     * Posts the result unparsed as JSON text; an array result, for example, arrives as
     * "[true,false]".
     */
    public MutableLiveData<String> isCycleEnableList() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isCycleEnableList()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(s);
            }
        });
        return result;
    }

    public MutableLiveData<Boolean> isCycleSelected(int i) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isCycleSelected(" + i + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    /**
     * Raw JSON text of the page's result, like isCycleEnableList.
     */
    public MutableLiveData<String> isCycleSelectedList() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isCycleSelectedList()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(s);
            }
        });
        return result;
    }


    /**
     * Declared as LiveData, so callers get a read-only view of the value posted below.
     */
    public LiveData<Boolean> isDisplayBBT() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isDisplayBBT()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    public LiveData<Boolean> isDisplayLH() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isDisplayLH()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    /**
     * Raw JSON text of the page's display list, posted without parsing.
     */
    public MutableLiveData<String> isDisplayList() {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        webView.evaluateJavascript("javascript:isDisplayList()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(s);
            }
        });
        return result;
    }

    /**
     * Hook called from onPageFinished after isWebFinish is set, that is, when the chart page's
     * scripts are ready to be called.
     */
    public abstract void load();

    /**
     * The page function receives a string, not an object. Example: {"a":1} becomes the call
     * loadData("{\"a\":1}"). The posted Boolean is true only if the page function returns true.
     */
    public MutableLiveData<Boolean> loadData(JSONObject json) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if (webView == null) {
            return result;
        }
        // pass the JSON text as a properly escaped JavaScript string literal
        webView.evaluateJavascript("javascript:loadData(" + JSONObject.quote(json.toString()) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                result.postValue(Boolean.parseBoolean(s));
            }
        });
        return result;
    }

    /**
     * Asks the page to fill itself with its own sample data; no input comes from Java.
     */
    public void loadTestData() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:loadTestData()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Moves the chart by one period in the page's own direction; the result is ignored.
     */
    public void moveToNextPeriod() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:moveToNextPeriod()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void moveToPreviousPeriod() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:moveToPreviousPeriod()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Scrolls the chart to today as the page reckons it.
     */
    public void moveToToday() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:moveToToday()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Same number-literal form as deselectCycle; for example, 2 gives selectCycle(2).
     */
    public void selectCycle(int i) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:selectCycle(" + i +")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Java writes the boolean as true or false, so the script reads setDisplayBBT(false) as a real
     * boolean.
     */
    public void setDisplayBBT(boolean b) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:setDisplayBBT(" + b + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Same boolean-literal form as setDisplayBBT.
     */
    public void setDisplayLH(boolean b) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:setDisplayLH(" + b + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * The date text is placed verbatim between single quotes; for example, abc gives
     * setFocusLandscapeFirstDate('abc'), so its content becomes part of the script source.
     */
    public void setFocusLandscapeFirstDate(String date) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:setFocusLandscapeFirstDate('" + date +"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Same single-quoted form as setFocusLandscapeFirstDate.
     */
    public void setFocusLandscapeLastDate(String date) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:setFocusLandscapeLastDate('" + date +"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Same single-quoted form as the landscape setters, applied to the portrait view.
     */
    public void setFocusPortraitLastDate(String date) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("javascript:setFocusPortraitLastDate('" + date +"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

}
