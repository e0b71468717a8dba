/*
 * Image span that draws a platform checkbox bitmap as a checklist marker and toggles it when a tap
 * lands in its touch area. Each draw recomputes a draw rect and a wider touch rect, both kept in
 * an Area, so hit tests use the position from the most recent draw. A toggle swaps the bitmap,
 * notifies the optional listener before and after, and copies the new state into the linked
 * CheckListSpan. Read-only mode blocks the toggle.
 */
package com.sytevel.richtexteditor.span.list.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.sytevel.richtexteditor.Area;
import com.sytevel.richtexteditor.span.IReadOnlyMode;
import com.sytevel.richtexteditor.span.list.CheckListSpan;
import com.sytevel.richtexteditor.span.type.CustomSpan;
import com.sytevel.richtexteditor.span.type.GestureSpan;
import com.sytevel.richtexteditor.util.DeviceDataUtil;

import timber.log.Timber;

public class CheckMarkSpan extends ImageSpan implements IReadOnlyMode, CustomSpan, ListMark, GestureSpan {
    private static final int CLICK_AREA_WIDTH_DP = 45;
    /**
     * Shared by every instance and computed once from the first context that reaches init, so
     * later instances reuse that pixel width.
     */
    private static int CLICK_AREA_WIDTH_PX;
    private static final int DEFAULT_UNCHECKED_RESOURCE = android.R.drawable.checkbox_off_background;
    private static final int DEFAULT_CHECKED_RESOURCE = android.R.drawable.checkbox_on_background;
    private boolean mChecked = false;
    private BitmapDrawable mDrawable;
    private Context mContext;
    private Area mCheckboxArea;
    private OnCheckedStateChangedListener mOnCheckedStateChangedListener;
    private CheckListSpan mCheckListSpan;
    private boolean mIsReadOnlyMode = false;

    public CheckMarkSpan(Context c) {
        // Always starts unchecked, since mChecked keeps its default of false.
        super(c, android.R.drawable.checkbox_off_background);
        mContext = c;
        init(c);
    }

    public CheckMarkSpan(Context c, boolean checked) {
        super(c, checked ? DEFAULT_CHECKED_RESOURCE : DEFAULT_UNCHECKED_RESOURCE);
        mChecked = checked;
        init(c);
    }

    private void init(Context context) {
        mContext = context;
        mCheckboxArea = new Area();
        // The cast requires the image from the resource to be a BitmapDrawable, because draw needs
        // its bitmap.
        mDrawable = (BitmapDrawable) getDrawable();
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
        if (CLICK_AREA_WIDTH_PX == 0) {
            CLICK_AREA_WIDTH_PX = (int) DeviceDataUtil.calculateDpiToPx(mContext, CLICK_AREA_WIDTH_DP);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The line is made as tall as the bitmap, sitting fully above the baseline, so the
            // checkbox is not clipped.
            fm.ascent = -mDrawable.getIntrinsicHeight();
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // The advance is the fixed click width rather than the bitmap width, which leaves room for
        // the larger touch area.
        return CLICK_AREA_WIDTH_PX;
    }

    @Override
    public int getWidth() {
        return CLICK_AREA_WIDTH_PX;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // Areas are refreshed before every draw, so a line that has moved gets hit tests at its
        // new position.
        updateArea((int) x, top, bottom);
        canvas.drawBitmap(mDrawable.getBitmap(), null, mCheckboxArea.getDrawArea(), null);
    }

    private void updateArea(int x, int top, int bottom) {
        updateDrawArea(x, bottom);
        updateClickArea(top);
    }

    private void updateDrawArea(int x, int bottom) {
        int widthOverflow = CLICK_AREA_WIDTH_PX - mDrawable.getIntrinsicWidth();
        Rect area = new Rect();
        // The bitmap sits three quarters of the way into the spare width. Example: click width 90
        // and bitmap width 30 give overflow 60, so the bitmap spans x + 45 to x + 75 and ends at
        // the line bottom.
        area.left = x + widthOverflow * 3/4;
        area.bottom = bottom;
        area.right = area.left + mDrawable.getIntrinsicWidth();
        area.top = area.bottom - mDrawable.getIntrinsicHeight();
        mCheckboxArea.setDrawArea(area);
    }

    private void updateClickArea(int top) {
        Rect drawnArea = mCheckboxArea.getDrawArea();
        int diff = CLICK_AREA_WIDTH_PX - drawnArea.width();
        Rect clickArea;
        // The touch rect grows by half the spare width on each side and reaches up to the line
        // top. With the numbers above, diff 60 gives x + 15 to x + 105. When the bitmap is at
        // least as wide as the click width, the draw rect is used unchanged.
        if (diff > 0) {
            clickArea = new Rect();
            clickArea.left = drawnArea.left - diff/2;
            clickArea.top = top;
            clickArea.bottom = drawnArea.bottom;
            clickArea.right = drawnArea.right + diff/2;
        } else {
            clickArea = new Rect(drawnArea);
        }
        mCheckboxArea.setTouchArea(clickArea);
    }

    @Override
    public Rect getDrawArea() {
        // Returns the touch rect rather than the bitmap bounds, so taps next to the checkbox also
        // count.
        return mCheckboxArea.getTouchArea();
    }

    @Override
    public boolean onClick(MotionEvent e) {
        boolean processed = false;
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (getDrawArea().contains(x, y)) {
            // In read-only mode a hit is still detected but reported as not processed, and nothing
            // changes.
            if (!isReadOnlyMode()) {
                Timber.d("Proceed mark clicked");
                mChecked = !mChecked;
                changeState(mChecked);
                // The linked CheckListSpan is updated without a null check, so setCheckListSpan
                // has to be called before a tap can land inside the area.
                mCheckListSpan.setChecked(mChecked);
                processed = true;
            }
        }
        return processed;
    }

    private void changeState(boolean checked) {
        if (mOnCheckedStateChangedListener != null) {
            // The listener sees the span both before and after the bitmap swap; mChecked has
            // already been changed by the time saveState is called.
            mOnCheckedStateChangedListener.saveState(this);
        }

        int resource = checked ? DEFAULT_CHECKED_RESOURCE : DEFAULT_UNCHECKED_RESOURCE;
        // Reloads the platform bitmap for the new state and resets its bounds, as init does, so
        // the next draw shows it.
        mDrawable = (BitmapDrawable) mContext.getResources().getDrawable(resource);
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());

        if (mOnCheckedStateChangedListener != null) {
            mOnCheckedStateChangedListener.onChecked(this);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onTouch(MotionEvent e) {
        return false;
    }

    public void setOnCheckedStateChangedListener(OnCheckedStateChangedListener onCheckedStateChangedListener) {
        mOnCheckedStateChangedListener = onCheckedStateChangedListener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        // Unlike a direct field write, this also swaps the bitmap and notifies the listener, but
        // it does not update the linked CheckListSpan.
        changeState(checked);
    }

    public void setCheckListSpan(CheckListSpan checkListSpan) {
        mCheckListSpan = checkListSpan;
    }

    @Override
    public void setReadOnlyMode(boolean isReadOnly) {
        mIsReadOnlyMode = isReadOnly;
    }

    @Override
    public boolean isReadOnlyMode() {
        return mIsReadOnlyMode;
    }
}
