package com.lormevio.notate.util;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Selecting several rows of a ListView under an AppCompat action mode: a long press, or
 * startActionMode(), starts the mode; while it lasts a tap checks or unchecks a row instead of
 * opening it, and the mode's end clears the checks.
 */
public final class MultiSelectionUtil {

    private MultiSelectionUtil() {
    }

    /** The action mode's callbacks, and the news of each row checked or unchecked. */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    public static Controller attachMultiSelectionController(ListView listView, AppCompatActivity activity,
                                                            MultiChoiceModeListener listener) {
        return new Controller(listView, activity, listener);
    }

    public static class Controller implements ActionMode.Callback {
        private static final String STATE_CHECKED_IDS = "multiSelectionCheckedIds";

        private final ListView mListView;
        private final AppCompatActivity mActivity;
        private final MultiChoiceModeListener mListener;
        private final AdapterView.OnItemClickListener mOpenListener;
        private final int mChoiceMode;
        private ActionMode mActionMode;

        private Controller(ListView listView, AppCompatActivity activity, MultiChoiceModeListener listener) {
            mListView = listView;
            mActivity = activity;
            mListener = listener;
            mChoiceMode = listView.getChoiceMode();
            mOpenListener = listView.getOnItemClickListener();
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (mActionMode != null) {
                    // In the multiple choice mode the list has checked or unchecked the row itself.
                    mListener.onItemCheckedStateChanged(mActionMode, position, id, mListView.isItemChecked(position));
                } else if (mOpenListener != null) {
                    mOpenListener.onItemClick(parent, view, position, id);
                }
            });
            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                if (mActionMode != null) return false;
                startActionMode();
                mListView.setItemChecked(position, true);
                mListener.onItemCheckedStateChanged(mActionMode, position, id, true);
                return true;
            });
        }

        public void startActionMode() {
            if (mActionMode == null) {
                mActivity.startSupportActionMode(this);
            }
        }

        public ActionMode getActionMode() {
            return mActionMode;
        }

        public void finish() {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }

        /** The ids of the checked rows. */
        public List<Long> getChecked() {
            List<Long> checked = new ArrayList<>();
            for (long id : mListView.getCheckedItemIds()) {
                checked.add(id);
            }
            return checked;
        }

        /** Saves the selection while the mode lasts; returns whether there was one to save. */
        public boolean saveInstanceState(Bundle outState) {
            if (mActionMode == null) return false;
            outState.putLongArray(STATE_CHECKED_IDS, mListView.getCheckedItemIds());
            return true;
        }

        /** Starts the mode again with the saved rows checked, when the bundle holds a selection. */
        public void tryRestoreInstanceState(Bundle savedInstanceState) {
            long[] ids = savedInstanceState != null ? savedInstanceState.getLongArray(STATE_CHECKED_IDS) : null;
            if (ids == null) return;
            startActionMode();
            ListAdapter adapter = mListView.getAdapter();
            for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
                long id = adapter.getItemId(position);
                for (long checkedId : ids) {
                    if (checkedId == id) mListView.setItemChecked(position, true);
                }
            }
            mListener.onItemCheckedStateChanged(mActionMode, -1, -1, true);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionMode = mode;
            mListView.clearChoices();
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            return mListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mListener.onDestroyActionMode(mode);
            mActionMode = null;
            mListView.clearChoices();
            mListView.setChoiceMode(mChoiceMode);
            mListView.invalidateViews();
        }
    }
}
