package com.lormevio.notate.app.filemanager.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormevio.notate.R;

import java.util.ArrayList;
import java.util.List;

/** The settings pages; a row's id is the page's number (0 other, 1 Exchange, 2 contacts, 3 card scanner). */
public class SettingsAdapter extends ArrayAdapter<SettingsAdapter.Item> {

    /** A settings page: its number and name. */
    public static class Item {
        final long id;
        final int nameId;

        Item(long id, int nameId) {
            this.id = id;
            this.nameId = nameId;
        }
    }

    public SettingsAdapter(Context context, List<Item> items) {
        super(context, 0, items);
    }

    /** The pages; the contacts page only where the policy allows contacts. */
    public static List<Item> getItems(boolean contacts) {
        List<Item> items = new ArrayList<>();
        items.add(new Item(0, R.string.settings_page_other));
        items.add(new Item(1, R.string.settings_page_exchange));
        if (contacts) {
            items.add(new Item(2, R.string.settings_page_contacts));
        }
        items.add(new Item(3, R.string.settings_page_scanner));
        return items;
    }

    /** A tap on a page's row. */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).nameId);
        return view;
    }
}
