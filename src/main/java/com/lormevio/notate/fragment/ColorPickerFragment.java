/*
 * Hosts a ColorPickerView built from the fragment's arguments, where EXTRA_ID picks the mode and
 * EXTRA_COLOR the checked index. A listener set beforehand is handed to the view when it is
 * created. extractColor later applies a color from another bundle only when it belongs to the mode
 * the view is showing.
 */
package com.lormevio.notate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.Fragment;

import com.lormevio.notate.view.ColorPickerView;
import com.lormevio.notate.view.ColorPickerView.Mode;

public class ColorPickerFragment extends Fragment {

    public static final String EXTRA_ID = "value";
    public static final String EXTRA_COLOR = "color";

    private ColorPickerView mColorPickerView;
    /**
     * Copied into the view only inside onCreateView; a later setOnItemClickListener call changes
     * just this field.
     */
    OnItemClickListener mOnItemClickListener;

    public ColorPickerFragment() {
        init(null);
    }


    public void initWithMode(Mode mode) {
        mColorPickerView.reinit(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Missing keys fall back to 0.
        int modeId = args.getInt(EXTRA_ID, 0);
        int colorId = args.getInt(EXTRA_COLOR, 0);

        Mode mode = ColorPickerView.Mode.getModeById(modeId);

        mColorPickerView = new ColorPickerView(getActivity(), mode);
        mColorPickerView.setCheckedIndex(colorId);
        mColorPickerView.setOnItemClickListener(mOnItemClickListener);

        return mColorPickerView;
    }

    public void extractColor(Bundle bundle) {
        int colorCode = bundle.getInt(EXTRA_COLOR, 0);
        int colorModeId = bundle.getInt(EXTRA_ID, 0);
        Mode colorMode = Mode.getModeById(colorModeId);
        // With a bundle for the current mode and color 5, index 5 is checked and the view's state
        // refreshed; color 0 or another mode leaves it unchanged.
        if (colorMode == mColorPickerView.getMode() && colorCode != 0) {
            mColorPickerView.setCheckedIndex(colorCode);
            mColorPickerView.updateColorState();
        }
    }

    private void init(Mode mode) {

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public Mode getMode() {
        return mColorPickerView.getMode();
    }
}
