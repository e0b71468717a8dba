/*
 * Builds the rich-text editor's formatting toolbar and keeps it in step with the editor through
 * local broadcasts. Button taps become broadcasts: style actions with an optional typed extra, or
 * phone toolbar-state events. StyleStateReceiver works the other way: it takes span-state
 * broadcasts describing the current selection and repaints toggles, the font size label, colour
 * swatches and view tags. Tablets open popups through FactoryPopup and have a collapsible toolbar
 * and a single alignment button, while phones get four alignment buttons and picker broadcasts.
 * Views are bound in onCreateView, and both receivers are live only between onStart and onStop.
 */
package com.lormevio.notate.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.sytevel.richtexteditor.span.SpanStateBroadcaster;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.EditorActivity;
import com.lormevio.notate.fragment.callback.IEditorCallBack;
import com.lormevio.notate.listener.IPinsControl;
import com.lormevio.notate.popup.FactoryPopup;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.receiver.BaseReceiver;
import com.lormevio.notate.view.ColorPickerView;
import com.lormevio.notate.view.CustomLongPresButton;

import timber.log.Timber;

/**
 * Many view tags here carry state: the colour swatches hold their current colour, the font size
 * label holds its size while a picker opens, and the typeface button holds the face at the
 * selection.
 */
public class EditorStyleControlsFragment extends Fragment {
    /**
     * Registered in onStart and unregistered in onStop, so span-state updates are dropped while
     * the fragment is stopped.
     */
    private BaseReceiver mStyleStateReceiver;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Owns the popup shown on tablets; onConfigurationChanged closes it and the redraw broadcast
     * redraws it.
     */
    private FactoryPopup mFactoryPopup;
    /**
     * Repaints only the colour swatch backgrounds, on the two action strings declared below.
     */
    private BaseReceiver mChangeColorReceiver;

    private View mControlBold;

    private View mControlItalic;

    private View mControlUnderlined;

    private View mControlListOrdered;

    private View mControlListBullet;

    private View mControlListCheckboxes;

    private View mControlFontColor;

    private View mControlAlignLeft;

    private View mControlAlignCenter;

    private View mControlAlignRight;

    private View mControlAlignJustify;

    private View mControlAlignBases;

    private View mControlIndentLeft;

    private View mControlIndentRight;

    private View mControlHighlightColor;

    private View mControlHorizontalListView;

    private View mToggleToolbar;

    private View mControlTypefaceBtn;

    /**
     * Both size buttons report taps and long presses through a callback that also reads the
     * current size back from the label.
     */
    private CustomLongPresButton mFontPlusBtn;

    private CustomLongPresButton mFontMinusBtn;

    /**
     * Its text is always the size, one space and mFontSizeUnitsText; getTextSize parses that text
     * back, so the label is the only store of the current size.
     */
    private TextView mControlFontSize;

    /**
     * Truncated from the dimension resource and shown whenever the state is cleared.
     */
    private int mDefaultFontSize;

    /**
     * This and mColorFontParent are found only on tablets and stay null on phones, where
     * showColorPick never uses them.
     */
    private FrameLayout mHighlightTextParent;

    private FrameLayout mColorFontParent;

    private View mToggleSeparator;

    /**
     * Background painted on a toggle when the selection has its style; inactive toggles get a
     * transparent background instead.
     */
    private int mCheckedBackgroundColor;

    private String mFontSizeUnitsText;

    /**
     * May stay null; hidePins then does nothing.
     */
    private IPinsControl mPinsControl;

    /**
     * Told of the current size and colours each time the editor reports them, under the keys
     * "fr_size_picker" and "fr_color_picker".
     */
    private MonitorActionFragment.OnPickerStateChangedListener mOnPickerStateChangedListener;

    /**
     * The name of SpanStateBroadcaster's class joined to a suffix; ChangeColorReceiver filters on
     * this action and the one below.
     */
    public static final String ACTION_CHANGE_STATE_FONT_COLOR_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_CHANGE_FONT_COLOR_ACTIVE";

    public static final String ACTION_CHANGE_STATE_HIGHLIGHT_COLOR_ACTIVE = FPReflect.getName(SpanStateBroadcaster.class) + ".ACTION_CHANGE_HIGHLIGHT_COLOR_ACTIVE";
    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private IEditorCallBack mEditorCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every event this fragment sends or receives goes through this one process-local
        // broadcast manager.
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        mStyleStateReceiver = new StyleStateReceiver();
        mChangeColorReceiver = new ChangeColorReceiver();
        mCheckedBackgroundColor = getResources().getColor(R.color.control_checked);

        mFontSizeUnitsText = getString(R.string.editor_font_size_units);
        mFactoryPopup = new FactoryPopup(getContext());
        // The float pixel size is truncated, so for example 16.5 becomes 16.
        mDefaultFontSize = (int)getResources().getDimension(R.dimen.editor_default_font_size);
    }

    private View mFragmentContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentContentView = inflater.inflate(R.layout.fragment_editor_controls, null);

        // The three toggle buttons send a toggle action with no extra and paint themselves checked
        // at once; they never uncheck on a tap, which is left to the next clear-state broadcast
        // from the editor.
        mControlBold = mFragmentContentView.findViewById(R.id.btn_bold);
        mControlBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_TOGGLE_BOLD, null);

                setControlActivatedBackground(v);
            }
        });

        mControlItalic = mFragmentContentView.findViewById(R.id.btn_italic);
        mControlItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_TOGGLE_ITALIC, null);

                setControlActivatedBackground(v);
            }
        });

        mControlUnderlined = mFragmentContentView.findViewById(R.id.btn_underlined);
        mControlUnderlined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_TOGGLE_UNDERLINED, null);

                setControlActivatedBackground(v);
            }
        });

        mControlIndentRight = mFragmentContentView.findViewById(R.id.btn_right_indent);
        mControlIndentRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indent buttons have no checked state, so they only send the action.
                sendStyleEvent(ActionStyle.ACTION_INDENT_INCREASE, null);
            }
        });

        mControlIndentLeft = mFragmentContentView.findViewById(R.id.btn_left_indent);
        mControlIndentLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_INDENT_DECREASE, null);
            }
        });

        // Both init calls need mFragmentContentView to be assigned already; they bind different
        // views depending on NotateApp.isTablet.
        initTabletToolbar();

        initAlignmentButtons();

        mFontPlusBtn = mFragmentContentView.findViewById(R.id.btn_text_size_increase);
        mFontPlusBtn.setActionCallback(new CustomLongPresButton.IActionCallback() {
            @Override
            public void action(boolean isLongPressed) {
                // The direction of 1 means grow and -1 shrink; the long-press flag travels on as a
                // Boolean extra.
                changeTextSize(1, isLongPressed);
            }

            @Override
            public int getTextSize() {
                return EditorStyleControlsFragment.this.getTextSize();
            }
        });

        mFontMinusBtn = mFragmentContentView.findViewById(R.id.btn_text_size_decrease);
        mFontMinusBtn.setActionCallback(new CustomLongPresButton.IActionCallback() {
            @Override
            public void action(boolean isLongPressed) {
                changeTextSize(-1, isLongPressed);
            }

            @Override
            public int getTextSize() {
                return EditorStyleControlsFragment.this.getTextSize();
            }
        });

        mControlFontSize = mFragmentContentView.findViewById(R.id.btn_text_size);
        // The label starts at the default size; for a default of 16 with a two-letter unit the
        // text is "16", a space and the unit, which getTextSize turns back into 16.
        StringBuilder sbFontSize = new StringBuilder(mDefaultFontSize + " " + mFontSizeUnitsText);
        mControlFontSize.setText(sbFontSize);
        mControlFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the font size picker with latest selection.
                mControlFontSize.setTag(getTextSize());
                showFontSizePick(mControlFontSize);
            }
        });

        mControlFontColor = mFragmentContentView.findViewById(R.id.btn_text_color);
        // The tag keyed by the view's id holds the picker mode and is sent as the picker value;
        // the unkeyed tag holds the current colour and is filled in by the receivers.
        mControlFontColor.setTag(mControlFontColor.getId(), ColorPickerView.Mode.MODE_TEXT.getId());
        mControlFontColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mColorFontParent is null on phones, which is fine because only the tablet branch
                // of showColorPick uses it.
                showColorPick(mControlFontColor, mColorFontParent);
            }
        });

        mControlHighlightColor = mFragmentContentView.findViewById(R.id.btn_text_highlight);
        mControlHighlightColor.setTag(mControlHighlightColor.getId(), ColorPickerView.Mode.MODE_HIGHLIGHT.getId());
        mControlHighlightColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlHighlightColor.setFocusable(true);
                showColorPick(mControlHighlightColor, mHighlightTextParent);
            }
        });

        mControlTypefaceBtn = mFragmentContentView.findViewById(R.id.btn_typeface);
        mControlTypefaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the face at the selection, sent by ACTION_FONT_FACE_ACTIVE.
                hidePins();
                // The tag is null after a clear-state broadcast, and sendSmartphoneEvent then adds
                // no face extra.
                sendSmartphoneEvent(EditorActivity.ToolbarState.STATE_FONT_PICKER, v.getTag(), null);
            }
        });

        mControlListCheckboxes = mFragmentContentView.findViewById(R.id.btn_checklist);
        mControlListCheckboxes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_LIST_CHECKBOXES, null);
            }
        });

        mControlListBullet = mFragmentContentView.findViewById(R.id.btn_bulleted_list);
        mControlListBullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_LIST_BULLET, null);
            }
        });

        mControlListOrdered = mFragmentContentView.findViewById(R.id.btn_numbered_list);
        mControlListOrdered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStyleEvent(ActionStyle.ACTION_LIST_ORDERED, null);
            }
        });

        return mFragmentContentView;
    }

    /**
     * Any direction other than 1 decreases the size.
     */
    private void changeTextSize(int direction, Boolean longPress) {
        if (direction == 1) {
            sendStyleEvent(ActionStyle.ACTION_INCREASE_FONT_SIZE, longPress);
        } else {
            sendStyleEvent(ActionStyle.ACTION_DECREASE_FONT_SIZE, longPress);
        }
    }

    /**
     * Drops the last three characters, meaning the unit and its space, and decodes the rest; for
     * example a label of 16, a space and a two-letter unit yields 16. The label must be at least
     * three characters long. Integer.decode also reads hex and a leading 0 as octal, so "010"
     * gives 8, and text that fails to parse returns -1.
     */
    private int getTextSize() {
        StringBuilder s = new StringBuilder(mControlFontSize.getText());
        s.delete(s.length() - 3, s.length());
        int size;
        try {
            size = Integer.decode(s.toString());
        } catch (NumberFormatException e) {
            Timber.e(e);

            size = -1;
        }
        return size;
    }

    /**
     * Hides the pins first, then opens a popup anchored on the button on tablets, or on phones
     * broadcasts the picker mode together with the current colour.
     */
    private void showColorPick(View v, FrameLayout colorParent) {
        hidePins();
        if (NotateApp.isTablet()) {
            showPopup(FactoryPopup.PopupType.COLOR, v, colorParent);
        } else {
            // The plain tag is null until a receiver or a clear has set it; a null colour adds no
            // "color" extra.
            sendSmartphoneEvent(EditorActivity.ToolbarState.STATE_COLOR_PICKER, v.getTag(v.getId()), (Integer) v.getTag());
        }
    }

    private void showFontSizePick(View v) {
        hidePins();
        if (NotateApp.isTablet()) {
            // The label is both the popup's anchor and the view handed to it.
            showPopup(FactoryPopup.PopupType.FONT_SIZE, v, v);
        } else {
            sendSmartphoneEvent(EditorActivity.ToolbarState.STATE_FONT_SIZE_PICKER, v.getTag(), null);
        }
    }

    private void showPopup(FactoryPopup.PopupType popupType,
                           View anchorView, View view) {

        mFactoryPopup.showPopup(popupType, getActivity(), anchorView, view);
    }

    /**
     * The action name and the extra key are both the toolbar state's string. Integer and String
     * values become extras, other value types are silently left off, and a non-null colour is
     * added under "color".
     */
    protected void sendSmartphoneEvent(EditorActivity.ToolbarState toolbarState, Object valueToSend, Integer colorId) {
        String action = toolbarState.toString();
        Intent i = new FPIntent(action);
        if (valueToSend != null) {
            String extraKey = toolbarState.toString();
            if (valueToSend instanceof Integer) {
                i.putExtra(extraKey, ((Integer) valueToSend).intValue());
            } else if (valueToSend instanceof String) {
                i.putExtra(extraKey, (String) valueToSend);
            }
        }
        if (colorId != null) {
            i.putExtra("color", colorId);
        }
        mBroadcastManager.sendBroadcast(i);
    }


    /**
     * Runs only on tablets; on phones the toggle, separator and list view stay null, and the title
     * branch of the receiver is also guarded by isTablet.
     */
    private void initTabletToolbar() {
        if (NotateApp.isTablet()) {
            mHighlightTextParent = mFragmentContentView.findViewById(R.id.parent_text_highlight);
            mColorFontParent = mFragmentContentView.findViewById(R.id.parent_text_color);
            mToggleSeparator = mFragmentContentView.findViewById(R.id.view_separator_line);
            mToggleToolbar = mFragmentContentView.findViewById(R.id.btn_hide_menu);
            mControlHorizontalListView = mFragmentContentView.findViewById(R.id.hlv_tabletmenu);

            mToggleToolbar.setOnClickListener(new View.OnClickListener() {
                // Kept in the listener so the Runnable can read the icon chosen in this click.
                int tabletToolbarToggleIconResource;

                @Override
                public void onClick(View v) {

                    // isShown also checks the visibility of every ancestor, so a hidden parent
                    // counts as collapsed and the next tap expands.
                    if (mControlHorizontalListView.isShown()) {
                        mControlHorizontalListView.setVisibility(View.GONE);
                        mToggleSeparator.setVisibility(View.GONE);
                        tabletToolbarToggleIconResource = R.drawable.ic_editor_arrow_open;
                    } else {
                        mControlHorizontalListView.setVisibility(View.VISIBLE);
                        mToggleSeparator.setVisibility(View.VISIBLE);
                        tabletToolbarToggleIconResource = R.drawable.ic_editor_arrow_close;
                    }
                    // Clicks already run on the UI thread, where runOnUiThread runs the Runnable
                    // immediately.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ImageView) mToggleToolbar).setImageResource(tabletToolbarToggleIconResource);
                        }
                    });
                }
            });
        }
    }

    private void initAlignmentButtons() {
        if (!NotateApp.isTablet()) {
            initSmartphoneAlignmentControls();
        } else {
            mControlAlignBases = mFragmentContentView.findViewById(R.id.btn_align_base);
            // Starts as an Integer, but chooseAlignment later replaces it with an int array, so
            // code reading this tag must handle both.
            mControlAlignBases.setTag(Integer.valueOf(0));
            mControlAlignBases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePins();

                    showPopup(FactoryPopup.PopupType.ALIGN, mControlAlignBases, mControlAlignBases);
                }
            });
        }
    }

    /**
     * Alignment codes are 0 left, 1 centre, 2 right and 3 justify, the same mapping
     * chooseAlignment uses to highlight the buttons.
     */
    private void initSmartphoneAlignmentControls() {
        mControlAlignLeft = mFragmentContentView.findViewById(R.id.btn_align_left);
        mControlAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before the alignment event so the store-selection broadcast is queued ahead
                // of it on the same manager.
                sendStoreSelectionEvent();

                sendStyleEvent(ActionStyle.ACTION_SET_ALIGNMENT, 0);
            }
        });

        mControlAlignCenter = mFragmentContentView.findViewById(R.id.btn_align_center);
        mControlAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStoreSelectionEvent();

                sendStyleEvent(ActionStyle.ACTION_SET_ALIGNMENT, 1);
            }
        });

        mControlAlignRight = mFragmentContentView.findViewById(R.id.btn_align_right);
        mControlAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStoreSelectionEvent();

                sendStyleEvent(ActionStyle.ACTION_SET_ALIGNMENT, 2);
            }
        });

        mControlAlignJustify = mFragmentContentView.findViewById(R.id.btn_align_justify);
        mControlAlignJustify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStoreSelectionEvent();

                sendStyleEvent(ActionStyle.ACTION_SET_ALIGNMENT, 3);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register to receive span state updates
        IntentFilter filter = mStyleStateReceiver.createIntentFilter();
        mBroadcastManager.registerReceiver(mStyleStateReceiver, filter);
        mBroadcastManager.registerReceiver(mChangeColorReceiver, mChangeColorReceiver.createIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop receiving span state updates
        mBroadcastManager.unregisterReceiver(mStyleStateReceiver);
        mBroadcastManager.unregisterReceiver(mChangeColorReceiver);
    }

    /**
     * Listens for changes in the rich text editor, such as when a user selects a span of bold text
     * and this class then updates the button states.
     */
    private class StyleStateReceiver extends BaseReceiver {

        @Override
        protected IntentFilter onCreateIntentFilter() {
            FPIntentFilter filter = new FPIntentFilter();
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_CLEAR_STATE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_BOLD_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_ITALIC_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_UNDERLINED_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_FONT_SIZE_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_FONT_COLOR_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_HIGHLIGHT_COLOR_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_ALIGNMENT_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_LIST_CHECKBOXES_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_LIST_BULLET_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_LIST_ORDERED_ACTIVE);
            FPIntentFilter.addAction(filter, SpanStateBroadcaster.ACTION_FONT_FACE_ACTIVE);
            // Title editing and popup redraw are only handled on tablets, whose views and popup
            // they touch.
            if (NotateApp.isTablet()) {
                FPIntentFilter.addAction(filter, EditorActivity.ToolbarState.STATE_REDACTING_TITLE.toString());
                FPIntentFilter.addAction(filter, EditorActivity.ToolbarState.STATE_REDRAW_POPUP.toString());
            }
            return filter;
        }

        private void dispatchReceive(Context context, Intent intent) {
            String action = FPIntent.getAction(intent);

            // Disable all toggle buttons.
            if (action.equals(SpanStateBroadcaster.ACTION_CLEAR_STATE)) {
                // Resets every control to its default, including alignment back to left and the
                // typeface tag to null.
                setAllControlsUnchecked();
            }

            // Update state of toggle buttons based on spans contained within new selection
            // Bold active
            if (action.equals(SpanStateBroadcaster.ACTION_BOLD_ACTIVE)) {
                setControlActivatedBackground(mControlBold);
            }

            // Italic active
            if (action.equals(SpanStateBroadcaster.ACTION_ITALIC_ACTIVE)) {
                setControlActivatedBackground(mControlItalic);
            }

            // Underlined active
            if (action.equals(SpanStateBroadcaster.ACTION_UNDERLINED_ACTIVE)) {
                setControlActivatedBackground(mControlUnderlined);
            }

            // Alignment active
            if (action.equals(SpanStateBroadcaster.ACTION_ALIGNMENT_ACTIVE)) {
                // May list several alignments; on phones each one is highlighted, and on tablets
                // only the first sets the icon.
                final int[] alignments = intent.getIntArrayExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE);
                chooseAlignment(alignments);
            }

            // Font size change
            if (action.equals(SpanStateBroadcaster.ACTION_FONT_SIZE_ACTIVE)) {
                // The size arrives as a String and is shown as-is; only the listener's copy is
                // parsed, with -1 sent when parsing fails.
                String size = intent.getStringExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE);
                StringBuilder sb = new StringBuilder(size).append(" ").append(mFontSizeUnitsText);
                mControlFontSize.setText(sb);
                if (null != mOnPickerStateChangedListener) {
                    Bundle bundle = new Bundle(1);
                    try {
                        bundle.putInt("size", Integer.decode(size));
                    } catch (NumberFormatException e) {
                        Timber.e(e);
                        bundle.putInt("size", -1);
                    }
                    mOnPickerStateChangedListener.onPickerStateChanged("fr_size_picker", bundle);
                }


            }

            // Font color change
            if (action.equals(SpanStateBroadcaster.ACTION_FONT_COLOR_ACTIVE)) {
                // A missing extra defaults to black, and black is swapped for a fixed parsed
                // colour before it is stored as the tag and painted.
                int color = intent.getIntExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE, Color.BLACK);
                if (color == Color.BLACK) color = Color.parseColor("#111111");
                mControlFontColor.setTag(new Integer(color));
                mControlFontColor.setBackgroundColor(color);
                if (null != mOnPickerStateChangedListener) {
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("color", color);
                    bundle.putInt("value", ColorPickerView.Mode.MODE_TEXT.getId());
                    mOnPickerStateChangedListener.onPickerStateChanged("fr_color_picker", bundle);
                }
            }

            // Highlight color change
            if (action.equals(SpanStateBroadcaster.ACTION_HIGHLIGHT_COLOR_ACTIVE)) {
                // A missing extra defaults to transparent, which is likewise swapped for a fixed
                // parsed value before being stored and painted.
                int color = intent.getIntExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE, Color.TRANSPARENT);
                if (color == Color.TRANSPARENT) color = Color.parseColor("#00ffffff");
                mControlHighlightColor.setTag(new Integer(color));
                mControlHighlightColor.setBackgroundColor(color);
                if (null != mOnPickerStateChangedListener) {
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("color", color);
                    bundle.putInt("value", ColorPickerView.Mode.MODE_HIGHLIGHT.getId());
                    mOnPickerStateChangedListener.onPickerStateChanged("fr_color_picker", bundle);
                }
            }

            // Font face at the selection, for the font picker
            if (action.equals(SpanStateBroadcaster.ACTION_FONT_FACE_ACTIVE)) {
                // A missing extra stores null, and the typeface button then opens the picker
                // without a face value.
                mControlTypefaceBtn.setTag(intent.getStringExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE));
            }

            // Checklist active
            if (action.equals(SpanStateBroadcaster.ACTION_LIST_CHECKBOXES_ACTIVE)) {
                setControlActivatedBackground(mControlListCheckboxes);
            }
            // Bullet list active
            if (action.equals(SpanStateBroadcaster.ACTION_LIST_BULLET_ACTIVE)) {
                setControlActivatedBackground(mControlListBullet);
            }
            // Numbered list active
            if (action.equals(SpanStateBroadcaster.ACTION_LIST_ORDERED_ACTIVE)) {
                setControlActivatedBackground(mControlListOrdered);
            }
            if (NotateApp.isTablet()) {
                if (EditorActivity.ToolbarState.STATE_REDACTING_TITLE.toString().equals(action)) {
                    // A missing extra reads as false, which hides both the tablet menu and its
                    // toggle; true shows them.
                    Boolean isSpan = intent.getBooleanExtra("hideKeyboardForEditText", false);

                    if (isSpan == false) {
                        mControlHorizontalListView.setVisibility(View.GONE);
                        mToggleToolbar.setVisibility(View.GONE);
                    } else {
                        mControlHorizontalListView.setVisibility(View.VISIBLE);
                        mToggleToolbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Redraw popup.
                    if (EditorActivity.ToolbarState.STATE_REDRAW_POPUP.toString().equals(action)) {
                        mFactoryPopup.redraw();
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // When LockSmithWrapper reports no valid key, the broadcast is only logged and
            // dropped, leaving the toolbar unchanged.
            if (!LockSmithWrapper.hasValidKey()) {
                Logger.d("LockSmithWrapper","No key ReplacementReceiver.onReceive()");
                return;
            }
            // Called before each dispatch, whenever the key check passes.
            LockSmithWrapper.invokeApplicationOnCreate();
            dispatchReceive(context, intent);
        }
    }

    /**
     * Listens for changes color's change and updates UI.
     */
    private class ChangeColorReceiver extends BaseReceiver {

        @Override
        protected IntentFilter onCreateIntentFilter() {
            FPIntentFilter filter = new FPIntentFilter();
            FPIntentFilter.addAction(filter, ACTION_CHANGE_STATE_FONT_COLOR_ACTIVE);
            FPIntentFilter.addAction(filter, ACTION_CHANGE_STATE_HIGHLIGHT_COLOR_ACTIVE);

            return filter;
        }

        /**
         * Paints only the backgrounds: unlike StyleStateReceiver it leaves the colour tags alone
         * and does not swap out black or transparent.
         */
        private void dispatchReceive(Context context, Intent intent) {
            String action = FPIntent.getAction(intent);

            // Font color change
            if (action.equals(ACTION_CHANGE_STATE_FONT_COLOR_ACTIVE)) {
                int color = intent.getIntExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE, Color.BLACK);
                mControlFontColor.setBackgroundColor(color);
            }

            // Highlight color change
            if (action.equals(ACTION_CHANGE_STATE_HIGHLIGHT_COLOR_ACTIVE)) {
                int color = intent.getIntExtra(SpanStateBroadcaster.EXTRA_SPAN_VALUE, Color.TRANSPARENT);
                mControlHighlightColor.setBackgroundColor(color);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!LockSmithWrapper.hasValidKey()) {
                Logger.d("LockSmithWrapper","No key ReplacementReceiver.onReceive()");
                return;
            }
            LockSmithWrapper.invokeApplicationOnCreate();
            dispatchReceive(context, intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape and portrait both close the popup; any other orientation value leaves it open.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFactoryPopup.closePopup();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFactoryPopup.closePopup();

        }
    }


    /**
     * The extra key comes from ExtraStyle for each action. Integer, String and Boolean values
     * become extras, any other type is silently left off, and a null value sends the bare action.
     */
    private void sendStyleEvent(ActionStyle actionStyle, Object valueToSend) {
        String action = ActionStyle.getActionString(actionStyle);
        Intent i = new FPIntent(action);
        if (valueToSend != null) {
            String extraKey = ExtraStyle.getExtraKey(actionStyle);
            if (valueToSend instanceof Integer) {
                i.putExtra(extraKey, ((Integer) valueToSend).intValue());
            } else if (valueToSend instanceof String) {
                i.putExtra(extraKey, (String) valueToSend);
            } else if (valueToSend instanceof Boolean) {
                i.putExtra(extraKey, (Boolean) valueToSend);
            }
        }

        mBroadcastManager.sendBroadcast(i);
    }

    private void sendStoreSelectionEvent() {
        // Uses an action defined by EditorAreaFragment, so that fragment's receiver gets this
        // event.
        String action = EditorAreaFragment.ActionEditor.getActionString(EditorAreaFragment.ActionEditor.ACTION_STORE_SELECTION);
        Intent i = new FPIntent(action);
        mBroadcastManager.sendBroadcast(i);
    }

    private void setControlActivatedBackground(View v) {
        v.setBackgroundColor(mCheckedBackgroundColor);
    }

    private void setControlInactiveBackground(View v) {
        v.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * A null value is allowed and turns hidePins into a no-op.
     */
    public void setPinsControl(IPinsControl pinsControl) {
        mPinsControl = pinsControl;
    }

    public void hidePins() {
        if (null != mPinsControl) {
            mPinsControl.hidePins();
        }
    }

    /**
     * Clears the typeface tag, the toggles and alignment, restores the resource colours and the
     * default size, and clears the list buttons.
     */
    private void setAllControlsUnchecked() {
        mControlTypefaceBtn.setTag(null);
        setControlInactiveBackground(mControlBold);
        setControlInactiveBackground(mControlItalic);
        setControlInactiveBackground(mControlUnderlined);

        dropSelectionAlignmentForPhone();
        chooseAlignment(new int[]{
                0
        });
        try {
            // getResources throws IllegalStateException when the fragment is not attached; the
            // catch only logs a fixed message, so the swatches keep their old colours while the
            // rest of the reset still runs.
            int black = getResources().getColor(R.color.default_popup_background_text_color);
            mControlFontColor.setBackgroundColor(black);
            mControlFontColor.setTag(Integer.valueOf(black));
            int whiteTransparent = getResources().getColor(R.color.default_popup_highlight_text_color);
            mControlHighlightColor.setTag(Integer.valueOf(whiteTransparent));
            mControlHighlightColor.setBackgroundColor(whiteTransparent);

        } catch (IllegalStateException ex) {
            Timber.e("java.lang.IllegalStateException: Fragment EditorStyleControlsFragment{42369870} not attached to Activity\n" +
                    "            at androidx.fragment.app.Fragment.getResources(Fragment.java:601)");
        }

        // Restores the label format that getTextSize relies on.
        StringBuilder sbFontSize = new StringBuilder(mDefaultFontSize + " " + mFontSizeUnitsText);
        mControlFontSize.setText(sbFontSize);

        setControlInactiveBackground(mControlListOrdered);
        setControlInactiveBackground(mControlListBullet);
        setControlInactiveBackground(mControlListCheckboxes);
    }

    public MonitorActionFragment.OnPickerStateChangedListener getOnPickerStateChangedListener() {
        return mOnPickerStateChangedListener;
    }

    public void setOnPickerStateChangedListener(MonitorActionFragment.OnPickerStateChangedListener onPickerStateChangedListener) {
        mOnPickerStateChangedListener = onPickerStateChangedListener;
    }

    /**
     * Clears the phone alignment highlights first so only the reported alignments end up checked;
     * codes outside 0 to 3 are ignored. On tablets the array is stored as the button's tag and
     * must have at least one element, since the icon comes from element 0.
     */
    private void chooseAlignment(int[] alignments) {
        dropSelectionAlignmentForPhone();
        if (!NotateApp.isTablet()) {
            for (int a : alignments) {
                switch (a) {
                    case 0:
                        setControlActivatedBackground(mControlAlignLeft);
                        break;
                    case 1:
                        setControlActivatedBackground(mControlAlignCenter);
                        break;
                    case 2:
                        setControlActivatedBackground(mControlAlignRight);
                        break;
                    case 3:
                        setControlActivatedBackground(mControlAlignJustify);
                        break;
                    default:
                        break;
                }
            }
        } else {
            mControlAlignBases.setTag(alignments);
            final int a = alignments[0];
            switch (a) {
                case 0:
                    ((ImageView)mControlAlignBases).setImageResource(R.drawable.ic_editor_alignment_left);
                    break;
                case 1:
                    ((ImageView)mControlAlignBases).setImageResource(R.drawable.ic_editor_alignment_middle);
                    break;
                case 2:
                    ((ImageView)mControlAlignBases).setImageResource(R.drawable.ic_editor_alignment_right);
                    break;
                case 3:
                    ((ImageView)mControlAlignBases).setImageResource(R.drawable.ic_editor_alignment_width);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement IEditorCallBack.
        mEditorCallBack = (IEditorCallBack) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEditorCallBack = null;
    }

    /**
     * Does nothing on tablets, where the four alignment buttons are never bound and stay null.
     */
    private void dropSelectionAlignmentForPhone() {
        if (!NotateApp.isTablet()) {
            setControlInactiveBackground(mControlAlignLeft);
            setControlInactiveBackground(mControlAlignCenter);
            setControlInactiveBackground(mControlAlignRight);
            setControlInactiveBackground(mControlAlignJustify);
        }
    }
}
