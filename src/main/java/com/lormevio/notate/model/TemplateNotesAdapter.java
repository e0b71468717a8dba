/*
 * Lists template notes as rows that each show a preview image and a title, and also serves as the
 * LoaderManager callback that feeds those rows. onCreateLoader builds a templates loader from the
 * notes repository, and onLoadFinished hands its cursor to the adapter, so the list fills only
 * after a loader has been started with this adapter as its callbacks. Preview images load through
 * the process-wide ImageLoader singleton, which this adapter configures with a downloader backed
 * by the file-system repository.
 */
package com.lormevio.notate.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.valmelix.locksmith.LockSmithWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lormevio.notate.R;
import com.lormevio.notate.db.SupportNotesRepository;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.service.NotateImageDownloader;
import com.lormevio.notate.util.DbUtil;

public class TemplateNotesAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private final LayoutInflater mLayoutInflater;
	private final SupportNotesRepository mNotesRepository;
	private ImageLoader mImageLoader;
	private final Context mContext;
	private final IFileSystemRepository mFileSystemRepository;
	
	public TemplateNotesAdapter(Context context, SupportNotesRepository notesRepository, IFileSystemRepository fileSystemRepository) {
		// Starts with no cursor and no flags; rows appear only once onLoadFinished swaps in data.
		super(context, null, 0);

		mLayoutInflater = (LayoutInflater)LockSmithWrapper.getSystemServiceHooked(context, Context.LAYOUT_INFLATER_SERVICE);
		mNotesRepository = notesRepository;
		mFileSystemRepository = fileSystemRepository;
		
		// Must run after mFileSystemRepository is assigned, because the image downloader built
		// inside it receives that field.
		initImageLoader(context);
		mContext = context;
	}
	
	
	/**
	 * Sets up the shared ImageLoader singleton with a 500 ms fade-in and a downloader that
	 * resolves preview paths through the file-system repository, so every user of the singleton
	 * sees this configuration.
	 */
	private void initImageLoader(Context appContext) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(500))
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.imageDownloader(new NotateImageDownloader(appContext, mFileSystemRepository))
				.defaultDisplayImageOptions(defaultOptions).build();

		ImageLoader.getInstance().init(config);
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflates with no parent, so the root layout parameters of the template item layout are
		// not applied.
		View row = mLayoutInflater.inflate(R.layout.template_item, null);

		return row;
	}
	
	@Override
	 public void bindView(View row, Context context, Cursor cursor) {

		// The preview path goes to the image loader, which fetches it in the background and fades
		// it into the row's ImageView.
		String rPreview = DbUtil.getString(cursor, "notepreview_path");
		 ImageView previewImage = (ImageView)row.findViewById(R.id.iv_note_preview);
		 mImageLoader.displayImage(rPreview, previewImage);
		 
		 TextView tvTitle = (TextView)row.findViewById(R.id.tv_note_title);
		 tvTitle.setText(DbUtil.getString(cursor, "note_name"));

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ignores id and args, so every loader made here queries the same template list.
		return new TemplatesCursorLoader(mContext, mNotesRepository);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Shows the new cursor; the old one is not closed here, since the LoaderManager owns and
		// closes loader cursors.
		swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases its cursor, so the list no
		// longer reads a closed cursor.
		swapCursor(null);
	}

}
