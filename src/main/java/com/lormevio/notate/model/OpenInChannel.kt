package com.lormevio.notate.model

/** A way out of the app (such as Android intents) that offers apps to open notes in. */
data class OpenInChannel(val id: String, val name: String, val secureStatus: SecureStatus)
