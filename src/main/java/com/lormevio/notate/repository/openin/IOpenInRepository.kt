package com.lormevio.notate.repository.openin

import com.valmelix.transformer.wrapper.FileRef
import com.lormevio.notate.model.OpenInApp
import com.lormevio.notate.model.OpenInChannel
import com.lormevio.notate.model.OpenInMode
import com.lormevio.notate.model.inline.NoteId

/** A channel that offers other apps to open notes or files in, and opens them there. */
interface IOpenInRepository {
    val channel: OpenInChannel

    /** The apps that can take the notes [noteIds], exported as one PDF, one zip or several files. */
    suspend fun getAvailableApps(noteIds: List<NoteId>): List<OpenInApp>

    suspend fun getAvailableApps(openInMode: OpenInMode): List<OpenInApp>

    /** Exports the notes and hands them to [app]. */
    suspend fun openIn(noteIds: List<NoteId>, app: OpenInApp)

    /** Hands the file [fileRef] to [app] with the subject [subject]. */
    suspend fun openIn(fileRef: FileRef, subject: String, mode: OpenInMode, app: OpenInApp)
}
