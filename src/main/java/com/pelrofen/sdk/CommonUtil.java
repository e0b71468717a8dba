/*
 * Provides helpers for the recognition SDK. It parses the app key to get a report type, an expiry
 * value and a ROT13-coded vendor id, hashes the package signature, keeps a persistent device id,
 * maps error codes to messages and dumps these into a local log file. Reporting starts at
 * reportCheck, which picks a policy; sendReport then starts a background thread that calls report.
 * report makes one HTTP GET and only logs the response code. The public static webLoginfo and code
 * are read by getPkgSigKeyLog, and the caller's SharedPreferences holds the device id and the
 * first-report time.
 */
package com.pelrofen.sdk;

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
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.TextFileWriter;
import com.pelrofen.idcard.IdCardScanSdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {
	static final String KEY_DEVICEID = "DEVICEID";
	static final int TYPE_NO_REPORT = 0;
	static final int TYPE_REPORT_EVERY_TIME = 1;
	static final int TYPE_REPORT_AFTER_YEAR = 2;
	static final int TYPE_REPORT_EVERY_WEEK = 3;
	static final long TIME_TO_REPORT = 1474200000000L;
	static final String  sSdkName = "CCRSDK";
    static final String  VERSION = "1.0.6";
    public static final String DIR_LOG_RESULT = AppStorage.getExternalStoragePath() + "/PelrofenLog/";
    public static String webLoginfo = "";
    /**
     * -100 means unset: getPkgSigKeyLog adds the init code and message only when code differs from
     * it.
     */
    public static int code = -100;
	static String sVendorId = "ExampleVendor";
	
	/**
	 * Produces uppercase hex, two characters per byte; the mask after the shift drops sign
	 * extension, so byte 0xA5 (-91) gives indexes 10 and 5, that is "A5".
	 */
	private static String byteArrayToHex(byte[] b)
	{
		char hexDigit[] = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F'
		};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
		{
			sb.append(hexDigit[(b[i] >> 4) & 0x0f]);
			sb.append(hexDigit[b[i] & 0x0f]);
		}
		return sb.toString();
	}
	  /**
	   * Returns true when either the permanent menu key or the back key is missing, and false only
	   * when both exist.
	   */
	  public static boolean checkDeviceHasNavigationBar(Context activity){    
	      boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();         
	      boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);         
	      if(!hasMenuKey || !hasBackKey){    
	             
	          return true;         
	      }
	     return false;
	  }
	
	private static String stringMD5(byte[] bytes)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(bytes);
			return byteArrayToHex(messageDigest.digest());
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Hashes only the first signing certificate; returns null when there are no signatures or any
	 * step throws, and logs the exception.
	 */
	private static String getSignature(Context ctx, String pkgName)
	{
		try
		{
			PackageInfo packageInfo = AppStorage.getPackageInfo(
					ctx.getPackageManager(), 
					pkgName, 
					PackageManager.GET_SIGNATURES);
			
			Signature[] signs = packageInfo.signatures;
			if (signs.length == 0)
				return null;
			return stringMD5(signs[0].toByteArray());
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		return null;
	}
	/**
	 * The month is shifted from Calendar's zero-based value, and neither month nor day is
	 * zero-padded, so month 3, day 5 ends in "-3-5".
	 */
	public static String get_nowDate() {
		Calendar t = Calendar.getInstance();
		String year = String.valueOf(t.get(Calendar.YEAR));
		String month = String.valueOf((t.get(Calendar.MONTH) + 1));
		String day = String.valueOf(t.get(Calendar.DAY_OF_MONTH));
		String nowdate = year + "-" + month + "-" + day ;
		return nowdate;
	 
	}
   /**
    * Creates the log folder and file when missing, then writes one line of the current date and
    * the error, ending in CRLF. Errors while creating them propagate as IOException, while write
    * errors are only logged; the writer is closed in finally.
    */
   public static void writeEror_to_txt(String error) throws IOException {
  	  FileRef file_floder = new FileRef(DIR_LOG_RESULT);
  	  if(!file_floder.exists()) file_floder.mkdirs();
  	  FileRef file = new FileRef(DIR_LOG_RESULT + "PelrofenLog.txt");
  	  if(!file.exists()) file.createNewFile();
      String result = null;
      result = "时间:"+get_nowDate() + "---error:"+error;
      TextFileWriter resultFile = null;
      try {
          resultFile = new TextFileWriter(file, false);
          resultFile.write(result+"\r\n");
      } catch (IOException e2) {
    	  Logger.printStackTrace(e2);
      } finally {
          if(resultFile != null) resultFile.close();
         
      }
	  
  }
   /**
    * key must be non-null, because its length is read. The text is written to the log file, but
    * I/O errors there are swallowed, so the same text is returned either way.
    */
   public static String getPkgSigKeyLog(Context ctx, String key)
	{
		StringBuffer sb = new StringBuffer();
		
		String pkgName = AppStorage.getPackageName(ctx);
		
		String signature = getSignature(ctx, pkgName);

		// When the package name or signature is null, its label gets no value and no newline, so
		// the next label follows on the same line.
		sb.append("请将下面日志发送给ExampleVendor技术支持：")
		.append("Pkg:" + (pkgName == null ? "" : pkgName + "\n"))
		.append("Sig:" + (signature == null ? "" : signature + "\n"))
		.append("Appkey:" + key + "\n");
		if(key.length() >= 26)
		sb.append("ExpireDate:" + IdCardScanSdk.getExpireDate(key) + "\n");
		if(!TextUtils.isEmpty(webLoginfo)) sb.append("web response:" + webLoginfo +"\n");
		if(code != -100) {
		sb.append("init code:" + code + "\n");
		sb.append("init msg:" + commentMsg(code) +"\n");
		}
		try {
			writeEror_to_txt(sb.toString());
		} catch (IOException e) {
		}
		return sb.toString();
	}
	/**
	 * Returns the id cached under DEVICEID if one exists. Otherwise it tries the telephony id,
	 * then the ro.serialno system property, then ANDROID_ID, and finally the current time in
	 * milliseconds. The first usable value is cached, so later calls return the same id.
	 */
	public static String getDeviceId(Context ctx, SharedPreferences sp)
	{
		String deviceId = sp.getString(KEY_DEVICEID, null);
		if(deviceId != null)
			return deviceId;
		deviceId = null;
		
		TelephonyManager tm = (TelephonyManager) LockSmithWrapper.getSystemServiceHooked(ctx, Context.TELEPHONY_SERVICE);
		try
		{
			deviceId = tm.getDeviceId();
		}
		catch (Exception e)
		{
		}
		// A telephony id with more than 10 zeros is treated as unusable; the serial-number result
		// is only checked for emptiness.
		if (TextUtils.isEmpty(deviceId) || isZeros(deviceId)) {
			try {
				Class<?> forName = FPReflect.forName("android.os.SystemProperties");
				Method method = FPReflect.getMethod(forName, "get", String.class);
				Object result = FPMethodReflect.invoke(method, forName, "ro.serialno");
				deviceId = (String) result;
			} catch (Exception e) {
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID); 
			} catch (Exception e) {
			}
		}
		if(TextUtils.isEmpty(deviceId))
		{
			deviceId = Long.valueOf(System.currentTimeMillis()) + "";
		}

		
		sp.edit().putString(KEY_DEVICEID, deviceId).commit();
		
		return deviceId;
	}

	/**
	 * A report type of 1 sends now and 2 sends once a year has passed since the first call; 0, 3
	 * and any other value send nothing.
	 */
	public static void reportCheck(Context ctx, int rt, String key, SharedPreferences sp) {

		switch (rt) {
		case TYPE_NO_REPORT:
			break;
		case TYPE_REPORT_EVERY_TIME:
			sendReport(key);
			break;
		case TYPE_REPORT_AFTER_YEAR:
			reportLogAfterYear(ctx, sp, key);

			break;
		}
	}

	/**
	 * Counts '0' characters anywhere in the string, not just in one run: "000000000000000" (15) is
	 * true and "10203040506070809" (8) is false.
	 */
	public static boolean isZeros(String deviceId)
	{
		if(deviceId == null)
			return true;
		int cnt = 0;
		for(char c : deviceId.toCharArray())
			if(c == '0')
				cnt++;
		
		return cnt > 10;
	}
	/**
	 * Any code not listed, 100 for example, returns null; -1, -2 and -3 share the messages of 102,
	 * 101 and 103.
	 */
	public static String commentMsg(int errorId){
		String msgString = null;
		switch (errorId) {
		case -3:
		case 103:
			msgString = "超过时间限制";
			break;
		case 104:
			msgString = "达到设备限制";
			break;
		case 0:
			msgString = "初始化成功";
			break;
		case 204:
			msgString = "网络错误";
			break;
		case 202:
			msgString = "其他错误";
			break;
		case 203:
			msgString = "服务器错误";
			break;
		case -1:
		case 102:
			msgString = "AppKEY错误";
			break;
		case 201:
			msgString = "签名有误";
			break;
		case -2:
			msgString = "包名有误";
			break;
		case 101:
			msgString = "包名有误";
			break;
		case 205:
			msgString = "包名/签名错误";
			break;
		}
		return msgString;
	}
	/**
	 * The first call stores now as the install time, and a report goes out once the clock passes
	 * it by 365 days (31,536,000,000 ms). The stored time is only written when absent, so after
	 * that year every call sends.
	 */
	public static void reportLogAfterYear(Context ctx, SharedPreferences sp, String key) {
		long lastReportTime = sp.getLong("PELROFEN-SDK-INSTALL-TIME", -1);
		if (lastReportTime == -1)
		{
			lastReportTime = System.currentTimeMillis();
			sp.edit().putLong("PELROFEN-SDK-INSTALL-TIME", lastReportTime).commit();
		}
		
		if (System.currentTimeMillis() > lastReportTime + 365L * 24 * 60 * 60 * 1000)
		{
			sendReport(key);
		}
	}

	/**
	 * Starts a new thread for each call so the request does not block the caller; exceptions are
	 * logged and not rethrown. The key is passed as report's id argument.
	 */
	public static void sendReport(final String key) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					report(key);
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}

		}).start();
	}
	
	/**
	 * Reads one digit: the character just before the last dash, or the last character when no dash
	 * appears after position 0. "AB3-XYZ" gives 3, and a non-digit there returns -1.
	 */
	public static int getReportType(String serial)
	{
		try
		{
			int index = serial.lastIndexOf('-');
			if (index > 0)
				return Integer.parseInt(serial.substring(index - 1, index));
			else
				return Integer.parseInt(serial.substring(serial.length() - 1, serial.length()));
		}
		catch (NumberFormatException e)
		{
			Logger.printStackTrace(e);
			return -1;
		}
	}
	/**
	 * Does nothing for null, or for a path that is neither a file nor a listable folder; children
	 * are removed before their folder is deleted.
	 */
	public static void deleteAll(FileRef file) {
        if (file == null || (!file.isFile() && file.list() == null))
            return;
        if (file.isFile() || file.list().length == 0) {
            file.delete();
        } else {
            FileRef[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteAll(files[i]);
                files[i].delete();
            }
            if (file.exists()) {
                file.delete();
            }
        }
    }
	public static String stampToDate(String s){  
      String res;  
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
      long lt = new Long(s);  
      Date date = new Date(lt);  
      res = simpleDateFormat.format(date);  
      return res;  
    }  
	/**
	 * Takes five hex digits from the key: index-6 up to index-2 relative to the last dash, or
	 * positions 20 to 24 when there is no dash. It then adds 20000000 to their value: "2F000" is
	 * 192512 and gives "20192512", while "00010" gives 20000016, which is below 20150000, so the
	 * result is null. Bad hex returns "error".
	 */
	public static String getExpireDate(String appkey){
		int start, end;
		int index = appkey.lastIndexOf('-');
		String expiretime = null;
		try {
			if(index > 0) {
				start = index - 6;
				end = index - 1;
				expiretime = appkey.substring(start, end);
			}
			else
			{
				start = 20;
				end = 25;
				expiretime = appkey.substring(start,end);
			}
			int expiredate = 20000000+Integer.parseInt(expiretime,16);
			if(expiredate < 20150000)
				return null;
			return expiredate+"";
			} catch (NumberFormatException e) {
				Logger.printStackTrace(e);
				return "error";
			}
	}
	
	 /**
	  * Applies ROT13 to ASCII letters, keeping case. 'x' wraps: 'a'+13-('z'-'x'+1) is 'a'+10,
	  * which is 'k'.
	  */
	 static char convert(char c) {
	        if (c >= 'a' && c <= 'z') {
	            return (c + 13 > 'z') ? (char) ('a' + 13 - ('z' - c + 1)) : (char) (c + 13);
	        }
	        if (c >= 'A' && c <= 'Z') {
	            return (c + 13 > 'Z') ? (char) ('A' + 13 - ('Z' - c + 1)) : (char) (c + 13);
	        }
	        return c;
	    }
	 
	/**
	 * Applies ROT13 to the text after the last dash, so "Nop" becomes "Abc"; returns null when no
	 * dash appears after position 0.
	 */
	public static String getVenodrId(String appkey){
		String vendorid = null;
		int index = appkey.lastIndexOf('-');
		if (index > 0) {
				try {
					vendorid = appkey.substring(index+1);
					int len = vendorid.length();
					char[] input = new char[len];
					for(int i = 0;i < len;i++){
						input[i] = convert(vendorid.charAt(i));
					}
					vendorid = new String(input);
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
		}
		return vendorid;
	}
	public static String urlencode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.printStackTrace(e);
		}
		
		return value;
	}
	/**
	 * Makes one GET whose query holds the given id, platform, SDK version and name, vendor id,
	 * model, country and lowercased locale; the URL first passes through IdCardScanSdk.serverUrl.
	 * Only the response code is read, with 3-second timeouts, and errors are logged; every path
	 * returns null.
	 */
	public static String report(String deviceId)
	{
		try 
		{
			String venodrId = sVendorId;
			
			String platform = "Android" + Build.VERSION.RELEASE;
			String phoneInfo = Build.MODEL;
			java.util.Locale locale = Locale.getDefault();
			
			String lan = locale.toString().toLowerCase();
			lan.subSequence(0, lan.length() > 5 ? 5 : lan.length());
			StringBuilder reportUrl = new StringBuilder();
			reportUrl.append("https://download.examplevendor.example/app/query_updates2?")
			.append("ID=" + urlencode(deviceId))
			.append("&PL=" + urlencode(platform))
			.append("&PV=" + VERSION)
			.append("&P=" + sSdkName)
			.append("&VE=" + venodrId)
			.append("&M=" + urlencode(phoneInfo))
			.append("&L=" + locale.getCountry())
			.append("&LANG=" + lan);
			URL url = new URL(IdCardScanSdk.serverUrl(reportUrl.toString()));
			
			HttpURLConnection conn = (HttpURLConnection)com.valmelix.locksmith.tunnel.RequestExecutor.openConnection(url);
			
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			
			int c;
			try {
				c = conn.getResponseCode();
			} finally {
				// disconnect runs in finally, so the connection is released even when reading the
				// code throws.
				conn.disconnect();
			}
			
			Logger.d("report info: " , reportUrl.toString());
			Logger.d("report code", c +"");
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
		}
		
		return null;
	}
}
