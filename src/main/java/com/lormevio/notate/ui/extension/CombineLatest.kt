package com.lormevio.notate.ui.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** The latest values of [a] and [b] as a pair, from the time both have one. */
fun <A, B> combineLatest(a: LiveData<A>, b: LiveData<B>): LiveData<Pair<A, B>> = MediatorLiveData<Pair<A, B>>().apply {
    fun update() {
        val first = a.value
        val second = b.value
        if (first != null && second != null) {
            value = Pair(first, second)
        }
    }
    addSource(a) { update() }
    addSource(b) { update() }
}
