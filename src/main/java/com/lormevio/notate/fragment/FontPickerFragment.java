/*
 * Shows a FontPickerView with the font named under EXTRA_FONT in the arguments marked as chosen,
 * and forwards item clicks to a listener supplied by the host.
 */
package com.lormevio.notate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.Fragment;

import com.lormevio.notate.view.FontPickerView;

public class FontPickerFragment extends Fragment {

    public static final String EXTRA_FONT = "extra_font";

    private FontPickerView mFontsList;
    private OnItemClickListener mOnItemClickListener;

    public FontPickerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String fontName = args.getString(EXTRA_FONT);

        mFontsList = new FontPickerView(getActivity());
        mFontsList.setChooseNameFont(fontName);
        mFontsList.setOnItemClickListener(mOnItemClickListener);

        return mFontsList;

    }

    public FontPickerView getFontsList() {
        return mFontsList;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Stores the listener and, once the view exists, pushes it into the view too, so it takes
     * effect whether set before or after onCreateView.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        if (mFontsList != null) {
            mFontsList.setOnItemClickListener(onItemClickListener);
        }
    }
}
