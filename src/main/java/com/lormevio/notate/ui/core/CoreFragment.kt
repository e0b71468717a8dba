package com.lormevio.notate.ui.core

import androidx.fragment.app.Fragment

/** The base of the app's Kotlin fragments. */
abstract class CoreFragment : Fragment()
