/*
 * Wraps the native BCREngine card recognizer in a process-wide singleton and adds server features
 * on top of the HttpSdk base. InitEngine must run first. It stores the temp directory and update
 * callback, creates the InnerUtil store, reads the device id and runs the base license check. It
 * may also start an update check and choose a regional server. The two recognize methods then
 * recognize locally and scale the image into the temp directory. They can request a refined server
 * result on a background thread while cleaning the image locally, and they join that thread before
 * deleting temp files.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;
import com.valmelix.transformer.wrapper.SecureFileWriter;
import com.pelrofen.idcard.HttpSdk;
import com.pelrofen.idcard.SdkException;
import com.pelrofen.idcard.InnerUtil;
import com.pelrofen.nativelib.BCREngine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * The other classes in this package reach the instance fields directly (deviceId, vendorId,
 * mInnerUtil, mTmpDir, mOnUpdateCallback), so renaming or retyping a field affects them too.
 */
public class BCRSDK extends HttpSdk {
    /**
     * InitEngine returns -1 itself when appKey is null; in every other case it returns whatever
     * initIDCardScan returns.
     */
    public final static int SDK_INIT_OK = 0;
    public final static int SDK_INIT_KEY_ERROR = -1;
    public final static int SDK_INIT_APP_ERROR = -2;
    public final static int SDK_INIT_EXPIRE_ERROR = -3;
    public final static int SDK_INIT_APP_PKG_ERROR = -4;
    public final static int SDK_INIT_APP_SIG_ERROR = -5;
    public final static int SDK_INIT_APP_CATCH_MAX = -6;
    public final static int SDK_INIT_ERROR_INITIALIZE = -9;

    /**
     * Values placed in the languageOptions array passed to BCREngine.SetLanguage; the numbers are
     * not contiguous, so they cannot be treated as a range.
     */
    public final static int ISLangOpt_Chinese_Simp = 5;
    public final static int ISLangOpt_Chinese_Trad = 6;

    public final static int ISLangOpt_English = 11;

    public final static int ISLangOpt_Japanese = 22;
    public final static int ISLangOpt_Korean = 23;

    //欧洲语言

    public final static int ISLangOpt_Danish = 46;
    public final static int ISLangOpt_Dutch = 47;
    public final static int ISLangOpt_Finnish = 48;
    public final static int ISLangOpt_French = 49;
    public final static int ISLangOpt_German = 50;
    public final static int ISLangOpt_Hungarian = 61;
    public final static int ISLangOpt_Italian = 52;
    public final static int ISLangOpt_Norwegian = 53;
    public final static int ISLangOpt_Portuguese = 54;
    public final static int ISLangOpt_Spanish = 55;
    public final static int ISLangOpt_Swedish = 56;
    public static final int ISLangOpt_Russia = 59;

    /**
     * RecognizeCard and RecognizeCardWithProgress return any negative engine code unchanged,
     * before any image work starts.
     */
    public final static int BCR_ERROR_MEMORY_POINTER = -1;		// pointer is null.
    public final static int BCR_ERROR_MEMORY_ALIGHMENT = -2;
    public final static int BCR_ERROR_MEMORY_ALLOCATION = -3;
    public final static int BCR_LOSE_FOCUS = -4;
    public final static int BCR_LIGHT_TOO_WEAK = -5;
    public final static int BCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;
    public final static int BCR_NOT_RECOGNIZABLE = -7;
    public final static int BCR_NO_TEXT_LINE_IN_PAGE = -8;
    public final static int BCR_ERROR_BADINPUTDATA = -10;
    public final static int BCR_CANCELED_BY_USER = -11;

    public final static int BCR_LANGUAGE_CONFICT = -90;
    public final static int BCR_LANGUAGE_NOT_SUPPORTED = -100;

    /**
     * onRecognize runs on the calling thread right after local recognition. onImageProcessed gets
     * the output path, or null when the error code is negative. onReceivePrecisedResult runs on a
     * background thread with 0 and a card, or -1 and null. The boolean results are not read by
     * this class.
     */
    public interface ResultCallback {
        public boolean onRecognize(int resultCode, ContactInfo result);
        public boolean onImageProcessed(int resultCode, String outputPath);
        public boolean onReceivePrecisedResult(int resultCode, ContactInfo result);
	}
    /**
     * The whole callback is handed to the engine through SetProgressCallback before recognition
     * starts.
     */
    public interface ProgressCallback extends ResultCallback {
        public int onProgress(int percentage);
    }

    // 结果与 getRegionCode() 对应
    public final static int REGION_CH = 0;
    public final static int REGION_JP = 1;
    public final static int REGION_US = 2;
    public final static int REGION_EU = 3;

    public final static int REGION_OTHER = -1;
    /**
     * Indexed by region codes 0 to 3. getAPI reads it only while currentRegionCode is not
     * REGION_OTHER, and getRegionCode only yields 0 to 3 or -1, so the index stays in range.
     */
    String[] BAPILIST = new String[]{
            "https://bcrs-cn.examplecorp.example/bcr", //REGION_CH = 0
            "https://bcrs-jp.examplecorp.example/bcr", //REGION_JP = 1
            "https://bcrs-us.examplecorp.example/bcr", //REGION_US = 2
            "https://bcrs-eu.examplecorp.example/bcr"  //REGION_EU = 3
    };

    /**
     * Changes only when InitEngine runs on one particular vendor build; while it stays
     * REGION_OTHER on that build, the server query is skipped.
     */
    int currentRegionCode = REGION_OTHER;

    /**
     * A interface of callback to configure the OCR engine.
     * Be called when {@link #checkSDKUpdate checkSDKUpdate} has done.
     *
     */
    public interface OnUpdateCallback {
        /**
         * Be called when {@link #checkSDKUpdate checkSDKUpdate} has done.
         *
         * @param engine The path of engine file.
         * @param datfile The path of ocr data file.  Maybe {@code null}.
         */
        public void onEngineUpdate(String engine, String datfile);
    }

    /**
     * ReportCheck switches on these; TYPE_REPORT_EVERY_WEEK has no case there, so it behaves like
     * TYPE_NO_REPORT.
     */
    public final static int TYPE_NO_REPORT = 0;
    public final static int TYPE_REPORT_EVERY_TIME = 1;
    public final static int TYPE_REPORT_AFTER_YEAR = 2;
    public final static int TYPE_REPORT_EVERY_WEEK = 3;

    public final static String VERSION = "1.0.10.20161110";
    public final static String sdkName = "CamCardSDK";
    /**
     * Preference key holding the epoch milliseconds of the last successful update query;
     * UpdateCheckTask writes it and checkSDKUpdate reads it.
     */
    public final static String KEY_LAST_CHECK_UPDATE_TIME = "KEY_LAST_CHECK_UPDATE_TIME";

    /**
     * Created eagerly, so getInstance never returns null, and every caller shares one set of
     * fields.
     */
    static BCRSDK sBCRSDK = new BCRSDK();
    String vendorId = "ExampleCorp";    //营销编号
    String deviceId = null;
    int type_of_report = TYPE_NO_REPORT;
    FileRef mTmpDir;
    OnUpdateCallback mOnUpdateCallback;

    InnerUtil mInnerUtil;

    private BCRSDK() {

    }

    public static BCRSDK getInstance() {
        return sBCRSDK;
    }

    /**
     * The convenience overloads pass a null cacert and/or ifCn = true, so on the vendor build the
     * region defaults to REGION_CH.
     */
    public int InitEngine(Context context, FileRef tmpDir,
                          String authCode, String appKey,
                          OnUpdateCallback onUpdateCallback) {
        return InitEngine(context, tmpDir, authCode, null, appKey, onUpdateCallback, true);
    }

    public int InitEngine(Context context, FileRef tmpDir,
                          String authCode, String appKey,
                          OnUpdateCallback onUpdateCallback, boolean ifCn) {
        return InitEngine(context, tmpDir, authCode, null, appKey, onUpdateCallback, ifCn);
    }

    public int InitEngine(Context context, FileRef tmpDir,
                          String authCode, String cacert, String appKey,
                          OnUpdateCallback onUpdateCallback) {
        return InitEngine(context, tmpDir, authCode, cacert, appKey, onUpdateCallback, true);
    }

    public int InitEngine(Context context, FileRef tmpDir,
                          String authCode, String cacert, String appKey,
                          OnUpdateCallback onUpdateCallback, boolean ifCn) {
        mTmpDir = tmpDir;
        mOnUpdateCallback = onUpdateCallback;
        // Created once and reused on later InitEngine calls, so it keeps the first Context it was
        // given.
        if (mInnerUtil == null) {
            mInnerUtil = new InnerUtil(context);
        }

        deviceId = mInnerUtil.getDeviceId(context);

        // A null appKey stops here after deviceId is already set, and before the license check and
        // update check.
        if (appKey == null) {
            return -1;
        }

        Logger.d("getversion:", String.valueOf(BCREngine.GetVersion()));
        int errno = 0;
        Logger.d("InitEngine", errno + "");

        // The update check and region choice below run whatever this returns, including error
        // codes.
        errno = super.initIDCardScan(context, appKey, authCode, cacert, vendorId);
        Logger.d("InitEngine", errno + "");
        // The update check runs only with a callback, because downloaded files can only be
        // reported through it.
        if (mOnUpdateCallback != null) {
            checkSDKUpdate();
        }

        // For other vendor values currentRegionCode is left as it was. On this build, ifCn forces
        // REGION_CH; otherwise the default locale's country decides.
        if ("HuaWei".equals(BCREngine.GetVendor())) {
            if (ifCn) {
                currentRegionCode = REGION_CH;
            } else {
                currentRegionCode = getRegionCode();
            }
        }

        return errno;
    }

    /**
     * Returns 0 once local recognition succeeds, whatever happens to image processing or the
     * server query later. It needs InitEngine first, because mTmpDir is used here.
     */
    public int RecognizeCard(String cardfilepath, int[] languageOptions,
                             boolean imageProcess, boolean autoDetect,
                             ResultCallback callback) {

        BCREngine.SetLanguage(languageOptions);
        BCREngine.Result result = BCREngine.RecognizeCard(cardfilepath);
        int code = result.getResultCode();
        if (callback != null) {
            ContactInfo card = new ContactInfo(result);
            callback.onRecognize(result.getResultCode(), card);
        }
        if (code < 0) {
            return code;
        }
        // Fixed file name, reused by both recognize methods and deleted at the end of each call.
        String scaled = mTmpDir.getAbsolutePath() + "/scaled.jpg";
        if (autoDetect || imageProcess) {
            int[] imgsize = getImageSize(cardfilepath);
            float longsize = 1024;
            // Limits the longer side to 1024. A 4000x3000 image gives 0.256. An 800x600 image
            // gives 1.28, which is clamped to 1 so small images are never enlarged. If both
            // dimensions come back as 0, the float division gives infinity, which the clamp also
            // turns into 1.
            float ratio = (longsize / Math.max(imgsize[0], imgsize[1]));
            if (ratio > 1) {
                ratio = 1;
            }

            // The engine gets 360 minus the rotation angle it reported for the card, so an angle
            // of 90 is passed as 270.
            BCREngine.ScaleImage(cardfilepath,
                    360 - result.getRotateAngle(), ratio, 70,
                    scaled);
        }

        Thread thread = null;
        // The server query starts before image processing so the two run in parallel. Both read
        // the scaled file, so it must stay on disk until the join below.
        if (autoDetect) {
            thread = queryPrecisedResult(scaled, callback);
        }
        if (imageProcess) {
            FileRef outPath = new FileRef(cardfilepath);
            // Output goes to the temp directory under the input file's own name.
            String ImageProcessFilePath = mTmpDir.getAbsolutePath() + "/" + outPath.getName();
            int err = BCREngine.ImageProcess(scaled, ImageProcessFilePath);
            if (callback != null) {
                callback.onImageProcessed(err, err >= 0 ? ImageProcessFilePath : null);
            }
        }
        // queryPrecisedResult returns null when the server is skipped, so there is nothing to wait
        // for. An interrupt is only logged, and cleanup then proceeds.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.printStackTrace(e);
            }
        }

        FileRef scaledFile = new FileRef(scaled);
        if (scaledFile.exists()) {
            scaledFile.delete();
        }
        return 0;
    }

    /**
     * Wraps the plain callback so the byte-array path can reuse the progress variant, which needs
     * a ProgressCallback.
     */
    public int RecognizeCard(byte[] cardData, int[] languageOptions,
                             boolean imageProcess, boolean autoDetect,
                             ResultCallback callback) {
        return RecognizeCardWithProgress(cardData, languageOptions,
                imageProcess, autoDetect,
                new DefaultProgressCallback(callback));
    }

    /**
     * Forwards each result to the wrapped callback, or returns true when there is none. onProgress
     * returns 1 to the engine for every percentage.
     */
    static class DefaultProgressCallback implements ProgressCallback {

        ResultCallback callback;

        public DefaultProgressCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public int onProgress(int percentage) {
            return 1;
        }

        @Override
        public boolean onRecognize(int resultCode, ContactInfo result) {
            return this.callback != null ? this.callback.onRecognize(resultCode, result) : true;
        }

        @Override
        public boolean onImageProcessed(int resultCode, String outputPath) {
            return this.callback != null ? this.callback.onImageProcessed(resultCode, outputPath) : true;
        }

        @Override
        public boolean onReceivePrecisedResult(int resultCode, ContactInfo result) {
            return this.callback != null ? this.callback.onReceivePrecisedResult(resultCode, result) : true;
        }

    }

    public int RecognizeCardWithProgress(byte[] cardData, int[] languageOptions,
                                         boolean imageProcess, boolean autoDetect,
                                         ProgressCallback callback) {
        BCREngine.SetLanguage(languageOptions);
        BCREngine.SetProgressCallback(callback);
        BCREngine.Result result = BCREngine.RecognizeCard(cardData);
        int code = result.getResultCode();
        if (callback != null) {
            ContactInfo card = new ContactInfo(result);
            callback.onRecognize(result.getResultCode(), card);
        }
        if (code < 0) {
            return code;
        }

        // The bytes are written to a file named with the current milliseconds, because
        // getImageSize and ScaleImage take paths, not buffers.
        FileRef outPath = new FileRef(mTmpDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        SecureFileWriter output = null;
        try {
            output = new SecureFileWriter(outPath);
            output.write(cardData);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // A write failure returns -1 even though onRecognize has already reported the
            // recognition code.
            return -1;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Logger.printStackTrace(e);
                }
            }
        }

        String scaled = mTmpDir.getAbsolutePath() + "/scaled.jpg";
        if (autoDetect || imageProcess) {
            int[] imgsize = getImageSize(outPath.getAbsolutePath());
            float longsize = 1024;
            float ratio = (longsize / Math.max(imgsize[0], imgsize[1]));
            if (ratio > 1) {
                ratio = 1;
            }

            BCREngine.ScaleImage(
                    outPath.getAbsolutePath(),
                    360 - result.getRotateAngle(), ratio, 70,
                    scaled);
        }

        Thread thread = null;
        if (autoDetect) {
            thread = queryPrecisedResult(scaled, callback);
        }
        if (imageProcess) {
            String ImageProcessFilePath = mTmpDir.getAbsolutePath() + "/" + outPath.getName();
            int err = BCREngine.ImageProcess(scaled, ImageProcessFilePath);
            if (callback != null) {
                callback.onImageProcessed(err, err >= 0 ? ImageProcessFilePath : null);
            }
        }
        // Waits for the upload thread before deleting the scaled image and the temporary copy it
        // was made from.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Logger.printStackTrace(e);
            }
        }

        FileRef sc = new FileRef(scaled);
        if (sc.exists()) {
            sc.delete();
        }
        if (outPath.exists()) {
            outPath.delete();
        }
        return 0;
    }

    /**
     * Returns an array of the same length as the input. CardUpdateCallback fills it in order when
     * the request succeeds.
     */
    private ContactInfo[] QueryCardUpdates(ContactInfo[] localCards) throws SdkException {
        ContactInfo[] result = new ContactInfo[localCards.length];
        operation("/dm/cardupdate", new CardUpdateCallback(this, localCards, result), 0);
        return result;
    }

    /**
     * Limits checks to one per 604800000 ms (7 days). With nothing stored, the default -1 makes
     * the difference larger than that, so the first call runs. The time is saved only after a
     * successful query, so a failed query is retried on the next InitEngine.
     */
    void checkSDKUpdate() {
        long lastTime = mInnerUtil.get(KEY_LAST_CHECK_UPDATE_TIME, -1L);
        long now = System.currentTimeMillis();
        if (now - lastTime < 7 * 24 * 3600 * 1000) { //间隔超过7天
            return;
        }

        new Thread(new UpdateCheckTask(this, now)).start();
    }

    /**
     * Slot 0 receives a download path for the native engine and slot 1 one for the data file; a
     * slot stays null when nothing applies. PV and VE are appended without URL encoding.
     */
    final String[] querySDKUpdate() throws SdkException {
        String id = deviceId;
        String platform = "Android " + Build.VERSION.SDK_INT;
        String version = BCREngine.GetVersion();
        String program = sdkName + "_AD_" + vendorId.toUpperCase();
        String ve = vendorId;
        String path = "/query_updates2?ID=" + urlencode(id)
                + "&PL=" + urlencode(platform)
                + "&PV=" + version
                + "&P=" + urlencode(program)
                + "&VE=" + ve;
        final String[] result = new String[2];
        operation(path, new HttpCallback() {

            @Override
            public void onResponseOk(HttpsURLConnection conn, int responseCode) throws SdkException {
                String body = null;
                try {
                    body = getBody(conn.getInputStream());
                    // Each response line is read as name:value. A value of -1 skips the line, and
                    // a later line for the same name overwrites an earlier result.
                    String[] lines = body.split("\r\n");

                    for (String line : lines) {
                        String[] kv = line.split(":");
                        if (kv[1].equals("-1")) {
                            continue;
                        }
                        // "64" asks for the 64-bit library only when no customer library is
                        // present. "0" applies only when the device ABIs lack "64". Any other
                        // value gets a _64 or _32 suffix from the device ABIs: "3" on a 64-bit
                        // device gives "3_64".
                        if (kv[0].equals("libBCREngine")) {
                            //64位库
                            if (kv[1].equals("64")) {
                                if (!BCREngine.HasNativeSDKForCustomer("libBCREngine.so")) {
                                    result[0] = BCRS_UPDATE + kv[1];
                                } else {
                                    result[0] = null;
                                }
                                //无64位库
                            }else if (kv[1].equals("0")) {
                                String libSupportedAbi = BCREngine.GetSupportedAbis();
                                if (!libSupportedAbi.toLowerCase().contains("64")) {
                                    result[0] = BCRS_UPDATE + "any";
                                      // "any" is the default. It is replaced by the option string
                                      // only when there is no customer library and that string
                                      // does not contain the current engine version.
                                      String query_updates2_no64opts = getQuery_updates2_no64opts( BCREngine.GetNativeLibABI(  "libBCREngine.so" ) );

                                    if( !BCREngine.HasNativeSDKForCustomer("libBCREngine.so")
                                            && !query_updates2_no64opts.contains( BCREngine.GetVersion()) ){
                                        result[0] =  BCRS_UPDATE + query_updates2_no64opts;
                                    }
                                }else{
                                    result[0] = null;
                                }
                                //其他
                            } else {
                                if(!BCREngine.HasNativeSDKForCustomer("libBCREngine.so")){
                                    String libSupportedAbi = BCREngine.GetSupportedAbis().toLowerCase();
                                    String str = null;
                                    if( libSupportedAbi.contains( "64" ) ) {
                                        str = kv[1] + "_64";
                                    } else {
                                        str = kv[1] + "_32";
                                    }
                                    String query_updates2_opts = getQuery_updates2_opts( BCREngine.GetNativeLibABI(  "libBCREngine.so" ) );
                                    // No download path is set when the option string already
                                    // contains the suffixed value.
                                    if( !query_updates2_opts.contains( str ) ){
                                        result[0] = BCRS_UPDATE + str;
                                    }
                                }else{
                                    result[0] = null;
                                }
                            }
                        } else if (kv[0].equals("TM")) {
                            // The TM line supplies the data-file path that UpdateCheckTask saves
                            // as tmp.dat.
                            String subPath = kv[1];
                            result[1] = BCRS_UPDATE + subPath;
                        }
                    }

                } catch (IOException e) {
                    // A read failure is only logged, so the caller gets whichever slots were
                    // filled before it, possibly both null.
                    Logger.printStackTrace(e);
                }
            }
        }, 2);
        return result;
    }

    final void downloadFile(final String path, final OutputStream out)
            throws SdkException {
        // DownloadCallback closes out when it finishes, so the caller must not reuse the stream.
        operation(path, new DownloadCallback(this, out), -1);
    }

    @Override
    public String getAPI(int type) {
        // Only request type 1, the refined-result upload, is redirected to a regional server, and
        // only once a region is known; all other types use the base API.
        if (type == 1 && currentRegionCode != REGION_OTHER) {
            return BAPILIST[currentRegionCode];
        }

        return super.getAPI(type);
    }

    /**
     * Reporting is done through the update query itself; its result is discarded and null is
     * always returned.
     */
    final String report() throws SdkException {
        querySDKUpdate();
        return null;
    }

    final String queryPrecisedResult(String scaledimage) throws SdkException {
        String time = System.currentTimeMillis() / 1000L + "";
        // Token format is seconds-hash, where the hash is toMD516 of the same seconds value with a
        // fixed suffix, so the server can check it against the timestamp.
        String token = time + "-" + encrypt(time);
        String deviceId = this.deviceId;
        String vendorId = this.vendorId;
        String path = "/BCR_VCF3?account=examplecorp&key=" + urlencode(token)
                + "&client_id=" + urlencode(deviceId)
                + "&client_app=" + urlencode(sdkName + "@" + VERSION)
                + "&vendor_id=" + urlencode(vendorId)
                + "&dps=1";
        // Stays null unless PrecisedResultCallback reads the response body.
        final String[] result = new String[1];
        operation(path, new PrecisedResultCallback(this, result, scaledimage),
                1, 3000);
        return result[0];
    }

    Thread queryPrecisedResult(final String scaledimage, final ResultCallback callback) {
        // On that vendor build with no known region there is no endpoint, so null is returned and
        // onReceivePrecisedResult is never called for this recognition.
        if ("HuaWei".equals(BCREngine.GetVendor()) && currentRegionCode == REGION_OTHER) {
            // this vendor build has no server for an unknown region
            return null;
        }
        Thread thread = new Thread(new PrecisedResultTask(this, scaledimage, callback));
        thread.start();
        return thread;
    }

    private String encrypt(String input) {
        return toMD516(input + "-SALT_PLACEHOLDER-v1");
    }

    /**
     * Once a year has passed since installTime, every call increments the stored InitTimes count
     * and sends a report. For example, an install 400 days ago reports on each call.
     */
    private void innerCheck(long installTime) {
        long base = 365L * 24 * 60 * 60 * 1000;
        long limit = installTime + base;
        long now = System.currentTimeMillis();
        if (now > limit) {
            int initTimes = mInnerUtil.get("InitTimes", 0) + 1;
            mInnerUtil.put("InitTimes", initTimes);
            sendReport();
        }
    }

    void ReportCheck() {
        long now;
        switch (type_of_report) {
            case TYPE_NO_REPORT:
                break;
            case TYPE_REPORT_AFTER_YEAR:
                // The first call of this mode stores the current time as the install time, so a
                // year is counted from then.
                now = mInnerUtil.get("PELROFEN-SDK-INSTALL-TIME", -1L);
                if (now == -1L) {
                    now = System.currentTimeMillis();
                    mInnerUtil.put("PELROFEN-SDK-INSTALL-TIME", now);
                }
                innerCheck(now);
                break;
            case TYPE_REPORT_EVERY_TIME:
                sendReport();
                break;
        }
    }

    /**
     * The report runs on a new thread so the network query never blocks the caller.
     */
    void sendReport() {
        new Thread(new ReportTask(this)).start();
    }

    private String urlencode(String key) {
        try {
            return URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
        }

        // Reached only if the UTF-8 encoding throws, in which case the key is returned unencoded.
        return key;
    }

    private int[] getImageSize(String filename) {
        BitmapFactory.Options bo = new BitmapFactory.Options();
        // Reads only the dimensions, so no pixel memory is allocated for large photos.
        bo.inJustDecodeBounds = true;
        AppStorage.loadBounds(filename, bo);
        return new int[]{bo.outWidth, bo.outHeight};
    }


    private int getRegionCode() {
        // Comparison is case-insensitive. US and JP map directly, and countries in the list below
        // map to EU. Anything else, including an empty country, gives REGION_OTHER.
        String country = Locale.getDefault().getCountry();

        String[] eu_countrys = {"AT"//奥地利
                , "BE"//比利时
                , "BG"//保加利亚
                , "CY"//塞浦路斯
                , "CZ"//捷克
                , "DK"//丹麦
                , "EE"//爱沙尼亚
                , "FI"//芬兰
                , "FR"//法国
                , "DE"//德国
                , "GR"//希腊
                , "HU"//匈牙利
                , "IE"//爱尔兰
                , "IT"//意大利
                , "LV"//拉脱维亚
                , "LT"//立陶宛
                , "LU"//卢森堡
                , "MT"//马耳他
                , "NL"//荷兰
                , "PL"//波兰
                , "PT"//葡萄牙
                , "RO"//罗马尼亚
                , "SK"//斯洛伐克
                , "SI"//斯洛文尼亚
                , "ES"//西班牙
                , "SE"//瑞典
                , "GB"//英国
                , "NO"//挪威
                , "IS"//冰岛
                , "LI"//列支敦士登
        };

        boolean isEU = false;
        if ("US".equalsIgnoreCase(country)) {
            return REGION_US;
        } else if ("JP".equalsIgnoreCase(country)) {
            return REGION_JP;
        } else {
            for (String item : eu_countrys) {
                if (item.equalsIgnoreCase(country)) {
                    isEU = true;
                    break;
                }
            }
            if (isEU) {
                return REGION_EU;
            }
        }

        return REGION_OTHER;
    }

    public String DecodeQRYUV(byte[] yuv, int width, int height) {
        return BCREngine.DecodeQRYUV(yuv, width, height);
    }

    public int[] DetectCardEdge(byte[] yuv, int width, int height) {
        int[] edges = new int[8];
        // The engine fills eight ints; a negative error code makes this return null instead of the
        // array.
        int err = BCREngine.DetectCardEdge(yuv, width, height, edges);
        return err < 0 ? null : edges;
    }

    public int DetectImageType(byte[] yuv, int width, int height) {
        return BCREngine.DetectImageType(yuv, width, height);
    }

    public int DetectImagePathType(String path) {
        return BCREngine.DetectImagePathType(path);
    }
}
