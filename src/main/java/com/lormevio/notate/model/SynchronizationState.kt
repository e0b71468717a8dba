package com.lormevio.notate.model

/** What is being synchronised in the background, for the lists to show. */
data class SynchronizationState(val isFlaggedItemsSynchronizing: Boolean = false)
