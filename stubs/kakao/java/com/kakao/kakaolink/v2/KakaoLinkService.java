// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {
	private static final KakaoLinkService instance = new KakaoLinkService();

	public static KakaoLinkService getInstance() {
		return instance;
	}

	// 카카오톡 앱이 없으면 SDK 처럼 실패로 알린다 (이 환경에는 카카오톡이 없다).
	public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
		callback.onFailure(new ErrorResult(new IllegalStateException("KakaoTalk is not installed. Please install KakaoTalk.")));
	}

	public Intent getKakaoTalkInstallIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
	}
}
