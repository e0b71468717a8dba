/*
 * Sends HTTPS requests to a set of vendor endpoints and turns their status codes into SdkException
 * codes, with helpers for reading bodies, hashing ids and building update query strings. The
 * caller picks an API type whose base URL is joined with a path. HttpCallback gets the open
 * connection first to write the request, and again only on status 200 to read the reply.
 */
package com.pelrofen.idcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import com.valmelix.locksmith.tunnel.RequestExecutor;
import com.valmelix.logger.Logger;
import com.pelrofen.nativelib.BCREngine;

public class HttpSdk extends IdCardScanSdk {
	public String TAG = "HttpSdk";
	public static final int CODE_OK_200 = 200;
	public static final int CODE_ERROR_406 = 406;
	public static final int CODE_ERROR_IO = -201;
	public static final int CODE_ERROR_OPENCONN = -200;
	public static final int CODE_ERROR_UNKNOW_406 = -111;
	public static final int CODE_ERROR_UNKNOWN_HOST = -112;

	private static final String HEADER_ERROR_CODE = "X-IS-Error-Code";
	private static final String HEADER_PROGRESS_ID = "X-IS-Progress-ID";
	public static final int DEFAULT_TIMEOUT = 12000;
	protected static final int WEBAPI = 0;
	protected static final int UPDATEAPI = 2;
	protected static final int BAPI = 1;
	protected static final int AppAPI = 3;

	/** Prefix of the update downloads, which are fetched by absolute URL (type -1). */
	public static final String BCRS_UPDATE = "https://download.vendor.example/app/bcrs_update/";

	public void debug(String Tag, String info) {
		Logger.e(TAG, info);
	}

	// Base URL for the given API type, empty for an unknown type.
	public String getAPI(int type) {
		// Type 0 is WEBAPI; an unknown type such as -1 falls through to the empty string, so the
		// path alone forms the address given to serverUrl.
		if (type == 0) {
			return "http://a-sandbox.vendor.example";
		} else if (UPDATEAPI == type) {
			return "https://download.vendor.example/app";
		} else if (BAPI == type) {
			return "https://bcrs.vendor.example/bcr";
		} else if (AppAPI == type) {
			return "https://download.vendor.example/";
		}
		return "";
	}

	public void operation(String poststr, HttpCallback responseHandler, int type)
			throws SdkException {
		operation(poststr, responseHandler, type, DEFAULT_TIMEOUT);
	}

	public void operation(String postStr, HttpCallback responseCallback,
                          int type, int timeout) throws SdkException {
		String urlStr = serverUrl(getAPI(type) + postStr);
		HttpsURLConnection urlConnection = null;
		try {
			urlConnection = openConnection(urlStr, timeout);
			if (responseCallback != null) {
				// post must run before getResponseCode, because reading the status sends the
				// request, so any body or header has to be written here.
				responseCallback.post(urlConnection);
			}
			int responseCode = urlConnection.getResponseCode();
			debug(TAG, "ResponseCode: " + responseCode);
			switch (responseCode) {
			case CODE_OK_200:
				if (responseCallback != null) {
					responseCallback.onResponseOk(urlConnection, responseCode);
				}
				break;
			case CODE_ERROR_406:
				// The server puts the detailed error code into a header
				int errorCode = urlConnection.getHeaderFieldInt(HEADER_ERROR_CODE,
						CODE_ERROR_UNKNOW_406);
				debug(TAG, "ResponseCode(406):" + errorCode);
				// getHeaderFieldInt falls back to -111 when the header is missing or not an
				// integer, so the exception always carries a code.
				throw new SdkException(errorCode);
			default:
				throw new SdkException(responseCode);
			}
		} catch (UnknownHostException e) {
			// UnknownHostException is an IOException, so it has to be caught first to keep its own
			// code -112 apart from -200.
			throw new SdkException(CODE_ERROR_UNKNOWN_HOST, e);
		} catch (IOException e) {
			Logger.printStackTrace(e);
			throw new SdkException(CODE_ERROR_OPENCONN, e);
		} finally {
			if (urlConnection != null) {
				// Runs on success and on every exception, so a callback must finish reading the
				// reply inside onResponseOk.
				urlConnection.disconnect();
			}
		}
	}

	/** The update query's options for a 64-bit capable library of the given ABI. */
	public String getQuery_updates2_opts(String abi) {
		return BCREngine.GetVersion() + (abi != null && abi.contains("64") ? "_64" : "_32");
	}

	/** The update query's options for a library without a 64-bit build, of the given ABI. */
	public String getQuery_updates2_no64opts(String abi) {
		return "libBCREngine_" + abi + "_" + BCREngine.GetVersion();
	}

	/**
	 * Decodes all bytes at once as UTF-8, so a multi-byte character split across 1 KB chunks still
	 * decodes whole; returns null if reading fails.
	 */
	public static String getBody(InputStream is) {
		String result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			result = bos.toString("utf-8");
			bos.close();
		} catch (IOException e) {
			Logger.printStackTrace(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Logger.printStackTrace(e);
			}
		}
		return result;
	}

	private HttpsURLConnection openConnection(String urlStr, int timeout)
			throws IOException {
		URL url = new URL(urlStr);
		HttpsURLConnection urlConnection = (HttpsURLConnection) RequestExecutor.openConnection(url);
		// A timeout of 0 means wait forever for these setters, so it becomes 12000 ms.
		if (timeout == 0) {
			timeout = DEFAULT_TIMEOUT;
		}
		urlConnection.setConnectTimeout(timeout);
		urlConnection.setReadTimeout(timeout);
		return urlConnection;
	}

	/**
	 * Returns the first 16 hex characters, that is the first 8 digest bytes, of the MD5 of id's
	 * UTF-8 bytes; if hashing fails, id comes back unchanged.
	 */
	public static String toMD516(String id) {
		String str = id;
		try {
			MessageDigest MD5 = MessageDigest.getInstance("MD5");
			MD5.update(id.getBytes("utf-8"));
			byte[] digest = MD5.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				sb.append(byteHEX(digest[i]));
			}
			str = sb.toString().substring(0, 16);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return str;
	}

	public static String byteHEX(byte ib) {
		char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char[] ob = new char[2];
		// The byte is sign-extended to int before the shift, so the mask keeps only the high
		// nibble: -85 (0xAB) gives 0xA, then 0xB, so "ab".
		ob[0] = Digit[(ib >>> 4) & 0X0F];
		ob[1] = Digit[ib & 0X0F];
		String s = new String(ob);
		return s;
	}

	public static abstract class HttpCallback {
		public void post(HttpsURLConnection urlConnection) throws PostException {
		}

		public abstract void onResponseOk(HttpsURLConnection connection, int codeOk) throws SdkException;
	}
}
