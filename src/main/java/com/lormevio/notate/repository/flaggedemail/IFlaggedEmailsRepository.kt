package com.lormevio.notate.repository.flaggedemail

import com.lormevio.notate.model.FlaggedEmail
import com.lormevio.notate.model.inline.FlaggedEmailId
import kotlinx.coroutines.channels.ReceiveChannel

/** The flagged e-mails kept here; each change is announced on the event source. */
interface IFlaggedEmailsRepository {
    suspend fun findAll(): List<FlaggedEmail>

    suspend fun findByEwsId(ewsId: String): FlaggedEmail?

    /** Adds the e-mail, or replaces the one with its id. */
    suspend fun save(flaggedEmail: FlaggedEmail)

    suspend fun deleteById(id: FlaggedEmailId)

    /** A new subscription to the change events. */
    fun getEventSource(): ReceiveChannel<Unit>
}
