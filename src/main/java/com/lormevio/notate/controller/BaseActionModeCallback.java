package com.lormevio.notate.controller;

import androidx.appcompat.view.ActionMode;

import com.lormevio.notate.fragment.callback.IEditorCallBack;

/**
 * An action mode shown over the editor's toolbar, which works through the editor's callback.
 */
public abstract class BaseActionModeCallback implements ActionMode.Callback {
    protected IEditorCallBack mEditorCallBack;

    public void setCallBack(IEditorCallBack editorCallBack) {
        mEditorCallBack = editorCallBack;
    }
}
