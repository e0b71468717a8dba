/*
 * Declares a read-only userEmail string that every implementing type must supply.
 */
package com.lormevio.notate.service.sync.i

interface EmailIdentifiable {
    val userEmail: String
}
