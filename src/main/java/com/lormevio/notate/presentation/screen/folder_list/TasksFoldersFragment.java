/*
 * Runs the tasks folder list screen: one ListView backed by an EditableSectionAdapter that stacks
 * three sections, filter entries, then smart folders, then server (EWS) folders. A click in any
 * section stores the chosen id in mCurrentFolderId and reports it to the host through mCallbacks
 * and mActivityCallBack. Long clicks on lower rows enter an edit mode tied to a support action
 * mode. View-model change streams, sync broadcasts received while started, and every resume rerun
 * the same loader that refills the server folder section. mCurrentFolderId drives the options
 * menu, the row highlight and the saved state, and updateSelection resets it to the all-tasks
 * filter whenever updateChecked reports no position.
 */
package com.lormevio.notate.presentation.screen.folder_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.cyneren.framework.OnBackPressedListener;
import com.cyneren.framework.utils.UIMessage;
import com.cyneren.framework.utils.ViewHelper;
import com.cyneren.framework.utils.loader.Loaders;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.CommonFileManagerActivity;
import com.lormevio.notate.activity.IFoldersFragment;
import com.lormevio.notate.app.dialog.ActionModeFinisher;
import com.lormevio.notate.app.dialog.CorrectEmailDialog;
import com.lormevio.notate.app.dialog.CreateFolderDialog;
import com.lormevio.notate.app.dialog.DeleteFolderDialog;
import com.lormevio.notate.app.dialog.DeleteSmartFolderDialog;
import com.lormevio.notate.app.dialog.RenameFolderDialog;
import com.lormevio.notate.app.dialog.ResolveFolderConflictDialog;
import com.lormevio.notate.app.dialog.TasksSmartFolderDialog;
import com.lormevio.notate.app.dialog.sharing.ShareAcceptRejectDialog;
import com.lormevio.notate.app.filemanager.AbstractActionModeCallback;
import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter;
import com.lormevio.notate.app.filemanager.common.HeaderHelper;
import com.lormevio.notate.app.filemanager.common.HeaderListener;
import com.lormevio.notate.app.filemanager.common.ItemClickListener;
import com.lormevio.notate.app.filemanager.common.loader.TasksFolderLoader;
import com.lormevio.notate.app.filemanager.common.smart.SmartNotebooksAdapter;
import com.lormevio.notate.app.filemanager.filter.Filter;
import com.lormevio.notate.app.filemanager.filter.FilterHelper;
import com.lormevio.notate.app.filemanager.filter.TasksFilterAdapter;
import com.lormevio.notate.app.filemanager.notebook.EwsFoldersAdapter;
import com.lormevio.notate.app.filemanager.notebook.NewEWSFolderHelper;
import com.lormevio.notate.controller.DialogController;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.popup.ShareMenuPopup;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.presentation.screen.folder_list.mvp.TasksFolderListView;
import com.lormevio.notate.service.ews.EwsFlaggedItemsService;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.ews.SyncCallbacks;
import com.lormevio.notate.util.InternetUtils;

import java.util.ArrayList;
import java.util.List;

public class TasksFoldersFragment extends TasksFoldersFragmentKt
        implements OnBackPressedListener, TasksFolderListView, IFoldersFragment, SyncCallbacks {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onViewCreated.
     */
    private static final String COMPLEX_FOLDER_ID = "complexFolderId";
    private static final String FRAGMENT_EDIT_STATE = "FolderFragmentEditState";
    /**
     * Loader id shared by every Loaders.callLoader call here, so each reload reuses the same
     * loader slot that fills mEwsFoldersAdapter.
     */
    private static final int LOADER_ITEMS_ID = 2;

    /**
     * Starts on the all-tasks filter, the same value updateSelection falls back to and
     * selectDefaultFolder requests.
     */
    private UniId mCurrentFolderId = UniId.Companion.from(FolderType.TASKS_ALL);

    private ListView mFilemangerListView;

    private EditableSectionAdapter mEditableSectionAdapter;

    private boolean mEditState;

    private TasksFilterAdapter mFiltersAdapter;

    private EwsFoldersAdapter mEwsFoldersAdapter;

    private SmartNotebooksAdapter mSmartNotebooksAdapter;

    /**
     * No-op host callbacks used before onAttach and after onDetach, so callers can invoke
     * mCallbacks without null checks; only getDefaultFolder returns a value, the all-tasks id.
     */
    public static final NotesFoldersFragment.Callbacks DUMMY_CALLBACKS = new NotesFoldersFragment.Callbacks() {
        @Override
        public void onFolderShouldBeSelected(UniId id) {
        }

        @Override
        public void refreshList() {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void onItemActivated(UniId id) {
        }

        @Override
        public void onFoldersEditMode(boolean value) {
        }

        @Override
        public void onFolderShared(long folderId) {
        }

        @Override
        public void onLoadFinished() {
        }

        @Override
        public UniId getDefaultFolder() {
            return UniId.Companion.from(FolderType.TASKS_ALL);
        }
    };

    private NotesFoldersFragment.Callbacks mCallbacks = DUMMY_CALLBACKS;

    /**
     * Fallback used until setActivityCallBack installs a real callback; choseItem calls on it do
     * nothing.
     */
    private static final CommonFileManagerActivity.IActivityCallBack DUMMY_ACTIVITY_CALLBACK = id -> {};
    private CommonFileManagerActivity.IActivityCallBack mActivityCallBack = DUMMY_ACTIVITY_CALLBACK;

    private View mOverlayStateSupport;

    private LocalBroadcastManager mBroadcastManager;
    private SyncCallbackReceiver mEWSReceiver;

    /**
     * Last value passed to setEnable; the overlay view reflects its inverse.
     */
    private boolean mEnable;

    /**
     * The host activity must implement NotesFoldersFragment.Callbacks; if it does not, attaching
     * fails at once with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NotesFoldersFragment.Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NotesFoldersFragment.Callbacks");
        }
    }

    /**
     * The receiver is built with this fragment as its SyncCallbacks target, so the onEWS* and
     * folder methods below are called from sync broadcasts. setRetainInstance keeps this instance
     * and its fields across configuration changes. Both observers are bound to the fragment
     * lifecycle, not the view lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEWSReceiver = new SyncCallbackReceiver(this);
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getViewModel().getChanges().observe(this, unit -> reloadItems());
        // Each emission replaces the whole smart folder section with the entries
        // SmartNotebooksAdapter.getItems derives for the Task class.
        getViewModel().getSmartFolders().observe(this, folders -> {
            mSmartNotebooksAdapter.clear();
            mSmartNotebooksAdapter.addAll(SmartNotebooksAdapter.getItems(folders, FolderClass.Task));
            mSmartNotebooksAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the framework attaches the returned view to the container.
        View itemsFragmentLayout = inflater.inflate(R.layout.fragment_folders, null);
        mFilemangerListView = itemsFragmentLayout.findViewById(R.id.nt__folders_list);
        // Single choice mode lets setItemChecked highlight exactly one row, which updateChecked
        // and setActionFolderSelected depend on.
        mFilemangerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mFilemangerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                hideKeyboard();
                // The row is marked checked before the section adapter dispatches the click to the
                // owning section's onItemClick.
                mFilemangerListView.setItemChecked(position, true);
                mEditableSectionAdapter.onItemClick(adapterView, v, position, id);
            }
        });

        mFilemangerListView.setLongClickable(true);
        mFilemangerListView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Absolute positions 0 to 2 never start edit mode. For any later row the long
                // click turns edit mode on and returns true, consuming the event so the list does
                // not also deliver a normal click.
                if (i > 2) {
                    mEditState = true;
                    setEditState(mEditState);
                    return true;
                }
                return false;
            }
        });
        return itemsFragmentLayout;
    }

    /**
     * When the action mode closes, whether the user dismisses it or the host finishes it, edit
     * mode is switched off and the row highlight is recomputed.
     */
    private AbstractActionModeCallback mFoldersActionModeCallback = new AbstractActionModeCallback() {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mEditState = false;
            setEditState(mEditState);
            updateSelection();
        }

    };

    /**
     * The section adapter is updated only while resumed. Otherwise the flag is just stored, and
     * the host is still told through onFoldersEditMode. Turning edit mode on needs an
     * AppCompatActivity host to start the action mode, and hands that mode to an
     * ActionModeFinisher host so it can end it. Passing false starts nothing and does not itself
     * end an existing action mode.
     */
    @Override
    public void setEditState(boolean editState) {
        mEditState = editState;
        if (isResumed()) {
            // The adapter gets the inverse of the edit flag through setEnable while in edit mode.
            mEditableSectionAdapter.setEnable(!editState);
            mEditableSectionAdapter.setEditState(editState);
        }

        if (editState) {
            ActionMode actionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(mFoldersActionModeCallback);
            if (getActivity() instanceof ActionModeFinisher) {
                ((ActionModeFinisher) getActivity()).setActionMode(actionMode);
            }
        }
        mCallbacks.onFoldersEditMode(editState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOverlayStateSupport = view.findViewById(R.id.overlay_for_state_support);

        mEwsFoldersAdapter = getNewNotebooksAdapter(getActivity());
        mFiltersAdapter = getFiltersAdapter(getActivity());
        mSmartNotebooksAdapter = getSmartNotebooksAdapter(getActivity());

        // Section order fixes absolute positions: filters come first, so the long-click threshold
        // and getAbsPositionByItemId both depend on this order.
        mEditableSectionAdapter = new EditableSectionAdapter();
        mEditableSectionAdapter.addSection(mFiltersAdapter);
        mEditableSectionAdapter.addSection(mSmartNotebooksAdapter);
        mEditableSectionAdapter.addSection(mEwsFoldersAdapter);

        mFilemangerListView.setAdapter(mEditableSectionAdapter);

        // On recreation the saved folder and edit flag are restored. A restored edit state
        // re-announces the folder to the host before the highlight is recomputed.
        if (savedInstanceState != null) {
            mCurrentFolderId = (UniId) FPIntent.getParcelable(savedInstanceState, COMPLEX_FOLDER_ID);
            mEditState = savedInstanceState.getBoolean(FRAGMENT_EDIT_STATE, false);
            if (mEditState){
                mCallbacks.onItemActivated(mCurrentFolderId);
            }
            updateSelection();
        }

        // These observers use the view lifecycle owner, so they detach when the view is destroyed,
        // even though the fragment instance is retained.
        getViewModel().getHasUncompletedFlaggedEmails().observe(getViewLifecycleOwner(), uncompletedFlaggedEmails ->
            mFiltersAdapter.updateItems(uncompletedFlaggedEmails)
        );

        getViewModel().getSynchronizationState().observe(getViewLifecycleOwner(), mFiltersAdapter::setSynchronizationState);
    }

    /**
     * The highlight is recomputed and the server folders reloaded on every resume, which also
     * picks up changes made while the receiver was unregistered in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSelection();

        FragmentActivity activity = getActivity();
        Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter,
                TasksFolderLoader.class,
                activity, mCallbacks);
        mSmartNotebooksAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the no-op callbacks so late loader or broadcast results do not reach a detached
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = DUMMY_CALLBACKS;
    }

    /**
     * The sync receiver is registered only between onStart and onStop; broadcasts sent outside
     * that window are not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        mEWSReceiver.register(mBroadcastManager);
    }

    @Override
    public void onStop() {
        mEWSReceiver.unregister(mBroadcastManager);
        super.onStop();
    }

    /**
     * Saves the current folder id and edit flag under the keys that onViewCreated reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        FPIntent.putParcelable(outState, COMPLEX_FOLDER_ID, mCurrentFolderId);
        outState.putBoolean(FRAGMENT_EDIT_STATE, mEditState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_tasks_folders, menu);
    }

    /**
     * The create-task item is shown only when the current folder reports it supports item
     * creation. onFolderAccepted invalidates the menu so this runs again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean isSupportItemsCreation = mCurrentFolderId.isSupportItemsCreation();
        menu.findItem(R.id.action_create_task).setVisible(isSupportItemsCreation);
    }

    /**
     * Creates a task in the current folder through getCreateTask and immediately opens it by the
     * returned id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_task) {
            final long id = getCreateTask().invoke(getCurrentFolderId());
            openTask(id);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public UniId getCurrentFolderId() {
        return mCurrentFolderId;
    }


    /**
     * Reruns the server folder loader into mEwsFoldersAdapter, passing mCallbacks along to it.
     */
    private void reloadItems() {
        FragmentActivity activity = getActivity();
        Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter,
                TasksFolderLoader.class,
                activity, mCallbacks);
    }

    /**
     * Builds the server folder section. Clicking a row selects it, then checks for a conflict
     * first: a conflicted folder opens the resolve dialog and stops, with no sync or activation.
     * Otherwise sync starts. A shared folder not yet accepted shows the accept/reject dialog if
     * the license permits syncing, or else an error alert. The host is told about the folder on
     * tablets always, but on phones only when the folder is not shared or its share is accepted.
     * For example, on a phone an unaccepted shared folder shows its dialog without notifying the
     * host.
     */
    private EwsFoldersAdapter getNewNotebooksAdapter(Context context) {
        EwsFoldersAdapter newNotebooksAdapter = new EwsFoldersAdapter(context, new ArrayList<NBFolder>()) {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final NBFolder item = getItem(position);
                if (null != item) {
                    mCurrentFolderId = UniId.Companion.fromServerId(item.getId());

                    if (getSyncManager().isConflicted(item)) {
                        updateSelection();
                        ResolveFolderConflictDialog dialog = new ResolveFolderConflictDialog(item.getId(), FolderClass.Task);
                        showDialog(dialog);
                        return;
                    } else {
                        getSyncManager().startSync(item);
                    }

                    if (item.isSharesWithMe() && !item.isShareAccepted()) {
                        updateSelection();
                        if (getLicenseRepository().isSyncingPermitted()) {
                            ShareAcceptRejectDialog dialog = ShareAcceptRejectDialog.newInstance(item.getId(), ShareAcceptRejectDialog.Mode.ACCEPT_REJECT);
                            showDialog(dialog);
                        } else {
                            UIMessage.alert(getActivity(), R.string.error_syncing);
                        }
                    }

                    if (NotateApp.isTablet() ||
                            (item.isSharesWithMe() && item.isShareAccepted()) ||
                            !item.isSharesWithMe()) {
                        mCallbacks.onItemActivated(mCurrentFolderId);
                        mActivityCallBack.choseItem(mCurrentFolderId);
                    }
                }
            }
        };
        // The header's add action opens a create-folder dialog for the Task class in the current
        // EWS notebook.
        newNotebooksAdapter.setHeaderHelper(new HeaderHelper(new HeaderListener() {

            @Override
            public void onAddNewClick(View view) {
                CreateFolderDialog newEwsNotebookDialog = new CreateFolderDialog(
                        getFmController().getCurrentEWSNotebook().getId(),
                        R.string.filemanager_new_project_title,
                        R.string.filemanager_new_project_message_for_create,
                        R.string.create_project_hint,
                        FolderClass.Task
                );
                showDialog(newEwsNotebookDialog);
            }
        }), new HeaderHelper.Header(getString(R.string.filemanager_projects), getString(R.string.filemanager_add_project)));

        NewEWSFolderHelper folderHelper = getNewEWSFolderHelper(context);
        folderHelper.setType(1);
        newNotebooksAdapter.setNotebookHelper(folderHelper);
        return newNotebooksAdapter;
    }

    @Override
    public void setActivityCallBack(CommonFileManagerActivity.IActivityCallBack callBack) {
        mActivityCallBack = callBack;
    }

    /**
     * Builds the filter section. A click may first start a server refresh, see
     * checkStartUpdateExchange, then selects the filter's folder id and notifies the host. The
     * header has no add action.
     */
    private TasksFilterAdapter getFiltersAdapter(Context context) {
        TasksFilterAdapter filtersAdapter = new TasksFilterAdapter(
                new FilterHelper(null),
                context,
                TasksFilterAdapter.ItemsShape.AllTasksAndFilters,
                getExchangeAccountRepository()) {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final Filter item = getItem(position);
                checkStartUpdateExchange(item.folderId);

                mCurrentFolderId = item.folderId;
                mCallbacks.onItemActivated(mCurrentFolderId);
                mActivityCallBack.choseItem(mCurrentFolderId);
            }

        };
        filtersAdapter.setHeaderHelper(new HeaderHelper(null),
                new HeaderHelper.Header(getString(R.string.filemanager_smart_projects), null));
        return filtersAdapter;
    }

    /**
     * The helper handles clicks on a smart folder row's sub-views. It ignores ids that are not
     * smart folders and ids whose folder the repository cannot find. The title or edit button
     * opens the edit dialog, and the delete button opens the delete dialog. On tablets it then
     * re-activates mCurrentFolderId, which this listener does not change, so the previously
     * selected folder is reported.
     */
    private SmartNotebooksAdapter getSmartNotebooksAdapter(Context context) {
        final FilterHelper helper = new FilterHelper(new ItemClickListener<Filter>() {

            @Override
            public void onPositionClick(View view, Filter item, int position) {
                if (!item.folderId.isSmartFolder()) return;

                final NBSmartFolder smartFolder = getSmartFoldersRepository().getSmartFolderById(item.folderId.getLocalId());
                if (smartFolder == null) return;

                switch (view.getId()) {
                    case R.id.tv_fm_simple_item_layout:
                    case R.id.ib_fm_item_edit: {
                        final TasksSmartFolderDialog smartFolderDialog =
                                new TasksSmartFolderDialog(getFmController().getCurrentEWSNotebook().getId(),
                                        R.string.filemanager_edit_smart_project_title, smartFolder);
                        showDialog(smartFolderDialog);
                        break;
                    }
                    case R.id.ib_fm_item_delete: {
                        DeleteSmartFolderDialog dialog = new DeleteSmartFolderDialog(smartFolder.getId(), smartFolder.getFolderClass());
                        showDialog(dialog);
                        break;
                    }
                }

                if (NotateApp.isTablet()) {
                    mCallbacks.onItemActivated(mCurrentFolderId);
                }
            }
        });

        // Initial contents come straight from the repository; later the smart folders observer set
        // up in onCreate replaces them.
        List<NBSmartFolder> smartFolders = getSmartFoldersRepository().getSmartFoldersForUI(FolderClass.Task);
        SmartNotebooksAdapter smartTasksAdapter =
                new SmartNotebooksAdapter(context, helper, SmartNotebooksAdapter.getItems(smartFolders, FolderClass.Task)) {

                    // A row click on a smart folder behaves like a filter click: it may start a
                    // refresh, then selects the folder and notifies the host.
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        final Filter item = getItem(position);
                        checkStartUpdateExchange(item.folderId);

                        mCurrentFolderId = item.folderId;
                        mCallbacks.onItemActivated(mCurrentFolderId);
                        mActivityCallBack.choseItem(mCurrentFolderId);
                    }

                };
        // The header shows only the add label; adding opens the smart folder dialog with no
        // existing folder to edit.
        smartTasksAdapter.setHeaderHelper(new HeaderHelper(new HeaderListener() {

            @Override
            public void onAddNewClick(View view) {
                final TasksSmartFolderDialog smartFolderDialog =
                        new TasksSmartFolderDialog(getFmController().getCurrentEWSNotebook().getId(),
                                R.string.filemanager_smart_project_add, null);
                showDialog(smartFolderDialog);
            }

        }), new HeaderHelper.Header(null, getString(R.string.filemanager_smart_project_add)));
        return smartTasksAdapter;
    }

    /**
     * Row actions for server folders. Rename and delete are refused with an alert while the folder
     * is syncing. Renaming from the title is also refused for folders shared with the user, and
     * the alert text depends on whether the folder class is sticky notes. The menu button opens
     * the share popup for the folder's id.
     */
    private NewEWSFolderHelper getNewEWSFolderHelper(Context context) {
        return new NewEWSFolderHelper(context, getPolicyRepository(), getLicenseRepository(), getSyncManager(),
                new ItemClickListener<NBFolder>() {
                    @Override
                    public void onPositionClick(View view, NBFolder item, int position) {
                        switch (view.getId()) {
                            case R.id.tv_fm_item_title: {
                                if (getSyncManager().isSyncing(item)) {
                                    UIMessage.alert(getActivity(), R.string.syncking_wait_finishing);
                                    return;
                                }
                                if (item.isSharesWithMe()) {
                                    UIMessage.alert(getActivity(),
                                            (item.getFolderClass() == FolderClass.StickyNote ?
                                                    R.string.filemaneger_cant_renaming_shared_folders :
                                                    R.string.filemaneger_cant_renaming_shared_projects));
                                } else {
                                    RenameFolderDialog dialog = new RenameFolderDialog(item);
                                    showDialog(dialog);
                                }
                                break;
                            }
                            case R.id.ib_fm_item_delete:
                                if (getSyncManager().isSyncing(item)) {
                                    UIMessage.alert(getActivity(), R.string.syncking_wait_finishing);
                                    return;
                                }
                                DeleteFolderDialog dialog = new DeleteFolderDialog(item.getId(), item.getFolderClass());
                                showDialog(dialog);
                                break;
                            case R.id.ib_fm_item_edit:
                                if (getSyncManager().isSyncing(item)) {
                                    UIMessage.alert(getActivity(), R.string.syncking_wait_finishing);
                                    return;
                                }
                                RenameFolderDialog renameNotebookDialog = new RenameFolderDialog(item);
                                showDialog(renameNotebookDialog);
                                break;
                            case R.id.ib_fm_item_menu:
                                ShareMenuPopup popup = new ShareMenuPopup(getFoldersRepository(), TasksFoldersFragment.this, view,
                                        item.getId());
                                popup.show();
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Only three filters trigger work here. All tasks and unfiled tasks start a server sync of the
     * current EWS notebook, and flagged starts the flagged-items service. Any other id does
     * nothing.
     */
    private void checkStartUpdateExchange(UniId folderId) {
        if (folderId.is(FolderType.TASKS_ALL) || folderId.is(FolderType.TASK_UNFILED)) {
            long notebookId = getFmController().getCurrentEWSNotebook().getId();
            getSyncManager().startServerSync(notebookId);
        }
        if (folderId.is(FolderType.TASK_FLAGGED)) {
            final Intent intent = EwsFlaggedItemsService.Companion.getIntent(getContext());
            FPIntent.startService(getContext(), intent);
        }
    }


    /**
     * Invalidating the menu makes onPrepareOptionsMenu recheck whether task creation is allowed.
     * The activity may be null once the fragment is detached.
     */
    @Override
    public void onFolderAccepted() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Forwards deletions only when the host is a CommonFileManagerActivity; other hosts ignore
     * them.
     */
    @Override
    public void onFolderDeleted(long notebookId) {
        if (getActivity() instanceof CommonFileManagerActivity) {
            ((CommonFileManagerActivity) getActivity()).onFolderDeleted(notebookId);
        }
    }

    @Override
    public void onEWSSynced() {
        reloadItems();
    }

    @Override
    public void onItemHasChanged(boolean resetPager, long id) {
        reloadItems();
    }

    @Override
    public void onEWSEmailError(NBNotebook notebook) {
        DialogController.showDialog(getFragmentManager(), new CorrectEmailDialog(notebook));
    }

    /**
     * After telling the user about the auth failure, the folder list is reloaded and the smart
     * section is redrawn.
     */
    @Override
    public void onEWSAuthError(NBNotebook notebook) {
        final FragmentActivity activity = getActivity();
        UIMessage.alert(activity, R.string.filemanager_was_auth_ews_notebook_title);
        Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter,
                TasksFolderLoader.class,
                activity, mCallbacks);
        mSmartNotebooksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFolderUploadError(NBFolder folder) {
        UIMessage.alert(getActivity(), String.format(getString(R.string.filemanager_upload_folder_error), folder.getName()));
    }

    /**
     * The timeout alert is shown only while a connection exists, but the reload and redraw happen
     * in both cases.
     */
    @Override
    public void onEWSTimeout() {
        final FragmentActivity activity = getActivity();
        if (InternetUtils.isConnected(getActivity())) {
            UIMessage.alert(activity, R.string.server_timeout_error);
        }
        Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter,
                TasksFolderLoader.class,
                activity, mCallbacks);
        mSmartNotebooksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEWSRemoved() {
        mCallbacks.hideProgress();
    }

    /**
     * The overlay view is shown while the list is disabled and hidden while it is enabled.
     */
    @Override
    public void setEnable(boolean value) {
        mEnable = value;
        ViewHelper.showIf(mOverlayStateSupport, !mEnable);
    }

    /**
     * Maps the folder's list id to an absolute position across all sections, then checks and
     * scrolls to that row before activating it in the host.
     */
    @Override
    public void setActionFolderSelected(UniId folderId) {
        final int listPosition = mEditableSectionAdapter.getAbsPositionByItemId(folderId.getListId());
        mCurrentFolderId = folderId;
        mFilemangerListView.setItemChecked(listPosition, true);
        mFilemangerListView.setSelection(listPosition);
        mCallbacks.onItemActivated(mCurrentFolderId);
    }

    /**
     * Highlighting applies only on tablets with the adapter built. The method returns the checked
     * absolute position, or -1 when it did not check anything, which on a phone is every call.
     */
    @Override
    public int updateChecked() {
        if (mCurrentFolderId != null && mEditableSectionAdapter != null && NotateApp.isTablet()) {
            final int listPosition = mEditableSectionAdapter.getAbsPositionByItemId(mCurrentFolderId.getListId());
            mFilemangerListView.setItemChecked(listPosition, true);
            return listPosition;
        }
        return -1;
    }

    /**
     * Asks the host to select the all-tasks filter rather than changing the selection locally.
     */
    @Override
    public void selectDefaultFolder() {
        mCallbacks.onFolderShouldBeSelected(UniId.Companion.from(FolderType.TASKS_ALL));
    }

    @Override
   public void openTask(long taskId) {
        getIntentUtil().openTask(context(), taskId, true, false);
    }

    /**
     * A non-negative position is scrolled into view. On -1 the current folder resets to all tasks,
     * the choice is cleared and the list redrawn, so on phones every call resets mCurrentFolderId.
     */
    public void updateSelection() {
        int listPosition = updateChecked();
        if (listPosition >= 0) {
            mFilemangerListView.setSelection(listPosition);
        } else {
            mCurrentFolderId = UniId.Companion.from(FolderType.TASKS_ALL);
            mFilemangerListView.clearChoices();
            if (mEditableSectionAdapter != null) {
                mEditableSectionAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Returning false leaves the back press for the host to handle.
     */
    @Override
    public boolean onBackProcessed() {
        return false;
    }

    @Override
    public void onConfirmDeleteSmartFolder(long smartFolderId) {
    }

}
