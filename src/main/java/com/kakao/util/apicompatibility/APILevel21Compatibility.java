/*
 * Removes cookies that the WebView cookie manager holds for a domain on this API level. It can
 * remove all of them, or only those whose names start with a given prefix. Each matching cookie is
 * overwritten with an empty value and an expiry in the past, and the store is then flushed.
 */
package com.kakao.util.apicompatibility;

import android.content.Context;
import android.webkit.CookieManager;

import com.kakao.util.helper.log.Logger;

class APILevel21Compatibility extends APILevel19Compatibility {
    
    @Override
    public void removeCookie(Context context, String domain) {
    	CookieManager cookieManager = CookieManager.getInstance();
    	String currentCookie = cookieManager.getCookie(domain);
    	if (null == currentCookie)
    		return;

    	// expire every cookie by overwriting it with an empty value and a past date
    	String expireString = "expires=Web, 18 Mar 2010 09:00:01 GMT;";
    	// getCookie returns pairs as "name=value; name2=value2", so splitting on semicolons and
    	// then on '=' gives each name; trim drops the space after each semicolon, so " sid=abc"
    	// yields "sid".
    	String[] nameValue = currentCookie.split(";");
    	for (String cookieItem : nameValue) {
    		Logger.d("++ currentCookie : " + cookieItem);
    		String[] s = cookieItem.split("=");
    		if (s.length > 0) {
    			cookieManager.setCookie(domain, s[0].trim()+"="+";"+expireString);
    		}
    	}
    	// flush writes the changes to persistent storage, so the expired cookies stay gone after
    	// the app restarts.
    	cookieManager.flush();
    }
    
	@Override
	public void removeCookie(Context context, String domain, String matchingName) {
		CookieManager cookieManager = CookieManager.getInstance();
    	String currentCookie = cookieManager.getCookie(domain);
    	if (null == currentCookie)
    		return;

    	// expire only the cookies whose name starts with matchingName
    	String expireString = "expires=Web, 18 Mar 2010 09:00:01 GMT;";
    	String[] nameValue = currentCookie.split(";");
    	for (String cookieItem : nameValue) {
    		Logger.d("++ currentCookie : " + cookieItem);
    		String[] s = cookieItem.split("=");
    		if (s.length > 0) {
    			String item = s[0].trim();
    			// This is a prefix test: with matchingName "tok", cookies "tok_a" and "token"
    			// expire while "sid" is kept.
    			if (item.startsWith(matchingName)) {
    				cookieManager.setCookie(domain, item+"="+";"+expireString);
    			}
    		}
    	}
    	cookieManager.flush();
	}
}
