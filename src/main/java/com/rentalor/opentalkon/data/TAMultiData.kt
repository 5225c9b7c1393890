/*
 * Base for multipart form payloads. Subclasses supply field-name-to-value pairs, and a random
 * boundary string can be generated and kept to separate the parts.
 */
package com.rentalor.opentalkon.data

import java.math.BigInteger
import java.util.Random

/**
 * Http Multipart data
 */

abstract class TAMultiData {

    private var boundaryValue: String? = null
    fun getBoundaryValue(): String? {
        return boundaryValue
    }

    /**
     * The boundary is the decimal product of two random longs seeded from the clock, so it can
     * carry a leading minus sign. It stays null until this is called.
     */
    fun generateBoundaryValue(): String? {
        val rand = Random()
        rand.setSeed(System.currentTimeMillis())

        boundaryValue = BigInteger(rand.nextLong().toString()).multiply(
                BigInteger(rand.nextLong().toString())
        ).toString()

        return boundaryValue
    }

    abstract fun getListOfItem(): Map<String, Any?>

}
