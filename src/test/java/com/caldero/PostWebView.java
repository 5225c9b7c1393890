package com.caldero;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no posted page: this shadow records the last postUrl (address and form data) as loaded. */
@Implements(WebView.class)
public class PostWebView extends ShadowWebView {
	public String postedUrl, postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = new String(postData);
	}
}
