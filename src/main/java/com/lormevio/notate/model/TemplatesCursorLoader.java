package com.lormevio.notate.model;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.lormevio.notate.db.SupportNotesRepository;

/**
 * Loads the notes that a template can be taken from. The notes store keeps no template mark, so
 * these are all notes out of the trash, in the natural order.
 */
public class TemplatesCursorLoader extends CursorLoader {

	private final SupportNotesRepository mNotesRepository;

	public TemplatesCursorLoader(Context context, SupportNotesRepository notesRepository) {
		super(context);
		mNotesRepository = notesRepository;
	}

	@Override
	public Cursor loadInBackground() {
		return mNotesRepository.getNotes(null, SortOrder.Companion.getNatural(), null, false);
	}

}
