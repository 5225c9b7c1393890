/*
 * Mutable list row, HEADER by default or ITEM, holding folder fields, an optional room, a check
 * state and a timestamp.
 */
package com.caldero.info

data class FolderRoomDataInfo(  var isCheck: Boolean = false,
                                var itemType: FolderType = FolderType.HEADER,
                                var folderIdx : Long = 0,
                                var folderNm : String? = null,
                                var room: LatestMessageRoomInfo? = null,
                                var lastMsgTime : Long = 0)
