package com.lormevio.notate.app.filemanager.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyneren.framework.utils.ViewHelper;
import com.lormevio.notate.R;

/** Makes a section's header row: its title and, when there is a listener, an "add" button. */
public class HeaderHelper {

    /** A header's title and the label of its add button; either may be null. */
    public static class Header {
        final String title;
        final String addLabel;

        public Header(String title, String addLabel) {
            this.title = title;
            this.addLabel = addLabel;
        }
    }

    private final HeaderListener mListener;

    public HeaderHelper(HeaderListener listener) {
        mListener = listener;
    }

    View getView(View convertView, ViewGroup parent, Header header) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fm_header, parent, false);
        TextView title = view.findViewById(R.id.tv_fm_header_title);
        title.setText(header.title);
        ViewHelper.showIf(title, header.title != null);
        TextView add = view.findViewById(R.id.btn_fm_header_add);
        add.setText(header.addLabel);
        ViewHelper.showIf(add, header.addLabel != null && mListener != null);
        add.setOnClickListener(mListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAddNewClick(v);
            }
        });
        return view;
    }
}
