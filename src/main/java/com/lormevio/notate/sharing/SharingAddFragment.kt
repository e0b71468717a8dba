/*
 * Lets the user choose contacts to add as sharing recipients for a folder. Text typed into the
 * completion view starts a background contact search against the Exchange server, and the results
 * fill the suggestion adapter. Tapping a suggestion, or pressing done, turns it into a token.
 * Token add and remove events keep newRecipients and the adapter's ignored set in step and enable
 * or dim the share menu item; pressing that item hands the list to the activity-scoped view model.
 * Views are bound in onCreateView, so the watcher, the listeners and updateToolbarIcons all depend
 * on it having run first.
 */
package com.lormevio.notate.sharing

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.cyneren.framework.utils.KeyboardUtils
import com.lormevio.notate.R
import com.lormevio.notate.adapter.EwsContactsAdapter
import com.lormevio.notate.app.filemanager.InterruptedRunnable
import com.lormevio.notate.app.filemanager.launchInBackground
import com.lormevio.notate.fragment.ProgressFragment
import com.lormevio.notate.model.EwsContact
import com.lormevio.notate.service.ews.ExchangeServer
import com.lormevio.notate.service.sync.e.ServerNetworkException
import com.lormevio.notate.ui.extension.kvalue
import com.lormevio.notate.view.ContactsCompletionView
import com.tokenautocomplete.TokenCompleteTextView
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.direct
import timber.log.Timber

class SharingAddFragment : ProgressFragment(), Toolbar.OnMenuItemClickListener {
    /**
     * The view model is scoped to the host activity, so its state is shared with that activity;
     * the factory comes from Kodein. Because it is lazy and uses activity!!, first access before
     * attach throws.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(activity!!, direct.dkodein.Instance(TT(object : TypeReference<ViewModelProvider.Factory>() {}), null)).get(SharingViewModel::class.java)
    }
    /**
     * Holds the contacts chosen in this session: onTokenAdded appends, onTokenRemoved prunes by
     * email, its size gates the share item, and the done action passes it to saveAddedRecipients.
     */
    private val newRecipients = mutableListOf<EwsContact>()
    private var mProgressView: RelativeLayout? = null
    private var dialogToolbar: Toolbar? = null
    /**
     * Holds the latest query with the prefix removed; the search callbacks compare against it so
     * that results of an outdated query are dropped.
     */
    internal var lastSearchString: String? = null

    internal var shareWithCompletionView: ContactsCompletionView? = null
    internal var adapter: EwsContactsAdapter = EwsContactsAdapter()
    private var mShareMenuItem: MenuItem? = null
    internal var mToolbarProgressBar: ProgressBar? = null
    /**
     * Set in onAttach only when the host is a FolderSharingActivity and cleared in onDetach; the
     * background search reads folderId from it.
     */
    internal var mActivity: FolderSharingActivity? = null

    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
        ) {
            //do nothing
        }

        // Gets the query by removing the prefix that onCreateView put in front of the input, e.g.
        // the prefix text followed by "ann" becomes "ann".
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            Timber.tag(FolderSharingActivity::class.java.toString()).i(s.toString())
            var completionText = shareWithCompletionView!!.getCompletionText()
            Timber.tag(FolderSharingActivity::class.java.toString()).i(completionText)
            val prefix = getString(R.string.filemanager_share_with_input) + " "
            if (completionText.startsWith(prefix)) {
                completionText = completionText.substring(prefix.length)
            }
            lastSearchString = completionText

            // skip leading and trailing whitespace to see whether anything is left to search for
            // Any char at or below ' ' counts as whitespace, as in String.trim. For empty text
            // trimEnd starts at -1, the loop never runs and the check below sees an empty string.
            var trimStart = 0
            var trimEnd = completionText.length - 1
            var trim = true
            // Worked example for "  ab ": the forward phase moves trimStart to 2 and stops at 'a';
            // the backward phase moves trimEnd from 4 to 3 and stops at 'b', leaving "ab".
            while (trimStart <= trimEnd) {
                val c = if (trim) completionText[trimStart] else completionText[trimEnd]
                if (c.toInt() <= ' '.toInt()) {
                    if (trim) {
                        trimStart++
                    } else {
                        trimEnd--
                    }
                } else if (trim) {
                    trim = false
                } else {
                    break
                }
            }

            // Only the emptiness check uses the trimmed text; the search at searchContacts is sent
            // the untrimmed completionText. Whitespace-only input falls to the else branch and
            // clears the suggestions.
            if (completionText.subSequence(trimStart, trimEnd + 1).toString().length >= 1) {
                mToolbarProgressBar!!.visibility = View.VISIBLE
                // The first lambda runs the search; its returned contact list arrives in the
                // second lambda, and the third handles failure.
                launchInBackground(InterruptedRunnable {
                    // mActivity!! throws here if the fragment was detached before the block ran.
                    val folderId = mActivity!!.folderId
                    val notebook = exchangeAccountRepository.getNotebookByFolderId(folderId)
                    // A new ExchangeServer is built for every keystroke search, from the notebook
                    // that owns this folder.
                    val exchangeServer = ExchangeServer.fromNotebook(
                            context, exchangeAccountRepository,
                            foldersRepository, notesRepository, tasksRepository,
                            httpRepository, fileSystemRepository, reminderNotificationRepository,
                            policyRepository, notebook, exchangeCoroutineDispatcher)
                    val sharingService = sharingServiceFactory.serviceFor(exchangeServer)
                    try {
                        sharingService.searchContacts(completionText)
                    } catch (e: ServerNetworkException) {
                        // Wraps the network failure in an Error, so it leaves the block as a
                        // throwable instead of returning a list.
                        throw Error(e)
                    }
                }, { ewsContactList ->
                    if (isAdded && view != null && lastSearchString == completionText) {
                        mToolbarProgressBar!!.visibility = View.GONE
                        adapter.sourceContacts = ewsContactList
                    }
                }, { _ ->
                    if (isAdded && lastSearchString == completionText) {
                        mToolbarProgressBar!!.visibility = View.GONE
                        Toast.makeText(activity, getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
                    }
                })
            } else {
                adapter.sourceContacts =  listOf()
                mToolbarProgressBar!!.visibility = View.GONE
            }
        }

        override fun afterTextChanged(s: Editable) {
            //do nothing
        }
    }

    private val tokenListener: TokenCompleteTextView.TokenListener<Any> = object : TokenCompleteTextView.TokenListener<Any> {
        override fun onTokenAdded(token: Any) {
            if (token is EwsContact) {
                newRecipients.add(token)
                // Adding the contact to ignoredContacts keeps it out of later suggestions while it
                // is a token.
                adapter.ignoredContacts = adapter.ignoredContacts + token
                updateToolbarIcons()
            }
        }

        override fun onTokenRemoved(token: Any) {
            if (token is EwsContact) {
                // Removes every entry with the same email, so duplicates added twice disappear
                // together.
                val allContacts = newRecipients.listIterator()
                while (allContacts.hasNext()) {
                    val thisElement = allContacts.next()
                    if (token.userEmail == thisElement.userEmail) {
                        allContacts.remove()
                    }
                }
                adapter.ignoredContacts = adapter.ignoredContacts - token
                updateToolbarIcons()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_add_folder_sharing, container, false)


        findProgressView(rootView)

        shareWithCompletionView = rootView.findViewById<View>(R.id.shareWithCompletionView) as ContactsCompletionView
        val suggestionList = rootView.findViewById<RecyclerView>(R.id.recipientsSuggestionList)

        suggestionList.adapter = adapter
        dialogToolbar = rootView.findViewById<View>(R.id.dialog_toolbar) as Toolbar


        shareWithCompletionView!!.setTokenListener(tokenListener)
        // The prefix is set only on first creation; when the view is recreated from saved state,
        // it is not set again here.
        if (savedInstanceState == null) {
            shareWithCompletionView!!.setPrefix(getString(R.string.filemanager_share_with_input) + " ")
        }

        dialogToolbar = rootView.findViewById<View>(R.id.dialog_toolbar) as Toolbar
        dialogToolbar!!.inflateMenu(R.menu.menu_sharing_add_dialog)
        dialogToolbar!!.setOnMenuItemClickListener(this)
        mShareMenuItem = dialogToolbar!!.menu.findItem(R.id.action_sharing_done)

        // Converts 32dp to pixels; at a density of 2.0 this gives 64 px for both width and height.
        val progressBarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt()
        mToolbarProgressBar = rootView.findViewById<View>(R.id.toolbarProgressBar) as ProgressBar
        mToolbarProgressBar!!.layoutParams = Toolbar.LayoutParams(progressBarSize, progressBarSize, Gravity.CENTER_VERTICAL or Gravity.RIGHT)


        // user tapped on one of the results from suggestion list
        adapter.onTap = { ewsContact ->
            shareWithCompletionView!!.replaceText("")
            shareWithCompletionView!!.addObject(ewsContact)
        }
        shareWithCompletionView!!.addTextChangedListener(mTextWatcher)

        shareWithCompletionView!!.performCollapse(true)
        hideProgress()


        // Pressing done on the keyboard takes the first filtered suggestion as a token when there
        // is one, and otherwise just hides the keyboard.
        shareWithCompletionView!!.setOnDoneListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (adapter.itemCount > 0) {
                    val firstHitContact = adapter.getFilteredContacts()[0]
                    shareWithCompletionView!!.replaceText("")
                    shareWithCompletionView!!.addObject(firstHitContact)
                } else if (activity != null) {
                    KeyboardUtils.hideKeyboard(activity)
                }
            }
        })


        // Adds the account's own external email to the ignored contacts, so the user is never
        // offered themselves; notebook!! throws when there is no notebook.
        val notebook = exchangeAccountRepository.ewsNotebook
        val ignoredContacts =  adapter.ignoredContacts
        adapter.ignoredContacts = ignoredContacts + EwsContact("<unknown>", notebook!!.externalEmail)

        // In the Addition state, people who already have access are ignored too, so they are not
        // suggested again.
        val currentState = viewModel.state.kvalue
        if (currentState is SharingState.Addition) {
            currentState.existingRecipients.forEach {
                val ignoredContacts =  adapter.ignoredContacts
                adapter.ignoredContacts = ignoredContacts + EwsContact("<unknown>", it.userEmail)
            }
        }

        updateToolbarIcons()

        // show the empty-result text when the search returns no hits
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val mEmptyResultView = view!!.findViewById<TextView>(R.id.emptySearchResultTextView)
                mEmptyResultView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        })

        return rootView
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Other host types leave mActivity null, which makes the search block fail at mActivity!!.
        if (activity is FolderSharingActivity) {
            mActivity = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onResume() {
        super.onResume()
        KeyboardUtils.showKeyboard(activity)
        shareWithCompletionView!!.requestFocus()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(activity, shareWithCompletionView)
    }

    /**
     * Only the done item is consumed; every other item returns false and goes on to other
     * handlers.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sharing_done -> {
                viewModel.saveAddedRecipients(newRecipients)
                return true
            }
        }

        return false
    }


    /**
     * The share item is hidden while progress is shown, so recipients cannot be saved twice during
     * a save.
     */
    override fun onProgressChanged(inProgress: Boolean) {
        mShareMenuItem!!.isVisible = !inProgress
    }

    /**
     * An alpha of 255 draws the icon at full opacity and 100 dims it; the item is enabled only
     * while at least one new recipient is chosen.
     */
    private fun updateToolbarIcons() {
        if (newRecipients.size > 0) {
            mShareMenuItem!!.icon.alpha = 255
            mShareMenuItem!!.isEnabled = true
        } else {
            mShareMenuItem!!.icon.alpha = 100
            mShareMenuItem!!.isEnabled = false
        }
    }

    companion object {
        /**
         * Takes no arguments; the fragment reads its folder from the host activity and its state
         * from the view model.
         */
        fun newInstance(): SharingAddFragment {
            return SharingAddFragment()
        }
    }
}
