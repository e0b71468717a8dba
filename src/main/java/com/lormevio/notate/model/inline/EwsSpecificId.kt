package com.lormevio.notate.model.inline

/**
 * An Exchange item id together with the change key of the version it names.
 */
data class EwsSpecificId(val id: String, val changeKey: String) {
    companion object {
        fun create(id: String, changeKey: String) = EwsSpecificId(id, changeKey)
    }
}
