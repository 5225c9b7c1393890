/*
 * Sorts FolderRoomDataInfo rows by room roomNm in ascending order; rows without a room or name
 * come first.
 */
package com.caldero.folderRoom

import com.caldero.info.FolderRoomDataInfo

class HeaderRoomNameComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues(
            (p0 as FolderRoomDataInfo).room?.roomNm,
            (p1 as FolderRoomDataInfo).room?.roomNm
        )
    }
}
