/*
 * A single yes-or-no check: whether the license permits syncing.
 */
package com.lormevio.notate.repository.license

interface ILicenseRepository {
    fun isSyncingPermitted(): Boolean
}
