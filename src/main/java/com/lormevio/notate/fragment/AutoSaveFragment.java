/*
 * Inflates a small view with an autosave status label and exposes that label so other code can
 * write to it; it is hidden in release builds and visible otherwise.
 */
package com.lormevio.notate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lormevio.notate.R;
import com.lormevio.notate.presentation.NotateApp;

public class AutoSaveFragment extends Fragment {

    private TextView mAutoSaveTextView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autosave, null);
        mAutoSaveTextView = view.findViewById(R.id.autosave_status);
        mAutoSaveTextView.setVisibility(
                NotateApp.isRelease() ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public TextView getAutoSaveTextView() {
        return mAutoSaveTextView;
    }
}
