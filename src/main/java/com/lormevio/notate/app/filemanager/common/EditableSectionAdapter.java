package com.lormevio.notate.app.filemanager.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each an optional header row followed by the section's rows. While
 * disabled (edit mode) the rows take no taps; the buttons on them still do.
 */
public class EditableSectionAdapter extends BaseAdapter implements Enable {

    /** A section: its rows, the header above them, and what a tap on a row does. */
    public abstract static class Section<T> extends ArrayAdapter<T> implements Enable {

        private HeaderHelper mHeaderHelper;
        private HeaderHelper.Header mHeader;
        private boolean mEnable = true;
        private boolean mEditState;

        public Section(Context context, List<T> items) {
            super(context, 0, items);
        }

        public void setHeaderHelper(HeaderHelper headerHelper, HeaderHelper.Header header) {
            mHeaderHelper = headerHelper;
            mHeader = header;
        }

        boolean hasHeader() {
            return mHeader != null;
        }

        View getHeaderView(View convertView, ViewGroup parent) {
            return mHeaderHelper.getView(convertView, parent, mHeader);
        }

        /** A tap on the row at {@code position} of this section. */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /** The row's list id ({@code UniId.getListId()} of its folder). */
        @Override
        public abstract long getItemId(int position);

        public boolean isEditState() {
            return mEditState;
        }

        public void setEditState(boolean editState) {
            mEditState = editState;
            notifyDataSetChanged();
        }

        @Override
        public boolean isEnable() {
            return mEnable;
        }

        @Override
        public void setEnable(boolean enable) {
            mEnable = enable;
        }
    }

    private final List<Section<?>> mSections = new ArrayList<>();
    private boolean mEnable = true;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public void addSection(Section<?> section) {
        mSections.add(section);
        section.registerDataSetObserver(mObserver);
    }

    /** {section index, row in the section or -1 for its header}, or null past the end. */
    private int[] locate(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            Section<?> section = mSections.get(i);
            if (section.hasHeader()) {
                if (position == 0) {
                    return new int[]{i, -1};
                }
                position--;
            }
            if (position < section.getCount()) {
                return new int[]{i, position};
            }
            position -= section.getCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Section<?> section : mSections) {
            count += section.getCount() + (section.hasHeader() ? 1 : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place == null || place[1] < 0 ? null : mSections.get(place[0]).getItem(place[1]);
    }

    @Override
    public long getItemId(int position) {
        int[] place = locate(position);
        if (place == null) {
            return AdapterView.INVALID_ROW_ID;
        }
        return place[1] < 0 ? -1 - place[0] : mSections.get(place[0]).getItemId(place[1]);
    }

    @Override
    public int getViewTypeCount() {
        return mSections.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? 0 : place[0] + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        Section<?> section = mSections.get(place[0]);
        return place[1] < 0 ? section.getHeaderView(convertView, parent) : section.getView(place[1], convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] place = locate(position);
        return place != null && place[1] >= 0 && mEnable && mSections.get(place[0]).isEnable();
    }

    /** Hands a tap on a row to its section; a header takes none. */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] place = locate(position);
        if (place != null && place[1] >= 0) {
            mSections.get(place[0]).onItemClick(parent, view, place[1], id);
        }
    }

    public void setEditState(boolean editState) {
        for (Section<?> section : mSections) {
            section.setEditState(editState);
        }
    }

    @Override
    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void setEnable(boolean enable) {
        mEnable = enable;
        notifyDataSetChanged();
    }

    /** The list position of the row with this list id, or -1. */
    public int getAbsPositionByItemId(long itemId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == itemId) {
                return i;
            }
        }
        return -1;
    }
}
