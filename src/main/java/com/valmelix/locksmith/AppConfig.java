package com.valmelix.locksmith;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valmelix.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@code AppConfig} queries LockSmith's config provider for the configuration
 * settings of the application and caches the result.
 *
 * <p>The application can be told about its configuration through a callback
 * declared in its AndroidManifest.xml meta-data; see
 * {@link #CALLBACK_CLASS_KEY} and {@link #CALLBACK_METHOD_KEY}.
 */
public final class AppConfig {
    public static final String LOG_TAG = "AppConfig";
    /**
     * Action for requesting the application's configuration.
     */
    public static final String ACTION_REQUEST_APP_CONFIG =
            "com.mobileiron.appconnect.action.REQUEST_APP_CONFIG";

    /**
     * The name of the meta-data field used for the callback class. The value
     * is expected to be a class name formatted as a single string, e.g.
     * {@code com.example.callbacks.AppConfigCallback}. If the callback method
     * is not static, the class is expected to have a zero-argument constructor.
     */
    public static final String CALLBACK_CLASS_KEY = "com.mobileiron.appconnect.config.callback_class";

    /**
     * The name of the meta-data field used for the callback method. The value
     * is expected to be a method name formatted as a single string, e.g.
     * {@code onAppConfigured}. The method should have the following signature:
     * <pre>
     * boolean onAppConfigured(Context context, Bundle config)
     * </pre>
     */
    public static final String CALLBACK_METHOD_KEY = "com.mobileiron.appconnect.config.callback_method";

    private static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    private static final String DISABLE_CUSTOM_KEYBOARD_KEY = "MI_DISABLE_CUSTOM_KEYBOARD";
    private static final String CUSTOM_KEYBOARD_WHITELIST_KEY =
            "MI_CUSTOM_KEYBOARD_WHITELIST";
    private static final String ENABLE_TLS_FALLBACK_KEY = "MI_AC_ENABLE_TLS_FALLBACK";

    private static final String CONFIG_APPLIED_SUCCESS_ACTION =
            LockSmithNames.getLocksmithPkgName() + ".action.CONFIG_APPLIED_SUCCESS";

    private static final String CONFIG_APPLIED_ERROR_ACTION =
            LockSmithNames.getLocksmithPkgName() + ".action.CONFIG_APPLIED_ERROR";

    /**
     * Empty until loadConfig() runs. loadConfig() swaps in a whole new bundle, so a bundle a
     * reader already holds never changes underneath it.
     */
    private static final AtomicReference<Bundle> cachedConfig = new AtomicReference<>();

    //
    // These two fields capture the state of interactions between functions.
    // They are accessed through synchronized, deprecated accessors on
    // AppConfig.class.
    //
    private static boolean configApplied = true;
    private static boolean callbackPending;

    private AppConfig() {
    }

    /**
     * Request and store this app's configuration.
     */
    public static void loadConfig() {
        // Runs two synchronous provider calls on the calling thread and replaces the cache with
        // whatever comes back.
        cachedConfig.set(fetchAppConfig());
    }

    static Bundle getConfigBundle() {
        Bundle config = cachedConfig.get();
        // Before the first load, each call gets a new empty bundle. After a load, every caller
        // gets the same cached instance.
        return config == null ? new Bundle() : config;
    }

    static HashMap<String, String> getConfigMap() {
        Bundle configBundle = getConfigBundle();
        HashMap<String, String> configMap = new HashMap<>();
        for (String configKey : configBundle.keySet()) {
            // Bundle.getString returns null for values that are not strings, so non-string entries
            // are left out of the map.
            String configValue = configBundle.getString(configKey);
            if (configValue != null) {
                configMap.put(configKey, configValue);
            }
        }
        return configMap;
    }

    private static String getConfigValue(Bundle config, String key) {
        // Tries the exact key first, then the all-lower-case form, so "MI_X" also matches "mi_x".
        String configValue = config.getString(key);
        if (configValue == null) {
            // Try the lower case version.
            configValue = config.getString(key.toLowerCase());
        }
        return configValue;
    }

    /**
     * MI_DISABLE_CUSTOM_KEYBOARD boolean, optional (default false)
     * <br/>Flag to disable custom keyboards
     *
     * @return {@code true} if custom keyboard is disabled, {@code false} otherwise.
     */
    public static boolean isCustomKeyboardDisabled() {
        // equalsIgnoreCase(null) is false, so a missing key means the keyboard is not disabled.
        return "true".equalsIgnoreCase(
                getConfigValue(getConfigBundle(),
                        DISABLE_CUSTOM_KEYBOARD_KEY));
    }

    /**
     * MI_CUSTOM_KEYBOARD_WHITELIST list of applications, optional
     * <br/>List of keyboard applications that are allowed to be used
     *
     * @return A set() of package names used for custom keyboards
     */
    public static HashSet<String> getCustomKeyboardWhitelist() {
        Bundle config = getConfigBundle();
        HashSet<String> whiteList = new HashSet<>();
        String whiteListRaw = getConfigValue(config,
                CUSTOM_KEYBOARD_WHITELIST_KEY);
        if (whiteListRaw != null) {
            // Splits on any run of ';', ',' or whitespace, e.g. "a.kb, b.kb;c.kb" gives {a.kb,
            // b.kb, c.kb}.
            whiteList.addAll(Arrays.asList(whiteListRaw
                    .split("[;,\\s]+")));
        }
        return whiteList;
    }

    /**
     * @return {@code true} if TLS fallback is enabled.
     */
    public static boolean isTlsFallbackEnabled() {
        // Exact key only, with no lower-case fallback. Only "yes" in any case enables fallback, so
        // "true" does not.
        return "yes".equalsIgnoreCase(getConfigBundle().getString(ENABLE_TLS_FALLBACK_KEY));
    }

    private static Bundle fetchAppConfig() {
        ContentResolver resolver =
                LockSmithWrapper.appContext.getContentResolver();
        // Asks the provider for the config that belongs to this app's own package name.
        Bundle config = resolver.call(LockSmithNames.getConfigProviderUri(),
                "appConfig", LockSmithWrapper.appContext.getPackageName(), null);

        Bundle lsConfig = fetchLocksmithConfig();

        if (config == null) {
            Logger.w(LOG_TAG, "Did not receive app config from SAM.");
            // The LockSmith keys are still returned. The applied and pending flags are left as
            // they were.
            return lsConfig;
        } else  {
            // Merged last, so a LockSmith value replaces an app value under the same key.
            config.putAll(lsConfig);
        }

        // Reached only when the app's own config arrived.
        setConfigApplied(true);
        setCallbackPending(false);

        return config;
    }

    private static Bundle fetchLocksmithConfig() {
        Context context = LockSmithWrapper.appContext;
        ContentResolver resolver = context.getContentResolver();
        Bundle locksmithConfig = resolver.call(LockSmithNames.getConfigProviderUri(),
                "appConfig", LockSmithNames.getLocksmithPkgName(), null);
        if (locksmithConfig == null) {
            Logger.w(LOG_TAG, "Did not receive SAM's app config from SAM.");
            // This is the shared constant, not a new bundle, and it may become the cached config.
            return Bundle.EMPTY;
        }

        // Only these keys are copied. They are stored under their upper-case names even when found
        // in lower case, so later exact-key lookups match.
        final String [] lsKeys = {
                DISABLE_CUSTOM_KEYBOARD_KEY,
                CUSTOM_KEYBOARD_WHITELIST_KEY,
                ENABLE_TLS_FALLBACK_KEY
        };

        Bundle config = new Bundle();

        for (String key : lsKeys) {
            String value = getConfigValue(locksmithConfig, key);
            if (value != null) {
                config.putString(key, value);
            }
        }

        return config;
    }

    /**
     * Determine whether the calling application's config has been applied.
     * 
     * @return {@code true} when the calling application's config is ready.
     */
    @Deprecated 
    public synchronized static boolean getConfigApplied() {
        return configApplied;
    }

    /**
     * Change the state of the {@code configApplied} boolean.
     * 
     * @param state {@code true} when the calling application's config is ready.
     */
    @Deprecated
    public static synchronized void setConfigApplied(boolean state) {
        configApplied = state;
    }
    
    /**
     * Determine whether a configuration change is pending for the calling
     * application.
     * 
     * @return {@code true} when there is a pending config change.
     */
    @Deprecated 
    static synchronized boolean getCallbackPending() {
        return callbackPending;
    }

    /**
     * Change the state of the {@code callbackPending} boolean.
     * 
     * @param state {@code true} when there is a pending config change.
     */
    @Deprecated
    static synchronized void setCallbackPending(boolean state) {
        callbackPending = state;
    }

    /**
     * Resolves the callback from manifest meta-data on the calling thread and runs it on the main
     * thread. Its boolean result is reported to LockSmith as a success or error broadcast. Nothing
     * happens if either meta-data value is absent.
     */
    public static void invokeCallback() {
        final Context context = LockSmithWrapper.appContext;
        String callbackClass = readMetaDataString(context, CALLBACK_CLASS_KEY);
        String callbackMethod = readMetaDataString(context, CALLBACK_METHOD_KEY);
        if (callbackClass == null || callbackMethod == null) {
            return;
        }
        try {
            final Class<?> clazz = Class.forName(callbackClass);
            // Parameter types must be exactly Context and Bundle. getDeclaredMethod looks only in
            // this class, not its superclasses.
            final Method method = clazz.getDeclaredMethod(callbackMethod, Context.class, Bundle.class);
            method.setAccessible(true);
            // Only primitive boolean is accepted, so a Boolean return is rejected through the same
            // error path.
            if (method.getReturnType() != boolean.class) {
                throw new NoSuchMethodException();
            }
            // The bundle is captured before posting, so a later loadConfig() does not change what
            // the callback receives.
            final Bundle appConfig = getConfigBundle();
            Object invokeOn = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                // A new instance is built on every call, on the calling thread.
                invokeOn = constructor.newInstance();
            }
            final Object receiver = invokeOn;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An exception from the callback arrives wrapped in
                        // InvocationTargetException. It is logged and no result broadcast is sent.
                        boolean status = (boolean) method.invoke(receiver, context, appConfig);
                        sendConfigResult(status);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.e(LOG_TAG, String.format("Failed to invoke AppConfig callback " +
                                        "onCompleted class:%s method:%s.",
                                callbackClass, callbackMethod), e);
                    }
                }
            });

        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InstantiationException
                | InvocationTargetException e) {
            Logger.e(LOG_TAG, "Failed to invoke AppConfig callback. " +
                    "Ensure that the callback is formatted as " +
                    "\"boolean method(Context, Bundle)\".If callback is " +
                    "non-static method, declare it in zero-argument constructor class.", e);
        }
    }

    /**
     * Returns null when the app has no meta-data, the key is absent or not a string, or the
     * package lookup fails.
     */
    private static String readMetaDataString(Context context, String key){
        try {
            ApplicationInfo app;
            app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData != null) {
               return app.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, "Cannot find " + context.getPackageName() +
                    " onCompleted the device.", e);
        }
        return null;
    }

    private static void sendConfigResult(boolean status) {
        Context ctx = LockSmithWrapper.appContext;
        // Only the LockSmith package receives this, and only receivers holding the master
        // permission.
        ctx.sendBroadcast(new Intent()
                        .setAction(status ? CONFIG_APPLIED_SUCCESS_ACTION : CONFIG_APPLIED_ERROR_ACTION)
                        .putExtra(EXTRA_PACKAGE_NAME ,ctx.getPackageName())
                        .setPackage(LockSmithNames.getLocksmithPkgName()),
                LockSmithNames.getMasterPermission());
    }

    /**
     * Tests whether the callback class and method for the host app has been
     * configured in the app's AndroidManifest.
     *
     * @return {@code true} if the class and method were configured
     */
    public static boolean hasCallbackConfigured() {
        Context ctx = LockSmithWrapper.appContext;
        String callbackClass = readMetaDataString(ctx, CALLBACK_CLASS_KEY);
        String callbackMethod = readMetaDataString(ctx, CALLBACK_METHOD_KEY);
        return callbackClass != null && callbackMethod != null;
    }
}
