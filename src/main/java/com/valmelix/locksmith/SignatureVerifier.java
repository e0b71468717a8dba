package com.valmelix.locksmith;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.valmelix.logger.Logger;

/**
 * Utility methods to perform signature validation against the LockSmith
 * package.
 * 
 */
public final class SignatureVerifier {
    private static final String LOG_TAG = "FPSig";

    private SignatureVerifier() {
    }

    /**
     * Test whether the given signature matches the single signature of the
     * LockSmith package.
     * 
     * @param context context used to query the package manager
     * @param signature signature to test
     * @return {@code true} if signature matches; {@code false} otherwise.
     */
    public static boolean hasMatchingSignature(Context context,
            Signature signature)
    {
        try {
            // Locksmith should only have a single signature; if there is
            // more than 1, reject it.
            final PackageManager pm = context.getPackageManager();
            PackageInfo lsInfo = pm.getPackageInfo(LockSmithNames.getLocksmithPkgName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] lsSigs = lsInfo.signatures;
            // An unsigned or multi-signer LockSmith package never matches.
            if (lsSigs.length != 1) {
                return false;
            }

            // Signature.equals compares the raw signature bytes.
            return lsSigs[0].equals(signature);

        } catch (PackageManager.NameNotFoundException e) {
            // If LockSmith is not installed, the result is false.
            Logger.d(LOG_TAG, "LockSmith signature could not be retrieved");
        }

        return false;
    }
}
