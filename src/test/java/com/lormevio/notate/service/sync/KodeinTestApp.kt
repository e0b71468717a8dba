package com.lormevio.notate.service.sync

import android.app.Application
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware

/** Test helper: an Application whose container the test sets, for components that ask it for their repositories. */
class KodeinTestApp : Application(), KodeinAware {
    override lateinit var kodein: Kodein
}
