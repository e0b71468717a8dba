/*
 * Shows the Exchange Web Services login screen by inflating a data-bound layout backed by a
 * LoginViewModel and handing its root view and saved state to an EwsController. The fragment
 * registers itself as the controller's callback while attached and clears it on detach. Its
 * ICallBack methods show a non-cancelable progress dialog with the orientation locked, close it
 * again, show connection errors and pass completion to a host activity that implements
 * SetupListener. The two dialog-button methods forward to the controller.
 */
package com.lormevio.notate.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.lormevio.notate.R
import com.lormevio.notate.app.dialog.ConnectionErrorDialog
import com.lormevio.notate.app.dialog.ProgressDialogFragment
import com.lormevio.notate.app.dialog.TwoBtnDialogListener
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.controller.EwsController
import com.lormevio.notate.databinding.EwsLoginBinding
import com.lormevio.notate.di.DiTag
import com.lormevio.notate.fragment.callback.ICallBack
import com.lormevio.notate.helpers.ScreenHelper
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.screen.login.LoginViewModel
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.ui.core.CoreFragment
import com.lormevio.notate.ui.extension.hideKeyboard
import com.lormevio.notate.ui.extension.showKeyboard

import kotlinx.coroutines.CoroutineDispatcher

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel
import org.kodein.di.generic.instance

class EwsFragment : CoreFragment(), KodeinAware, ICallBack, TwoBtnDialogListener {
    override val kodein by closestKodein()
    /**
     * Set by startSync and cleared by closeDialog; null when no progress dialog is shown.
     */
    private var currentDialog: ProgressDialogFragment? = null

    private val viewModel: LoginViewModel by viewModel()
    private val fmController: FMController by instance()
    private val syncManager: SyncManager by instance()
    private val userPreferenceRepository: IUserPreferencesRepository by instance()
    private val policyRepository: IPolicyRepository by instance()
    private val httpRepository: IHttpRepository by instance()
    private val fileSystemRepository: IFileSystemRepository by instance()
    protected val exchangeCoroutineDispatcher: CoroutineDispatcher by instance(tag = DiTag.ExchangeCoroutineDispatcher)

    /**
     * First touched in onAttach after super.onAttach, so context is non-null when the controller
     * is built.
     */
    private val ewsController by lazy {
        EwsController(
            context, fmController, syncManager, policyRepository, userPreferenceRepository,
            httpRepository, fileSystemRepository, exchangeCoroutineDispatcher
        )
    }

    /**
     * Null when there is no host activity or it does not implement SetupListener; completion is
     * then dropped.
     */
    private val setupListener: SetupListener?
        get() = if (activity is SetupListener) activity as SetupListener else null

    fun isEwsReady(): Boolean {
        return ewsController.isEwsReady()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent; the fragment manager attaches the returned root.
        val binding = DataBindingUtil.inflate<EwsLoginBinding>(inflater, R.layout.ews_login, null, false)
        binding.vm = viewModel
        // Lets LiveData expressions in the layout follow this fragment's lifecycle.
        binding.lifecycleOwner = this
        ewsController.initEwsSettings(binding.root, savedInstanceState)
        // Keeps this instance, and so the lazily built controller, across configuration changes.
        retainInstance = true
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The controller adds its state after the superclass has written the fragment's own.
        ewsController.saveInstanceState(outState)
    }

    /**
     * AndroidX's onAttach(Context) also calls this overload when hosted by an activity, so
     * setCallBack can run twice with the same fragment.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        ewsController.setCallBack(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ewsController.setCallBack(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the controller's reference so it holds no detached fragment.
        ewsController.setCallBack(null)
    }

    override fun startSync() {
        val progressDialogFragment = ProgressDialogFragment()
        progressDialogFragment.isCancelable = false
        // Requires an attached fragment because activity and fragmentManager are force-unwrapped.
        progressDialogFragment.setMessage(activity!!.getString(R.string.detecting_exchange_server))
        progressDialogFragment.show(fragmentManager!!, "progress")
        currentDialog = progressDialogFragment
        // Stays locked until closeDialog.
        ScreenHelper.lockScreenOrientation(activity!!)
    }

    override fun closeDialog() {
        if (currentDialog != null) {
            // Allowing state loss lets the dismiss go through even after state has been saved.
            currentDialog!!.dismissAllowingStateLoss()
            currentDialog = null
        }
        // Runs even when no dialog was open, so a repeated call is fine but still needs an
        // attached activity.
        ScreenHelper.unlockScreenOrientation(activity!!)
    }

    override fun hideKeyboard() {
        if (activity != null) {
            hideKeyboard(activity as Activity)
        }
    }

    override fun onError() {
        val connectionDialogFragment = ConnectionErrorDialog()
        fragmentManager!!.beginTransaction()
            .add(connectionDialogFragment, ConnectionErrorDialog::class.simpleName)
            .commitAllowingStateLoss()
    }

    override fun EwsSetupCompleted() {
        // Reads the getter once, so the check and the call use the same listener.
        val setupListener = setupListener
        setupListener?.onSetupCompleted()
    }

    override fun onNegativeClick() {
        // Negative button: the controller restores its settings.
        ewsController.restoreSettings()
    }

    override fun onPositiveClick() {
        // Positive button: the controller switches to URL editing and the keyboard is raised.
        ewsController.editUrl()
        if (activity != null) {
            showKeyboard(activity as Activity)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only when the view is first created.
        ewsController.checkKerberos()
    }


    interface SetupListener {
        fun onSetupCompleted()
    }
}
