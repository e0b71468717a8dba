/*
 * Lists each OpenInApp in the platform's select-dialog row, with the app's icon drawn before its
 * name.
 */
package com.lormevio.notate.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lormevio.notate.model.OpenInApp

/** The rows of the open-in chooser: each app's icon and name. */
class OpenInAdapter(private val items: List<OpenInApp>) : BaseAdapter() {

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The recycled row is reused when one is given. The platform layout's root is a TextView,
        // so the cast holds either way.
        val row = (convertView ?: LayoutInflater.from(parent.context)
                .inflate(android.R.layout.select_dialog_item, parent, false)) as TextView
        val app = items[position]
        // This is 48 dp in pixels. setCompoundDrawables draws at the icon's own bounds, so they
        // are set first. At density 2.0 the icon is 96 by 96 px and the padding is 24.
        val size = (48 * parent.resources.displayMetrics.density).toInt()
        app.icon.setBounds(0, 0, size, size)
        row.setCompoundDrawables(app.icon, null, null, null)
        row.compoundDrawablePadding = size / 4
        row.text = app.name
        return row
    }
}
