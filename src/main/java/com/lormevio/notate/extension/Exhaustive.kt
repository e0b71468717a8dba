package com.lormevio.notate.extension

/** Makes a `when` used as a statement a checked expression, so that each case must be covered. */
val <T> T.exhaustive: T
    get() = this
