package secureapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;

import com.valmelix.locksmith.LockSmithNames;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Installs the Secure Apps Manager stand-in into Robolectric's device: its package (signed like
 * the app, whose own package gets the same signer), the master permission it declares (granted to
 * the app once attached), its providers and its log service. It runs from the app's attachBaseContext, before the
 * wrapper looks for the manager.
 */
public final class SecureAppsInstaller {

    private SecureAppsInstaller() {
    }

    public static void install(Application app, Context base) {
        ShadowPackageManager pm = shadowOf(base.getPackageManager());
        pm.installPackage(SecureAppsManager.packageInfo(base));
        SecureAppsManager.sign(pm.getInternalMutablePackageInfo(base.getPackageName()));
        pm.addPermissionInfo(SecureAppsManager.masterPermission(base));

        register(base, SecureAppsManager.keyAuthority(), new SecureAppsManager.KeyProvider());
        register(base, SecureAppsManager.configAuthority(), new SecureAppsManager.ConfigProvider());
        register(base, SecureAppsManager.libraryAuthority(), new SecureAppsManager.LibraryProvider());
        try {
            shadowOf(app).setComponentNameAndServiceForBindService(SecureAppsManager.logService(base),
                    new SecureAppsManager.LogService(SecureAppsManager.logFile(base.getCacheDir())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app holds the master permission (the manager's broadcasts need it); once attached. */
    public static void grantMasterPermission(Application app) {
        shadowOf(app).grantPermissions(LockSmithNames.getMasterPermission());
    }

    /**
     * attachInfo needs the attached application, which does not exist yet: the provider gets the
     * base context, its authority and exported state alone, which its file calls check.
     */
    private static void register(Context base, String authority, ContentProvider provider) {
        ReflectionHelpers.setField(provider, "mContext", base);
        ReflectionHelpers.callInstanceMethod(ContentProvider.class, provider, "setAuthorities",
                ReflectionHelpers.ClassParameter.from(String.class, authority));
        ReflectionHelpers.setField(provider, "mExported", true);
        ReflectionHelpers.setField(provider, "mCallingAttributionSource", new ThreadLocal<>());
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }
}
