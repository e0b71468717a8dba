/*
 * Shows the tasks and flagged emails of one folder in a drag-sortable list whose rows come from a
 * loader, with the adapter acting as the loader callbacks. The folder id, the search text and the
 * sort chosen in the sort view are packed into a bundle by refreshList, which restarts the loader.
 * Lifecycle events, text edits, sort changes, view-model changes, completions and drops all lead
 * to refreshList. While a drag is in progress, refreshes are held back, and a drop writes the new
 * custom order. Multi-selection state is stashed when the menu is hidden and restored when it is
 * shown again. Sync broadcasts are received only between onStart and onStop.
 */
package com.lormevio.notate.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.valmelix.transformer.wrapper.AppStorage;
import com.cyneren.framework.utils.KeyboardUtils;
import com.cyneren.framework.utils.UIMessage;
import com.mobeta.android.dslv.DragSortListView;
import com.lormevio.notate.R;
import com.lormevio.notate.activity.CommonFileManagerActivity;
import com.lormevio.notate.activity.IItemsFragment;
import com.lormevio.notate.app.dialog.CorrectEmailDialog;
import com.lormevio.notate.app.dialog.ProgressDialogFragment;
import com.lormevio.notate.app.filemanager.common.Enable;
import com.lormevio.notate.controller.DialogController;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.NBSmartFolder;
import com.lormevio.notate.model.SortCriteria;
import com.lormevio.notate.model.SortOrder;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.model.inline.FlaggedEmailId;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.service.PreviewGeneratingService;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;
import com.lormevio.notate.service.ews.SyncCallbacks;
import com.lormevio.notate.util.DbUtil;
import com.lormevio.notate.util.InternetUtils;
import com.lormevio.notate.util.MultiSelectionUtil;
import com.lormevio.notate.view.SortView;

import timber.log.Timber;

public class TasksFragment extends TasksFragmentKt implements IItemsFragment, DragSortListView.DragSortListener, TasksAdapter.OnLoadResultListener, SyncCallbacks, Enable {

	private static final String TAG = FPReflect.getSimpleName(NotesFragment.class);
	/**
	 * Fixed loader id. Because refreshList restarts this same id, each new query replaces the
	 * previous one instead of running beside it.
	 */
	private static final int TASKS_LOADER = 110012;
	/**
	 * A no-op host, installed before attach and again on detach, so mCallbacks is never null when
	 * the data observer or setSelectionMode calls into it.
	 */
	private static final Callbacks DUMMY_CALLBACKS = new Callbacks() {
		@Override
		public void onTasksEditMode(boolean enable) {
		}

		@Override
		public void onTasksListUpdated(int count) {

		}
	};

	private TasksAdapter mTasksAdapter;
	private SortView mSortView;
	private String mSearchText;

	private DataSetObserver mTasksDataSetObserver;
	private DragSortListView mListView;

	/**
	 * Set by drag and cleared by drop. While it is true, refreshList returns at once, so the
	 * cursor is not swapped under an active drag.
	 */
	private boolean mDragProcess = false;
	private Callbacks mCallbacks = DUMMY_CALLBACKS;
	private MultiSelectionUtil.Controller mMultiSelectionController;
	private TasksMultiChoiceModeListener mMultiChoiceModeListener;
	public static final String CURRENT_SORT_TYPE_POSITION = "currentSortType";
	public static final String EXTRA_TASK_ID_FOR_OPENING = "extraTaskIdForOpening";
	private boolean mEnable;
	public static final String ENABLE = "enable";
	/**
	 * Multi-selection state saved by setMenuVisibility(false). It is restored when the menu
	 * becomes visible again, or by onViewCreated when that gets no saved state of its own.
	 */
	private Bundle mViewDestroyedInstanceState;



	private EditText mSearchInput;

	private UniId mFolderId;
	private View mOverlayStateSupport;


	/**
	 * Read from the activity's private preferences on a fresh view creation and written back in
	 * onDestroy under CURRENT_SORT_TYPE_POSITION.
	 */
	private int mCurrentSortedTypePosition;
	private ProgressBar mProgress;


    private SyncCallbackReceiver mEWSReceiver;

	public TasksFragment() {
		// Until showFolderItems supplies another id, the list covers the TASKS_ALL folder.
		mFolderId = UniId.Companion.from(FolderType.TASKS_ALL);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement Callbacks. Any other activity makes attach fail
			// with a ClassCastException.
			mCallbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NotesFragment.Callbacks");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = DUMMY_CALLBACKS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setHasOptionsMenu(true);
		// The receiver gets this fragment as its SyncCallbacks target. It is registered in onStart
		// and unregistered in onStop.
		mEWSReceiver = new SyncCallbackReceiver(this);

		mMultiChoiceModeListener = new TasksMultiChoiceModeListener(this, getTasksRepository(), getFmController());
		mMultiChoiceModeListener.setFolderId(mFolderId);

		// Registered on the adapter in onResume and removed in onPause. On each data change it
		// reports the row count to the host and, 200 ms later, re-syncs the checked items of any
		// action mode. The null checks matter because onDestroy may clear the controller before
		// the delayed task runs.
		mTasksDataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				new Handler().postDelayed(() -> {
					if (mMultiChoiceModeListener != null && mMultiSelectionController != null) {
						mMultiChoiceModeListener.refreshCheckedItems(mMultiSelectionController.getActionMode());
					}
				}, 200L);
				mCallbacks.onTasksListUpdated(getListAdapter().getCount());
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// mTasksAdapter already exists here, because onViewCreated builds it before the fragment
		// resumes.
		mTasksAdapter.registerDataSetObserver(mTasksDataSetObserver);
		refreshList();

		Intent intent = getActivity().getIntent();
		// The task id extra is consumed once. Removing it from the activity intent keeps a later
		// resume from opening the same task again, and -1 marks an unusable value.
		if (intent.hasExtra(EXTRA_TASK_ID_FOR_OPENING)) {
			long resourceId = intent.getLongExtra(EXTRA_TASK_ID_FOR_OPENING, -1);
			if (resourceId != -1) {

				new Handler().post(() -> getFmController().openTask(this, resourceId));

				intent.removeExtra(EXTRA_TASK_ID_FOR_OPENING);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mTasksAdapter.unregisterDataSetObserver(mTasksDataSetObserver);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tasks, null);

		mEnable = true;

		mProgress = view.findViewById(R.id.progress);

		// A fresh creation reads the stored sort position. A recreation instead restores the
		// enabled flag that onSaveInstanceState wrote.
		if(savedInstanceState == null){
			mCurrentSortedTypePosition = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(CURRENT_SORT_TYPE_POSITION, 0);
		}else{
			mEnable = savedInstanceState.getBoolean(ENABLE);
		}

		mOverlayStateSupport = view.findViewById(R.id.overlay_for_state_support);

		mListView = view.findViewById(android.R.id.list);


		// This is the same view as mListView, seen as a plain ListView so it can be set to single
		// choice.
		final ListView listView = (ListView) view
				.findViewById(android.R.id.list);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);


		mSortView = view.findViewById(R.id.sort_view);
		// Any change in the sort view reloads the list with the new sort.
		mSortView.setOnChangeListener(newValue -> {
			refreshList();
		});

		return view;
	}

	/**
	 * The order of steps here matters. The adapter must be set before drag and search are wired,
	 * and the choice listener needs the list view before the selection controller is attached and
	 * its state restored.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prepareSort();

		mTasksAdapter = new TasksAdapter(getContext(), getTasksRepository(), getSyncManager(), this) {
			@Override
			protected void onComplete(long id, boolean isCompleted, FolderClass tipObjectClass) {
				if(tipObjectClass == FolderClass.Task){
					getFmController().completeTask(id, isCompleted, TasksFragment.this::refreshList, TasksFragment.this);
				}
				else if(tipObjectClass == FolderClass.FlaggedEmail){
					getViewModel().completeFlaggedEmail(new FlaggedEmailId(id), isCompleted);
				}
			}
		};
		setListAdapter(mTasksAdapter);

		mListView.setDragSortListener(this);


		prepareSearch(view);

		getListView().invalidate();

		mMultiChoiceModeListener.setListView(getListView());

		mMultiSelectionController = MultiSelectionUtil.attachMultiSelectionController(
				getListView(),
				(AppCompatActivity) getActivity(),
				mMultiChoiceModeListener
		);

		// When the system supplies no state, the selection stashed by setMenuVisibility(false) is
		// used instead.
		if (savedInstanceState == null) {
			savedInstanceState = mViewDestroyedInstanceState;
		}

		mMultiChoiceModeListener.setMultiSelectionController(mMultiSelectionController);
		mMultiSelectionController.tryRestoreInstanceState(savedInstanceState);

		// Applies the enabled flag now that the overlay exists, since setEnable does no view work
		// without a view.
		setEnable(mEnable);

		// Every change event from the view model triggers a reload.
		getViewModel().getChanges().observe(this, o -> refreshList());
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Clearing the choices drops the single-choice highlight before the task opens by its row
		// id.
		listView.clearChoices();
		listView.invalidateViews();

		getFmController().openTask(this, id);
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

		if (visible) {
			if (mViewDestroyedInstanceState != null) {
				mMultiSelectionController.tryRestoreInstanceState(mViewDestroyedInstanceState);
				mViewDestroyedInstanceState = null;
			}

		} else {
			Bundle outState = new Bundle();
			boolean needRestoreInstanceState = mMultiSelectionController.saveInstanceState(outState);

			if (needRestoreInstanceState) {
				mViewDestroyedInstanceState = outState;
				mMultiSelectionController.finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		// commit writes synchronously, so the sort position is stored before the fragment goes
		// away.
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(CURRENT_SORT_TYPE_POSITION, mCurrentSortedTypePosition);
		editor.commit();

		if (mMultiSelectionController != null) {
			mMultiSelectionController.finish();
		}
		mMultiSelectionController = null;

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
		mEWSReceiver.register(broadcastManager);

		refreshList();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
		mEWSReceiver.unregister(broadcastManager);
		super.onStop();
	}


	@Override
	public Context getContext() {
		// Wraps the host activity through AppStorage. Without an activity it returns null, and
		// callers such as the adapter and the broadcast manager use this context.
		FragmentActivity activity = getActivity();
        return activity != null ? AppStorage.wrapContext(activity) : null;
    }
	
	public void refreshList() {
        // Skipped when the fragment is not added or a drag is under way.
        if(!isAdded() || mDragProcess) return;

		Timber.tag(TAG).e("refreshList()");

		SortOrder sortState = mSortView.getSort();

		boolean isSharesWithMe;
		// A NullPointerException while looking up the folder is treated as not shared.
		try {
			isSharesWithMe = getFoldersRepository().getFolderById(mFolderId.getLocalId()).isSharesWithMe();
		}catch (NullPointerException ex){
			isSharesWithMe = false;
		}

		// Custom order is used only when all three conditions hold. For example, a folder that
		// supports custom order, with SORT_CUSTOM selected but shared with the user, gets false,
		// and the adapter sorts normally.
		boolean useCustomSort = mFolderId.isSupportCustomOrder() && sortState.getCriteria() == SortCriteria.SORT_CUSTOM && !isSharesWithMe;
		mTasksAdapter.useCustomSort(useCustomSort);

        Bundle bundle = new Bundle();
        // The loader callbacks in the adapter read these three keys to build the query.
        bundle.putString("FILTER_TEXT", mSearchText);
		FPIntent.putParcelable(bundle, "COMPLEX_FOLDER_ID", mFolderId);
		FPIntent.putParcelable(bundle, "SORT_ARG", sortState);
        LoaderManager loaderManager = getLoaderManager();

        loaderManager.restartLoader(TASKS_LOADER, bundle, mTasksAdapter);
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
		// Without a view, only the flag is stored; the overlay and the list are left as they
		// are.
		if(getView() != null) {
			// The overlay covers the list while disabled, and the adapter is notified so its rows
			// redraw for the new state.
			mOverlayStateSupport.setVisibility(mEnable ? View.GONE : View.VISIBLE);
			mTasksAdapter.notifyDataSetChanged();
		}
	}

	public void createItem(UniId folderId) {
		getFmController().createTask(getActivity(), folderId);
	}

	@Override
	public void remove(int position) {

	}

	public String getSearchText() {
		return mSearchInput.getText().toString();
	}

	@Override
	public void showFolderItems(@NonNull UniId folderId) {
		// Dragging follows the folder's support for custom order. Only an actual folder change
		// resets the sort and shows the progress bar in place of the list until onFinish. A reload
		// runs in both cases.
		boolean folderChanged = !folderId.equals(mFolderId);

		mFolderId = folderId;
		mMultiChoiceModeListener.setFolderId(folderId);
		mListView.setDragEnabled(folderId.isSupportCustomOrder()); // enable dragging

		if (folderChanged) {
			prepareSort();
			Timber.tag(TAG).v("showProgress()");
			mProgress.setVisibility(View.VISIBLE);

			getListView().setVisibility(View.GONE);
		}
        refreshList();
	}

	@Override
	public void onFolderDeleted(long localId) {
		if(getActivity() instanceof CommonFileManagerActivity) {
			CommonFileManagerActivity commonActivity = (CommonFileManagerActivity) getActivity();
			commonActivity.onFolderDeleted(localId);
		}
	}

	@Override
	public void onEWSRemoved() {

	}

	@Override
	public void onEWSSynced() {
		Context context = getContext();
		PreviewGeneratingService.startPreviewsGeneration(context);
	}

	@Override
	public void onFolderAccepted() {

	}

	@Override
	public void onItemHasChanged(boolean openItem, long taskId) {
		// Closes the progress dialog tagged "dialog_id", if shown, before reloading and optionally
		// opening the changed task.
		ProgressDialogFragment fragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("dialog_id");
		if(fragment != null){
			fragment.dismiss();
		}
		refreshList();

		if(openItem){
			getIntentUtil().openTask(getActivity(), taskId, false, false);
		}
	}

	@Override
	public void onEWSEmailError(NBNotebook notebook) {
		// The email correction dialog is shown only on phones.
		if(!NotateApp.isTablet()) {
			DialogController.showDialog(getFragmentManager(), new CorrectEmailDialog(notebook));
		}
	}

	@Override
	public void onEWSAuthError(NBNotebook notebook) {
		UIMessage.alert(getActivity(), R.string.filemanager_was_auth_ews_notebook_title);
	}

	@Override
	public void onFolderUploadError(NBFolder folder) {
		UIMessage.alert(getActivity(), String.format(getString(R.string.filemanager_upload_folder_error), folder.getName()));
	}

	@Override
	public void onEWSTimeout() {
        FragmentActivity activity = getActivity();
        // A timeout alert appears only when the device reports a connection.
        if(activity != null && InternetUtils.isConnected(activity)){
			UIMessage.alert(getActivity(), R.string.server_timeout_error);
		}
	}

	public void setSelectionMode(boolean selectionEnabled) {
		// The adapter redraws its rows in the new mode, and the host is told that edit mode
		// changed.
		mTasksAdapter.setSelectionMode(selectionEnabled);
		mTasksAdapter.notifyDataSetChanged();

		mCallbacks.onTasksEditMode(selectionEnabled);
	}

	private void prepareSort() {
		// The sort view is bound to the folder first. A smart folder's stored sort then overrides
		// it when that smart folder is found.
		mSortView.setFolder(getSmartFoldersRepository(), mFolderId);
		if(mFolderId != null && mFolderId.isSmartFolder()) {
			NBSmartFolder smartFolder = getSmartFoldersRepository().getSmartFolderById(mFolderId.getLocalId());
			if(smartFolder != null) {
				mSortView.setSort(smartFolder.getSort());
			}
		}
	}

	public void showDialog(DialogFragment dialog) {
		// Shown without a title. Theme 0 lets DialogFragment pick the default theme for that
		// style.
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = 0;
		dialog.setStyle(style, theme);
		dialog.show(getChildFragmentManager(), "dialog");
	}

	private void prepareSearch(View parent) {
		mSearchInput = parent.findViewById(R.id.tv_search_input);
		final View searchContainer = parent.findViewById(R.id.sort_search_container);
		final View clearBtn = parent.findViewById(R.id.iv_search_clear);
		final View searchBtn = parent.findViewById(R.id.iv_search_magnifier);

		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Next and Search on the keyboard only hide it and consume the action, since the
				// list already follows each edit.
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
			public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {

			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text shows the magnifier, and non-empty text swaps it for the clear
				// button.
				if (editable != null && editable.length() != 0) {
					clearBtn.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.GONE);
				} else {
					clearBtn.setVisibility(View.GONE);
					searchBtn.setVisibility(View.VISIBLE);
				}

				// Every edit, including the empty text set by clearSearch, stores the search text
				// and reloads unless the fragment is detached.
				if (!isDetached()) {
					mSearchText = mSearchInput.getText().toString();
					refreshList();
				}
			}
		});
	}



	@Override
	public void initSelectionListener(MenuItem selectItemsMenu) {
		// Enables the select-items menu entry only while the adapter has rows. Without an adapter,
		// no listener is added.
		if(mTasksAdapter != null) {
			mTasksAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					selectItemsMenu.setEnabled(mTasksAdapter.getCount() > 0);
				}

				@Override
				public void onInvalidated() {
					super.onInvalidated();
					selectItemsMenu.setEnabled(mTasksAdapter.getCount() > 0);
				}
			});
		}
	}

	@Override
	public void startSelectionMode() {
		mMultiSelectionController.startActionMode();
	}

	@Override
	public void clearSearch() {
		mSearchInput.setText("");
	}

	@Override
	public void drag(int from, int to) {
		// Only marks that a drag started, which pauses refreshes until drop.
		mDragProcess = true;

	}

	@Override
	public void drop(int from, int to) {
		// The flag is cleared before the folder check, so refreshes resume even when the order is
		// not saved.
		mDragProcess = false;

        if(!mFolderId.isSupportCustomOrder()){
            return;
        }

		Cursor cursor = mTasksAdapter.getCursor();

		// Collects every task id in the cursor's current order from the "task_task_id" column.
		long[] taskIds = new long[cursor.getCount()];
		int pos = 0;
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			taskIds[pos] = DbUtil.getLong(cursor, "task_task_id");
			cursor.moveToNext();
			pos++;
		}

		// Moves the id at from to to. With ids [A,B,C,D], from=1 and to=3, the left shift gives
		// [A,C,D,D], the right shift loop does not run, and B goes at 3, giving [A,C,D,B]. With
		// from=3 and to=0, the right shift gives [A,A,B,C], and D goes first, giving [D,A,B,C].
		final long taskId = taskIds[from];
		for (int i = from; i < taskIds.length - 1; i++) {
			taskIds[i] = taskIds[i + 1];
		}

		for (int i = taskIds.length - 2; i >= to; i--) { // -2 == -1 -1
			taskIds[i + 1] = taskIds[i];
		}

		taskIds[to] = taskId;

		// The new order is stored, the adapter mirrors the move at once, and then the list reloads
		// from storage.
		getFmController().applyCustomOrder(mFolderId, taskIds);
		mTasksAdapter.drop(from, to);

        refreshList();
	}

	@Override
	public void onFinish() {
		Timber.tag(TAG).v("hideProgress()");
		mProgress.setVisibility(View.GONE);

		getListView().setVisibility(View.VISIBLE);
	}

	/**
	 * Must be implemented by the host activity. onTasksEditMode follows setSelectionMode, and
	 * onTasksListUpdated receives the row count after each data change.
	 */
	public interface Callbacks {
		void onTasksEditMode(boolean enable);
		void onTasksListUpdated(int count);
	}
}
