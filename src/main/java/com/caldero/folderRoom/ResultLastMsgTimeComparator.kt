/*
 * Sorts FolderRoomDataInfo rows by room lastMsgTime, largest first; rows without a room or time go
 * last.
 */
package com.caldero.folderRoom

import com.caldero.info.FolderRoomDataInfo

class ResultLastMsgTimeComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues(
            (p1 as FolderRoomDataInfo).room?.lastMsgTime,
            (p0 as FolderRoomDataInfo).room?.lastMsgTime
        )
    }
}
