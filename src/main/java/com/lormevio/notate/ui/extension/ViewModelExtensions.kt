package com.lormevio.notate.ui.extension

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance

/** The activity's ViewModel of type [VM], made by the container's ViewModelProvider.Factory. */
inline fun <reified VM : ViewModel, A> A.viewModel(): Lazy<VM> where A : FragmentActivity, A : KodeinAware =
    lazy { ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>()).get(VM::class.java) }
