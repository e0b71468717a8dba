/*
 * The mode chooses which of two fixed eight-colour palettes the adapter serves, and every adapter
 * method reads the palette again through colors(), so a mode change needs only a refresh. The grid
 * redraws only through notifyDataSetChanged, which reinit and updateColorState both call.
 * setCheckedIndex only stores a colour, so the frame moves only after one of those calls.
 */
package com.lormevio.notate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lormevio.notate.R;
import com.lormevio.notate.util.DeviceDataUtil;

/**
 * A grid of colour swatches for the text colour or the highlight. An item's id is its colour, so a
 * click listener gets the chosen colour as its id; the swatch of the current colour is framed.
 */
public class ColorPickerView extends GridView {

    /**
     * Each mode carries an int id, and getModeById turns that id back into the mode.
     */
    public enum Mode {
        MODE_TEXT(0), MODE_HIGHLIGHT(1);

        private final int mId;

        Mode(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /** The mode of the id; text colour for an unknown id. */
        public static Mode getModeById(int id) {
            for (Mode mode : values()) {
                if (mode.mId == id) {
                    return mode;
                }
            }
            return MODE_TEXT;
        }
    }

    /**
     * Both palettes hold eight colours, so with four columns each one fills two rows.
     */
    private static final int[] TEXT_COLORS = {0xFF111111, 0xFF808080, 0xFFFF0000, 0xFFFF8000,
            0xFF008000, 0xFF0000FF, 0xFF800080, 0xFF8B4513};
    /**
     * The first entry has zero alpha; getView fills such a swatch with white, but its id stays the
     * transparent value.
     */
    private static final int[] HIGHLIGHT_COLORS = {0x00FFFFFF, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFFFF00FF, 0xFFFFC0CB, 0xFFFFA500, 0xFFD3D3D3};

    private Mode mMode;
    /**
     * Holds a colour value, not a position, and getView compares it with each palette entry. It
     * starts at 0, which no entry of either palette equals, so no swatch is framed until a colour
     * is set.
     */
    private int mCheckedColor;
    private final ColorAdapter mAdapter = new ColorAdapter();

    public ColorPickerView(Context context, Mode mode) {
        super(context);
        setNumColumns(4);
        // One 4 dp length serves as the gap between cells and as the padding around the grid.
        int spacing = DeviceDataUtil.convertDpToPx(context, 4);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setBackgroundResource(R.drawable.color_picker_background);
        setAdapter(mAdapter);
        // The adapter must be set before reinit, because reinit notifies it.
        reinit(mode);
    }

    public void reinit(Mode mode) {
        mMode = mode;
        mAdapter.notifyDataSetChanged();
    }

    public Mode getMode() {
        return mMode;
    }

    /** Frames the swatch of this colour. */
    public void setCheckedIndex(int color) {
        // Only stores the colour; nothing is redrawn until updateColorState or reinit runs.
        mCheckedColor = color;
    }

    /** Draws the swatches again after the current colour changed. */
    public void updateColorState() {
        mAdapter.notifyDataSetChanged();
    }

    private int[] colors() {
        return mMode == Mode.MODE_HIGHLIGHT ? HIGHLIGHT_COLORS : TEXT_COLORS;
    }

    private class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return colors().length;
        }

        @Override
        public Object getItem(int position) {
            return colors()[position];
        }

        @Override
        public long getItemId(int position) {
            // The ARGB int widens to a long with its sign, so an opaque colour such as 0xFF111111
            // gives a negative id. A click listener must narrow the id back to int to get the
            // colour.
            return colors()[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and every property is set again below, so no state from
            // its old position survives.
            View swatch = convertView != null ? convertView : new View(parent.getContext());
            int size = DeviceDataUtil.convertDpToPx(parent.getContext(), 40);
            swatch.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, size));
            int color = colors()[position];
            // A transparent colour is shown as white, so the "no highlight" choice is still
            // visible.
            int fill = Color.alpha(color) == 0 ? Color.WHITE : color;
            // A checked swatch gets a 4 dp frame, and the padding below uses the same width; every
            // other swatch gets 0 for both.
            int frame = color == mCheckedColor ? DeviceDataUtil.convertDpToPx(parent.getContext(), 4) : 0;
            GradientDrawable background = new GradientDrawable();
            background.setColor(fill);
            if (frame > 0) {
                // The frame contrasts with the fill. Yellow sums to 255+255+0 = 510, over 384, so
                // it gets a black frame; blue sums to 255, so it gets a white one.
                background.setStroke(frame,
                        Color.red(fill) + Color.green(fill) + Color.blue(fill) > 384 ? Color.BLACK : Color.WHITE);
            }
            swatch.setBackground(background);
            swatch.setPadding(frame, frame, frame, frame);
            // The activated state marks the checked swatch, like the frame does, for anything that
            // reads view state.
            swatch.setActivated(color == mCheckedColor);
            return swatch;
        }
    }
}
