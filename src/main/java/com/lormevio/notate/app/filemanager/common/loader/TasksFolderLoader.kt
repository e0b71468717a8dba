package com.lormevio.notate.app.filemanager.common.loader

import android.content.Context
import com.lormevio.notate.model.FolderClass

/** The projects of the Exchange account, loaded in the background. */
class TasksFolderLoader(context: Context) : NotesFolderLoader(context, FolderClass.Task)
