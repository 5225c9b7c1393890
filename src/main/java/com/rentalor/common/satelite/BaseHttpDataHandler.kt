/*
 * Callback that receives response text with an accompanying object, and inherits both error
 * callbacks.
 */
package com.rentalor.common.satelite

interface BaseHttpDataHandler : BaseHttpErrorHandler {
    fun onHttpDataReceived(data: String?, obj: Any?)
}
