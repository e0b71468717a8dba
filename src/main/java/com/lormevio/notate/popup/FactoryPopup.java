/*
 * Builds and shows one picker popup at a time for a toolbar button, reading the button's tags to
 * preselect the current value. showPopup closes any open popup, remembers its arguments so redraw
 * can rebuild the same popup in place, then builds it by type. Each picker hands the user's choice
 * to MenuControl and then dismisses itself. The colour and font-size pickers share one focusable,
 * outside-touchable window setup in window.
 */
package com.lormevio.notate.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lormevio.notate.R;
import com.lormevio.notate.util.DeviceDataUtil;
import com.lormevio.notate.view.ColorPickerView;
import com.lormevio.notate.view.FontSizePickerView;

/**
 * The tablet toolbar's pickers, shown as popups under their buttons: colour (the button's tag
 * keyed by its id is the mode, its plain tag the current colour), font size (tag: the current
 * size) and alignment (tag: the current alignments). One popup is open at a time.
 */
public class FactoryPopup {

    public enum PopupType {
        COLOR, FONT_SIZE, ALIGN
    }

    private final Context mContext;
    /**
     * Only the latest popup is kept; closePopup nulls it, so redraw does nothing after a close.
     */
    private PopupWindow mPopup;
    private PopupType mType;
    private Activity mActivity;
    private View mAnchor;
    private View mView;

    public FactoryPopup(Context context) {
        mContext = context;
    }

    public void showPopup(PopupType type, Activity activity, View anchor, View view) {
        // Closing first keeps a single popup open; redraw depends on this, since it calls
        // showPopup again with the same arguments.
        closePopup();
        mType = type;
        mActivity = activity;
        mAnchor = anchor;
        mView = view;
        switch (type) {
            case COLOR:
                mPopup = createColorPopup(anchor);
                break;
            case FONT_SIZE:
                mPopup = createFontSizePopup(anchor);
                break;
            case ALIGN:
                mPopup = createAlignPopup(anchor);
                break;
        }
        // A BasePopup places itself against the anchor; a plain PopupWindow drops down below view
        // when one is given, otherwise below the anchor.
        if (mPopup instanceof BasePopup) {
            ((BasePopup) mPopup).setCurrentView(anchor);
            ((BasePopup) mPopup).show(anchor);
        } else {
            mPopup.showAsDropDown(view != null ? view : anchor);
        }
    }

    /** Shows the open popup again at its button, after the toolbar's layout changed. */
    public void redraw() {
        // isShowing is checked so a popup already dismissed, by an outside touch or a choice, is
        // not brought back by a layout change.
        if (mPopup != null && mPopup.isShowing()) {
            showPopup(mType, mActivity, mAnchor, mView);
        }
    }

    public void closePopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        // Nulled even when the popup was already dismissed, so later redraw and close calls see no
        // popup.
        mPopup = null;
    }

    private PopupWindow createColorPopup(View anchor) {
        // The mode lives in a tag keyed by the button's own id; a missing or non-Integer tag gives
        // mode id 0.
        Object modeId = anchor.getTag(anchor.getId());
        final ColorPickerView picker = new ColorPickerView(mContext,
                ColorPickerView.Mode.getModeById(modeId instanceof Integer ? (Integer) modeId : 0));
        // The plain tag holds the checked colour index; a non-Integer tag leaves the picker's
        // default selection.
        if (anchor.getTag() instanceof Integer) {
            picker.setCheckedIndex((Integer) anchor.getTag());
        }
        // 200 dp wide, as tall as its content.
        final PopupWindow popup = window(picker, DeviceDataUtil.convertDpToPx(mContext, 200),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the picker's mode with the chosen position and id, so MenuControl gets
                // both which colour setting and which colour.
                MenuControl.chooseColor(mContext, picker.getMode(), position, id);
                popup.dismiss();
            }
        });
        return popup;
    }

    private PopupWindow createFontSizePopup(View anchor) {
        final FontSizePickerView picker = new FontSizePickerView(mContext);
        picker.setBackgroundResource(R.drawable.color_picker_background);
        if (anchor.getTag() instanceof Integer) {
            picker.setSelectionSize((Integer) anchor.getTag());
        }
        // Fixed at 120 by 250 dp, unlike the colour popup whose height follows its content.
        final PopupWindow popup = window(picker, DeviceDataUtil.convertDpToPx(mContext, 120),
                DeviceDataUtil.convertDpToPx(mContext, 250));
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list item itself is the Integer size, so the size is sent rather than its
                // position in the list.
                MenuControl.chooseFontSize(mContext, (Integer) parent.getItemAtPosition(position), 0);
                popup.dismiss();
            }
        });
        return popup;
    }

    private PopupWindow createAlignPopup(final View anchor) {
        View content = LayoutInflater.from(mContext).inflate(R.layout.popup_align, null);
        // One button's side; with four buttons the popup is 4 × 48 = 192 dp wide.
        int charHeight = DeviceDataUtil.convertDpToPx(mContext, 48);
        AlignPickerPopup popup = new AlignPickerPopup(content, charHeight) {
            @Override
            void chooseItem(View v, int alignment, long idx) {
                // The anchor is cast to ImageView, so this path expects the align button to be
                // one; any other view makes the cast throw.
                MenuControl.chooseAligne(mContext, alignment, (ImageView) anchor);
                dismiss();
            }
        };
        // the popup holds four buttons, one character height each
        popup.setWidth(charHeight * 4);
        Object aligns = anchor.getTag();
        // The tag may be an int[] of current alignments, a single Integer wrapped into a
        // one-element array, or anything else, which becomes {0}.
        popup.setChooseAligne(aligns instanceof int[] ? (int[]) aligns
                : new int[]{aligns instanceof Integer ? (Integer) aligns : 0});
        return popup;
    }

    private PopupWindow window(View content, int width, int height) {
        // Focusable (the last argument), so the popup takes touches and key events while it is
        // open.
        PopupWindow popup = new PopupWindow(content, width, height, true);
        popup.setOutsideTouchable(true);
        // Setting a background lets the window react to the outside touches enabled above and
        // dismiss on them.
        popup.setBackgroundDrawable(new com.valmelix.transformer.wrapper.BitmapDrawableWrapper());
        return popup;
    }
}
