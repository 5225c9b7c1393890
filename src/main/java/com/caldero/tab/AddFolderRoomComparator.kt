/*
 * Orders items, which must be FolderRoomDataInfo, by folderNm, with nulls first.
 */
package com.caldero.tab

import com.caldero.info.FolderRoomDataInfo

class AddFolderRoomComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as FolderRoomDataInfo).folderNm, (o1 as FolderRoomDataInfo).folderNm)
    }
}
