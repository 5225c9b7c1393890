/*
 * Progress callback that reports, for each transaction id, a current count against a maximum.
 */
package com.rentalor.common.satelite

interface BaseHttpProgressHandler {
    fun onHttpDataReceived(transact_id: Long, now: Int, max: Int)
}
