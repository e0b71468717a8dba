/*
 * Lists the fixed note filters and draws them through a shared FilterHelper. Only the all-notes
 * and unfiled rows show the sync sign, and only while the Exchange notebook reports its
 * sticky-note folders as syncing. The sync check is a static method that the task filter list also
 * uses with the task folder class.
 */
package com.lormevio.notate.app.filemanager.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.notate.R;
import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter;
import com.lormevio.notate.db.SupportExchangeAccountRepository;
import com.lormevio.notate.model.ExchangeSyncStatus;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.UniId;

import java.util.ArrayList;
import java.util.List;

/** The fixed note lists (all, unfiled, favourites, recent, trash); the two the server fills show when it syncs. */
public class NotesFilterAdapter extends EditableSectionAdapter.Section<Filter> {

    private final SupportExchangeAccountRepository mExchangeAccountRepository;
    private final FilterHelper mHelper;

    public NotesFilterAdapter(Context context, SupportExchangeAccountRepository exchangeAccountRepository,
                              FilterHelper helper, List<Filter> items) {
        super(context, items);
        mExchangeAccountRepository = exchangeAccountRepository;
        mHelper = helper;
    }

    /**
     * Rows come in this fixed order, each with a string resource for its name. Their ids come from
     * their folder types.
     */
    public static List<Filter> getItems() {
        List<Filter> items = new ArrayList<>();
        items.add(new Filter(UniId.Companion.from(FolderType.NOTES_ALL), R.string.filemanager_all_notes));
        items.add(new Filter(UniId.Companion.from(FolderType.NOTES_UNFILED), R.string.unfiled));
        items.add(new Filter(UniId.Companion.from(FolderType.NOTES_FAVOURITES), R.string.filemanager_favorites));
        items.add(new Filter(UniId.Companion.from(FolderType.NOTES_RECENT), R.string.filemanager_recent));
        items.add(new Filter(UniId.Companion.from(FolderType.NOTES_TRASH), R.string.filemanager_trash));
        return items;
    }

    /** Whether the account's notes are syncing now. */
    static boolean isAccountSyncing(SupportExchangeAccountRepository repository, FolderClass folderClass) {
        // With no Exchange notebook nothing can be syncing, so the result is false.
        NBNotebook notebook = repository.getEWSNotebook();
        return notebook != null && notebook.getSyncStatus(folderClass) == ExchangeSyncStatus.SYNCING;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the filter's folder type, so it does not change with the row's
        // position.
        return getItem(position).folderId.getListId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Filter item = getItem(position);
        // The repository is read on every row bind for these two rows, so the sign follows the
        // current sync status each time the list redraws.
        boolean syncing = (item.folderId.is(FolderType.NOTES_ALL) || item.folderId.is(FolderType.NOTES_UNFILED))
                && isAccountSyncing(mExchangeAccountRepository, FolderClass.StickyNote);
        return mHelper.getView(convertView, parent, item, position, isEditState(), syncing);
    }
}
