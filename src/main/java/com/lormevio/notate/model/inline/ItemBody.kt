package com.lormevio.notate.model.inline

/** An item's body as HTML and as plain text. */
data class ItemBody(val html: String, val plain: String)
