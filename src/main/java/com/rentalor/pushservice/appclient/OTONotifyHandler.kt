/*
 * Callback contract receiving batches of NotifyRead packets as a list.
 */
package com.rentalor.pushservice.appclient

import com.rentalor.pushpackets.protobuf.Packets

interface OTONotifyHandler {
    // 스레드 유의해서 핸들링.
    fun onNotify(packet: MutableList<Packets.NotifyRead>)
}
