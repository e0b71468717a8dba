/*
 * Bridges Java and a native library: it declares native entry points for process control, key
 * setup, package lists, library transformation, VFS jails and tracing, and adds Java helpers
 * around them. Feature flags are read once from WebViewLibLoader when the class loads. Those flags
 * then route rawRead, rawWrite and clearData either to a native call (when USE_VFS is on) or to
 * plain java.io code. The wait-status helpers decode a raw wait status int using the POSIX bit
 * layouts. Tunnel and certificate queries delegate to RequestExecutor. Several helpers read
 * LockSmithWrapper.appContext and LockSmithNames, so both must be initialized before those helpers
 * run.
 */
package com.valmelix.locksmith;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.valmelix.logger.Logger;
import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.transformer.wrapper.JailSpecs;
import com.valmelix.transformer.wrapper.WebViewLibLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class JNIUtils {
    public static final long WRAPPER_VERSION = 8900L;

    /**
     * These are the Linux values of the waitpid option and the kill signal, meant for the options
     * argument of fpwaitpid and the signal argument of fpkill.
     */
    public static final int WNOHANG = 1;
    public static final int SIGKILL = 9;

    /**
     * Static finals are evaluated once at class initialization, so later changes in
     * WebViewLibLoader do not reach these flags.
     */
    public static final boolean ENABLE_NATIVE_DEBUG    = WebViewLibLoader.isNativeDebugEnabled();
    public static final boolean USE_STUB_WRAPPERS      = WebViewLibLoader.isStubWrappersEnabled();
    public static final boolean USE_VFS                = WebViewLibLoader.isVfsEnabled();
    public static final boolean ENABLE_TCP_TUNNEL      = WebViewLibLoader.isTcpTunnelEnabled();
    public static final boolean ENABLE_JNI_PATCHING    = WebViewLibLoader.isJniPatchingEnabled();
    /**
     * True when any one of VFS, TCP tunnel or JNI patching is enabled; for example, with only the
     * tunnel enabled it is still true.
     */
    public static final boolean USE_FUNCTION_PATCHING  = (WebViewLibLoader.isVfsEnabled()
                                                          || WebViewLibLoader.isTcpTunnelEnabled()
                                                          || WebViewLibLoader.isJniPatchingEnabled());

    public static final String LOG_TAG = "JNIUtils";

    private JNIUtils() { }

    public static native int executeProcess(final String[] cmd, final String[] output, final String cwd,
                                            final ParcelFileDescriptor[] stdout,
                                            final ParcelFileDescriptor[] stderr,
                                            final ParcelFileDescriptor[] stdin, final boolean delay);

    public static native void fpkill(final int pid, final int signal) throws IOException;

    public static final class MutableInt {
        public final int value;

        public MutableInt(final int value) {
            this.value = value;
        }
    }

    public static native int fpwaitpid(final int pid, final MutableInt exitStatus,
                                       final int options) throws IOException;

    /**
     * The exit code sits in bits 8-15, so a status of 0x0100 gives 1 and 0x2a00 gives 42.
     */
    public static int WEXITSTATUS(final int status) {
        // Expanded from #define WEXITSTATUS(status)  (((status) & 0xff00) >> 8)
        return (status & 0xff00) >> 8;
    }

    /**
     * The low 7 bits hold the signal number, so a status of 0x0009 gives 9 (SIGKILL).
     */
    public static int WTERMSIG(final int status) {
        // Expanded from #define WTERMSIG(status)     ((status) & 0x7f)
        return (status & 0x7f);
    }

    /**
     * A stop signal occupies the same bits 8-15 as an exit code, so this reuses WEXITSTATUS. The
     * result is meaningful only when WIFSTOPPED is true.
     */
    public static int WSTOPSIG(final int exitStatus) {
        return WEXITSTATUS(exitStatus);
    }

    /**
     * Zero in the low 7 bits means a normal exit; for example, 0x0100 is true, and WEXITSTATUS
     * then gives 1.
     */
    public static boolean WIFEXITED(final int exitStatus) {
        return (WTERMSIG(exitStatus) == 0);
    }

    /**
     * 0x7f in the low bits marks a stopped child; for example, 0x137f is stopped, and WSTOPSIG
     * gives 0x13.
     */
    public static boolean WIFSTOPPED(final int exitStatus) {
        return (WTERMSIG(exitStatus) == 0x7f);
    }

    public static boolean WIFSIGNALED(final int exitStatus) {
        // Adding 1 maps both 0 (exited) and 0x7f (stopped) to low bits below 2, so only a real
        // signal number passes. For 0x0009, 0x000a & 0x7f = 10 gives true; 0x007f becomes 0x80 &
        // 0x7f = 0, giving false; 0 becomes 1, giving false.
        return (WTERMSIG(exitStatus + 1) >= 2);
    }

    private static String getNativeLibraryDir() {
        return LockSmithWrapper.appContext.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * Merges the caller's jails and path mappings with built-in system entries and flattens them
     * into parallel arrays. It returns true in every case.
     */
    public static boolean setupJails(final char base,
                                     final Map<String, JailSpecs.JailSpec> jails,
                                     final Map<String, String> jailMappings,
                                     final Set<String> allowList) {
        // Works on copies, so the defaults added below never change the caller's maps.
        final Map<String, JailSpecs.JailSpec> allJails = new HashMap<>(jails);
        final Map<String, String> allMappings = new HashMap<>(jailMappings);
        int allowIndex = 0;
        // Under VFS, each listed system directory is jailed and mapped onto itself. A caller entry
        // with the same key is replaced by the default.
        if (USE_VFS) {
            allJails.put("/sys", new JailSpecs.JailSpec("/sys"));
            allMappings.put("/sys", "/sys");
            allJails.put("/proc", new JailSpecs.JailSpec("/proc"));
            allMappings.put("/proc", "/proc");
            allJails.put("/etc", new JailSpecs.JailSpec("/etc"));
            allMappings.put("/etc", "/etc");
            allJails.put("/dev", new JailSpecs.JailSpec("/dev"));
            allMappings.put("/dev", "/dev");
            allJails.put("/data/local/tmp",
                         new JailSpecs.JailSpec("/data/local/tmp", "/data/local/tmp", true, false));
            allMappings.put("/data/local/tmp", "/data/local/tmp");
            allJails.put("/vendor", new JailSpecs.JailSpec("/vendor"));
            allMappings.put("/vendor", "/vendor");
            // This relies on LockSmithNames.initLockSmithNames having run first; otherwise the
            // package name part is null.
            final String locksmithDataDir = "/data/data/" + LockSmithNames.getLocksmithPkgName();
            allJails.put(locksmithDataDir, new JailSpecs.JailSpec(locksmithDataDir));
            allMappings.put(locksmithDataDir, locksmithDataDir);
        }

        // The arrays below are built but not handed to native code.
        final String[] jailPaths = new String[allJails.size()];
        final String[] jailTargets = new String[allJails.size()];
        final String[] mapFrom = new String[allMappings.size()];
        final String[] mapTo = new String[allMappings.size()];
        final boolean[] jailFlags = new boolean[allJails.size()];

        int jailIndex = 0;
        // jailPaths, jailTargets and jailFlags share an index per entry, in HashMap iteration
        // order.
        for (final Map.Entry<String, JailSpecs.JailSpec> entry : allJails.entrySet()) {
            jailPaths[jailIndex] = entry.getKey();
            final JailSpecs.JailSpec spec = entry.getValue();
            jailTargets[jailIndex] = spec.targetPath;
            jailFlags[jailIndex] = spec.writable;
            jailIndex++;
        }

        int mappingIndex = 0;
        for (final Map.Entry<String, String> entry : allMappings.entrySet()) {
            mapFrom[mappingIndex] = entry.getKey();
            mapTo[mappingIndex] = entry.getValue();
            mappingIndex++;
        }

        final String[] allowed = new String[allowList.size()];
        final Iterator<String> iterator = allowList.iterator();
        while (iterator.hasNext()) {
            allowed[allowIndex] = iterator.next();
            allowIndex++;
        }
        return true;
    }

    public static native boolean initKey(final byte[] keyb, final int clientId);
    public static native boolean initKey(final byte[] keyb, final int clientId,
                                         final int clientType);
    public static native boolean addPackage(final String packageName);
    public static native boolean addReadOnlyPackage(final String packageName);
    public static native boolean removePackage(final String packageName);
    public static native boolean transformLib(final String src, final String dst);
    public static native void enableRuntimeExec();
    public static native void disableLazyLoad();
    public static native void disableForksafeMutex();
    public static native void loadWrapper(final String path);
    public static native void loadLibraryWrapper(final String path);
    public static native void nativeKeepJavaNativesLazyLinking(final boolean enable);

    /**
     * If the loaded native library has no implementation of nativeKeepJavaNativesLazyLinking, the
     * UnsatisfiedLinkError is logged and swallowed, so callers can invoke this unconditionally.
     */
    public static void keepJavaNativesLazyLinking(final boolean lazyLinking) {
        try {
            nativeKeepJavaNativesLazyLinking(lazyLinking);
        } catch (final Exception | UnsatisfiedLinkError ex) {
            Logger.e(LOG_TAG, "SAM is outdated, ignoring keepJavaNativesLazyLinking option");
        }
    }
    public static native void disableCaching();

    /**
     * This method and the three below only forward their arguments to RequestExecutor and return
     * its result unchanged.
     */
    public static HashMap<String, String> getTcpTunnelingRuleInfo(final String host, final int port,
                                                                 final  boolean isTunnelingEnabled) {
            return RequestExecutor.getTcpTunnelingRuleInfo(host, port, isTunnelingEnabled);
    }

    public static String getSentryQueryParams(final String options) {
        return RequestExecutor.getSentryQueryParams(options);
    }

    public static byte[] getSentryCert(final long servicesFlags) {
        return RequestExecutor.getSentryCert(servicesFlags);
    }

    public static HashMap<String, byte[]> getInnerTunnelCertInfo(final String hostAndPort) {
        return RequestExecutor.getInnerTunnelCertInfo(hostAndPort);
    }

    public static native boolean nativeSetupSentryCerts(final byte[] clientCert,
                                                        final byte[] clientKey,
                                                        final boolean isInnerTunnel);

    /**
     * Returns true only if packageName appears in the semicolon-separated list that the config
     * provider returns for the cert-auth-services URI. A null or empty name, a null cursor or an
     * empty result all give false.
     */
    public static boolean checkTunnelInTunnel(final String packageName) {
        boolean tunnelInTunnelEnabled = false;

        if (packageName == null || packageName.length() <= 0) {
            // Invalid package.
            return tunnelInTunnelEnabled;
        }

        final ContentResolver contentResolver =
                                    LockSmithWrapper.appContext.getContentResolver();
        final Uri policyUri = LockSmithNames.getEsCertAuthServicesUri();
        final String[] appList = new String[] {
                                        LockSmithWrapper.appContext.getPackageName()
                                 };

        // The projection carries this app's own package name rather than a column name; the answer
        // is read from column 0 of the first row.
        final Cursor cursor = contentResolver.query(policyUri,
                                                    appList, // Projection columns
                                                    null, // selection
                                                    null, // selection args
                                                    null // default sort order
                              );

        if (null == cursor) {
            Logger.d(LOG_TAG, "Did not receive cert based auth services.");

            // NOTE: Do not try to close a cursor that is null
            return tunnelInTunnelEnabled;
        }

        if (cursor.moveToFirst()) {
            final String esCertAuthServices = cursor.getString(0);
            if (esCertAuthServices != null) {
                // For example, a value of "a.b; c.d" with packageName "c.d" matches after trim and
                // returns true.
                final String[] esCertAuthServiceList = esCertAuthServices.split(";");
                if (esCertAuthServiceList != null) {
                    for (final String esCertAuthService : esCertAuthServiceList) {
                        if (esCertAuthService.trim().equals(packageName)) {
                            // We have a match.
                            tunnelInTunnelEnabled = true;
                            break;
                        }
                    }
                }
            }
        } else {
            Logger.d(LOG_TAG, "Failed to retrieve cert based auth services.");
        }

        cursor.close();
        return tunnelInTunnelEnabled;
    }

    /**
     * Returns the configured TCP idle timeout in milliseconds, or -1 when the key is absent. A
     * value that is present but not an integer falls back to 60 * 1000 = 60000 ms, while a value
     * such as " 30000 " parses to 30000.
     */
    public static int queryTCPIdleTimeout() {
        final int DEFAULT_TCP_IDLE_TIMEOUT_SECS = 60;

        final String tcpIdleTimeoutMs = AppConfig.getConfigBundle().getString("MI_AC_TCP_IDLE_TIMEOUT_MS");

        if (tcpIdleTimeoutMs == null) {
            return -1;
        }

        int timeoutValue;
        try {
            timeoutValue = Integer.parseInt(tcpIdleTimeoutMs.trim());
        } catch (final NumberFormatException nfe) {
            timeoutValue = DEFAULT_TCP_IDLE_TIMEOUT_SECS * 1000;
        }

        return timeoutValue;
    }

    public static HashMap<String, String> getCachedAppConfig() {
        return AppConfig.getConfigMap();
    }

    /**
     * When VFS is off, this reads the whole file into a new array. An IOException gives null, an
     * empty file gives a zero-length array, and a size above Integer.MAX_VALUE throws a
     * RuntimeException that escapes, because the catch only handles IOException.
     */
    public static byte[] rawRead(final String filename) {
        if (USE_VFS) {
            return fnPatchBypassRawRead(filename);
        }

        try (final FileInputStream inputStream = new FileInputStream(filename)) {
            long fileSize = inputStream.getChannel().size();

            if (fileSize > Integer.MAX_VALUE) {
                inputStream.close();
                throw new RuntimeException("rawRead doesn't support huge files!");
            }

            final byte resultBytes[] = new byte[(int)fileSize];
            int offset = 0;
            // read may return fewer bytes than asked, so the loop continues until the array is
            // full. A return of 0 or -1 first means the file ended early, and that throws.
            while (offset < resultBytes.length) {
                final int rc = inputStream.read(resultBytes, offset, resultBytes.length - offset);
                if (rc <= 0) {
                    inputStream.close();
                    throw new RuntimeException("Weird error or race condition while reading in rawRead!");
                }
                offset += rc;
            }

            inputStream.close();
            return resultBytes;
        } catch (final IOException ex) {
            // Read failures yield null.
        }

        return null;
    }

    /**
     * Returns true after the contents are written and the stream is closed. Any IOException,
     * including one from close in the finally block, yields false.
     */
    public static boolean rawWrite(final String filename, final byte[] contents) {
        if (USE_VFS) {
            return fnPatchBypassRawWrite(filename, contents);
        }

        try {
            final FileOutputStream outputStream = new FileOutputStream(filename);
            try {
                outputStream.write(contents);
            } finally {
                outputStream.close();
            }
            return true;
        } catch (final IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Empties the tree under path but keeps the path itself and its top-level "lib" entry. For
     * example, /x holding lib/ and cache/a.txt loses a.txt and cache, while /x and lib stay; a
     * "lib" deeper down is deleted.
     */
    public static boolean clearData(final String path) {
        if (USE_VFS) {
            return fnPatchBypassClearData(path);
        }

        final File top = new File(path);
        return recClearData(top, true);
    }

    /**
     * Depth-first: children are removed before their directory, and the first failure stops the
     * walk and returns false, leaving the remaining entries untouched.
     */
    private static boolean recClearData(final File path, final boolean isTopLevel) {
        if (path.isDirectory()) {
            final File[] files = path.listFiles();
            // listFiles returns null when the directory cannot be listed; that counts as a
            // failure.
            if (files == null) {
                Logger.d(LOG_TAG, "clearDir: listFiles is null: " + path);
                return false;
            }
            for (final File file : files) {
                // The top-level "lib" entry is kept.
                if (isTopLevel && file.getName().equals("lib")) {
                    continue;
                }

                if (!recClearData(file, false)) {
                    return false;
                }
            }
        }

        // The top-level path is never deleted, even when it is a plain file, in which case this
        // returns true immediately.
        if (isTopLevel) {
            return true;
        }

        final boolean rcb = path.delete();
        if (!rcb) {
            Logger.d(LOG_TAG, "failed to delete file/directory: " + path);
        }

        return rcb;
    }

    public static native boolean setupVFSJails(final String paths, final String mapFrom,
                                               final String[] mapTo, final String allowList);

    public static native boolean createRealDir(final String path);

    public static native String getRealPath(final String queryPath);

    private static native byte[] fnPatchBypassRawRead(final String filename);

    private static native boolean fnPatchBypassRawWrite(final String filename,
                                                        final byte[] contents);

    private static native boolean fnPatchBypassClearData(final String path);

    public static native void setTraceLogging(boolean enable);

    public static native boolean wrapNativeFunctions(final boolean wrapSyscalls,
                                                     final boolean wrapJNI);
}
