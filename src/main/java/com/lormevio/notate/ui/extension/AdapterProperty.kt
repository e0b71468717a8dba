/*
 * A delegate holding one value for a RecyclerView adapter's property; each assignment, even of an
 * equal value, calls notifyDataSetChanged on the owning adapter, so the whole list is bound again.
 */
package com.lormevio.notate.ui.extension

import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** An adapter's property whose every change redraws the adapter's list. */
class AdapterProperty<T>(private var value: T) : ReadWriteProperty<RecyclerView.Adapter<*>, T> {

    override fun getValue(thisRef: RecyclerView.Adapter<*>, property: KProperty<*>): T = value

    override fun setValue(thisRef: RecyclerView.Adapter<*>, property: KProperty<*>, value: T) {
        this.value = value
        thisRef.notifyDataSetChanged()
    }
}
