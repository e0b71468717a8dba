package com.sytevel.richtexteditor.span.type;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A span that takes gestures inside its drawn area; event coordinates are in layout coordinates.
 */
public interface GestureSpan {
    Rect getDrawArea();

    boolean onClick(MotionEvent e);

    boolean onDoubleTap(MotionEvent e);

    boolean onTouch(MotionEvent e);

    void onLongPress(MotionEvent e);
}
