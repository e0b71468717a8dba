/*
 * Stand-in for the wrapper's native libraries, which the Secure Apps Manager ships for Android
 * only: libfp_empty (ArchHelper) and liblogging (RemoteLogger's remote log). The build compiles
 * this file with the machine's gcc into target/native/libfp_empty.so and liblogging.so, so that
 * the Java side runs on Arm and x86 hosts.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

/* The descriptor handed over by the log service, or -1 for standard error. */
static int log_fd = -1;
static int no_log = 0;

JNIEXPORT jboolean JNICALL Java_com_valmelix_util_ArchHelper_isArm64(JNIEnv *env, jclass cls) {
#if defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

/* Writes "L/tag: message" and returns the number of bytes of the line, as Log.println does. */
JNIEXPORT jint JNICALL Java_com_valmelix_logger_RemoteLogger_nativeLog(JNIEnv *env, jclass cls,
        jint level, jstring tag, jstring message) {
    static const char levels[] = "??VDIWEA";
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    char line[4096];
    int n = snprintf(line, sizeof line, "%c/%s: %s\n",
                     (level >= 0 && level < 8) ? levels[level] : '?', t ? t : "", m ? m : "");
    if (n > (int) sizeof line - 1) {
        n = sizeof line - 1;
    }
    if (!no_log) {
        ssize_t ignored = write(log_fd >= 0 ? log_fd : STDERR_FILENO, line, (size_t) n);
        (void) ignored;
    }
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, message, m);
    return n;
}

JNIEXPORT void JNICALL Java_com_valmelix_logger_RemoteLogger_nativeSetLogFD(JNIEnv *env, jclass cls, jint fd) {
    log_fd = dup(fd);
}

JNIEXPORT void JNICALL Java_com_valmelix_logger_RemoteLogger_nativeSetNoLog(JNIEnv *env, jclass cls, jboolean value) {
    no_log = value ? 1 : 0;
}
