package com.sytevel.richtexteditor;

import android.graphics.Rect;

/**
 * Where a span was drawn and where it takes touches.
 */
public class Area {
    private Rect mDrawArea;
    private Rect mTouchArea;

    public Rect getDrawArea() {
        return mDrawArea;
    }

    public void setDrawArea(Rect drawArea) {
        mDrawArea = drawArea;
    }

    public Rect getTouchArea() {
        return mTouchArea;
    }

    public void setTouchArea(Rect touchArea) {
        mTouchArea = touchArea;
    }
}
