/*
 * Produces a SharingViewModel on demand, building it with the ViewModel factory bound in the
 * fragment's Kodein container and scoping it to the host activity.
 */
package com.lormevio.notate.sharing

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.direct

class SharingViewModelLookup(private val fragment: Fragment) : () -> SharingViewModel {
    override fun invoke(): SharingViewModel {
        // Fails with a null-pointer exception if the fragment has no activity yet.
        val activity = fragment.activity!!
        val viewModelFactory =
            (fragment as KodeinAware).direct.dkodein
                .Instance(TT(object : TypeReference<ViewModelProvider.Factory>() {}), null)
        return ViewModelProviders.of(activity, viewModelFactory)
            .get(SharingViewModel::class.java)
    }
}
