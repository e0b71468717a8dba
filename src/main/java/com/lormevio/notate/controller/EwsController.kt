/*
 * Drives the Exchange login form. initEwsSettings binds the four fields and fills them from the
 * saved state or the account's notebook. login checks the required fields, writes the typed values
 * onto a notebook and runs a server check on the Exchange dispatcher. On success it saves the
 * notebook, records the authentication mode and starts a sync; on failure it reloads the stored
 * notebook. The dialog callbacks are then posted back to the main thread. The notebook field is
 * shared by all these steps, and initEwsSettings must run before any method that touches the
 * fields.
 */
package com.lormevio.notate.controller

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.fragment.callback.ICallBack
import com.lormevio.notate.model.AuthenticationMode
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.policy.supportGetPolicy
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.service.ews.ExchangeServer
import com.lormevio.notate.sync.SyncManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The Exchange login page's work: the typed server address and credentials are checked against
 * the server (its notes folder is asked for); when it answers, they become the account's notebook
 * and its sync starts.
 */
class EwsController(
    private val context: Context?,
    private val fmController: FMController,
    private val syncManager: SyncManager,
    private val policyRepository: IPolicyRepository,
    private val userPreferences: IUserPreferencesRepository,
    private val httpRepository: IHttpRepository,
    private val fileSystemRepository: IFileSystemRepository,
    private val exchangeCoroutineDispatcher: CoroutineDispatcher
) {
    /**
     * While no callback is set, every call made through it is skipped.
     */
    private var callBack: ICallBack? = null
    private var notebook: NBNotebook? = null
    /**
     * lateinit: saveInstanceState, restoreSettings, editUrl, checkKerberos and login throw
     * UninitializedPropertyAccessException until initEwsSettings has run.
     */
    private lateinit var url: EditText
    private lateinit var email: EditText
    private lateinit var username: EditText
    private lateinit var password: EditText
    /**
     * Brings the result of the background check back to the main thread, where the callbacks touch
     * the UI.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Ready means a stored Exchange notebook exists.
     */
    fun isEwsReady(): Boolean = fmController.getCurrentEWSNotebook() != null

    fun setCallBack(callBack: ICallBack?) {
        this.callBack = callBack
    }

    fun setNotebook(notebook: NBNotebook?) {
        this.notebook = notebook
    }

    fun initEwsSettings(view: View, savedInstanceState: Bundle?) {
        url = view.findViewById(R.id.et_ews_url)
        email = view.findViewById(R.id.et_ews_email)
        username = view.findViewById(R.id.et_ews_username)
        password = view.findViewById(R.id.et_ews_password)
        // A notebook given by setNotebook takes precedence. Otherwise the stored one is used,
        // which is null before the first login.
        if (notebook == null) notebook = fmController.getCurrentEWSNotebook()
        // After recreation the typed text comes from the bundle and is not overwritten by the
        // stored account.
        if (savedInstanceState != null) {
            url.setText(savedInstanceState.getString(KEY_URL))
            email.setText(savedInstanceState.getString(KEY_EMAIL))
            username.setText(savedInstanceState.getString(KEY_USERNAME))
        } else {
            restoreSettings()
        }
        view.findViewById<View>(R.id.btn_ews_login).setOnClickListener { login() }
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putString(KEY_URL, url.text.toString())
        outState.putString(KEY_EMAIL, email.text.toString())
        outState.putString(KEY_USERNAME, username.text.toString())
    }

    /** Back to the account's stored settings, or to empty fields before there is an account. */
    fun restoreSettings() {
        url.setText(notebook?.externalUrl)
        email.setText(notebook?.externalEmail)
        username.setText(notebook?.externalUser)
        password.setText(notebook?.externalPassword)
    }

    fun editUrl() {
        url.requestFocus()
        url.selectAll()
    }

    /** Under the Kerberos policy no password is asked for. */
    fun checkKerberos() {
        password.visibility = if (kerberos()) View.GONE else View.VISIBLE
    }

    private fun kerberos() = supportGetPolicy(policyRepository, Policy.Kerberos::class.java).isEnabled()

    private fun login() {
        // The username is never required; when blank, the email takes its place below.
        val required = if (kerberos()) listOf(url, email) else listOf(url, email, password)
        // Only the first blank field, in the order url, email, password, gets the error.
        // Whitespace-only text counts as blank.
        val empty = required.firstOrNull { it.text.toString().trim().isEmpty() }
        if (empty != null) {
            empty.error = empty.context.getString(R.string.ews_field_required)
            empty.requestFocus()
            return
        }
        val typedUser = username.text.toString().trim()
        // An existing notebook is changed in place. A first login gets a new notebook with id 0
        // and the trimmed email.
        val account = (notebook ?: NBNotebook(0L, email.text.toString().trim())).apply {
            type = NotebookType.EWS
            externalUrl = url.text.toString().trim()
            externalEmail = email.text.toString().trim()
            externalUser = if (typedUser.isEmpty()) externalEmail else typedUser
            // Unlike the other fields, the password is not trimmed.
            externalPassword = password.text.toString()
        }
        callBack?.hideKeyboard()
        // Progress starts before the check. The dialog is closed in the posted block on both
        // outcomes.
        callBack?.startSync()
        CoroutineScope(exchangeCoroutineDispatcher).launch {
            val answered = try {
                // Fetching the StickyNote root folder is the test. Its result is not used, and any
                // exception counts as no answer.
                ExchangeServer.fromNotebook(context, null, null, null, null, httpRepository, fileSystemRepository,
                    null, policyRepository, account, exchangeCoroutineDispatcher).getRootFolder(FolderClass.StickyNote)
                true
            } catch (e: Exception) {
                Timber.w(e, "Exchange server check failed")
                false
            }
            if (answered) {
                // The mode follows the same blank-username test as externalUser above.
                userPreferences.authenticationMode = if (typedUser.isEmpty()) AuthenticationMode.ByEmail else AuthenticationMode.ByUsername
                // The notebook returned by saveEWSNotebook replaces the field, and its id is the
                // one synced.
                notebook = fmController.saveEWSNotebook(account)
                syncManager.startServerSync(notebook!!.id)
            } else {
                // The typed settings were set on the notebook above; the stored ones come back.
                notebook = fmController.getCurrentEWSNotebook()
            }
            mainHandler.post {
                // The dialog is closed before the success or error callback runs.
                callBack?.closeDialog()
                if (answered) callBack?.EwsSetupCompleted() else callBack?.onError()
            }
        }
    }

    private companion object {
        /**
         * Bundle keys shared by saveInstanceState and initEwsSettings.
         */
        const val KEY_URL = "ews_url"
        const val KEY_EMAIL = "ews_email"
        const val KEY_USERNAME = "ews_username"
    }
}
