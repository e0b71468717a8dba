package com.lormevio.notate.model

/** When a delayed job may run. */
enum class DelayedConstraints { RequiredConnected }
