/*
 * Orders entries by the room's roomNm; a missing room or name sorts first.
 */
package com.caldero.folderRoom

import com.caldero.info.FolderRoomDataInfo

class FolderRoomSortRoomName2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as FolderRoomDataInfo).room?.roomNm, (b as FolderRoomDataInfo).room?.roomNm);
}
