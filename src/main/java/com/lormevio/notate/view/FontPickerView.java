package com.lormevio.notate.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.notate.R;

/**
 * The font faces the editor offers, each shown in its own face; the current one is checked.
 */
public class FontPickerView extends ListView {

    public FontPickerView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setBackgroundResource(R.drawable.color_picker_background);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,
                context.getResources().getStringArray(R.array.editor_font_faces)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(Typeface.create(getItem(position), Typeface.NORMAL));
                return view;
            }
        });
    }

    /** Checks the face of this name; none for a name that is not offered. */
    public void setChooseNameFont(String fontName) {
        clearChoices();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            if (getAdapter().getItem(i).toString().equalsIgnoreCase(String.valueOf(fontName))) {
                setItemChecked(i, true);
                setSelection(i);
            }
        }
    }
}
