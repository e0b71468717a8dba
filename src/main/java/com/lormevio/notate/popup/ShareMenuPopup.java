/*
 * Builds a popup menu that matches a folder's sharing state and routes picks to the sharing screen
 * or to an accept or reject dialog. The folder is loaded by id in the constructor. The menu is
 * inflated only when the folder has a non-empty external id; otherwise the user is told to try
 * later and the menu stays empty.
 */
package com.lormevio.notate.popup;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.cyneren.framework.utils.UIMessage;
import com.lormevio.notate.R;
import com.lormevio.notate.app.dialog.sharing.ShareAcceptRejectDialog;
import com.lormevio.notate.app.filemanager.common.BaseFragment;
import com.lormevio.notate.db.SupportFoldersRepository;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.sharing.FolderSharingActivity;

public class ShareMenuPopup extends PopupMenu{

    private NBFolder mFolder;
    private BaseFragment mBaseFragment;
    
    public ShareMenuPopup(SupportFoldersRepository supportFoldersRepository, BaseFragment baseFragment, View anchor, long folderId) {
        super(baseFragment.getActivity(),anchor,Gravity.CENTER);
        mFolder = supportFoldersRepository.getFolderById(folderId);
        mBaseFragment = baseFragment;
        init();
    }

    private void init() {
        // A null folder, or one whose external id is null or empty, gets no menu.
        if(mFolder != null
                && mFolder.getExternalId() != null
                && mFolder.getExternalId().isEmpty() == false){
            final int menuId;
            // A folder shared by me always gets the shared menu. Otherwise, one not shared with me
            // gets the normal menu, an accepted share gets the accepted menu and a pending share
            // gets the pending menu.
            if(mFolder.isSharesWithMe() == false){
                menuId = mFolder.isSharesByMe() ? R.menu.menu_shared_folders : R.menu.menu_normal_folders;
            }
            else{
                if(mFolder.isShareAccepted()){
                    menuId = mFolder.isSharesByMe() ? R.menu.menu_shared_folders : R.menu.menu_share_accepted_folders;
                }
                else{
                    menuId = mFolder.isSharesByMe() ? R.menu.menu_shared_folders : R.menu.menu_share_pending_folders;
                }
            }

            getMenuInflater().inflate(menuId, getMenu());
            setOnMenuItemClickListener(new OnMenuItemClickListener() {
                
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Share and settings both open the sharing activity for this folder, and
                    // accept and reject each show the dialog in the matching mode. Any other item
                    // returns false, so the click is not consumed.
                    switch (item.getItemId()) {
                    case R.id.action_share_folder:
                    case R.id.action_share_settings:
                    	FolderSharingActivity.start(mBaseFragment.getActivity(),mFolder.getId());
                    	return true;               
                    case R.id.action_share_accept:
                    {
	                    final ShareAcceptRejectDialog acceptDialog = ShareAcceptRejectDialog.newInstance(mFolder.getId(),ShareAcceptRejectDialog.Mode.ACCEPT);
	                    mBaseFragment.showDialog(acceptDialog);
	                    return true;
                    }
                    case R.id.action_share_reject:
                    	final ShareAcceptRejectDialog rejectDialog = ShareAcceptRejectDialog.newInstance(mFolder.getId(),ShareAcceptRejectDialog.Mode.REJECT);
                    	mBaseFragment.showDialog(rejectDialog);
                    	return true;
                    }
                    return false;
                }
            });
        }
        else{
        	UIMessage.alert(mBaseFragment.getActivity(), R.string.syncing_folder_try_later);
        }
    }
}
