/*
 * Video message payload for a multipart request, with text fields and the video file.
 */
package com.rentalor.opentalkon.data

import java.io.File

class TAVideoMsgData : TAMultiData() {

    var token: String? = null
    var room_id: String? = null
    var transact_id: String? = null
    var apns_msg: String? = null
    var videoFile: File? = null

    /**
     * Every key is always present. Unset fields map to null, and videoFile is the only value that
     * is not a string.
     */
    override fun getListOfItem(): Map<String, Any?> {
        var listOfItem: MutableMap<String, Any?> = mutableMapOf<String, Any?>()

        listOfItem["token"] = token
        listOfItem["room_id"] = room_id
        listOfItem["transact_id"] = transact_id
        listOfItem["apns_msg"] = apns_msg
        listOfItem["videoFile"] = videoFile

        return listOfItem
    }

}
