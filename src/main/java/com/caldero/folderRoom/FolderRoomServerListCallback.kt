/*
 * Syncs the local folder table with the server's folder list; tempList is the set of folders
 * stored locally before the request. On a true result with an info array, two passes run. First,
 * server folders are inserted or get their room list overwritten. Second, local folders missing
 * from the server are deleted, and control passes to folderRoom.getFolderRoomDataCompare(). A
 * reply without info deletes every local folder and shows the empty state directly. An empty
 * reply, a failure or an error skips the database and calls getFolderRoomDataCompare() directly.
 */
package com.caldero.folderRoom

import android.util.Log
import android.view.View

import com.caldero.comm.data.RetrofitController
import com.caldero.info.FolderRoomDataInfo
import com.caldero.library.ECTKTableDBbase

import org.json.JSONArray
import org.json.JSONObject

/**
 * tempList is only read, and entries are matched against it by folderIdx.
 */
class FolderRoomServerListCallback(private val tempList: List<FolderRoomDataInfo>, private val folderRoom: FolderRoom): RetrofitController.RetrofitCallback<String>  {

    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            val jResult = JSONObject(data)
            if (jResult.optBoolean("result")) {
                val folders: JSONArray? = jResult.optJSONArray("info")
                if (folders != null) {
                    // Insert or update the local folders that came from the server
                    val folderLen = folders.length()
                    if (folderLen > 0) {
                        for (i in 0 until folderLen) {
                            // Entries that are not JSON objects are skipped.
                            val forder = folders.optJSONObject(i)
                            if (forder != null) {
                                val folderIdx: Long = forder.optLong("folderIdx")
                                // The name is read from the forderNm key.
                                val folderNm: String? = forder.optString("forderNm")
                                val room: JSONArray? = forder.optJSONArray("roomId")
                                // optLong yields 0 for a missing or non-numeric folderIdx, so such
                                // entries are skipped.
                                if (folderIdx > 0) {
                                    val tempFolderLen: Int = tempList.size
                                    var isExist: Boolean = false
                                    if (tempFolderLen > 0) {
                                        // This linear scan means the pass costs n*m comparisons
                                        // for n local and m server folders.
                                        for (t in 0..tempFolderLen - 1) {
                                            if (tempList.get(t).folderIdx == folderIdx) {
                                                isExist = true
                                                break
                                            }
                                        }
                                    }
                                    if (!isExist) {
                                        // A new folder is inserted by index and name. Its room
                                        // list is written only when roomId is a non-empty array;
                                        // [3,5] is stored as the text [3,5].
                                        ECTKTableDBbase.ShareInstance().insertFolderRoom(folderIdx, folderNm)

                                        if (room != null && room.length() > 0) {
                                            val roomIdx: String = room.toString()
                                            ECTKTableDBbase.ShareInstance().updateFolderRoom(folderIdx, roomIdx)
                                        }
                                    } else {
                                        // The room list of a folder already in tempList is
                                        // overwritten, with an empty string when the reply has no
                                        // roomId array.
                                        val roomIdx: String = room?.toString()?: ""
                                        ECTKTableDBbase.ShareInstance().updateFolderRoom(folderIdx, roomIdx)
                                    }

                                }

                            }
                        }
                    }

                    // Delete the local folders that the server no longer has
                    for (i in tempList.size-1 downTo 0) {
                        // Each local folder is looked up in the server array, and when found its
                        // room list is written again from the reply.
                        var isExist: Boolean = false
                        val folderLen = folders.length()
                        if (folderLen > 0) {
                            for (a in 0 until folderLen) {
                                val forder = folders.optJSONObject(a)
                                if (forder != null) {
                                    val folderIdx: Long = forder.optLong("folderIdx")
                                    val room: JSONArray? = forder.optJSONArray("roomId")
                                    if (tempList.get(i).folderIdx == folderIdx) {
                                        isExist = true
                                        val roomIdx: String = room?.toString()?: ""
                                        ECTKTableDBbase.ShareInstance()
                                                .updateFolderRoom(folderIdx, roomIdx)
                                        break
                                    }

                                }
                            }
                        }

                        // A local folder with no server entry is deleted from the database, while
                        // tempList itself is not changed.
                        if (!isExist) {
                            ECTKTableDBbase.ShareInstance().deleteFolder(tempList.get(i).folderIdx)
                        }
                    }
                    // Called only after both passes have written the database.
                    folderRoom.getFolderRoomDataCompare()

                } else {
                    // With no info array each local folder is deleted and the add-folder layout
                    // and guide line are shown. getFolderRoomDataCompare() is not called on this
                    // path.
                    if (tempList.size > 0) {
                        for (folder in tempList) {
                            ECTKTableDBbase.ShareInstance().deleteFolder(folder.folderIdx)
                        }
                    }
                    folderRoom.addFolderLy.visibility = View.VISIBLE
                    folderRoom.guideLine.visibility = View.VISIBLE
                    folderRoom.progressLy.visibility = View.GONE
                }
            } else {
                // A response whose result is false only hides the progress overlay.
                folderRoom.progressLy.visibility = View.GONE
            }

        } else {
            // An empty body hands over with the database unchanged.
            folderRoom.getFolderRoomDataCompare()
        }
    }

    /**
     * Logs the code and leaves the database as it was.
     */
    override fun onFailure(code: Int) {
        Log.e("getServerFolderRoomList", "fail code:" + code)
        // The local folders are shown as stored, and the overlay is hidden there.
        folderRoom.getFolderRoomDataCompare()
    }

    /**
     * Logs the throwable and leaves the database as it was.
     */
    override fun onError(t: Throwable) {
        Log.e("getServerFolderRoomList", "error:" + t)
        folderRoom.getFolderRoomDataCompare()
    }
}
