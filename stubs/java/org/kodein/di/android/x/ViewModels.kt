// Stand-in for the viewModel() / activityViewModel() delegates that the app imports from Kodein's
// android-x module; the served 6.x artifacts do not have them. Written from their callers.
package org.kodein.di.android.x

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance

/** The fragment's own ViewModel, made by the container's ViewModelProvider.Factory. */
inline fun <reified VM : ViewModel, F> F.viewModel(): Lazy<VM> where F : Fragment, F : KodeinAware =
    lazy { ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>()).get(VM::class.java) }

/** The ViewModel of the fragment's activity, shared by its fragments. */
inline fun <reified VM : ViewModel, F> F.activityViewModel(): Lazy<VM> where F : Fragment, F : KodeinAware =
    lazy { ViewModelProviders.of(requireActivity(), direct.instance<ViewModelProvider.Factory>()).get(VM::class.java) }
