/*
 * Holds the arguments of an authorisation request so it can be handed to an executor or thread;
 * run passes all five, with the SDK instance it was built for, to authAndPostData unchanged, as
 * AuthApiTask does for the open API.
 */
package com.pelrofen.idcard;

import android.content.Context;
import android.content.SharedPreferences;

/** Asks the licence server for the app's authorisation in the background. */
final class AuthTask implements Runnable {
	private final IdCardScanSdk sdk;
	private final Context context;
	private final String packageName;
	private final String appKey;
	private final String signature;
	private final SharedPreferences pref;

	AuthTask(IdCardScanSdk sdk, Context context, String packageName, String appKey,
			String signature, SharedPreferences pref) {
		this.sdk = sdk;
		this.context = context;
		this.packageName = packageName;
		this.appKey = appKey;
		this.signature = signature;
		this.pref = pref;
	}

	public final void run() {
		sdk.authAndPostData(context, packageName, appKey, signature, pref);
	}
}
