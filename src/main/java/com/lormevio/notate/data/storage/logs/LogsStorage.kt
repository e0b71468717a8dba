/*
 * Emails the app's log file together with device details. It builds the attachment path under the
 * external cache directory and takes the body from the device configuration repository's short
 * details. It then passes the email and a localized chooser title to the email repository, which
 * opens the app chooser.
 */
package com.lormevio.notate.data.storage.logs

import android.content.Context

import com.valmelix.transformer.wrapper.AppStorage
import com.valmelix.transformer.wrapper.FileRef
import com.lormevio.notate.R
import com.lormevio.notate.model.Email
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import com.lormevio.notate.repository.email.IEmailRepository
import com.lormevio.notate.repository.logs.ILogsRepository

import javax.inject.Inject

class LogsStorage @Inject constructor(
    private val context: Context,
    private val emailRepository: IEmailRepository,
    private val deviceConfigurationRepository: IDeviceConfigurationRepository
) : ILogsRepository {
    override fun sendLogsByEmail() {
        // The attachment is the file FileLogger writes: the external cache dir, then shared_logs,
        // then notate.log. Whether the file exists is not checked here.
        val sharedLogsFolder = FileRef(AppStorage.getExternalCacheDir(context), "shared_logs")
        val logsFile = FileRef(sharedLogsFolder, "notate.log")
        // The empty recipient is sent as a single empty address, so no address is filled in for
        // the user.
        val email = Email(to = "", subject = "Notate Android Logs", body = deviceConfigurationRepository.getShortDetails(), attachment = logsFile)
        val appChooserTitle: String = context.getString(R.string.choose_an_app)
        // A `NotFoundEmailClientException` thrown by `send` is not caught here and reaches the
        // caller.
        emailRepository.send(appChooserTitle, email)
    }
}
