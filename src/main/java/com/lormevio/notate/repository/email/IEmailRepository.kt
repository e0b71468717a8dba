package com.lormevio.notate.repository.email

import com.lormevio.notate.model.Email

interface IEmailRepository {
    /** Hands the mail to an e-mail app; throws [NotFoundEmailClientException] when there is none. */
    fun send(appChooserTitle: String, email: Email)
}

class NotFoundEmailClientException : Exception()
