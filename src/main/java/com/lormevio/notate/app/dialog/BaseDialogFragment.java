package com.lormevio.notate.app.dialog;

import androidx.fragment.app.DialogFragment;

/** The app's dialogs; a host that wants to know how one ended implements {@link OnDialogFinished}. */
public abstract class BaseDialogFragment extends DialogFragment {

    public interface OnDialogFinished {
        void onPositiveResult();

        void onNegativeResult();

        void onNeutralResult();
    }
}
