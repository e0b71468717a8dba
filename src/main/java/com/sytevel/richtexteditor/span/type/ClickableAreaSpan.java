package com.sytevel.richtexteditor.span.type;

import android.graphics.Rect;

/**
 * A span with a tappable area in layout coordinates.
 */
public interface ClickableAreaSpan {
    Rect getClickableArea();

    /**
     * @return true if the tap was handled
     */
    boolean onAreaClicked();
}
