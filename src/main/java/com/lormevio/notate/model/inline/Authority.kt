package com.lormevio.notate.model.inline

/** A content provider authority. */
data class Authority(val value: String)
