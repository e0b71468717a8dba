/*
 * Loads tasks off the main thread as a Cursor, using a folder, sort order and search text taken
 * from an optional Bundle, and queries the tasks repository each time the loader runs.
 */
package com.lormevio.notate.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;

import com.valmelix.FPIntent;
import com.lormevio.notate.db.SupportTasksRepository;

public class TasksCursorLoader extends CursorLoader {

	private final SupportTasksRepository mTasksRepository;
	private String mFilterText;
	/**
	 * Natural order is kept only when no bundle is passed; with a bundle this field takes whatever
	 * is stored under SORT_ARG.
	 */
	private SortOrder mSortOrder = SortOrder.Companion.getNatural();
	private UniId mFolderId;
	
	public TasksCursorLoader(Context context, SupportTasksRepository tasksRepository, Bundle bundle) {
		super(context);
		mTasksRepository = tasksRepository;
		
		if (bundle != null) {
			mFilterText = bundle.getString("FILTER_TEXT");
			mSortOrder = (SortOrder) FPIntent.getParcelable(bundle, "SORT_ARG");
			mFolderId = (UniId) FPIntent.getParcelable(bundle, "COMPLEX_FOLDER_ID");
		}
		
	}
	
	@Override
	public Cursor loadInBackground() {
		// An empty search string becomes null, so the repository gets no text filter and not a
		// filter that matches "".
		String filterText = mFilterText != null && mFilterText.length() > 0 ? mFilterText : null;
		Cursor res = mTasksRepository.getTasks(mFolderId, mSortOrder, filterText, false);
		
		return res;
	}
	
}
