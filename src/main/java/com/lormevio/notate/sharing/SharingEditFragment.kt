/*
 * A dialog-style fragment that lists a folder's recipients and hands every action to a
 * SharingViewModel held by the host activity. onCreateView builds the list and toolbar, then
 * observes the view model: the Editing state fills the adapter, and the loading flag shows or
 * hides progress. The add menu item and each row's remove button call back into the same view
 * model, which does the work and publishes the next state.
 */
package com.lormevio.notate.sharing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.lormevio.notate.R
import com.lormevio.notate.fragment.ProgressFragment
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.direct

/**
 * The people a folder is shared with, each with its state and a remove button; the toolbar's add
 * action goes on to SharingAddFragment. The twin of SharingAddFragment.
 */
class SharingEditFragment : ProgressFragment(), Toolbar.OnMenuItemClickListener {

    /** Whether a recipient has taken the share up yet. */
    enum class RecipientState { Pending, Accepted }

    /**
     * Lazy because the activity exists only once the fragment is attached. Taken from the
     * activity's store, the view model is shared with other fragments of that activity and
     * outlives this one; its factory comes from Kodein by type.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!, direct.dkodein.Instance(TT(object : TypeReference<ViewModelProvider.Factory>() {}), null)).get(SharingViewModel::class.java)
    }
    private val adapter = RecipientsAdapter()
    /**
     * Null until onCreateView; kept so onProgressChanged can toggle the add action.
     */
    private var mAddMenuItem: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_edit_folder_sharing, container, false)
        findProgressView(rootView)
        rootView.findViewById<RecyclerView>(R.id.recipientsList).adapter = adapter

        val dialogToolbar = rootView.findViewById<Toolbar>(R.id.dialog_toolbar)
        dialogToolbar.inflateMenu(R.menu.menu_sharing_edit_dialog)
        dialogToolbar.setOnMenuItemClickListener(this)
        mAddMenuItem = dialogToolbar.menu.findItem(R.id.action_sharing_add)

        // Tied to the view's lifecycle, so observers go away with the view and do not pile up when
        // it is created again; states other than Editing leave the list as it was.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            if (state is SharingState.Editing) {
                adapter.recipients = state.existingRecipients
            }
        })
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) showProgress() else hideProgress()
        })
        return rootView
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_sharing_add) {
            viewModel.loadAddFragment()
            return true
        }
        return false
    }

    /**
     * Hides the add action while progress shows, so it can't be tapped then.
     */
    override fun onProgressChanged(inProgress: Boolean) {
        mAddMenuItem?.isVisible = !inProgress
    }

    private inner class RecipientsAdapter : RecyclerView.Adapter<RecipientsAdapter.ViewHolder>() {

        var recipients: List<EmailIdentifiableSharedRecord> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shared_recipient, parent, false))

        override fun getItemCount() = recipients.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val recipient = recipients[position]
            val state = if (recipient.isPending) RecipientState.Pending else RecipientState.Accepted
            holder.itemView.findViewById<TextView>(R.id.recipientEmail).text = recipient.userEmail
            holder.itemView.findViewById<TextView>(R.id.recipientState).setText(
                    if (state == RecipientState.Pending) R.string.sharing_pending else R.string.sharing_accepted)
            // The listener is set again on every bind, so a recycled row removes the recipient it
            // shows now; for example, a recipient with isPending true is sent with
            // RecipientState.Pending.
            holder.itemView.findViewById<View>(R.id.removeRecipientButton).setOnClickListener {
                viewModel.removeRecipientFromShare(recipient, state)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    companion object {
        fun newInstance(): SharingEditFragment {
            return SharingEditFragment()
        }
    }
}
