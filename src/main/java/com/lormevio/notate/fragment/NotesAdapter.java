/*
 * Shows a list of notes from a cursor and also acts as the loader callbacks that supply that
 * cursor. onCreateLoader builds a NotesCursorLoader from the given arguments. onLoadFinished swaps
 * the result in and notifies the listener, and onLoaderReset empties the list again. bindView
 * fills each recycled row from its cursor columns and reads the selection mode flag at that
 * moment. The constructor configures the process-wide image loader, which bindView later uses to
 * draw previews.
 */
package com.lormevio.notate.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lormevio.notate.R;
import com.lormevio.notate.db.SupportNotesRepository;
import com.lormevio.notate.model.ISO8601;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.NotesCursorLoader;
import com.lormevio.notate.model.SyncStatus;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.service.NotateImageDownloader;
import com.lormevio.notate.sync.SyncManager;
import com.lormevio.notate.util.DbUtil;

import java.text.ParseException;

/**
 * The notes of a list, each with its name, last change, the start of its text, its preview and a
 * favourite star. It is its own loader callbacks: each load is a NotesCursorLoader query.
 */
public class NotesAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Told when a load has finished, so the list is shown. */
    public interface OnLoadResultListener {
        void onFinish();
    }

    private final Context mContext;
    private final SupportNotesRepository mNotesRepository;
    private final SyncManager mSyncManager;
    private final OnLoadResultListener mListener;
    private final ImageLoader mImageLoader;
    private boolean mSelectionMode;

    public NotesAdapter(Context context, SupportNotesRepository notesRepository,
                        IFileSystemRepository fileSystemRepository, SyncManager syncManager,
                        OnLoadResultListener listener) {
        // The adapter starts with no cursor and gets its data only when a load finishes; flags 0
        // means the adapter registers no content observer, so updates come through new loads.
        super(context, null, 0);
        mContext = context;
        mNotesRepository = notesRepository;
        mSyncManager = syncManager;
        mListener = listener;

        // The image loader is one for the process; previews are read through the file system.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .imageDownloader(new NotateImageDownloader(context, fileSystemRepository))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .displayer(new FadeInBitmapDisplayer(500)).build())
                .build();
        // The shared singleton is configured first, then kept in a field for bindView.
        ImageLoader.getInstance().init(config);
        mImageLoader = ImageLoader.getInstance();
    }

    /** The star was tapped: the note becomes a favourite or stops being one. */
    protected void onFavorite(long id, boolean favorite) {
    }

    /** While notes are being selected, the stars are hidden and rows check instead. */
    public void setSelectionMode(boolean selectionMode) {
        // Only bindView reads this flag, so rows already on screen keep their stars until they are
        // bound again.
        mSelectionMode = selectionMode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is not attached here because the list attaches it itself.
        return LayoutInflater.from(mContext).inflate(R.layout.note_item, parent, false);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        final long id = DbUtil.getLong(cursor, "_id");
        ((TextView) row.findViewById(R.id.tv_note_title)).setText(DbUtil.getString(cursor, "note_name"));
        String text = DbUtil.getString(cursor, "notebody_plain_text");
        ((TextView) row.findViewById(R.id.tv_note_text)).setText(text != null ? text : "");
        String modified = DbUtil.getString(cursor, "note_lastmod_date");
        TextView date = row.findViewById(R.id.tv_note_date);
        try {
            // The stored ISO 8601 text is parsed and shown in the device's short date format; if
            // parsing fails, the raw stored text is shown instead.
            date.setText(DateFormat.getDateFormat(mContext).format(ISO8601.toCalendar(modified).getTime()));
        } catch (ParseException e) {
            date.setText(modified);
        }

        // A note that is still coming from the server has no preview to show yet.
        NBNote note = new NBNote(id);
        int syncStatus = cursor.getInt(cursor.getColumnIndexOrThrow("note_sync_status"));
        // The column holds an ordinal of SyncStatus, so for example 0 selects its first constant;
        // a value outside that range makes this lookup throw.
        note.setSyncStatus(SyncStatus.values()[syncStatus]);
        ImageView preview = row.findViewById(R.id.iv_note_preview);
        String previewPath = DbUtil.getString(cursor, "notepreview_path");
        // The preview shows only when a path exists and the sync manager reports it ready.
        // Otherwise it is hidden, so a recycled row cannot keep showing the image of the note it
        // held before.
        if (previewPath != null && mSyncManager.isPreviewReady(note)) {
            preview.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(previewPath, preview);
        } else {
            preview.setVisibility(View.GONE);
        }

        CheckBox favorite = row.findViewById(R.id.cb_note_favorite);
        // The listener is removed before setChecked, so checking a recycled row in code does not
        // call onFavorite for the note that row showed earlier.
        favorite.setOnCheckedChangeListener(null);
        // Only a stored value of 1 marks a favourite; any other value leaves the star unchecked.
        favorite.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow("note_is_favorite")) == 1);
        favorite.setVisibility(mSelectionMode ? View.GONE : View.VISIBLE);
        // The new listener captures this row's id, so a tap reports the note that is shown now.
        favorite.setOnCheckedChangeListener((button, checked) -> onFavorite(id, checked));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; the query depends only on the arguments bundle.
        return new NotesCursorLoader(mContext, mNotesRepository, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, because the loader owns the cursors it delivers.
        swapCursor(data);
        mListener.onFinish();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor empties the list, so the adapter no longer uses a cursor from the
        // reset loader.
        swapCursor(null);
    }
}
