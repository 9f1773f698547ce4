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

/* What a capture session's frames measured, and when the session started. */
struct frameStats {
    struct timespec start;
    int frames;
    int lastWidth;
    int lastMeanLuma;
    int darkFrames;
};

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
    struct frameStats capture;
    int sessionEnded;
    int userCancelled;
    int resumes;
    int releases;
    int lightingRequests;
    int networkChecks;
    int licenceChecks;
    int auditRequests;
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
enum { ENROLLMENT_ENROLLED = 0, MOTION_NOT_CALCULATED = 0 };
/* Shared by the session and verification engines: FeedbackType's and LivenessStatus's ordinals. */
enum { FACE_NOT_FOUND = 0, USE_EVEN_LIGHTING = 14 };
enum { LIVENESS_NOT_CALCULATED = 0 };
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

/* A session start: the frame counts restart. */
static void startFrames(struct frameStats *stats) {
    memset(stats, 0, sizeof *stats);
    clock_gettime(CLOCK_MONOTONIC, &stats->start);
}

/* One NV21 frame: the mean of its luma plane is measured. False for a frame too small to measure. */
static int measureFrame(JNIEnv *env, struct frameStats *stats, jbyteArray frame, jint width, jint height) {
    int luma = meanLuma(env, frame, width, height);
    if (luma < 0) {
        return 0;
    }
    stats->frames++;
    stats->lastWidth = width;
    stats->lastMeanLuma = luma;
    if (luma < DARK_LUMA) {
        stats->darkFrames++;
    }
    return 1;
}

static int lastFrameDark(const struct frameStats *stats) {
    return stats->lastWidth > 0 && stats->lastMeanLuma < DARK_LUMA;
}

/* Without a face a session ends only when its timeout (in seconds, 0 for none) has passed. */
static int timedOut(const struct frameStats *stats, int seconds) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return seconds > 0 && now.tv_sec - stats->start.tv_sec >= seconds;
}

static int ordinalOf(JNIEnv *env, jobject constant) {
    jmethodID ordinal = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, constant), "ordinal", "()I");
    return (*env)->CallIntMethod(env, constant, ordinal);
}

/* Image lists and lists of lists: empty, since no face is ever captured. */
static jobjectArray emptyBlobArray(JNIEnv *env) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

static jobjectArray emptyBlobMatrix(JNIEnv *env) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "[Ljava/lang/Object;"), NULL);
}

/* A keyed setting: only the lighting mode is kept. */
static void keepLightingMode(JNIEnv *env, jstring key, jint value, int *lightingMode) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    if (strstr(k, "LIGHTINGMODE") != NULL) {
        *lightingMode = value;
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
}

static void copyString(JNIEnv *env, jstring value, char *target, size_t size) {
    target[0] = '\0';
    if (value == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(target, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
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
    keepLightingMode(env, key, value, &engine.lightingMode);
}

JNIEXPORT void JNICALL BRIDGE(v)(JNIEnv *env, jclass cls, jstring key, jstring value) {
}

/* Starts a session of the given type, with the verification image (if any) it is to be matched against. */
JNIEXPORT void JNICALL BRIDGE(c)(JNIEnv *env, jclass cls, jobject sessionType, jbyteArray image, jint width,
                                 jint height, jobjectArray keys) {
    engine.sessionType = ordinalOf(env, sessionType);
    engine.sessions++;
    engine.sessionEnded = 0;
    startFrames(&engine.capture);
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
    copyString(env, dir, engine.assetDir, sizeof engine.assetDir);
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

JNIEXPORT void JNICALL BRIDGE(b)(JNIEnv *env, jclass cls, jbyteArray frame, jboolean finalFrame, jint width,
                                 jint height, jint rotation) {
    measureFrame(env, &engine.capture, frame, width, height);
}

/* Session status: without a face the session stays in its first (close) phase until the active timeout passes. */
JNIEXPORT jint JNICALL BRIDGE(B)(JNIEnv *env, jclass cls) {
    return timedOut(&engine.capture, engine.activeTimeout) ? STATUS_TIMED_OUT : STATUS_ZOOM_CLOSE;
}

/* Feedback for the user, from the last frame's brightness. */
JNIEXPORT jint JNICALL BRIDGE(I)(JNIEnv *env, jclass cls) {
    return lastFrameDark(&engine.capture) ? MODE_USE_EVEN_LIGHTING : MODE_FACE_NOT_FOUND;
}

/* Retry reason: bad lighting when some frame was too dark, else generic. */
JNIEXPORT jint JNICALL BRIDGE(L)(JNIEnv *env, jclass cls) {
    return engine.capture.darkFrames > 0 ? FAILURE_BAD_LIGHTING : FAILURE_GENERIC;
}

JNIEXPORT jint JNICALL BRIDGE(G)(JNIEnv *env, jclass cls) { return LIVENESS_NOT_CALCULATED; }
JNIEXPORT jint JNICALL BRIDGE(F)(JNIEnv *env, jclass cls) { return LIVENESS_NOT_CALCULATED; }
JNIEXPORT jint JNICALL BRIDGE(E)(JNIEnv *env, jclass cls) { return MOTION_NOT_CALCULATED; }
JNIEXPORT jint JNICALL BRIDGE(H)(JNIEnv *env, jclass cls) { return ENROLLMENT_ENROLLED; }
JNIEXPORT jint JNICALL BRIDGE(J)(JNIEnv *env, jclass cls) { return CAPTURE_COULD_NOT_DETERMINE_MATCH; }
JNIEXPORT jfloat JNICALL BRIDGE(K)(JNIEnv *env, jclass cls) { return 0.0f; }
JNIEXPORT jboolean JNICALL BRIDGE(f)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL BRIDGE(m)(JNIEnv *env, jclass cls) { return engine.motionSamples > 0 ? JNI_TRUE : JNI_FALSE; }

/* Audit images, the audit image and the enrollment's FaceMap: empty, since no face is ever captured. */
JNIEXPORT jobjectArray JNICALL BRIDGE(N)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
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
             engine.auditRequests, engine.capture.frames, engine.capture.lastMeanLuma, engine.capture.darkFrames,
             engine.motionSamples, engine.locations, engine.latitude, engine.longitude, engine.templateLength);
    return (*env)->NewStringUTF(env, log);
}

/*
 * The session engine of the liveness generation (NativeBridge, and SerializableBitmap's ready call). It keeps the
 * settings and session events it is given and measures the frames it receives. It has no face detector: it never
 * reports a face or a completed liveness result, so a session runs until the SDK's own watchdog or screen timeout
 * ends it. A non-empty server session token cannot be verified here and is refused.
 */
#define NB(name) Java_com_jalvolia_zoom_sdk_NativeBridge_##name

/* Ordinals of the Java enums these answers index (ProcessingResult, ExpressionState). */
enum { PROCESSING_COMPLETE_STILL_COMPUTING = 5 };
enum { EXPRESSION_PROCESSING = 0, EXPRESSION_NO_FACE_DETECTED = 2 };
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
    struct frameStats capture;
    int lastHeight;
} session;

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
    if (!measureFrame(env, &session.capture, frame, width, height)) {
        return;
    }
    session.lastHeight = height;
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
    return lastFrameDark(&session.capture) ? USE_EVEN_LIGHTING : FACE_NOT_FOUND;
}

JNIEXPORT jint JNICALL NB(E)(JNIEnv *env, jclass cls) { return LIVENESS_NOT_CALCULATED; }

/* Low confidence: some frame was too dark to measure a face. */
JNIEXPORT jboolean JNICALL NB(g)(JNIEnv *env, jclass cls) {
    return session.capture.darkFrames > 0 ? JNI_TRUE : JNI_FALSE;
}

/* Audit images: none are kept, since no face is ever captured. */
JNIEXPORT jobjectArray JNICALL NB(M)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL NB(L)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL NB(K)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL NB(N)(JNIEnv *env, jclass cls) { return emptyBlobMatrix(env); }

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
             session.sessionFrames, session.capture.lastWidth, session.lastHeight, session.capture.lastMeanLuma,
             session.capture.darkFrames,
             session.lightingMode, session.lightingEnabled, session.resolution, session.timeoutMs, session.scale);
    return (*env)->NewStringUTF(env, log);
}

JNIEXPORT void JNICALL NB(q)(JNIEnv *env, jclass cls, jstring key, jstring value) { session.clientInfoValues++; }

JNIEXPORT void JNICALL NB(s)(JNIEnv *env, jclass cls, jstring key, jint value) {
    keepLightingMode(env, key, value, &session.lightingMode);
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

/*
 * The verification generation's engine (part 001's bridge `o`). Like the one above it keeps what it is given and
 * measures frame brightness; it never finds a face, so no FaceMap, match or liveness result is reached.
 */
#define VB(name) Java_com_jalvolia_zoom_sdk_o_##name

/* Ordinals of the Java enums its answers index (ResultState, ZoomRetryReason). */
enum { RESULT_ZOOM_CLOSE = 0, RESULT_TIMED_OUT = 3 };
enum { RETRY_GENERIC = 0, RETRY_BAD_LIGHTING = 1 };

static struct {
    char assetDir[512];
    char transactionId[128];
    char keyHash[128];
    char label[128];
    char packageName[256];
    int clientInfoValues;
    int sessions;
    int sessionType;
    struct frameStats capture;
    int ended;
    int userCancelled;
    int resumes;
    int releases;
    int lightingRequests;
    int lightingMode;
    int networkChecks;
    int licenceChecks;
    int auditRequests;
    int locations;
    int overFailureLimit;
    int lockedOut;
    int auditTrail;
    int auditTrailHeight;
    int secureStorage;
    int timeBasedImages;
    int unset;
    double threshold;
    int timeout;
} verification;

JNIEXPORT void JNICALL VB(D)(JNIEnv *env, jclass cls, jstring name, jstring dir) {
    copyString(env, dir, verification.assetDir, sizeof verification.assetDir);
}
JNIEXPORT void JNICALL VB(r)(JNIEnv *env, jclass cls, jstring key, jstring value) { verification.clientInfoValues++; }
JNIEXPORT void JNICALL VB(u)(JNIEnv *env, jclass cls, jstring v) {
    copyString(env, v, verification.transactionId, sizeof verification.transactionId);
}
JNIEXPORT void JNICALL VB(w)(JNIEnv *env, jclass cls, jstring v) {
    copyString(env, v, verification.keyHash, sizeof verification.keyHash);
}
JNIEXPORT void JNICALL VB(x)(JNIEnv *env, jclass cls, jstring v) {
    copyString(env, v, verification.label, sizeof verification.label);
}
JNIEXPORT void JNICALL VB(B)(JNIEnv *env, jclass cls, jstring v) {
    copyString(env, v, verification.packageName, sizeof verification.packageName);
}

/* Settings. */
JNIEXPORT void JNICALL VB(m)(JNIEnv *env, jclass cls, jboolean enabled) { verification.auditTrail = enabled; }
JNIEXPORT void JNICALL VB(o)(JNIEnv *env, jclass cls, jint height) { verification.auditTrailHeight = height; }
JNIEXPORT void JNICALL VB(s)(JNIEnv *env, jclass cls, jboolean enabled) { verification.secureStorage = enabled; }
JNIEXPORT void JNICALL VB(q)(JNIEnv *env, jclass cls, jboolean enabled) { verification.timeBasedImages = enabled; }
JNIEXPORT void JNICALL VB(C)(JNIEnv *env, jclass cls, jboolean unset) { verification.unset = unset; }
JNIEXPORT void JNICALL VB(z)(JNIEnv *env, jclass cls, jdouble threshold) { verification.threshold = threshold; }
JNIEXPORT void JNICALL VB(A)(JNIEnv *env, jclass cls, jint seconds) { verification.timeout = seconds; }
JNIEXPORT void JNICALL VB(y)(JNIEnv *env, jclass cls, jstring key, jint value) {
    keepLightingMode(env, key, value, &verification.lightingMode);
}
JNIEXPORT void JNICALL VB(l)(JNIEnv *env, jclass cls, jboolean overFailureLimit, jboolean lockedOut) {
    verification.overFailureLimit = overFailureLimit;
    verification.lockedOut = lockedOut;
}
JNIEXPORT void JNICALL VB(f)(JNIEnv *env, jclass cls, jdouble lat, jdouble lng) { verification.locations++; }

/* Session start, resume after the glasses prompt, end and release. */
JNIEXPORT void JNICALL VB(d)(JNIEnv *env, jclass cls, jobject sessionType, jbyteArray data, jint width, jint height,
                             jobjectArray values) {
    verification.sessionType = ordinalOf(env, sessionType);
    verification.sessions++;
    verification.ended = 0;
    startFrames(&verification.capture);
}
JNIEXPORT void JNICALL VB(v)(JNIEnv *env, jclass cls) { verification.resumes++; }
JNIEXPORT void JNICALL VB(c)(JNIEnv *env, jclass cls, jboolean userCancelled) {
    verification.ended = 1;
    verification.userCancelled = userCancelled;
}
JNIEXPORT void JNICALL VB(e)(JNIEnv *env, jclass cls) { verification.releases++; }
JNIEXPORT void JNICALL VB(g)(JNIEnv *env, jclass cls) { verification.networkChecks++; }
JNIEXPORT void JNICALL VB(i)(JNIEnv *env, jclass cls) { verification.licenceChecks++; }
JNIEXPORT void JNICALL VB(j)(JNIEnv *env, jclass cls) { verification.lightingRequests++; }
JNIEXPORT void JNICALL VB(a)(JNIEnv *env, jclass cls) { verification.auditRequests++; }

JNIEXPORT void JNICALL VB(b)(JNIEnv *env, jclass cls, jbyteArray frame, jboolean flag, jint width, jint height,
                             jint rotation) {
    measureFrame(env, &verification.capture, frame, width, height);
}

/* Result: without a face the session stays in its first (close) phase until the session timeout passes. */
JNIEXPORT jint JNICALL VB(I)(JNIEnv *env, jclass cls) {
    return timedOut(&verification.capture, verification.timeout) ? RESULT_TIMED_OUT : RESULT_ZOOM_CLOSE;
}
JNIEXPORT jint JNICALL VB(F)(JNIEnv *env, jclass cls) {
    return lastFrameDark(&verification.capture) ? USE_EVEN_LIGHTING : FACE_NOT_FOUND;
}
JNIEXPORT jint JNICALL VB(L)(JNIEnv *env, jclass cls) {
    return verification.capture.darkFrames > 0 ? RETRY_BAD_LIGHTING : RETRY_GENERIC;
}
JNIEXPORT jint JNICALL VB(G)(JNIEnv *env, jclass cls) { return LIVENESS_NOT_CALCULATED; }
JNIEXPORT jint JNICALL VB(E)(JNIEnv *env, jclass cls) { return LIVENESS_NOT_CALCULATED; }
JNIEXPORT jfloat JNICALL VB(H)(JNIEnv *env, jclass cls) { return 0.0f; }
JNIEXPORT jboolean JNICALL VB(h)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL VB(n)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

/* Audit images, time-based images, the audit image and the FaceMap: empty, since no face is ever captured. */
JNIEXPORT jobjectArray JNICALL VB(K)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL VB(J)(JNIEnv *env, jclass cls) { return emptyBlobArray(env); }
JNIEXPORT jobjectArray JNICALL VB(N)(JNIEnv *env, jclass cls) { return emptyBlobMatrix(env); }
JNIEXPORT jbyteArray JNICALL VB(t)(JNIEnv *env, jclass cls) { return (*env)->NewByteArray(env, 0); }
JNIEXPORT jbyteArray JNICALL VB(p)(JNIEnv *env, jclass cls) { return (*env)->NewByteArray(env, 0); }

/* The session log that goes into the verification's report. */
JNIEXPORT jstring JNICALL VB(k)(JNIEnv *env, jclass cls, jint index) {
    char log[2048];
    snprintf(log, sizeof log,
             "index=%d assets=%s transaction=%s keyHash=%s label=%s package=%s clientInfo=%d sessions=%d type=%d "
             "ended=%d userCancelled=%d resumes=%d releases=%d lightingRequests=%d lightingMode=%d networkChecks=%d "
             "licenceChecks=%d auditRequests=%d locations=%d overFailureLimit=%d lockedOut=%d auditTrail=%d "
             "auditTrailHeight=%d secureStorage=%d timeBasedImages=%d unset=%d threshold=%.2f timeout=%d frames=%d "
             "meanLuma=%d darkFrames=%d",
             index, verification.assetDir, verification.transactionId, verification.keyHash, verification.label,
             verification.packageName, verification.clientInfoValues, verification.sessions, verification.sessionType,
             verification.ended, verification.userCancelled, verification.resumes, verification.releases,
             verification.lightingRequests, verification.lightingMode, verification.networkChecks,
             verification.licenceChecks, verification.auditRequests, verification.locations,
             verification.overFailureLimit, verification.lockedOut, verification.auditTrail,
             verification.auditTrailHeight, verification.secureStorage, verification.timeBasedImages,
             verification.unset, verification.threshold, verification.timeout, verification.capture.frames,
             verification.capture.lastMeanLuma, verification.capture.darkFrames);
    return (*env)->NewStringUTF(env, log);
}
