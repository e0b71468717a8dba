/*
 * Action-mode callbacks for selecting tasks in a list. Creating the mode inflates the task context
 * menu and puts the host TasksFragment into selection mode, and destroying it takes that mode off.
 * Each check change recomputes the title and the delete item. Delete sends one id to the
 * single-task path and several ids to a confirmation dialog. The multi-selection controller must
 * be set before any check change or delete, as both read its checked ids.
 */
package com.lormevio.notate.fragment;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.lormevio.notate.R;
import com.lormevio.notate.app.dialog.ActionModeFinisher;
import com.lormevio.notate.app.dialog.DeleteTaskDialog;
import com.lormevio.notate.app.filemanager.FMController;
import com.lormevio.notate.db.SupportTasksRepository;
import com.lormevio.notate.model.NBTask;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.util.MultiSelectionUtil;

import java.util.List;

/**
 * Drives the contextual action mode for multi-selecting tasks: the title counts the selection,
 * and delete is enabled while every selected task is the user's own.
 */
public class TasksMultiChoiceModeListener implements MultiSelectionUtil.MultiChoiceModeListener {

  private final Fragment mFragment;
  private final SupportTasksRepository mTasksRepository;
  private final FMController mFmController;
  /**
   * Null until setListView; getCheckedSize then counts zero.
   */
  private ListView mListView;
  private MenuItem mDeleteItemMenu;
  private UniId mFolderId;
  private MultiSelectionUtil.Controller mMultiSelectionController;

  public TasksMultiChoiceModeListener(final Fragment fragment,
                                      final SupportTasksRepository tasksRepository,
                                      final FMController fmController) {
    mFragment = fragment;
    mTasksRepository = tasksRepository;
    mFmController = fmController;
  }

  public void setMultiSelectionController(MultiSelectionUtil.Controller controller) {
    mMultiSelectionController = controller;
  }

  @Override
  public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id,
                                        final boolean checked) {
    // Position and id are ignored; each change recomputes from the whole selection.
    refreshCheckedItems(mode);
  }

  /** Counts the positions whose value is true; the array can keep unchecked ones as false. */
  private int getCheckedSize() {
    SparseBooleanArray positions = mListView == null ? null : mListView.getCheckedItemPositions();
    int count = 0;
    // A missing list or position array counts as zero.
    for (int i = 0, end = positions == null ? 0 : positions.size(); i < end; i++) {
      if (positions.valueAt(i)) {
        count++;
      }
    }
    return count;
  }

  /** A null mode makes this a no-op. */
  public void refreshCheckedItems(final ActionMode mode) {
    if (mode == null) return;
    final int checkedCount = getCheckedSize();
    mode.setTitle(mFragment.getResources()
        .getQuantityString(R.plurals.title_selected_tasks, checkedCount, checkedCount));

    // Starts true only when something is checked, so an empty selection keeps delete disabled.
    boolean allTasksOwn = checkedCount > 0;
    List<Long> checked = mMultiSelectionController.getChecked();
    for (Long taskId : checked) {
      // Each checked id is looked up; a task no longer found does not block deletion, and the
      // first task that is not the user's own stops the scan.
      NBTask task = mTasksRepository.getTaskById(taskId);
      if (task != null && !task.isOwn()) {
        allTasksOwn = false;
        break;
      }
    }
    mDeleteItemMenu.setEnabled(allTasksOwn);
  }

  @Override
  public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
    mFragment.getActivity().getMenuInflater().inflate(R.menu.menu_context_tasks, menu);
    mDeleteItemMenu = menu.findItem(R.id.mi_delete);
    // Stays disabled until the first check change recomputes it.
    mDeleteItemMenu.setEnabled(false);
    ((TasksFragment) mFragment).setSelectionMode(true);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
    // False tells the framework the menu was not changed.
    return false;
  }

  @Override
  public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
    ((ActionModeFinisher) mFragment.getActivity()).setActionMode(mode);
    // Only delete is handled; any other item returns false after the activity has been given the
    // mode.
    if (item.getItemId() != R.id.mi_delete) {
      return false;
    }
    List<Long> checked = mMultiSelectionController.getChecked();
    // One id goes through FMController's single-task delete and two or more go to a confirmation
    // dialog with all ids; an empty selection deletes nothing but still reports the click as
    // handled.
    if (checked.size() == 1) {
      FMController.deleteSingleTask(mFragment, checked.get(0));
    } else if (checked.size() > 1) {
      long[] taskIds = new long[checked.size()];
      for (int i = 0; i < taskIds.length; i++) {
        taskIds[i] = checked.get(i);
      }
      // The dialog is shown in the fragment's child fragment manager under the tag delete_task.
      new DeleteTaskDialog(taskIds).show(mFragment.getChildFragmentManager(), "delete_task");
    }
    return true;
  }

  @Override
  public void onDestroyActionMode(final ActionMode mode) {
    ((TasksFragment) mFragment).setSelectionMode(false);
  }

  public void setListView(ListView listView) {
    mListView = listView;
  }

  public void setFolderId(UniId folderId) {
    mFolderId = folderId;
  }
}
