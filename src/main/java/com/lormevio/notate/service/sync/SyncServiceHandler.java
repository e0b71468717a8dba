/*
 * Runs queued start commands one at a time on a worker thread through onHandleIntent, and runs
 * short remove jobs on a second support thread. Each start command is filtered first: a stop
 * command drops pending messages and interrupts the worker, a remove command either flags a
 * notebook that is syncing or deletes it on the support thread, and a sync for an id already on
 * its way is not queued again. Subclasses update the on-way lists through the add and finish
 * methods, and call continueQ so a running sync can abort. onCreate, onBind, onStart and
 * onStartCommand first check LockSmithWrapper.hasValidKey and broadcast a login request when it
 * fails.
 */
package com.lormevio.notate.service.sync;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AccountAuthenticatorHelper;
import com.lormevio.notate.model.ExchangeSyncStatus;
import com.lormevio.notate.model.FolderClass;
import com.lormevio.notate.model.NBNotebook;
import com.lormevio.notate.service.ews.IContinueChecker;
import com.lormevio.notate.service.ews.SyncCallbackReceiver;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class SyncServiceHandler extends SyncServiceHandlerKt implements IContinueChecker {

	private String mName;
	private boolean mRedelivery;
	private volatile Looper mServiceLooper;
	private volatile EWSHandler mEWSHandler;
	private Handler mSupportHandler;
	/**
	 * Notebook ids with an ACTION_SYNC queued or running; cleared by finishNotebookOnWay or when
	 * the worker catches InterruptedException.
	 */
	private ArrayList<Long> mNotebooksOnWay;
	private ArrayList<Long> mFoldersOnWay;
	/**
	 * Notebooks whose removal was asked for while they were in mEWSOnWay; continueQ keeps throwing
	 * for them until removeNBFromDeletingQueue.
	 */
	private ArrayList<Long> mEWSToDelete;
	private ArrayList<Long> mEWSOnWay;
	/**
	 * startIds of queued messages still allowed to run; both threads use it, so every access locks
	 * on the list itself.
	 */
	private ArrayList<Integer> mWhatIdList;

	@Override
	public synchronized void continueQ(long notebookIDToSync) throws InterruptedException {
		if (mEWSToDelete.contains(notebookIDToSync)) {
			Timber.tag("EWSSrevice").d("Sync mEWSToDelete throw InterruptedException");
			throw new InterruptedException();
		}
		// interrupted() clears the flag, so one stop aborts only the sync that is running.
		// ACTION_STOP_EWS removes messages and also drops their ids from mWhatIdList.
		if (Thread.interrupted()) {
			Timber.tag("EWSSrevice").d("Sync Thread.currentThread().isInterrupted() throw InterruptedException");
			throw new InterruptedException();
		}
	}

	public SyncServiceHandler(String name) {
		mName = name;
		this.mEWSToDelete = new ArrayList<>();
		this.mNotebooksOnWay = new ArrayList<>();
		this.mFoldersOnWay = new ArrayList<>();
		this.mEWSOnWay = new ArrayList<>();
		mWhatIdList = new ArrayList<>();
	}

	/**
	 * true makes handleStartCommand return START_REDELIVER_INTENT, false START_NOT_STICKY.
	 */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	HandlerThread thread;

	/**
	 * Both handlers stay null until this runs, and it runs only from onCreate after the key checks
	 * pass.
	 */
	private void startWorkerThreads() {
		// The parent's onCreate is called here, so it runs only when the checks have passed.
		super.onCreate();
		thread = new HandlerThread("EWSThreadService[" + mName + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mEWSHandler = new EWSHandler(mServiceLooper);

		HandlerThread supportThread = new HandlerThread("SupportThread[" + mName + "]");
		supportThread.start();
		mSupportHandler = new Handler(supportThread.getLooper());
	}

	/**
	 * Unless a branch clears it, queue stays true, so intents with other actions, or a sync
	 * without an id, are queued as they are. Example: two ACTION_SYNC with SYNC_SERVER_ID 7 both
	 * arrive; the first adds 7 to mNotebooksOnWay and is queued, and the second finds 7 and is
	 * dropped until finishNotebookOnWay(7).
	 */
	private synchronized int handleStartCommand(Intent intent, int flags, int startId) {
		boolean queue = true;

		if (SyncCommand.ACTION_STOP_EWS.equals(FPIntent.getAction(intent))) {
			// Holding the list lock stops the worker from claiming an id while messages are
			// removed; a message already being handled is stopped only by the interrupt below.
			synchronized (mWhatIdList) {
				for (int mId : mWhatIdList) {
					mEWSHandler.removeMessages(mId);
				}
				mWhatIdList.clear();
				Timber.tag("Sync").d("ACTION_STOP_EWS thread.interrupt()");
				thread.interrupt();
			}
			queue = false;
		}
		if (SyncCommand.ACTION_REMOVE_EWS.equals(FPIntent.getAction(intent))) {
			queue = false;
			// -1 means no id was given, and then the remove does nothing.
			long notebookID = intent.getLongExtra("SYNC_SERVER_ID", -1);

			if (notebookID != -1) {
				// A running sync is only flagged; continueQ aborts it at its next check.
				if (mEWSOnWay.contains(notebookID)) {
					mEWSToDelete.add(notebookID);
				} else {
					// With no sync in progress, both folder classes are marked deleted before the
					// notebook is deleted, and removal is broadcast even when the id matches no
					// notebook.
					mSupportHandler.post(() -> {
						Timber.d("no task for NB remove it at all");
						NBNotebook notebook = getExchangeAccountRepository().getNotebookById(notebookID);
						if (notebook != null) {
							notebook.setSyncStatus(ExchangeSyncStatus.DELETED, FolderClass.StickyNote);
							notebook.setSyncStatus(ExchangeSyncStatus.DELETED, FolderClass.Task);
							getExchangeAccountRepository().deleteNotebook(notebook);
						}
						SyncCallbackReceiver.sendEWSRemoved(this);
					});
				}
			}
		}

		// A folder or notebook already being synced is not queued a second time
		if (SyncCommand.ACTION_SYNC_FOLDER.equals(FPIntent.getAction(intent))) {
			// Folder syncs read the "ID" extra, while notebook syncs and removes read
			// "SYNC_SERVER_ID".
			long id = intent.getLongExtra("ID", -1);
			if (id != -1) {
				queue = false;
				if (!mFoldersOnWay.contains(id)) {
					queue = true;
					mFoldersOnWay.add(id);
					Timber.i("SYNC FolderAdded:%s", id);
					Timber.i("SYNC Folders:%s", mFoldersOnWay.size());
				}
			}
		}
		if (SyncCommand.ACTION_SYNC.equals(FPIntent.getAction(intent))) {
			Timber.tag("Sync").d("ACTION_SYNC");
			long id = intent.getLongExtra("SYNC_SERVER_ID", -1);
			if (id != -1) {
				queue = false;
				if (!mNotebooksOnWay.contains(id)) {
					queue = true;
					mNotebooksOnWay.add(id);
					Timber.i("SYNC NotebookAdded:%s", id);
					Timber.i("SYNC Notebook:%s", mNotebooksOnWay.size());
				}
			}
		}

		if (queue) {
			Message msg = mEWSHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			// what is the key that ACTION_STOP_EWS removes by and that isWhatIdContainsInList
			// checks.
			msg.what = startId;

			synchronized (mWhatIdList) {
				// Added before sendMessage, so the worker always finds the id of a message that
				// was not stopped.
				mWhatIdList.add(startId);
			}
			mEWSHandler.sendMessage(msg);
		}

		return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	/**
	 * Duplicates are allowed; each finishEWSonWay removes a single occurrence.
	 */
	public synchronized void addEWSOnWay(long id) {
		Timber.i("SYNC ewsAdded notebook:%s", id);
		mEWSOnWay.add(id);
		Timber.i("SYNC ewsOnWay:%s", mEWSOnWay.size());
	}

	/**
	 * A Long parameter makes ArrayList.remove pick remove(Object); an int would remove by index.
	 */
	public synchronized void finishEWSonWay(Long id) {
		Timber.i("SYNC ewsfinished notebook:%s", id);
		mEWSOnWay.remove(id);
		Timber.i("SYNC ewsOnWay:%s", mEWSOnWay.size());
	}

	public synchronized void finishNotebookOnWay(Long id) {
		Timber.i("SYNC Notebook finished notebook:%s", id);
		mNotebooksOnWay.remove(id);
		Timber.i("SYNC Notebook:%s", mNotebooksOnWay.size());

	}

	public synchronized void finishFolderOnWay(Long id) {
		Timber.i("SYNC Folder finished folder:%s", id);
		mFoldersOnWay.remove(id);
		Timber.i("SYNC Folders:%s", mFoldersOnWay.size());
	}

	/**
	 * The long argument boxes to Long, so this removes by value, not by index.
	 */
	public synchronized void removeNBFromDeletingQueue(long id) {
		mEWSToDelete.remove(id);
	}

	/**
	 * Bound to the worker looper, so queued intents run one after another in order.
	 */
	private final class EWSHandler extends Handler {
		public EWSHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				// Clears an interrupt left by a stop that came after the previous message ended,
				// so it cannot abort this one.
				Thread.interrupted();
				if (isWhatIdContainsInList(msg.what)) {
					onHandleIntent((Intent) msg.obj);
				}
			} catch (InterruptedException e) {
				// After an abort every id can be queued again; mEWSToDelete is kept.
				synchronized (SyncServiceHandler.this) {
					mNotebooksOnWay.clear();
					mFoldersOnWay.clear();
					mEWSOnWay.clear();
				}
			}
		}

		// Consumes the id, so messages removed by ACTION_STOP_EWS are skipped
		private boolean isWhatIdContainsInList(int whatId) {
			synchronized (mWhatIdList) {
				if (mWhatIdList.contains(whatId)) {
					// Boxing makes remove(Object) apply rather than remove(int index).
					mWhatIdList.remove(new Integer(whatId));
					return true;
				}
				return false;
			}
		}
	}

	@Override
	public void onDestroy() {
		// quit drops pending worker messages, while quitSafely still runs support jobs already
		// due.
		mServiceLooper.quit();
		mSupportHandler.getLooper().quitSafely();
	}

	/**
	 * Runs on the worker thread; throwing InterruptedException clears the on-way lists.
	 */
	protected abstract void onHandleIntent(Intent intent) throws InterruptedException;

	private IBinder onBindInternal(Intent intent) {
		return null;
	}

	private void dispatchStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Created on the first authenticator bind and reused by later ones.
	 */
	private transient AccountAuthenticatorHelper.ProxyBinder authenticatorBinder;

	@Override
	@SuppressWarnings("ConstantConditions")
	public IBinder onBind(Intent intent) {
		boolean wantAuth = false;
		if (intent != null && "android.accounts.AccountAuthenticator".equals(intent.getAction())) {
			wantAuth = true;
			if (authenticatorBinder == null) {
				authenticatorBinder = new AccountAuthenticatorHelper.ProxyBinder(this, intent);
			}
		}
		if (!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onBind(): " + this.getClass().getSimpleName());
			Intent intentRequestLogin = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(intentRequestLogin);
			if (wantAuth) {
				return authenticatorBinder;
			}
			// Control falls through to the SyncAdapter and null cases below.
			stopSelf();
		} else if (LockSmithWrapper.secureAppsValid) {
			IBinder result = onBindInternal(intent);
			if (wantAuth) {
				if (result instanceof Binder) {
					authenticatorBinder.setDelegate((Binder) result);
				} else if (result != null) {
					Logger.d("LockSmithWrapper", "onBind returned non-Binder!");
				}
				return authenticatorBinder;
			}
			return result;
		}

		if (wantAuth) {
			return authenticatorBinder;
		}
		if (intent != null && "android.content.SyncAdapter".equals(intent.getAction())) {
			Logger.w("LockSmithWrapper", "SyncService: onBind called without key, returning dummy binder");
			LockSmithWrapper.killProcessAfterDelay(3000L);
			return new LockSmithWrapper.FPThreadedSyncAdapter(this).getSyncAdapterBinder();
		}
		Logger.w("LockSmithWrapper", "onBind called without key, returning null binder");
		LockSmithWrapper.killProcessAfterDelay(1000L);
		return null;
	}

	@Override
	public void onCreate() {
		// Returns before the worker threads are started.
		if (!LockSmithWrapper.secureAppsValid) {
			return;
		}
		if (!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onCreate(): " + this.getClass().getSimpleName());
			Intent intentRequestLogin = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(intentRequestLogin);
			stopSelf();
			return;
		}
		// Setup runs in this order, with the worker threads started last.
		LockSmithWrapper.selfClearOnFailedTest();
		Logger.init(true, LockSmithWrapper.appContext);
		LockSmithWrapper.invokeApplicationOnCreate();
		this.startWorkerThreads();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onStart(): " + this.getClass().getSimpleName());
			Intent intentRequestLogin = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(intentRequestLogin);
			stopSelf();
			return;
		}
		dispatchStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!LockSmithWrapper.hasValidKey()) {
			Logger.d("LockSmithWrapper", "No key AbstractFPService.onStartCommand(): " + this.getClass().getSimpleName());
			Intent intentRequestLogin = new Intent(LockSmithNames.getPrefix() + "request_login");
			sendBroadcast(intentRequestLogin);
			stopSelf();
			// Returned after stopSelf; the intent is not handled.
			return START_STICKY;
		}
		return handleStartCommand(intent, flags, startId);
	}
}
