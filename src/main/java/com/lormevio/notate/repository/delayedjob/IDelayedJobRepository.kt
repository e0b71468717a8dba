/*
 * Contract for deferring a callback: the caller gives constraints and a no-argument function.
 */
package com.lormevio.notate.repository.delayedjob

import com.lormevio.notate.model.DelayedConstraints

interface IDelayedJobRepository {
    /** Runs [delayedJob] once [delayedConstraints] hold. */
    fun enqueue(delayedConstraints: DelayedConstraints, delayedJob: () -> Unit)
}
