/*
 * Shows a drop-down of four alignment buttons, each tied to a code (0 left, 1 center, 2 right, 3
 * justify) that a click passes to the subclass's chooseItem. The popup is three character-heights
 * wide and one high. Before each show, the base class highlights the remembered current view, and
 * setChooseAligne paints the buttons for the given codes.
 */
package com.lormevio.notate.popup;

import android.graphics.Color;
import android.view.View;

import com.lormevio.notate.R;

public abstract class AlignPickerPopup extends BasePopup{

	public AlignPickerPopup(View contentView, int charHeight) {
		super(contentView, charHeight * 3, charHeight);
		initButton(contentView);
	}
	
	/**
	 * The ids are looked up in contentView, so its layout must contain all four buttons before a
	 * listener can be set on each.
	 */
	private void initButton(View contentView) {
		mControlAlignLeft = contentView.findViewById(R.id.btn_align_left);
		mControlAlignLeft.setOnClickListener(new ChooseAlign(0));
		mControlAlignRight = contentView.findViewById(R.id.btn_align_right);
		mControlAlignRight.setOnClickListener(new ChooseAlign(2));
		mControlAlignCenter = contentView.findViewById(R.id.btn_align_center);
		mControlAlignCenter.setOnClickListener(new ChooseAlign(1));
		mControlAlignJustify = contentView.findViewById(R.id.btn_align_justify);
		mControlAlignJustify.setOnClickListener(new ChooseAlign(3));
	}
	
	@Override
	public void show(View anchor) {
		setCurrentViewChoosen();
		showAsDropDown(anchor);
	}
	
	/**
	 * This only paints buttons and never resets them to unchosen. Codes outside 0 to 3 are
	 * ignored.
	 */
	public void setChooseAligne(int[] aligns) {
		for (int i : aligns) {
			switch (i) {
			case 0: // left
				mControlAlignLeft.setBackgroundColor(Color.parseColor(CHOOSE_COLOR));
				break;
			case 1: // center
				mControlAlignCenter.setBackgroundColor(Color.parseColor(CHOOSE_COLOR));
				break;
			case 2: // right
				mControlAlignRight.setBackgroundColor(Color.parseColor(CHOOSE_COLOR));
				break;
			case 3: // justify
				mControlAlignJustify.setBackgroundColor(Color.parseColor(CHOOSE_COLOR));
				break;
			}
		}
	}
	
	/**
	 * Passes the clicked view and its fixed code on to chooseItem, with 0 as the index argument.
	 */
	class ChooseAlign implements View.OnClickListener {
		int alignment;
		
		public ChooseAlign(int alignment) {
			this.alignment = alignment;
		}
		
		@Override
		public void onClick(View v) {
			chooseItem(v, alignment, 0);
		}
	}
	
	private View mControlAlignLeft;
	private View mControlAlignRight;
	private View mControlAlignCenter;
	private View mControlAlignJustify;
}
