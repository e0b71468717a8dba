/*
 * Sends feedback from the settings list. sendFeedback asks the e-mail repository to send a message
 * with a fixed subject, the device's short details as body and no attachment. The choose_an_app
 * string is passed as the first argument.
 */
package com.lormevio.notate.fragment

import android.content.Context
import androidx.lifecycle.ViewModel
import com.lormevio.notate.R
import com.lormevio.notate.model.Email
import com.lormevio.notate.model.Policy
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import com.lormevio.notate.repository.email.IEmailRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.policy.supportGetPolicy

/** The settings list: feedback goes by e-mail to the support address that the MDM policies give. */
class SettingsViewModel(
    private val context: Context,
    private val emailRepository: IEmailRepository,
    private val policyRepository: IPolicyRepository,
    private val deviceConfigurationRepository: IDeviceConfigurationRepository
) : ViewModel() {

    fun sendFeedback() {
        // The address is the SupportEmail policy's value, read anew at each send, so a changed
        // policy applies to the next feedback.
        val to = supportGetPolicy(policyRepository, Policy.SupportEmail::class.java).value
        emailRepository.send(context.getString(R.string.choose_an_app),
            Email(to = to, subject = "Notate Android Feedback", body = deviceConfigurationRepository.getShortDetails(), attachment = null))
    }
}
