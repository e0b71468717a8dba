/*
 * Keeps one sort order and shows it in a spinner of criteria and a direction button.
 * setSmartFolder and setFolder rebuild the criteria list for a folder, and setSort sets the order
 * from code; each of them ends in show, which fits the order to the current list and updates both
 * widgets. A user's pick goes through change, which stores the order, shows it and then tells the
 * listener.
 */
package com.lormevio.notate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormevio.notate.R;
import com.lormevio.notate.db.SupportSmartFoldersRepository;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.SortCriteria;
import com.lormevio.notate.model.SortDirection;
import com.lormevio.notate.model.SortOrder;
import com.lormevio.notate.model.UniId;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort control above a list: what the list is sorted by, and a button that turns the
 * direction. The listener hears the user's choices only, not a sort that the code sets.
 */
public class SortView extends LinearLayout {

    public interface OnChangeListener {
        void onChange(SortOrder sort);
    }

    private final Spinner mCriteria;
    private final TextView mDirection;
    /**
     * Criteria in spinner row order: row i of the adapter's labels names mChoices.get(i), so
     * setChoices fills both lists together.
     */
    private final List<SortCriteria> mChoices = new ArrayList<>();
    private SortOrder mSort = new SortOrder(SortCriteria.SORT_BY_CREATED_DATE, SortDirection.DESC);
    private OnChangeListener mListener;
    // The row that show() selected; the spinner reports it later, and that report is no choice.
    private int mShownPosition;

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_sort, this, true);
        mCriteria = findViewById(R.id.sort_criteria);
        mDirection = findViewById(R.id.sort_direction);
        mCriteria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The setSelection call in show reports its row to this listener; that row equals
                // mShownPosition and is dropped, so only a row other than the shown one becomes a
                // change, keeping the current direction.
                if (position != mShownPosition) {
                    change(new SortOrder(mChoices.get(position), mSort.getDirection()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Flips the direction: ASC becomes DESC, and any other value becomes ASC; the criterion
        // stays.
        mDirection.setOnClickListener(v -> change(new SortOrder(mSort.getCriteria(),
                mSort.getDirection() == SortDirection.ASC ? SortDirection.DESC : SortDirection.ASC)));
        setSmartFolder(FolderClass.StickyNote);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }

    /** Offers the criteria that items of [folderClass] have: tasks add the due date. */
    public void setSmartFolder(FolderClass folderClass) {
        setChoices(folderClass, false);
    }

    /** Offers the criteria of the list's items, and the custom order where the list keeps one. */
    public void setFolder(SupportSmartFoldersRepository smartFoldersRepository, UniId folderId) {
        // Without a smart folder id, or when the repository has no smart folder for it, the list
        // is treated as tasks, so the due date is offered.
        FolderClass folderClass = FolderClass.Task;
        if (folderId != null && folderId.isSmartFolder()) {
            NBSmartFolder smartFolder = smartFoldersRepository.getSmartFolderById(folderId.getLocalId());
            if (smartFolder != null) folderClass = smartFolder.getFolderClass();
        }
        setChoices(folderClass, folderId != null && folderId.isSupportCustomOrder());
    }

    private void setChoices(FolderClass folderClass, boolean customOrder) {
        mChoices.clear();
        List<String> labels = new ArrayList<>();
        mChoices.add(SortCriteria.SORT_BY_NAME);
        labels.add(getContext().getString(R.string.sort_by_name));
        mChoices.add(SortCriteria.SORT_BY_CREATED_DATE);
        labels.add(getContext().getString(R.string.sort_by_created_date));
        mChoices.add(SortCriteria.SORT_BY_MODIFIED_DATE);
        labels.add(getContext().getString(R.string.sort_by_modified_date));
        // Example: a sticky-note smart folder with custom order gets name, created, modified and
        // custom, four rows with custom at row 3.
        if (folderClass != FolderClass.StickyNote) {
            mChoices.add(SortCriteria.SORT_BY_DUE_DATE);
            labels.add(getContext().getString(R.string.sort_by_due_date));
        }
        if (customOrder) {
            mChoices.add(SortCriteria.SORT_CUSTOM);
            labels.add(getContext().getString(R.string.sort_custom));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCriteria.setAdapter(adapter);
        show();
    }

    public SortOrder getSort() {
        return mSort;
    }

    /**
     * Does not call the listener; show may still replace the criterion when the current list does
     * not offer it.
     */
    public void setSort(SortOrder sort) {
        mSort = sort;
        show();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // LinearLayout does not pass its enabled state to its children, so the spinner and the
        // button are set here.
        super.setEnabled(enabled);
        mCriteria.setEnabled(enabled);
        mDirection.setEnabled(enabled);
    }

    private void change(SortOrder sort) {
        mSort = sort;
        // show runs before the listener, so mShownPosition already matches the new row when the
        // spinner reports it.
        show();
        if (mListener != null) mListener.onChange(sort);
    }

    private void show() {
        // A criterion missing from the list gives index -1, clamped to row 0. For example, due
        // date after a switch to sticky notes falls back to name, and mSort is rewritten with it,
        // keeping the direction, without telling the listener. mChoices always holds at least
        // three rows, so row 0 exists.
        mShownPosition = Math.max(0, mChoices.indexOf(mSort.getCriteria()));
        if (mChoices.get(mShownPosition) != mSort.getCriteria()) {
            mSort = new SortOrder(mChoices.get(mShownPosition), mSort.getDirection());
        }
        mCriteria.setSelection(mShownPosition);
        mDirection.setText(mSort.getDirection() == SortDirection.ASC ? R.string.sort_ascending : R.string.sort_descending);
    }
}
