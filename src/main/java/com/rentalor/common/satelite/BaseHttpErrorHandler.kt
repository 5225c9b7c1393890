/*
 * The two error callbacks differ only in payload type, TAMultiData or String, and both also
 * receive the exception, address and object.
 */
package com.rentalor.common.satelite

import com.rentalor.opentalkon.data.TAMultiData

interface BaseHttpErrorHandler {
    fun onHttpError(ex: Exception?, data: TAMultiData?, addr: String?, obj: Any?)
    fun onHttpError(ex: Exception?, data: String?, addr: String?, obj: Any?)
}
