package com.lormevio.notate.di

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valmelix.FPReflect
import org.kodein.di.DKodein
import org.kodein.di.Kodein
import org.kodein.di.TT
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

/** Binds the ViewModel [T] under [tag], the class's simple name that [KodeinViewModelFactory] asks for. */
inline fun <reified T : ViewModel> Kodein.Builder.bindViewModel(tag: Any): Kodein.Builder.TypeBinder<T> = bind<T>(tag)

/**
 * The container's ViewModelProvider.Factory: a ViewModel bound with [bindViewModel] is made by its
 * provider in the container that asked for the factory.
 */
class KodeinViewModelFactory(private val kodein: DKodein) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        kodein.Instance(TT(modelClass), FPReflect.getSimpleName(modelClass))
}

fun DKodein.createContextBinding(): Any = instance<Context>()
