/*
 * Points the key-gated sync service at sticky-note folders, with syncing always enabled and a
 * sharing service taken from the factory for the given server. It repeats the gated lifecycle of
 * EWSBaseService with its own proxy field. Because each super call lands in EWSBaseService, every
 * gate here is followed by the parent's own gate before BaseSyncService is reached.
 */
package com.lormevio.notate.service.ews;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AccountAuthenticatorHelper;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.service.sharing.ISharingService;
import com.lormevio.notate.service.sync.i.IServer;

public class EWSNotesService extends EWSBaseService
{
	@Override
	protected FolderClass getFolderClass()
	{
		return FolderClass.StickyNote;
	}

	@Override
	protected ISharingService getSharingService(final IServer server)
	{
		return getSharingServiceFactory().serviceFor(server);
	}

	@Override
	protected boolean isEnabled()
	{
		// No policy lookup, so notes sync reports enabled on every call, unlike tasks.
		return true;
	}

	/**
	 * Kept apart from the parent's authenticatorBinder2, so an authenticator bind can leave both
	 * proxies set.
	 */
	private transient AccountAuthenticatorHelper.ProxyBinder authenticatorBinder3;

	@Override
	public IBinder onBind(Intent intent) {
		boolean isAuthIntent = (intent != null
				&& "android.accounts.AccountAuthenticator".equals(intent.getAction()));
		if(isAuthIntent) {
			if(authenticatorBinder3 == null) {
				authenticatorBinder3 = new AccountAuthenticatorHelper.ProxyBinder(this, intent);
			}
		}
		if(!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onBind(): " + this.getClass().getSimpleName());
			Intent keyRequest = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(keyRequest);
			if(isAuthIntent) {
				return authenticatorBinder3;
			}
			stopSelf();
			// control falls to bottom, might return dummy SyncAdapter Binder
		} else if (LockSmithWrapper.secureAppsValid) {
			// super.onBind is EWSBaseService.onBind, which checks the key again. For an
			// authenticator bind it returns the parent's own proxy, and that proxy becomes this
			// class's delegate only if it is a Binder.
			IBinder contractBinder = superOnBind(intent);
			if(isAuthIntent) {
				if(contractBinder instanceof Binder) {
					authenticatorBinder3.setDelegate((Binder)contractBinder);
				} else if (contractBinder != null) {
					Logger.d("LockSmithWrapper", "onBind returned non-Binder!");
				}
				return authenticatorBinder3;
			} else {
				return contractBinder;
			}
		}
		if(isAuthIntent) {
			return authenticatorBinder3;
		}

		/*
		 * Without a key a sync adapter bind gets a dummy binder, and the process is killed after a delay
		 */
		if(intent != null && "android.content.SyncAdapter".equals(intent.getAction())) {
			Logger.w("LockSmithWrapper", "SyncService: onBind called without key, returning dummy binder");
			// Same fallback as the parent: a dummy binder with a 3000 ms delay for sync adapter
			// binds, otherwise null with a 1000 ms delay.
			LockSmithWrapper.killProcessAfterDelay(3000L);
			LockSmithWrapper.FPThreadedSyncAdapter dummy = new LockSmithWrapper.FPThreadedSyncAdapter(this);
			return dummy.getSyncAdapterBinder();
		}
		Logger.w("LockSmithWrapper", "onBind called without key, returning null binder");
		LockSmithWrapper.killProcessAfterDelay(1000L);
		return null;
	}

	private IBinder superOnBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		if(!LockSmithWrapper.secureAppsValid) {
			return;
		} else if(!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onCreate(): " + this.getClass().getSimpleName());
			Intent keyRequest = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(keyRequest);
			stopSelf();
		} else {
			// These setup steps run here and again inside EWSBaseService.onCreate through
			// superOnCreate, so with a key each one runs twice per create.
			LockSmithWrapper.selfClearOnFailedTest();
			Logger.init(true, LockSmithWrapper.appContext);
			LockSmithWrapper.invokeApplicationOnCreate();

			superOnCreate();
		}
	}
	private void superOnCreate() {
		super.onCreate();
	}

	/**
	 * @deprecated
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if(!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onStart(): " + this.getClass().getSimpleName());
			Intent keyRequest = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(keyRequest);
			stopSelf();
		} else {
			// The parent's onStart repeats the key check before BaseSyncService.onStart is
			// reached.
			superOnStart(intent, startId);
		}
	}
	private void superOnStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onStartCommand(): " + this.getClass().getSimpleName());
			Intent keyRequest = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(keyRequest);
			stopSelf();
			// START_STICKY is returned after stopSelf, matching the parent.
			return Service.START_STICKY;
		}
		return superOnStartCommand(intent, flags, startId);
	}
	private int superOnStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
