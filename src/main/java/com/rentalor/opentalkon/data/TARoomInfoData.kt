/*
 * Room details for a multipart request. The numeric and boolean fields are sent as strings, while
 * the thumbnail is passed as a File for the caller to upload.
 */
package com.rentalor.opentalkon.data

import java.io.File

class TARoomInfoData : TAMultiData() {

    var token: String? = null
    /**
     * -1 is the default until a room id is set, and it is sent as "-1".
     */
    var room_id : Long = -1
    var room_name: String? = null
    var room_thumbnail: File? = null
    var deleted = false

    override fun getListOfItem(): Map<String, Any?> {
        var listOfItem: MutableMap<String, Any?> = mutableMapOf<String, Any?>()

        listOfItem["token"] = token
        listOfItem["room_id"] = room_id.toString() 
        listOfItem["room_name"] = room_name

        // With no thumbnail the key is left out, unlike the other fields, which are added even
        // when null.
        if (room_thumbnail != null) {
            listOfItem["room_thumbnail"] = room_thumbnail
        }

        listOfItem["deleted"] = deleted.toString()

        return listOfItem
    }

}
