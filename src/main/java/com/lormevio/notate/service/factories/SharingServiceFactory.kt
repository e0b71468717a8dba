/*
 * Makes a new LegacyCloudSharingService on each call, combining the context and repositories fixed
 * at construction with the server passed in. Nothing is cached, so two calls for the same server
 * return two separate services.
 */
package com.lormevio.notate.service.factories

import android.content.Context
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.repository.http.IHttpRepository
import com.lormevio.notate.service.sharing.ISharingService
import com.lormevio.notate.service.sharing.LegacyCloudSharingService
import com.lormevio.notate.service.sync.i.IServer

/** Folder sharing through the cloud sharing service, for the account of the given server. */
class SharingServiceFactory(
        private val context: Context,
        private val foldersRepository: SupportFoldersRepository,
        private val httpRepository: IHttpRepository
) : ISharingServiceFactory {

    override fun serviceFor(server: IServer): ISharingService =
            LegacyCloudSharingService(context, foldersRepository, httpRepository, server)
}
