/*
 * Builds the search bar that an action mode shows as its custom view, and turns the user's input
 * into local broadcasts for the editor. The constructor inflates the layout and wires the focus,
 * clear, up, down and keyboard-action handlers, which all read the one edit field. Each search
 * sends an FPIntent whose action comes from an ActionEditor value and carries the word as an
 * extra. Closing the mode sends an apply broadcast with no word.
 */
package com.lormevio.notate.topbar.controller;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.cyneren.framework.utils.KeyboardUtils;
import com.lormevio.notate.R;
import com.lormevio.notate.fragment.EditorAreaFragment;
import com.lormevio.notate.receiver.StateChangeReceiver;

public class SearchTopBarController implements ActionMode.Callback {
    /**
     * Root of the inflated layout, handed to each new action mode as its custom view.
     */
    private final View mSearchView;
    private final View mSearchDown;
    private final View mSearchUp;
    private LocalBroadcastManager mBroadcastManager;

    private EditText mSearchEdit;
    private Context mContext;

    public SearchTopBarController(Context context) {
        mContext = context;
        mSearchView = LayoutInflater.from(context).inflate(R.layout.search, null);
        mSearchEdit = mSearchView.findViewById(R.id.tv_search_input);
        // Gaining focus reports the searching state to StateChangeReceiver with false, and losing
        // focus moves the cursor back to the start of the text.
        mSearchEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                StateChangeReceiver.setStateSearching(view.getContext(), false);
            else
                mSearchEdit.setSelection(0);
        });
        View clear = mSearchView.findViewById(R.id.iv_search_clear);
        mSearchDown = mSearchView.findViewById(R.id.btn_search_down);
        mSearchUp = mSearchView.findViewById(R.id.btn_search_up);
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The buttons start disabled because the text watcher reacts only to later edits, so this
        // call must come after both button fields are assigned.
        changeStateButton(false);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which disables both buttons again.
                showKeyboard();
                mSearchEdit.setText("");
            }
        });

        // Disabled buttons get no clicks, so these handlers only run while the field holds text.
        mSearchDown.setOnClickListener(view -> {
            hideKeyboard();
            searchDown(getWord());
        });
        mSearchUp.setOnClickListener(view -> {
            hideKeyboard();
            searchUp(getWord());
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStateButton(mSearchEdit.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The Search and Next keys search forward, but unlike the buttons they are not gated by
        // button state, which is why the word is checked for emptiness here. Returning true
        // consumes the action, and other actions fall through to default handling.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard();
                String word = getWord();
                if (!TextUtils.isEmpty(word)) {
                    searchDown(word);
                }

                handled = true;
            }
            return handled;
        });

        mSearchEdit.setFocusable(true);
        mSearchEdit.requestFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboardForEditText(mContext, mSearchEdit);
    }

    private void showKeyboard() {
        // Gets the input method manager through the wrapper and asks it to show the soft keyboard
        // for the edit field, with no flags.
        InputMethodManager imm = (InputMethodManager) LockSmithWrapper.getSystemServiceHooked(mContext, Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEdit, 0);
    }

    private void changeStateButton(boolean state) {
        mSearchDown.setEnabled(state);
        mSearchUp.setEnabled(state);
    }

    private String getWord() {
        return mSearchEdit.getText().toString();
    }

    private void searchUp(String word) {
        search(word, EditorAreaFragment.ActionEditor.ACTION_SEARCH_UP);
    }

    private void searchDown(String word) {
        search(word, EditorAreaFragment.ActionEditor.ACTION_SEARCH_DOWN);
    }

    /**
     * The extra's key is the string form of the action itself, so an up search stores the word
     * under String.valueOf(ACTION_SEARCH_UP).
     */
    private void search(String word, EditorAreaFragment.ActionEditor action) {
        String actionString = EditorAreaFragment.ActionEditor.getActionString(action);
        Intent intent = new FPIntent(actionString);
        intent.putExtra(String.valueOf(action), word);

        mBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the action mode start, and it shows only the custom view.
        mode.setCustomView(mSearchView);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        /**
         * show the keyboard when open TopBar search
         */
        showKeyboard();
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Unlike the search broadcasts, this one carries no word extra.
        String actionString = EditorAreaFragment.ActionEditor.getActionString(EditorAreaFragment.ActionEditor.ACTION_SEARCH_APPLY);
        FPIntent intent = new FPIntent(actionString);
        mBroadcastManager.sendBroadcast(intent);
    }
}
