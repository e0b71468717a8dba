/*
 * Lists the fixed task filters and draws them through a shared FilterHelper. The flagged e-mails
 * row is added or removed by updateItems, which rebuilds the whole list only when that row's
 * presence changes. The flagged row's sync sign comes from the SynchronizationState set by
 * setSynchronizationState. The all-tasks and unfiled rows use the account's task sync status.
 */
package com.lormevio.notate.app.filemanager.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.notate.R;
import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter;
import com.lormevio.notate.db.SupportExchangeAccountRepository;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.SynchronizationState;
import com.lormevio.notate.model.UniId;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed task lists. The flagged e-mails row is there only while some flagged e-mail is not
 * completed, and shows when they sync.
 */
public class TasksFilterAdapter extends EditableSectionAdapter.Section<Filter> {

    /** Which rows the list has. */
    public enum ItemsShape { AllTasksAndFilters }

    private final FilterHelper mHelper;
    private final SupportExchangeAccountRepository mExchangeAccountRepository;
    /**
     * Starts false to match the list the constructor builds with getItems(false).
     */
    private boolean mFlaggedShown;
    /**
     * Used until setSynchronizationState supplies a new state.
     */
    private SynchronizationState mSynchronizationState = new SynchronizationState(false);

    public TasksFilterAdapter(FilterHelper helper, Context context, ItemsShape shape,
                              SupportExchangeAccountRepository exchangeAccountRepository) {
        super(context, new ArrayList<Filter>());
        mHelper = helper;
        mExchangeAccountRepository = exchangeAccountRepository;
        // The list starts without the flagged row until updateItems says otherwise.
        addAll(getItems(false));
    }

    private static List<Filter> getItems(boolean flagged) {
        List<Filter> items = new ArrayList<>();
        items.add(new Filter(UniId.Companion.from(FolderType.TASKS_ALL), R.string.filemanager_all_tasks));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_UNFILED), R.string.unfiled));
        // The flagged row goes third, after all tasks and unfiled, so later rows shift by one
        // position. For example, today moves from position 2 to 3. Their ids stay the same,
        // because ids come from folder types.
        if (flagged) {
            items.add(new Filter(UniId.Companion.from(FolderType.TASK_FLAGGED), R.string.flagged_items));
        }
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_TODAY), R.string.filemanager_today));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_TOMORROW), R.string.filemanager_tomorrow));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_THIS_WEEK), R.string.filemanager_this_week));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_UPCOMING_WEEK), R.string.filemanager_upcoming_week));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_RECENT), R.string.filemanager_recent));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_COMPLETED), R.string.filemanager_completed));
        items.add(new Filter(UniId.Companion.from(FolderType.TASK_TRASH), R.string.filemanager_trash));
        return items;
    }

    /** Shows the flagged e-mails row or takes it away. */
    public void updateItems(Boolean hasUncompletedFlaggedEmails) {
        // A null argument counts as false, so the flagged row is hidden.
        boolean show = Boolean.TRUE.equals(hasUncompletedFlaggedEmails);
        // No rebuild happens when the row's presence would not change, so repeated calls with the
        // same answer cost nothing.
        if (show == mFlaggedShown) {
            return;
        }
        mFlaggedShown = show;
        // Notifying is turned off while the list is cleared and refilled, and the list is told
        // once at the end, after both changes.
        setNotifyOnChange(false);
        clear();
        addAll(getItems(show));
        notifyDataSetChanged();
    }

    public void setSynchronizationState(SynchronizationState state) {
        mSynchronizationState = state;
        // Rows are redrawn so the flagged row's sign reflects the new state.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).folderId.getListId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Filter item = getItem(position);
        boolean syncing;
        // Only the flagged row takes its sync sign from the SynchronizationState. All tasks and
        // unfiled use the account's task sync status, and every other row gets no sign.
        if (item.folderId.is(FolderType.TASK_FLAGGED)) {
            syncing = mSynchronizationState.isFlaggedItemsSynchronizing();
        } else {
            syncing = (item.folderId.is(FolderType.TASKS_ALL) || item.folderId.is(FolderType.TASK_UNFILED))
                    && NotesFilterAdapter.isAccountSyncing(mExchangeAccountRepository, FolderClass.Task);
        }
        return mHelper.getView(convertView, parent, item, position, isEditState(), syncing);
    }
}
