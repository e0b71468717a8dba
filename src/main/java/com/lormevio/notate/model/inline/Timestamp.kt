package com.lormevio.notate.model.inline

import java.util.Date

/** When a local copy was made and last changed. */
data class Timestamp(val createdAt: Date, val modifiedAt: Date)
