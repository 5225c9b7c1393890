package com.caldero.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 앱 공통 WebView. setInitialType 으로 공통 설정을 하고, isNewWindow 가 true 이면 새 창(window.open) 열기를 허용한다.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setInitialType(boolean isNewWindow) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(isNewWindow);
        settings.setSupportMultipleWindows(isNewWindow);
    }
}
