/*
 * Shows a FontSizePickerView, full width and 250 dp tall on the color-picker background, and
 * forwards item clicks to a host listener. The size from the arguments is selected in onResume,
 * not at creation, so each resume resets the selection to it. extractCurrentFontSize and
 * setCurrentFontSize move the selection afterwards.
 */
package com.lormevio.notate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;

import androidx.fragment.app.Fragment;

import com.lormevio.notate.R;
import com.lormevio.notate.util.DeviceDataUtil;
import com.lormevio.notate.view.FontSizePickerView;

public class FontSizePickerFragment extends Fragment {

    public static final String EXTRA_SIZE = "size";

    private FontSizePickerView mFontsList;
    private OnItemClickListener mOnItemClickListener;

    public FontSizePickerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFontsList = new FontSizePickerView(getActivity());
        mFontsList.setBackgroundResource(R.drawable.color_picker_background);

        int pickerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        // Converting dp to pixels keeps the picker the same physical height on screens of any
        // density.
        int pickerHeight = DeviceDataUtil.convertDpToPx(getContext(), 250);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(pickerWidth, pickerHeight);

        mFontsList.setLayoutParams(layoutParams);
        mFontsList.setOnItemClickListener(mOnItemClickListener);

        return mFontsList;

    }


    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // A missing key yields 0, which is passed to the view unchanged.
        int fontSize = args.getInt(EXTRA_SIZE, 0);
        mFontsList.setSelectionSize(fontSize);
    }

    public void extractCurrentFontSize(Bundle bundle) {
        int fontSize = bundle.getInt(EXTRA_SIZE, 0);
        // 0 means the bundle held no size, so the current selection is kept.
        if (fontSize != 0) {
            setCurrentFontSize(fontSize);
        }
    }

    public Integer getFontSizeForPosition(int position) {
        // The cast relies on the adapter holding Integer sizes, indexed by list position.
        return (Integer) mFontsList.getAdapter().getItem(position);
    }

    public void setCurrentFontSize(int size) {
        mFontsList.setSelectionSize(size);
    }

    /**
     * Also reaches a view that already exists, unlike a field set only before onCreateView.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        if (mFontsList != null) {
            mFontsList.setOnItemClickListener(onItemClickListener);
        }
    }
}
