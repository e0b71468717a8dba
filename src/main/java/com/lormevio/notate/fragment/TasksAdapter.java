package com.lormevio.notate.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lormevio.notate.R;
import com.lormevio.notate.db.SupportTasksRepository;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.ISO8601;
import com.lormevio.notate.model.TaskStatus;
import com.lormevio.notate.model.TasksCursorLoader;
import com.lormevio.notate.sync.SyncManager;
import com.lormevio.notate.util.DbUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of a list, each with its title, due date and a box that completes it. It is its own
 * loader callbacks: each load is a TasksCursorLoader query. In a custom-order list a dropped row
 * takes its new place at once, before the reload brings the stored order.
 */
public class TasksAdapter extends CursorAdapter implements LoaderManager.LoaderCallbacks<Cursor> {

    /** Told when a load has finished, so the list is shown. */
    public interface OnLoadResultListener {
        void onFinish();
    }

    private final Context mContext;
    private final SupportTasksRepository mTasksRepository;
    private final OnLoadResultListener mListener;
    private boolean mSelectionMode;
    private boolean mCustomSort;
    /** The cursor row shown at each list position. */
    private final List<Integer> mOrder = new ArrayList<>();

    public TasksAdapter(Context context, SupportTasksRepository tasksRepository, SyncManager syncManager,
                        OnLoadResultListener listener) {
        super(context, null, 0);
        mContext = context;
        mTasksRepository = tasksRepository;
        mListener = listener;
    }

    /** The box was tapped: the task (or flagged e-mail) is done, or not done any more. */
    protected void onComplete(long id, boolean isCompleted, FolderClass tipObjectClass) {
    }

    /** While tasks are being selected, the boxes are hidden and rows check instead. */
    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
    }

    /** In a custom-order list each row shows its drag handle. */
    public void useCustomSort(boolean customSort) {
        mCustomSort = customSort;
    }

    /** Moves the row at [from] to [to] on screen. */
    public void drop(int from, int to) {
        if (from == to || from >= mOrder.size() || to >= mOrder.size()) return;
        mOrder.add(to, mOrder.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        mOrder.clear();
        if (newCursor != null) {
            for (int i = 0; i < newCursor.getCount(); i++) mOrder.add(i);
        }
        return super.swapCursor(newCursor);
    }

    private int row(int position) {
        return position < mOrder.size() ? mOrder.get(position) : position;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(row(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(row(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(row(position), convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.task_item, parent, false);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        final long id = DbUtil.getLong(cursor, "_id");
        boolean completed = cursor.getInt(cursor.getColumnIndexOrThrow("task_task_status")) == TaskStatus.Completed.ordinal();

        TextView title = row.findViewById(R.id.tv_task_title);
        title.setText(DbUtil.getString(cursor, "task_name"));
        title.setPaintFlags(completed ? title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        TextView due = row.findViewById(R.id.tv_task_due_date);
        String dueDate = DbUtil.getString(cursor, "task_due_date");
        try {
            due.setText(dueDate == null ? "" : DateFormat.getDateFormat(mContext).format(ISO8601.toCalendar(dueDate).getTime()));
        } catch (ParseException e) {
            due.setText(dueDate);
        }

        CheckBox complete = row.findViewById(R.id.cb_task_complete);
        complete.setOnCheckedChangeListener(null);
        complete.setChecked(completed);
        complete.setVisibility(mSelectionMode ? View.GONE : View.VISIBLE);
        // The flagged e-mails' rows carry their class; the tasks' rows do not.
        int classColumn = cursor.getColumnIndex("folder_class");
        FolderClass folderClass = classColumn < 0 ? FolderClass.Task : FolderClass.values()[cursor.getInt(classColumn)];
        complete.setOnCheckedChangeListener((button, checked) -> onComplete(id, checked, folderClass));

        row.findViewById(R.id.iv_drag_handle).setVisibility(mCustomSort && !mSelectionMode ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new TasksCursorLoader(mContext, mTasksRepository, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        swapCursor(data);
        mListener.onFinish();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        swapCursor(null);
    }
}
