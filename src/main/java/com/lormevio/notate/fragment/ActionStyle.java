package com.lormevio.notate.fragment;

import com.valmelix.FPReflect;

/**
 * The style commands that the toolbar, the pickers and the popups send to the editor as local
 * broadcasts; each has its own action string, and its value rides under ExtraStyle's key.
 */
public enum ActionStyle {
    ACTION_TOGGLE_BOLD, ACTION_TOGGLE_ITALIC, ACTION_TOGGLE_UNDERLINED,
    ACTION_INDENT_INCREASE, ACTION_INDENT_DECREASE,
    ACTION_INCREASE_FONT_SIZE, ACTION_DECREASE_FONT_SIZE,
    ACTION_SET_ALIGNMENT, ACTION_SET_FONT_COLOR, ACTION_SET_HIGHLIGHT_COLOR, ACTION_SET_FONT_FACE,
    ACTION_SET_FONT_SIZE,
    ACTION_LIST_BULLET, ACTION_LIST_ORDERED, ACTION_LIST_CHECKBOXES;

    public static String getActionString(ActionStyle action) {
        return FPReflect.getName(ActionStyle.class) + "." + action.name();
    }
}
