/*
 * Holds one chat room's summary for a room list: member count, names, thumbnail, unread count and
 * its latest message.
 */
package com.caldero.info

data class LatestMessageRoomInfo(
    var roomId: Long = -1,
    var isOneToOneRoom: String? = null,
    var memCnt: Int = 0,
    var roomNm: String? = null,
    var roomThumb: String? = null,
    var unreadCnt: Int = 0,
    var userRoomNm: String? = null,
    var lastMsgId: Long = 0,
    var lastMsgTime: Long = 0,
    var msg: String? = null,
    var msgType: String? = null
)
