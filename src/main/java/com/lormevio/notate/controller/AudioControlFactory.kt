/*
 * Builds the editor's audio controller as an ActionModeAudioController, taking the file repository
 * from the application's Kodein container.
 */
package com.lormevio.notate.controller

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance

/**
 * Makes the editor's audio controller, with the app's files from its container.
 */
class AudioControlFactory {
    /**
     * The cast requires the application context to implement KodeinAware, otherwise it throws
     * ClassCastException.
     */
    fun getAudioControl(activity: Activity, fragmentManager: FragmentManager): AbstractAudioController =
            ActionModeAudioController(activity, fragmentManager,
                    (activity.applicationContext as KodeinAware).kodein.direct.instance<IFileSystemRepository>())
}
