/*
 * Orders entries by folderNm with nulls first; any other argument type fails the cast.
 */
package com.caldero.folderRoom

import com.caldero.info.FolderRoomDataInfo

class FolderRoomSortFolderName2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as FolderRoomDataInfo).folderNm, (b as FolderRoomDataInfo).folderNm);
}
