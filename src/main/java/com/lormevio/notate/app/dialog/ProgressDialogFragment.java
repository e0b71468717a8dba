/*
 * Shows an indeterminate spinner dialog. The optional message is stored in the fragment arguments,
 * so it is shown again when the dialog is rebuilt.
 */
package com.lormevio.notate.app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

/** A spinning wait dialog with an optional message; the message is kept across recreation. */
public class ProgressDialogFragment extends BaseDialogFragment {

    private static final String ARG_MESSAGE = "message";

    public void setMessage(String message) {
        // Existing arguments are reused, so keys already stored are kept. setArguments throws once
        // the fragment's state is saved, so call this before that.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        // Without arguments, no message is set.
        if (getArguments() != null) dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
