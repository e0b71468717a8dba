package com.lormevio.notate.model.inline

import java.util.UUID

/** The local id of a flagged e-mail. */
data class FlaggedEmailId(val value: Long) {
    companion object {
        /** A fresh id, for a flagged e-mail seen for the first time. */
        val new: FlaggedEmailId
            get() = FlaggedEmailId(UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE)
    }
}
