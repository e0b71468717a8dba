/*
 * Base for the folder-browsing screens: it inflates one shared options menu and routes its sync,
 * empty-trash and settings commands, leaving emptying the trash and the settings action to
 * subclasses. Subclasses can set the empty-trash flags at any time, even before the menu exists;
 * the flags are kept in fields and copied onto the menu item whenever both are available. The
 * FMController is built on first use from the base activity's repositories and then reused, and
 * the sync command asks it for the current notebook.
 */
package com.lormevio.notate.activity;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.lormevio.notate.R;
import com.lormevio.notate.activity.template.BaseActivity;
import com.lormevio.notate.app.filemanager.FMController;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.model.UniId;

/**
 * The screens that browse folders and their items. Besides its own menu each adds the common
 * items: sync, empty trash (shown only where a screen asks for it) and settings.
 */
public abstract class CommonFileManagerActivity extends BaseActivity {

    /** Told which list row (settings page) was chosen. */
    public interface IActivityItemCallBack {
        void choseItem(long position);
    }

    /** Told which folder was chosen. */
    public interface IActivityCallBack {
        void choseItem(UniId folderId);
    }

    protected IFoldersFragment mFoldersFragment;

    private FMController fmController;
    private MenuItem syncMenuItem;
    private MenuItem emptyTrashMenuItem;
    /**
     * Hidden and enabled by default; a screen that calls showEmptyTrashMenuItem before the menu is
     * inflated still gets the item shown, because onCreateOptionsMenu reapplies these flags.
     */
    private boolean emptyTrashShown;
    private boolean emptyTrashEnabled = true;

    protected abstract UniId getCurrentFolderId();

    public abstract void onEmptyTrash();

    public abstract void onFolderDeleted(long folderId);

    /**
     * Built lazily on the first call and reused afterwards, so every caller in one activity
     * instance shares the same controller.
     */
    public FMController getFmController() {
        if (fmController == null) {
            fmController = new FMController(getExchangeAccountRepository(), getFoldersRepository(), getSmartFoldersRepository(), this);
        }
        return fmController;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_manager, menu);
        syncMenuItem = menu.findItem(R.id.mi_sync);
        emptyTrashMenuItem = menu.findItem(R.id.mi_empty_trash);
        // The menu can be created after the screen has already set the empty-trash flags, so they
        // are copied onto the fresh item here.
        applyEmptyTrashState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.mi_sync) {
            NBNotebook notebook = getFmController().getCurrentEWSNotebook();
            // With no current notebook the tap does nothing, but it is still reported as handled.
            if (notebook != null) getSyncManager().startServerSync(notebook.getId());
            return true;
        } else if (itemId == R.id.mi_empty_trash) {
            onEmptyTrash();
            return true;
        } else if (itemId == R.id.mi_settings && this instanceof SettingsCommandCallback) {
            ((SettingsCommandCallback) this).onSettingsCommand();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The sync command is there once an Exchange account is set up. */
    public void updateSyncMenuItem() {
        // Null until onCreateOptionsMenu has run, so a call made before that changes nothing and
        // the item keeps its visibility from the menu resource.
        if (syncMenuItem != null) {
            syncMenuItem.setVisible(getFmController().getCurrentEWSNotebook() != null);
        }
    }

    public void showEmptyTrashMenuItem() {
        emptyTrashShown = true;
        applyEmptyTrashState();
    }

    public void enableEmptyTrashMenuItem() {
        emptyTrashEnabled = true;
        applyEmptyTrashState();
    }

    public void disableEmptyTrashMenuItem() {
        emptyTrashEnabled = false;
        applyEmptyTrashState();
    }

    private void applyEmptyTrashState() {
        // Null until the menu is inflated; the flags are still stored and get applied later in
        // onCreateOptionsMenu.
        if (emptyTrashMenuItem != null) {
            emptyTrashMenuItem.setVisible(emptyTrashShown);
            emptyTrashMenuItem.setEnabled(emptyTrashEnabled);
        }
    }

    public void openUserGuide() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.user_guide)
                .setMessage(R.string.user_guide_text)
                .setPositiveButton(R.string.okay, null)
                .show();
    }
}
