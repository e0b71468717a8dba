/*
 * Paragraph span for a checklist item that picks between an unchecked and a checked drawable and
 * flips its state when its clickable area is tapped. Missing drawables fall back to platform
 * checkbox images, loaded through the context held statically by CustomEditText. Because of this,
 * constructing a span without both drawables fails unless such a context exists. The inherited
 * image-list code asks getListMarkerDrawable for the image matching the current state.
 */
package com.sytevel.richtexteditor.span.list;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valmelix.FPReflect;
import com.sytevel.richtexteditor.editor.CustomEditText;
import com.sytevel.richtexteditor.span.list.marker.CheckMarkSpan;
import com.sytevel.richtexteditor.span.type.ClickableAreaSpan;

import timber.log.Timber;

public class CheckListSpan extends ImageListSpan<CheckMarkSpan> implements ClickableAreaSpan {
    private static final int DEFAULT_UNCHECKED_RESOURCE = android.R.drawable.checkbox_off_background;
    private static final int DEFAULT_CHECKED_RESOURCE = android.R.drawable.checkbox_on_background;
    private Drawable mUncheckedDrawable;
    private Drawable mCheckedDrawable;
    private boolean mChecked = false;

    public CheckListSpan(Drawable uncheckedDrawable, Drawable checkedDrawable) {
        super();
        if (uncheckedDrawable != null) {
            mUncheckedDrawable = uncheckedDrawable;
        } else {
            // A null argument loads the matching platform default instead, so both drawables are
            // set once construction finishes.
            loadDefaultBitmap(false);
        }
        if (checkedDrawable != null) {
            mCheckedDrawable = checkedDrawable;
        } else {
            loadDefaultBitmap(true);
        }
    }

    public CheckListSpan(Drawable uncheckedDrawable, Drawable checkedDrawable, boolean isChecked) {
        this(uncheckedDrawable, checkedDrawable);
        // Runs after the delegated constructor, so the state given here replaces the unchecked
        // default.
        mChecked = isChecked;
    }

    public CheckListSpan() {
        this(null, null);
    }

    private void loadDefaultBitmap(boolean forChecked) {
        // Reads the context from CustomEditText; if none is available, the constructor fails with
        // IllegalStateException instead of leaving a drawable null.
        Context context = CustomEditText.getStaticContext();
        if (context != null) {
            int resource = forChecked ? DEFAULT_CHECKED_RESOURCE : DEFAULT_UNCHECKED_RESOURCE;
            Drawable drawable = context.getResources().getDrawable(resource);
            if (forChecked) {
                mCheckedDrawable = drawable;
            } else {
                mUncheckedDrawable = drawable;
            }
        } else {
            throw new IllegalStateException("One don't simply use this span type without" +
                    "CustomEditText instance");
        }
    }

    @Override
    protected Drawable getListMarkerDrawable() {
        // Chosen on each call, so toggling mChecked switches the image the next time the marker is
        // drawn.
        return mChecked ? mCheckedDrawable : mUncheckedDrawable;
    }

    @Override
    public Rect getClickableArea() {
        // Before the marker has been drawn there is no position, so an empty rect is returned and
        // no point can fall inside it.
        if (mDrawnCoordinates == null) {
            return new Rect();
        }
        // The shift is a quarter of the drawn width; for example, a width of 40 moves the whole
        // area 10 pixels left while keeping its width and vertical bounds.
        int leftShift = (int) (mDrawnCoordinates.width() * 0.5f / 2);
        return new Rect(mDrawnCoordinates.left - leftShift, mDrawnCoordinates.top,
                mDrawnCoordinates.right - leftShift, mDrawnCoordinates.bottom);
    }

    @Override
    public boolean onAreaClicked() {
        // Only the flag changes here; the new drawable appears when the span is next redrawn.
        // Returning true reports the click as handled.
        mChecked = !mChecked;
        Timber.tag(FPReflect.getSimpleName(CheckListSpan.class)).i("Checkbox is "
                + (mChecked ? "" : "NOT")
                + "clicked");
        return true;
    }

    public Drawable getUncheckedDrawable() {
        return mUncheckedDrawable;
    }

    public Drawable getCheckedDrawable() {
        return mCheckedDrawable;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }
}
