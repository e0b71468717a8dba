/*
 * Shows an anchored menu for a file attachment in the editor and, when an app is picked, shares
 * the attachment with that app. The constructor moves the anchor view to the requested point over
 * the EditText and calls prepareItems. fillWithAndroidItems lists the apps that accept ACTION_SEND
 * for the file's MIME type and records each one in activityInfos under its item id. On a click,
 * the stored file is copied to a send location, and an explicit intent carrying a content URI
 * starts the chosen app.
 */
package com.lormevio.notate.popup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.FPFileProvider;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FieldWrappers;
import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.SecureFileWriter;
import com.fenrobex.ews.attachments.AttachmentFileProvider;
import com.sytevel.richtexteditor.span.attachment.FileSpan;
import com.lormevio.notate.db.SupportAttachmentsRepository;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.repository.filesystem.IFileSystemRepository;
import com.lormevio.notate.repository.policy.IPolicyRepository;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public abstract class BaseShareAttachmentPopup implements MenuItem.OnMenuItemClickListener{
	
	protected Context mContext;
	protected MenuBuilder mMenu;
	protected MenuPopupHelper mMenuPopup;
	protected View mAnchor;
	/**
	 * Maps a menu item id to the app activity it launches. It is filled by fillWithAndroidItems
	 * and read by onMenuItemClick.
	 */
	protected HashMap<Integer, ActivityInfo> activityInfos;
	protected long mNoteId;
	protected final IFileSystemRepository mFileSystemRepository;
	protected final IPolicyRepository mPolicyRepository;
	protected FileSpan mFileSpan;
	protected final SupportAttachmentsRepository mAttachmentsRepository;
	protected static final int MENU_ITEM_OPEN_IN = 100001;
	
	public BaseShareAttachmentPopup(Context context, 
			IFileSystemRepository fileSystemRepository, 
			IPolicyRepository policyRepository,
			FileSpan fileSpan, 
			long noteId, 
			EditText editText, 
			long xOffset, 
			long yOffset, 
			View anchor, 
			SupportAttachmentsRepository attachmentsRepository) {

		mFileSystemRepository = fileSystemRepository;
		mPolicyRepository = policyRepository;
		mAttachmentsRepository = attachmentsRepository;
		
		activityInfos = new HashMap<>();
		mContext = context;
		mMenu = new MenuBuilder(context);
		mMenuPopup = new MenuPopupHelper(context, mMenu, anchor);
		mFileSpan = fileSpan;
		mAnchor = anchor;
		mNoteId = noteId;
		
		// Makes the anchor a zero-size view whose margins put it at the EditText's left and top
		// plus the given offsets, so the menu opens at that point.
		RelativeLayout.LayoutParams inlineAttachmentToMenuLayoutParams =
				new RelativeLayout.LayoutParams(0, 0);
		inlineAttachmentToMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		inlineAttachmentToMenuLayoutParams.leftMargin =  editText.getLeft() + (int)xOffset;
		inlineAttachmentToMenuLayoutParams.topMargin = editText.getTop() + (int)yOffset;
		anchor.setLayoutParams(inlineAttachmentToMenuLayoutParams);
		mMenuPopup.setForceShowIcon(true);
		// This runs from the constructor, so a subclass's own field initializers have not yet run
		// when its prepareItems is called.
		prepareItems();
	}

	public abstract void prepareItems();

	public void fillWithAndroidItems(Menu menu) {
		int id = 0;
		Intent intent = new FPIntent();
		String attachmentId = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(mFileSpan.getAttachment().getCid());
		NBAttachment attachment = mAttachmentsRepository.getAttachment(attachmentId, mNoteId);
		FPIntent.setAction(intent, Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, "test");
		// The MIME type comes from the extension in the attachment's name, so the list of apps
		// depends on that name.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(attachment.getName()));
		intent.setType(type);
		List<ResolveInfo> list = FPIntent.queryIntentActivities(mContext.getPackageManager(), intent, 0);
		for (ResolveInfo app : list) {
			// Item ids run 0, 2, 4 with orders 1, 3, 5. The first app gets id 0 and order 1, then
			// id becomes 1 + 1 = 2 for the next app.
			activityInfos.put(id, app.activityInfo);
			int order = id + 1;
			menu.add(Menu.NONE, id, order, app.loadLabel(mContext.getPackageManager())).setIcon(app.loadIcon(mContext.getPackageManager())).setOnMenuItemClickListener(this);
			id = order + 1;
		}
	}
	
	public void show() {
		mMenuPopup.show();
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		String attachmentId = AttachmentFileProvider.getAttachmentIdFromAttachmentSrc(mFileSpan.getAttachment().getCid());
		NBAttachment attachment = mAttachmentsRepository.getAttachment(attachmentId, mNoteId);
		FileRef fileRef = AttachmentFileProvider.getFileForAttachment(mFileSystemRepository, mNoteId, attachment.getInternalId());
		FileRef sendFileRef =  AttachmentFileProvider.getOpenFileForAttachment(mContext, attachment);
		try {
			// Any earlier send copy is deleted and recreated, so the file holds only this
			// attachment's current bytes.
			if (sendFileRef.exists()) {
				sendFileRef.delete();
			}
			sendFileRef.createNewFile();
			// Try-with-resources closes both streams before the intent is built, so the copy is
			// complete before the app is started.
			try (InputStream is = mFileSystemRepository.getFileInputStream(fileRef);
					OutputStream os = new SecureFileWriter(sendFileRef)) {
				AttachmentFileProvider.copyFile(is, os);
			}
			ActivityInfo activityInfo = activityInfos.get(item.getItemId());
			ComponentName name = new ComponentName(FieldWrappers.getPackageItemInfoPackageName(activityInfo.applicationInfo), activityInfo.name);
			String ext = MimeTypeMap.getFileExtensionFromUrl(attachment.getName());
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			Intent intent = new FPIntent();
			FPIntent.setAction(intent, Intent.ACTION_SEND);
			// The authority is the package name plus .fileprovider, which must match the
			// FileProvider declared for the app. Otherwise getUriForFile cannot build the URI.
			FPIntent.putExtra(intent, Intent.EXTRA_STREAM, FPFileProvider.getUriForFile(mContext, AppStorage.getPackageName(mContext) + ".fileprovider", sendFileRef));
			intent.setType(mimeType);
			FPIntent.setComponent(intent, name);
			LockSmithWrapper.startActivityHooked(mContext, intent);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		}
		return true;
	}

}
