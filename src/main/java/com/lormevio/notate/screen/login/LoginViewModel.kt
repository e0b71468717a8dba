/*
 * Fills four LiveData fields with default Exchange login values from policies, in one coroutine
 * launched at construction; observers see nothing until the policies arrive.
 */
package com.lormevio.notate.screen.login

import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.ui.core.CoroutineScopedViewModel
import com.lormevio.notate.ui.extension.mutable
import kotlinx.coroutines.launch

/** The Exchange login page's defaults: the server address and credentials that the MDM policies give. */
class LoginViewModel(private val policyRepository: IPolicyRepository) : CoroutineScopedViewModel() {

    val defaultUrl = mutable<String>()
    val defaultEmail = mutable<String>()
    val defaultUsername = mutable<String>()
    val defaultPassword = mutable<String>()

    init {
        // The reads run one after another; getPolicy suspends until the first policy set arrives,
        // and postValue is used because the coroutine may run off the main thread.
        launch {
            defaultUrl.postValue(policyRepository.getPolicy(Policy.DefaultExchangeUrl::class.java).value)
            defaultEmail.postValue(policyRepository.getPolicy(Policy.DefaultExchangeEmail::class.java).value)
            defaultUsername.postValue(policyRepository.getPolicy(Policy.DefaultUsername::class.java).value)
            defaultPassword.postValue(policyRepository.getPolicy(Policy.DefaultPassword::class.java).value)
        }
    }
}
