/*
 * Runs the contextual action mode for selecting several notes in a list. onCreateActionMode
 * inflates the context menu, keeps its items in fields and shows or hides them depending on
 * whether the current folder is the trash. Each checked-state change goes through
 * refreshCheckedItems, which counts the checked rows, retitles the mode, enables actions by
 * ownership of the selected notes and pushes the selected ids to the view model.
 * onActionItemClicked sends the ids from the selection controller to delete, move, duplicate, put
 * back or share. setListView, setFolderId and setMultiSelectionController must be called before
 * the mode starts, and the fragment must be a NotesFragment whose activity is an
 * ActionModeFinisher, or the casts fail.
 */
package com.lormevio.notate.fragment;

import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.valmelix.FPReflect;
import com.lormevio.notate.R;
import com.lormevio.notate.app.dialog.ActionModeFinisher;
import com.lormevio.notate.app.filemanager.FMController;
import com.lormevio.notate.db.SupportNotesRepository;
import com.lormevio.notate.model.FolderType;
import com.lormevio.notate.model.NBNote;
import com.lormevio.notate.model.UniId;
import com.lormevio.notate.presentation.NotateApp;
import com.lormevio.notate.service.permissions.IPermissionsService;
import com.lormevio.notate.util.MultiSelectionUtil;
import com.lormevio.notate.viewmodel.NoteListViewModel;

import java.util.List;

import timber.log.Timber;

public class NotesMultiChoiceModeListener implements MultiSelectionUtil.MultiChoiceModeListener {

  /**
   * Tag for the Timber entries logged when a selected note cannot be loaded during a refresh.
   */
  private static final String TAG = FPReflect.getSimpleName(NotesMultiChoiceModeListener.class);
  final private IPermissionsService mPermissionsService;
  private final Fragment mFragment;
  private ListView mListView;
  private MenuItem mDeleteItemMenu, mShareItemMenu, mAddToFolderItemMenu, mDuplicateItemMenu,
      mPutBackItemMenu;
  private UniId mFolderId;
  private final SupportNotesRepository mNotesRepository;
  private final FMController mFmController;
  private MultiSelectionUtil.Controller mMultiSelectionController;
  private NoteListViewModel mViewModel;
  /**
   * Id of the extra menu item added only in non-release builds; onActionItemClicked matches it
   * alongside the resource ids.
   */
  private static final int ID_CORRUPT = 22342;

  public NotesMultiChoiceModeListener(final Fragment fragment,
                                      final NoteListViewModel viewModel,
                                      final SupportNotesRepository notesRepository,
                                      final IPermissionsService permissionsService,
                                      final FMController fmController) {
    mFragment = fragment;
    mViewModel = viewModel;
    mPermissionsService = permissionsService;
    mNotesRepository = notesRepository;
    mFmController = fmController;
  }

  public void setMultiSelectionController(MultiSelectionUtil.Controller controller) {
    mMultiSelectionController = controller;
  }

  @Override
  public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id,
                                        final boolean checked) {
    refreshCheckedItems(mode);
  }

  /**
   * Counts only entries whose value is true, since the checked-position map can keep a false entry
   * for a row that was unchecked. Returns 0 when no list is set or the list has no map.
   */
  private int getCheckedSize() {
    int count = 0;
    ListView list = getListView();
    if (list == null) {
      return 0;
    }
    SparseBooleanArray ids = list.getCheckedItemPositions();
    list.getCheckedItemIds();
    if (ids == null) {
      return 0;
    }
    for (int i = 0, end = ids.size(); i < end; i++) {
      if (ids.valueAt(i)) {
        count++;
      }
    }

    return count;
  }

  /**
   * Menu fields are read here, so onCreateActionMode must have run first; a null mode does
   * nothing. For example, with three notes checked and one not owned, Delete and Add to folder are
   * disabled while Share, Duplicate and Put back stay enabled.
   */
  public void refreshCheckedItems(final ActionMode mode) {
    if (mode == null) return;
    final int checkedCount = getCheckedSize();

    Resources resources = mFragment.getResources();

    final String title = resources
        .getQuantityString(R.plurals.title_selected_notes, checkedCount, checkedCount);

    mode.setTitle(title);

    if (checkedCount == 0) {
      mDeleteItemMenu.setEnabled(false);
      mShareItemMenu.setEnabled(false);
      mAddToFolderItemMenu.setEnabled(false);
      mDuplicateItemMenu.setEnabled(false);
      mPutBackItemMenu.setEnabled(false);
    } else {
      // A note that is null or throws while loading does not count as foreign. The loop stops at
      // the first foreign note.
      boolean allNotesOwn = true;
      List<Long> checked = mMultiSelectionController.getChecked();
      if (checked != null) {
        for (Long noteId : checked) {
          try {
            NBNote note = mNotesRepository.getNoteById(noteId);
            if (note != null && !note.isOwn()) {
              allNotesOwn = false;
              break;
            }
          } catch (Exception e) {
            Timber.tag(TAG).e(e);
          }
        }
      }
      mDeleteItemMenu.setEnabled(allNotesOwn);
      mShareItemMenu.setEnabled(true);
      mAddToFolderItemMenu.setEnabled(allNotesOwn);
      mDuplicateItemMenu.setEnabled(true);
      mPutBackItemMenu.setEnabled(true);
    }
    // Runs for a zero count as well, so the view model always holds the controller's current
    // selection.
    mViewModel.setSelectedNoteIds(mMultiSelectionController.getChecked());
  }

  @Override
  public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
    MenuInflater inflater = mFragment.getActivity().getMenuInflater();
    inflater.inflate(R.menu.menu_context_notes, menu);
    mDeleteItemMenu = menu.findItem(R.id.mi_delete);
    mShareItemMenu = menu.findItem(R.id.mi_share);
    mAddToFolderItemMenu = menu.findItem(R.id.mi_addto_folder);
    mDuplicateItemMenu = menu.findItem(R.id.mi_duplicate);
    mPutBackItemMenu = menu.findItem(R.id.mi_put_back);

    // Adds the extra item handled under ID_CORRUPT, but only outside release builds.
    if (!NotateApp.isRelease()) {
      menu.add(0, ID_CORRUPT, 0, "Corrupt");
    }

    // These four actions stay disabled until refreshCheckedItems finds a checked row.
    mDeleteItemMenu.setEnabled(false);
    mShareItemMenu.setEnabled(false);
    mAddToFolderItemMenu.setEnabled(false);
    mDuplicateItemMenu.setEnabled(false);
    ((NotesFragment) mFragment).setSelectionMode(true);
    // In the trash only Put back is shown. Elsewhere Delete and Duplicate are shown, and Share
    // also needs the permissions service to allow intent sharing. The visibility of Add to folder
    // is not changed here.
    final boolean isTrashFolder = mFolderId.is(FolderType.NOTES_TRASH);
    mPutBackItemMenu.setVisible(isTrashFolder);
    mDeleteItemMenu.setVisible(!isTrashFolder);
    mShareItemMenu.setVisible(!isTrashFolder && mPermissionsService.allowIntentSharing());
    mDuplicateItemMenu.setVisible(!isTrashFolder);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
    // Returning false tells the framework the menu was not changed.
    return false;
  }

  @Override
  public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
    ((ActionModeFinisher) mFragment.getActivity()).setActionMode(mode);
    // Tells the framework whether the click was handled; it stays false for any id not matched
    // below.
    boolean res = false;
    List<Long> checked = mMultiSelectionController.getChecked();
    switch (item.getItemId()) {
      case R.id.mi_delete:
        // More than one id uses the bulk delete with the current folder, and exactly one uses the
        // single-note delete. An empty selection deletes nothing but is still reported as handled.
        int count = checked.size();
        if (count > 1) {
          FMController.deleteNotes(mFragment, checked, this.mFolderId);
        } else if (count == 1) {
          FMController.deleteSingleNote(mFragment, checked.get(0));
        }
        res = true;
        break;
      case ID_CORRUPT:
        // Replaces each selected note's body with a fixed HTML page and saves it through the
        // repository.
        for (Long noteId : checked) {
          NBNote note = mNotesRepository.getNoteById(noteId);
          note.getBody().setData("<html><head></head><body>Corrupted</body></html>");
          mNotesRepository.updateNote(note);
        }
        break;
      case R.id.mi_addto_folder:
        // Add to folder and Duplicate use the same call; only the boolean differs, false here and
        // true below.
        FMController.moveNotesTo(mFragment, checked, false);
        res = true;
        break;
      case R.id.mi_duplicate:
        FMController.moveNotesTo(mFragment, checked, true);
        res = true;
        break;
      case R.id.mi_put_back:
        // Put back goes through the injected controller instance one note at a time, unlike the
        // static calls above.
        for (long noteId : checked) {
          mFmController.putBackNote(noteId);
        }
        res = true;
        break;
      case R.id.mi_share:
        // Share goes to the view model, which refreshCheckedItems keeps updated with the selected
        // ids.
        mViewModel.openIn();
        res = true;
        break;
    }
    return res;
  }

  @Override
  public void onDestroyActionMode(final ActionMode mode) {
    ((NotesFragment) mFragment).setSelectionMode(false);
  }

  public ListView getListView() {
    return mListView;
  }

  public void setListView(ListView listView) {
    this.mListView = listView;
  }

  /**
   * Must be set before onCreateActionMode, which calls is() on this id to detect the trash.
   */
  public void setFolderId(UniId folderId) {
    this.mFolderId = folderId;
  }
}
