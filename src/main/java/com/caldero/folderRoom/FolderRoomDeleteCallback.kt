/*
 * Handles the server reply to a delete request, removing either a whole folder (ALL mode) or one
 * room from a folder (ROOM mode). The removal is applied to the on-screen list and to the local
 * database. On a true result it first reads the target indexes from the JSON. It then prunes
 * folderRoom.searchFolder with one adapter notification per removed row. Last, it prunes
 * folderRoom.originalFolder and writes the change through ECTKTableDBbase. Adapter positions are
 * indexes into searchFolder, while originalFolder is the unfiltered list used to rebuild the
 * stored room list.
 */
package com.caldero.folderRoom

import android.util.Log
import android.view.View

import com.caldero.comm.data.RetrofitController
import com.caldero.info.FolderType
import com.caldero.library.ECTKTableDBbase

import org.json.JSONArray
import org.json.JSONObject

/**
 * mode selects which reply shape is parsed and which rows are removed; folderRoom supplies both
 * lists, the adapter and the overlay views.
 */
class FolderRoomDeleteCallback(val mode: FolderRoom.FoldereRoomType, val folderRoom: FolderRoom, val position: Int): RetrofitController.RetrofitCallback<String>  {
    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            val jResult = JSONObject(data)
            if (jResult.optBoolean("result")) {
                // Both targets stay 0 when the reply lacks the fields, and for modes other than
                // ROOM and ALL, whose rows no loop below touches.
                var targetFolderIdx: Long = 0
                var targetRoomIdx: Long = 0
                when (mode) {
                    FolderRoom.FoldereRoomType.ROOM -> {
                        // In ROOM mode the target is nested:
                        // {"info":[{"folderIdx":7,"roomId":[12]}]} gives folder 7 and room 12.
                        // Only the first entry of each array is read.
                        val folderInfo: JSONArray? = jResult.optJSONArray("info")
                        if (folderInfo != null) {
                            val folder: JSONObject? = folderInfo.optJSONObject(0)
                            if (folder != null) {
                                targetFolderIdx = folder.optLong("folderIdx")
                                val room: JSONArray? = folder.optJSONArray("roomId")
                                if (room != null) {
                                    targetRoomIdx = room.optLong(0)
                                }
                            }
                        }
                    }
                    FolderRoom.FoldereRoomType.ALL -> {
                        // In ALL mode the folder index is read from the top level of the reply.
                        targetFolderIdx = jResult.optLong("folderIdx")
                    }
                    else -> {
                    }
                }
                // The walk runs from the end, so removeAt(i) never shifts rows that are still to
                // be visited. Each notifyItemRemoved(i) then matches the adapter position at that
                // moment; removing rows 5 and 3 of 6 notifies 5, then 3.
                for (i in folderRoom.searchFolder.size-1 downTo 0) {
                    if (mode == FolderRoom.FoldereRoomType.ALL) {
                        // Header and room rows share folderIdx, so this removes the folder's
                        // header and every one of its rooms.
                        if (folderRoom.searchFolder[i].folderIdx == targetFolderIdx) {
                            folderRoom.searchFolder.removeAt(i)
                            folderRoom.mAdapter.notifyItemRemoved(i)
                        }
                    } else if (mode == FolderRoom.FoldereRoomType.ROOM) {
                        // Only ITEM rows are matched, so the folder's header row stays.
                        if (folderRoom.searchFolder[i].folderIdx == targetFolderIdx &&
                                folderRoom.searchFolder[i].itemType == FolderType.ITEM) {
                            if (folderRoom.searchFolder[i].room?.roomId == targetRoomIdx) {
                                // This removes the row at i, whose roomId matches targetRoomIdx.
                                folderRoom.searchFolder.removeAt(i)
                                folderRoom.mAdapter.notifyItemRemoved(i)
                            }
                        }
                    }
                }

                // Adapter notifications refer to searchFolder indexes, so this list is pruned
                // without any.
                if (mode == FolderRoom.FoldereRoomType.ALL) {
                    for (i in folderRoom.originalFolder.size-1 downTo 0) {
                        if (folderRoom.originalFolder[i].folderIdx == targetFolderIdx) {
                            folderRoom.originalFolder.removeAt(i)
                        }
                    }
                    // The database row is dropped by index after both in-memory lists.
                    ECTKTableDBbase.ShareInstance().deleteFolder(targetFolderIdx)
                } else if (mode == FolderRoom.FoldereRoomType.ROOM) {
                    for (i in folderRoom.originalFolder.size-1 downTo 0) {
                        if (folderRoom.originalFolder[i].folderIdx == targetFolderIdx &&
                                folderRoom.originalFolder[i].itemType == FolderType.ITEM) {
                            if (folderRoom.originalFolder[i].room?.roomId != null &&
                                    folderRoom.originalFolder[i].room?.roomId == targetRoomIdx) {
                                // Only the first matching room row is removed here, then the loop
                                // stops.
                                folderRoom.originalFolder.removeAt(i)
                                break
                            }
                        }
                    }

                    // This forward scan finds the folder's header row and rebinds it after the
                    // room removal. Nothing is notified if the header is not in searchFolder.
                    for (i in 0..folderRoom.searchFolder.size-1) {
                        if (folderRoom.searchFolder[i].folderIdx == targetFolderIdx &&
                                folderRoom.searchFolder[i].itemType == FolderType.HEADER) {
                            folderRoom.mAdapter.notifyItemChanged(i)
                            break
                        }
                    }
                    // The folder's stored room list is overwritten with the remaining ids, built
                    // from originalFolder so rooms hidden by a search filter are kept, in reverse
                    // list order.
                    val remainingRoomIdArr = JSONArray()
                    // Suppose folder 7 holds rooms 11, 12 and 13 in that order and 12 was deleted.
                    // The stored text then becomes [13,11].
                    for (i in folderRoom.originalFolder.size-1 downTo 0) {
                        if (folderRoom.originalFolder[i].folderIdx == targetFolderIdx &&
                                folderRoom.originalFolder[i].itemType == FolderType.ITEM) {
                            remainingRoomIdArr.put(folderRoom.originalFolder[i].room?.roomId)
                        }
                    }
                    ECTKTableDBbase.ShareInstance()
                            .updateFolderRoom(targetFolderIdx, remainingRoomIdArr.toString())
                }
                // An empty visible list brings back the add-folder layout and the guide line.
                if (folderRoom.searchFolder.size == 0) {
                    folderRoom.addFolderLy.visibility = View.VISIBLE
                    folderRoom.guideLine.visibility = View.VISIBLE
                }

            }
        }
        // The progress overlay is hidden even when the response is empty or result is false.
        // onFailure and onError log and hide it as well.
        folderRoom.progressLy.visibility = View.GONE
    }

    /**
     * Logs the code and hides the overlay, leaving lists and database unchanged.
     */
    override fun onFailure(code: Int) {
        Log.e("deleteFolderRoom", "fail code:" + code)
        folderRoom.progressLy.visibility = View.GONE
    }

    /**
     * Logs the throwable and hides the overlay, leaving lists and database unchanged.
     */
    override fun onError(t: Throwable) {
        Log.e("deleteFolderRoom", "error:" + t)
        folderRoom.progressLy.visibility = View.GONE
    }
}
