package com.lormevio.notate.model

/** Whether a channel out of the app keeps the data inside the managed space. */
enum class SecureStatus { Public }
