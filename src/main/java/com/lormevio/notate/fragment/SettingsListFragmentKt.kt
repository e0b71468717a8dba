/*
 * Base for the settings list screen; it lazily resolves its SettingsViewModel and the policy
 * repository from the nearest Kodein container, so subclasses read them only once attached.
 */
package com.lormevio.notate.fragment

import androidx.fragment.app.Fragment
import com.lormevio.notate.repository.policy.IPolicyRepository
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.android.x.viewModel
import org.kodein.di.generic.instance

/** The settings list's container objects: its ViewModel and the policies. */
abstract class SettingsListFragmentKt : Fragment(), KodeinAware {

    override val kodein by closestKodein()

    val viewModel: SettingsViewModel by viewModel()

    val policyRepository: IPolicyRepository by instance()
}
