package com.caldero.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 카카오스토리 글쓰기 연동: "storylink://posting?post=..&appid=..&appver=..&apiver=1.0&appname=..&urlinfo={json}"
 * 주소를 ACTION_SEND 로 연다. urlinfo 는 title/desc/imageurl(문자열 배열) 등을 담은 JSON.
 */
public class StoryLink {

	private static final String STORY_LINK_URL = "storylink://posting";
	private static final String API_VER = "1.0";

	private static StoryLink storyLink = null;
	private final Context context;

	private StoryLink(Context context) {
		this.context = context;
	}

	public static StoryLink getLink(Context context) {
		if (storyLink == null)
			storyLink = new StoryLink(context);
		return storyLink;
	}

	// 카카오스토리가 설치되어 storylink 주소를 받을 수 있는지
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(STORY_LINK_URL));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName, String encoding, Map<String, Object> urlInfoAndroid) {
		try {
			JSONObject urlInfo = new JSONObject();
			for (Map.Entry<String, Object> e : urlInfoAndroid.entrySet()) {
				Object value = e.getValue();
				urlInfo.put(e.getKey(), value instanceof String[] ? new JSONArray(value) : value);
			}

			String url = STORY_LINK_URL + "?post=" + URLEncoder.encode(post, encoding)
					+ "&appid=" + URLEncoder.encode(appId, encoding)
					+ "&appver=" + URLEncoder.encode(appVer, encoding)
					+ "&apiver=" + API_VER
					+ "&appname=" + URLEncoder.encode(appName, encoding)
					+ "&urlinfo=" + URLEncoder.encode(urlInfo.toString(), encoding);

			activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
