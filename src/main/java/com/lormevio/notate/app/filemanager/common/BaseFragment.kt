/*
 * Base for the folder screens' fragments. The repositories and helpers are fetched from the
 * closest DI container only when first used. Dialogs go to the parent's fragment manager, next to
 * the fragment itself. The fragment also acts as the screen's LeView, showing errors as alerts,
 * and offers a way to hide the soft keyboard.
 */
package com.lormevio.notate.app.filemanager.common

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.cyneren.framework.utils.UIMessage
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.presentation.base.LeView
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.util.IntentUtil
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance
import org.kodein.di.android.x.viewModel as kodeinViewModel

/**
 * The folder screens' fragments: they take their objects from the container and show their
 * dialogs beside themselves, so that a dialog may name the fragment as its target.
 */
abstract class BaseFragment : Fragment(), KodeinAware, LeView {

    /**
     * Every `by instance()` below resolves through this container when first read, so it must not
     * be read before the fragment is attached.
     */
    override val kodein by closestKodein()

    val syncManager: SyncManager by instance()
    val deviceConfigurationRepository: IDeviceConfigurationRepository by instance()
    val licenseRepository: ILicenseRepository by instance()
    val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    val smartFoldersRepository: SupportSmartFoldersRepository by instance()
    val policyRepository: IPolicyRepository by instance()
    val foldersRepository: SupportFoldersRepository by instance()
    val userPreferenceRepository: IUserPreferencesRepository by instance()
    val intentUtil: IntentUtil by instance()
    /**
     * Made without a host activity, so this controller's createNote, putBackNote and
     * applyCustomOrder return without doing anything. The methods that take a fragment still work.
     */
    val fmController by lazy { FMController(exchangeAccountRepository, foldersRepository, smartFoldersRepository) }

    /** The fragment's ViewModel, made by the container's factory. */
    protected inline fun <reified VM : ViewModel> viewModel(): Lazy<VM> = kodeinViewModel()

    /**
     * Throws when the fragment is not attached.
     */
    fun context(): Context = requireContext()

    /**
     * Using the parent's manager puts the dialog next to this fragment rather than inside it. The
     * tag is the dialog's class name, so dialogs of one class share a tag.
     */
    fun showDialog(dialog: DialogFragment) {
        dialog.show(parentFragmentManager, dialog.javaClass.simpleName)
    }

    /** The folder lists show no loading sign of their own. */
    override fun hideLoading() {}

    /**
     * The alert needs an attached fragment.
     */
    override fun showError(message: String) = UIMessage.alert(requireContext(), message)

    /**
     * Before the view exists, or after it is gone, there is no window to take the keyboard from,
     * so nothing happens.
     */
    fun hideKeyboard() {
        val view = view ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
