/*
 * Manages who a single folder is shared with. On creation it loads the folder's share records from
 * the sharing service and the folder permissions from the Exchange server, keeps only recipients
 * present in both, and posts an Addition or Editing state. Adding or removing recipients goes
 * through applyPermissions, which writes the full recipient list to the server, then shares or
 * unshares by email hash and updates the folder's shared status. On success the folder is synced
 * and recipients are reloaded. isLoading is true while the state is Loading or one of these writes
 * is running.
 */
package com.lormevio.notate.sharing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.model.EwsContact
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.presentation.base.DefaultViewModelErrorHandler
import com.lormevio.notate.presentation.base.ViewModelErrorHandler
import com.lormevio.notate.presentation.base.launch
import com.lormevio.notate.service.ews.sharing.EmailHash
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.factories.ISharingServiceFactory
import com.lormevio.notate.service.sync.e.ServerException
import com.lormevio.notate.service.sync.i.EmailIdentifiable
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.ui.extension.combineLatest
import com.lormevio.notate.ui.extension.kvalue
import com.lormevio.notate.ui.extension.mutable

class SharingViewModel(
        private val folderId: Long,
        private val syncManager: SyncManager,
        private val exchangeAccountRepository: SupportExchangeAccountRepository,
        private val foldersRepository: SupportFoldersRepository,
        private val exchangeServerFactory: ExchangeServerFactory,
        private val sharingServiceFactory: ISharingServiceFactory):
        ViewModel(), ViewModelErrorHandler by DefaultViewModelErrorHandler() {
    
    /**
     * Set to true while a save or removal runs, so isLoading can report busy without replacing the
     * current state.
     */
    private val isInternalLoading = mutable(false)
    val state: MutableLiveData<SharingState> = mutable(SharingState.Loading)
    
    /**
     * Either source makes this true. For example, Editing state with the internal flag set yields
     * true.
     */
    val isLoading: LiveData<Boolean> = Transformations.map(combineLatest( state, isInternalLoading)) {(state, internalLoading) ->
        state is SharingState.Loading || internalLoading
    }
    
    init {
        // state stays Loading until this first load posts Addition or Editing.
        launch {
            loadFolderRecipients()
        }
    }
    
    private fun loadFolderRecipients() {
        // A null ewsNotebook throws NullPointerException here.
        val remoteNotebook = exchangeAccountRepository.ewsNotebook!!
        val exchangeServer = exchangeServerFactory.serverFor(remoteNotebook)
        val sharingService = sharingServiceFactory.serviceFor(exchangeServer)
        
        val folder = foldersRepository.getFolderById(folderId)
        val remoteFolder = sharingService.getFolderSharedByMe(folder)
        // A folder with no remote record gives an empty list, so no recipient passes the check
        // below.
        val localShareRecords = remoteFolder?.activeShareRecord ?: listOf()
        val permissions = exchangeServer.getFolderPermissions(folder)
    
        // consistency check
        val localHashed: List<EmailHash> = localShareRecords.map { it.emailHash }
        val remoteHashed = permissions
            .map { EmailHash.calculate(it.userEmail) }
    
        // Keeps only emails known both as a share record and as a server permission. For example,
        // records for A and B plus permissions for B and C leave only B.
        val commonHashes = localHashed.intersect(remoteHashed)
        val recipients = permissions.filter {commonHashes.contains(
            EmailHash.calculate(it.userEmail)
        )}.map { permission ->
            
            // consistency check
            val hash = EmailHash.calculate(permission.userEmail)
            // first cannot fail here, because the filter kept only permissions whose hash is in
            // localHashed.
            val record = localShareRecords.first { it.emailHash == hash }
            
            EmailIdentifiableSharedRecord(
                permission.userEmail,
                record
            )
        }
        
        // No recipients opens Addition, and any recipient opens Editing.
        state.postValue( if(recipients.isEmpty())
            SharingState.Addition(recipients) else SharingState.Editing(recipients))
    }
    
    fun saveAddedRecipients(newRecipients: List<EwsContact>) {
    
        launch {
            val currentState = state.kvalue
            // Calls made in any state other than Addition do nothing.
            if (currentState is SharingState.Addition) {
                
                val folder = foldersRepository.getFolderById(folderId)
                isInternalLoading.postValue(true)
    
                val allRecipients = mutableListOf<EmailIdentifiable>()
                // Existing recipients are included because applyPermissions writes the whole
                // permission set, not just the new entries.
                allRecipients.addAll(currentState.existingRecipients)
                allRecipients.addAll(newRecipients)
    
                // If applyPermissions fails, the state is left as it was and only the flag reset
                // below runs.
                if ( applyPermissions(allRecipients, newRecipients, listOf()))
                {
                    try {
                        syncManager.startSync(folder)
                        loadFolderRecipients()
                    } finally {
                        isInternalLoading.postValue(false)
                    }
                }
                isInternalLoading.postValue(false)
            }
        }
    }
    
    fun removeRecipientFromShare(person: EmailIdentifiable, recipientState: SharingEditFragment.RecipientState) {
        launch {
            val currentState = state.kvalue
            // Removal is only acted on in the Editing state.
            if (currentState is SharingState.Editing) {
                isInternalLoading.postValue(true)
                
                val addedRecipients=  listOf<EmailIdentifiable>()
                val removedPermissions = mutableListOf<EmailIdentifiable>()
                removedPermissions.add(person)
                
                // finds initial recipients which currentState aren't selected to delete
                val newRecipientState = currentState.existingRecipients.filter {
                    // Emails are compared case-insensitively, so "A@x" and "a@x" count as the same
                    // recipient.
                    it.userEmail.lowercase() != person.userEmail.lowercase() }
                if ( applyPermissions(newRecipientState, addedRecipients, removedPermissions)) {
    
                    val folder = foldersRepository.getFolderById(folderId)
                    folder?.let {
                        // Only when the last recipient is removed does this reach zero (for
                        // example 1 existing minus 1 removed), which marks the folder NONE before
                        // the sync.
                        if (currentState.existingRecipients.size - removedPermissions.size == 0) {
                            folder.sharedStatus = SharedStatus.NONE
                            foldersRepository.updateFolder(folder)
                        }
                        syncManager.startSync(folder)
                    }
    
                    try {
                        loadFolderRecipients()
                    } finally {
                        isInternalLoading.postValue(false)
                    }
                }
                isInternalLoading.postValue(false)
            }
        }
    }
    
    /**
     * Returns false when the server reports failure or throws ServerException. Other exceptions
     * propagate to the caller. If addedRecipients is non-empty it shares with their hashes;
     * otherwise it unshares using the hashes of removedPermissions.
     */
    private fun applyPermissions(
            allRecipients: List<EmailIdentifiable>,
            addedRecipients: List<EmailIdentifiable>,
            removedPermissions: List<EmailIdentifiable>
    ): Boolean {
        try {
            val remoteNotebook = exchangeAccountRepository.ewsNotebook!!
            val exchangeServer = exchangeServerFactory.serverFor(remoteNotebook)
            val sharingService = sharingServiceFactory.serviceFor(exchangeServer)
            val folder = foldersRepository.getFolderById(folderId)
    
            val success = exchangeServer.updateFolderPermissions(allRecipients, folder)
            if (success) {
                
                if (addedRecipients.isNotEmpty()) {
                    val emailHashArray = addedRecipients.map { EmailHash.calculate(it) }
                    sharingService.shareFolder(folder, emailHashArray)
                }
                else {
                    val emailHashArray = removedPermissions.map { EmailHash.calculate(it) }
                    sharingService.unshareFolder(folder, emailHashArray)
                }
                folder?.let {
                    // The shared status follows the full list: an empty list means NONE, anything
                    // else means BY_ME.
                    folder.sharedStatus = if (allRecipients.isEmpty()) SharedStatus.NONE else SharedStatus.BY_ME
                    foldersRepository.updateFolder(folder)
                }
            }
    
            return success
        }
        catch (e: ServerException) {
            return false
        }
    }
    
    /**
     * Switches from Editing to Addition while keeping the current recipients, so a later save
     * merges them with the new ones. In any other state this does nothing.
     */
    fun loadAddFragment() {
        val currentState = state.kvalue
        if (currentState is SharingState.Editing) {
            state.postValue( SharingState.Addition(currentState.existingRecipients))
        }
    }
}
