/*
 * Lists contacts in a RecyclerView, leaving out any contact that also appears in ignoredContacts.
 * Each row shows the email and user name, and tapping a row passes its contact to onTap.
 */
package com.lormevio.notate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lormevio.notate.R
import com.lormevio.notate.model.EwsContact
import com.lormevio.notate.ui.extension.AdapterProperty

class EwsContactsAdapter : RecyclerView.Adapter<EwsContactsAdapter.ViewHolder>() {

    /**
     * Defaults to a no-op until the owner assigns a handler.
     */
    var onTap: (EwsContact) -> Unit = {}

    var sourceContacts: List<EwsContact> by AdapterProperty(emptyList())
    var ignoredContacts: List<EwsContact> by AdapterProperty(emptyList())

    /**
     * Recomputed on every call, so getItemCount and onBindViewHolder each rebuild the list.
     * Matching uses equals. Example: source [a, b, c] with ignored [b] gives [a, c], and position
     * 1 binds c.
     */
    fun getFilteredContacts(): List<EwsContact> {
        return sourceContacts.filterNot { ignoredContacts.contains(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recipient_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return getFilteredContacts().size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = getFilteredContacts()[position]
        holder.bind(contact)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contact: EwsContact) {
            itemView.findViewById<TextView>(R.id.recipientEmail).apply {
                text = contact.userEmail
            }
            itemView.findViewById<TextView>(R.id.recipientUsername).apply {
                text = contact.userName
            }
            // Set again on each bind, so a recycled row reports the contact it currently shows.
            itemView.setOnClickListener { onTap(contact) }
        }
    }
}
