/*
 * Exposes the app's lifecycle state as a Flow that callers collect.
 */
package com.lormevio.notate.repository.app_lifecycle

import com.lormevio.notate.model.AppLifecycleState
import kotlinx.coroutines.flow.Flow

interface IAppLifecycleRepository {
    fun getState(): Flow<AppLifecycleState>
}
