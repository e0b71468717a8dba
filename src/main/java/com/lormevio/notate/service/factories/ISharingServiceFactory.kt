package com.lormevio.notate.service.factories

import com.lormevio.notate.service.sharing.ISharingService
import com.lormevio.notate.service.sync.i.IServer

/** The sharing service that goes with an account's server. */
interface ISharingServiceFactory {
    fun serviceFor(server: IServer): ISharingService
}
