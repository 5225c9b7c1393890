/*
 * Contract for adding and removing message and notify handlers, one method pair per handler type.
 */
package com.rentalor.pushservice.appclient

interface PushHandlerRegister {
    fun registerMsgHandler(handler: OTOMsgHandler)
    fun registerNotifyHandler(notifyHandler: OTONotifyHandler)
    fun unRegisterMsgHandler(handler: OTOMsgHandler)
    fun unRegisterNotifyHandler(notifyHandler: OTONotifyHandler)
}
