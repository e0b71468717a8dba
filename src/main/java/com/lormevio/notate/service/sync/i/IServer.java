/*
 * Lists what the sync code needs from a mail server: the user's identity, mapping local items and
 * folders to server ids and change keys, remote create, update and delete of items, attachments
 * and folders, hierarchy syncs, contact search and creation, and folder permissions. Checked
 * exceptions are split by cause (auth, conflict, email, network, not found, general), so callers
 * can respond to each. Folder create, update and delete also throw InterruptedException, so a
 * stopped sync can abort them.
 */
package com.lormevio.notate.service.sync.i;

import android.util.Pair;

import com.valmelix.transformer.wrapper.FileRef;
import com.fenrobex.ews.attachments.FileEwsAttachment;
import com.calvirel.ews_requests.create_contact.interfaces.ICreateContactModel;
import com.lormevio.notate.model.EwsContact;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBAttachment;
import com.lormevio.notate.model.NBFolder;
import com.lormevio.notate.model.NBNotebookItem;
import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.ews.sharing.FolderPermissions;
import com.lormevio.notate.service.sync.e.ServerAuthException;
import com.lormevio.notate.service.sync.e.ServerConflictException;
import com.lormevio.notate.service.sync.e.ServerEmailException;
import com.lormevio.notate.service.sync.e.ServerException;
import com.lormevio.notate.service.sync.e.ServerNetworkException;
import com.lormevio.notate.service.sync.e.ServerNotFoundException;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;

import microsoft.exchange.webservices.data.enumeration.ExchangeServerVersion;

public interface IServer {

	String getUserEmail();

	EmailHash getUserEmailHash();

	boolean hasServerId(NBNotebookItem item);

	IServerId getServerId(NBNotebookItem item);

	void setServerId(NBNotebookItem item, IServerId serverId);

	/**
	 * Creates the item inside the given remote folder and returns the new item's server id.
	 */
	IServerId createItemOnServer(NBNotebookItem item, IServerId remoteFolderId) throws ServerException;

	void deleteItemOnServer(IServerId remoteFolder) throws ServerException;

	String updateItemOnServer(NBNotebookItem item) throws ServerAuthException, ServerConflictException, ServerException;

	/**
	 * Reads attachments for an item that is already on the server.
	 */
	List<IAttachment> getAttachmentsForItem(IServerItem serverItem);

	String createAttachment(NBNotebookItem notebookItem, FileRef file, NBAttachment attachment)
			throws FileNotFoundException, ServerAuthException;

	String deleteAttachment(IAttachment attachment) throws ServerAuthException;

	boolean getAttachment(FileEwsAttachment attachment, FileRef file, IAttachment serverAttachment) throws ServerAuthException;

	/**
	 * Returns the hierarchy changes for the folder, typed on server items and server ids.
	 */
	HierarchySyncStatus<IServerItem, IServerId> syncItemHierarchy(NBFolder folder) throws ServerException;

	List<EwsContact> searchContacts(String name) throws ServerNetworkException;

	boolean createContact(ICreateContactModel model) throws Exception;

	/**
	 * Returns the root folder for the folder class, paired with the server version.
	 */
	Pair<IServerFolder, ExchangeServerVersion> getRootFolder(FolderClass folderClass)
			throws ServerAuthException, ServerEmailException, ServerNetworkException;

	boolean equalsServerIds(NBFolder localFolder, IServerId serverId);

	IServerFolder getFolder(IServerId serverId, FolderClass folderClass)
			throws ServerNotFoundException, ServerAuthException, ServerNetworkException;

	/**
	 * Compares change keys against a folder; the overload below compares them against an item.
	 */
	boolean equalsServerChangeKeys(NBNotebookItem localItem, IServerFolder serverFolder);

	NBFolder getLocalParentFolder(IServerFolder folder, long accountId);

	NBFolder getLocalFolder(IServerId parentId, long accountId);

	/**
	 * Receives lists for created, updated and deleted folders and returns a String.
	 */
	String syncFolderHierarchy(NBFolder localFolder,
							   List<IServerFolder> folderCreates,
							   List<IServerFolder> folderUpdates,
							   List<IServerId> folderDeletes) throws ServerException;

	/**
	 * Finds a local item by notebook, server id and folder class.
	 */
	NBNotebookItem getLocalItemFor(long notebookId, IServerId itemId, FolderClass folderClass);

	boolean equalsServerChangeKeys(NBNotebookItem localItem, IServerItem serverItem);

	boolean equalsItems(NBNotebookItem localItem, IServerItem serverItem);

	IServerId createFolder(NBFolder localFolder, IServerId parentServerId)
			throws ServerException, InterruptedException, ServerAuthException;

	IServerId updateFolder(NBFolder localFolder, boolean selfCheck)
			throws  ServerException, InterruptedException, ServerAuthException;

	/**
	 * Three overloads set the change key: from a string, a server item or a server folder.
	 */
	void setServerChangeKey(NBNotebookItem localItem, String changeKey);

	void setServerChangeKey(NBNotebookItem localItem, IServerItem remoteItem);

	void setServerChangeKey(NBFolder localFolder, IServerFolder remoteFolder);

	void applySyncState(NBFolder localFolder, String syncState);

	void applyServerItemToLocal(NBNotebookItem localItem, IServerItem remoteItem);

	IServerItem getServerItem(NBNotebookItem item)
			throws ServerNetworkException, ServerNotFoundException, ServerAuthException;

	/**
	 * Deletes the folder on the server; deleteLocalFolder removes the local copy by id.
	 */
	void deleteFolder(IServerId folderId)
			throws InterruptedException, ServerAuthException, ServerNotFoundException, ServerNetworkException;

	void deleteLocalFolder(long accountId, IServerId folderId);

	/**
	 * Takes the recipients that keep access to the folder.
	 */
	boolean updateFolderPermissions(Collection<EmailIdentifiable> keptRecipients, NBFolder localFolder) throws ServerException;

	List<FolderPermissions> getFolderPermissions(NBFolder folder) throws ServerException;

	boolean isFolderExistsOnServer(NBFolder folder) throws ServerAuthException, ServerNetworkException;
}
