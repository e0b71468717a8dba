/*
 * Reads and updates the follow-up flags of e-mails in an Exchange mailbox over EWS, for the
 * notebook whose external user, password and URL form the credential. Each public method builds
 * one request from FlaggedItemRequests and sends it through the private call, which turns auth and
 * transport failures into the sync layer's Server exceptions. The response's class and code are
 * then mapped: "Success" yields ids or the item, and known error codes become not-found or
 * conflict exceptions. Item ids pass in and out as EwsSpecificId, whose change key lets an update
 * detect that the server copy has changed since it was read.
 */
package com.lormevio.notate.service.ews

import com.android.volley.VolleyError
import com.fenrobex.ews.AbstractEWS
import com.fenrobex.ews.EWSAuthFailure
import com.fenrobex.ews.requests.EWSRequest
import com.fenrobex.ews.requests.impl.EWSResponse
import com.fenrobex.ews.requests.impl.FindFolderResponse
import com.fenrobex.ews.requests.impl.GetItemResponse
import com.fenrobex.ews.requests.impl.Requests
import com.fenrobex.ews.requests.impl.adapters.EWSDateTimeTypeAdapter
import com.fenrobex.ews.requests.impl.support.EWSId
import com.fenrobex.ews.requests.impl.support.PropertyId
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.model.ExchangeCredential
import com.lormevio.notate.model.FlaggedEmail
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.inline.EwsSpecificId
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.service.sync.e.ServerAuthException
import com.lormevio.notate.service.sync.e.ServerConflictException
import com.lormevio.notate.service.sync.e.ServerException
import com.lormevio.notate.service.sync.e.ServerNetworkException
import com.lormevio.notate.service.sync.e.ServerNotFoundException
import kotlinx.coroutines.CoroutineDispatcher
import java.net.URL
import java.util.Date

/**
 * The Exchange account's mailbox as the flagged e-mails see it, over EWS.
 */
class ExchangeStorage(
    httpRepository: IHttpRepository,
    fileSystemRepository: IFileSystemRepository,
    notebook: NBNotebook,
    dispatcher: CoroutineDispatcher
) : AbstractEWS(httpRepository, fileSystemRepository,
        ExchangeCredential(ExchangeCredential.Credential(notebook.externalUser, notebook.externalPassword), URL(notebook.externalUrl)),
        dispatcher), ExchangeRepository {

    /**
     * Sends the request through the inherited makeRequest and unwraps the typed result. A response
     * that is not a success, or that has a null result, is reported as a network failure just like
     * a transport error.
     */
    private fun <T> call(request: EWSRequest, clazz: Class<T>): T {
        val response = try {
            makeRequest(request, clazz)
        } catch (e: EWSAuthFailure) {
            throw ServerAuthException()
        } catch (e: VolleyError) {
            throw ServerNetworkException()
        }
        return (if (response.isSuccess) response.result else null) ?: throw ServerNetworkException()
    }

    /**
     * The request walks every folder under the mailbox root, and the response's common folder list
     * is returned as it stands.
     */
    override suspend fun findAllFolders(): List<IExchangeFolder> =
            call(FlaggedItemRequests.FindFolder(), FindFolderResponse::class.java).commonFolderList

    /**
     * Shared by both find methods: flaggedOnly adds the flag-status restriction, and without it
     * every item of the folder is listed. A missing body or message counts as a network failure. A
     * missing root folder or item list gives an empty result, not an error.
     */
    private fun findItems(folder: Requests.FolderRef, flaggedOnly: Boolean): List<IExchangeItem> {
        val message = call(FlaggedItemRequests.FindItem(folder, flaggedOnly), FlaggedItemRequests.FindItemResponse::class.java)
                .body?.message ?: throw ServerNetworkException()
        if (message.responseClass != "Success") {
            throw if (message.responseCode == "ErrorFolderNotFound") ServerNotFoundException() else ServerException()
        }
        return message.rootFolder?.items.orEmpty().map { holder ->
            object : IExchangeItem {
                // Keeps both the id and the change key of each found item, so a later update can
                // be checked against this version.
                override val ewsSpecificId = EwsSpecificId.create(holder.itemId.f1_id, holder.itemId.f2_changeKey)
            }
        }
    }

    /**
     * The to-do search folder is searched without a restriction, so every item in it is returned.
     */
    override suspend fun findFlaggedEmailsInToDoSearch(): List<IExchangeItem> =
            findItems(Requests.FolderRef.distinguished("todosearch"), false)

    /**
     * The folder id is sent without a change key, and only items whose flag is set or complete
     * come back.
     */
    override suspend fun findFlaggedEmails(folderEwsId: String): List<IExchangeItem> =
            findItems(Requests.FolderRef.of(EWSId(folderEwsId, null)), true)

    override suspend fun getFlaggedEmail(ewsSpecificId: EwsSpecificId): IExchangeFlaggedEmail {
        // The change key is left out so the current version of the item is read, whatever version
        // the caller last saw.
        val item = call(FlaggedItemRequests.GetItem(EWSId(ewsSpecificId.id, null)), GetItemResponse::class.java)
        if (item.responseClass != "Success") {
            throw if (item.responseCode == "ErrorItemNotFound") ServerNotFoundException() else ServerException()
        }
        // The response itself is returned as the flagged e-mail, carrying the flag status and task
        // dates that GetItem asked for.
        return item
    }

    /** A completed e-mail gets the complete flag and its completion date; otherwise it stays flagged. */
    override suspend fun updateFlaggedEmail(flaggedEmail: FlaggedEmail): EwsSpecificId {
        // Only Completed gives the complete flag; every other status writes the flagged value.
        val completed = flaggedEmail.taskStatus == TaskStatus.Completed
        // The change key is sent so the server rejects the update when the item changed since it
        // was read.
        val request = FlaggedItemRequests.UpdateItem(EWSId(flaggedEmail.ewsSpecificId.id, flaggedEmail.ewsSpecificId.changeKey))
                .set(FlaggedItemRequests.flagStatusUri(), if (completed) FlaggedItemRequests.COMPLETE else FlaggedItemRequests.FLAGGED)
                .set(FlaggedItemRequests.taskDateUri(PropertyId.TaskCompleteDate),
                        if (completed) utc(flaggedEmail.flaggedEmailCompleteDate ?: Date()) else null)
                .set(FlaggedItemRequests.taskDateUri(PropertyId.TaskStartDate), flaggedEmail.flaggedEmailStartDate?.let(::utc))
                .set(FlaggedItemRequests.taskDateUri(PropertyId.TaskDueDate), flaggedEmail.flaggedEmailDueDate?.let(::utc))
        // A null value passed to set removes that property instead of writing it. Example: an open
        // e-mail with no due date sends FLAGGED and deletes the complete date and the due date. A
        // completed one with no complete date gets the current time.
        val message = call(request, EWSResponse::class.java).message ?: throw ServerNetworkException()
        when {
            message.responseClass == "Success" -> {
                // Success returns the item's id with its new change key, which the caller must use
                // for the next update.
                val id = message.items?.firstOrNull()?.itemId ?: throw ServerNetworkException()
                return EwsSpecificId.create(id.f1_id, id.f2_changeKey)
            }
            // The stale-change-key case, raised because UpdateItem never overwrites a newer server
            // copy.
            message.responseCode == "ErrorIrresolvableConflict" -> throw ServerConflictException()
            message.responseCode == "ErrorItemNotFound" -> throw ServerNotFoundException()
            else -> throw ServerException()
        }
    }

    /**
     * A new adapter is made for each date and formats it as the date-time string sent as the
     * SystemTime value.
     */
    private fun utc(date: Date): String = EWSDateTimeTypeAdapter().marshal(date)
}

/**
 * The mailbox of the Exchange account, or null when no account with a full set of credentials
 * is stored.
 */
fun SupportExchangeAccountRepository.determineExchangeStorage(
    httpRepository: IHttpRepository,
    fileSystemRepository: IFileSystemRepository,
    dispatcher: CoroutineDispatcher
): ExchangeStorage? {
    // Without a full credential set there is no mailbox. With one, the constructor's URL parse of
    // the notebook's address can still throw MalformedURLException.
    if (!verifyCredentialsSetExist()) return null
    return ExchangeStorage(httpRepository, fileSystemRepository, ewsNotebook, dispatcher)
}
