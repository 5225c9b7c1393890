// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
