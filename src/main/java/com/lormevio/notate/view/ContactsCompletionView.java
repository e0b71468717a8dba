/*
 * Shows email contacts as tokens in a text field built on TokenCompleteTextView. Each token is an
 * inflated view showing the contact's email and tagged with its EwsContact; tapping it opens a
 * small dialog with name, email and a delete button that removes the token. Free text turned into
 * a token becomes a contact through defaultObject, the keyboard's Done key goes to an optional
 * listener, and replaceText swaps the untokenized text before the cursor for a chosen suggestion.
 */
package com.lormevio.notate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.WindowFlags;
import com.valmelix.transformer.wrapper.clipboard.AccessibilityWrappers;
import com.lormevio.notate.R;
import com.lormevio.notate.model.EwsContact;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView {

    /**
     * Null until setOnDoneListener is called; handleDone then does nothing.
     */
    View.OnClickListener onDoneListener = null;

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Object object) {
        EwsContact ewsContact = (EwsContact)object;

        LayoutInflater l = (LayoutInflater) LockSmithWrapper.getSystemServiceHooked(getContext(), Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the parent gives the token its layout params, while attachToRoot false
        // keeps it out of that parent and returns the item's own LinearLayout.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.item_contact_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(ewsContact.getUserEmail());

        // The click listener reads the contact back from this tag, so both places must use the
        // same key.
        view.setTag(R.string.tag_person, ewsContact);

        view.setOnClickListener(mOnTokenClickListener);

        return view;
    }

    private OnClickListener mOnTokenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();

            LayoutInflater li = dialog.getLayoutInflater();
            View dialogView = li.inflate(R.layout.item_recipient_popup, null);

            TextView username  = dialogView.findViewById(R.id.recipientUsername);
            TextView email     = dialogView.findViewById(R.id.recipientEmail);
            ImageView deleteAttachment = dialogView.findViewById(R.id.deleteButton);

            // Kept final so the delete button's listener removes exactly this contact and
            // dismisses this dialog.
            final EwsContact ewsContact = ((EwsContact)v.getTag(R.string.tag_person));

            username.setText(ewsContact.getUserName());
            email.setText(ewsContact.getUserEmail());

            deleteAttachment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeObject(ewsContact);
                    dialog.dismiss();
                }
            });

            WindowFlags.clearWindowFlags(dialog.getWindow(), WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setView(dialogView);
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

            // Position the popup at the clicked token: where its span starts in the text
            int start = 0;
            // If no span holds this contact, start stays 0 and the popup sits under the first
            // character; if several match, the last one wins.
            for (TokenImageSpan span : getText().getSpans(0, getText().length(), TokenImageSpan.class)) {
                if (span.getToken() == ewsContact) {
                    start = getText().getSpanStart(span);
                }
            }
            int[] initLoc = new int[4];
            ContactsCompletionView.this.getLocationOnScreen(initLoc);

            wmlp.gravity = Gravity.LEFT | Gravity.TOP;
            // The view's screen position plus the token's horizontal offset and the bottom of the
            // token's line, so the popup opens just below the token.
            wmlp.x = initLoc[0] + (int)getLayout().getPrimaryHorizontal(start);
            wmlp.y = initLoc[1] + getLayout().getLineBottom(getLayout().getLineForOffset(start));

            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            AccessibilityWrappers.showWithDelegate(dialog);
        }
    };

    @Override
    protected Object defaultObject(String completionText) {
        int index = completionText.indexOf('@');
        if(index == -1) {
            return new EwsContact(completionText, completionText.replace(" ", "") + "@example.com");
        } else {
            return new EwsContact(completionText.substring(0, index), completionText);
        }
    }

    /** The keyboard's Done key; the served TokenCompleteTextView has no handleDone of its own. */
    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
        // Returning true consumes Done so the superclass never sees it; every other action falls
        // through.
        if (action == EditorInfo.IME_ACTION_DONE) {
            handleDone();
            return true;
        }
        return super.onEditorAction(view, action, keyEvent);
    }

    protected void handleDone() {
        if(onDoneListener != null)
            onDoneListener.onClick(this);
    }

    /**
     * Set a listener that is fired when the "Done" button is pressed on the soft keyboard.
     */
    public void setOnDoneListener(OnClickListener newListener) {
        onDoneListener = newListener;
    }

    /**
     * Replaces the typed text that is not part of a token; the served version replaces it only
     * with a suggestion chosen from its own list, and the suggestions here are a separate list.
     */
    @Override
    public void replaceText(CharSequence text) {
        String typed = currentCompletionText();
        int end = getSelectionEnd();
        // Replaces the typed fragment just before the cursor: with the cursor at 12 and "jo"
        // typed, characters 10 to 12 are replaced; Math.max keeps the start from going below 0.
        getText().replace(Math.max(0, end - typed.length()), end, text);
    }

    /**
     * Return currently displayed text that is not part of a token.
     */
    public String getCompletionText() {
        return currentCompletionText();
    }
}
