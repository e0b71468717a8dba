package com.lormevio.notate.activity;

import com.lormevio.notate.activity.template.BaseActivity;

/** The note editor: a note's rich-text body with the style toolbar, the pickers and autosave. */
public class EditorActivity extends BaseActivity {

    public static final String EXTRA_NOTE_ID = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_NOTE_ID";
    public static final String EXTRA_NOTE_JUST_CREATED = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_NOTE_JUST_CREATED";
    public static final String EXTRA_NOTE_NEED_LOCATION = com.valmelix.FPReflect.getName(EditorActivity.class) + ".EXTRA_NOTE_NEED_LOCATION";

    /** The editor chrome's states; each name is also the action of the local broadcast that sets it. */
    public enum ToolbarState {
        STATE_KEYBOARD, STATE_TOOLBAR, STATE_NOTHING, STATE_COLOR_PICKER, STATE_FONT_PICKER,
        STATE_FONT_SIZE_PICKER, STATE_SHOW_KEYBOARD_OR_CONTROL, STATE_CHANGE_ENABLE_UNDO_REDO,
        STATE_REDACTING_TITLE, STATE_REDRAW_POPUP, STATE_SEARCHING;

        /** The state named by a broadcast's action; STATE_NOTHING for any other action. */
        public static ToolbarState parseToolbar(String action) {
            for (ToolbarState state : values()) {
                if (state.toString().equals(action)) {
                    return state;
                }
            }
            return STATE_NOTHING;
        }
    }
}
