package com.lormevio.notate

import android.app.Application

/**
 * The base of the app's Application: the plain platform Application under the MDM wrapper's start
 * chain (core.CoreApplication), which gates the app's own start on the Secure Apps Manager.
 */
abstract class MdmApplication : Application()
