/*
 * Sends an email by passing an `ACTION_SEND` intent through a system app chooser. The recipient,
 * subject and body go in as extras. An optional attachment file is turned into a content URI
 * through the file provider for the injected authority, and read permission on that URI is
 * granted. If no activity can handle the intent, the error is rethrown as
 * `NotFoundEmailClientException`.
 */
package com.lormevio.notate.data.storage.email

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FPFileProvider

import com.valmelix.FPIntent
import com.valmelix.locksmith.LockSmithWrapper
import com.lormevio.notate.model.Email
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.repository.email.IEmailRepository
import com.lormevio.notate.repository.email.NotFoundEmailClientException

class AndroidEmailStorage(
    private val context: Context,
    private val authority: Authority
) : IEmailRepository {
    override fun send(appChooserTitle: String, email: Email) {
        val intent: Intent = FPIntent(Intent.ACTION_SEND)
        // The `message/rfc822` MIME type makes the chooser offer apps that declare they handle
        // email messages.
        intent.type = "message/rfc822"
        // `EXTRA_EMAIL` expects an array of addresses, so the single recipient is wrapped in a
        // one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email.to))
        intent.putExtra(Intent.EXTRA_SUBJECT, email.subject)
        intent.putExtra(Intent.EXTRA_TEXT, email.body)
        email.attachment?.let { attachment ->
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val uri: Uri = FPFileProvider.getUriForFile(context, authority.value, attachment)
            FPIntent.putExtra(intent, Intent.EXTRA_STREAM, uri)
        }
        try {
            val chooserIntent: Intent = FPIntent.createChooser(intent, appChooserTitle)
            // `NEW_TASK` is required because the context may not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            LockSmithWrapper.startActivityResolved(context, chooserIntent)
        } catch (exception: ActivityNotFoundException) {
            throw NotFoundEmailClientException()
        }
    }
}
