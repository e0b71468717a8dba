/*
 * Loads, off the main thread, the folders of one class (sticky notes unless another is given) that
 * belong to the Exchange account's notebook. Both repositories come from the nearest Kodein
 * container of the context, and the result is an empty list while the account has no notebook.
 */
package com.lormevio.notate.app.filemanager.common.loader

import android.content.Context
import com.cyneren.framework.utils.loader.GeneralLoader
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/** The notebooks of the Exchange account (none before it is set up), loaded in the background. */
open class NotesFolderLoader @JvmOverloads constructor(context: Context, private val folderClass: FolderClass = FolderClass.StickyNote)
    : GeneralLoader<List<NBFolder>>(context), KodeinAware {

    /**
     * The container is looked up lazily, on first use, from the context passed to the constructor.
     */
    override val kodein by closestKodein(context)
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val foldersRepository: SupportFoldersRepository by instance()

    override fun loadInBackground(): List<NBFolder> {
        // A null notebook means the account is not set up yet, so there is nothing to query.
        val notebook = exchangeAccountRepository.ewsNotebook ?: return emptyList()
        return foldersRepository.getFolders(notebook.id, folderClass)
    }
}
