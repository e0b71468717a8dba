/*
 * Builds the server used to sync a notebook from repositories supplied by the base class, and puts
 * a key check in front of each service lifecycle callback. When LockSmithWrapper reports no valid
 * key, onCreate, onStart, onStartCommand and onBind broadcast a login request action built from
 * the LockSmith prefix and stop the service. When a key is present, they pass the call to the base
 * class through a private helper. onBind also handles account-authenticator binds through one
 * proxy binder that is created lazily and reused. That proxy's delegate is the base class's binder
 * when that result is a Binder.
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
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.service.sync.BaseSyncService;
import com.lormevio.notate.service.sync.i.IServer;

public abstract class EWSBaseService extends BaseSyncService
{
	private static final String TAG = "EWSBaseService";

	@Override
	protected IServer getServer(final NBNotebook notebook)
	{
		// Passes this service as context, plus each repository and the exchange dispatcher, so a
		// new server is built for the given notebook on every call.
		return ExchangeServer.fromNotebook(
				this,
				getExchangeAccountRepository(),
				getFoldersRepository(),
				getNotesRepository(),
				getTasksRepository(),
				getHttpRepository(),
				getFileSystemRepository(),
				getReminderNotificationRepository(),
				getPolicyRepository(),
				notebook,
				getExchangeCoroutineDispatcher()
		);
	}

	/**
	 * Stays null until the first authenticator bind, then the same proxy is returned for every
	 * later authenticator bind.
	 */
	private transient AccountAuthenticatorHelper.ProxyBinder authenticatorBinder2;


	public EWSBaseService()
	{
		super("EWSBaseService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// True only for a non-null intent with the account-authenticator action, so a null intent
		// is handled as an ordinary bind.
		boolean isAuthIntent = (intent != null
				&& "android.accounts.AccountAuthenticator".equals(intent.getAction()));
		if(isAuthIntent) {
			if(authenticatorBinder2 == null) {
				authenticatorBinder2 = new AccountAuthenticatorHelper.ProxyBinder(this, intent);
			}
		}
		// Without a key, an authenticator bind still gets the proxy, with no delegate set here.
		// Any other bind stops the service and falls through to the fallback code below.
		if(!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onBind(): " + this.getClass().getSimpleName());
			Intent keyRequest = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(keyRequest);
			if(isAuthIntent) {
				return authenticatorBinder2;
			}
			stopSelf();
			// control falls to bottom, might return dummy SyncAdapter Binder
		} else if (LockSmithWrapper.secureAppsValid) {
			// Runs only with a key and secureAppsValid true. For an authenticator bind, the base
			// binder becomes the proxy's delegate. A non-Binder result is only logged, and the
			// proxy is returned unchanged.
			IBinder contractBinder = superOnBind(intent);
			if(isAuthIntent) {
				if(contractBinder instanceof Binder) {
					authenticatorBinder2.setDelegate((Binder)contractBinder);
				} else if (contractBinder != null) {
					Logger.d("LockSmithWrapper", "onBind returned non-Binder!");
				}
				return authenticatorBinder2;
			} else {
				return contractBinder;
			}
		}
		// Reached either with a key but secureAppsValid false, or after the no-key branch has
		// stopped the service.
		if(isAuthIntent) {
			return authenticatorBinder2;
		}

		/*
		 * Without a key a sync adapter bind gets a dummy binder, and the process is killed after a delay
		 */
		if(intent != null && "android.content.SyncAdapter".equals(intent.getAction())) {
			Logger.w("LockSmithWrapper", "SyncService: onBind called without key, returning dummy binder");
			// A sync adapter bind gets a dummy binder and a 3000 ms kill delay. Any other bind
			// gets null and a 1000 ms delay.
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
		// When secureAppsValid is false this returns silently, so BaseSyncService.onCreate never
		// runs for this instance.
		if(!LockSmithWrapper.secureAppsValid) {
			return;
		} else if(!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onCreate(): " + this.getClass().getSimpleName());
			Intent keyRequest = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(keyRequest);
			stopSelf();
		} else {
			// With a key, the LockSmith setup and logger init run before the base onCreate, in
			// this order.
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
			// Returns START_STICKY even though stopSelf was just called.
			return Service.START_STICKY;
		}
		return superOnStartCommand(intent, flags, startId);
	}
	private int superOnStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
