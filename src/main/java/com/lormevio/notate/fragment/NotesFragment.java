/*
 * Shows the notes of one folder as a list, with a search box, a sort control and multi-selection,
 * and reacts to sync events delivered through a local broadcast receiver. Every reload goes
 * through refreshList, which packs the search text, folder id and current sort into loader
 * arguments and restarts one loader, with the adapter acting as the loader callbacks; the adapter
 * then calls onFinish to swap the progress bar back for the list. Folder, search text, sort and
 * the enable flag are fields kept across configuration changes because the instance is retained.
 * Lifecycle order matters: onCreate builds the multi-choice listener and the data-set observer,
 * onViewCreated creates the adapter and selection controller, and onResume and onPause register
 * and unregister the observer on that adapter.
 */
package com.lormevio.notate.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.clipboard.AccessibilityWrappers;
import com.cyneren.framework.utils.KeyboardUtils;
import com.cyneren.framework.utils.UIMessage;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.CommonFileManagerActivity;
import com.lormevio.notate.activity.IItemsFragment;
import com.lormevio.notate.activity.OpenInAdapter;
import com.lormevio.notate.app.dialog.CorrectEmailDialog;
import com.lormevio.notate.app.dialog.ProgressDialogFragment;
import com.lormevio.notate.app.filemanager.FMController;
import com.lormevio.notate.app.filemanager.common.Enable;
import com.lormevio.notate.controller.DialogController;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.OpenInApp;
import com.lormevio.notate.model.SortOrder;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.service.PreviewGeneratingService;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.ews.SyncCallbacks;
import com.lormevio.notate.util.InternetUtils;
import com.lormevio.notate.util.MultiSelectionUtil;
import com.lormevio.notate.view.SortView;

import java.util.List;

import timber.log.Timber;

public class NotesFragment extends NotesFragmentKt implements NotesAdapter.OnLoadResultListener,
        IItemsFragment, SyncCallbacks, Enable {
    /**
     * Bundle key under which the enable flag is saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    public static final String ENABLE = "enable";
    /**
     * No-op host callbacks used whenever no activity is attached, so mCallbacks can be called
     * without a null check.
     */
    private static final Callbacks DUMMY_CALLBACKS = new Callbacks() {
        @Override
        public void onNotesEditMode(boolean selectionIsActive) {

        }

        @Override
        public void onNotesListUpdated(boolean notesEmpty) {

        }
    };
    /**
     * Loader id passed to restartLoader, so each reload replaces the previous load for this list.
     */
    private static final int NOTES_LOADER = 110011;
    private static final String TAG = FPReflect.getSimpleName(NotesFragment.class);
    private ProgressBar mProgress;
    private NotesMultiChoiceModeListener mMultiChoiceModeListener;
    private boolean mEnable;
    private Callbacks mCallbacks = DUMMY_CALLBACKS;
    private NotesAdapter mNotesAdapter;
    private int mIndexChooseSortType = 0;
    private View mOverlayStateSupport;
    private EditText mSearchInput;
    /**
     * Starts on the all-notes folder until showFolderItems switches it.
     */
    private UniId mFolderId = UniId.Companion.from(FolderType.NOTES_ALL);
    /**
     * Null until the first text change, and passed as the FILTER_TEXT loader argument.
     */
    private String mSearchText;
    private SortView mSortView;
    private DataSetObserver mNotesDataSetObserver;
    /**
     * Selection state stashed when the menu is hidden; it is restored and cleared when the menu
     * becomes visible again, or used by onViewCreated if there is no saved state.
     */
    private Bundle mViewDestroyedInstanceState;
    private MultiSelectionUtil.Controller mMultiSelectionController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; any other activity makes attach fail with a
        // descriptive exception.
        try {
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NotesFragment.Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping back to the no-op callbacks keeps later list updates from reaching a detached
        // activity.
        mCallbacks = DUMMY_CALLBACKS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once here, then registered in onStart and unregistered in onStop.
        mEWSReceiver = new SyncCallbackReceiver(this);
        mMultiChoiceModeListener =
                new NotesMultiChoiceModeListener(this, getViewModel(), getNotesRepository(),
                getPermissionService(), getFmController());
        // Gives the listener the starting folder; showFolderItems keeps it in step later.
        mMultiChoiceModeListener.setFolderId(mFolderId);
        mNotesDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // refresh the checked items shortly after the list has changed
                new Handler().postDelayed(() -> {
                    if (mMultiChoiceModeListener != null &&
                            mMultiSelectionController != null) {
                        mMultiChoiceModeListener.refreshCheckedItems(mMultiSelectionController.getActionMode());
                    }
                }, 200);
                // Tells the host whether the reloaded list is empty.
                mCallbacks.onNotesListUpdated(mNotesAdapter.isEmpty());
            }
        };

        // The instance is kept across configuration changes, so folder, search text and enable
        // flag persist while the views are rebuilt.
        setRetainInstance(true);

        // Any change signalled by the view model reloads the list.
        getViewModel().getChanges().observe(this, unit -> refreshList());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on mNotesAdapter having been created in onViewCreated, which runs before
        // onResume; paired with the unregister in onPause.
        mNotesAdapter.registerDataSetObserver(mNotesDataSetObserver);
        // Reapplies the overlay, because setEnable only stores the flag while the fragment is not
        // resumed.
        setEnable(mEnable);
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mNotesAdapter.unregisterDataSetObserver(mNotesDataSetObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes, null);
        // Defaults to enabled on each new view; a saved bundle overrides it below.
        mEnable = true;
        mProgress = rootView.findViewById(R.id.progress);
        mSortView = rootView.findViewById(R.id.sort_view);
        mSortView.setSmartFolder(FolderClass.StickyNote);
        // A sort change reloads the list, and the new order is stored as the notebook sort only
        // when the current folder supports a saved sort.
        mSortView.setOnChangeListener(sort -> {
            refreshList();
            if (mFolderId != null &&
                    mFolderId.isSupportSavedSort()) {
                getUserPreferencesRepository().setNotebookSortOrder(sort);
            }
        });

        // On first creation the stored sort order is applied; on recreation only the enable flag
        // is read from the bundle.
        if (savedInstanceState == null) {
            mSortView.setSort(getUserPreferencesRepository().getNotebookSortOrder());
        } else {
            mEnable = savedInstanceState.getBoolean(ENABLE);
        }

        mOverlayStateSupport = rootView.findViewById(R.id.overlay_for_state_support);
        ListView list = rootView.findViewById(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The anonymous adapter routes favorite toggles to the controller and reloads the list
        // once the controller posts back.
        mNotesAdapter =
                new NotesAdapter(getActivity(), getNotesRepository(), getFileSystemRepository(), getSyncManager(), this) {
                    @Override
                    protected void onFavorite(long id, boolean favorite) {
                        getFmController().favoriteToggling(id, favorite,
                                new FMController.PostCallback() {
                                    @Override
                                    public void post() {
                                        refreshList();
                                    }
                                }, NotesFragment.this);
                    }
                };

        setListAdapter(mNotesAdapter);

        prepareSearch(view);

        getListView().invalidate();

        // The listener needs the list view, and below the controller, before any selection state
        // is restored.
        mMultiChoiceModeListener.setListView(getListView());

        mMultiSelectionController = MultiSelectionUtil.attachMultiSelectionController(
                getListView(), (AppCompatActivity) getActivity(), mMultiChoiceModeListener);

        // Prefers the system-saved state and falls back to state stashed by setMenuVisibility.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : mViewDestroyedInstanceState;
        mMultiChoiceModeListener.setMultiSelectionController(mMultiSelectionController);
        mMultiSelectionController.tryRestoreInstanceState(bundle);

        setEnable(mEnable);

        prepareOpenInDialog();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Clears the single-choice mark so the tapped row does not stay highlighted after opening
        // the note.
        l.clearChoices();
        l.invalidateViews();
        getFmController().openNote(this, id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ENABLE, mEnable);
        if (mMultiSelectionController != null) {
            mMultiSelectionController.saveInstanceState(outState);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (mMultiSelectionController == null) {
            return;
        }
        // When hidden, the selection is stashed and the action mode ended only if
        // saveInstanceState reports it saved something; when shown again, that stash is restored
        // once and discarded.
        if (!visible) {
            Bundle bundle = new Bundle();
            if (mMultiSelectionController.saveInstanceState(bundle)) {
                mViewDestroyedInstanceState = bundle;
                mMultiSelectionController.finish();
            }
        } else if (mViewDestroyedInstanceState != null) {
            mMultiSelectionController.tryRestoreInstanceState(mViewDestroyedInstanceState);
            mViewDestroyedInstanceState = null;
        }
    }

    @Override
    public void onDestroy() {
        // Ends any open action mode before the controller reference is dropped.
        if (mMultiSelectionController != null) {
            mMultiSelectionController.finish();
        }
        mMultiSelectionController = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts are received only between onStart and onStop.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        mEWSReceiver.register(broadcastManager);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        mEWSReceiver.unregister(broadcastManager);
        super.onStop();
    }

    private void prepareOpenInDialog() {
        // getContentIfNotHandled yields null once the event has been consumed, so each list of
        // apps opens the chooser at most once even if the observer fires again.
        getViewModel().getOpenInAppsListEvent().observe(this, openInAppsListWrapper -> {
            List<OpenInApp> openInApps = openInAppsListWrapper.getContentIfNotHandled();
            if (openInApps != null) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setAdapter(new OpenInAdapter(openInApps),
                                (dialog1, which) -> getViewModel().openInWith(openInApps.get(which)))
                        .create();
                AccessibilityWrappers.showWithDelegate(dialog);
            }
        });
    }

    @Override
    public void refreshList() {
        // Skipped when the fragment is not added, since the loader manager and arguments depend on
        // an attached fragment.
        if (isAdded()) {
            Timber.tag(TAG).e("refreshList()");
            Bundle args = new Bundle();
            args.putString("FILTER_TEXT", mSearchText);
            FPIntent.putParcelable(args, "COMPLEX_FOLDER_ID", mFolderId);
            FPIntent.putParcelable(args, "SORT_ARG", mSortView.getSort());
            // The adapter serves as the loader callbacks, so results land in it and it reports
            // back through onFinish.
            getLoaderManager().restartLoader(NOTES_LOADER, args, mNotesAdapter);
        }
    }

    public void updateSort() {
        // The recent folder forces the recent order and locks the sort control; any other folder
        // unlocks it if it was locked.
        if (mFolderId.is(FolderType.NOTES_RECENT)) {
            mSortView.setSort(SortOrder.Companion.getRecent());
            mSortView.setEnabled(false);
        } else if (!mSortView.isEnabled()) {
            mSortView.setEnabled(true);
        }

        // A smart folder's own sort overrides the current one; if the folder is not found the
        // current sort is kept.
        if (mFolderId.isSmartFolder()) {
            NBSmartFolder smartFolder =
                    getSmartFoldersRepository().getSmartFolderById(mFolderId.getLocalId());
            if (smartFolder != null) {
                mSortView.setSort(smartFolder.getSort());
            }
        }
    }


    @Override
    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void setEnable(boolean newState) {
        mEnable = newState;
        // While not resumed only the flag is stored; onResume calls this again to apply it.
        if (!isResumed()) {
            return;
        }

        // Disabled shows the overlay over the list and enabled hides it, e.g. newState true gives
        // GONE.
        int visibility = mEnable ? View.GONE : View.VISIBLE;
        mOverlayStateSupport.setVisibility(visibility);
        mNotesAdapter.notifyDataSetChanged();
    }

    @Override
    public void createItem(UniId folderId) {
        getFmController().createNote(folderId);
    }

    @Override
    public String getSearchText() {
        return mSearchInput.getText().toString();
    }

    @Override
    public void showFolderItems(UniId folderId) {
        // Reselecting the same folder only reloads; a new folder also resets the sort, hides the
        // list and shows progress until onFinish.
        boolean isNewFolder = !folderId.equals(mFolderId);
        mFolderId = folderId;
        mMultiChoiceModeListener.setFolderId(folderId);
        if (isNewFolder) {
            Timber.tag(TAG).v("showProgress()");
            updateSort();
            mProgress.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        }
        refreshList();
    }

    @Override
    public void onFolderDeleted(long folderId) {
        // Forwarded only when the host is a CommonFileManagerActivity; other hosts ignore it.
        if (getActivity() instanceof CommonFileManagerActivity) {
            ((CommonFileManagerActivity) getActivity()).onFolderDeleted(folderId);
        }
    }

    private SyncCallbackReceiver mEWSReceiver;

    @Override
    public void onEWSSynced() {
        // A finished sync starts preview generation.
        PreviewGeneratingService.startPreviewsGeneration(getContext());
    }

    @Override
    public void onEWSRemoved() {

    }

    @Override
    public void onItemHasChanged(boolean open, long id) {
        // Closes the progress dialog tagged "dialog_id" if one is showing, then reloads.
        ProgressDialogFragment dialog =
                (ProgressDialogFragment) getChildFragmentManager()
                        .findFragmentByTag("dialog_id");
        if (dialog != null) {
            dialog.dismiss();
        }

        refreshList();
        // Opens the changed note only when the caller asked for it.
        if (open) {
            getIntentUtil().openNote(getActivity(), id, false, false, false);
        }
    }

    @Override
    public void onEWSEmailError(NBNotebook notebook) {
        // The correction dialog is shown only on non-tablet devices.
        if (!NotateApp.isTablet()) {
            DialogController.showDialog(getFragmentManager(),
                    new CorrectEmailDialog(notebook));
        }
    }

    @Override
    public void onEWSAuthError(NBNotebook notebook) {
        UIMessage.alert(getActivity(), R.string.filemanager_was_auth_ews_notebook_title);
    }

    @Override
    public void onFolderAccepted() {

    }

    @Override
    public void onFolderUploadError(NBFolder folder) {
        UIMessage.alert(getActivity(), String.format(
                getString(R.string.filemanager_upload_folder_error), folder.getName()));
    }

    @Override
    public void onEWSTimeout() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Without a connection the timeout alert is suppressed; it appears only when connected.
        if (!InternetUtils.isConnected(activity)) {
            return;
        }

        UIMessage.alert(getActivity(), R.string.server_timeout_error);
    }

    /**
     * Switches the adapter's row mode, redraws the rows and tells the host the edit mode changed.
     */
    public void setSelectionMode(boolean isSelection) {
        mNotesAdapter.setSelectionMode(isSelection);
        mNotesAdapter.notifyDataSetChanged();

        mCallbacks.onNotesEditMode(isSelection);
    }

    public void showDialog(DialogFragment dialogFragment) {
        // Dialogs are shown untitled under the child fragment manager with the tag "dialog".
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialogFragment.show(getChildFragmentManager(), "dialog");
    }

    private void prepareSearch(View rootView) {
        mSearchInput = rootView.findViewById(R.id.tv_search_input);
        rootView.findViewById(R.id.sort_search_container);
        final View clearBtn = rootView.findViewById(R.id.iv_search_clear);
        final View search = rootView.findViewById(R.id.iv_search_magnifier);

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Next and Search hide the keyboard and consume the action; any other action is
                // passed on.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboardForEditText(getContext(), mSearchInput);
                    return true;
                }
                return false;
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        clearBtn.setVisibility(View.GONE);

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text shows the magnifier and hides the clear button; any text does the
                // reverse.
                if (s == null || s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }

                // Each text change stores the text and reloads the list.
                if (!isDetached()) {
                    mSearchText = mSearchInput.getText().toString();
                    refreshList();
                }
            }
        });
    }

    /**
     * Must be implemented by the host activity, as checked in onAttach.
     */
    public interface Callbacks {

        void onNotesListUpdated(boolean isEmpty);

        void onNotesEditMode(boolean selectionIsActive);
    }

    @Override
    public void initSelectionListener(final MenuItem selectItemMenu) {
        if (mNotesAdapter != null) {
            // Keeps the select menu item enabled only while the adapter has at least one row, on
            // both change and invalidation.
            mNotesAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    selectItemMenu.setEnabled(mNotesAdapter.getCount() > 0);
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                    selectItemMenu.setEnabled(mNotesAdapter.getCount() > 0);
                }
            });
        }
    }

    @Override
    public void startSelectionMode() {
        // Needs the controller created in onViewCreated.
        mMultiSelectionController.startActionMode();
    }

    @Override
    public void clearSearch() {
        // Emptying the text triggers afterTextChanged, which resets the stored search and reloads
        // the list.
        mSearchInput.setText("");
    }

    @Override
    public Context getContext() {
        FragmentActivity activity = getActivity();

        // Wraps the activity context through AppStorage, and returns null when no activity is
        // attached.
        return activity != null ? AppStorage.wrapContext(activity) : null;
    }

    @Override
    public void onFinish() {
        Timber.tag(TAG).v("hideProgress()");
        // Reverses the progress state set by showFolderItems once loading finishes.
        mProgress.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }
}
