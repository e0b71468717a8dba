package com.lormevio.notate.fragment;

/**
 * The extra key under which a style command carries its value (colour, size, font, alignment,
 * long press).
 */
public final class ExtraStyle {
    private ExtraStyle() {
    }

    public static String getExtraKey(ActionStyle action) {
        return ActionStyle.getActionString(action) + ".EXTRA_VALUE";
    }
}
