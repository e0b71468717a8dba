/*
 * Builds or reuses a filter row view, sets its title and sync sign, and wires its edit controls.
 * One click handler, built from the row's filter and position, serves the title and both buttons,
 * so the listener tells them apart by the view it receives. With no listener, or outside edit
 * mode, no click handler is set and the buttons stay hidden.
 */
package com.lormevio.notate.app.filemanager.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyneren.framework.utils.ViewHelper;
import com.lormevio.notate.R;
import com.lormevio.notate.app.filemanager.common.ItemClickListener;

/**
 * Makes a filter row. In edit mode a row with a listener shows its edit and delete buttons, and a
 * tap on its title or on a button goes to the listener.
 */
public class FilterHelper {

    private final ItemClickListener<Filter> mListener;

    public FilterHelper(ItemClickListener<Filter> listener) {
        mListener = listener;
    }

    public View getView(View convertView, ViewGroup parent, final Filter item, final int position, boolean editState,
                 boolean syncing) {
        // A recycled row is reused as it is, so every field below is set on each call and nothing
        // from its old filter carries over.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fm_filter, parent, false);
        TextView title = view.findViewById(R.id.tv_fm_simple_item_layout);
        title.setText(item.getName(parent.getContext()));
        // The progress sign is shown only when the caller says this row's list is syncing.
        ViewHelper.showIf(view.findViewById(R.id.pb_fm_item_sync), syncing);

        // Edit controls need both edit mode and a listener. A null listener keeps the row
        // read-only even in edit mode.
        boolean editable = editState && mListener != null;
        // When not editable, the handler is null, which clears any handler a recycled view still
        // holds.
        View.OnClickListener click = !editable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPositionClick(v, item, position);
            }
        };
        title.setOnClickListener(click);
        // setOnClickListener makes a view clickable, but passing null does not undo that, so
        // clickability is set here from editable.
        title.setClickable(editable);
        // The edit and delete buttons share the handler and show or hide together.
        for (int id : new int[]{R.id.ib_fm_item_edit, R.id.ib_fm_item_delete}) {
            View button = view.findViewById(id);
            button.setOnClickListener(click);
            ViewHelper.showIf(button, editable);
        }
        return view;
    }
}
