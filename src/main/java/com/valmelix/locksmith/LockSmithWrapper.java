/*
 * Connects a wrapped app to the SAM package. initLockSmith checks signatures and the master
 * permission, queries the key through a content provider, copies and loads native libraries and
 * registers broadcast receivers, and every other method reads the static fields it fills. Static
 * helpers either pass activity launches and system-service lookups straight through or resolve and
 * hook them first, depending on whether the caller implements AppInterface, ContextDelegate or
 * IntentLauncher. Nested base classes for the application, activities, services, providers and
 * instrumentation check secureAppsValid and the key before each lifecycle step, and defer, stop or
 * kill the process when either is missing. Deferred providers and runnables wait in static lists
 * until runDelayedOnCreates drains them from FPApplication.onCreate.
 */
package com.valmelix.locksmith;

import android.accessibilityservice.AccessibilityService;
import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.nfc.cardemulation.HostApduService;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.Process;
import android.provider.DocumentsProvider;
import android.sec.clipboard.ClipboardExManager;
import android.support.multidex.MultiDex;
import android.telecom.ConnectionService;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.Toast;

import com.valmelix.FPIntent;
import com.valmelix.FPMethodReflect;
import com.valmelix.FPReflect;
import com.valmelix.ForgeUtils;
import com.valmelix.PermissionResolver;
import com.valmelix.ProviderInfoMapper;
import com.valmelix.locksmith.key.KeyManager;
import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.logger.CrashHandler;
import com.valmelix.logger.Logger;
import com.valmelix.logger.RemoteLogger;
import com.valmelix.transformer.annotations.AssumeExternal;
import com.valmelix.transformer.annotations.ReplacesCallIfExists;
import com.valmelix.transformer.wrapper.AccountAuthenticatorHelper;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FPDownloadManager;
import com.valmelix.transformer.wrapper.FeatureFlags;
import com.valmelix.transformer.wrapper.FileAccessHelper;
import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.JailSpecs;
import com.valmelix.transformer.wrapper.SecureFileWriter;
import com.valmelix.transformer.wrapper.WebViewLibLoader;
import com.valmelix.transformer.wrapper.clipboard.AccessibilityWrappers;
import com.valmelix.transformer.wrapper.clipboard.ClipboardExHook;
import com.valmelix.transformer.wrapper.clipboard.ClipboardHook;
import com.valmelix.transformer.wrapper.clipboard.SemClipboardHook;
import com.valmelix.transformer.wrapper.clipboard.TextClassifierHook;
import com.valmelix.transformer.wrapper.dbwrappers.CipherSettings;
import com.valmelix.util.ArchHelper;
import com.valmelix.util.IoUtils;
import com.mobileiron.opensslwrapper.CryptoProvider;
import com.mobileiron.opensslwrapper.SSLProvider;
import com.samsung.android.content.clipboard.SemClipboardManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import unnamed.AppInterface;
import unnamed.ContextDelegate;
import unnamed.IntentLauncher;
import unnamed.ProviderRegistrar;

/**
 * Runtime support for wrapped apps: key retrieval from SAM, native library loading,
 * and base classes that guard the app's Android components.
 */
public final class LockSmithWrapper {

	private static final String TAG = "LockSmithWrapper";

	/**
	 * One BaseContextWrapper is shared by the whole process; FPApplication.attachBaseContext
	 * creates it on first use and FPApplication.getBaseContext reads through it.
	 */
	public static BaseContextWrapper appContextWrapper;
	/**
	 * Set after MultiDex.install has run, so a second attachBaseContext in the same process skips
	 * both the install and the key setup.
	 */
	public static boolean multiDexInstalled;

	/**
	 * True only while the password dialog was started for a result rather than in direct mode;
	 * updatePasswordPromptState clears it once an activity becomes active.
	 */
	public static volatile boolean passwordPromptShowing;
	/**
	 * Held weakly so a remembered prompt activity can still be collected; promptForPassword
	 * compares its class to skip repeated prompts.
	 */
	public static volatile WeakReference<Activity> passwordPromptActivity;

	/**
	 * Filled lazily by queryKeyProvider; its name and version fields become selection arguments of
	 * every key query.
	 */
	public static volatile PackageInfo packageInfo;
	private static ActionReceiver actionReceiver;
	private static PackageChangeReceiver packageReceiver;

	/**
	 * Guards registerReceivers and unregisterReceivers, so each receiver is registered at most
	 * once and is never unregistered twice.
	 */
	private static boolean receiversRegistered;
	/**
	 * Starts as true; readSecureWindowFlag turns it off only when the key cursor's third column
	 * parses as true.
	 */
	private static boolean secureWindowEnabled = true;

	/**
	 * initStarted lets initLockSmith run its body once per process; contextReleased, set by
	 * onAppTerminated, lets a later call re-register the receivers with a fresh context.
	 */
	private static boolean initStarted;
	private static boolean contextReleased;

	/**
	 * Set in FPApplication.attachBaseContext from the result of KeyManager.getKey(true).
	 */
	public static boolean hasKey;

	/**
	 * selfClearDone limits selfClearOnFailedTest to one run per process, and keyCheckLock guards
	 * it.
	 */
	private static boolean selfClearDone;
	private static Object keyCheckLock = new Object();
	/**
	 * Set when fetchKeyBytes gets a status while it has an activity; while it is set,
	 * promptForPassword returns at once. A key query that returns no status clears it.
	 */
	private static boolean keyErrorOccurred;

	/**
	 * Created on the main looper by postDelayedToMain on first use; initLockSmith uses its null
	 * state to decide whether to schedule a kill.
	 */
	public static volatile Handler mainHandler;

	/**
	 * Makes launchMdmClientAndNotify start the client at most once per process.
	 */
	public static volatile boolean mdmLaunched;

	/**
	 * Holds Boolean.toString of the last flag query, so null means not fetched yet; the
	 * config-updated broadcast sets it back to null.
	 */
	private static String ignoreAutoLockCache;

	/**
	 * These two actions are added to the receiver filter without the prefix, unlike
	 * REQUEST_CONFIG_ACTION, which requestAppConfig prefixes.
	 */
	public static final String CONFIG_UPDATED_ACTION = "com.mobileiron.CONFIG_UPDATED";
	public static final String CONFIG_APPLIED_ACK_ACTION = "com.mobileiron.CONFIG_APPLIED_ACK";
	public static final String REQUEST_CONFIG_ACTION = "com.mobileiron.REQUEST_CONFIG";

	/**
	 * True while the deferred provider creations and deferred runnables are being run.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value = "MS_PKGPROTECT", justification = "runningDelayedOnCreates needs to be public in order to be accessible from generated wrappers")
	public static boolean runningDelayedOnCreates;

	/**
	 * Message that ensureSecureAppsAvailable shows when validateSecureApps fails on a signature or
	 * validity check; when it is null a default text is shown.
	 */
	public static volatile String startupError;
	/**
	 * Maps a library name to the copy that resolveLibraryFile made; on API 23 and above,
	 * loadNativeLibrary loads only what is in this map.
	 */
	private static HashMap<String, File> loadedLibraryFiles = new HashMap<String, File>();

	public static final long CONSTANT_ONE = 1L;
	public static final String WRAPPED_PROPERTY = "com.mobileiron.wrapped";
	public static final String PREFIX_PROPERTY = "com.mobileiron.prefix";
	public static final String WIPE_SUFFIX = ".WIPE";
	public static final String LAUNCH_GREENZONE_ACTION = "android.intent.action.LAUNCH_GREENZONE";

	public static final String APPLICATION_NAME_SUFFIX = ".APPLICATION_NAME";

	public static final String START_ACTIVITY_EXTRA = "StartActivity";

	public static final String MI_CLIENT_MAIN_CLASS = "com.mobileiron.MIClientMain";
	public static final String POLARIS_START_ACTIVITY_CLASS = "com.mobileiron.polaris.manager.ui.StartActivity";

	/**
	 * Internal files that are read and written raw through JNIUtils: the app version, the
	 * native-mode marker and the encryption test marker.
	 */
	private static final String VERSION_FILE = "version";
	private static final String VERSION_VFS_FILE = "versionVFS";
	private static final String ENC_TEST_FILE = "enctest";

	/**
	 * Column keys of the analytics row that reportSessionAnalytics inserts.
	 */
	private static final String PACKAGE_NAME_KEY = "packageName";
	private static final String SESSION_DURATION_KEY = "sessionDurationSecs";
	private static final String SESSION_START_KEY = "sessionStartTimeStr";
	private static final String TIMEZONE_OFFSET_KEY = "timezoneOffsetMins";
	private static final String HTTP_TRAFFIC_KEY = "httpTrafficBytes";

	/**
	 * Sent as the first selection argument of every key query.
	 */
	public static final long PROTOCOL_VERSION = 8900L;

	public static final String LOAD_MI_ZONE_EXTRA = "load_mi_zone";

	/**
	 * Path segments appended to the key URI: nohb/ when heartbeat is false, and cached/ when the
	 * cached key is wanted.
	 */
	public static final String NO_HB_PATH = "nohb/";
	public static final String CACHED_PATH = "cached/";
	public static final String VALIDATE_LICENSE_PATH = "validateLicense/";

	/** Broadcast suffix used to ask SAM for a login. */
	public static final String REQUEST_LOGIN_ACTION = "request_login";

	/**
	 * Name of the external marker used by runEncryptionTest, separate from the internal enctest
	 * file.
	 */
	public static final String ENC_TEST_FILE_NAME = ".ac_enctest";

	public static RemoteLogger remoteLogger;
	/**
	 * Request code of the password dialog when it is started for a result; onActivityResult
	 * handles results with this code itself and does not pass them on.
	 */
	public static final int PASSWORD_REQUEST_CODE = 0xff01;
	/**
	 * Dialog result codes that make onActivityResult open the MDM client with the returned data
	 * string as the alert; RESULT_CODE_MARKET also selects the store intent in
	 * launchMdmClientAndNotify.
	 */
	public static final int RESULT_CODE_ALERT = 2;
	public static final int RESULT_CODE_MARKET = 3;
	public static final int RESULT_CODE_BROWSER = 4;

	/**
	 * Worked values: 6 × 60 × 1000 = 360000 ms, and 30 × 1000 = 30000 ms.
	 */
	public static final int SIX_MINUTES_MILLIS = 6 * 60 * 1000;
	public static final int THIRTY_SECONDS_MILLIS = 30 * 1000;

	/**
	 * Shared lifecycle flags. appInitialized is set once a key is present at startup,
	 * secureAppsValid and startBlocked are written by validateSecureApps, and providersEnabled
	 * gates every document and content provider call.
	 */
	public static volatile boolean appInitialized;
	public static volatile Context appContext;
	public static volatile boolean secureAppsValid;
	public static volatile boolean startBlocked;
	public static volatile boolean nativeInitialized;
	public static volatile boolean providersEnabled;

	/**
	 * Providers and runnables waiting for runDelayedOnCreates; providers are added only while the
	 * class lock is held.
	 */
	private static List<ContentProvider> pendingProviders = new ArrayList<>();
	private static List<Runnable> pendingRunnables = new ArrayList<>();

	/**
	 * Class string of the last activity that reached onPostCreate; onPause resets it to empty, so
	 * the next onPostCreate counts as a new activity.
	 */
	public static volatile String lastActivityClass = "";

	private LockSmithWrapper() {
	}

	/**
	 * This allows you to get a wrapped system service, so that features such as clipboard are properly handled.
	 * @return a modified system service where applicable.
	 */
	public static Object getSystemServiceWrapped(Context context, String name) {
		// Picks a hook by service name. Each branch gets the underlying service through
		// getSystemServiceCompat, which uses the delegate's super lookup when the context is a
		// ContextDelegate.
		switch (name) {
			case Context.CLIPBOARD_SERVICE:
				return ClipboardHook.getInstance(context, (ClipboardManager) getSystemServiceCompat(context, Context.CLIPBOARD_SERVICE));
			// The clipboardEx and semclipboard services are wrapped in their own hooks, in the
			// same way as the standard clipboard.
			case "clipboardEx":
				return ClipboardExHook.getInstance(context, (ClipboardExManager) getSystemServiceCompat(context, "clipboardEx"));
			case "semclipboard":
				return SemClipboardHook.getInstance((SemClipboardManager) getSystemServiceCompat(context, "semclipboard"));
			case Context.DOWNLOAD_SERVICE:
				// The download service is replaced by an FPDownloadManager built from the
				// context's resolver and package name; the platform manager is not returned.
				return new FPDownloadManager(getContentResolverCompat(context), getPackageNameCompat(context));
			case Context.TEXT_CLASSIFICATION_SERVICE:
				// The platform classification service is returned, but its classifier is first set
				// according to the TextClassifierHook policy; a null service is returned
				// unchanged.
				Object textClassificationManager = getSystemServiceCompat(context, Context.TEXT_CLASSIFICATION_SERVICE);

				if (textClassificationManager != null) {
					boolean allowUse = (TextClassifierHook.getInstance().policy == TextClassifierHook.Mode.allow);
					applyTextClassifierPolicy((TextClassificationManager) textClassificationManager, allowUse);
				}
				return textClassificationManager;
			default:
				// Any other name returns the unmodified service.
				return getSystemServiceCompat(context, name);
		}
	}

	/**
	 * Typed variant of {@link #getSystemServiceWrapped(Context, String)}.
	 * @return the wrapped service, or null if no service name is known for the class
	 */
	@AssumeExternal // checkstyle: stop
	public static <T> T getSystemServiceTyped(Context context, Class<T> cls) {
		// Resolving the name first lets FPDownloadManager.class map to the download service, which
		// the platform lookup would not do.
		String name = getSystemServiceNameFor(context, cls);
		if (name != null) {
			// if it resolved, then the unchecked cast will be safe anyway.
			return (T) getSystemServiceWrapped(context, name);
		} else {
			// A class with no known service name gives null rather than an exception.
			return null;
		}
	} // checkstyle: resume

	/**
	 * Returns the system service name for a class, including the hooked download manager.
	 */
	@AssumeExternal // checkstyle: stop
	public static String getSystemServiceNameFor(Context context, Class<?> cls) {
		// Checked before the platform lookup, because the platform has no entry for the hook
		// class.
		if (cls.equals(FPDownloadManager.class)) {
			return Context.DOWNLOAD_SERVICE;
		}
		return getSystemServiceNameCompat(context, cls);
	} // checkstyle: resume

	public static void startActivitiesResolved(Context context, Intent[] intents) {
		// Each intent is resolved and made parcelable into a copy, and the first one that cannot
		// be resolved throws before any activity starts. For example, with three intents where the
		// second has no match, none are launched.
		Intent[] copy = new Intent[intents.length];
		for (int i = 0; i < intents.length; i++) {
			copy[i] = FPIntent.makeParcelable(FPIntent.resolveActivityInternal(getPackageManagerCompat(context), intents[i]));
			if (copy[i] == null) {
				throw new ActivityNotFoundException("No activity found to handle intent " + intents[i]);
			}
		}
		// Launches through startActivitiesCompat, which calls the delegate's super method when the
		// context is a ContextDelegate.
		startActivitiesCompat(context, copy);
	}

	public static void startActivitiesResolvedWithOptions(Context context, Intent[] intents, Bundle options) {
		Intent[] copy = new Intent[intents.length];
		for (int i = 0; i < intents.length; i++) {
			copy[i] = FPIntent.makeParcelable(FPIntent.resolveActivityInternal(getPackageManagerCompat(context), intents[i]));
			if (copy[i] == null) {
				throw new ActivityNotFoundException("No activity found to handle intent " + intents[i]);
			}
		}
		startActivitiesWithOptionsCompat(context, copy, options);
	}

	public static void startActivityResolved(Context context, Intent intent) {
		// A null intent is rejected explicitly, before resolution is attempted.
		if (intent == null) {
			throw new NullPointerException();
		}
		// Unlike the array variants, the resolved intent goes to startActivityDirectStub without
		// makeParcelable.
		Intent resolved = FPIntent.resolveActivityInternal(getPackageManagerCompat(context), intent);
		if (resolved == null) {
			throw new ActivityNotFoundException("No activity found to handle intent " + intent);
		}
		FPIntent.startActivityDirectStub(context, resolved);
	}

	public static void startActivityResolvedWithOptions(Context context, Intent intent, Bundle options) {
		if (intent == null) {
			throw new NullPointerException();
		}
		Intent resolved = FPIntent.resolveActivityInternal(getPackageManagerCompat(context), intent);
		if (resolved == null) {
			throw new ActivityNotFoundException("No activity found to handle intent " + intent);
		}
		FPIntent.startActivityDirectStub(context, resolved, options);
	}

	public static void startIntentSenderResolved(Context context, IntentSender intentSender, Intent intent, int flagsToMask, int flagsToSet, int extraFlags) throws IntentSender.SendIntentException {
		// Only a non-null fill-in intent is resolved, and the IntentSender itself is passed
		// unchanged. Resolution here uses the context's own package manager, not
		// getPackageManagerCompat.
		context.startIntentSender(intentSender, FPIntent.makeParcelable(intent != null ? FPIntent.resolveActivityInternal(context.getPackageManager(), intent) : null), flagsToMask, flagsToSet, extraFlags);
	}

	public static void startIntentSenderResolvedWithOptions(Context context, IntentSender intentSender, Intent intent, int flagsToMask, int flagsToSet, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		context.startIntentSender(intentSender, FPIntent.makeParcelable(intent != null ? FPIntent.resolveActivityInternal(context.getPackageManager(), intent) : null), flagsToMask, flagsToSet, extraFlags, options);
	}

	public static PackageManager getActivityPackageManager(Activity activity) {
		// IntentLauncher activities answer through their super getter; every other activity uses
		// the normal getter.
		if (activity instanceof IntentLauncher) {
			return ((IntentLauncher) activity).superGetPackageManager();
		} else {
			return activity.getPackageManager();
		}
	}

	public static String resolveFilePath(File file) {
		// With VFS the native layer maps the absolute path to the real one; without it, FileRef
		// supplies the path.
		if (JNIUtils.USE_VFS) {
			return JNIUtils.getRealPath(file.getAbsolutePath());
		} else {
			FileRef ref = new FileRef(file);
			return ref.getFile().getAbsolutePath();
		}
	}


	/**
	 * The entry point from which the key is checked and the core classes initialized.
	 * A dynamic receiver is also registered for handling the wipe command.
	 * @param context Android context
	 */
	public static void initLockSmith(Context context) {
		// The class lock serialises this method with onAppTerminated, which takes the same lock,
		// so a release and a re-initialisation never interleave.
		synchronized (LockSmithWrapper.class) {
			// A repeat call only reattaches. After onAppTerminated, the new context becomes
			// appContext and the receivers are registered again; in every other case nothing
			// happens.
			if (initStarted) {
				if (contextReleased) {
					appContext = context;
					registerReceivers(appContext);
					contextReleased = false;
				}
				return;
			}
			initStarted = true;

			// Names must be loaded first, because the prefix, package names and URIs used below
			// all come from LockSmithNames.
			LockSmithNames.initLockSmithNames(context);

			// isStandaloneBuild returns false in this class, so the wrapped property is set on
			// every run of this block.
			if (!isStandaloneBuild()) {
				System.setProperty(WRAPPED_PROPERTY, Boolean.toString(true));
			}

			System.setProperty(PREFIX_PROPERTY, LockSmithNames.getPrefix());

			appContext = context;
			CrashHandler.install();

			// Fills secureAppsValid, startBlocked and startupError.
			validateSecureApps();

			// On failure the process is killed after 2000 ms, but only if no main handler exists
			// yet; activities report the failure through ensureSecureAppsAvailable.
			if (!secureAppsValid) {
				if (mainHandler == null) {
					killProcessAfterDelay(2000);
				}
				return;
			}

			// When getFilesDir reports null, dataDir/files is created directly so that later file
			// paths have a parent; a failed mkdirs is only logged.
			if (appContext.getFilesDir() == null && context.getFilesDir() == null) {
				File fd = new File(context.getApplicationInfo().dataDir + "/files");
				if (!fd.exists()) {
					if (!fd.mkdirs()) {
						Logger.d(TAG, "Unable to create application files directory");
					}
				}
			}


			// Jail specs are loaded before native setup, because initNativeHooks reads the
			// internal and external jail lists.
			JailSpecs.reload();

			AppStorage.init(appContext);

			// self clear old hidden internal storage app dirs if they exist
			IoUtils.deleteRecursively(new File(context.getApplicationInfo().dataDir + "/app_aclogs._ac"));
			IoUtils.deleteRecursively(new File(context.getApplicationInfo().dataDir + "/app_exec_dir._ac"));

			// Points java.util.prefs at the named factory class through the standard system
			// property.
			System.setProperty("java.util.prefs.PreferencesFactory", "com.valmelix.transformer.wrapper.FilePreferencesFactoryImpl");

			// Queries SAM for the key once. Any status message marks the apps invalid and kills
			// the process after 2000 ms, whatever the state of mainHandler.
			String errorMessage = runEncryptionTestMessage();
			if (errorMessage != null) {
				secureAppsValid = false;
				killProcessAfterDelay(2000);
				return;
			}

			// From API 23 (M) the libraries are first copied into app storage, so
			// loadNativeLibrary can load them from loadedLibraryFiles; below 23, loadNativeLibrary
			// asks the provider for a path on each call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				loadNativeLibraries();
			}

			// These two libraries load before RemoteLogger and initNative, which loads the rest.
			loadNativeLibrary("gnustl_shared");
			loadNativeLibrary("logging");

			remoteLogger = new RemoteLogger(context);

			initNative();

			registerReceivers(appContext);

			Logger.init(false, appContext);

			// checkAppUpdated returns true only when a stored version existed and differed from
			// the installed one.
			boolean wasUpdated = checkAppUpdated();
			if (wasUpdated) {
				Logger.d(TAG, "We were updated!");
				// For one package (the prefix plus a fixed name), an upgrade deletes a jar left in
				// the dex directory; under VFS this path throws instead.
				if (appContext.getPackageName().equalsIgnoreCase(LockSmithNames.getPrefix() + "com.tf.thinkdroid.mobileIron")) {
					if (JNIUtils.USE_VFS) {
						throw new RuntimeException("Old unsupported code path invoked!");
					}

					FileRef badFileLocation = new FileRef(new File(appContext.getDir("dex", 0) + "/secondary_R202887.jar"));
					if (badFileLocation.delete()) {
						Logger.d(TAG, "Clearing old secondary.jar file.");
					}
				}
			} else {
				Logger.d(TAG, "We were not updated!");
			}
		}
	}

	/**
	 * Copies every library that is later loaded by name, plus icu. Optional libraries are chosen
	 * by the JNIUtils, CipherSettings and WebViewLibLoader flags.
	 */
	private static void loadNativeLibraries() {
		resolveLibraryFile("gnustl_shared");
		resolveLibraryFile("logging");

		resolveLibraryFile("libcrypto.so.1.0.0");
		resolveLibraryFile("libssl.so.1.0.0");
		resolveLibraryFile("opensslwrapper");

		// SQL Cipher is not needed in VFS mode with native crypto.
		if (!JNIUtils.USE_VFS || !CipherSettings.isNativeCryptoEnabled()) {
			resolveLibraryFile("libsqlcipher-4.0.1.so");
		}

		resolveLibraryFile("icu");
		if (JNIUtils.USE_FUNCTION_PATCHING) {
			resolveLibraryFile("function_patch");
			resolveLibraryFile("fdwrapper");
		}
		if (JNIUtils.USE_VFS) {
			resolveLibraryFile("vfs");
		}
		if (JNIUtils.ENABLE_JNI_PATCHING) {
			resolveLibraryFile("reverse_jni");
		} else if (WebViewLibLoader.useFpwLibrary()) {
			resolveLibraryFile("fpw");
		}
	}

	/**
	 * Asks the library provider for the file. The projection holds the library name and this
	 * package, and the selection is arm64 on 64-bit ARM devices and null otherwise. The row's
	 * columns are read as the real path, a file-provider URI, the size and the source version.
	 */
	private static File resolveLibraryFile(String libName) {
		final boolean isArm64 = ArchHelper.isArm64Device();
		Cursor c = appContext.getContentResolver().query(LockSmithNames.getLibraryUri(),
				new String[] {libName, appContext.getPackageName()}, isArm64 ? ARM64_ARCH : null, null, null);
		c.moveToFirst();
		String realPath = c.getString(0);
		String fileProviderUri = c.getString(1);
		long libSize = c.getLong(2);
		long sourceVersion = c.getLong(3);
		c.close();
		// A null real path means SAM could not resolve the library. The stack trace is logged and
		// null is returned, and no map entry is made, so loadNativeLibrary later logs its own
		// failure.
		if (realPath == null) {
			Logger.printStackTrace(new RuntimeException("Couldn't resolve: " + libName));
			return null;
		} else {
			Uri fileProviderUriParsed = Uri.parse(fileProviderUri);
			String filename = fileProviderUriParsed.getLastPathSegment();
			// The copy is named after the URI's last path segment; a failed copy stores null in
			// the map under the library name.
			File libFile = copyLibraryFromSource(fileProviderUriParsed, filename, libSize, sourceVersion);
			loadedLibraryFiles.put(libName, libFile);

			return libFile;
		}
	}

	public static void loadNativeLibrary(String libName) {
		final boolean isArm64 = ArchHelper.isArm64Device();
		String realPath = null;
		// Below API 23 the provider returns a path that is loaded directly; at 23 and above, only
		// the copies made by resolveLibraryFile are used.
		if (Build.VERSION.SDK_INT < 23) {
			Cursor c = appContext.getContentResolver().query(LockSmithNames.getLibraryUri(), new String[] {libName}, isArm64 ? ARM64_ARCH : null, null, null);
			c.moveToFirst();
			realPath = c.getString(0);
			c.close();
		} else {
			File libFile = loadedLibraryFiles.get(libName);
			if (libFile != null) {
				realPath = libFile.getAbsolutePath();
			}
		}

		// An unresolved library is logged rather than thrown, so startup continues without it.
		if (realPath == null) {
			Logger.printStackTrace(new RuntimeException("Couldn't resolve: " + libName));
		} else {
			System.load(realPath);
		}
	}

	/**
	 * Copies a native library from SAM into the app's files directory, unless an up-to-date copy exists.
	 */
	private static File copyLibraryFromSource(Uri libUri, String libName, long libSize, long libLastModified) {
		FileInputStream is = null;
		FileOutputStream os = null;
		ParcelFileDescriptor pfd = null;

		// Mirrors the directory part of the provider URI under files/ac_libs. For example, path
		// /libs/arm64/libfoo.so with name libfoo.so gives parentDirs /libs/arm64/, and the copy
		// lands at files/ac_libs/libs/arm64/libfoo.so.
		final File libDir = new File(appContext.getFilesDir(), "ac_libs");

		String path = libUri.getPath();
		final String parentDirs = path.substring(0, path.length() - libName.length());

		File parentFilesDir = new File(libDir, parentDirs);
		// A failed mkdirs is only logged; the FileOutputStream below then throws
		// FileNotFoundException and the method returns null.
		if (!parentFilesDir.exists() && !parentFilesDir.mkdirs()) {
			Logger.e(TAG, "Error creating " + parentFilesDir);
		}

		File libFile = new File(parentFilesDir, libName);
		// An existing copy is reused when its length equals libSize and its timestamp is not older
		// than libLastModified. A successful copy is stamped with libLastModified, so the same
		// size and source version skip the copy on the next start.
		if (libFile.exists() && libFile.length() == libSize && libLastModified <= libFile.lastModified()) {
			Logger.i(TAG, "Not updating: " + libFile);
			return libFile;
		}

		Logger.i(TAG, "Updating: " + libFile + " from: " + libUri);

		try {
			// The library is read through a descriptor from SAM's provider and written to the
			// target file in 8 KiB chunks.
			pfd = appContext.getContentResolver().openFileDescriptor(libUri, "r");

			is = new FileInputStream(pfd.getFileDescriptor());
			os = new FileOutputStream(libFile);
			byte[] buf = new byte[8192];

			int read;
			while ((read = is.read(buf)) != -1) {
				os.write(buf, 0, read);
			}
			os.flush();
		} catch (FileNotFoundException e) {
			// Any open, read or write failure returns null; the finally block still closes the
			// streams and the descriptor.
			Logger.e(TAG, "Failed to copy shared lib from SAM");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Logger.e(TAG, "Failed to copy shared lib from SAM");
			e.printStackTrace();
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.e(TAG, e.getMessage());
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.e(TAG, e.getMessage());
				}
			}

			if (pfd != null) {
				try {
					pfd.close();
				} catch (IOException e) {
					Logger.e(TAG, e.getMessage());
				}
			}
		}

		// Stamping the source version as the modification time is what lets the freshness check
		// above match next time; if stamping fails it is only logged, and the next start copies
		// the file again.
		if (!libFile.setLastModified(libLastModified)) {
			Logger.w(TAG, "Failed to update modification time for: " + libFile);
		}
		return libFile;
	}

	/**
	 * Selection value sent to the library provider on 64-bit ARM devices.
	 */
	private static final String ARM64_ARCH = "arm64";

	/**
	 * Returns early once initNative has set nativeInitialized; otherwise it loads the crypto
	 * libraries and, when function patching is on, sets up the native hooks step by step.
	 */
	public static void initNativeHooks() {
		if (nativeInitialized) {
			return;
		}

		// libcrypto, libssl and opensslwrapper are loaded in that order, before nativeInitSSL and
		// initCipher are called.
		loadNativeLibrary("libcrypto.so.1.0.0");
		loadNativeLibrary("libssl.so.1.0.0");
		loadNativeLibrary("opensslwrapper");

		SSLProvider.nativeInitSSL();
		CryptoProvider.initCipher();

		// Don't enable SQL Cipher when using VFS mode with native crypto.
		if (!JNIUtils.USE_VFS || !CipherSettings.isNativeCryptoEnabled()) {
			loadNativeLibrary("libsqlcipher-4.0.1.so");
		}

		// Everything up to the end of this branch requires USE_FUNCTION_PATCHING; without it, the
		// only library that may be loaded is fpw.
		if (JNIUtils.USE_FUNCTION_PATCHING) {
			loadNativeLibrary("function_patch");
			loadNativeLibrary("fdwrapper");

			// do this before the VFS patching starts.
			if (WebViewLibLoader.shouldDisableForksafeMutex()) {
				JNIUtils.disableForksafeMutex();
			}

			if (JNIUtils.USE_VFS) {
				loadNativeLibrary("vfs");
				try {
					// A key query runs here with no activity, no cache and no heartbeat; a status
					// from SAM is printed and otherwise ignored.
					fetchKeyBytes(null, false, false);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}

				if (WebViewLibLoader.shouldDisableCaching()) {
					Logger.w(TAG, "Disabling caching VFS");
					JNIUtils.disableCaching();
				}

				// Passes FPMethodReflect's lazy-linking choice on to the native layer.
				if (FPMethodReflect.keepJavaNativesLazyLinking()) {
					JNIUtils.keepJavaNativesLazyLinking(true);
				} else {
					JNIUtils.keepJavaNativesLazyLinking(false);
				}

				// Jails are set from JailSpecs, with the external storage root plus a trailing
				// slash (for example /storage/emulated/0/); a failure stops startup with a
				// RuntimeException.
				if (JNIUtils.USE_VFS) {
					if (!JNIUtils.setupVFSJails(appContext.getPackageName(), JailSpecs.getInternalJails(), JailSpecs.getExternalJails(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
						throw new RuntimeException("Unable to set VFS jail paths");
					}
				}

				if (WebViewLibLoader.shouldDisableLazyLoad()) {
					Logger.w(TAG, "Disabling mmap lazy load");
					JNIUtils.disableLazyLoad();
				}

				if (FeatureFlags.isRuntimeExecEnabled()) {
					Logger.w(TAG, "Enable runtime execution");
					JNIUtils.enableRuntimeExec();
				}

				// wrapNativeFunctions receives the TCP tunnel flag and the fpw flag; a failure
				// throws.
				if (!JNIUtils.wrapNativeFunctions(JNIUtils.ENABLE_TCP_TUNNEL, WebViewLibLoader.useFpwLibrary())) {
					throw new RuntimeException("Unable to wrap native functions");
				}

				JNIUtils.setTraceLogging(LockSmithWrapper.isTraceLoggingEnabled());

				// When FPIntent.ALLOW_ACCESS_GOOGLE is set, each package from
				// TrustedPackages.knownPackages is registered as read-only.
				if (FPIntent.ALLOW_ACCESS_GOOGLE) {
					for (String key : TrustedPackages.knownPackages()) {
						JNIUtils.addReadOnlyPackage(key);
					}
				}

				// attempt to create each of these directories now, since they may be jailed
				// otherwise they may not exist
				File cacheDir = appContext.getCacheDir();
				if (cacheDir != null && !cacheDir.exists() && !cacheDir.mkdirs()) {
					Logger.w(TAG, "Failed to create cache directories.");
				}
				File extFilesDir = appContext.getExternalFilesDir(null);
				if (extFilesDir != null && !extFilesDir.exists() && !extFilesDir.mkdirs()) {
					Logger.w(TAG, "Failed to create external files directories.");
				}
				File extCacheDir = appContext.getExternalCacheDir();
				if (extCacheDir != null && !extCacheDir.exists() && !extCacheDir.mkdirs()) {
					Logger.w(TAG, "Failed to create external cache directories.");
				}
				File filesDir = appContext.getFilesDir();
				if (filesDir != null && !filesDir.exists() && !filesDir.mkdirs()) {
					Logger.w(TAG, "Failed to create files directory.");
				}
			}

			if (JNIUtils.ENABLE_JNI_PATCHING) {
				loadNativeLibrary("reverse_jni");
			}
		} else if (WebViewLibLoader.useFpwLibrary()) {
			loadNativeLibrary("fpw");
		}
	}

	/**
	 * Synchronised and guarded so initNativeHooks runs once. The flag is set only after it
	 * returns, and is still set if the directory logging below throws and is caught.
	 */
	public static synchronized void initNative() {
		if (!nativeInitialized) {
			initNativeHooks();
			try {
				// Only logs the library directory: SAM's package files directory below API 23, and
				// files/ac_libs from 23 on.
				Logger.d(TAG, "dir: " + (Build.VERSION.SDK_INT < 23
						? appContext.createPackageContext(LockSmithNames.getLocksmithPkgName(), Context.CONTEXT_IGNORE_SECURITY).getFilesDir().getAbsolutePath()
						: new File(appContext.getFilesDir(), "ac_libs").getAbsolutePath()));
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			nativeInitialized = true;
		}
	}

	/**
	 * ActionReceiver takes the wipe, forget-key and key-available actions plus the two config
	 * actions, and only from senders that hold the master permission.
	 */
	public static synchronized void registerReceivers(Context context) {
		if (!receiversRegistered) {
			IntentFilter filter = new IntentFilter(ActionReceiver.ACTION_WIPE);
			filter.addAction(ActionReceiver.ACTION_FORGET_KEY);
			filter.addAction(ActionReceiver.ACTION_KEY_AVAILABLE);
			filter.addAction(CONFIG_UPDATED_ACTION);
			filter.addAction(CONFIG_APPLIED_ACK_ACTION);
			actionReceiver = new ActionReceiver();
			context.registerReceiver(actionReceiver, filter, LockSmithNames.getMasterPermission(), null);

			// Package broadcasts carry a package: data URI, so the filter needs that scheme to
			// match them; this receiver requires no sender permission.
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("android.intent.action.PACKAGE_ADDED");
			filter2.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
			filter2.addAction("android.intent.action.PACKAGE_REMOVED");
			filter2.addDataScheme("package");
			packageReceiver = new PackageChangeReceiver();
			context.registerReceiver(packageReceiver, filter2);
			receiversRegistered = true;
		}
	}

	/**
	 * Both receivers are unregistered through the context passed in, which must be the context
	 * that registered them, because unregisterReceiver fails on a receiver not registered with
	 * that context.
	 */
	public static synchronized void unregisterReceivers(Context context) {
		if (receiversRegistered) {
			context.unregisterReceiver(actionReceiver);
			context.unregisterReceiver(packageReceiver);
			receiversRegistered = false;
		}
	}

	/**
	 * Only when the wipe marker exists does the dialog intent get a boolean flag and the app's
	 * label, each keyed by the SAM package name plus a suffix.
	 */
	private static void addWipeExtras(Context context, Intent intent) {
		if (isWipePending(context)) {
			intent.putExtra(LockSmithNames.getLocksmithPkgName() + WIPE_SUFFIX, true);
			CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
			intent.putExtra(LockSmithNames.getLocksmithPkgName() + APPLICATION_NAME_SUFFIX, appName.toString());
		}
	}

	/**
	 * Checks if a wipe intent has been received.
	 * @param context Android context
	 * @return true if the app was wiped, false otherwise
	 */
	public static boolean isWipePending(Context context) {
		// A wipe is pending exactly when files/<SAM package>.WIPE exists; ActionReceiver creates
		// that file when it gets the wipe action.
		File wipeFile = wipeMarkerFile(context);
		if (wipeFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Broadcasts the wipe action.
	 */
	public static void sendWipeBroadcast(Context context) {
		Logger.d(TAG, "Will wipe device");
		Intent broadcastWipe = new Intent();
		broadcastWipe.setAction(ActionReceiver.ACTION_WIPE);
		// Receivers without the master permission do not get this broadcast.
		context.sendBroadcast(broadcastWipe, LockSmithNames.getMasterPermission());
	}

	/**
	 * Forgets the key locally and broadcasts the forget key action.
	 */
	public static void sendForgetKeyBroadcast(Context context) {
		// The local key is cleared before the broadcast goes out, so this process has no key even
		// before its own receiver runs.
		forgetKey();

		Intent broadcastForgetKey = new Intent();
		broadcastForgetKey.setAction(ActionReceiver.ACTION_FORGET_KEY);
		context.sendBroadcast(broadcastForgetKey, LockSmithNames.getMasterPermission());
	}

	public static void forgetKey() {
		KeyManager.clearKey();
	}

	/**
	 * Ends the VM with status 0; both arguments are ignored.
	 */
	static void exitApp(Activity activity, boolean force) {
		System.exit(0);
	}

	/**
	 * Shares the class lock with fetchKeyBytes. It returns early for a null activity, after a key
	 * error, or when the remembered prompt activity has the same class.
	 */
	public static synchronized void promptForPassword(Activity activity, boolean directPrompt) {
		if (activity == null) {
			return;
		}

		if (keyErrorOccurred) {
			Logger.d(TAG, "Skipping promptForPassword, presumably because there's some error.");
			return;
		}

		// prevent promptForPassword from being called with the same activity multiple times recently.
		if (passwordPromptActivity != null && passwordPromptActivity.get() != null) {
			// Comparing classes rather than instances also catches a recreated copy of the same
			// activity.
			Activity passwordActivity = passwordPromptActivity.get();
			if (passwordActivity != null && passwordActivity.getClass() == activity.getClass()) {
				Logger.d(TAG, "promptForPassword called with same activity multiple times recently.");
				return;
			}
		}

		final Context context = appContext;

		Intent intent = new Intent();
		// The dialog is an explicit component inside the SAM package.
		intent.setComponent(new ComponentName(LockSmithNames.getLocksmithPkgName(), "com.valmelix.locksmith.PasswordDialog"));
		addWipeExtras(context, intent);
		// In direct mode the current activity's intent is resolved, without the launcher category
		// and NEW_TASK, and sent to the dialog in the StartActivity extra; the current activity
		// then finishes.
		if (directPrompt) {
			final Intent activityIntent = activity.getIntent();
			activityIntent.setComponent(activity.getComponentName());
			activityIntent.removeCategory("android.intent.category.LAUNCHER");

			// Clears only FLAG_ACTIVITY_NEW_TASK; for example, flags NEW_TASK|CLEAR_TOP become
			// CLEAR_TOP.
			activityIntent.setFlags(activityIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(START_ACTIVITY_EXTRA, FPIntent.resolveActivityInternal(activity.getPackageManager(), activityIntent, false));
		}

		// Only the for-result path counts as showing; the direct path finishes the caller, so
		// onActivityResult never sees that dialog.
		passwordPromptShowing = !directPrompt;
		if (directPrompt) {
			FPIntent.startActivityDirect(activity, intent);
			activity.finish();
		} else {
			FPIntent.startActivityForResultDirectStub(activity, intent, PASSWORD_REQUEST_CODE);
		}

		// The activity is remembered in direct mode too, so a same-class activity is skipped until
		// the next lifecycle update clears the reference.
		passwordPromptActivity = new WeakReference<Activity>(activity);

		Logger.d(TAG, "acquireKey showing password dialog");
	}

	/**
	 * Clears the password prompt state when an activity becomes active.
	 */
	public static void updatePasswordPromptState(boolean active) {
		// active true always clears both fields. active false keeps the reference only while the
		// prompt is still showing: onPause during a for-result prompt keeps it, but after a direct
		// prompt it is dropped.
		passwordPromptShowing = passwordPromptShowing && !active;
		passwordPromptActivity = passwordPromptShowing ? passwordPromptActivity : null;
	}

	public static boolean isSecureWindowEnabled() {
		return secureWindowEnabled;
	}

	/**
	 * Sets or clears FLAG_SECURE according to the last key query, and installs the accessibility
	 * delegate on the window in both cases.
	 */
	public static void applySecureWindowFlag(Window window) {
		if (isSecureWindowEnabled()) {
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		AccessibilityWrappers.installDelegate(window);
	}

	private static File wipeMarkerFile(Context context) {
		return new File(context.getFilesDir(), LockSmithNames.getLocksmithPkgName() + WIPE_SUFFIX);
	}

	/**
	 * The URI is the key start, plus nohb/ when heartbeat is false and cached/ when cached is
	 * true; for example, cached with no heartbeat gives start + nohb/cached/.
	 */
	private static Cursor queryKeyProvider(boolean cached, boolean heartbeat) {
		// Package info is fetched once and cached; if the lookup fails, the three package
		// arguments are sent as null.
		if (packageInfo == null) {
			try {
				packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Uri uri = Uri.parse(LockSmithNames.getKeyUriStart() + (heartbeat ? "" : NO_HB_PATH) + (cached ? CACHED_PATH : ""));
		// Selection arguments, in order: protocol version, package name, version name and version
		// code.
		String[] args = packageInfo != null ?
				new String[] {Long.toString(LockSmithWrapper.PROTOCOL_VERSION), packageInfo.packageName, packageInfo.versionName, Integer.toString(packageInfo.versionCode)} :
				new String[] {Long.toString(LockSmithWrapper.PROTOCOL_VERSION), null, null, null};

		return appContext.getContentResolver().query(uri, args, null, null, null);
	}

	public static void launchMdmClient(Context context, String alert, int resultCode) {
		launchMdmClientAndNotify(context, alert, resultCode, true);
	}

	/**
	 * With launch false, only the alert is shown and the process dies after 2000 ms.
	 */
	public static void launchMdmClientAndNotify(Context context, String alert, int resultCode, boolean launch) {
		if (!launch) {
			if (alert != null) {
				Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
			}
			killProcessAfterDelay(2000);
			return;
		}
		// The market result code opens a store details URI for the client package. Any other code
		// names the client's activity explicitly, using the main-client class when the package
		// equals the fixed string and the start-activity class otherwise, and sets the load-zone
		// extra.
		String mdmClientPackageName = MdmClientPackages.getName();
		Intent intent;

		if (resultCode == RESULT_CODE_MARKET) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + mdmClientPackageName));
		} else {
			intent = new Intent();
			String className = "com.mobileiron".equals(mdmClientPackageName) ?
					MI_CLIENT_MAIN_CLASS : POLARIS_START_ACTIVITY_CLASS;
			intent.setClassName(mdmClientPackageName, className);
			intent.putExtra(LOAD_MI_ZONE_EXTRA, true);
		}
		// A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		intent = addNewTaskFlag(context, intent);
		try {
			// Once mdmLaunched is set, later calls in this process do nothing here, not even the
			// toast.
			if (!mdmLaunched) {
				FPIntent.startActivityDirect(context, intent);
				if (alert != null) {
					Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
				}
				mdmLaunched = true;
				killProcessAfterDelay(2000);
			}
		} catch (ActivityNotFoundException e) {
			//MDM client app is not found. Show the alert...
			if (resultCode != RESULT_CODE_MARKET) {
				// If the client is missing, the market case retries with the http store URL and
				// other codes show a fixed toast; in both cases the process dies after 2000 ms.
				Toast.makeText(context, "Could not find MDM client, please contact administrator.", Toast.LENGTH_LONG).show();
			} else {
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + mdmClientPackageName));
				try {
					//Launch Google Play store (or browser) if it exist otherwise log a message
					FPIntent.startActivityDirect(context, intent);
				} catch (ActivityNotFoundException ane) {
					Logger.d(TAG, "Unable to start browser activity");
				}
			}
			killProcessAfterDelay(2000);
		} catch (SecurityException secEx) {
			// A SecurityException instead sends the prefixed LAUNCH_GREENZONE_ACTION broadcast
			// with the master permission, and schedules no kill.
			context.sendBroadcast(new Intent(LockSmithNames.getPrefix() + LAUNCH_GREENZONE_ACTION), LockSmithNames.getMasterPermission());
		}
	}

	private static Intent addNewTaskFlag(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * Retrieves the key from SAM.
	 * @param activity The activity to finish and redirect to the MDM client if SAM reports an error, or null.
	 * @param cached Set to true to ask for the cached key.
	 * @param heartbeat Set to false to ask SAM not to count this as a heartbeat.
	 * @return the key bytes as retrieved from SAM, or null, if the key isn't available.
	 */
	public static synchronized byte[] fetchKeyBytes(Activity activity, boolean cached, boolean heartbeat) throws InvalidKeyException {
		// Without an app context there is nothing to query, so null is returned.
		if (appContext == null) {
			return null;
		}

		Cursor keyCursor = queryKeyProvider(cached, heartbeat);
		// Row columns: 0 is the Base64 key, 1 an error status and, if present, 2 the secure-window
		// flag. The flag is read before the status check, so it is updated even on error.
		keyCursor.moveToFirst();
		keyCursor.getColumnCount();
		String keyVal = keyCursor.getString(0);
		byte[] rv = null;
		String status = keyCursor.getString(1);
		readSecureWindowFlag(keyCursor);
		keyCursor.close();

		// A non-null status means SAM refused. With an activity, the client opens with the status
		// as its alert, further prompts are suppressed and the activity finishes; the exception is
		// thrown in both cases.
		if (status != null) {
			if (activity != null) {
				launchMdmClient(activity, status, RESULT_CODE_ALERT);
				keyErrorOccurred = true;
				activity.finish();
			}

			// It is now the responsibility of any callers to this to catch this.
			throw new InvalidKeyException(status);
		} else {
			keyErrorOccurred = false;
		}

		if (keyVal != null) {
			// The key column is decoded with NO_WRAP; a null column leaves the result null without
			// an error.
			rv = Base64.decode(keyVal, Base64.NO_WRAP);
		}

		// Hand the key to the native layer.
		if (nativeInitialized && JNIUtils.USE_FUNCTION_PATCHING && !WebViewLibLoader.useFpwLibrary() && rv != null) {
			// Once the hooks are loaded and fpw is not in use, failing to set the native key is
			// fatal.
			if (!JNIUtils.initKey(rv, rv.length)) {
				throw new RuntimeException("Unable to set native key");
			}
		}

		return rv;
	}

	/**
	 * Queries the key provider only to refresh the secure window flag.
	 */
	public static void refreshSecureWindowFlag() {
		// Makes a non-cached query that counts as a heartbeat, like a normal key fetch, but reads
		// only the secure-window column.
		Cursor keyCursor = queryKeyProvider(false, true);
		keyCursor.moveToFirst();
		readSecureWindowFlag(keyCursor);
		keyCursor.close();
	}

	/**
	 * Read the secure window flag from a key cursor.
	 * @param keyCursor The cursor to read the flag from
	 */
	public static void readSecureWindowFlag(Cursor keyCursor) {
		// Column 2 allows insecure windows: "true", in any case, turns FLAG_SECURE off, while
		// null, any other text or a missing third column keeps it on.
		if (keyCursor.getColumnCount() > 2) { // checkstyle: ignore MagicNumberCheck
			secureWindowEnabled = !Boolean.parseBoolean(keyCursor.getString(2)); // checkstyle: ignore MagicNumberCheck
		} else {
			secureWindowEnabled = true;
		}
	}

	/**
	 * Unlike hasValidKey, this skips the secureAppsValid check and passes false to
	 * KeyManager.getKey.
	 */
	public static byte[] getKeyBytesUnchecked() {
		return KeyManager.getKey(false);
	}

	/**
	 * Queries SAM for a translated string.
	 * @param query A string with the name of the string to be looked up from SAM.
	 * @return a translated string from SAM, or null if none were found.
	 */
	public static String getTranslatedString(String query) {
		// The string's name travels as the selection. A null or empty cursor gives null; otherwise
		// column 0 of the first row is returned.
		Cursor result = appContext.getContentResolver().query(LockSmithNames.getTranslationGetStringUri(), new String[0], query, new String[0], "");
		if (result == null) {
			Logger.e("FPTranslation", "Received null cursor");
			return null;
		} else if (result.getCount() == 0) {
			result.close();
			Logger.e("FPTranslation", "Received empty cursor");
			return null;
		}

		result.moveToFirst();
		String text = result.getString(0);
		result.close();
		return text;
	}

	/**
	 * Asks SAM to show a translated toast.
	 */
	public static void showTranslatedToast(String query) {
		// The query itself is the request; the returned cursor, if any, is closed without being
		// read.
		Cursor result = appContext.getContentResolver().query(LockSmithNames.getTranslationShowToastUri(), new String[0], query, new String[0], "");
		if (result != null) {
			result.close();
		}
	}

	/**
	 * Asks a flag URI, with this app's package name as the single projection column.
	 */
	private static boolean queryUriFlag(Uri uri) {
		return queryBooleanColumn(uri, appContext.getPackageName());
	}

	/**
	 * Reads column 0 of the first row as a Boolean, so only "true" in any case gives true; a null
	 * cursor, no rows or a SecurityException give false.
	 */
	private static boolean queryBooleanColumn(Uri uri, String column) {
		boolean result = false;
		try {
			Cursor query = appContext.getContentResolver().query(uri, new String[] {column}, null, null, null);
			if (query != null) {
				if (query.getCount() > 0) {
					if (query.moveToNext()) {
						result = Boolean.parseBoolean(query.getString(0));
					}
				}
				query.close();
			}
		} catch (SecurityException e) {
			Logger.d(TAG, "Unable to communicate with LockSmith");
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isRetireInProgress() {
		return queryUriFlag(LockSmithNames.getRetireInProgressUri());
	}

	public static boolean isLocksmithValid() {
		return queryUriFlag(LockSmithNames.getIsLocksmithValidUri());
	}

	public static boolean isTraceLoggingEnabled() {
		return queryUriFlag(LockSmithNames.getIsTraceLoggingEnabledUri());
	}

	/**
	 * Used to determine if ignore auto lock is allowed by MDM.
	 * @return true if app is allowed to ignore auto lock, false if not.
	 */
	public static boolean isIgnoreAutoLockAllowed() {
		// Only the first call after each config update queries SAM. For example, a cached "false"
		// returns false without a query until ActionReceiver clears the cache.
		if (ignoreAutoLockCache != null) {
			return Boolean.parseBoolean(ignoreAutoLockCache);
		}

		boolean result = queryUriFlag(LockSmithNames.getIgnoreAutoLockAllowedUri());
		ignoreAutoLockCache = Boolean.toString(result);
		return result;
	}

	/**
	 * Passes the package being checked as the projection column instead of this app's package
	 * name.
	 */
	public static boolean isMdmClientPackageVerified(String pkgName) {
		return queryBooleanColumn(LockSmithNames.getVerifyMdmClientPkg(), pkgName);
	}

	/**
	 * Starts pessimistic: every early return below leaves the apps invalid, providers disabled and
	 * starts blocked.
	 */
	public static void validateSecureApps() {
		secureAppsValid = false;
		providersEnabled = false;
		startBlocked = true;

		boolean permissionOwnedByLocksmith;
		try {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo locksmithPkgInfo = pm.getPackageInfo(LockSmithNames.getLocksmithPkgName(), 64);

			// SAM must report exactly one signer; otherwise validation stops without setting a
			// startupError.
			if (locksmithPkgInfo.signatures.length != 1) {
				return;
			}

			Signature[] ourSignatures = pm.getPackageInfo(appContext.getPackageName(), 64).signatures;

			// This app must also have exactly one signer, and SignatureVerifier must accept it; on
			// failure startupError names the app.
			if (ourSignatures.length != 1 || !SignatureVerifier.hasMatchingSignature(appContext, ourSignatures[0])) {
				startupError = "Cannot start \"" + pm.getApplicationLabel(appContext.getApplicationInfo()) + "\" since it is incorrectly signed. Please contact your administrator.";
				return;
			}

			// Checks SAM's own validity flag. On failure startupError comes from SAM's
			// translations, and is null if none came back.
			if (!isLocksmithValid()) {
				startupError = getTranslatedString("locksmith_no_password");
				return;
			}

			// checkSignatures results of zero or above pass.
			boolean matchingSigs = pm.checkSignatures(appContext.getPackageName(), LockSmithNames.getLocksmithPkgName()) >= 0;
			if (!matchingSigs) {
				return;
			}

			// The master permission must be declared by the SAM package; a missing package or
			// permission ends in the NameNotFoundException return.
			PermissionInfo masterPermissionInfo = pm.getPermissionInfo(LockSmithNames.getMasterPermission(), 0);
			permissionOwnedByLocksmith = masterPermissionInfo.packageName.equals(LockSmithNames.getLocksmithPkgName());
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}

		if (!permissionOwnedByLocksmith) {
			return;
		}
		// Only this point marks the apps valid and unblocks starts.
		secureAppsValid = true;
		startBlocked = false;
	}

	/**
	 * Posts Process.killProcess for this pid to the main looper after the given number of
	 * milliseconds.
	 */
	public static void killProcessAfterDelay(long time) {
		postDelayedToMain(new Runnable() {
			@Override
			public void run() {
				Process.killProcess(Process.myPid());
			}
		}, time);
	}

	public static void postDelayedToMain(Runnable runnable, long time) {
		// The handler is created from appContext on first use, so appContext must be set before
		// the first call.
		if (mainHandler == null) {
			mainHandler = new Handler(appContext.getMainLooper());
		}
		mainHandler.postDelayed(runnable, time);
	}

	/**
	 * Inserts one row through SAM's analytics URI; the start time is stored as its decimal string.
	 */
	public static void reportSessionAnalytics(long sessionDurationSecs, long sessionStartTimeStr, int httpTrafficBytes) {
		ContentValues cv = new ContentValues();
		cv.put(PACKAGE_NAME_KEY, appContext.getPackageName());
		cv.put(SESSION_DURATION_KEY, sessionDurationSecs);
		cv.put(SESSION_START_KEY, String.valueOf(sessionStartTimeStr));
		cv.put(TIMEZONE_OFFSET_KEY, timezoneOffsetMinutes());
		cv.put(HTTP_TRAFFIC_KEY, httpTrafficBytes);
		appContext.getContentResolver().insert(LockSmithNames.getAppAnalyticsUri(), cv);
	}

	private static int timezoneOffsetMinutes() {
		// Offset of the default zone at this instant, in minutes and including daylight time. For
		// example, UTC+05:30 gives 19800000 ms / 1000 / 60 = 330, and UTC−08:00 gives −480.
		return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60; // checkstyle: ignore MagicNumberCheck
	}

	/**
	 * Compares the normalised installed version with the version file read raw. The same trimmed
	 * text returns false without writing; no file returns false but writes one; a different text
	 * (stored A, installed B) returns true and rewrites the file.
	 */
	private static boolean checkAppUpdated() {
		try {
			String packageVersion = AppStorage.normalizeVersion(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName);
			String versionFilePath = appContext.getFileStreamPath(VERSION_FILE).getPath();
			byte[] versionFile = JNIUtils.rawRead(versionFilePath);
			boolean rv;
			if (versionFile != null && versionFile.length > 0) {
				rv = true;
				if (packageVersion.equals(new String(versionFile, "UTF-8").trim())) {
					return false;
				}
			} else {
				rv = false;
			}

			// mark the version file
			if (!JNIUtils.rawWrite(versionFilePath, (packageVersion + "\n").getBytes("UTF-8"))) {
				Logger.d(TAG, "Error writing version file!");
			}

			String versionVFSPath = appContext.getFileStreamPath(VERSION_VFS_FILE).getPath();
			// The mode marker records none, vfs-0 or fnpatch-0 from the JNIUtils flags, with VFS
			// taking precedence.
			String vfsVersion = "none\n";
			if (JNIUtils.USE_VFS) {
				vfsVersion = "vfs-0\n";
			} else if (JNIUtils.USE_FUNCTION_PATCHING) {
				vfsVersion = "fnpatch-0\n";
			}
			if (!JNIUtils.rawWrite(versionVFSPath, vfsVersion.getBytes("UTF-8"))) {
				Logger.d(TAG, "Error writing vfs version file!");
			}
			return rv;
		} catch (IOException e) {
			// An I/O or package lookup failure counts as not updated.
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the status message of a refused key query, or null when the query raised no status.
	 */
	private static String runEncryptionTestMessage() {
		try {
			fetchKeyBytes(null, false, false);
		} catch (InvalidKeyException e) {
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Returns true, which makes selfClearOnFailedTest clear the data, in three cases: the internal
	 * enctest file reads raw, the external marker reads raw while the wrapped view reports it
	 * missing, or opening fails with a not-found or access error. Otherwise it creates the
	 * external marker and returns false.
	 */
	private static boolean runEncryptionTest() {
		try {
			String enctestPath = appContext.getFileStreamPath(ENC_TEST_FILE).getPath();
			byte[] enctestRead = JNIUtils.rawRead(enctestPath);
			if (enctestRead != null) {
				return true;
			}

			FileRef externalStorage = AppStorage.externalFile(appContext, ENC_TEST_FILE_NAME);

			enctestRead = JNIUtils.rawRead(externalStorage.getExternalPath());
			if (enctestRead != null) {
				return !externalStorage.exists();
			}

			new SecureFileWriter(externalStorage).close();
			return false;
		} catch (FileNotFoundException e) {
			return true;
		} catch (FileAccessHelper.AccessException e) {
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Any other I/O error is fatal.
			throw new RuntimeException(e);
		}
	}

	public static void selfClearOnFailedTest() {
		// keyCheckLock serialises callers; the first caller in the process runs the test, and
		// later ones return at once.
		synchronized (keyCheckLock) {
			if (selfClearDone) {
				return;
			}

			selfClearDone = true;

			// After a clear, the test runs again and its result is ignored.
			if (runEncryptionTest()) {
				clearAppData();
				runEncryptionTest();
			}
		}
	}

	public static synchronized void clearAppData() {
		Logger.d(TAG, "Self-clearing data");
		// Targets Environment.getDataDirectory()/data/<package> rather than
		// ApplicationInfo.dataDir; a failure is only logged.
		File dataDir = new File(new File(Environment.getDataDirectory(), "data"), appContext.getPackageName());
		if (!JNIUtils.clearData(dataDir.getPath())) {
			Logger.d(TAG, "Couldn't clear data directory!");
		}
	}

	public static void setAppInitialized(boolean value) {
		appInitialized = value;
	}

	public static boolean isAppInitialized() {
		return appInitialized;
	}

	/**
	 * Defers a runnable until the delayed onCreates are run.
	 * @param task the code to run later
	 */
	public static void deferUntilCreated(Runnable task) {
		// Runnables run in runDelayedOnCreates after all deferred providers, in the order they
		// were added.
		pendingRunnables.add(task);
	}

	/**
	 * This just invokes the user-level application's onCreate.
	 */
	public static void invokeApplicationOnCreate() {
		// Calls onCreate on appContext only when it is an Application and the app is not
		// initialised yet; exceptions are logged, not thrown.
		if (appContext != null && !appInitialized) {
			if (appContext instanceof Application) {
				try {
					((Application) appContext).onCreate();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	public static synchronized void runDelayedOnCreates() {
		Logger.d(TAG, "runDelayedOnCreates called : " + pendingProviders);
		// The list is copied and cleared before running, so providers deferred during this pass go
		// into the emptied list and wait for the next call.
		List<ContentProvider> providers = new ArrayList<>(pendingProviders);
		pendingProviders.clear();

		// While this is set, the provider onCreate overrides skip their key check.
		runningDelayedOnCreates = true;
		for (ContentProvider cp : providers) {
			ComponentName componentName = new ComponentName(appContext, cp.getClass().getName());
			try {
				// Each provider gets its info from the package manager by class name; if the
				// lookup fails it is logged, and onCreate still runs on a provider that was not
				// attached here.
				cp.attachInfo(appContext, appContext.getPackageManager().getProviderInfo(componentName, 0));
			} catch (PackageManager.NameNotFoundException e) {
				Logger.e(TAG, "Could not resolve content provider info.");
			}
			cp.onCreate();
		}

		// run the deferred creates
		List<Runnable> deferred = new ArrayList<>(pendingRunnables);
		pendingRunnables.clear();
		for (Runnable runnable : deferred) {
			runnable.run();
		}

		runningDelayedOnCreates = false;
	}

	/**
	 * Callers avoid duplicates through their own deferred flags; this list does not check.
	 */
	public static synchronized void deferProviderCreate(ContentProvider cp) {
		pendingProviders.add(cp);
	}

	public static synchronized boolean isProviderPending(ContentProvider cp) {
		return pendingProviders.contains(cp);
	}

	public static String getAppPackageName() {
		return appContext.getPackageName();
	}

	/**
	 * Toggles the TextClassifier behavior depending on the MDM policy.
	 * @param textClassificationManager the system service responsible for selection suggestions.
	 * @param allowAccess the access state from the MDM.
	 */
	private static void applyTextClassifierPolicy(TextClassificationManager textClassificationManager, boolean allowAccess) {
		// When allowed, only a NO_OP classifier is replaced with null, which restores the platform
		// default, and a classifier the app set itself is left alone; when denied, NO_OP is set.
		if (allowAccess) {
			// reset to the platform default.
			if (textClassificationManager.getTextClassifier() == TextClassifier.NO_OP) {
				textClassificationManager.setTextClassifier(null);
			}
		} else {
			textClassificationManager.setTextClassifier(TextClassifier.NO_OP);
		}
	}

	/**
	 * Checks whether an enabled input method is neither a system app nor whitelisted.
	 */
	public static boolean hasUntrustedInputMethod(Context context) {
		// Returns true at the first enabled input method that is neither a system app nor
		// whitelisted. For example, a system keyboard plus a whitelisted third-party keyboard
		// gives false; a missing InputMethodManager also gives false.
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		HashSet<String> keyboardWhitelist = AppConfig.getCustomKeyboardWhitelist();

		if (inputMethodManager != null) {
			List<InputMethodInfo> inputMethodInfos = inputMethodManager.getEnabledInputMethodList();

			for (InputMethodInfo info : inputMethodInfos) {
				ApplicationInfo applicationInfo = info.getServiceInfo().applicationInfo;

				if (!isSystemApp(applicationInfo) && !keyboardWhitelist.contains(applicationInfo.packageName)) { // checkstyle: ignore DeMorgan
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSystemApp(ApplicationInfo ai) {
		// A system app has FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, so an updated preinstalled
		// keyboard still counts as a system app.
		return (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
	}

	/**
	 * A missing SAM activity is only logged; the FPActivity caller still finishes.
	 */
	public static void showKeyboardBlockedDialog(final Activity activity) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(LockSmithNames.getLocksmithPkgName(), "com.valmelix.locksmith.BlockKeyboardActivity"));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ane) {
			Logger.e(TAG, "showKeyboardBlockedDialog(): Activity in SAM not found, cannot show dialog!");
		}
	}

	@Deprecated
	public static void requestAppConfig(Context context) {
		// A request is sent only when a config is applied and no callback is pending; after
		// ActionReceiver handles the applied acknowledgement, configApplied is false and nothing
		// is sent until it is set again.
		if (AppConfig.getConfigApplied() && !AppConfig.getCallbackPending()) {
			Logger.i(TAG, "requestAppConfig");
			final Intent requestConfigIntent = new Intent(LockSmithNames.getPrefix() + REQUEST_CONFIG_ACTION);
			requestConfigIntent.putExtra(PACKAGE_NAME_KEY, context.getPackageName());
			requestConfigIntent.setPackage(LockSmithNames.getLocksmithPkgName());
			context.startService(requestConfigIntent);
			// set callback pending only after sending request
			AppConfig.setCallbackPending(true);
		}
	}

	/**
	 * Shows the "not available" alert when Secure Apps is missing or invalid.
	 * @return false if the activity must not start.
	 */
	public static boolean ensureSecureAppsAvailable(Activity activity) {
		// Blocks only when validation failed and starts are blocked. The alert is startupError or
		// a default text, and launchMdmClient may go on to kill the process.
		if (!secureAppsValid && startBlocked) {
			String error = startupError;
			launchMdmClient(activity,
					error == null ? "Could not find \"Secure Apps Manager\". Please install or contact your administrator." : error,
					RESULT_CODE_ALERT);
			return false;
		}
		return true;
	}

	/**
	 * FPActivity uses these two methods to replay a deferred persistable onCreate and onPostCreate
	 * with both bundles.
	 */
	public static void invokeActivityOnCreate(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
		activity.onCreate(savedInstanceState, persistentState);
	}

	public static void invokeActivityOnPostCreate(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
		activity.onPostCreate(savedInstanceState, persistentState);
	}

	public static class PackageChangeReceiver extends BroadcastReceiver {

		public PackageChangeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles added, removed and data-cleared package broadcasts. The package name is the
			// scheme-specific part of the package: URI, and a missing name ends the handling.
			if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction()) || "android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				String packageName = null;
				Uri uri = intent.getData();

				if (uri != null) {
					packageName = uri.getSchemeSpecificPart();
				}

				if (packageName == null) {
					return;
				}

				// Any of these events for SAM's own package kills this process at once.
				if (LockSmithNames.getLocksmithPkgName().equals(packageName)) {
					// SAM was removed or its data cleared: kill the current process
					System.out.println("Secure Apps package removed (or data is cleared from Settings), killing self");
					Process.killProcess(Process.myPid());
				} else if (!Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())) {
					if (JNIUtils.USE_VFS) {
						// A package whose ForgeUtils original name differs from its own name is
						// added to or removed from the native package list, and the jails are
						// reloaded; every package reaching this point under VFS also drops its
						// FPIntent cache entry.
						if (!ForgeUtils.originalPackageName(packageName).equals(packageName)) {
							if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
								JNIUtils.addPackage(packageName);
							} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
								JNIUtils.removePackage(packageName);
							}
							JailSpecs.reload();
						}

						FPIntent.removePackageFromCache(packageName);
					}
				}
			}
		}
	}

	/**
	 * AppInterface activities take the plain call; all others go through resolution and the direct
	 * stub.
	 */
	public static void startActivityForResultWithOptionsHooked(Activity activity, Intent intent, int requestCode, Bundle options) {
		if (activity instanceof AppInterface) {
			activity.startActivityForResult(intent, requestCode, options);
		} else {
			LockSmithWrapper.startActivityForResultResolvedWithOptions(activity, intent, requestCode, options);
		}
	}

	public static void startActivityForResultResolvedWithOptions(Activity activity, Intent intent, int requestCode, Bundle options) {
		// Resolves with the package manager from getActivityPackageManager; if nothing matches,
		// ActivityNotFoundException is thrown.
		Intent resolved = FPIntent.resolveActivityInternal(getActivityPackageManager(activity), intent);
		if (resolved == null) {
			throw new ActivityNotFoundException("No activity found to handle intent " + intent);
		}
		FPIntent.startActivityForResultDirectStub(activity, resolved, requestCode, options);
	}

	public static void startActivityForResultHooked(Activity activity, Intent intent, int requestCode) {
		if (activity instanceof AppInterface) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			startActivityForResultResolved(activity, intent, requestCode);
		}
	}

	public static void startActivityForResultResolved(Activity activity, Intent intent, int requestCode) {
		Intent resolved = FPIntent.resolveActivityInternal(getActivityPackageManager(activity), intent);
		if (resolved == null) {
			throw new ActivityNotFoundException("No activity found to handle intent " + intent);
		}
		FPIntent.startActivityForResultDirectStub(activity, resolved, requestCode);
	}

	public static boolean startActivityIfNeededResolved(Activity activity, Intent intent, int requestCode) {
		Intent resolved = FPIntent.resolveActivityInternal(activity.getPackageManager(), intent);
		// Unlike the other resolved starts, an unresolvable intent returns false instead of
		// throwing.
		return resolved != null ? activity.startActivityIfNeeded(FPIntent.makeParcelable(resolved), requestCode) : false;
	}

	public static boolean startActivityIfNeededResolvedWithOptions(Activity activity, Intent intent, int requestCode, Bundle options) {
		Intent resolved = FPIntent.resolveActivityInternal(activity.getPackageManager(), intent);
		return resolved != null ? activity.startActivityIfNeeded(FPIntent.makeParcelable(resolved), requestCode, options) : false;
	}

	public static void startIntentSenderForResultWithOptionsHooked(Activity activity, IntentSender intent, int requestCode,
	                                                               Intent fillInIntent, int flagsMask,
	                                                               int flagsValue, int extraFlags, Bundle options) {
		// The checked SendIntentException leaves this method through sneakyThrow, because the
		// method declares no exceptions.
		try {
			if (activity instanceof AppInterface) {
				activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
						flagsValue, extraFlags, options);
			} else {
				startIntentSenderForResultResolvedWithOptions(activity, intent, requestCode, fillInIntent, flagsMask,
						flagsValue, extraFlags, options);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void startIntentSenderForResultResolvedWithOptions(Activity activity, IntentSender intent, int requestCode,
	                                                                 Intent fillInIntent, int flagsMask,
	                                                                 int flagsValue, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException {
		// Only a non-null fill-in intent is resolved before the send.
		if (fillInIntent != null) {
			fillInIntent = FPIntent.resolveActivityInternal(getActivityPackageManager(activity), fillInIntent);
		}
		startIntentSenderForResultWithOptionsCompat(activity, intent, requestCode, FPIntent.makeParcelable(fillInIntent),
				flagsMask, flagsValue, extraFlags, options);
	}

	public static void startIntentSenderForResultWithOptionsCompat(Activity activity, IntentSender intent, int requestCode,
	                                                               Intent fillInIntent, int flagsMask,
	                                                               int flagsValue, int extraFlags, Bundle options) {
		try {
			// IntentLauncher activities use their super method; all others use the normal one.
			if (activity instanceof IntentLauncher) {
				((IntentLauncher) activity).superStartIntentSenderForResult(intent, requestCode,
						fillInIntent, flagsMask, flagsValue, extraFlags, options);
			} else {
				activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValue,
						extraFlags, options);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void startIntentSenderForResultCompat(Activity activity, IntentSender intent, int requestCode,
	                                                    Intent fillInIntent, int flagsMask,
	                                                    int flagsValue, int extraFlags) {
		try {
			if (activity instanceof IntentLauncher) {
				((IntentLauncher) activity).superStartIntentSenderForResult(intent, requestCode,
						fillInIntent, flagsMask, flagsValue, extraFlags);
			} else {
				activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValue,
						extraFlags);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void startIntentSenderForResultHooked(Activity activity, IntentSender intent, int requestCode,
	                                                    Intent fillInIntent, int flagsMask,
	                                                    int flagsValue, int extraFlags) {
		try {
			if (activity instanceof AppInterface) {
				activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask,
						flagsValue, extraFlags);
			} else {
				startIntentSenderForResultResolved(activity, intent, requestCode, fillInIntent, flagsMask,
						flagsValue, extraFlags);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static void startIntentSenderForResultResolved(Activity activity, IntentSender intent, int requestCode,
	                                                      Intent fillInIntent, int flagsMask,
	                                                      int flagsValue, int extraFlags)
			throws IntentSender.SendIntentException {
		if (fillInIntent != null) {
			fillInIntent = FPIntent.resolveActivityInternal(getActivityPackageManager(activity), fillInIntent);
		}
		startIntentSenderForResultCompat(activity, intent, requestCode, FPIntent.makeParcelable(fillInIntent),
				flagsMask, flagsValue, extraFlags);
	}

	public static void startIntentSenderFromChildResolved(Activity activity, Activity child, IntentSender intent, int requestCode,
	                                                      Intent fillInIntent, int flagsMask, int flagsValue, int extraFlags)
			throws IntentSender.SendIntentException {
		// The fill-in intent is resolved with the activity's own package manager.
		activity.startIntentSenderFromChild(child, intent, requestCode,
				FPIntent.makeParcelable(fillInIntent != null ? FPIntent.resolveActivityInternal(activity.getPackageManager(), fillInIntent) : null),
				flagsMask, flagsValue, extraFlags);
	}

	public static void startIntentSenderFromChildResolvedWithOptions(Activity activity, Activity child, IntentSender intent, int requestCode,
	                                                                 Intent fillInIntent, int flagsMask, int flagsValue, int extraFlags,
	                                                                 Bundle options)
			throws IntentSender.SendIntentException {
		activity.startIntentSenderFromChild(child, intent, requestCode,
				FPIntent.makeParcelable(fillInIntent != null ? FPIntent.resolveActivityInternal(activity.getPackageManager(), fillInIntent) : null),
				flagsMask, flagsValue, extraFlags, options);
	}

	public static void startActivityFromChildResolved(Activity activity, Activity child, Intent intent, int requestCode) {
		PackageManager pm = activity.getPackageManager();
		Intent resolved = FPIntent.resolveActivityInternal(pm, intent);
		if (resolved == null) {
			Logger.e(TAG, "");
			throw new ActivityNotFoundException("No activity found to handle intent " + intent);
		}
		activity.startActivityFromChild(child, FPIntent.makeParcelable(resolved), requestCode);
	}

	public static void startActivityFromChildResolvedWithOptions(Activity activity, Activity child, Intent intent,
	                                                             int requestCode, Bundle options) {
		PackageManager pm = activity.getPackageManager();
		Intent resolved = FPIntent.resolveActivityInternal(pm, intent);
		if (resolved == null) {
			throw new ActivityNotFoundException("No activity found to handle intent " + intent);
		}
		activity.startActivityFromChild(child, FPIntent.makeParcelable(resolved), requestCode, options);
	}

	/**
	 * Drops the broadcast when there is no valid key; otherwise the application's onCreate runs
	 * first, when needed, before the call below.
	 */
	public static class ReplacementReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key ReplacementReceiver.onReceive()");
				return;
			}
			LockSmithWrapper.invokeApplicationOnCreate();
			onReceive(context, intent);
		}
	}

	/**
	 * Key guard for a HostApduService. If the SAM setup is invalid, onCreate returns silently; if
	 * the key is missing, the prefixed login request is broadcast and the service stops itself.
	 */
	public abstract static class AbstractFPHostApduService extends HostApduService {
		@Override
		public void onCreate() {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPHostApduService.onCreate()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			// With a key, the self-clear test, the logger and the application's onCreate run
			// before the call below.
			LockSmithWrapper.selfClearOnFailedTest();
			Logger.init(true, LockSmithWrapper.appContext);
			LockSmithWrapper.invokeApplicationOnCreate();
			onCreate();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPHostApduService.onStart()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			onStart(intent, startId);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPHostApduService.onStartCommand()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				// Without a key, START_STICKY is still returned after stopSelf.
				return START_STICKY;
			}
			return onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * Adds the same key guard to job callbacks; a missing key makes onStartJob and onStopJob
	 * return false.
	 */
	public abstract static class AbstractFPJobService extends JobService {
		/**
		 * Simple class name read when the instance is built; it is used only in log lines.
		 */
		private final String className = getClass().getSimpleName();

		@Override
		public void onCreate() {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, className + ".onCreate(): checkKey() failed");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			LockSmithWrapper.selfClearOnFailedTest();
			Logger.init(true, LockSmithWrapper.appContext);
			LockSmithWrapper.invokeApplicationOnCreate();
			onCreate();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, className + ".onStart(): checkKey() failed");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			onStart(intent, startId);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, className + ".onStartCommand(): checkKey() failed");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return START_STICKY;
			}
			return onStartCommand(intent, flags, startId);
		}

		@Override
		public boolean onStartJob(JobParameters parameters) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPJobService.onStartJob(): " + getClass().getSimpleName());
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				// false from onStartJob reports no work in progress; false from onStopJob asks for
				// no reschedule.
				return false;
			}
			return onStartJob(parameters);
		}

		@Override
		public boolean onStopJob(JobParameters parameters) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPJobService.onStopJob(): " + getClass().getSimpleName());
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return false;
			}
			return onStopJob(parameters);
		}
	}

	/**
	 * Same guard sequence as AbstractFPHostApduService, applied to a ConnectionService.
	 */
	public abstract static class AbstractFPConnectionService extends ConnectionService {
		@Override
		public void onCreate() {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPConnectionService.onCreate()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			LockSmithWrapper.selfClearOnFailedTest();
			Logger.init(true, LockSmithWrapper.appContext);
			LockSmithWrapper.invokeApplicationOnCreate();
			onCreate();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPConnectionService.onStart()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			onStart(intent, startId);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPConnectionService.onStartCommand()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return START_STICKY;
			}
			return onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * Same guard sequence as AbstractFPHostApduService, applied to an AccessibilityService.
	 */
	public abstract static class AbstractFPAccessibilityService extends AccessibilityService {
		@Override
		public void onCreate() {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPAccessibilityService.onCreate()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			LockSmithWrapper.selfClearOnFailedTest();
			Logger.init(true, LockSmithWrapper.appContext);
			LockSmithWrapper.invokeApplicationOnCreate();
			onCreate();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPAccessibilityService.onStart()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			onStart(intent, startId);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPAccessibilityService.onStartCommand()");
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return START_STICKY;
			}
			return onStartCommand(intent, flags, startId);
		}
	}

	public abstract static class AbstractFPService extends Service {
		/**
		 * Created on the first authenticator bind of this service instance, from that first
		 * intent, and returned for every later authenticator bind.
		 */
		private AccountAuthenticatorHelper.ProxyBinder authenticatorBinder;

		@Override
		public void onCreate() {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPService.onCreate(): " + getClass().getSimpleName());
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			LockSmithWrapper.selfClearOnFailedTest();
			Logger.init(true, LockSmithWrapper.appContext);
			LockSmithWrapper.invokeApplicationOnCreate();
			onCreate();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPService.onStart(): " + getClass().getSimpleName());
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return;
			}
			onStart(intent, startId);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPService.onStartCommand(): " + getClass().getSimpleName());
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				stopSelf();
				return START_STICKY;
			}
			return onStartCommand(intent, flags, startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			boolean authenticator;
			// Authenticator binds are recognised by their action; the proxy is created before the
			// key check so it can be returned even without a key.
			if (intent != null && "android.accounts.AccountAuthenticator".equals(intent.getAction())) {
				authenticator = true;
				if (authenticatorBinder == null) {
					authenticatorBinder = new AccountAuthenticatorHelper.ProxyBinder(this, intent);
				}
			} else {
				authenticator = false;
			}
			// Without a key, login is requested. An authenticator bind gets the proxy and the
			// service keeps running; any other bind stops the service and falls through to the
			// placeholder returns below.
			if (!LockSmithWrapper.hasValidKey()) {
				Logger.d(TAG, "No key AbstractFPService.onBind(): " + getClass().getSimpleName());
				sendBroadcast(new Intent(LockSmithNames.getPrefix() + REQUEST_LOGIN_ACTION));
				if (authenticator) {
					return authenticatorBinder;
				}
				stopSelf();
			} else if (LockSmithWrapper.secureAppsValid) {
				// With a key, the binder from the call below becomes the proxy's delegate when it
				// is a Binder; a non-Binder result is logged and the proxy is still returned.
				IBinder binder = onBind(intent);
				if (authenticator) {
					if (binder instanceof Binder) {
						authenticatorBinder.setDelegate((Binder) binder);
					} else if (binder != null) {
						Logger.d(TAG, "onBind returned non-Binder!");
					}
					return authenticatorBinder;
				}
				return binder;
			}
			if (authenticator) {
				return authenticatorBinder;
			}
			// A sync-adapter bind without a key gets a placeholder adapter's binder and the
			// process dies after 3000 ms; any other bind gets null and the process dies after 1000
			// ms.
			if (intent != null && "android.content.SyncAdapter".equals(intent.getAction())) {
				Logger.w(TAG, "SyncService: onBind called without key, returning dummy binder");
				LockSmithWrapper.killProcessAfterDelay(3000);
				return new FPThreadedSyncAdapter(this).getSyncAdapterBinder();
			}
			Logger.w(TAG, "onBind called without key, returning null binder");
			LockSmithWrapper.killProcessAfterDelay(1000);
			return null;
		}
	}

	/**
	 * Placeholder adapter: any sync or cancellation schedules a process kill after 1000 ms instead
	 * of syncing. The constructor passes autoInitialize as true.
	 */
	public static class FPThreadedSyncAdapter extends AbstractThreadedSyncAdapter {
		public FPThreadedSyncAdapter(Context context) {
			super(context, true);
		}

		@Override
		public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
		                          SyncResult syncResult) {
			Logger.w(TAG, "FPThreadedSyncAdapter: onPerformSync called, stopping process after 1 sec");
			LockSmithWrapper.killProcessAfterDelay(1000);
		}

		@Override
		public void onSyncCanceled() {
			Logger.w(TAG, "FPThreadedSyncAdapter: onSyncCanceled called, stopping process after 1 sec");
			LockSmithWrapper.killProcessAfterDelay(1000);
		}

		@Override
		public void onSyncCanceled(Thread thread) {
			// The per-thread cancellation is routed to the plain cancellation.
			onSyncCanceled();
		}
	}

	/**
	 * Initialises with the target app's context before either lifecycle call, runs the self-clear
	 * test when the setup is valid, and calls onAppTerminated on every destroy.
	 */
	public static class WrappedInstrumentation extends Instrumentation {
		@Override
		public void onStart() {
			initLockSmith(getTargetContext());
			if (secureAppsValid) {
				selfClearOnFailedTest();
				onStart();
			}
		}

		@Override
		public void onCreate(Bundle arguments) {
			initLockSmith(getTargetContext());
			if (secureAppsValid) {
				selfClearOnFailedTest();
				onCreate(arguments);
			}
		}

		@Override
		public void onDestroy() {
			try {
				if (secureAppsValid) {
					onDestroy();
				}
			} finally {
				onAppTerminated();
			}
		}

	}

	public static class FPApplication extends Application {
		@Override
		public void onCreate() {
			// Without a valid SAM setup, onCreate does nothing, not even super.onCreate.
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			// If the key was present at attach time, deferred providers and runnables run first;
			// otherwise only super.onCreate runs.
			if (LockSmithWrapper.appInitialized) {
				LockSmithWrapper.runDelayedOnCreates();
				onCreate();
			} else {
				super.onCreate();
			}
		}

		@Override
		public void attachBaseContext(Context context) {
			// The wrapper is built once per process from the first context, and is reused if
			// attachBaseContext runs again.
			if (LockSmithWrapper.appContextWrapper == null) {
				LockSmithWrapper.appContextWrapper = new BaseContextWrapper(context);
			}
			super.attachBaseContext(LockSmithWrapper.appContextWrapper);
			// MultiDex is installed with the wrapper, once per process, before any key work; the
			// rest of this block runs only on that first pass.
			if (!LockSmithWrapper.multiDexInstalled) {
				MultiDex.install(LockSmithWrapper.appContextWrapper);
				LockSmithWrapper.multiDexInstalled = true;
				// If nothing has set appContext yet, this application becomes appContext and
				// initLockSmith runs with it.
				if (LockSmithWrapper.appContext == null) {
					LockSmithWrapper.appContext = this;
					LockSmithWrapper.initLockSmith(this);
				}
				if (LockSmithWrapper.secureAppsValid) {
					// With a valid setup and a key, these run in order: self-clear test, logger,
					// request executor, config load and config request; appInitialized is set
					// last.
					LockSmithWrapper.hasKey = KeyManager.getKey(true) != null;
					Logger.d(TAG, "attachBaseContext init called, has key: " + LockSmithWrapper.hasKey);
					if (LockSmithWrapper.hasKey) {
						Logger.d(TAG, "We have a key!");
						LockSmithWrapper.selfClearOnFailedTest();
						Logger.init(true, LockSmithWrapper.appContext);
						RequestExecutor.start();
						AppConfig.loadConfig();
						LockSmithWrapper.requestAppConfig(this);
						LockSmithWrapper.setAppInitialized(true);
					}
				}
			}
			// The call below runs only after initialisation, which requires a key to have been
			// found.
			if (LockSmithWrapper.appInitialized) {
				attachBaseContext(context);
			}
		}

		@Override
		public void onTerminate() {
			// onAppTerminated runs even if the call before it throws.
			try {
				onTerminate();
			} finally {
				LockSmithWrapper.onAppTerminated();
			}
		}

		@Override
		public void onConfigurationChanged(Configuration configuration) {
			super.onConfigurationChanged(configuration);
			// Before initialisation, configuration changes reach only the platform handler.
			if (!LockSmithWrapper.appInitialized) {
				Logger.e(TAG, "App not initialized yet. So suppressing onConfigurationChanged");
				return;
			}
			onConfigurationChanged(configuration);
		}

		@Override
		public Context getBaseContext() {
			// Reads through the shared wrapper, so attachBaseContext must have run first.
			return LockSmithWrapper.appContextWrapper.getBaseContext();
		}
	}

	/**
	 * Releases per-context state under the class lock: logs are flushed, receivers unregistered,
	 * the cipher cleaned up and appContext set to null. contextReleased lets the next
	 * initLockSmith re-register with a new context, and a second call with appContext already null
	 * does nothing.
	 */
	public static void onAppTerminated() {
		synchronized (LockSmithWrapper.class) {
			if (appContext != null) {
				Logger.flushLogs();
				unregisterReceivers(appContext);
				CryptoProvider.cleanCipher();
				appContext = null;
				contextReleased = true;
			}
		}
	}

	/**
	 * @return true if secure apps are valid and a key is available, false if not.
	 */
	public static boolean hasValidKey() {
		// KeyManager.getKey(true) is asked only after validation has passed.
		if (!secureAppsValid)
			return false;
		return KeyManager.getKey(true) != null;
	}

	/**
	 * Document-provider counterpart of AbstractRepProvider: creation waits for a key, and every
	 * document call returns null, false or nothing while providersEnabled is false.
	 */
	public abstract static class AbstractDocProvider extends DocumentsProvider {
		/**
		 * Set once this provider is queued, so onCreate and attachInfo together queue it at most
		 * once.
		 */
		private boolean docInitDeferred;

		@Override
		public boolean onCreate() {
			// During runDelayedOnCreates the key check is skipped.
			if (runningDelayedOnCreates) {
				return onCreate();
			}

			// initLockSmith runs here when appContext is null, for example after onAppTerminated
			// has released it.
			if (appContext == null) {
				initLockSmith(getContext());
			}

			boolean running = false;
			// The instance lock makes the key check and the deferral flag atomic with the
			// identical block in attachInfo.
			synchronized (AbstractDocProvider.this) {
				if (secureAppsValid && KeyManager.getKey(true) != null) {
					running = true;
					selfClearOnFailedTest();
					Logger.init(true, appContext);
				} else {
					Logger.d(TAG, "No key for AbstractDocProvider.onCreate(), delaying");
					// add the delayed call only once, so the provider isn't initialized twice
					if (!docInitDeferred) {
						Logger.d(TAG, "No key for AbstractDocProvider.onCreate(), actually adding to list");
						deferProviderCreate(this);
						docInitDeferred = true;
					}
					// false is returned while creation is deferred.
					return false;
				}
			}
			if (running) {
				return onCreate();
			}
			return false;
		}

		@Override
		public void attachInfo(Context context, ProviderInfo info) {
			if (appContext == null) {
				initLockSmith(context);
			}

			boolean runNow = false;

			synchronized (AbstractDocProvider.this) {
				if (secureAppsValid && KeyManager.getKey(true) != null) {
					runNow = true;
				} else {
					Logger.d(TAG, "No key for AbstractDocProvider.attachInfo(), delaying");
					if (!docInitDeferred) {
						Logger.d(TAG, "No key for AbstractDocProvider.attachInfo(), actually adding to list");
						deferProviderCreate(this);
						docInitDeferred = true;
					}
				}
			}

			// The read and write permissions are replaced from PermissionResolver on both paths,
			// before the info is used.
			info.readPermission = PermissionResolver.readPermission(this);
			info.writePermission = PermissionResolver.writePermission(this);

			// With a key, the mapped info goes to the call below; without one, the platform attach
			// gets the original info, and runDelayedOnCreates attaches the provider again later.
			if (runNow) {
				attachInfo(context, (ProviderInfo) ProviderInfoMapper.mapInfo((PackageItemInfo) info));
			} else {
				super.attachInfo(context, info);
			}
		}

		@Override
		public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
			// Every document operation follows this pattern: the call runs only while
			// providersEnabled is true, and otherwise the result is null, false or nothing.
			if (providersEnabled) {
				return queryChildDocuments(parentDocumentId, projection, sortOrder);
			}
			return null;
		}

		@Override
		public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
			if (providersEnabled) {
				return queryDocument(documentId, projection);
			}
			return null;
		}

		@Override
		public Cursor queryRoots(String[] projection) throws FileNotFoundException {
			if (providersEnabled) {
				return queryRoots(projection);
			}
			return null;
		}

		@Override
		public Cursor queryRecentDocuments(String rootId, String[] projection) throws FileNotFoundException {
			if (providersEnabled) {
				return queryRecentDocuments(rootId, projection);
			}
			return null;
		}

		@Override
		public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
			if (providersEnabled) {
				return renameDocument(documentId, displayName);
			}
			return null;
		}

		@Override
		public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws
		FileNotFoundException {
			if (providersEnabled) {
				return openDocument(documentId, mode, signal);
			}
			return null;
		}

		@Override
		public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal) throws FileNotFoundException {
			if (providersEnabled) {
				return openDocumentThumbnail(documentId, sizeHint, signal);
			}
			return null;
		}

		@Override
		public Uri canonicalize(Uri uri) {
			if (providersEnabled) {
				return canonicalize(uri);
			}
			return null;
		}

		@Override
		public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
			if (providersEnabled) {
				return createDocument(parentDocumentId, mimeType, displayName);
			}
			return null;
		}

		@Override
		public void deleteDocument(String documentId) throws FileNotFoundException {
			if (providersEnabled) {
				deleteDocument(documentId);
			}
		}

		@Override
		public String getDocumentType(String documentId) throws FileNotFoundException {
			if (providersEnabled) {
				return getDocumentType(documentId);
			}
			return null;
		}

		@Override
		public boolean isChildDocument(String parentDocumentId, String documentId) {
			if (providersEnabled) {
				return isChildDocument(parentDocumentId, documentId);
			}
			return false;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (providersEnabled) {
				return call(method, arg, extras);
			}
			return null;
		}
	}

	/**
	 * Activity base that holds back create, start, resume and new intents until a key exists, then
	 * replays them in order from onStart, onResume, onNewIntent or onRestart.
	 */
	public static class FPActivity extends Activity {
		/**
		 * Intent received while there was no key; onResume replays it once.
		 */
		private Intent pendingNewIntent;
		/**
		 * Set when onResume ran without a key; while it is set, post-resume, stop, pause and state
		 * saving call only the platform methods.
		 */
		private boolean resumeDeferred;
		/**
		 * createDeferred and startDeferred record a skipped create and a skipped start; the first
		 * keyed onStart, onResume, onNewIntent or onRestart replays them.
		 */
		private boolean createDeferred;
		private boolean startDeferred;
		/**
		 * Set when state was saved while resume was deferred; the next keyed onCreate then passes
		 * null instead of that bundle.
		 */
		private boolean stateSavedWithoutKey;
		/**
		 * Selects which create pair a replay uses.
		 */
		private boolean persistableCreate;
		private Bundle deferredState;
		private Object deferredPersistentState;
		/**
		 * Set by onPostCreate for a class different from lastActivityClass; onResume then runs the
		 * keyboard check.
		 */
		private boolean newActivityShown;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// ActivityTracker brackets the whole call, early exits included.
			ActivityTracker.activityOnCreateStarted(this);
			try {
				newActivityShown = false;
				// A blocked start still calls super.onCreate, which the platform requires before
				// finish.
				if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
					super.onCreate(null);
					super.finish();
					return;
				}
				// checkKey and endKeyCheck come in pairs; endKeyCheck runs in finally even if the
				// create throws.
				if (KeyManager.checkKey(this, true)) {
					try {
						createDeferred = false;
						LockSmithWrapper.invokeApplicationOnCreate();
						onCreate(stateSavedWithoutKey ? null : savedInstanceState);
						// The secure flag is applied only when the tracker reports that this
						// create came from the activity itself.
						if (ActivityTracker.isOnCreateCallFromActivity(this)) {
							LockSmithWrapper.applySecureWindowFlag(getWindow());
						}
					} finally {
						KeyManager.endKeyCheck();
					}
				} else {
					// Without a key, the deferral is recorded and the process is then killed.
					createDeferred = true;
					deferredState = savedInstanceState;
					Logger.w(TAG, "SAM is not logged - killing the current process. The new process will be recreated once SAM is logged in");
					Process.killProcess(Process.myPid());
				}
			} finally {
				ActivityTracker.activityOnCreateFinished(this);
			}
		}

		@Override
		@ReplacesCallIfExists
		public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
			// Marks the activity as created through the persistable path, so replays use
			// invokeActivityOnCreate with both bundles.
			persistableCreate = true;
			newActivityShown = false;
			if (!LockSmithWrapper.ensureSecureAppsAvailable(this)) {
				super.onCreate(null);
				super.finish();
				return;
			}
			if (KeyManager.checkKey(this, true)) {
				try {
					createDeferred = false;
					LockSmithWrapper.invokeApplicationOnCreate();
					onCreate(stateSavedWithoutKey ? null : savedInstanceState, persistentState);
					LockSmithWrapper.applySecureWindowFlag(getWindow());
				} finally {
					KeyManager.endKeyCheck();
				}
			} else {
				// Unlike the single-bundle variant, a missing key only records the deferral, and
				// the process keeps running.
				createDeferred = true;
				deferredState = savedInstanceState;
				deferredPersistentState = persistentState;
			}
		}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			// With an invalid setup, the activity finishes after the platform post-create.
			if (!LockSmithWrapper.secureAppsValid) {
				super.onPostCreate(null);
				super.finish();
				return;
			}
			// A deferred create gets only the platform post-create here; the replay runs
			// onPostCreate later.
			if (createDeferred) {
				super.onPostCreate(savedInstanceState);
			} else {
				onPostCreate(savedInstanceState);
			}
			String className = getClass().toString();
			// For example, a lastActivityClass of "" or of another class marks this activity as
			// new; the same class twice with no onPause in between does not.
			if (LockSmithWrapper.lastActivityClass.isEmpty() || !LockSmithWrapper.lastActivityClass.equals(className)) {
				newActivityShown = true;
				LockSmithWrapper.lastActivityClass = className;
			}
		}

		@Override
		@ReplacesCallIfExists
		public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
			if (!LockSmithWrapper.secureAppsValid) {
				super.onPostCreate(null, persistentState);
				super.finish();
				return;
			}
			if (createDeferred) {
				super.onPostCreate(savedInstanceState, persistentState);
			} else {
				onPostCreate(savedInstanceState, persistentState);
			}
			String className = getClass().toString();
			if (LockSmithWrapper.lastActivityClass.isEmpty() || !LockSmithWrapper.lastActivityClass.equals(className)) {
				newActivityShown = true;
				LockSmithWrapper.lastActivityClass = className;
			}
		}

		@Override
		protected void onTitleChanged(CharSequence title, int color) {
			// Same guard as onPostCreate: an invalid setup finishes the activity, and a deferred
			// create gets only the platform handler.
			if (!LockSmithWrapper.secureAppsValid) {
				super.onTitleChanged(title, color);
				super.finish();
				return;
			}
			if (createDeferred) {
				super.onTitleChanged(title, color);
			} else {
				onTitleChanged(title, color);
			}
		}

		@Override
		protected void onNewIntent(Intent intent) {
			// With a key, a deferred create and start are replayed before the new intent, so the
			// activity sees them in lifecycle order; without a key, the intent is held for
			// onResume.
			if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
				try {
					pendingNewIntent = null;
					LockSmithWrapper.invokeApplicationOnCreate();
					if (createDeferred) {
						createDeferred = false;
						if (persistableCreate) {
							LockSmithWrapper.invokeActivityOnCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
							LockSmithWrapper.invokeActivityOnPostCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
						} else {
							onCreate(deferredState);
							onPostCreate(deferredState);
						}
					}
					if (startDeferred) {
						startDeferred = false;
						onStart();
					}
					onNewIntent(intent);
				} finally {
					KeyManager.endKeyCheck();
				}
			} else {
				pendingNewIntent = intent;
				super.onNewIntent(intent);
			}
		}

		@Override
		protected void onStart() {
			// Passes true to checkKey, as onCreate does; onNewIntent, onResume and onRestart use
			// the one-argument check.
			if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this, true)) {
				try {
					startDeferred = false;
					LockSmithWrapper.invokeApplicationOnCreate();
					if (createDeferred) {
						createDeferred = false;
						if (persistableCreate) {
							LockSmithWrapper.invokeActivityOnCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
							LockSmithWrapper.invokeActivityOnPostCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
						} else {
							onCreate(deferredState);
							onPostCreate(deferredState);
						}
					}
					onStart();
				} finally {
					KeyManager.endKeyCheck();
				}
			} else {
				// Without a key, only the platform start runs, and the start waits for a replay.
				startDeferred = true;
				super.onStart();
			}
		}

		@Override
		protected void attachBaseContext(Context context) {
			// Before initialisation, only the platform attach runs.
			if (LockSmithWrapper.appInitialized) {
				attachBaseContext(context);
			} else {
				super.attachBaseContext(context);
			}
		}

		@Override
		protected void onResume() {
			// A resume that is not finishing clears the password prompt state.
			if (!isFinishing()) {
				LockSmithWrapper.updatePasswordPromptState(true);
			}
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// With a key the replay order is create, post-create, start and pending new intent,
			// followed by the secure flag and the resume call; config is requested on every keyed
			// resume.
			if (!isFinishing() && LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
				LockSmithWrapper.invokeApplicationOnCreate();
				LockSmithWrapper.requestAppConfig(this);
				if (createDeferred) {
					createDeferred = false;
					if (persistableCreate) {
						LockSmithWrapper.invokeActivityOnCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
						LockSmithWrapper.invokeActivityOnPostCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
					} else {
						onCreate(deferredState);
						onPostCreate(deferredState);
					}
				}
				if (startDeferred) {
					startDeferred = false;
					onStart();
				}
				if (pendingNewIntent != null) {
					Intent newIntent = pendingNewIntent;
					pendingNewIntent = null;
					onNewIntent(newIntent);
				}
				resumeDeferred = false;
				LockSmithWrapper.applySecureWindowFlag(getWindow());
				onResume();
			} else {
				// The screen check only adds a log line; the resume is deferred either way.
				if (!powerManager.isScreenOn()) {
					Logger.d(TAG, "screen off .. skip on resume");
				}
				resumeDeferred = true;
				super.onResume();
			}
			// Runs on both paths: a newly shown activity, with custom keyboards disabled and an
			// untrusted input method enabled, opens SAM's block screen and finishes.
			if (newActivityShown && AppConfig.isCustomKeyboardDisabled() && LockSmithWrapper.hasUntrustedInputMethod(this)) {
				LockSmithWrapper.showKeyboardBlockedDialog(this);
				finish();
			}
		}

		@Override
		protected void onPostResume() {
			// Follows resumeDeferred as onResume set it.
			if (resumeDeferred) {
				super.onPostResume();
			} else {
				onPostResume();
			}
		}

		@Override
		protected void onStop() {
			// The password prompt state is updated before stopping, and logs are flushed
			// afterwards.
			LockSmithWrapper.updatePasswordPromptState(false);
			if (resumeDeferred) {
				super.onStop();
			} else {
				onStop();
			}
			Logger.flushLogs();
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Saving while resume is deferred drops the held bundle and makes the next keyed
			// onCreate ignore its saved state.
			if (resumeDeferred) {
				stateSavedWithoutKey = true;
				deferredState = null;
				super.onSaveInstanceState(outState);
			} else {
				stateSavedWithoutKey = false;
				onSaveInstanceState(outState);
			}
		}

		@Override
		@ReplacesCallIfExists
		public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
			if (resumeDeferred) {
				stateSavedWithoutKey = true;
				deferredState = null;
				// Here the persistable bundle is still kept for the replay.
				deferredPersistentState = outPersistentState;
				super.onSaveInstanceState(outState, outPersistentState);
			} else {
				stateSavedWithoutKey = false;
				onSaveInstanceState(outState, outPersistentState);
			}
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			onRestoreInstanceState(savedInstanceState);
		}

		@Override
		@ReplacesCallIfExists
		public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
			// The persistable variant passes only the first bundle, through the single-argument
			// override.
			onRestoreInstanceState(savedInstanceState);
		}

		@Override
		protected void onRestart() {
			if (LockSmithWrapper.secureAppsValid && KeyManager.checkKey(this)) {
				LockSmithWrapper.invokeApplicationOnCreate();
				try {
					if (createDeferred) {
						createDeferred = false;
						if (persistableCreate) {
							LockSmithWrapper.invokeActivityOnCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
							LockSmithWrapper.invokeActivityOnPostCreate(this, deferredState, (PersistableBundle) deferredPersistentState);
						} else {
							onCreate(deferredState);
							onPostCreate(deferredState);
						}
					}
					// A deferred start is replayed as a start followed by a stop, so onRestart
					// follows a stopped state.
					if (startDeferred) {
						startDeferred = false;
						onStart();
						onStop();
					}
					onRestart();
				} finally {
					KeyManager.endKeyCheck();
				}
			} else {
				super.onRestart();
			}
		}

		@Override
		protected void onPause() {
			LockSmithWrapper.updatePasswordPromptState(false);
			// Clearing the last class makes the next onPostCreate count as a new activity.
			LockSmithWrapper.lastActivityClass = "";
			try {
				if (resumeDeferred) {
					super.onPause();
				} else {
					onPause();
				}
			} finally {
				// endKeyCheck runs even if the pause throws.
				KeyManager.endKeyCheck();
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			LockSmithWrapper.updatePasswordPromptState(true);
			// Password dialog results are handled here and never passed on. Code 1 finishes the
			// activity; the alert, market or browser codes open the MDM client with the data
			// string as the alert and then finish; any other code does nothing more.
			if (requestCode == PASSWORD_REQUEST_CODE) {
				if (resultCode == 1) {
					super.finish();
				} else if (resultCode == RESULT_CODE_ALERT || resultCode == RESULT_CODE_MARKET || resultCode == RESULT_CODE_BROWSER) {
					LockSmithWrapper.launchMdmClient(LockSmithWrapper.appContext, data.getDataString(), resultCode);
					super.finish();
				}
			} else {
				onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		@ReplacesCallIfExists
		public void onActivityReenter(int resultCode, Intent data) {
			if (!LockSmithWrapper.secureAppsValid) {
				return;
			}
			onActivityReenter(resultCode, data);
		}

		@Override
		protected void onDestroy() {
			// An activity whose create was never replayed gets only the platform destroy.
			if (LockSmithWrapper.secureAppsValid && !createDeferred) {
				onDestroy();
			} else {
				super.onDestroy();
			}
		}

		@Override
		public void onUserInteraction() {
			// Each interaction is recorded with KeyManager before the call below.
			KeyManager.recordUserActivity();
			onUserInteraction();
		}
	}

	/**
	 * Fixed flags: not standalone, tunnel on, mono runtime not allowed. initLockSmith, the config
	 * receiver and AbstractRepProvider.attachInfo branch on them.
	 */
	public static boolean isStandaloneBuild() {
		return false;
	}

	public static boolean isTunnelEnabled() {
		return true;
	}

	public static boolean isMonoRuntimeAllowed() {
		return false;
	}


	/**
	 * Base class for the app's content providers; defers creation until a key is available.
	 */
	public abstract static class AbstractRepProvider extends ContentProvider {

		/**
		 * providerInitDeferred makes sure the provider is queued only once; accessRestricted is
		 * recomputed after every attach and checked by each data call.
		 */
		private boolean providerInitDeferred;
		private boolean accessRestricted;

		@Override
		public boolean onCreate() {
			// During runDelayedOnCreates the key check is skipped.
			if (runningDelayedOnCreates) {
				return onCreate();
			}

			if (appContext == null) {
				initLockSmith(getContext());
			}

			boolean runImmediately = false;
			synchronized (AbstractRepProvider.this) {
				if (secureAppsValid && KeyManager.getKey(true) != null) {
					runImmediately = true;
					selfClearOnFailedTest();
					Logger.init(true, appContext);
				} else {
					Logger.d(TAG, "No key for AbstractRepProvider.onCreate(), delaying");
					// add the delayed call only once, so the provider isn't initialized twice
					if (!providerInitDeferred) {
						Logger.d(TAG, "No key for AbstractRepProvider.onCreate(), actually adding to list");
						deferProviderCreate(this);
						providerInitDeferred = true;
					}
					return false;
				}
			}
			if (runImmediately) {
				return onCreate();
			}
			return false;
		}

		/**
		 * The Forwarded helpers wrap the URI before calling the provider, and the provider's
		 * override unwraps it again.
		 */
		public static int bulkInsertForwarded(AbstractRepProvider provider, Uri uri, ContentValues[] values) {
			return provider.bulkInsert(ForgeUtils.wrapUri(uri), values);
		}

		@Override
		public int bulkInsert(Uri uri, ContentValues[] values) {
			// A restricted provider refuses callers that isCallerAllowed rejects, returning 0 or
			// null here; query throws SecurityException instead.
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				return 0;
			}

			if (providersEnabled) {
				return bulkInsert(ForgeUtils.unwrapUri(uri), values);
			}
			return 0;
		}

		public static Uri insertForwarded(AbstractRepProvider provider, Uri uri, ContentValues values) {
			return provider.insert(ForgeUtils.wrapUri(uri), values);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				return null;
			}

			if (providersEnabled) {
				return insert(ForgeUtils.unwrapUri(uri), values);
			}
			return null;
		}

		public static int updateForwarded(AbstractRepProvider provider, Uri uri, ContentValues values, String selection,
		                                  String[] selectionArgs) {
			return provider.update(ForgeUtils.wrapUri(uri), values, selection, selectionArgs);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				return 0;
			}

			if (providersEnabled) {
				return update(ForgeUtils.unwrapUri(uri), values, selection, selectionArgs);
			}
			return 0;
		}

		public static int deleteForwarded(AbstractRepProvider provider, Uri uri, String selection, String[] selectionArgs) {
			return provider.delete(ForgeUtils.wrapUri(uri), selection, selectionArgs);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				return 0;
			}

			if (providersEnabled) {
				return delete(ForgeUtils.unwrapUri(uri), selection, selectionArgs);
			}
			return 0;
		}

		public static Cursor queryForwarded(AbstractRepProvider provider, Uri uri, String[] projection, String selection,
		                                    String[]
				                                    selectionArgs, String sortOrder) {
			return provider.query(ForgeUtils.wrapUri(uri), projection, selection, selectionArgs, sortOrder);
		}

		/**
		 * The app's own uid always passes. For getType, the system uid passes, and any other
		 * caller passes if the first package for its uid is a system app, if the lookup fails, or
		 * if the uid has no packages. Every other call needs the master permission, checked with
		 * checkCallingPermission.
		 */
		public static boolean isCallerAllowed(Context context, int callerUid, boolean isGetType) {
			if (callerUid == Process.myUid()) {
				return true;
			}

			if (isGetType) {
				if (callerUid == Process.SYSTEM_UID) {
					return true;
				}

				String[] packageNames = context.getPackageManager().getPackagesForUid(callerUid);

				if (packageNames != null && packageNames.length > 0) {
					try {
						// Only packageNames[0] is checked, so with a shared uid the first listed
						// package decides.
						ApplicationInfo info = context.getPackageManager().getPackageInfo(packageNames[0], 0).applicationInfo;
						return (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
					} catch (PackageManager.NameNotFoundException e) {
						Logger.e(TAG, e.getMessage());
						return true;
					}
				}
				return true;
			}

			// the caller must hold the signature-protected master permission
			return context.checkCallingPermission(LockSmithNames.getMasterPermission()) == PackageManager.PERMISSION_GRANTED;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[]
				              selectionArgs, String sortOrder) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				throw new SecurityException("Access to provider " + getClass() + " is disabled");
			}

			if (providersEnabled) {
				// Projection names are interned in place, which changes the caller's array.
				if (projection != null) {
					for (int i = 0; i < projection.length; i++) {
						if (projection[i] != null) {
							projection[i] = projection[i].intern();
						}
					}
				}
				return query(ForgeUtils.unwrapUri(uri), projection, selection, selectionArgs, sortOrder);
			}
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[]
				              selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				throw new SecurityException("Access to provider " + getClass() + " is disabled");
			}

			if (providersEnabled) {
				if (projection != null) {
					for (int i = 0; i < projection.length; i++) {
						if (projection[i] != null) {
							projection[i] = projection[i].intern();
						}
					}
				}
				return query(ForgeUtils.unwrapUri(uri), projection, selection, selectionArgs, sortOrder, cancellationSignal);
			}
			return null;
		}

		public static String getTypeForwarded(AbstractRepProvider provider, Uri uri) {
			return provider.getType(ForgeUtils.wrapUri(uri));
		}

		@Override
		public String getType(Uri uri) {
			// getType uses the looser getType branch of isCallerAllowed.
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), true)) {
				return null;
			}

			if (providersEnabled) {
				return getType(ForgeUtils.unwrapUri(uri));
			}
			return null;
		}

		@Override
		public void attachInfo(Context context, ProviderInfo info) {
			if (appContext == null) {
				initLockSmith(context);
			}

			boolean immediate = false;

			synchronized (AbstractRepProvider.this) {
				// Without a key the provider is queued. The one exception is a provider whose
				// original class name is mono.MonoRuntimeProvider, and only when
				// isMonoRuntimeAllowed returns true.
				if (!secureAppsValid || KeyManager.getKey(true) == null) {
					if (!isMonoRuntimeAllowed() || !"mono.MonoRuntimeProvider".equals(FPReflect.getOriginalName(getClass()))) {
						Logger.d(TAG, "No key for AbstractRepProvider.attachInfo(), delaying");
						// add the delayed call only once, so the provider isn't initialized twice
						if (!providerInitDeferred) {
							Logger.d(TAG, "No key for AbstractRepProvider.attachInfo(), actually adding to list");
							deferProviderCreate(this);
							providerInitDeferred = true;
						}
					} else {
						Logger.d(TAG, "No key for MonoRuntimeProvider.attachInfo(), running anyway");
						immediate = true;
					}
				} else {
					immediate = true;
				}
			}

			// Running immediately also marks the app initialised before the mapped attach.
			if (immediate) {
				setAppInitialized(true);
				attachInfo(context, (ProviderInfo) ProviderInfoMapper.mapInfo((PackageItemInfo) info));
			} else {
				super.attachInfo(context, info);
			}

			// The restriction is looked up with the mapped authority and recomputed after each
			// attach, with or without a key.
			accessRestricted = PermissionResolver.isAccessRestricted(getClass(), ProviderInfoMapper.mapAuthority(info.authority));
		}

		/**
		 * Reverses ProviderInfoMapper's mapping before the wrapped attach.
		 */
		public static void attachInfoResolved(ContentProvider cp, Context context, ProviderInfo info) {
			attachInfoWrapped(cp, context, ProviderInfoMapper.unmapInfo(info));
		}

		public static AssetFileDescriptor openAssetFileForwarded(AbstractRepProvider provider, Uri uri, String mode) {
			return provider.openAssetFile(ForgeUtils.wrapUri(uri), mode);
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				return null;
			}

			if (providersEnabled) {
				return openAssetFile(ForgeUtils.unwrapUri(uri), mode);
			}
			return null;
		}

		public static ParcelFileDescriptor openFileForwarded(AbstractRepProvider provider, Uri uri, String mode) {
			return provider.openFile(ForgeUtils.wrapUri(uri), mode);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			if (accessRestricted && !isCallerAllowed(getContext(), Binder.getCallingUid(), false)) {
				return null;
			}

			if (providersEnabled) {
				return openFile(ForgeUtils.unwrapUri(uri), mode);
			}
			return null;
		}

		/**
		 * call is forwarded without URI wrapping and has no access check, only the
		 * providersEnabled gate.
		 */
		public static Bundle callForwarded(AbstractRepProvider provider, String method, String arg, Bundle extras) {
			return provider.call(method, arg, extras);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (providersEnabled) {
				return call(method, arg, extras);
			}
			return null;
		}

		/**
		 * AppInterface providers get the plain attach; all others get unmapped info through
		 * attachInfoWrapped, which uses ProviderRegistrar's super attach when the provider
		 * implements it.
		 */
		public static void attachInfoHooked(ContentProvider cp, Context context, ProviderInfo info) {
			if (cp instanceof AppInterface) {
				cp.attachInfo(context, info);
			} else {
				attachInfoResolved(cp, context, info);
			}
		}

		public static void attachInfoWrapped(ContentProvider provider, Context context, ProviderInfo info) {
			if (provider instanceof ProviderRegistrar) {
				((ProviderRegistrar) provider).superAttachInfo(context, info);
			} else {
				provider.attachInfo(context, info);
			}
		}
	}

	/**
	 * The Hooked helpers dispatch: AppInterface contexts call the platform method, and all others
	 * resolve the intents first.
	 */
	public static void startActivitiesHooked(Context context, Intent[] intents) {
		if (context instanceof AppInterface) {
			context.startActivities(intents);
		} else {
			LockSmithWrapper.startActivitiesResolved(context, intents);
		}
	}

	public static void startActivitiesCompat(Context context, Intent[] intents) {
		if (context instanceof ContextDelegate) {
			((ContextDelegate) context).superStartActivities(intents);
		} else {
			context.startActivities(intents);
		}
	}

	public static void startActivitiesWithOptionsHooked(Context context, Intent[] intents, Bundle options) {
		if (context instanceof AppInterface) {
			context.startActivities(intents, options);
		} else {
			LockSmithWrapper.startActivitiesResolvedWithOptions(context, intents, options);
		}
	}

	public static void startActivitiesWithOptionsCompat(Context context, Intent[] intents, Bundle options) {
		if (context instanceof ContextDelegate) {
			((ContextDelegate) context).superStartActivities(intents, options);
		} else {
			context.startActivities(intents, options);
		}
	}

	/**
	 * The Compat getters use a ContextDelegate's super accessor and otherwise the normal one; the
	 * resolved launch paths and the service hooks read through them.
	 */
	public static PackageManager getPackageManagerCompat(Context context) {
		if (context instanceof ContextDelegate) {
			return ((ContextDelegate) context).superGetPackageManager();
		} else {
			return context.getPackageManager();
		}
	}

	public static Object getSystemServiceCompat(Context context, String name) {
		if (context instanceof ContextDelegate) {
			return ((ContextDelegate) context).superGetSystemService(name);
		} else {
			return context.getSystemService(name);
		}
	}

	public static ContentResolver getContentResolverCompat(Context context) {
		if (context instanceof ContextDelegate) {
			return ((ContextDelegate) context).superGetContentResolver();
		} else {
			return context.getContentResolver();
		}
	}

	public static String getPackageNameCompat(Context context) {
		if (context instanceof ContextDelegate) {
			return ((ContextDelegate) context).superGetPackageName();
		} else {
			return context.getPackageName();
		}
	}

	public static String getSystemServiceNameCompat(Context context, Class<?> cls) {
		if (context instanceof ContextDelegate) {
			return ((ContextDelegate) context).superGetSystemServiceName(cls);
		} else {
			return context.getSystemServiceName(cls);
		}
	}

	/**
	 * AppInterface contexts answer the lookup themselves; all others get the wrapped service.
	 */
	public static Object getSystemServiceHooked(Context context, String name) {
		if (context instanceof AppInterface) {
			return context.getSystemService(name);
		} else {
			return getSystemServiceWrapped(context, name);
		}
	}

	public static String getSystemServiceNameHooked(Context context, Class<?> cls) {
		if (context instanceof AppInterface) {
			return context.getSystemServiceName(cls);
		} else {
			return getSystemServiceNameFor(context, cls);
		}
	}

	public static void startActivityHooked(Context context, Intent intent) {
		if (context instanceof AppInterface) {
			context.startActivity(intent);
		} else {
			LockSmithWrapper.startActivityResolved(context, intent);
		}
	}

	public static void startActivityWithOptionsHooked(Context context, Intent intent, Bundle options) {
		if (context instanceof AppInterface) {
			context.startActivity(intent, options);
		} else {
			LockSmithWrapper.startActivityResolvedWithOptions(context, intent, options);
		}
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics are erased, so the cast to T is unchecked and any Throwable, including checked
		// ones, leaves undeclared; the RuntimeException return type lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}

	/**
	 * Receives SAM's control broadcasts, which registerReceivers restricts to senders holding the
	 * master permission.
	 */
	public static class ActionReceiver extends BroadcastReceiver {

		public static final String KILL_PROCESS_EXTRA = "killProcess";
		public static final String PACKAGE_NAMES_EXTRA = "packageNames";

		/**
		 * These names are read when this class initialises, so names loaded into LockSmithNames
		 * after that are not seen.
		 */
		public static final String ACTION_WIPE = LockSmithNames.getLocksmithPkgName() + ".ACTION_WIPE";
		public static final String ACTION_KEY_AVAILABLE = LockSmithNames.getLocksmithPkgName() + ".ACTION_KEY_AVAILABLE";
		public static final String ACTION_FORGET_KEY = LockSmithNames.getLocksmithPkgName() + ".ACTION_FORGET_KEY";

		public ActionReceiver() {
		}

		/**
		 * Handles the wipe, forget key, key available and app config broadcasts from SAM.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_WIPE)) {
				// For a wipe, the files directory is ensured, the marker created and the process
				// killed; if the marker cannot be created, an exception is thrown instead.
				File wipeFile = wipeMarkerFile(context);
				boolean fail = true;
				try {
					File filesDir = context.getFilesDir();
					if (!filesDir.exists()) {
						if (!filesDir.mkdirs()) {
							Logger.d(TAG, "Unable to create application files directory");
						}
					}
					if (wipeFile.exists() || wipeFile.createNewFile()) {
						fail = false;
					}
				} catch (IOException e) {
					Logger.printStackTrace(e);
				}

				if (fail) {
					throw new RuntimeException(context.getPackageName() + ":Unable to create WIPE file");
				} else {
					Process.killProcess(Process.myPid());
				}
			} else if (intent.getAction().equals(ActionReceiver.ACTION_FORGET_KEY)) {
				// Restrict to the listed package names, if supplied.
				ArrayList<String> allowedList = intent.getStringArrayListExtra(PACKAGE_NAMES_EXTRA);

				if (allowedList != null && !allowedList.contains(context.getPackageName())) {
					// App isn't whitelisted, be a no-op
					return;
				}

				// With no package list every app clears its key; with a list, only the apps on it
				// do.
				KeyManager.clearKey();
				// killProcess clears notifications first. During a retire, user data is cleared
				// after 1000 ms and no separate kill is scheduled; otherwise the process dies
				// after 1000 ms.
				boolean killProcess = intent.getBooleanExtra(ActionReceiver.KILL_PROCESS_EXTRA, false);
				if (killProcess) {
					Logger.d(TAG, "Received killProcess from LockSmith, killing self");
					// Remove existing entries in the notification center
					NotificationManager notificationManager = (NotificationManager) appContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					// wipe private data in case of retire
					if (isRetireInProgress()) {
						Runnable clearTask = new Runnable() {
							@Override
							public void run() {
								Logger.d(TAG, "Calling self clear data; pkgName: " + appContext.getPackageName());
								ActivityManager am = (ActivityManager)
										appContext.getSystemService(Context.ACTIVITY_SERVICE);
								am.clearApplicationUserData();
							}
						};

						postDelayedToMain(clearTask, 1000); // checkstyle: ignore MagicNumberCheck
						return;
					}
					killProcessAfterDelay(1000); // checkstyle: ignore MagicNumberCheck
				}
			} else if (intent.getAction().equals(CONFIG_UPDATED_ACTION)) {
				// On a config update the tunnel executor restarts, the config reloads, a
				// configured callback runs and VFS trace logging is refreshed; the auto-lock cache
				// is reset so the next check asks SAM again.
				if (isTunnelEnabled()) {
					RequestExecutor.start();
				}
				AppConfig.loadConfig();
				if (AppConfig.hasCallbackConfigured()) {
					AppConfig.invokeCallback();
				}
				if (JNIUtils.USE_VFS) {
					JNIUtils.setTraceLogging(LockSmithWrapper.isTraceLoggingEnabled());
				}

				// Re-apply the text classifier policy.
				TextClassifierHook.refreshPolicy();

				ignoreAutoLockCache = null;
			} else if (intent.getAction().equals(CONFIG_APPLIED_ACK_ACTION)) {
				// With configApplied false, requestAppConfig sends nothing until it is set again.
				AppConfig.setConfigApplied(false);
				AppConfig.setCallbackPending(false);
			} else if (intent.getAction().equals(ActionReceiver.ACTION_KEY_AVAILABLE)) {
				KeyManager.getKey(true);
			}
		}
	}
}
