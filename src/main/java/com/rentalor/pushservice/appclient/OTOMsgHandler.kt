/*
 * Callback contract for received talk messages and token expiry.
 */
package com.rentalor.pushservice.appclient

import com.rentalor.pushpackets.protobuf.Packets

interface OTOMsgHandler {
    // 스레드 유의해서 핸들링.
    fun onMsgReceived(msg: MutableList<Packets.TalkMessage>)
    fun onTokenExpired()
}
