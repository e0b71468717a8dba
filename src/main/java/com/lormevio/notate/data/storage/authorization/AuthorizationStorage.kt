package com.lormevio.notate.data.storage.authorization

import com.lormevio.notate.model.AuthorizationState
import com.lormevio.notate.repository.authorizaton.IAuthorizationRepository
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The user's authorization under the MDM wrapper. The app's code runs only while the wrapper holds
 * the Secure Apps Manager's session key (the application and every activity are gated on it), so
 * the user is authorized from the start.
 */
class AuthorizationStorage : IAuthorizationRepository {

    private val stateChannel = ConflatedBroadcastChannel(AuthorizationState.Authorized)

    override val state: ReceiveChannel<AuthorizationState>
        get() = stateChannel.openSubscription()
}
