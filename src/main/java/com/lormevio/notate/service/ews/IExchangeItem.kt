package com.lormevio.notate.service.ews

import com.lormevio.notate.model.inline.EwsSpecificId

/**
 * An Exchange item known by its id and change key.
 */
interface IExchangeItem {
    val ewsSpecificId: EwsSpecificId
}
