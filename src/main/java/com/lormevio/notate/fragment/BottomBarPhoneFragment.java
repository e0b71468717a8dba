/*
 * Inflates the phone bottom bar and hands its view and the hosting activity to the shared phone
 * bottom control, which drives the buttons. Undo and redo enabling is passed on to that control
 * only once the view exists.
 */
package com.lormevio.notate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.notate.R;
import com.lormevio.notate.fragment.callback.IEditorCallBack;

/**
 * The phone editor's bottom bar: undo, redo, and the microphone, camera and gallery that the
 * policies allow.
 */
public class BottomBarPhoneFragment extends BottomBarPhoneFragmentKt {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_bar_phone, container, false);
        // The hosting activity must implement IEditorCallBack, or this cast throws
        // ClassCastException.
        getPhoneBottomControl().init(view, (IEditorCallBack) requireActivity());
        return view;
    }

    public void setEnableUndoRedoButton(boolean undo, boolean redo) {
        // Before onCreateView, or once the view is gone, the call is dropped and the buttons keep
        // their state.
        if (getView() != null) {
            getPhoneBottomControl().setEnableUndoRedoButton(undo, redo);
        }
    }
}
