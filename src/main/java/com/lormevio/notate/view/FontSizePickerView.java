package com.lormevio.notate.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The font sizes the editor offers (items are Integers); the current one is checked.
 */
public class FontSizePickerView extends ListView {
    private static final Integer[] SIZES = {8, 10, 12, 14, 16, 18, 20, 24, 28, 32, 36, 48, 64, 72};

    public FontSizePickerView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, SIZES));
    }

    /** Checks this size; none for a size that is not offered. */
    public void setSelectionSize(int size) {
        clearChoices();
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == size) {
                setItemChecked(i, true);
                setSelection(i);
            }
        }
    }
}
