/*
 * Holds jobs that must wait for a network connection and runs them when the system reports a
 * network as available. Construction registers a network callback with the connectivity manager.
 * `enqueue` appends each constraint and job pair to a shared list. Each `onAvailable` call walks
 * that list under the same lock and invokes every job whose constraint is `RequiredConnected`.
 */
package com.lormevio.notate.data.storage.delayedjob

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

import com.valmelix.locksmith.LockSmithWrapper
import com.lormevio.notate.model.DelayedConstraints
import com.lormevio.notate.repository.delayedjob.IDelayedJobRepository

class DelayedJobStorage(
    private val context: Context
) : IDelayedJobRepository {
    private fun getConnectivityManager(): ConnectivityManager = LockSmithWrapper.getSystemServiceWrapped(context, Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Both `enqueue` and the trigger lock on this list, because the network callback may run on a
     * different thread from the callers of `enqueue`.
     */
    private val jobsQueue: MutableList<Pair<DelayedConstraints, () -> Unit>> = mutableListOf()
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            triggerNetworkConnected()
        }
    }

    /**
     * Registration happens as soon as the object is built, so jobs enqueued later run on the next
     * network that becomes available.
     */
    init {
        subscribeToConnectivityManager()
    }

    override fun enqueue(delayedConstraints: DelayedConstraints, delayedJob: () -> Unit) {
        synchronized(jobsQueue) {
            jobsQueue.add(Pair(delayedConstraints, delayedJob))
        }
    }

    private fun subscribeToConnectivityManager() {
        val builder = NetworkRequest.Builder()
        getConnectivityManager().registerNetworkCallback(builder.build(), networkCallback)
    }

    private fun triggerNetworkConnected() {
        synchronized(jobsQueue) {
            // Entries are not removed after running, so a job runs again on every later
            // `onAvailable` call.
            for ((delayedConstraint, delayedJob) in jobsQueue) {
                when (delayedConstraint) {
                    DelayedConstraints.RequiredConnected -> delayedJob()
                }
            }
        }
    }
}
