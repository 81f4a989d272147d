/*
 * Shows the fragment's loading overlay while a page loads in its WebView, and keeps followed links
 * inside that same WebView.
 */
package com.brilano.lh.newlh.registerOrLogin.register.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageLoadWebViewClient extends WebViewClient {

    final NewTermsAndPrivacyFragment fragment;

    /**
     * Lets onPageFinished hide the overlay only after a start has been seen for this client.
     */
    boolean pageStarted = false;

    PageLoadWebViewClient(NewTermsAndPrivacyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(pageStarted){
            NewTermsAndPrivacyFragment.applyAgreeLoading(fragment,false);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStarted = true;
        NewTermsAndPrivacyFragment.applyAgreeLoading(fragment,true);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Loads every link in this WebView and returns true, so no other app handles it.
        view.loadUrl(url);
        return true;
    }
}
