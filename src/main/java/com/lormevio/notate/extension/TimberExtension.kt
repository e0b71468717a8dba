package com.lormevio.notate.extension

import timber.log.Timber

/**
 * A Timber tree tagged with the receiver's class name.
 */
val Any.timber: Timber.Tree
    get() = Timber.tag(javaClass.simpleName)
