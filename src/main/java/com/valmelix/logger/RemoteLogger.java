/*
 * Sends this app's log output to a log service in the locksmith package through native code. The
 * constructor starts and binds that service, and on connection the service hands back a file
 * descriptor for this package, which goes to native code before a version summary is logged. The
 * static log method writes through nativeLog once a RemoteLogger has been constructed, and before
 * that to android.util.Log unless Logger.sNOLOG is set.
 */
package com.valmelix.logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.valmelix.PermissionResolver;
import com.valmelix.locksmith.LockSmithNames;
import com.valmelix.locksmith.LockSmithWrapper;

public class RemoteLogger implements ServiceConnection {

    private static final String     TAG = "RemoteLogger";

    /**
     * Sent to the service to select this app's log descriptor.
     */
    private String                  packageName;
    /**
     * Kept after its raw fd number is handed to native code.
     */
    private ParcelFileDescriptor    logFd;

    /**
     * Static, so constructing one RemoteLogger switches log() to the native path for the whole
     * process.
     */
    private static boolean nativeLogEnabled = false;

    public RemoteLogger(Context ctx) {
        packageName = ctx.getPackageName();

        Log.e(TAG, "Initializing RemoteLogger");

        Intent intent = new Intent()   //Create a Intent
                .setClassName(LockSmithNames.getLocksmithPkgName(), "com.valmelix.logger.LogService");

        ctx.startService(intent);
        // With flags 0 the bind does not create the service; startService above is what starts it.
        if (!ctx.bindService(intent, this, 0)) {
            Log.e(TAG, "Failed to bind LogService");
        } else {
            Log.e(TAG, "Successfully bound LogService");
        }
        // Set right after the bind attempt, before onServiceConnected has supplied a descriptor.
        setNativeLogEnabled(true);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            logFd = ILogService.Stub.asInterface(service).getLogFd(packageName);
            nativeSetLogFD(logFd.getFd());

            nativeLog(Log.WARN, TAG, "RemoteLogger initialized");
            try {
                PackageInfo pInfo = LockSmithWrapper.appContext.getPackageManager().getPackageInfo(LockSmithWrapper.appContext.getPackageName(), 0);
                // Goes through log(), which is on the native path by this point.
                log(Log.INFO, "VersionInfo", "Package name : "+pInfo.packageName+"\nVersion name : "+pInfo.versionName+"\nVersion code : "+pInfo.versionCode+"\nWrapping time: "+ PermissionResolver.getWrappingTime()+"\nWrapping args: "+PermissionResolver.getWrappingArgs()+"\nOriginal Version Code: "+PermissionResolver.getOriginalVersionCode()+"\nOriginal Hash: "+PermissionResolver.getOriginalHash()+"\n");
            }
            catch (PackageManager.NameNotFoundException err) {
                Logger.e(TAG, "Received NameNotFoundException while fetching version info of self??", err);
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Received exception while connecting to service", ex);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(TAG, "LogService disconnected");
    }

    public static int log(int logLevel, String tag, String message) {
        if (nativeLogEnabled) {
            return nativeLog(logLevel, tag, message);
        } else {
            // With sNOLOG set nothing is written, and the message length is returned in place of
            // the count Log.println gives.
            return Logger.sNOLOG ? message.length() : Log.println(logLevel, tag, message);
        }
    }

    private static void setNativeLogEnabled(boolean enable) {
        nativeLogEnabled = enable;
    }

    public static native int nativeLog(int logLevel, String tag, String message);
    private static native void nativeSetLogFD(int fd);

    public static native void nativeSetNoLog(boolean sNOLOG);
}
