/*
 * Handles the server's reply to adding rooms to a folder. It reads room ids from the JSON, builds
 * an item entry for each room found in the local database, and pulls every existing item entry out
 * of folderRoom.searchFolder. It sorts the combined list by the current sort type and inserts it
 * right after the folder's row, notifying mAdapter at each step so it stays in sync. It then saves
 * the new ids plus the folder's stored ids. progressLy is hidden on success, failure and error
 * alike.
 */
package com.caldero.folderRoom

import android.util.Log
import android.view.View
import com.caldero.comm.data.RetrofitController
import com.caldero.info.EctkDbRoomMember
import com.caldero.info.FolderRoomDataInfo
import com.caldero.info.FolderType
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.LoginControl
import com.rentalor.opentalkon.satelite.TASatelite
import org.json.JSONArray
import org.json.JSONObject

class FolderRoomActivityResultCallback(
    private val folderIdx: Long,
    private val folderName: String?,
    private val folderRoom: FolderRoom,
) : RetrofitController.RetrofitCallback<String> {
    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            val o = JSONObject(data)
            if (o.optBoolean("result")) {
                val roomIds = JSONArray()
                // A missing "info" counts as empty, and each element's "roomId" array is flattened
                // in order with duplicates kept, e.g. [{roomId:[3,5]},{roomId:[7]}] gives [3,5,7].
                val array = o.optJSONArray("info") ?: JSONArray()
                val len1 = array.length()
                for (i in 0 until len1) {
                    val obj = array.optJSONObject(i)
                    val roomId = obj.optJSONArray("roomId") ?: JSONArray()
                    val len2 = roomId.length()
                    for (e in 0 until len2) {
                        roomIds.put(roomId.optLong(e))
                    }
                }

                val roomList = arrayListOf<FolderRoomDataInfo>()
                val len = roomIds.length()
                for (i in 0 until len) {
                    // The cast holds because the loop above put only long values.
                    val roomId = roomIds[i] as Long
                    // Ids with no local room record get no entry here, but they stay in roomIds
                    // and are still saved below.
                    val rNewInfo = ECTKTableDBbase.ShareInstance().latestMsgRoomInfo(roomId)
                    rNewInfo?.let { newRoom ->
                        val data = FolderRoomDataInfo().apply {
                            itemType = FolderType.ITEM
                            this.folderIdx = this@FolderRoomActivityResultCallback.folderIdx
                            this.folderNm = folderName
                            // Room fields are filled only when the returned record's id matches;
                            // otherwise the entry is added with no room.
                            if (roomId == newRoom.roomId) {
                                room = newRoom
                                // Name priority: own nickname for the self room, then the user-set
                                // name, then the room name, then a no-partner label when memCnt is
                                // 1, else the member names.
                                val roomName = if (newRoom.roomId == LoginControl.ShareInstance().selfRoomId) {
                                    LoginControl.ShareInstance().nickNm
                                } else if (newRoom.userRoomNm.isNullOrEmpty().not()) {
                                    newRoom.userRoomNm
                                } else if (newRoom.roomNm.isNullOrEmpty().not()) {
                                    newRoom.roomNm
                                } else if (newRoom.memCnt == 1) {
                                    "대화상대 없음"
                                } else {
                                    ECTKTableDBbase.ShareInstance().roomGetMemberName(newRoom.roomId)
                                }
                                room?.run {
                                    // room is newRoom here, so this overwrites the record's own
                                    // roomNm.
                                    this.roomNm = roomName
                                }

                                var roomThumbTmp = ""
                                var roomMemCnt = 0
                                // One-to-one rooms take the other member's thumb and keep memCnt
                                // 0; other rooms take the validated roomThumb URL, or empty if it
                                // is null, and their real member count.
                                if (newRoom.isOneToOneRoom.equals("Y", ignoreCase = true)) {
                                    val mem: EctkDbRoomMember? =
                                        ECTKTableDBbase.ShareInstance().roomMemberOneToOneRoomOtherUser(newRoom.roomId);
                                    if (mem != null) {
                                        roomThumbTmp = mem.thumb;
                                    }
                                }else {

                                    roomThumbTmp = newRoom.roomThumb?.let { TASatelite.getValidResourceUrl(it) } ?: ""
                                    roomMemCnt = newRoom.memCnt;
                                }

                                room?.run {
                                    roomThumb = roomThumbTmp
                                }
                                room?.run {
                                    memCnt = roomMemCnt
                                }
                                room?.run {
                                    unreadCnt = newRoom.unreadCnt
                                }
                            }
                        }
                        roomList.add(data)
                        // Each entry also goes into originalFolder, even if no folder row is found
                        // for it later.
                        folderRoom.originalFolder.add(data)
                    }
                }

                // Walking backward keeps removeAt from shifting indices not yet visited, and each
                // removal is reported at its own index.
                for (i in folderRoom.searchFolder.size - 1 downTo 0) {
                    if (folderRoom.searchFolder[i].itemType == FolderType.ITEM) {
                        roomList.add(folderRoom.searchFolder[i])
                        folderRoom.searchFolder.removeAt(i)
                        folderRoom.mAdapter.notifyItemRemoved(i)
                    }
                }
                // By name, nulls sort first and sortRoomName's result then replaces the list.
                // Otherwise the newest lastMsgTime comes first.
                if (folderRoom.currentSortType == FolderRoom.SortType.NAME) {
                    if (roomList.size > 1) {
                        roomList.sortBy { data: FolderRoomDataInfo -> data.room?.roomNm }
                    }
                    val rooms: MutableList<FolderRoomDataInfo> = folderRoom.sortRoomName(roomList)
                    roomList.clear()
                    roomList.addAll(rooms)
                } else {
                    if (roomList.size > 1) {
                        roomList.sortByDescending { data: FolderRoomDataInfo -> data.room?.lastMsgTime }
                    }
                }
                // The first row with this folderIdx is the anchor: the rooms go in just after it
                // and the anchor row is refreshed. If no row matches, nothing is inserted.
                for (i in 0..folderRoom.searchFolder.size - 1) {
                    if (folderRoom.searchFolder[i].folderIdx == folderIdx) {
                        folderRoom.searchFolder.addAll(i + 1, roomList);
                        folderRoom.mAdapter.notifyItemRangeInserted(i + 1, roomList.size)
                        folderRoom.mAdapter.notifyItemChanged(i)
                        break
                    }
                }
                // Append the rooms already stored in this folder before saving
                for (i in ECTKTableDBbase.ShareInstance().folderRoomList(folderIdx)) {
                    // Stored ids are appended after the new ones with no de-duplication, e.g. new
                    // [3,5] and stored [5] save as [3,5,5].
                    i.room?.let {
                        i.room?.roomId?.let { id -> roomIds.put(id) }
                    }
                }
                // The ids are saved as JSON array text, such as "[3,5,7]".
                ECTKTableDBbase.ShareInstance().updateFolderRoom(folderIdx, roomIds.toString())
            }
        }
        // This runs even for an empty body or a false result, which change no lists.
        folderRoom.progressLy.visibility = View.GONE
    }

    /**
     * Failures and errors log and hide progressLy.
     */
    override fun onFailure(code: Int) {
        // Neither failure path touches the lists or the database.
        Log.e("insertFolderRoom", "fail code:$code")
        folderRoom.progressLy.visibility = View.GONE
    }

    override fun onError(t: Throwable) {
        Log.e("insertFolderRoom", "error:$t")
        folderRoom.progressLy.visibility = View.GONE
    }
}
