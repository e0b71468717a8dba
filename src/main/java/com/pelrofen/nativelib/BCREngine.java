/*
 * Binds Java to a native card-recognition library, which the static initializer loads when the
 * class is first used. Integer constants name field kinds, language options and negative return
 * codes. InitEngine passes its arguments straight to the native path-based initializer. Each
 * RecognizeCard overload creates an empty Result, hands it to a native call with the image, and
 * stores the returned int as its result code. One static progress callback is shared by every
 * caller and is reached through onBCRProgress.
 */
package com.pelrofen.nativelib;

import android.content.Context;

import com.valmelix.transformer.wrapper.AppStorage;
import com.pelrofen.sdk.BCRSDK;

import java.io.FileDescriptor;
import java.util.Arrays;

public class BCREngine {

	/**
	 * Field-kind codes run from 0 to 19 with no gaps, and 0 is the NONE value.
	 */
	public static final int AttrbStyle_NONE = 0; 
	public static final int AttrbStyle_NAME = 1; 		
	public static final int AttrbStyle_FIRST_NAME = 2; 
	public static final int AttrbStyle_LAST_NAME = 3; 	
	public static final int AttrbStyle_WORKTEL = 4; 	
	public static final int AttrbStyle_HOMETEL = 5; 	
	public static final int AttrbStyle_FAX = 6; 		
	public static final int AttrbStyle_MOBILE = 7; 		
	public static final int AttrbStyle_EMAIL = 8;		
	public static final int AttrbStyle_WEB = 9; 		
	public static final int AttrbStyle_JOBTITLE = 10;	
	public static final int AttrbStyle_COMPANY = 11; 	
	public static final int AttrbStyle_ADDRESS = 12; 	
	public static final int AttrbStyle_POSTCODE = 13;	
	public static final int AttrbStyle_NOTE = 14; 	
	public static final int AttrbStyle_IM = 15; 
	public static final int AttrbStyle_SNS = 16; 		
	public static final int AttrbStyle_DEPARTMENT = 17; 
	public static final int AttrbStyle_OTHERNAME = 18; 
	public static final int AttrbStyle_COMPANY_REGISTER_CODE = 19; 
    
	/**
	 * Language option values for SetLanguage's array are neither contiguous nor sorted, so match
	 * these constants by value and do not assume a numeric range.
	 */
	public static final int ISLangOpt_Chinese_Simp 	= (5);		
	public static final int ISLangOpt_Chinese_Trad 	= (6);		
	public static final int ISLangOpt_Japanese		= (22);		
	public static final int ISLangOpt_Korean			= (23);		
	public static final int ISLangOpt_Norwegian		= (53);		
	public static final int ISLangOpt_Finnish			= (48);		
	public static final int ISLangOpt_Swedish			= (56);		
	public static final int ISLangOpt_Danish			= (46);		
	public static final int ISLangOpt_Hungarian		= (61);		
	public static final int ISLangOpt_French			= (49);		
	public static final int ISLangOpt_German			= (50);		
	public static final int ISLangOpt_English			= (11);		
	public static final int ISLangOpt_Dutch			= (47);		
	public static final int ISLangOpt_Italian			= (52);		
	public static final int ISLangOpt_Russia			= (59);		
	public static final int ISLangOpt_Portuguese		= (54);		
	public static final int ISLangOpt_Spanish			= (55);	
	
	//ret code
	public static final int OCR_ERROR_MEMORY_POINTER    	= -1; 
	public static final int OCR_ERROR_MEMORY_ALIGHMENT  	= -2; 
	public static final int OCR_ERROR_MEMORY_ALLOCATION 	= -3; 
	public static final int OCR_LOSE_FOCUS					= -4; 
	public static final int OCR_LIGHT_TOO_WEAK				= -5; 
	public static final int OCR_ERROR_ILLEGAL_POINT_OR_RECT = -6; 
	public static final int OCR_NOT_RECOGNIZABLE 			= -7; 
	public static final int OCR_NO_TEXT_LINE_IN_PAGE 		= -8; 
	public static final int OCR_ERROR_INITIALIZE 			= -9; 
	public static final int OCR_ERROR_BADINPUTDATA			= -10;
	public static final int OCR_CANCELED_BY_USER			= -11;
	/**
	 * Every return code here is negative, leaving 0 as the success value that the init javadoc
	 * names; the language codes sit apart at -90 and -100.
	 */
	public static final int OCR_LANGUAGE_CONFICT			= -90;
	
	public static final int OCR_LANGUAGE_NOT_SUPPORTED 	= -100; 
	
	/**
	 * Init the cardrecognizer engine by the specified file descriptor fd.
	 * @param fd engine source
	 * @param offset engine source offset
	 * @param len engine source lenght
	 * @return error code: 0 for success
	 */
	private static native int InitEngineByFD(FileDescriptor fd, long offset, long len);
	
	/**
	 * Init the cardrecognizer engine by the specific file path.
	 * @return error code: 0 for success
	 */
	private static native int InitEngineByPath(Context ctx, String key, String pkgInfo, String data, String uuid, String cachepath);
	
	public static native String GetVersion();
	public static native String GetVendor();
	
	/**
	 * Release the cardrecognizer engine .
	 */
	public static native void ReleaseEngine();
	private static native int RecognizeCard(String bgrImagePath, Result result, int pro);
	/**
	 * Passes every argument through unchanged and returns the native int as is.
	 */
	public static int InitEngine(Context ctx, String key, String pkgInfo, String data, String uuid, String cachepath) {
		return InitEngineByPath(ctx, key, pkgInfo, data, uuid, cachepath);
	}
	
	/**
	 * One callback for the whole process, used by every recognition; null means none is
	 * registered.
	 */
	static BCRSDK.ProgressCallback sCallback;
	
	public static void SetProgressCallback(BCRSDK.ProgressCallback callback)
	{
		sCallback = callback;
	}
	
	/**
	 * Returns whatever the registered callback answers for this progress value, or 1 when no
	 * callback is registered.
	 */
	public static int onBCRProgress(int pro)
	{
		if (sCallback != null)
		{
			return sCallback.onProgress(pro);
		}
		return 1;
	}
	
	/**
	 * The Result exists before the native call so that call receives the same object this method
	 * returns. Java sets only its result field; rotateAngle, items and feature keep whatever the
	 * native side wrote, or 0 and null if it wrote nothing.
	 */
	public static Result RecognizeCard(String bgrImagePath)
	{
		Result ret = new Result();
		// Both public overloads pass 1 as the third argument.
		ret.result = RecognizeCard(bgrImagePath, ret, 1);
		return ret;
	}
	
	private static native int RecognizeCardData(byte[] bgrImageData, Result result, int pro);
	/**
	 * Works like the path overload, but the image arrives as a byte array and goes to
	 * RecognizeCardData.
	 */
	public static Result RecognizeCard(byte[] bgrImageData)
	{
		Result ret = new Result();
		ret.result = RecognizeCardData(bgrImageData, ret, 1);
		return ret;
	}
	
	private static native int RecognizeCardYUV(byte[] YUV, int width, int height, Result ret);
	/**
	 * Set the language used for recognition.
	 */
	public static native int SetLanguage(int[] languageopt);
	public static native int DetectImageType(byte[] YUV, int width, int height);
	public static native int DetectImagePathType(String input_path);
	public static native int DetectCardEdge(byte[] YUV, int width, int height, int[] rect);
	public static native int ImageProcess(String input_path, String output_path);
	public static native String DecodeQRYUV(byte[] YUV, int width, int height);
	static void analytis(Context ctx)
	{
		
	}
	public static class ResultItem	{
		public String[] extraData;
		public String  Content;
		public int     AttrbStyle;
		public String getContent() {
			return Content;
		}
		public int getType() {
			return AttrbStyle;
		}
		@Override
		public String toString() {
			// The trailing newline makes Result.toString print one item per line inside the array
			// brackets.
			return "ResultItem [AttrbStyle=" + AttrbStyle + ", Content=" + Content + "]\n";
		}
	}
	
	/**
	 * Read getResultCode before using items, because items stays null unless the native call
	 * filled it.
	 */
	public static class Result
	{
		public int rotateAngle;
		public ResultItem[] items;
		public byte[] feature;
		public int result;
		/**
		 * Returns the array itself, not a copy, so changes a caller makes show up in this Result.
		 */
		public ResultItem[] getContactInfo() {
			return items;
		}
		
		public int getRotateAngle() {
			return rotateAngle;
		}
		
		public int getResultCode() {
			return result;
		}
		
		@Override
		public String toString() {
			// Arrays.toString prints "null" for an unset items array, so this never throws on an
			// empty result.
			return "Result [rotateAngle=" + rotateAngle + ", items=\n"
					+ Arrays.toString(items) + ", result="
					+ result + "]";
		}
	}
	
	public static native int ScaleImage(String input_path, int dstw, float dsty, int dsth, String output_path);
	public static native String GenToken(String src);
	/** Whether the app ships its own engine library of that name, so that no update is downloaded. */
	public static native boolean HasNativeSDKForCustomer(String libName);
	public static native String GetSupportedAbis();
	public static native String GetNativeLibABI(String libName);
	static {
		// Runs once at class initialization, so the library is loaded before any native method
		// here can be called.
		AppStorage.loadLibrary("BCREngine");
	}
	
}
