// Stand-in for the Kakao SDK v1 (com.kakao.sdk), which is not published on the registries reached here:
// only the members the app calls.
package com.kakao.network;

public class ErrorResult {
	private final int errorCode;
	private final String errorMessage;

	// 클라이언트 쪽 오류 (SDK 의 CLIENT_ERROR_CODE -777)
	public ErrorResult(Exception e) {
		errorCode = -777;
		errorMessage = e.getMessage();
	}

	@Override
	public String toString() {
		return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
	}
}
