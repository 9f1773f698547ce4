/*
 * Stand-in for the native face engine (libPhoenixAndroid), which is the maker's binary and is not rebuilt here.
 * It answers the natives that the SDK's jobs reach: it keeps the settings and the session start it is given, and its
 * session log (k) reports them. It does no face processing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static struct {
    int auditTrail;
    int auditTrailHeight;
    int verbose;
    int sessionActive;
    int skipSession;
    double threshold;
    int lightingMode;
    int enhancedStorage;
    int lowLightLevel;
    int activeTimeout;
    int sessions;
    int sessionType;
    int verificationWidth;
    int verificationHeight;
} engine;

#define BRIDGE(name) Java_com_jalvolia_zoom_sdk_ZoomNativeBridge_##name

JNIEXPORT void JNICALL BRIDGE(n)(JNIEnv *env, jclass cls, jboolean enabled) { engine.auditTrail = enabled; }
JNIEXPORT void JNICALL BRIDGE(o)(JNIEnv *env, jclass cls, jint height) { engine.auditTrailHeight = height; }
JNIEXPORT void JNICALL BRIDGE(p)(JNIEnv *env, jclass cls, jboolean verbose) { engine.verbose = verbose; }
JNIEXPORT void JNICALL BRIDGE(C)(JNIEnv *env, jclass cls, jboolean enabled) { engine.sessionActive = enabled; }
JNIEXPORT void JNICALL BRIDGE(D)(JNIEnv *env, jclass cls, jboolean skip) { engine.skipSession = skip; }
JNIEXPORT void JNICALL BRIDGE(A)(JNIEnv *env, jclass cls, jdouble threshold) { engine.threshold = threshold; }
JNIEXPORT void JNICALL BRIDGE(q)(JNIEnv *env, jclass cls, jboolean enhanced) { engine.enhancedStorage = enhanced; }
JNIEXPORT void JNICALL BRIDGE(w)(JNIEnv *env, jclass cls, jint level) { engine.lowLightLevel = level; }
JNIEXPORT void JNICALL BRIDGE(u)(JNIEnv *env, jclass cls, jint seconds) { engine.activeTimeout = seconds; }

JNIEXPORT void JNICALL BRIDGE(x)(JNIEnv *env, jclass cls, jstring key, jint value) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    if (strstr(k, "LIGHTINGMODE") != NULL) {
        engine.lightingMode = value;
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL BRIDGE(v)(JNIEnv *env, jclass cls, jstring key, jstring value) {
}

/* Starts a session of the given type, with the verification image (if any) it is to be matched against. */
JNIEXPORT void JNICALL BRIDGE(c)(JNIEnv *env, jclass cls, jobject sessionType, jbyteArray image, jint width,
                                 jint height, jobjectArray keys) {
    jclass enumClass = (*env)->GetObjectClass(env, sessionType);
    jmethodID ordinal = (*env)->GetMethodID(env, enumClass, "ordinal", "()I");
    engine.sessionType = (*env)->CallIntMethod(env, sessionType, ordinal);
    engine.sessions++;
    if (image != NULL && (*env)->GetArrayLength(env, image) >= (jsize) width * height) {
        engine.verificationWidth = width;
        engine.verificationHeight = height;
    } else {
        engine.verificationWidth = 0;
        engine.verificationHeight = 0;
    }
}

JNIEXPORT void JNICALL BRIDGE(g)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL BRIDGE(h)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL BRIDGE(y)(JNIEnv *env, jclass cls) {}

/* The session log that goes into a report. */
JNIEXPORT jstring JNICALL BRIDGE(k)(JNIEnv *env, jclass cls, jint code) {
    char log[512];
    snprintf(log, sizeof log,
             "sessions=%d type=%d verification=%dx%d auditTrail=%d auditTrailHeight=%d verbose=%d sessionActive=%d "
             "skipSession=%d threshold=%.2f lightingMode=%d enhancedStorage=%d lowLight=%d activeTimeout=%d",
             engine.sessions, engine.sessionType, engine.verificationWidth, engine.verificationHeight,
             engine.auditTrail, engine.auditTrailHeight, engine.verbose, engine.sessionActive, engine.skipSession,
             engine.threshold, engine.lightingMode, engine.enhancedStorage, engine.lowLightLevel,
             engine.activeTimeout);
    return (*env)->NewStringUTF(env, log);
}
