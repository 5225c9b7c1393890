// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.util.apicompatibility;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

// API 19 용: 쿠키를 지난 날짜로 덮어써 만료시키고 CookieSyncManager 로 저장한다.
class APILevel19Compatibility {
	public void removeCookie(Context context, String domain) {
		removeCookie(context, domain, "");
	}

	// matchingName 으로 시작하는 이름의 쿠키만 만료 ("" 이면 전부)
	public void removeCookie(Context context, String domain, String matchingName) {
		CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		String currentCookie = cookieManager.getCookie(domain);
		if (currentCookie == null)
			return;
		for (String cookieItem : currentCookie.split(";")) {
			String name = cookieItem.split("=")[0].trim();
			if (name.startsWith(matchingName))
				cookieManager.setCookie(domain, name + "=;expires=Web, 18 Mar 2010 09:00:01 GMT;");
		}
		syncManager.sync();
	}
}
