package com.lormevio.notate.model.inline

/** The local id of a note. */
data class NoteId(val value: Long)
