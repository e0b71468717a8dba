/*
 * Immutable value holding a message's recipient, subject, body and an optional attachment.
 */
package com.lormevio.notate.model

import com.valmelix.transformer.wrapper.FileRef

data class Email(val to: String, val subject: String, val body: String, val attachment: FileRef?)
