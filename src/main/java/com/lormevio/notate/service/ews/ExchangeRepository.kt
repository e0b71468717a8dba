package com.lormevio.notate.service.ews

import com.lormevio.notate.model.FlaggedEmail
import com.lormevio.notate.model.inline.EwsSpecificId

/** The flagged e-mails of the Exchange mailbox. */
interface ExchangeRepository {
    /** Sends the e-mail's flag (complete or not) and dates; the answer names the new version. */
    suspend fun updateFlaggedEmail(flaggedEmail: FlaggedEmail): EwsSpecificId

    suspend fun findFlaggedEmailsInToDoSearch(): List<IExchangeItem>

    suspend fun findAllFolders(): List<IExchangeFolder>

    suspend fun findFlaggedEmails(folderEwsId: String): List<IExchangeItem>

    suspend fun getFlaggedEmail(ewsSpecificId: EwsSpecificId): IExchangeFlaggedEmail
}
