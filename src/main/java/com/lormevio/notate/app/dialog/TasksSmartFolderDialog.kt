/*
 * Gives the notes' smart-folder dialog the task folder class and the task filters. Each filter is
 * an Option that pairs a label with a reader and a writer of one flag on the smart folder. The
 * inherited dialog shows these options and stores the smart folder.
 */
package com.lormevio.notate.app.dialog

import com.lormevio.notate.R
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBSmartFolder

/** Makes a smart project, or edits one: as a smart notebook, with the tasks' filters. */
class TasksSmartFolderDialog() : NotesSmartFolderDialog() {

    /**
     * Replaces the notes' folder class, so the smart folder made here lists tasks.
     */
    override val folderClass = FolderClass.Task

    /**
     * There are nine filters. Each lambda pair reads a flag from an NBSmartFolder and writes it
     * back unchanged in meaning, so a new filter needs only one more Option with a matching getter
     * and setter.
     */
    override val options = listOf(
            Option(R.string.smart_filter_completed, { it.isFilterCompleted }, { f, on -> f.isFilterCompleted = on }),
            Option(R.string.smart_filter_incomplete, { it.isFilterIncompleted }, { f, on -> f.isFilterIncompleted = on }),
            Option(R.string.smart_filter_high_priority, { it.isFilterHighPriority }, { f, on -> f.isFilterHighPriority = on }),
            Option(R.string.smart_filter_normal_priority, { it.isFilterNormalPriority }, { f, on -> f.isFilterNormalPriority = on }),
            Option(R.string.smart_filter_low_priority, { it.isFilterLowPriority }, { f, on -> f.isFilterLowPriority = on }),
            Option(R.string.smart_filter_with_reminder, { it.isFilterWithReminder }, { f, on -> f.isFilterWithReminder = on }),
            Option(R.string.smart_filter_without_reminder, { it.isFilterWithoutReminder }, { f, on -> f.isFilterWithoutReminder = on }),
            Option(R.string.smart_filter_shared_by_me, { it.isFilterSharedByMe }, { f, on -> f.isFilterSharedByMe = on }),
            Option(R.string.smart_filter_shared_with_me, { it.isFilterSharedWithMe }, { f, on -> f.isFilterSharedWithMe = on }))

    /**
     * putArguments is inherited; it stores the values so they survive the fragment being
     * recreated.
     */
    constructor(notebookId: Long, title: Int, smartFolder: NBSmartFolder?) : this() {
        putArguments(notebookId, title, smartFolder)
    }
}
