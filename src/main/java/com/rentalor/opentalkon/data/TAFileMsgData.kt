package com.rentalor.opentalkon.data

import java.io.File

class TAFileMsgData : TAMultiData() {

    var token: String? = null
    var room_id: String? = null
    var transact_id: String? = null
    var apns_msg: String? = null
    var file: File? = null

    override fun getListOfItem(): Map<String, Any?> {
        var listOfItem: MutableMap<String, Any?> = mutableMapOf<String, Any?>()

        listOfItem["token"] = token
        listOfItem["room_id"] = room_id
        listOfItem["transact_id"] = transact_id
        listOfItem["apns_msg"] = apns_msg
        listOfItem["file"] = file

        return listOfItem
    }

}
