/*
 * Handles the server reply to creating a folder (FOLDER mode) or renaming one (NAME mode). On a
 * true result it builds a HEADER row from the returned folderIdx and folderNm, then collapses the
 * visible list. Next it adds or renames the header in folderRoom.originalFolder and
 * folderRoom.searchFolder, refreshes the adapter once and writes the same change through
 * ECTKTableDBbase. Every callback closes the dialog and the progress overlay.
 */
package com.caldero.folderRoom

import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.caldero.comm.data.RetrofitController
import com.caldero.info.FolderRoomDataInfo
import com.caldero.info.FolderType
import com.caldero.library.ECTKTableDBbase

import org.json.JSONObject

/**
 * folderIdx names the folder being renamed in NAME mode; FOLDER mode takes the new index from the
 * reply instead.
 */
class FolderRoomInsertCallback(val folderRoom: FolderRoom, val mode: FolderRoom.FoldereRoomType,
                               val dialog: AlertDialog, val folderIdx: Long): RetrofitController.RetrofitCallback<String>  {
    override fun onSuccess(data: String) {
        if (data.isNotEmpty()) {
            val jResult = JSONObject(data)
            if (jResult.optBoolean("result")) {
                val resultFolderIdx: Long = jResult.optLong("folderIdx")
                val resultFolderNm: String = jResult.optString("folderNm")
                // This one object goes into both lists in FOLDER mode, so a later change to its
                // fields shows in each list.
                val folderInfo = FolderRoomDataInfo()
                folderInfo.folderIdx = resultFolderIdx
                folderInfo.folderNm = resultFolderNm
                folderInfo.itemType = FolderType.HEADER

                // Collapse all folders: uncheck headers and drop room items
                for (i in folderRoom.searchFolder.size-1 downTo 0) {
                    // Only searchFolder is collapsed; originalFolder keeps its room rows.
                    folderRoom.searchFolder[i].isCheck = false
                    if (folderRoom.searchFolder[i].itemType == FolderType.ITEM) {
                        folderRoom.searchFolder.removeAt(i)
                    }
                }

                // The new header is appended at the end. Under the NAME sort type only
                // searchFolder is re-sorted, so originalFolder keeps insertion order.
                if (mode == FolderRoom.FoldereRoomType.FOLDER) {
                    folderRoom.originalFolder.add(folderInfo)
                    folderRoom.searchFolder.add(folderInfo)

                    if (folderRoom.currentSortType == FolderRoom.SortType.NAME) {
                        folderRoom.sortFolderName(folderRoom.searchFolder)
                    }
                } else if (mode == FolderRoom.FoldereRoomType.NAME) {
                    // Both lists are matched by the folderIdx passed in, and only their HEADER
                    // rows are renamed. The database write below uses the index from the reply.
                    folderRoom.originalFolder.filter {
                        it.folderIdx == folderIdx && it.itemType == FolderType.HEADER
                    }.forEach {
                        it.folderNm = resultFolderNm
                    }

                    folderRoom.searchFolder.filter {
                        it.folderIdx == folderIdx && it.itemType == FolderType.HEADER
                    }.forEach {
                        it.folderNm = resultFolderNm
                    }
                }
                // No removal, insertion or rename above was notified on its own, so one full
                // refresh covers them all.
                folderRoom.mAdapter.notifyDataSetChanged()

                if (mode == FolderRoom.FoldereRoomType.FOLDER) {
                    ECTKTableDBbase.ShareInstance().insertFolderRoom(resultFolderIdx, resultFolderNm)
                } else if (mode == FolderRoom.FoldereRoomType.NAME) {
                    ECTKTableDBbase.ShareInstance().updateFolderNm(resultFolderIdx, resultFolderNm)
                }

                // Once the list has rows, the empty-state layout and guide line are hidden, and
                // only if they are still shown.
                if (folderRoom.searchFolder.size > 0 && folderRoom.addFolderLy.visibility == View.VISIBLE) {
                    folderRoom.addFolderLy.visibility = View.GONE
                    folderRoom.guideLine.visibility = View.GONE
                }
            }
        }
        folderRoom.progressLy.visibility = View.GONE
        // The dialog is dismissed even when result is false. onFailure and onError also close both
        // the dialog and the progress overlay.
        dialog.dismiss()
    }

    /**
     * Logs the code, hides the overlay and dismisses the dialog without changing lists or
     * database.
     */
    override fun onFailure(code: Int) {
        Log.e("insertFolderRoom", "fail code:" + code)
        folderRoom.progressLy.visibility = View.GONE
        dialog.dismiss()
    }

    /**
     * Logs the throwable, hides the overlay and dismisses the dialog without changing lists or
     * database.
     */
    override fun onError(t: Throwable) {
        Log.e("insertFolderRoom", "error:" + t)
        folderRoom.progressLy.visibility = View.GONE
        dialog.dismiss()
    }
}
