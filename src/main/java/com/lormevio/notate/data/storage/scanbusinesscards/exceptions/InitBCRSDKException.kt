package com.lormevio.notate.data.storage.scanbusinesscards.exceptions

/** The card engine did not start (its licence was refused, or it is still starting). */
object InitBCRSDKException : Exception("The business-card engine is not initialised")
