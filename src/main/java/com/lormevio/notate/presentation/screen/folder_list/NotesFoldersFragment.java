/*
 * Shows the notes folder list as one ListView that stacks three section adapters in order:
 * filters, smart folders, then server-backed notebooks. Clicks in each section update
 * mCurrentFolderId and report it to the host through Callbacks and IActivityCallBack. A long press
 * below the first three positions starts a support action mode for edit state. The notebook
 * section is filled by a loader under LOADER_ITEMS_ID, which is rerun on resume, on view-model
 * change events and on several sync callbacks. Those callbacks come from a SyncCallbackReceiver
 * that is registered between onStart and onStop. The selected folder and the edit state are
 * written to the saved Bundle and restored in onViewCreated.
 */
package com.lormevio.notate.presentation.screen.folder_list;

import android.app.Activity;
import android.content.Context;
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
import com.lormevio.notate.app.dialog.NotesSmartFolderDialog;
import com.lormevio.notate.app.dialog.RenameFolderDialog;
import com.lormevio.notate.app.dialog.ResolveFolderConflictDialog;
import com.lormevio.notate.app.dialog.sharing.ShareAcceptRejectDialog;
import com.lormevio.notate.app.filemanager.AbstractActionModeCallback;
import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter;
import com.lormevio.notate.app.filemanager.common.HeaderHelper;
import com.lormevio.notate.app.filemanager.common.HeaderListener;
import com.lormevio.notate.app.filemanager.common.ItemClickListener;
import com.lormevio.notate.app.filemanager.common.loader.NotesFolderLoader;
import com.lormevio.notate.app.filemanager.common.smart.SmartNotebooksAdapter;
import com.lormevio.notate.app.filemanager.filter.Filter;
import com.lormevio.notate.app.filemanager.filter.FilterHelper;
import com.lormevio.notate.app.filemanager.filter.NotesFilterAdapter;
import com.lormevio.notate.app.filemanager.notebook.EwsFoldersAdapter;
import com.lormevio.notate.app.filemanager.notebook.NewEWSFolderHelper;
import com.lormevio.notate.controller.DialogController;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.FormFactor;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.popup.ShareMenuPopup;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.presentation.screen.folder_list.mvp.NotesFolderListView;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.ews.SyncCallbacks;
import com.lormevio.notate.util.InternetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SyncCallbacks so the SyncCallbackReceiver built in onCreate can deliver sync results
 * straight to this fragment.
 */
public class NotesFoldersFragment extends NotesFoldersFragmentKt implements NotesFolderListView, OnBackPressedListener,
		IFoldersFragment,
		SyncCallbacks {

	private static final String ACTIVITY_CONFIG_CHANGE = "ActivityChangeConfiguration";

	/**
	 * Each action and extra name is the package name plus a suffix, for example
	 * "com.lormevio.notate.presentation.screen.folder_list.ACTION_FOLDER_SELECTED".
	 */
	public static final String ACTION_FOLDER_SELECTED = NotesFoldersFragment.class.getPackage().getName()
			+ ".ACTION_FOLDER_SELECTED";
	public static final String EXTRA_COMPLEX_FOLDER_ID = NotesFoldersFragment.class.getPackage().getName()
			+ ".EXTRA_COMPLEX_FOLDER_ID";
	public static final String ACTION_FOLDERS_UPDATED = NotesFoldersFragment.class.getPackage().getName()
			+ ".ACTION_FOLDERS_UPDATED";
	public static final String EXTRA_FOLDER_NAME = NotesFoldersFragment.class.getPackage().getName()
			+ ".EXTRA_FOLDER_NAME";

	private static final int LOADER_NOTEBOOK_ID = 1;
	/**
	 * The id passed to every Loaders.callLoader call in this class, for the initial load and for
	 * each reload of the notebook section.
	 */
	private static final int LOADER_ITEMS_ID = 2;
	private static final int LOADER_RECENT_ID = 3;

	public static final String COMPLEX_FOLDER_ID = "complexFolderId";
	public static final String FRAGMENT_EDIT_STATE = "FolderFragmentEditState";

	//Broadcast
	private SyncCallbackReceiver mEWSReceiver;
	private LocalBroadcastManager mBroadcastManager;

	private View mOverlayStateSupport;
	private EditableSectionAdapter mEditableSectionAdapter;

	private EwsFoldersAdapter mEwsFoldersAdapter;
	private NotesFilterAdapter mFiltersAdapter;
	private SmartNotebooksAdapter mSmartNotebooksAdapter;

	private ListView mFilemangerListView;

	/**
	 * Mirrors the last setEnable call; the state-support overlay is shown while this is false.
	 */
	private boolean mEnable;

	/**
	 * Set true by a long press, set false when the action mode is destroyed, and saved across
	 * recreation under FRAGMENT_EDIT_STATE.
	 */
	private boolean mEditState;

	/**
	 * Starts at the "all notes" filter, and updateSelection falls back to it whenever no list row
	 * matches.
	 */
	private UniId mCurrentFolderId = UniId.Companion.from(FolderType.NOTES_ALL);

	/**
	 * Holds the no-op DUMMY_CALLBACKS before onAttach and after onDetach, so callbacks that fire
	 * outside attachment reach no activity.
	 */
	private Callbacks mCallbacks = DUMMY_CALLBACKS;

	private static final CommonFileManagerActivity.IActivityCallBack DUMMY_ACTIVITY_CALLBACK =
			new CommonFileManagerActivity.IActivityCallBack() {
		@Override
		public void choseItem(UniId selectedFolderId) {
		}
	};

	/**
	 * Stays a no-op until setActivityCallBack supplies a real receiver for chosen folders.
	 */
	private CommonFileManagerActivity.IActivityCallBack mActivityCallBack = DUMMY_ACTIVITY_CALLBACK;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {

		void onItemActivated(UniId folderId);

		void showProgress();

		void hideProgress();

		void onLoadFinished();

		void onFolderShouldBeSelected(UniId folderId);

		void refreshList();

		void onFolderShared(long notebookId);

		void onFoldersEditMode(boolean editMode);

		UniId getDefaultFolder();
	}

	/**
	 * Every method does nothing except getDefaultFolder, which returns the "all notes" id.
	 */
	public static final Callbacks DUMMY_CALLBACKS = new Callbacks() {

		@Override
		public void onItemActivated(UniId folderId) {

		}

		@Override
		public void onFolderShouldBeSelected(UniId folderId) {

		}

		@Override
		public void showProgress() {

		}

		@Override
		public void refreshList() {

		}

		@Override
		public void hideProgress() {

		}

		@Override
		public void onLoadFinished() {

		}

		@Override
		public void onFolderShared(long notebookId) {

		}

		@Override
		public void onFoldersEditMode(boolean editMode) {

		}

		@Override
		public UniId getDefaultFolder() {
			return UniId.Companion.from(FolderType.NOTES_ALL);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement Callbacks fails here, with a message that names the
		// activity.
		try {
			mCallbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NotesFoldersFragment.Callbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is created once per instance and only registered while the fragment is
		// started.
		mEWSReceiver = new SyncCallbackReceiver(this);
		mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		// With the instance retained, fields such as mCurrentFolderId keep their values across
		// configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// The fragment is the lifecycle owner; each change event reruns the notebook loader
		// through reloadItems.
		getViewModel().getChanges().observe(this, (e) -> reloadItems());
		// Replaces the smart section with the new list filtered to the StickyNote class: clear,
		// add all, then notify once.
		getViewModel().getSmartFolders().observe(this, (list) -> {
			mSmartNotebooksAdapter.clear();
			mSmartNotebooksAdapter.addAll(SmartNotebooksAdapter.getItems(list, FolderClass.StickyNote));
			mSmartNotebooksAdapter.notifyDataSetChanged();
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_folders, null);

		mFilemangerListView = view.findViewById(R.id.nt__folders_list);
		// Single-choice mode lets setItemChecked highlight exactly one row across all sections.
		mFilemangerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mFilemangerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is checked before the click goes to the section adapter, which hands it
				// to the matching section's onItemClick.
				hideKeyboard();
				mFilemangerListView.setItemChecked(position, true);
				mEditableSectionAdapter.onItemClick(parent, view, position, id);
			}
		});

		mFilemangerListView.setLongClickable(true);
		mFilemangerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The first positions are not editable
				if (position > 2) {
					mEditState = true;
					setEditState(mEditState);
					return true;
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void setEditState(boolean editState) {
		mEditState = editState;
		// The adapter is switched only while the fragment is resumed; at other times only the
		// field and the host callback change.
		if (isResumed()) {
			mEditableSectionAdapter.setEnable(!editState);
			mEditableSectionAdapter.setEditState(editState);
		}
		// Only entering edit mode starts an action mode. Leaving it goes through
		// onDestroyActionMode, which calls back here with false, so no second mode is started.
		if (mEditState) {
			ActionMode mode = ((AppCompatActivity) getActivity()).startSupportActionMode(mFoldersActionModeCallback);
			if (getActivity() instanceof ActionModeFinisher) {
				((ActionModeFinisher) getActivity()).setActionMode(mode);
			}
		}
		// The host is told on both transitions, entering and leaving edit mode.
		mCallbacks.onFoldersEditMode(mEditState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mOverlayStateSupport = view.findViewById(R.id.overlay_for_state_support);

		mEwsFoldersAdapter = getNewNotebooksAdapter(getActivity());
		mFiltersAdapter = getFiltersAdapter(getActivity());
		mSmartNotebooksAdapter = getSmartNotebooksAdapter(getActivity());

		mEditableSectionAdapter = new EditableSectionAdapter();

		// The order of addSection calls fixes the absolute list positions that
		// getAbsPositionByItemId returns and that the long-press check counts.
		mEditableSectionAdapter.addSection(mFiltersAdapter);
		mEditableSectionAdapter.addSection(mSmartNotebooksAdapter);
		mEditableSectionAdapter.addSection(mEwsFoldersAdapter);

		mFilemangerListView.setAdapter(mEditableSectionAdapter);

		// On recreation the saved folder is restored, and if edit mode was active the host is
		// asked to activate that folder again before the selection is redrawn.
		if (savedInstanceState != null) {
			mCurrentFolderId = (UniId) FPIntent.getParcelable(savedInstanceState, COMPLEX_FOLDER_ID);
			mEditState = savedInstanceState.getBoolean(FRAGMENT_EDIT_STATE, false);
			if (mEditState) {
				mCallbacks.onItemActivated(mCurrentFolderId);
			}
			updateSelection();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On a phone, updateChecked returns -1, so this clears the checked row and resets the
		// current folder to "all notes" each time the fragment resumes.
		updateSelection();
		FragmentActivity activity = getActivity();
		Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter, NotesFolderLoader.class, activity, mCallbacks);
		// Redraws the smart section; its items are replaced only by the view-model observer.
		mSmartNotebooksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reverts to the no-op callbacks so later loader or sync results don't reach the detached
		// activity.
		mCallbacks = DUMMY_CALLBACKS;
	}

	@Override
	public void onStart() {
		super.onStart();
		mEWSReceiver.register(mBroadcastManager);
	}

	@Override
	public void onStop() {
		// Unregisters before super.onStop, mirroring the registration in onStart.
		mEWSReceiver.unregister(mBroadcastManager);
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		FPIntent.putParcelable(outState, COMPLEX_FOLDER_ID, mCurrentFolderId);
		outState.putBoolean(FRAGMENT_EDIT_STATE, mEditState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_notes_folders, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// This runs on every menu preparation, including after invalidateOptionsMenu in
		// onFolderAccepted, so the create-note item follows the current folder.
		boolean isSupportItemsCreation = getCurrentFolderId().isSupportItemsCreation();

		MenuItem item = menu.findItem(R.id.action_create_note);
		item.setVisible(isSupportItemsCreation);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create_note:
				// The creator returns the new note's id, and that note is opened straight away.
				long noteId = getCreateNote().invoke(getCurrentFolderId());
				openNote(noteId);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public UniId getCurrentFolderId() {
		return mCurrentFolderId;
	}

	private EwsFoldersAdapter getNewNotebooksAdapter(Context context) {
		EwsFoldersAdapter notebooksAdapter = new EwsFoldersAdapter(context, new ArrayList<NBFolder>()) {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item ends the click early, before any state changes.
				NBFolder folder = getItem(position);
				if (folder == null) {
					return;
				}
				mCurrentFolderId = UniId.Companion.fromServerId(folder.getId());

				// A conflicted folder opens the conflict dialog instead of starting a sync. On a
				// phone the click stops there, so the folder is not activated.
				if (getSyncManager().isConflicted(folder)) {
					// On a phone this also resets mCurrentFolderId to "all notes", because
					// updateChecked returns -1 there.
					updateSelection();
					ResolveFolderConflictDialog dialog = new ResolveFolderConflictDialog(folder.getId(),
							FolderClass.StickyNote);
					showDialog(dialog);
					if (getDeviceConfigurationRepository().getFormFactor() == FormFactor.Phone) {
						return;
					}
				} else {
					getSyncManager().startSync(folder);
				}

				// A folder shared with this user but not yet accepted asks for accept or reject,
				// but only when syncing is permitted; otherwise it shows a syncing error.
				if (folder.isSharesWithMe() && !folder.isShareAccepted()) {
					updateSelection();
					if (getLicenseRepository().isSyncingPermitted()) {
						ShareAcceptRejectDialog dialog = ShareAcceptRejectDialog.newInstance(folder.getId(),
								ShareAcceptRejectDialog.Mode.ACCEPT_REJECT);
						showDialog(dialog);
					} else {
						UIMessage.alert(getActivity(), R.string.error_syncing);
					}
				}

				// A tablet always activates the folder. On other devices a pending share is not
				// activated, while owned folders and accepted shares are.
				if (NotateApp.isTablet() || (folder.isSharesWithMe() && folder.isShareAccepted())
						|| !folder.isSharesWithMe()) {
					mCallbacks.onItemActivated(mCurrentFolderId);
					mActivityCallBack.choseItem(mCurrentFolderId);
				}
			}
		};
		// The section header's add button opens a create-folder dialog inside the current server
		// notebook.
		notebooksAdapter.setHeaderHelper(new HeaderHelper(new HeaderListener() {
			@Override
			public void onAddNewClick(View headerView) {
				showDialog(new CreateFolderDialog(getFmController().getCurrentEWSNotebook().getId(),
						R.string.filemanager_new_notebook_title,
						R.string.filemanager_new_notebook_message_for_create,
						R.string.create_folder_hint, FolderClass.StickyNote));
			}
		}), new HeaderHelper.Header(getString(R.string.filemanager_notebooks),
				getString(R.string.filemanager_add_notebook)));

		NewEWSFolderHelper helper = getNewEWSFolderHelper(context);
		helper.setType(1);
		notebooksAdapter.setNotebookHelper(helper);
		return notebooksAdapter;
	}

	private NotesFilterAdapter getFiltersAdapter(Context context) {
		// FilterHelper(null) attaches no per-item button listener, so filter rows react only to
		// the whole-row click below.
		NotesFilterAdapter adapter = new NotesFilterAdapter(context, getExchangeAccountRepository(),
				new FilterHelper(null),
				NotesFilterAdapter.getItems()) {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Filter filter = getItem(position);
				// Selecting "all notes" or "unfiled" first starts a server sync of the current
				// notebook, then the filter becomes the current folder.
				checkStartUpdateExchange(filter.folderId);
				mCurrentFolderId = filter.folderId;
				mCallbacks.onItemActivated(mCurrentFolderId);
				mActivityCallBack.choseItem(mCurrentFolderId);
			}
		};
		// This header has a title but no add label and no listener.
		adapter.setHeaderHelper(new HeaderHelper(null),
				new HeaderHelper.Header(getString(R.string.filemanager_smart_notebooks), null));
		return adapter;
	}

	private SmartNotebooksAdapter getSmartNotebooksAdapter(Context context) {
		FilterHelper helper = new FilterHelper(new ItemClickListener<Filter>() {
			@Override
			public void onPositionClick(View view, Filter selectedItem, int position) {
				// Only ids that are smart folders and still exist in the repository are handled;
				// any other click returns without action.
				if (!selectedItem.folderId.isSmartFolder()) {
					return;
				}

				NBSmartFolder smartFolder = getSmartFoldersRepository()
						.getSmartFolderById(selectedItem.folderId.getLocalId());
				if (smartFolder == null) {
					return;
				}

				// Tapping the title or the edit button opens the edit dialog; the delete button
				// opens a delete dialog with this fragment as its target.
				switch (view.getId()) {
					case R.id.tv_fm_simple_item_layout:
					case R.id.ib_fm_item_edit:
						showDialog(new NotesSmartFolderDialog(getFmController().getCurrentEWSNotebook().getId(),
								R.string.filemanager_edit_smart_notebook_title, smartFolder));
						break;
					case R.id.ib_fm_item_delete:
						DeleteSmartFolderDialog dialog = new DeleteSmartFolderDialog(selectedItem.folderId.getLocalId(),
								smartFolder.getFolderClass());
						dialog.setTargetFragment(NotesFoldersFragment.this, 0);
						showDialog(dialog);
						break;
					default:
						break;
				}
				// On a tablet this reactivates mCurrentFolderId, the folder already selected, not
				// the smart folder whose button was tapped.
				if (NotateApp.isTablet()) {
					mCallbacks.onItemActivated(mCurrentFolderId);
				}
			}
		});

		// Seeds the section with the repository's current StickyNote smart folders; later updates
		// come from the view-model observer in onCreate.
		List<NBSmartFolder> smartFoldersForUI = getSmartFoldersRepository()
				.getSmartFoldersForUI(FolderClass.StickyNote);
		SmartNotebooksAdapter notebooksAdapter = new SmartNotebooksAdapter(context, helper,
				SmartNotebooksAdapter.getItems(smartFoldersForUI, FolderClass.StickyNote)) {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Filter filter = getItem(position);
				checkStartUpdateExchange(filter.folderId);
				mCurrentFolderId = filter.folderId;
				mCallbacks.onItemActivated(mCurrentFolderId);
				mActivityCallBack.choseItem(mCurrentFolderId);
			}
		};

		// This header has no title text, only the add label; its button opens an empty
		// smart-folder dialog for creating a new one.
		notebooksAdapter.setHeaderHelper(new HeaderHelper(new HeaderListener() {

					@Override
					public void onAddNewClick(View headerView) {
						showDialog(
								new NotesSmartFolderDialog(getFmController().getCurrentEWSNotebook().getId(),
										R.string.filemanager_new_smart_notebook_title, null));
					}
				}), new HeaderHelper.Header(null, getString(R.string.filemanager_add_smart_notebook))
		);

		return notebooksAdapter;

	}

	private NewEWSFolderHelper getNewEWSFolderHelper(Context context) {
		return new NewEWSFolderHelper(context, getPolicyRepository(), getLicenseRepository(), getSyncManager(),
				new ItemClickListener<NBFolder>() {
					@Override
					public void onPositionClick(View view, NBFolder selectedFolder, int position) {
						// Delete, edit and title taps are refused with an alert while the folder
						// is syncing; the menu button opens the share popup without that check.
						switch (view.getId()) {
							case R.id.ib_fm_item_menu:
								new ShareMenuPopup(getFoldersRepository(), NotesFoldersFragment.this, view,
										selectedFolder.getId()).show();
								break;
							case R.id.ib_fm_item_delete:
								if (getSyncManager().isSyncing(selectedFolder)) {
									UIMessage.alert(getActivity(), R.string.syncking_wait_finishing);
									return;
								}
								DeleteFolderDialog dialog = new DeleteFolderDialog(selectedFolder.getId(),
										selectedFolder.getFolderClass());
								showDialog(dialog);
								break;
							case R.id.ib_fm_item_edit:
								if (getSyncManager().isSyncing(selectedFolder)) {
									UIMessage.alert(getActivity(), R.string.syncking_wait_finishing);
									return;
								}
								showDialog(new RenameFolderDialog(selectedFolder));
								break;
							case R.id.tv_fm_item_title:
								if (getSyncManager().isSyncing(selectedFolder)) {
									UIMessage.alert(getActivity(), R.string.syncking_wait_finishing);
									return;
								}
								// Folders shared with this user cannot be renamed, and the alert
								// text depends on whether the folder's class is StickyNote.
								if (selectedFolder.isSharesWithMe()) {
									int messageId = selectedFolder.getFolderClass() == FolderClass.StickyNote
											? R.string.filemaneger_cant_renaming_shared_folders
											: R.string.filemaneger_cant_renaming_shared_projects;
									UIMessage.alert(getActivity(), messageId);
									return;
								}
								showDialog(new RenameFolderDialog(selectedFolder));
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * Only the "all notes" and "unfiled" ids start a server sync of the current notebook; every
	 * other id returns at once.
	 */
	private void checkStartUpdateExchange(UniId folder) {
		if (!folder.is(FolderType.NOTES_ALL) && !folder.is(FolderType.NOTES_UNFILED)) {
			return;
		}
		long notebookSystemId = getFmController().getCurrentEWSNotebook().getId();
		getSyncManager().startServerSync(notebookSystemId);
	}

	@Override
	public void setActivityCallBack(CommonFileManagerActivity.IActivityCallBack callBack) {
		mActivityCallBack = callBack;
	}

	@Override
	public void setActionFolderSelected(UniId id) {
		// Maps the id to its absolute row, checks and scrolls to it, then activates it on the
		// host. Unlike a row click, it does not notify mActivityCallBack.
		int position = mEditableSectionAdapter.getAbsPositionByItemId(id.getListId());
		mCurrentFolderId = id;
		mFilemangerListView.setItemChecked(position, true);
		mFilemangerListView.setSelection(position);
		mCallbacks.onItemActivated(mCurrentFolderId);
	}

	/**
	 * Reruns the notebook loader, whose results fill mEwsFoldersAdapter and reach the host through
	 * mCallbacks.
	 */
	private void reloadItems() {
		FragmentActivity activity = getActivity();
		Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter, NotesFolderLoader.class, activity,
				mCallbacks);
	}

	@Override
	public void onFolderDeleted(long notebookId) {
		FragmentActivity activity = getActivity();
		// The deletion is forwarded only when the host is a CommonFileManagerActivity; any other
		// host ignores it.
		if (!(activity instanceof CommonFileManagerActivity)) {
			return;
		}
		CommonFileManagerActivity fileManagerActivity = (CommonFileManagerActivity) activity;
		fileManagerActivity.onFolderDeleted(notebookId);
	}

	@Override
	public void onFolderAccepted() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Invalidating the menu reruns onPrepareOptionsMenu, so the create-note item is shown
			// or hidden again.
			activity.invalidateOptionsMenu();
		}
	}

	@Override
	public void onEWSSynced() {
		reloadItems();
	}

	@Override
	public void onItemHasChanged(boolean result, long idNotebook) {
		// Both arguments are ignored; only the smart section is redrawn.
		mSmartNotebooksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onEWSEmailError(NBNotebook notebook) {
		DialogController.showDialog(getFragmentManager(), new CorrectEmailDialog(notebook));
	}

	@Override
	public void onEWSAuthError(NBNotebook notebook) {
		// After the auth alert, the notebook section is reloaded and the smart section redrawn,
		// the same steps as after a timeout.
		FragmentActivity activity = getActivity();
		UIMessage.alert(activity, R.string.filemanager_was_auth_ews_notebook_title);
		Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter, NotesFolderLoader.class, activity,
				mCallbacks);
		mSmartNotebooksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConfirmDeleteSmartFolder(long smartFolderId) {
	}

	@Override
	public void onFolderUploadError(NBFolder folder) {
		FragmentActivity activity = getActivity();
		UIMessage.alert(activity, String.format(getString(R.string.filemanager_upload_folder_error), folder.getName()));
	}

	@Override
	public void onEWSTimeout() {
		FragmentActivity activity = getActivity();
		// The timeout alert appears only while the device is connected, but the reload below runs
		// either way.
		if (InternetUtils.isConnected(getActivity())) {
			UIMessage.alert(activity, R.string.server_timeout_error);
		}
		Loaders.callLoader(this, LOADER_ITEMS_ID, mEwsFoldersAdapter, NotesFolderLoader.class, activity, mCallbacks);
		mSmartNotebooksAdapter.notifyDataSetChanged();
	}

	@Override
	public void onEWSRemoved() {
		mCallbacks.hideProgress();
	}

	@Override
	public void setEnable(boolean isEnable) {
		mEnable = isEnable;
		// The overlay is shown exactly when the fragment is disabled.
		ViewHelper.showIf(mOverlayStateSupport, mEnable ? false : true);
	}

	@Override
	public int updateChecked() {
		// Returns -1 when there is no current folder, when the adapter is not built yet, or on a
		// non-tablet device; otherwise it checks the matching row and returns its position.
		if (mCurrentFolderId == null || mEditableSectionAdapter == null || !NotateApp.isTablet()) {
			return -1;
		}
		int position = mEditableSectionAdapter.getAbsPositionByItemId(mCurrentFolderId.getListId());
		mFilemangerListView.setItemChecked(position, true);
		return position;
	}

	/**
	 * A position of 0 or more scrolls to that row. Otherwise the choice is cleared, the current
	 * folder falls back to "all notes" and the list is redrawn.
	 */
	public void updateSelection() {

		int position = updateChecked();

		if (position >= 0) {
			mFilemangerListView.setSelection(position);
		} else {
			mFilemangerListView.clearChoices();
			mCurrentFolderId = UniId.Companion.from(FolderType.NOTES_ALL);
			if (mEditableSectionAdapter != null) {
				mEditableSectionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void selectDefaultFolder() {
		// Asks the host to select "all notes" rather than changing this fragment's state directly.
		mCallbacks.onFolderShouldBeSelected(UniId.Companion.from(FolderType.NOTES_ALL));
	}

	@Override
	public void openNote(long noteId) {
		getIntentUtil().openNote(context(), noteId, true, true, false);
	}

	/**
	 * Ending the action mode clears edit state, restores the selection and tells an
	 * ActionModeFinisher host to drop its stored mode.
	 */
	private AbstractActionModeCallback mFoldersActionModeCallback = new AbstractActionModeCallback() {
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mEditState = false;
			setEditState(mEditState);
			updateSelection();
			if (getActivity() instanceof ActionModeFinisher) {
				((ActionModeFinisher) getActivity()).finishCurrentActionMode();
			}
		}
	};

	@Override
	public boolean onBackProcessed() {
		return false;
	}

}
