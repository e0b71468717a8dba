/*
 * Wraps one private preferences file for int and long settings and the cached device id, plus a
 * few static string checks. getDeviceId reuses the cached id unless it is not 64 characters;
 * otherwise it builds a new one from the first usable device identifier, encrypts it and writes it
 * back.
 */
package com.pelrofen.idcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valmelix.FPMethodReflect;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.pelrofen.sdk.StringEncrypt;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class InnerUtil {

	private SharedPreferences p;

	public InnerUtil(Context c) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		p = AppStorage.getSharedPreferences(c, "BCREngnie", 0);
	}

	public final int get(String key, int def) {
		return p.getInt(key, def);
	}

	public final long get(String key, long def) {
		return p.getLong(key, def);
	}

	public final void put(String key, int v) {
		// commit writes to disk on the calling thread before returning, and its success result is
		// dropped.
		p.edit().putInt(key, v).commit();
	}

	public final void put(String key, long v) {
		p.edit().putLong(key, v).commit();
	}

	public static boolean contentEquals(CharSequence cs1, CharSequence cs2) {
		// The same reference, including both null, is equal; exactly one null is not.
		if (cs1 == cs2) {
			return true;
		}
		if (cs1 == null || cs2 == null) {
			return false;
		}
		int length = cs1.length();
		if (length != cs2.length()) {
			return false;
		}

		if (cs1 instanceof String && cs2 instanceof String) {
			return cs1.equals(cs2);
		}
		for (int i = 0; i < length; i++) {
			if (cs1.charAt(i) != cs2.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public static String identity(String string) {
		return string;
	}

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	// Judges the first character by its "unicode" bytes; a code of 0x2000 or more counts as wide.
	public static boolean isNarrowChar(String ch) {
		// Null or empty input counts as narrow, as do an encoding failure and any byte length
		// other than 4.
		if (null == ch || ch.length() <= 0) {
			return true;
		}
		byte[] byte_len = null;
		try {
			// "unicode" encodes as UTF-16 with a two-byte byte-order mark first, so one BMP
			// character gives 4 bytes.
			byte_len = (ch.substring(0, 1)).getBytes("unicode");
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		if (null == byte_len) {
			return true;
		} else if (1 == byte_len.length) {
			return true;
		} else if (4 == byte_len.length) {
			// Bytes 0 and 1 are skipped. Byte 2 is the high byte and byte 3 the low byte, each
			// made unsigned. For example, 0x30 and 0x00 give 0x3000, which counts as wide.
			int width = ((byte_len[2] < 0) ? (byte_len[2] + 256)
					: byte_len[2]) << 8;
			width += (byte_len[3] < 0) ? (byte_len[3] + 256) : byte_len[3];

			if (width < 0x2000) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	// Uses the cached id, else the IMEI, the serial number, the Android id or the current time, encrypted and cached.
	public final String getDeviceId(Context c) {
		String deviceId = p.getString("KEY_DEVICEID", null);
		if (deviceId != null && deviceId.length() == 64) {
			return deviceId;
		}
		String _deviceId = null;
		try {
			TelephonyManager manager = (TelephonyManager) LockSmithWrapper
					.getSystemServiceHooked(c, Context.TELEPHONY_SERVICE);
			_deviceId = manager.getDeviceId();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		boolean isERROR = false;
		// An IMEI that is empty or has more than 10 '0' characters, such as fifteen zeros, is
		// treated as unusable, and the serial number is tried.
		if (TextUtils.isEmpty(_deviceId)) {
			isERROR = true;
		} else {
			int zero_count = 0;
			if (null != _deviceId) {
				for (char cc : _deviceId.toCharArray()) {
					if ('0' == cc) {
						zero_count++;
					}
				}
				if (zero_count > 10) {
					isERROR = true;
				}
			} else {
				isERROR = true;
			}
		}
		if (isERROR) {
			try {
				// android.os.SystemProperties is hidden from apps, so its get(String) is looked up
				// by reflection.
				Class c2 = FPReflect.forName("android.os.SystemProperties");
				Method get = FPReflect.getMethod(c2, "get",
						new Class[] { String.class });
				_deviceId = (String) FPMethodReflect.invoke(get, c2,
						"ro.serialno");
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
		if (TextUtils.isEmpty(_deviceId)) {
			_deviceId = Settings.Secure.getString(c.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(_deviceId)) {
			// The current time is the last resort, so such an id differs on each rebuild and lasts
			// only through the cache.
			_deviceId = System.currentTimeMillis() + "";
		}
		deviceId = StringEncrypt.Encrypt(_deviceId, "");
		p.edit().putString("KEY_DEVICEID", deviceId).commit();
		return deviceId;
	}
}
