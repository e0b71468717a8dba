package com.lormevio.notate.repository.authorizaton

import com.lormevio.notate.model.AuthorizationState
import kotlinx.coroutines.channels.ReceiveChannel

interface IAuthorizationRepository {
    /** A new subscription to the authorization state, the current state first. */
    val state: ReceiveChannel<AuthorizationState>
}
