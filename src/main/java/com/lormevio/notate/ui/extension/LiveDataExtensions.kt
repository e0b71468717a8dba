package com.lormevio.notate.ui.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.lormevio.notate.ui.core.Event

/** A LiveData of one-shot events, empty at first. */
fun <T> event(): MutableLiveData<Event<T>> = MutableLiveData()

/** A LiveData without a value until one is set. */
fun <T> mutable(): MutableLiveData<T> = MutableLiveData()

/** A LiveData that holds [initial] from the start. */
fun <T> mutable(initial: T): MutableLiveData<T> = MutableLiveData(initial)

/** The current value; for LiveData made by [mutable], which always holds one. */
@Suppress("UNCHECKED_CAST")
val <T> LiveData<T>.kvalue: T
    get() = value as T

/** Calls [block] with each event's content that no other observer has handled. */
fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, block: (T) -> Unit) =
    observe(owner, Observer { event -> event?.getContentIfNotHandled()?.let(block) })

@JvmName("observeEventOf")
fun <T> observeEvent(liveData: LiveData<Event<T>>, owner: LifecycleOwner, block: (T) -> Unit) =
    liveData.observeEvent(owner, block)
