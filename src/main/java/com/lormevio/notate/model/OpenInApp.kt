package com.lormevio.notate.model

import android.graphics.drawable.Drawable

/** An app that notes can be opened in; [id] is "package/activity". */
data class OpenInApp(val id: String, val name: String, val icon: Drawable, val channel: OpenInChannel)
