/*
 * Coordinates the phone editor's lower area: it switches between the soft keyboard and a
 * style-controls panel, puts color, font and font-size pickers into a shared placeholder, and
 * shows or hides a bottom bar fragment as the keyboard opens and closes. The host has to inject
 * the fragment manager, the editor, controls and bottom bar fragments, and the two switch images
 * before any click, broadcast or layout path runs, because those paths use them without null
 * checks. Requests arrive as local broadcasts whose action is a toolbar state name, and the inner
 * receiver turns each into fragment transactions or button updates. mToolbarState keeps the last
 * chosen mode so resume and back handling can restore or leave it, and mCurrentShowFragment tracks
 * the open picker. Audio actions go to a controller built on attach, which calls back through the
 * monitor interface to start action modes and place bottom bars.
 */
package com.lormevio.notate.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.cyneren.framework.utils.KeyboardUtils;
import com.sytevel.richtexteditor.span.attachment.AudioSpan;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.EditorActivity;
import com.lormevio.notate.activity.template.BaseActivity;
import com.lormevio.notate.controller.AbstractAudioController;
import com.lormevio.notate.controller.AudioControlFactory;
import com.lormevio.notate.controller.BaseActionModeCallback;
import com.lormevio.notate.fragment.callback.IEditorCallBack;
import com.lormevio.notate.fragment.callback.IMonitorCallBack;
import com.lormevio.notate.popup.MenuControl;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.receiver.StateChangeReceiver;

import timber.log.Timber;

/**
 * resetBar, showTopBar and showBottomBar(Fragment, String) are the monitor callbacks that the
 * audio controller invokes after onAttach registers this fragment with it.
 */
public class MonitorActionFragment extends Fragment implements IMonitorCallBack {

    public static final String PARAM_UNDO = "undo";
    public static final String PARAM_REDO = "redo";
    /**
     * Read by the title-editing and search states. When the extra is false or missing, the styles
     * switch is hidden and keyboard mode is forced. When it is true, the switch is restored.
     */
    public static final String PARAM_HIDE_STYLES_CONTROL = "hideKeyboardForEditText";


    /**
     * Переменная для отслеживания состояния панели инструментов
     */
    private EditorActivity.ToolbarState mToolbarState = EditorActivity.ToolbarState.STATE_KEYBOARD;

    /**
     * Created in onCreate, registered in onStart and unregistered in onStop, so state broadcasts
     * are handled only while the fragment is started.
     */
    private FragmentChangeReceiver mFragmentChangeStateReceiver;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Picker tags serve both as fragment-manager tags and as keys given to the picker-state
     * listener. showExtraFragment reuses a fragment found under its tag before it creates a new
     * one.
     */
    public static final String TAG_COLOR_PICKER = "fr_color_picker";
    public static final String TAG_SIZE_PICKER = "fr_size_picker";
    public static final String TAG_CONTROLS = "fr_controls";
    public static final String TAG_FONT_PICKER = "fr_font_picker";
    public static final String TAG_BOTTOM_BAR = "fr_bottom_bar";
    public static final String TAG_PLAY_BAR = "fr_play_bar";
    public static final String TAG_RECORD_BAR = "fr_record_bar";

    private ImageView mSwitchToKeyboard;
    private ImageView mSwitchToStyles;
    /**
     * The picker now in the placeholder, or null. A non-null value means a picker replaced the
     * controls panel. onClickShowKeyboard only hides it, while removePickerFragment removes it and
     * resets this field.
     */
    private Fragment mCurrentShowFragment;

    //Флаг, отображения панели свитчера
    private boolean mSwitchToStylesEnabled;

    /**
     * Menu items used on tablets. They stay null until setUndoRedoMenuItem is called. The
     * broadcast handler checks for null, but setUndoRedoMenuItemFalse does not.
     */
    private MenuItem mUndo, mRedo;

    private boolean mUndoEnabled, mRedoEnabled;

    /**
     * The action mode started by showTopBar. resetBar finishes it and clears it, so a second
     * resetBar does nothing.
     */
    private ActionMode mActionMode;

    private EditorAreaFragment mEditorFragment;
    private EditorStyleControlsFragment mControlsFragment;
    private BottomBarPhoneFragment mBottomBarPhoneFragment;
    private FragmentManager mFragmentManager;
    private AbstractAudioController mAudioController;
    /**
     * The last fragment passed to showBottomBar, and the target of every later show and hide. It
     * stays null until the first call. hideBottomBar checks for null, but showBottomBar() does
     * not.
     */
    private Fragment mShowedBottomBarFragment;

    private ViewTreeObserver.OnGlobalLayoutListener mListener;

    /**
     * When true, keyboard switching is ignored, the controls panel and bottom bar are not shown,
     * and both switch images stay GONE.
     */
    private boolean mReadOnlyMode = false;


    public AbstractAudioController getAudioController() {
        return mAudioController;
    }

    /**
     * True between onSaveInstanceState and onViewStateRestored or onResume. The layout listener
     * reads it and skips all fragment transactions while it is set.
     */
    private volatile boolean mSavedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentChangeStateReceiver = new FragmentChangeReceiver();
        // The broadcast manager comes from the activity. It is usable here because onAttach runs
        // before onCreate.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new audio controller is built on every attach. The cast on the next line needs the
        // host activity to implement IEditorCallBack, or it throws ClassCastException.
        mAudioController = new AudioControlFactory().getAudioControl(getActivity(), getFragmentManager());
        mAudioController.setMonitorCallBack(this);
        mAudioController.setEditorCallBack((IEditorCallBack) activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the editor callback is cleared on detach, so the controller no longer holds the
        // activity. The monitor callback to this fragment stays set.
        mAudioController.setEditorCallBack(null);
    }

    /**
     * Returns true when the back press is consumed, and only in STATE_TOOLBAR. With a picker open,
     * the first back press removes it and shows the controls again. A second press, with no picker
     * and controls visible, hides the controls and switches and moves to STATE_NOTHING.
     */
    public boolean onBackPressed() {
        switch (mToolbarState) {
            case STATE_TOOLBAR:
                if (mCurrentShowFragment == null && !mControlsFragment.isHidden()) {
                    Timber.i("Changing toolbar stateView via BACK");
                    setVisibleSwitch(View.GONE);
                    mSwitchToKeyboard.setImageResource(R.drawable.btn_keyb);
                    mSwitchToStyles.setImageResource(R.drawable.btn_toolbox);
                    mFragmentManager.beginTransaction().hide(mControlsFragment).commit();
                    mToolbarState = EditorActivity.ToolbarState.STATE_NOTHING;

                } else {
                    removePickerFragment();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBrodcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here as well as in onViewStateRestored, because a fragment that is stopped and
        // restarted without being recreated does not get onViewStateRestored again.
        mSavedState = false;
        // On phones the saved mode is applied again after a 200 ms delay on the thread that runs
        // onResume. The picker states map to showing the controls, so a picker is not reopened.
        // STATE_NOTHING and any other state leave the panels alone.
        if (!NotateApp.isTablet()) {
            Handler h = new Handler();

            switch (mToolbarState) {
                case STATE_TOOLBAR:
                case STATE_COLOR_PICKER:
                case STATE_FONT_PICKER:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClickShowControls();
                        }
                    }, 200);
                    break;
                case STATE_KEYBOARD:
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClickShowKeyboard();
                        }
                    }, 200);
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After this point the layout listener skips all work, because committing transactions now
        // would throw IllegalStateException.
        mSavedState = true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mSavedState = false;
    }

    public void registerBrodcast() {
        mFragmentChangeStateReceiver.register(mBroadcastManager);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragmentChangeStateReceiver.unregister(mBroadcastManager);
    }


    protected void showKeyboard() {
        KeyboardUtils.showKeyboard(getActivity());
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    public void setUndoRedoMenuItem(MenuItem undo, MenuItem redo) {
        mUndo = undo;
        mRedo = redo;
    }

    /**
     * Pending transactions are executed first so that isHidden reflects earlier commits before
     * hideBottomBar checks it. Setting the flag back to false does not show the bar; it reappears
     * on the next showBottomBar call.
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        mReadOnlyMode = readOnlyMode;
        if (mFragmentManager != null) {
            mFragmentManager.executePendingTransactions();
        }
        hideBottomBar();
    }

    public void setEditorFragment(EditorAreaFragment fragment) {
        mEditorFragment = fragment;
    }

    public void setControlsFragment(EditorStyleControlsFragment controlsFragment) {
        mControlsFragment = controlsFragment;
        // Updates reach the open picker only when the tag matches its type, for example
        // TAG_SIZE_PICKER with a FontSizePickerFragment. Any other pairing is ignored.
        controlsFragment.setOnPickerStateChangedListener(new OnPickerStateChangedListener() {
            @Override
            public void onPickerStateChanged(String tag, Bundle args) {
                if (TAG_SIZE_PICKER.equals(tag) && mCurrentShowFragment instanceof FontSizePickerFragment) {
                    ((FontSizePickerFragment) mCurrentShowFragment).extractCurrentFontSize(args);
                } else if (TAG_COLOR_PICKER.equals(tag) && mCurrentShowFragment instanceof ColorPickerFragment) {
                    ((ColorPickerFragment) mCurrentShowFragment).extractColor(args);
                }
            }
        });
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    //Методы для всяких клавиатурных штук
    public void initSwitchKeyboard(ImageView switchToStyles, ImageView switchToKeyboard) {
        // Must run before onClickShowKeyboard, onClickShowControls or setVisibleSwitch, because
        // they use these images directly. It also turns the styles switch flag on.
        mSwitchToKeyboard = switchToKeyboard;
        mSwitchToStyles = switchToStyles;
        mSwitchToKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShowKeyboard();
            }
        });

        mSwitchToStyles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShowControls();
            }
        });
        mSwitchToStylesEnabled = true;
    }


    public void onClickShowKeyboard() {

        // Read-only mode returns before any state or icon changes.
        if (mReadOnlyMode) {
            return;
        }

        mToolbarState = EditorActivity.ToolbarState.STATE_KEYBOARD;
        mSwitchToKeyboard.setImageResource(R.drawable.btn_keyb_selected);
        mSwitchToStyles.setImageResource(R.drawable.btn_toolbox);
        // One transaction hides the open picker, the controls and the phone bottom bar. The picker
        // is hidden, not removed, so mCurrentShowFragment stays set until a later
        // removePickerFragment.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrentShowFragment != null) {
            transaction.hide(mCurrentShowFragment);
        }
        transaction.hide(mControlsFragment).hide(mBottomBarPhoneFragment);
        transaction.commit();
        showKeyboard();
        mEditorFragment.getEditor().onKeyboardShown();
        setVisibleSwitch(View.VISIBLE);
    }

    //Нажатие на кнопку панели стилей
    public void onClickShowControls() {
        // There is no read-only check here. The state and icons still change, but
        // showControlFragment then skips showing the panels, and setVisibleSwitch hides the
        // switches.
        hideKeyboard();
        Timber.i("Changing toolbar stateView from switcher");
        mToolbarState = EditorActivity.ToolbarState.STATE_TOOLBAR;
        mSwitchToKeyboard.setImageResource(R.drawable.btn_keyb);
        mSwitchToStyles.setImageResource(R.drawable.btn_toolbox_selected);
        //Убираем фрагмент с настройками
        removePickerFragment();
        //Показываем панель с контролами
        showControlFragment();
        setVisibleSwitch(View.VISIBLE);
    }


    /**
     * The fragment is looked up by tag first and created only if missing. createFragmentByTag
     * returns null for any tag it does not list, so only those tags may be passed. The replace is
     * committed asynchronously, but mCurrentShowFragment is set at once, so the receiver can cast
     * it and attach a listener right after this returns.
     */
    private void showExtraFragment(String tag, Bundle args) {
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragmentByTag(tag);
        }
        fragment.setArguments(args);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.placeholder_show_controls_fragment, fragment, tag);
        transaction.hide(mControlsFragment);
        transaction.show(fragment);
        transaction.commit();
        mCurrentShowFragment = fragment;
    }

    private void showControlFragment() {

        // Shows the controls and the phone bottom bar together. In read-only mode nothing is
        // shown.
        if (!mReadOnlyMode) {
            mFragmentManager.
                    beginTransaction().
                    show(mControlsFragment).
                    show(mBottomBarPhoneFragment).
                    commit();
        }

    }

    /**
     * The picker is removed rather than hidden, so once the commit runs, findFragmentByTag misses
     * it and the next showExtraFragment creates a new one. The controls are shown afterwards even
     * when no picker was open.
     */
    final void removePickerFragment() {
        if (mCurrentShowFragment != null) {
            mFragmentManager.beginTransaction().remove(mCurrentShowFragment).commit();
            mCurrentShowFragment = null;
        }
        showControlFragment();
    }

    /**
     * Matches the four tags listed below. Any other tag, including TAG_BOTTOM_BAR, gives null.
     */
    private Fragment createFragmentByTag(String tag) {
        Fragment fragment = null;
        if (TAG_CONTROLS.equals(tag)) {
            fragment = new EditorStyleControlsFragment();
        } else if (TAG_COLOR_PICKER.equals(tag)) {
            fragment = new ColorPickerFragment();
        } else if (TAG_FONT_PICKER.equals(tag)) {
            fragment = new FontPickerFragment();
        } else if (TAG_SIZE_PICKER.equals(tag)) {
            fragment = new FontSizePickerFragment();
        }
        return fragment;
    }

    public void setUndoRedoMenuItemFalse() {
        // Throws NullPointerException unless setUndoRedoMenuItem was called with non-null items.
        mUndo.setEnabled(false);
        mRedo.setEnabled(false);
    }

    public void setBottomBarPhoneFragment(BottomBarPhoneFragment bottomBarFragment) {
        mBottomBarPhoneFragment = bottomBarFragment;
    }


    @Override
    public void resetBar() {
        if (mActionMode != null) {
            // The controller is flagged before finish(), so the flag is already set while the
            // action mode's finish callbacks run.
            mAudioController.setFinishingOutside(true);
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public void showTopBar(BaseActionModeCallback actionModeCallback) {
        // The host activity must be both an IEditorCallBack and a BaseActivity. The returned
        // action mode is kept for resetBar.
        actionModeCallback.setCallBack((IEditorCallBack) getActivity());
        mActionMode = ((BaseActivity) getActivity()).startSupportActionMode(actionModeCallback);
    }

    @Override
    public void showBottomBar(Fragment fragment, String tag) {
        // Replaces whatever sits in the bottom bar container. The new fragment then becomes the
        // one shown or hidden by the keyboard layout listener.
        mFragmentManager.beginTransaction().replace(R.id.bottom_bar_fragment, fragment, tag).commit();
        mShowedBottomBarFragment = fragment;
    }

    /**
     * as and position go to the controller unchanged. The bar itself appears through the
     * controller's showBottomBar callback.
     */
    public void showPlayAudioBar(final AudioSpan as, long position) {
        mAudioController.startPlay(as, position);
    }

    public void stopPlayOrRecording() {
        mAudioController.stopPlayOrRecording(true);
    }

    public void startRecording(AudioSpan as, long position) {
        mAudioController.startRecording(as, position);
    }

    /**
     * Same delegation as deleteAudioSpan below: both forward to the controller's deleteAudioSpan.
     */
    public void removeAudioSpan(AudioSpan current) {
        mAudioController.deleteAudioSpan(current);
    }

    public void initShowBottomBarListener(Window window) {
        // The measured view is the editor area inside the window's decor. Its height shrinks when
        // the soft keyboard takes space.
        final View activityRootView = window.getDecorView().findViewById(R.id.fragment_editor_area);
        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fragment transactions committed after onSaveInstanceState throw
                // IllegalStateException, so layout changes are ignored from onSaveInstanceState
                // until onViewStateRestored or onResume clears the flag.
                if (mSavedState) return;
                // The keyboard is considered open when it takes more than a third of the root height
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // Example: root 1920 px and editor 1000 px give a difference of 920, which is
                // above 640, so the keyboard counts as open. An editor height of 1700 px gives
                // 220, so the switches are hidden and the bottom bar is shown.
                if (heightDiff > activityRootView.getRootView().getHeight() / 3) {
                    setVisibleSwitch(View.VISIBLE);
                    tryToHideBottomBar();
                } else {
                    setVisibleSwitch(View.GONE);
                    showBottomBar();
                }
            }
        };
        //Для переключения видимости нижней панели инструментов
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }



    public void deleteAudioSpan(AudioSpan as) {
        mAudioController.deleteAudioSpan(as);
    }

    /**
     * Hides the same three fragments as onClickShowKeyboard but changes neither mToolbarState nor
     * the keyboard.
     */
    public void hideStyleFragment() {
        FragmentTransaction t = mFragmentManager.beginTransaction();
        if (mCurrentShowFragment != null) {
            t.hide(mCurrentShowFragment);
        }
        t.hide(mControlsFragment).hide(mBottomBarPhoneFragment);
        t.commit();
    }

    /**
     * Read-only mode overrides the argument. Otherwise the styles switch also needs
     * mSwitchToStylesEnabled, so while the title-editing or search broadcast has turned that flag
     * off, it stays GONE even for VISIBLE.
     */
    public void setVisibleSwitch(int visible) {
        if (mReadOnlyMode) {
            mSwitchToStyles.setVisibility(View.GONE);
            mSwitchToKeyboard.setVisibility(View.GONE);
        } else {
            mSwitchToStyles.setVisibility(mSwitchToStylesEnabled ? visible : View.GONE);
            mSwitchToKeyboard.setVisibility(visible);
        }
    }

    public void showBottomBar() {
        // Needs showBottomBar(Fragment, String) to have been called first. It also does nothing
        // when the bar is already visible.
        if (mShowedBottomBarFragment.isHidden() && !mReadOnlyMode) {
            FragmentTransaction t = mFragmentManager.beginTransaction();
            t.show(mShowedBottomBarFragment);
            t.commit();
        }
    }

    /**
     * Called when the keyboard opens. The bottom bar stays only if the controls panel is visible,
     * and is hidden otherwise.
     */
    public void tryToHideBottomBar() {
        if (mControlsFragment.isHidden()) {
            hideBottomBar();
        } else {
            showBottomBar();
        }
    }

    public void hideBottomBar() {
        // Safe to call before any bottom bar is set, and it does nothing when the bar is already
        // hidden.
        if (mShowedBottomBarFragment != null && !mShowedBottomBarFragment.isHidden()) {
            FragmentTransaction t = mFragmentManager.beginTransaction();
            t.hide(mShowedBottomBarFragment);
            t.commit();
        }
    }

    /**
     * Called by the controls fragment with a picker tag and its new arguments. setControlsFragment
     * forwards them to the matching open picker.
     */
    public interface OnPickerStateChangedListener {

        void onPickerStateChanged(String tag, Bundle args);
    }

    /**
     * A non-static inner class, because it reads and changes the enclosing fragment's panels and
     * fields directly.
     */
    class FragmentChangeReceiver extends StateChangeReceiver {

        private FragmentChangeReceiver() {
        }

        @Override
        protected IntentFilter onCreateIntentFilter() {

            FPIntentFilter filter = new FPIntentFilter();
            // Each ToolbarState name is registered as an action, so a broadcast's action string is
            // the state name and parseToolbar maps it back.
            for (EditorActivity.ToolbarState ts : EditorActivity.ToolbarState.values()) {
                FPIntentFilter.addAction(filter, ts.toString());
            }

            return filter;
        }

        private void handleStateChange(Context context, Intent intent) {
            String action = FPIntent.getAction(intent);
            EditorActivity.ToolbarState state = EditorActivity.ToolbarState.parseToolbar(action);
            switch (state) {

                case STATE_COLOR_PICKER:
                    // The palette position is read from an extra keyed by the action string
                    // itself, that is, the state name, and the color from "color". Both default to
                    // 0 and are passed to the picker as "value" and "color".
                    int curColorPos = intent.getIntExtra(FPIntent.getAction(intent), 0);
                    int key = intent.getIntExtra("color", 0);
                    Bundle args = new Bundle(2);
                    args.putInt("color", key);
                    args.putInt("value", curColorPos);
                    showExtraFragment(TAG_COLOR_PICKER, args);
                    // The cast relies on showExtraFragment having set mCurrentShowFragment
                    // synchronously. A tap applies the color through MenuControl and then removes
                    // the picker, which brings back the controls.
                    final ColorPickerFragment fragment = (ColorPickerFragment) mCurrentShowFragment;
                    fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            MenuControl.chooseColor(MonitorActionFragment.this.getContext(), fragment.getMode(), position, id);
                            removePickerFragment();
                        }
                    });
                    break;
                case STATE_FONT_PICKER:
                    // The font family extra is keyed by the state name and is null when it is
                    // absent.
                    String fontFamily = intent.getStringExtra(state.toString());
                    Bundle fontArgs = new Bundle(1);
                    fontArgs.putString("extra_font", fontFamily);
                    showExtraFragment(TAG_FONT_PICKER, fontArgs);
                    final FontPickerFragment fontPickerFragment = (FontPickerFragment) mCurrentShowFragment;
                    fontPickerFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            String selectedFont = fontPickerFragment.getFontsList().getAdapter().getItem(position).toString();
                            MenuControl.chooseFont(MonitorActionFragment.this.getContext(), selectedFont, position);
                            removePickerFragment();
                        }
                    });
                    break;
                // On phones the current mode is applied again. Keyboard mode reopens the keyboard.
                // Otherwise the controls are shown only when no picker is open, so an open picker
                // is not replaced.
                case STATE_SHOW_KEYBOARD_OR_CONTROL:
                    if (!NotateApp.isTablet()) {
                        if (EditorActivity.ToolbarState.STATE_KEYBOARD == mToolbarState) {
                            onClickShowKeyboard();
                        } else if (mCurrentShowFragment == null) {
                            onClickShowControls();
                        }
                    }
                    break;
                case STATE_FONT_SIZE_PICKER:
                    // The size extra is keyed by the state name and defaults to 0. A tap uses the
                    // picker's size for that position, not this value.
                    int fontSize = intent.getIntExtra(state.toString(), 0);
                    Bundle fontSizeArgs = new Bundle(1);
                    fontSizeArgs.putInt("size", fontSize);
                    showExtraFragment(TAG_SIZE_PICKER, fontSizeArgs);
                    final FontSizePickerFragment fontSizePickerFragment = (FontSizePickerFragment) mCurrentShowFragment;
                    fontSizePickerFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            int fontSize = fontSizePickerFragment.getFontSizeForPosition(position);
                            MenuControl.chooseFontSize(MonitorActionFragment.this.getContext(), fontSize, position);
                            removePickerFragment();
                        }
                    });
                    break;
                case STATE_CHANGE_ENABLE_UNDO_REDO:
                    // Both default to false when the extras are missing. Tablets update the menu
                    // items, if set. Phones update the buttons in the bottom bar fragment.
                    mUndoEnabled = intent.getBooleanExtra(PARAM_UNDO, false);
                    mRedoEnabled = intent.getBooleanExtra(PARAM_REDO, false);

                    if (NotateApp.isTablet()) {
                        if (mUndo != null && mRedo != null) {
                            mUndo.setEnabled(mUndoEnabled);
                            mRedo.setEnabled(mRedoEnabled);
                        }
                    } else {
                        mBottomBarPhoneFragment.setEnableUndoRedoButton(mUndoEnabled, mRedoEnabled);
                    }
                    break;
                case STATE_REDACTING_TITLE:
                case STATE_SEARCHING:
                    if (!NotateApp.isTablet()) {
                        // The flag is cleared before onClickShowKeyboard so that its
                        // setVisibleSwitch(View.VISIBLE) keeps the styles switch GONE. In the
                        // opposite order the switch would show again.
                        if (!intent.getBooleanExtra(PARAM_HIDE_STYLES_CONTROL, false)) {
                            mSwitchToStyles.setVisibility(View.GONE);
                            mSwitchToStylesEnabled = false;
                            onClickShowKeyboard();
                        } else {
                            mSwitchToStyles.setVisibility(View.VISIBLE);
                            mSwitchToStylesEnabled = true;
                        }
                    }
                    break;
            }


        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped without any handling unless hasValidKey() reports a key.
            // invokeApplicationOnCreate is called once before each handled state change.
            if (!LockSmithWrapper.hasValidKey()) {
                Logger.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
                return;
            }
            LockSmithWrapper.invokeApplicationOnCreate();
            // LocalBroadcastManager delivers on the main thread, so the fragment transactions and
            // view changes in handleStateChange run on the UI thread.
            handleStateChange(context, intent);
        }
    }

}
