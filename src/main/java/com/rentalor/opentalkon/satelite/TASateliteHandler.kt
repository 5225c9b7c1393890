package com.rentalor.opentalkon.satelite

import com.rentalor.opentalkon.data.TAMultiData

import org.json.JSONObject

interface TASateliteHandler {
    // 이 함수를 구현 할때는 해당 handler에서 UI 처리를 하거나 이벤트를 날릴 때
    // 메인 스레드에서 핸들링 해야 할 작업이 있을 때만 사용함.
    fun onHttpPacketReceived(data: JSONObject?, obj: Any?)
    /**
     * Two overloads: JSONObject for plain requests, TAMultiData for multipart ones; addr is the
     * request address that failed.
     */
    fun onHttpException(ex: Exception?, data: JSONObject?, addr: String?, obj: Any?)
    fun onHttpException(ex: Exception?, data: TAMultiData?, addr: String?, obj: Any?)
    fun onTokenIsNotValid(data: JSONObject?)
}
