/*
 * Stand-in for the native face engine (libPhoenixAndroid), which is the maker's binary and is not rebuilt here.
 * It answers the natives that the SDK's jobs reach: it keeps the settings, the session starts, the frames, motion and
 * location samples and the template it is given, and its session log (k) reports them. It does no face processing:
 * it never finds a face, so no capture, match or liveness result is ever reached.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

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
    char assetDir[512];
    struct timespec sessionStart;
    int sessionEnded;
    int userCancelled;
    int resumes;
    int releases;
    int lightingRequests;
    int networkChecks;
    int licenceChecks;
    int auditRequests;
    int frames;
    int lastWidth;
    int lastMeanLuma;
    int darkFrames;
    int motionSamples;
    int locations;
    double latitude;
    double longitude;
    int templateLength;
} engine;

/* Ordinals of the Java enums the 004 bridge's answers index (SessionStatus, CameraMode, ZoomCaptureState, ...). */
enum { STATUS_ZOOM_CLOSE = 0, STATUS_TIMED_OUT = 3 };
enum { MODE_FACE_NOT_FOUND = 0, MODE_USE_EVEN_LIGHTING = 13 };
enum { CAPTURE_COULD_NOT_DETERMINE_MATCH = 2 };
enum { FAILURE_GENERIC = 0, FAILURE_BAD_LIGHTING = 1 };
enum { ENROLLMENT_ENROLLED = 0, LIVENESS_NONE = 0, MOTION_NOT_CALCULATED = 0 };
/* Mean luma below this counts as too dark for a face to be measured. */
#define DARK_LUMA 40

static int meanLuma(JNIEnv *env, jbyteArray frame, jint width, jint height) {
    jsize lumaSize = width * height;
    if (frame == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, frame) < lumaSize) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    long long sum = 0;
    for (jsize n = 0; n < lumaSize; n++) {
        sum += (unsigned char) bytes[n];
    }
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
    return (int) (sum / lumaSize);
}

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
    engine.sessionEnded = 0;
    engine.frames = 0;
    engine.darkFrames = 0;
    engine.lastWidth = 0;
    clock_gettime(CLOCK_MONOTONIC, &engine.sessionStart);
    if (image != NULL && (*env)->GetArrayLength(env, image) >= (jsize) width * height) {
        engine.verificationWidth = width;
        engine.verificationHeight = height;
    } else {
        engine.verificationWidth = 0;
        engine.verificationHeight = 0;
    }
}

JNIEXPORT void JNICALL BRIDGE(g)(JNIEnv *env, jclass cls) { engine.networkChecks++; }
JNIEXPORT void JNICALL BRIDGE(h)(JNIEnv *env, jclass cls) { engine.licenceChecks++; }
/* Resumes the session after the glasses screen. */
JNIEXPORT void JNICALL BRIDGE(y)(JNIEnv *env, jclass cls) { engine.resumes++; }
JNIEXPORT void JNICALL BRIDGE(z)(JNIEnv *env, jclass cls, jstring key, jstring dir) {
    engine.assetDir[0] = '\0';
    if (dir != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, dir, NULL);
        snprintf(engine.assetDir, sizeof engine.assetDir, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, dir, chars);
    }
}
JNIEXPORT void JNICALL BRIDGE(d)(JNIEnv *env, jclass cls, jboolean userCancelled) {
    engine.sessionEnded = 1;
    engine.userCancelled = userCancelled;
}
JNIEXPORT void JNICALL BRIDGE(e)(JNIEnv *env, jclass cls) { engine.releases++; }
JNIEXPORT void JNICALL BRIDGE(i)(JNIEnv *env, jclass cls) { engine.lightingRequests++; }
JNIEXPORT void JNICALL BRIDGE(a)(JNIEnv *env, jclass cls) { engine.auditRequests++; }
JNIEXPORT void JNICALL BRIDGE(j)(JNIEnv *env, jclass cls, jdouble lat, jdouble lng) {
    engine.locations++;
    engine.latitude = lat;
    engine.longitude = lng;
}
JNIEXPORT void JNICALL BRIDGE(l)(JNIEnv *env, jclass cls, jdouble x, jdouble y, jdouble z) { engine.motionSamples++; }

/* One NV21 frame: the mean of its luma plane is measured. */
JNIEXPORT void JNICALL BRIDGE(b)(JNIEnv *env, jclass cls, jbyteArray frame, jboolean finalFrame, jint width,
                                 jint height, jint rotation) {
    int luma = meanLuma(env, frame, width, height);
    if (luma < 0) {
        return;
    }
    engine.frames++;
    engine.lastWidth = width;
    engine.lastMeanLuma = luma;
    if (luma < DARK_LUMA) {
        engine.darkFrames++;
    }
}

/* Session status: without a face the session stays in its first (close) phase until the active timeout passes. */
JNIEXPORT jint JNICALL BRIDGE(B)(JNIEnv *env, jclass cls) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    if (engine.activeTimeout > 0 && now.tv_sec - engine.sessionStart.tv_sec >= engine.activeTimeout) {
        return STATUS_TIMED_OUT;
    }
    return STATUS_ZOOM_CLOSE;
}

/* Feedback for the user, from the last frame's brightness. */
JNIEXPORT jint JNICALL BRIDGE(I)(JNIEnv *env, jclass cls) {
    return engine.lastWidth > 0 && engine.lastMeanLuma < DARK_LUMA ? MODE_USE_EVEN_LIGHTING : MODE_FACE_NOT_FOUND;
}

/* Retry reason: bad lighting when some frame was too dark, else generic. */
JNIEXPORT jint JNICALL BRIDGE(L)(JNIEnv *env, jclass cls) {
    return engine.darkFrames > 0 ? FAILURE_BAD_LIGHTING : FAILURE_GENERIC;
}

JNIEXPORT jint JNICALL BRIDGE(G)(JNIEnv *env, jclass cls) { return LIVENESS_NONE; }
JNIEXPORT jint JNICALL BRIDGE(F)(JNIEnv *env, jclass cls) { return LIVENESS_NONE; }
JNIEXPORT jint JNICALL BRIDGE(E)(JNIEnv *env, jclass cls) { return MOTION_NOT_CALCULATED; }
JNIEXPORT jint JNICALL BRIDGE(H)(JNIEnv *env, jclass cls) { return ENROLLMENT_ENROLLED; }
JNIEXPORT jint JNICALL BRIDGE(J)(JNIEnv *env, jclass cls) { return CAPTURE_COULD_NOT_DETERMINE_MATCH; }
JNIEXPORT jfloat JNICALL BRIDGE(K)(JNIEnv *env, jclass cls) { return 0.0f; }
JNIEXPORT jboolean JNICALL BRIDGE(f)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL BRIDGE(m)(JNIEnv *env, jclass cls) { return engine.motionSamples > 0 ? JNI_TRUE : JNI_FALSE; }

/* Audit images, the audit image and the enrollment's FaceMap: empty, since no face is ever captured. */
JNIEXPORT jobjectArray JNICALL BRIDGE(N)(JNIEnv *env, jclass cls) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/Object"), NULL);
}
JNIEXPORT jbyteArray JNICALL BRIDGE(t)(JNIEnv *env, jclass cls) { return (*env)->NewByteArray(env, 0); }
JNIEXPORT jbyteArray JNICALL BRIDGE(r)(JNIEnv *env, jclass cls) { return (*env)->NewByteArray(env, 0); }

/* The enrolled template an authentication matches against: its size is kept. */
JNIEXPORT void JNICALL BRIDGE(s)(JNIEnv *env, jclass cls, jbyteArray data) {
    engine.templateLength = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
}

/* The session log that goes into a report. */
JNIEXPORT jstring JNICALL BRIDGE(k)(JNIEnv *env, jclass cls, jint code) {
    char log[1024];
    snprintf(log, sizeof log,
             "sessions=%d type=%d verification=%dx%d auditTrail=%d auditTrailHeight=%d verbose=%d sessionActive=%d "
             "skipSession=%d threshold=%.2f lightingMode=%d enhancedStorage=%d lowLight=%d activeTimeout=%d "
             "assets=%s ended=%d userCancelled=%d resumes=%d releases=%d lightingRequests=%d networkChecks=%d "
             "licenceChecks=%d auditRequests=%d frames=%d meanLuma=%d darkFrames=%d motionSamples=%d locations=%d "
             "location=%.4f,%.4f template=%d",
             engine.sessions, engine.sessionType, engine.verificationWidth, engine.verificationHeight,
             engine.auditTrail, engine.auditTrailHeight, engine.verbose, engine.sessionActive, engine.skipSession,
             engine.threshold, engine.lightingMode, engine.enhancedStorage, engine.lowLightLevel,
             engine.activeTimeout, engine.assetDir, engine.sessionEnded, engine.userCancelled, engine.resumes,
             engine.releases, engine.lightingRequests, engine.networkChecks, engine.licenceChecks,
             engine.auditRequests, engine.frames, engine.lastMeanLuma, engine.darkFrames, engine.motionSamples,
             engine.locations, engine.latitude, engine.longitude, engine.templateLength);
    return (*env)->NewStringUTF(env, log);
}

/*
 * The session engine of the liveness generation (NativeBridge, and SerializableBitmap's ready call). It keeps the
 * settings and session events it is given and measures the frames it receives. It has no face detector: it never
 * reports a face or a completed liveness result, so a session runs until the SDK's own watchdog or screen timeout
 * ends it. A non-empty server session token cannot be verified here and is refused.
 */
#include <stdlib.h>

#define NB(name) Java_com_jalvolia_zoom_sdk_NativeBridge_##name

/* Ordinals of the Java enums these answers index (ProcessingResult, FaceStatus, ExpressionState, LivenessState). */
enum { PROCESSING_COMPLETE_STILL_COMPUTING = 5 };
enum { FACE_NOT_FOUND = 0, USE_EVEN_LIGHTING = 14 };
enum { EXPRESSION_PROCESSING = 0, EXPRESSION_NO_FACE_DETECTED = 2 };
enum { LIVENESS_NOT_CALCULATED = 0 };
static struct {
    int initialized;
    char assetDir[512];
    char requestId[128];
    char deviceId[128];
    char tag[128];
    char model[128];
    char packageName[256];
    char version[32];
    char config[256];
    int clientInfoValues;
    int lightingMode;
    int lightingEnabled;
    int resolution;
    int timeoutMs;
    int previewMode;
    int quality;
    int orientation;
    double scale;
    int preSessions;
    int sessions;
    int sessionOpen;
    int closes;
    int cancels;
    int networkResets;
    int resourceReleases;
    int processingCancels;
    int preSessionFrames;
    int sessionFrames;
    int lastMeanLuma;
    int lastWidth;
    int lastHeight;
    int darkFrames;
} session;

static void copyString(JNIEnv *env, jstring value, char *target, size_t size) {
    target[0] = '\0';
    if (value == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(target, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_jalvolia_zoom_sdk_SerializableBitmap_a(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL NB(D)(JNIEnv *env, jclass cls, jstring key, jstring dir) {
    copyString(env, dir, session.assetDir, sizeof session.assetDir);
    session.initialized = 1;
}

JNIEXPORT jboolean JNICALL NB(a)(JNIEnv *env, jclass cls) { return session.initialized ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT void JNICALL NB(I)(JNIEnv *env, jclass cls) {
    session.initialized = 0;
    session.sessionOpen = 0;
}

/* Pre-session (ready screen) start. */
JNIEXPORT void JNICALL NB(c)(JNIEnv *env, jclass cls) {
    session.preSessions++;
    session.preSessionFrames = 0;
}

/* Session start with the server session token: an empty token starts the session; a token cannot be verified here
 * and is refused. */
JNIEXPORT jboolean JNICALL NB(b)(JNIEnv *env, jclass cls, jstring token) {
    if (!session.initialized) {
        return JNI_FALSE;
    }
    if (token != NULL && (*env)->GetStringUTFLength(env, token) > 0) {
        return JNI_FALSE;
    }
    session.sessions++;
    session.sessionOpen = 1;
    session.sessionFrames = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL NB(d)(JNIEnv *env, jclass cls, jboolean flag) {
    session.closes++;
    session.sessionOpen = 0;
}

JNIEXPORT void JNICALL NB(e)(JNIEnv *env, jclass cls, jboolean flag) {
    session.cancels++;
    session.sessionOpen = 0;
}

JNIEXPORT void JNICALL NB(f)(JNIEnv *env, jclass cls) { session.networkResets++; }
JNIEXPORT void JNICALL NB(i)(JNIEnv *env, jclass cls) { session.resourceReleases++; }
JNIEXPORT void JNICALL NB(r)(JNIEnv *env, jclass cls) { session.processingCancels++; }
JNIEXPORT void JNICALL NB(h)(JNIEnv *env, jclass cls) { session.lightingMode = 1; }

/* One NV21 frame: the mean of its luma plane is measured. */
JNIEXPORT void JNICALL NB(j)(JNIEnv *env, jclass cls, jbyteArray frame, jboolean mirrored, jint width, jint height,
                             jint rotation, jboolean preSession) {
    int luma = meanLuma(env, frame, width, height);
    if (luma < 0) {
        return;
    }
    session.lastMeanLuma = luma;
    session.lastWidth = width;
    session.lastHeight = height;
    if (session.lastMeanLuma < DARK_LUMA) {
        session.darkFrames++;
    }
    if (preSession) {
        session.preSessionFrames++;
    } else {
        session.sessionFrames++;
    }
}

/* Expression before the session: processing until a frame has been measured, then no face. */
JNIEXPORT jint JNICALL NB(G)(JNIEnv *env, jclass cls) {
    return session.preSessionFrames > 0 ? EXPRESSION_NO_FACE_DETECTED : EXPRESSION_PROCESSING;
}

/* Session state: without a face the engine keeps computing. */
JNIEXPORT jint JNICALL NB(H)(JNIEnv *env, jclass cls) { return PROCESSING_COMPLETE_STILL_COMPUTING; }

/* Feedback for the user, from the last frame's brightness. */
JNIEXPORT jint JNICALL NB(F)(JNIEnv *env, jclass cls) {
    return session.lastWidth > 0 && session.lastMeanLuma < DARK_LUMA ? USE_EVEN_LIGHTING : FACE_NOT_FOUND;
}

JNIEXPORT jint JNICALL NB(E)(JNIEnv *env, jclass cls) { return LIVENESS_NOT_CALCULATED; }

/* Low confidence: some frame was too dark to measure a face. */
JNIEXPORT jboolean JNICALL NB(g)(JNIEnv *env, jclass cls) { return session.darkFrames > 0 ? JNI_TRUE : JNI_FALSE; }

static jobjectArray emptyBlobArray(JNIEnv *env) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

/* Audit images: none are kept, since no face is ever captured. */
JNIEXPORT jobjectArray JNICALL NB(M)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL NB(L)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL NB(K)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL NB(N)(JNIEnv *env, jclass cls) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "[Ljava/lang/Object;"), NULL);
}

/* The FaceMap: empty, since no face was processed. */
JNIEXPORT jbyteArray JNICALL NB(p)(JNIEnv *env, jclass cls) { return (*env)->NewByteArray(env, 0); }

/* The ID scan payload: what it was given, image counts and names, the id and the token. */
JNIEXPORT jbyteArray JNICALL NB(J)(JNIEnv *env, jclass cls, jobjectArray auditImages, jobjectArray auditNames,
                                   jobjectArray zoomImages, jobjectArray zoomNames, jstring zoomId, jstring token) {
    char id[128];
    char tokenText[128];
    copyString(env, zoomId, id, sizeof id);
    copyString(env, token, tokenText, sizeof tokenText);
    char payload[1024];
    int used = snprintf(payload, sizeof payload, "auditImages=%d zoomImages=%d id=%s token=%s names=",
                        auditImages != NULL ? (*env)->GetArrayLength(env, auditImages) : 0,
                        zoomImages != NULL ? (*env)->GetArrayLength(env, zoomImages) : 0, id, tokenText);
    jsize names = auditNames != NULL ? (*env)->GetArrayLength(env, auditNames) : 0;
    for (jsize n = 0; n < names && used < (int) sizeof payload - 1; n++) {
        char name[128];
        copyString(env, (jstring) (*env)->GetObjectArrayElement(env, auditNames, n), name, sizeof name);
        used += snprintf(payload + used, sizeof payload - used, "%s%s", n > 0 ? "," : "", name);
    }
    if (used >= (int) sizeof payload) {
        used = sizeof payload - 1;
    }
    jbyteArray result = (*env)->NewByteArray(env, used);
    (*env)->SetByteArrayRegion(env, result, 0, used, (const jbyte *) payload);
    return result;
}

/* The session log that goes into a session report. */
JNIEXPORT jstring JNICALL NB(k)(JNIEnv *env, jclass cls, jint index) {
    char log[1024];
    snprintf(log, sizeof log,
             "index=%d request=%s device=%s model=%s package=%s version=%s preSessions=%d sessions=%d closes=%d "
             "cancels=%d preSessionFrames=%d sessionFrames=%d lastFrame=%dx%d meanLuma=%d darkFrames=%d "
             "lightingMode=%d lightingEnabled=%d resolution=%d timeoutMs=%d scale=%.2f",
             index, session.requestId, session.deviceId, session.model, session.packageName, session.version,
             session.preSessions, session.sessions, session.closes, session.cancels, session.preSessionFrames,
             session.sessionFrames, session.lastWidth, session.lastHeight, session.lastMeanLuma, session.darkFrames,
             session.lightingMode, session.lightingEnabled, session.resolution, session.timeoutMs, session.scale);
    return (*env)->NewStringUTF(env, log);
}

JNIEXPORT void JNICALL NB(q)(JNIEnv *env, jclass cls, jstring key, jstring value) { session.clientInfoValues++; }

JNIEXPORT void JNICALL NB(s)(JNIEnv *env, jclass cls, jstring key, jint value) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    if (strstr(k, "LIGHTINGMODE") != NULL) {
        session.lightingMode = value;
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL NB(t)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.requestId, sizeof session.requestId); }
JNIEXPORT void JNICALL NB(v)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.deviceId, sizeof session.deviceId); }
JNIEXPORT void JNICALL NB(y)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.tag, sizeof session.tag); }
JNIEXPORT void JNICALL NB(w)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.model, sizeof session.model); }
JNIEXPORT void JNICALL NB(x)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.packageName, sizeof session.packageName); }
JNIEXPORT void JNICALL NB(u)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.version, sizeof session.version); }
JNIEXPORT void JNICALL NB(C)(JNIEnv *env, jclass cls, jstring v) { copyString(env, v, session.config, sizeof session.config); }

JNIEXPORT void JNICALL NB(o)(JNIEnv *env, jclass cls, jboolean enabled) { session.lightingEnabled = enabled; }
JNIEXPORT void JNICALL NB(n)(JNIEnv *env, jclass cls, jint height) { session.resolution = height; }
JNIEXPORT void JNICALL NB(m)(JNIEnv *env, jclass cls, jboolean enabled) { session.previewMode = enabled; }
JNIEXPORT void JNICALL NB(l)(JNIEnv *env, jclass cls, jboolean enabled) { session.quality = enabled; }
JNIEXPORT void JNICALL NB(A)(JNIEnv *env, jclass cls, jint ms) { session.timeoutMs = ms; }
JNIEXPORT void JNICALL NB(z)(JNIEnv *env, jclass cls, jboolean enabled) { session.orientation = enabled; }
JNIEXPORT void JNICALL NB(B)(JNIEnv *env, jclass cls, jdouble scale) { session.scale = scale; }
