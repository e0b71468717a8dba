/*
 * Static helpers that turn the editor's toolbar picks into style broadcasts through
 * SendMessageUtil, one each for color, font face, alignment and font size. A reflection helper
 * also forces icons to show in a PopupMenu.
 */
package com.lormevio.notate.popup;

import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.valmelix.FPMethodReflect;
import com.valmelix.FPReflect;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.FieldWrappers;
import com.sytevel.richtexteditor.span.SpanStateBroadcaster;
import com.lormevio.notate.R;
import com.lormevio.notate.fragment.ActionStyle;
import com.lormevio.notate.fragment.EditorStyleControlsFragment;
import com.lormevio.notate.util.SendMessageUtil;
import com.lormevio.notate.view.ColorPickerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MenuControl {
	
	/**
	 * The long color is narrowed to int, which keeps its low 32 bits as ARGB, so 0xFFFF0000L
	 * becomes -65536. Highlight mode switches both the style action and the state action, while
	 * any other mode sets the font color. The same value then goes out as a style state broadcast
	 * under the matching state action.
	 */
	public static void chooseColor(Context context, ColorPickerView.Mode mode, int position, long color) {
		ActionStyle actionStyle = ActionStyle.ACTION_SET_FONT_COLOR;
		Integer col = (int)color;
		String actionString = EditorStyleControlsFragment.ACTION_CHANGE_STATE_FONT_COLOR_ACTIVE;
		if(mode == ColorPickerView.Mode.MODE_HIGHLIGHT){
			actionString = EditorStyleControlsFragment.ACTION_CHANGE_STATE_HIGHLIGHT_COLOR_ACTIVE;
			actionStyle = ActionStyle.ACTION_SET_HIGHLIGHT_COLOR;
		}
		SendMessageUtil util = new SendMessageUtil(context);
		util.sendStyleEvent(actionStyle, col);
		SpanStateBroadcaster.sendStyleStateBroadcast(context, actionString, col);
	}

	public static void chooseFont(Context context, String fontFace, int position) {
		SendMessageUtil util = new SendMessageUtil(context);
		util.sendStyleEvent(ActionStyle.ACTION_SET_FONT_FACE, fontFace);
	}
	
	/**
	 * The selection is stored before the alignment is sent. The icon changes only for codes 0 to
	 * 3, and any other code keeps the current icon.
	 */
	public static void chooseAligne(Context context, int alignment, ImageView imageView) {
		SendMessageUtil util = new SendMessageUtil(context);
		util.sendStoreSelectionEvent();
		util.sendStyleEvent(ActionStyle.ACTION_SET_ALIGNMENT, alignment);
		switch (alignment) {
		case 0: // left
			imageView.setImageResource(R.drawable.ic_editor_alignment_left);
			break;
		case 1: // center
			imageView.setImageResource(R.drawable.ic_editor_alignment_middle);
			break;
		case 2: // right
			imageView.setImageResource(R.drawable.ic_editor_alignment_right);
			break;
		case 3: // justify
			imageView.setImageResource(R.drawable.ic_editor_alignment_width);
			break;
		}
	}
	
	public static void chooseFontSize(Context context, int fontSize, int charHeight) {
		SendMessageUtil util = new SendMessageUtil(context);
		util.sendStyleEvent(ActionStyle.ACTION_SET_FONT_SIZE, fontSize);
	}
	
	/**
	 * Reads the field mPopup and calls setForceShowIcon(true) on its value by reflection.
	 * getDeclaredFields covers only the runtime class itself, so the field is found only when that
	 * exact class declares it. Any exception is logged and leaves the menu unchanged.
	 */
	public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
	        Field[] fields = popupMenu.getClass().getDeclaredFields();
	        for (Field field : fields) {
	            if ("mPopup".equals(field.getName())) {
	                field.setAccessible(true);
	                Object menuPopupHelper = FieldWrappers.get(field, popupMenu);
	                Class<?> classPopupHelper = FPReflect.forName(FPReflect.getName(menuPopupHelper.getClass()));
	                Method method = FPReflect.getMethod(classPopupHelper, "setForceShowIcon", boolean.class);
	                FPMethodReflect.invoke(method, menuPopupHelper, true);
	                break;
	            }
	        }
        } catch (Exception e) {
        	Logger.printStackTrace(e);
        }
    }
}
