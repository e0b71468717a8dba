/*
 * Stand-in for the business-card engine (libBCREngine.so), which its maker ships for Android only,
 * with its licence check and recognition data. The build compiles this file with the machine's
 * gcc into target/native/libBCREngine.so, so that the Java side of com.pelrofen runs. Its licence
 * check always refuses (-1, a bad key), so the engine never starts: every call that needs a
 * started engine answers OCR_ERROR_INITIALIZE (-9), and one that returns a string gives null.
 */
#include <jni.h>

#define ENGINE_KEY_ERROR (-1)
#define OCR_ERROR_INITIALIZE (-9)

#if defined(__aarch64__)
#define HOST_ABI "arm64-v8a"
#elif defined(__x86_64__)
#define HOST_ABI "x86_64"
#elif defined(__arm__)
#define HOST_ABI "armeabi-v7a"
#else
#define HOST_ABI "x86"
#endif

#define BCR(name) Java_com_pelrofen_nativelib_BCREngine_##name

JNIEXPORT jint JNICALL BCR(InitEngineByFD)(JNIEnv *env, jclass cls, jobject fd, jlong offset, jlong len) {
    return ENGINE_KEY_ERROR;
}

JNIEXPORT jint JNICALL BCR(InitEngineByPath)(JNIEnv *env, jclass cls, jobject ctx, jstring key,
        jstring pkgInfo, jstring data, jstring uuid, jstring cachePath) {
    return ENGINE_KEY_ERROR;
}

JNIEXPORT jstring JNICALL BCR(GetVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0.0.0-stand-in");
}

JNIEXPORT jstring JNICALL BCR(GetVendor)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL BCR(ReleaseEngine)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL BCR(RecognizeCard)(JNIEnv *env, jclass cls, jstring path, jobject result, jint pro) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jint JNICALL BCR(RecognizeCardData)(JNIEnv *env, jclass cls, jbyteArray data, jobject result, jint pro) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jint JNICALL BCR(RecognizeCardYUV)(JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h, jobject result) {
    return OCR_ERROR_INITIALIZE;
}

/* The languages are only kept by a started engine; setting them is not refused. */
JNIEXPORT jint JNICALL BCR(SetLanguage)(JNIEnv *env, jclass cls, jintArray languages) {
    return 0;
}

JNIEXPORT jint JNICALL BCR(DetectImageType)(JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jint JNICALL BCR(DetectImagePathType)(JNIEnv *env, jclass cls, jstring path) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jint JNICALL BCR(DetectCardEdge)(JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h, jintArray rect) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jint JNICALL BCR(ImageProcess)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jstring JNICALL BCR(DecodeQRYUV)(JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h) {
    return NULL;
}

JNIEXPORT jint JNICALL BCR(ScaleImage)(JNIEnv *env, jclass cls, jstring in, jint rotation, jfloat ratio,
        jint quality, jstring out) {
    return OCR_ERROR_INITIALIZE;
}

JNIEXPORT jstring JNICALL BCR(GenToken)(JNIEnv *env, jclass cls, jstring src) {
    return NULL;
}

/* The engine comes with the app, built for this machine: no download is wanted. */
JNIEXPORT jboolean JNICALL BCR(HasNativeSDKForCustomer)(JNIEnv *env, jclass cls, jstring libName) {
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL BCR(GetSupportedAbis)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, HOST_ABI);
}

JNIEXPORT jstring JNICALL BCR(GetNativeLibABI)(JNIEnv *env, jclass cls, jstring libName) {
    return (*env)->NewStringUTF(env, HOST_ABI);
}
