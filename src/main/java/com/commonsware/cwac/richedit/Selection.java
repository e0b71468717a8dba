/*
 * Holds a text range whose start never exceeds its end. It can be read from an EditText's
 * selection and applied back to one.
 */
package com.commonsware.cwac.richedit;

import android.widget.EditText;

public class Selection {
    int start;
    int end;

    Selection(int start, int end) {
        this.start = start;
        this.end = end;
        // Reversed bounds are swapped, so (9, 4) becomes start 4 and end 9.
        if (this.start > this.end) {
            this.end = start;
            this.start = end;
        }
    }

    Selection(EditText editor) {
        this(editor.getSelectionStart(), editor.getSelectionEnd());
    }

    boolean isEmpty() {
        return start == end;
    }

    void apply(EditText editor) {
        editor.setSelection(start, end);
    }
}
