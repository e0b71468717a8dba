/*
 * Validates an app key, starts the native ID card engine and keeps the authorization response
 * returned by a server in shared preferences. initIDCardScan sends a key to the native engine when
 * its last dash is at index 26 or later, or when a leading dash begins a key of 26 or more
 * characters; it may then report usage and check the cached authorization. All other keys go
 * through localCheckApi and authAndPostDataApi, and on success the engine starts with the secret
 * the server returned. Cached responses are compared with an MD5 of the app's first signing
 * certificate, and missing or stale ones are refreshed on new threads. mStorage must be set before
 * getDeviceId runs, and the two POST methods append their traffic to CommonUtil.webLoginfo.
 */
package com.pelrofen.idcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.valmelix.FPMethodReflect;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.sdk.CommonUtil;
import com.pelrofen.sdk.StringEncrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class IdCardScanSdk {
	public static final String VERSION = "1.0.10.20170505";
	/**
	 * Vendor tag sent as VE by report(); initIDCardScan replaces it with the ROT13 of the key's
	 * suffix after its last dash when that suffix exists.
	 */
	static String sVendorId = "Vendor";
	String signature;
	private final String PREFERENCE_NAME = "IDCardScanSDK";
	private final String KEY_DEVICEID = "DEVICEID";
	private final String KEY_AUTHINFO = "AUTHINFO";
	/**
	 * Set to true only after authorization succeeds in initIDCardScan.
	 */
	protected boolean mCheckAvaiable = false;
	/**
	 * Holds the last "secret" read by authCheck or authCheckApi, which is the empty string when
	 * the field is absent; the open-API path passes it to the engine as its key.
	 */
	private String mSecret = "";
	final int TYPE_NO_REPORT = 0;
	final int TYPE_REPORT_EVERY_TIME = 1;
	final int TYPE_REPORT_AFTER_YEAR = 2;
	final int TYPE_REPORT_EVERY_WEEK = 3;
	/**
	 * Comes from getReportType; reportCheck acts only on values 1 and 2, so 3 or -1 sends nothing.
	 */
	int type_of_report = TYPE_NO_REPORT;
	SharedPreferences mStorage;
	final String sSdkName = "IDCardSDK";
	String sClientId;
	String appKey;
	String pkg;
	private static final String TAG = "SDK";
	/**
	 * The system property "pelrofen.server" (scheme://host[:port]), where set, stands in for the
	 * server of every URL the SDK opens, so that a run reaches a server on this machine.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("pelrofen.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static final int AUTH_SUCCESS = 0;
	public static final int ERROR_PACKAGENAME = 101;
	public static final int ERROR_APP_KEY = 102;
	public static final int ERROR_EXPIRED = 103;
	public static final int ERROR_DEVICE_NUM_LIMITED = 104;
	public static final int ERROR_SIGNATURE = 201;
	public static final int ERROR_INNER = 202;
	public static final int SERVER_ERROR = 203;
	public static final int INTERNET_ERROR = 204;
	public static final int ERROR_APP = 205;
	private String aesKeyValueString = "AES_KEY_PLACEHOLDER";
	private final String KEY_AUTHINFO_OPEN = "AUTHINFOOPEN";
	
	/**
	 * With nothing cached it returns 103 (ERROR_EXPIRED), which makes openApiCheck fall back to a
	 * blocking request.
	 */
	private int localCheckApi(Context context, String sInfo,
			SharedPreferences storage) {

		String authinfo = storage.getString(KEY_AUTHINFO_OPEN, null);
		if(!TextUtils.isEmpty(authinfo)){
			return authCheckApi(authinfo, sInfo);
		}else{
			return 103;
		}
	
	}
	
	/**
	 * With no cached response it starts a background request and reports success at once, so the
	 * first launch does not wait on the network.
	 */
	private int localCheck(Context context, String sInfo,
			SharedPreferences storage) {

		String authinfo = storage.getString(KEY_AUTHINFO, null);
		if(!TextUtils.isEmpty(authinfo)){
			return authCheck(authinfo, sInfo, context, pkg, appKey, false);
		}else{
			authAndPostDataInBackground(context, pkg, appKey, sInfo, mStorage);
			return AUTH_SUCCESS;
		}
	
	}


	/**
	 * Blocking POST of the app id, device id and key. On HTTP 200 the body is stored under
	 * KEY_AUTHINFO before authCheck checks it as a server response, so a body carrying an error
	 * code is cached too. Any other HTTP status, e.g. 500, becomes the result itself. Every
	 * exception maps to INTERNET_ERROR.
	 */
	final int authAndPostData(final Context context, final String packageName,
			final String appKey, final String signature, final SharedPreferences pref) {

		int result = AUTH_SUCCESS;
		HttpsURLConnection connection = null;
		
		try {

			String input = "app_id:" + packageName +"\n"+"device_id:"+getDeviceId(context)+"\n"+"app_key:"+appKey;
			String urlStr = "https://bcrs.vendor.example/bcr/BCRSDK_Update_Usage_2?app_key="+appKey+"&app_id="+packageName;
			
			CommonUtil.webLoginfo = CommonUtil.webLoginfo + input + "\n" + urlStr;
			URL url = new URL(serverUrl(urlStr));
			connection = (HttpsURLConnection) RequestExecutor.openConnection(url);
			connection.setRequestMethod("POST");
			connection.getOutputStream().write(input.getBytes());
			int code = connection.getResponseCode();

			 CommonUtil.webLoginfo = CommonUtil.webLoginfo + "\n" + code+"\n";

			if (code == 200) {

				InputStream is = connection.getInputStream();
				String response = readContent(is);
				 CommonUtil.webLoginfo = CommonUtil.webLoginfo + response+"\n";
				saveAuthInfo(response, pref);
				result = authCheck(response, signature, context, packageName,
						appKey, true);
			} else {

				result = code;
			}

		} catch (UnknownHostException e) {
			 CommonUtil.webLoginfo = CommonUtil.webLoginfo + e.getMessage()+"\n";
			result = INTERNET_ERROR;

		} catch (Exception e) {
			 CommonUtil.webLoginfo = CommonUtil.webLoginfo + e.getMessage()+"\n";
			Logger.printStackTrace(e);
			result = INTERNET_ERROR;
		} finally {
			// The connection is closed on every path, including after exceptions.
			if (connection != null) {

				connection.disconnect();
			}
		}

		return result;

	}

	/**
	 * Fire-and-forget: the caller never sees the outcome, which only reaches preferences and
	 * mSecret.
	 */
	private void authAndPostDataInBackground(final Context context,
			final String packageName, final String appKey,
			final String signature, final SharedPreferences pref) {

		new Thread(new AuthTask(this, context, packageName, appKey, signature, pref)).start();

	}
	
	/**
	 * Same request as authAndPostData, but the body is cached under KEY_AUTHINFO_OPEN and checked
	 * with authCheckApi, and every status other than 200 collapses to SERVER_ERROR.
	 */
	final int authAndPostDataApi(final Context context, final String packageName,
			final String appKey, final String signature, final SharedPreferences pref) {

		int result = AUTH_SUCCESS;
		HttpsURLConnection connection = null;
		
		try {

			String input = "app_id:" + packageName +"\n"+"device_id:"+getDeviceId(context)+"\n"+"app_key:"+appKey;
			String urlStr = "https://bcrs.vendor.example/bcr/BCRSDK_Update_Usage_2?app_key="+appKey+"&app_id="+packageName;
			
			CommonUtil.webLoginfo = CommonUtil.webLoginfo + input + "\n" + urlStr;
			URL url = new URL(serverUrl(urlStr));
			connection = (HttpsURLConnection) RequestExecutor.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().write(input.getBytes());
			int code = connection.getResponseCode();

			 CommonUtil.webLoginfo = CommonUtil.webLoginfo + "\n" + code+"\n";

			if (code == 200) {

				InputStream is = connection.getInputStream();
				String response = readContent(is);
				 CommonUtil.webLoginfo = CommonUtil.webLoginfo + response+"\n";
				saveAuthInfoApi(response, pref);
				result = authCheckApi(response, signature);
			} else {

				result = SERVER_ERROR;
			}

		} catch (UnknownHostException e) {
			 CommonUtil.webLoginfo = CommonUtil.webLoginfo + e.getMessage()+"\n";
			result = INTERNET_ERROR;

		} catch (Exception e) {
			 CommonUtil.webLoginfo = CommonUtil.webLoginfo + e.getMessage()+"\n";
			Logger.printStackTrace(e);
			result = INTERNET_ERROR;
		} finally {
			if (connection != null) {

				connection.disconnect();
			}
		}

		return result;

	}
	
	private void authAndPostDataInBackgroundApi(final Context context,
			final String packageName, final String appKey,
			final String signature, final SharedPreferences pref) {

		new Thread(new AuthApiTask(this, context, packageName, appKey, signature, pref)).start();

	}

	/**
	 * Missing JSON fields read as 0 or "" through the opt getters, and mSecret is overwritten even
	 * when the check fails. A server response with error 0 passes when its secret is empty, or
	 * when the secret without colons and in upper case equals sig: "ab:cd" must match "ABCD". A
	 * cached response only triggers refreshes and returns success. Any parse failure gives
	 * ERROR_INNER.
	 */
	private int authCheck(String response, String sig, Context context,
			String packageName, String appKey, boolean isFromServer) {
		int result = AUTH_SUCCESS;
		int errorCode = AUTH_SUCCESS;

		try {
			JSONObject rootObj = new JSONObject(response);
			errorCode = rootObj.optInt("error");
			String secret = rootObj.optString("secret");
			long expire = rootObj.optLong("deadLine");

			mSecret = secret;

			if (isFromServer) {

				if (errorCode == AUTH_SUCCESS) {

					if (!TextUtils.isEmpty(secret) && !TextUtils.equals((sig), secret.replace(":", "").toUpperCase())) {

						result = ERROR_SIGNATURE;

					}

				} else {
					result = errorCode;
				}

			} else {

				// A cached expiry code forces a synchronous refresh, and that refresh's result
				// becomes the answer.
				if (errorCode == ERROR_EXPIRED) {

					result = authAndPostData(context, packageName,
							appKey, sig, mStorage);

				} else {

					long current = System.currentTimeMillis() / 1000l;

					String expireDate = stampToDate(new StringBuilder(
							String.valueOf(expire * 1000l)).toString());

					// cached authorization past its deadline: refresh it without blocking
					if (current > expire) {

						authAndPostDataInBackground(context, packageName,
								appKey, sig, mStorage);
					}

				}

			}
		} catch (Exception e) {

			Logger.printStackTrace(e);
			result = ERROR_INNER;
		}

		return result;

	}
	
	/**
	 * Unlike authCheck, it reports expiry itself: error 0 with a matching signature still gives
	 * ERROR_EXPIRED once the current second passes deadLine. A missing deadLine reads as 0, so
	 * such a response is always expired.
	 */
	private int authCheckApi(String response, String sig) {
		int result = AUTH_SUCCESS;
		int errorCode = AUTH_SUCCESS;

		try {
			JSONObject rootObj = new JSONObject(response);
			errorCode = rootObj.optInt("error");
			String secret = rootObj.optString("secret");
			long expire = rootObj.optLong("deadLine");

			mSecret = secret;

			long current = System.currentTimeMillis() / 1000l;
			if(errorCode == 0){

				if (!TextUtils.isEmpty(secret) && !TextUtils.equals((sig), secret.replace(":", "").toUpperCase())) {

					result = ERROR_SIGNATURE;

				}else{
					
					if(current > expire){
						
						result = ERROR_EXPIRED;
						
					}else{
					
						result = errorCode;
					}
				}

			} else {
				result = errorCode;
			}
		} catch (Exception e) {

			Logger.printStackTrace(e);
			result = ERROR_INNER;
		}

		return result;

	}

	/**
	 * A valid cached response returns success at once and is refreshed in the background;
	 * otherwise the blocking request decides the result. The preferences are fetched again here
	 * under the same name as mStorage.
	 */
	private int openApiCheck(Context context, String appKey){
		

		 SharedPreferences storage = AppStorage.getSharedPreferences(context, PREFERENCE_NAME, Context.MODE_PRIVATE);
		
	        String pkgName = AppStorage.getPackageName(context);
			String strSignature = getSignature(context, pkgName);
			debug(" pkg " + pkgName+" "+strSignature);
			int result = localCheckApi(context, strSignature, storage);
			
			if (result != AUTH_SUCCESS) {

				result = authAndPostDataApi(context,
						pkgName, appKey, strSignature,
						storage);

			} else {

				authAndPostDataInBackgroundApi(context,
						pkgName, appKey, strSignature,
						storage);

			}
			
		return result;
	}

	/**
	 * Because && binds tighter than ||, a 30-character key whose last dash is at index 28 goes to
	 * the native engine. A 26-character key whose only dash leads also goes there, while a
	 * 20-character key with no dash (index -1) takes the open-API branch.
	 */
	public int initIDCardScan(Context context, String appKey, String licensePath, String libDir, String saveDir)
	{
		this.appKey = appKey;
		if (appKey == null) {
			return ERROR_APP_KEY;
		}

		mStorage = AppStorage.getSharedPreferences(context, PREFERENCE_NAME, Context.MODE_PRIVATE);
		pkg = AppStorage.getPackageName(context);
		signature = getSignature(context, pkg);
		debug(" pkg " + pkg + " " + signature);
		sClientId = getDeviceId(context);

		int index = this.appKey.lastIndexOf("-");
		int result;
		// long keys are checked by the native engine, other keys through the open API
		if (index == 0 && this.appKey.length() >= 26 || index >= 26) {

			result = initEngine(context, this.appKey, licensePath, libDir, saveDir, sClientId);
			if (result == AUTH_SUCCESS) {

				// The report type is the digit just before the last dash.
				type_of_report = getReportType(this.appKey);
				String vendorId = getVenodrId(this.appKey);
				if (vendorId != null) {
					sVendorId = vendorId;
				}
				reportCheck(context, type_of_report);
				if (type_of_report != TYPE_NO_REPORT) {
					// When reporting is on, the cached-authorization result replaces the engine's
					// success.
					result = localCheck(context, signature, mStorage);
				}
				mCheckAvaiable = true;
			}

		} else {

			result = openApiCheck(context, this.appKey);
			if (result == AUTH_SUCCESS) {
				mCheckAvaiable = true;
				initEngine(context, mSecret, licensePath, libDir, saveDir, sClientId);
			}
		}

		// The final code is also published through CommonUtil.code.
		CommonUtil.code = result;
		Logger.d("vendorlog:", CommonUtil.getPkgSigKeyLog(context, appKey));
		return result;
	}



	/**
	 * Zeros are counted anywhere in the string, not only in runs: fifteen '0' characters give
	 * true, as does null, so getDeviceId moves on to the next source.
	 */
	private boolean isZeros(String devId) {

		boolean result = false;
		if (devId == null) {
			result = true;
		} else {
			char[] devIdChs = devId.toCharArray();
			int zeroCount = 0;
			for (char ch : devIdChs) {
				if (ch == '0') {
					zeroCount++;
				}
			}
			
			if(zeroCount > 10)
			result = true;
		}
		return result;

	}

	/**
	 * Every line, including the last, ends in "\n", and bytes are decoded with the platform
	 * default charset.
	 */
	private String readContent(InputStream is) throws IOException {

		String result = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String tmp;

		while ((tmp = br.readLine()) != null) {
			sb.append(tmp + "\n");
		}

		result = sb.toString();

		return result;
	}

	private String urlencode(String orguntext) {
		// If UTF-8 is reported unsupported, the raw text is returned unencoded.
		String utf8_code = orguntext;
		try {
			utf8_code = URLEncoder.encode(orguntext, "utf-8");

		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);

		}
		return utf8_code;
	}

	/**
	 * A stored id is reused only when it is exactly 64 characters long. Otherwise a new one is
	 * built from the telephony device id, then from ro.serialno read by reflection, then from
	 * ANDROID_ID, and finally from the current milliseconds. It then passes through
	 * StringEncrypt.Encrypt and is stored. mStorage must be non-null.
	 */
	public String getDeviceId(Context context) {
		String rev = null;
		// 首先读取保存的id
		rev = mStorage.getString(KEY_DEVICEID, null);
		if (rev != null) {
			if (rev.length() == 64) {
				// 如果之前计算过，并且是新增的位数，则直接返回
				return rev;
			}
		}
		rev = null;

		// 生成
		try {
			TelephonyManager tm = (TelephonyManager) LockSmithWrapper.getSystemServiceHooked(context,
					Context.TELEPHONY_SERVICE);

			rev = tm.getDeviceId();
		} catch (Exception e1) {
			Logger.printStackTrace(e1);
		}
		// 二次尝试
		if (TextUtils.isEmpty(rev) || isZeros(rev)) {
			try {
				Class<?> c = FPReflect.forName("android.os.SystemProperties");

				String methodName = "get";
				Class<?>[] classes = { String.class };

				Method m = FPReflect.getMethod(c, methodName, classes);

				rev = (String) FPMethodReflect.invoke(m, c, "ro.serialno");
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		// 再次尝试
		if (TextUtils.isEmpty(rev)) {
			rev = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if (TextUtils.isEmpty(rev)) {
			rev = "" + System.currentTimeMillis();
		}

		String retStr = StringEncrypt.Encrypt(rev, "");

		mStorage.edit().putString(KEY_DEVICEID, retStr).commit();

		return retStr;
	}

	// ROT13 on ASCII letters, other characters pass unchanged
	static char convert(char a) {

		// Example: 'x' (120) + 13 = 133 > 122, so 133 - 122 + 97 - 1 = 108, which is 'k'.
		int ac = (int) a;
		// 97 122
		if (ac >= (int) 'a' && ac <= (int) 'z') {

			ac = ac + 13;
			if (ac > (int) 'z') {
				ac = ac - (int) 'z';
				ac = ac + (int) 'a' - 1;
			}

		} else if (ac >= (int) 'A' && ac <= (int) 'Z') {
			ac = ac + 13;
			if (ac > (int) 'Z') {
				ac = ac - (int) 'Z';
				ac = ac + (int) 'A' - 1;
			}
		}

		return (char) ac;
	}

	/**
	 * Returns null when there is no dash or the only dash is at index 0; otherwise it applies
	 * ROT13 to the suffix, e.g. "...-nop" gives "abc".
	 */
	public static String getVenodrId(String chlientId) {

		String result = null;

		int index = chlientId.lastIndexOf("-");

		if (index > 0) {

			try {

				String substr = chlientId.substring(index + 1);
				int length = substr.length();

				char[] chars = new char[length];
				for (int i = 0; i < length; i++) {

					chars[i] = convert(substr.charAt(i));
				}

				result = new String(chars);

			} catch (Exception e) {

				Logger.printStackTrace(e);
			}

		}

		return result;

	}

	/**
	 * With a dash after index 0 it reads the single character before the last dash, e.g.
	 * "...2-xyz" gives 2; otherwise it reads the last character. A non-digit gives -1.
	 */
	public static int getReportType(String chlientId) {
		int type = 0;
		try {

			int index = chlientId.lastIndexOf("-");

			if (index > 0) {

				String str = chlientId.substring(index - 1, index);

				type = Integer.parseInt(str);

			} else {

				String str = chlientId.substring(chlientId.length() - 1,
						chlientId.length());

				type = Integer.parseInt(str);

			}

		} catch (NumberFormatException e) {

			Logger.printStackTrace(e);
			type = -1;

		}
		return type;
	}

	/**
	 * Sends a GET whose query carries the device id, platform, SDK version, vendor, model, country
	 * and locale, with 3-second connect and read timeouts. Reading the response code is what
	 * performs the request. It always returns null and logs all exceptions.
	 */
	String report() {

		try {

			String PV = "1.0.10.20170505", VE = sVendorId, //
			ID = sClientId, PL = "Android" + Build.VERSION.RELEASE, //
			L = Locale.getDefault().getCountry(), P = sSdkName, M = Build.MODEL;

			String LANG = Locale.getDefault().toString().toLowerCase();

			int langlen = 5;
			langlen = LANG.length() <= 5 ? LANG.length() : 5;

			LANG.subSequence(0, langlen);

			StringBuilder sb = new StringBuilder();
			sb.append("https://download.vendor.example/app/query_updates2?")
					.append("ID=")
					.append(urlencode(ID))
					.append("&PL=")
					.append(urlencode(PL))
					.append("&PV=")
					.append(PV)
					.append("&P=")
					.append(P)
					.append("&VE=")
					.append(VE)
					.append("&M=")
					.append(urlencode(M))
					.append("&L=")
					.append(L)
					.append("&LANG=")
					.append(LANG);

			String urlString = sb.toString();
			URL url = new URL(serverUrl(urlString));
			HttpsURLConnection conn = (HttpsURLConnection) RequestExecutor.openConnection(url);
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			try {
				int code = conn.getResponseCode();
			} finally {
				conn.disconnect();
			}

		} catch (Exception e) {

			// just catch everything

			Logger.printStackTrace(e);

		}
		return null;

	}

	@SuppressLint("DefaultLocale")
	private String byteArrayToHex(byte[] a) {
		StringBuilder sb = new StringBuilder();
		for (byte b : a) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * Only the first signing certificate is hashed. Any failure or an empty signature array yields
	 * null, which then never equals a non-empty server secret in the signature checks.
	 */
	private String getSignature(Context context, String pkgName) {

		String rs = null;

		PackageInfo info;
		try {

			info = AppStorage.getPackageInfo(context.getPackageManager(), pkgName,
					PackageManager.GET_SIGNATURES);
			Signature[] signs = info.signatures;
			if (signs.length != 0) {
				Signature sig = null;
				sig = signs[0];
				rs = stringMD5(sig.toByteArray());
			}

		} catch (Exception e) {

			Logger.printStackTrace(e);
		}

		return rs;

	}

	private String stringMD5(byte[] data) {
		try {
			// Get the MD5 digest.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] digest = md.digest();
			return byteArrayToHex(digest);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The input is epoch milliseconds and is formatted in the default time zone; a non-numeric
	 * string throws NumberFormatException.
	 */
	public static String stampToDate(String timestamp) {
		String retstr = "";

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.valueOf(timestamp);

		retstr = simpleDateFormat.format(new Date(lcc_time));

		return retstr;
	}

	/**
	 * Type 1 reports on every init and type 2 reports only once a year has passed since the first
	 * recorded run.
	 */
	void reportCheck(Context context, int type) {

		switch (type) {
		case TYPE_REPORT_EVERY_TIME:
			sendReport();
			break;
		case TYPE_REPORT_AFTER_YEAR:
			reportLogAfterYear(context);
			break;

		default:
			break;
		}

	}

	/**
	 * 一年内安装上传一次信息
	 */
	void reportLogAfterYear(Context context) {

		long defaultValue = -1;
		long time = mStorage.getLong("PELROFEN-SDK-INSTALL-TIME", defaultValue);
		if (time == defaultValue) {
			time = System.currentTimeMillis();
			mStorage.edit().putLong("PELROFEN-SDK-INSTALL-TIME", time).commit();
		}

		time = time + 24 * 365 * 60 * 60 * 1000l;

		if (System.currentTimeMillis() > time) {
			sendReport();
		}
	}

	void sendReport() {
		// Each report runs on its own new thread.
		ReportTask task = new ReportTask(this);
		new Thread(task).start();
	}

	public String getSDKVersion()
	{

		// This is a fixed string separate from VERSION.
		String csdkcredit = "Vendor_Android_IDCardPreviewReco_SDK_pro_v4.12.0.20170712";
		return csdkcredit;
	}

	public static boolean checkDeviceHasNavigationBar(Context context){

		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		// Returns false only when both a permanent menu key and a back key exist.
		if(hasMenuKey && hasBackKey){

			return false;

		}else{

			return true;
		}

	}
	
	private boolean isOpenApiKey(String appKey){
		return appKey.length()<26  ? true : false ;
	}

	
	/**
	 * Reads the five hex characters from six to two places before the last dash, or indices 20 to
	 * 24 without one, and adds the value to 20000000. For example "1E240" is 123456, which gives
	 * "20123456". Results below 20150000 return null, and non-hex input returns "error".
	 */
	public static String getExpireDate(String chlientId) {

		String result = null;
		try {

			int indexOfLastDash = chlientId.lastIndexOf('-');
			if (indexOfLastDash > 0) {
				result = chlientId.substring(indexOfLastDash - 6,
						indexOfLastDash - 1);

			} else {

				result = chlientId.substring(20, 25);
			}
			
			
			int value = Integer.parseInt(result, 16);
			
			value = 20000000 + value;
			
			if(value<20150000){
				
				return null;
				
			}else{
				
			    result = new StringBuilder(String.valueOf(value)).toString();
			}
			

		} catch (NumberFormatException e) {

			result = "error";
			Logger.printStackTrace(e);

		}

		return result;

	}

	private int initEngine(Context context, String appKey,
			String licensePath, String libDir, String saveDir, String devid) {

		int initRet = BCREngine.InitEngine(context, licensePath, libDir, saveDir,
				devid, appKey);

		// Native codes -1, -2 and -3 are mapped, and every other value, success included, passes
		// through unchanged.
		if (initRet == -1)
			return ERROR_APP_KEY;
		else if (initRet == -2)
			return ERROR_APP;
		else if (initRet == -3)
			return ERROR_EXPIRED;
		else
			return initRet;

	}

	/**
	 * The body is empty, so debug messages are dropped.
	 */
	private void debug(String msg) {

	}

	private void saveAuthInfo(String response, SharedPreferences pref) {

		// commit writes synchronously, so later reads in the same run see the response; native-key
		// and open-API caches use separate keys.
		pref.edit().putString(KEY_AUTHINFO, response).commit();
	}
	
	private void saveAuthInfoApi(String response, SharedPreferences pref) {

		pref.edit().putString(KEY_AUTHINFO_OPEN, response).commit();
	}


}
