/*
 * Base for the editor's popups. It makes the window close on an outside touch, take focus, and
 * send editor commands as local broadcasts. Subclasses supply show(anchor) and chooseItem. The
 * base tracks one selected control view, which setCurrentViewChoosen highlights and dismiss resets
 * to transparent.
 */
package com.lormevio.notate.popup;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.transformer.wrapper.BitmapDrawableWrapper;
import com.lormevio.notate.R;
import com.lormevio.notate.fragment.ActionStyle;
import com.lormevio.notate.fragment.EditorAreaFragment;
import com.lormevio.notate.fragment.ExtraStyle;

public abstract class BasePopup extends PopupWindow{
	
	public static final String CHOOSE_COLOR = "#FFCC99";

	public BasePopup(View contentView, int width, int height){
		super(contentView, width, height);
		setBackgroundDrawable(new BitmapDrawableWrapper());
		setOutsideTouchable(true);
		setFocusable(true);
		mBroadcastManager = LocalBroadcastManager.getInstance(contentView.getContext());
	}
	
	protected void sendStoreSelectionEvent() {
		final String action = EditorAreaFragment.ActionEditor.getActionString(EditorAreaFragment.ActionEditor.ACTION_STORE_SELECTION);
        final FPIntent intent = new FPIntent(action);
        mBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Only Integer and String values are attached, under the extra key for the action. A null
	 * value, or any other type, sends the action with no extra.
	 */
	protected void sendStyleEvent(ActionStyle actionStyle, Object value) {
        String action = ActionStyle.getActionString(actionStyle);
        Intent intent = new FPIntent(action);
        if (value != null) {
        	String extraKey = ExtraStyle.getExtraKey(actionStyle);
	        if (value instanceof Integer) {
				intent.putExtra(extraKey, ((Integer) value).intValue());
			} else if (value instanceof String) {
				intent.putExtra(extraKey, (String) value);
			}
        }
        mBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Places the popup's bottom edge padding pixels above the anchor's top, and its left edge
	 * indent pixels left of the anchor's center. With Gravity.BOTTOM, y counts up from the screen
	 * bottom. For example, heightPixels 1920, an anchor top of 1000 and bottom of 1100 (mid 50,
	 * centerY 1050) and padding 16 give 1920+16+50-1050 = 936. The popup's bottom then sits at
	 * 984, which is 16 above the anchor.
	 */
	public void show(View anchor, int indent) {
		Rect r = new Rect();
        anchor.getGlobalVisibleRect(r);
        final Resources resources = anchor.getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.editor_contents_padding);
        final DisplayMetrics displayMetrics = anchor.getResources().getDisplayMetrics();
        final int anchorMidHeight = (r.bottom - r.top) / 2;
        final int screenBottom = displayMetrics.heightPixels;
        final int anchorCenterY = r.centerY();
        int y = screenBottom + padding + anchorMidHeight - anchorCenterY;
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, r.centerX() - indent, y);
	}
	
	public abstract void show(View anchor);
	
	public void setCurrentView(View view) {
		mSelectedView = view;
	}
	
	public void setCurrentViewTransparency() {
		if (mSelectedView != null){
			mSelectedView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
	}
	
	public void setCurrentViewChoosen() {
		if (mSelectedView != null) {
			mSelectedView.setBackgroundColor(mSelectedView.getResources().getColor(R.color.control_checked));
		}
	}
	
	/**
	 * The highlight is cleared once the window closes, so it lasts only while the popup is
	 * showing.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		setCurrentViewTransparency();
	}
	
	abstract void chooseItem(View anchor, int alignment, long idx);
	
	private View mSelectedView;
	private LocalBroadcastManager mBroadcastManager;
	protected int indent = 0;
}
