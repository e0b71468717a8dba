/*
 * Finds a folder's display name on a background thread. getArgs puts the folder id in a Bundle,
 * init reads it out once, and loadInBackground chooses where the name comes from based on the
 * folder type. Server folders and smart folders are looked up in their repositories, and all other
 * types map to a string resource.
 */
package com.cyneren.framework.utils.loader

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.valmelix.FPIntent
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderType.*
import com.lormevio.notate.model.UniId

class NBNameLoader(
    private val exchangeAccountRepository: SupportExchangeAccountRepository,
    private val foldersRepository: SupportFoldersRepository,
    private val smartFoldersRepository: SupportSmartFoldersRepository,
    applicationContext: Context,
    args:Bundle,
) : GeneralLoader<String>(applicationContext) {
    private val COMPLEX_FOLDER_ID = "COMPLEX_FOLDER_ID"
    val mFolderID: UniId

    companion object {
        /**
         * This key has to match COMPLEX_FOLDER_ID, because init reads the id back with that
         * constant.
         */
        fun getArgs(folderId: UniId): Bundle {
            return bundleOf(
                "COMPLEX_FOLDER_ID" to folderId
            )
        }
    }

    init {
        // The class loader is set before reading so the Bundle can unparcel UniId. If the id is
        // missing, init throws NullPointerException.
        args.classLoader = UniId::class.java.classLoader
        mFolderID = (FPIntent.getParcelable(args, COMPLEX_FOLDER_ID) ?: throw NullPointerException()) as UniId
    }

    override fun loadInBackground(): String? {
        // A server folder gets a name only when the exchange account has a notebook for its local
        // id; otherwise the result is "". If the notebook exists but the folder row is missing,
        // the result is null.
        return if (mFolderID.`is`(SERVER_FOLDER)) {
            if (exchangeAccountRepository.getNotebookByFolderId(mFolderID.localId) != null) {
                foldersRepository.getFolderById(mFolderID.localId)?.name
            } else {
                ""
            }
        } else if (mFolderID.`is`(SMART_FOLDER)) {
            // A smart folder that is missing or has no name also gives "".
            smartFoldersRepository.getSmartFolderById(mFolderID.localId)?.name ?: ""
        } else {
            context.getString(mFolderID.specialName())
        }
    }

    /**
     * Note and task types that share a label use the same resource, e.g. NOTES_TRASH and
     * TASK_TRASH both map to filemanager_trash. Types not listed map to R.string.empty.
     */
    private fun UniId.specialName(): Int = when (this.folderType) {
        NOTES_ALL -> R.string.filemanager_all_notes
        NOTES_UNFILED -> R.string.unfiled
        NOTES_FAVOURITES -> R.string.filemanager_favorites
        NOTES_RECENT -> R.string.filemanager_recent
        NOTES_TRASH -> R.string.filemanager_trash
        TASKS_ALL -> R.string.filemanager_all_tasks
        TASK_UNFILED -> R.string.unfiled
        TASK_FLAGGED -> R.string.flagged_items
        TASK_THIS_WEEK -> R.string.filemanager_this_week
        TASK_RECENT -> R.string.filemanager_recent
        TASK_TODAY -> R.string.filemanager_today
        TASK_TOMORROW -> R.string.filemanager_tomorrow
        TASK_UPCOMING_WEEK -> R.string.filemanager_upcoming_week
        TASK_COMPLETED -> R.string.filemanager_completed
        TASK_TRASH -> R.string.filemanager_trash
        else -> R.string.empty
    }

}
