/*
 * Abstract base fragment that gives subclasses an injected policy repository and a bottom-bar
 * controller built from it.
 */
package com.lormevio.notate.fragment

import androidx.fragment.app.Fragment

import com.lormevio.notate.controller.PhoneBottomBarControl
import com.lormevio.notate.repository.policy.IPolicyRepository

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

abstract class BottomBarPhoneFragmentKt: Fragment(), KodeinAware {
    override val kodein: Kodein by closestKodein()

    protected val policyRepository: IPolicyRepository by instance()
    /**
     * Built on first access, which is also when policyRepository is first looked up.
     */
    protected val phoneBottomControl: PhoneBottomBarControl by lazy { PhoneBottomBarControl(policyRepository) }
}
