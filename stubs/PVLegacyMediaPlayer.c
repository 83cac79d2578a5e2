/*
 * STAND-IN for the native legacy media player library PVLegacyMediaPlayer-3.4.4, the Windows renderer
 * that com.dorlera.mediaplayer.PearsonLegacyMediaPlayer drives over JNI and that cannot be had here.
 * It renders nothing. It reads the media's duration, video frame rate and video stream with libmediainfo,
 * keeps a playback clock in real time, and calls PearsonLegacyMediaPlayer.playbackAtEnd() from a thread
 * of its own when a playing clip reaches its end frame. Settings that would change what is seen or heard
 * are not kept: they are only reported through log(7, ...). Only the natives that the Java code calls are here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>
#include <wchar.h>

/* libmediainfo's C functions (libmediainfo.so.0) */
void *MediaInfo_New(void);
size_t MediaInfo_Open(void *handle, const wchar_t *path);
const wchar_t *MediaInfo_Get(void *handle, int streamKind, size_t streamNumber, const wchar_t *parameter,
                             int infoKind, int searchKind);
void MediaInfo_Close(void *handle);
void MediaInfo_Delete(void *handle);

#define STREAM_GENERAL 0
#define STREAM_VIDEO 1
#define INFO_TEXT 1
#define INFO_NAME 0
#define LOG_ERROR 3
#define LOG_INFO 6
#define LOG_DEBUG 7
#define MAX_ENDED 16

/* The state of one player object. */
typedef struct Player {
    jweak self;
    struct Player *next;
    int video;
    double frameRate;   /* of the video, 0 for audio */
    double rate;        /* frames a second: the frame rate, or 1000 (a frame a millisecond) for audio */
    int lastFrame;      /* the media's last frame */
    int startFrame;
    int endFrame;       /* the clip's end frame, -1 until one is set */
    int playing;
    int autoLoop;
    double base;        /* the position, in frames, when the clock was last set */
    double since;       /* the time, in seconds, when it was set */
} Player;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Player *players;
static JavaVM *vm;
static jmethodID atEndMethod;
static jmethodID logMethod;
static int monitorStarted;

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static int endOf(Player *p)
{
    return p->endFrame >= 0 ? p->endFrame : p->lastFrame;
}

static double positionOf(Player *p)
{
    double position = p->base;
    if (p->playing) {
        position += (now() - p->since) * p->rate;
    }
    return position > endOf(p) ? endOf(p) : position;
}

static void moveTo(Player *p, double frame)
{
    p->base = frame;
    p->since = now();
}

/* The player of a Java object, or NULL; call with the lock held. */
static Player *find(JNIEnv *env, jobject self)
{
    Player *p;
    for (p = players; p != NULL; p = p->next) {
        if ((*env)->IsSameObject(env, p->self, self)) {
            return p;
        }
    }
    return NULL;
}

/* Calls the Java method log(level, message); call without the lock. */
static void report(JNIEnv *env, jobject self, int level, const char *format, ...)
{
    char message[1024];
    va_list args;
    jstring text;

    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    text = (*env)->NewStringUTF(env, message);
    if (text != NULL) {
        (*env)->CallVoidMethod(env, self, logMethod, level, text);
        (*env)->DeleteLocalRef(env, text);
    }
}

/* Reads a decimal number as libmediainfo writes it, whatever the locale. */
static double number(const wchar_t *text)
{
    double value = 0, scale = 0;
    for (; text != NULL && *text != L'\0'; text++) {
        if (*text == L'.' && scale == 0) {
            scale = 1;
        } else if (*text >= L'0' && *text <= L'9') {
            value = value * 10 + (*text - L'0');
            scale *= 10;
        } else {
            break;
        }
    }
    return scale > 0 ? value / scale : value;
}

/* Ends the clips that have reached their end frame and tells their Java objects. */
static void *monitor(void *unused)
{
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "PVLegacyMediaPlayer clock", NULL };

    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args) != JNI_OK) {
        return NULL;
    }
    for (;;) {
        struct timespec tick = { 0, 10000000 };
        jobject ended[MAX_ENDED];
        int count = 0, i;
        Player *p;

        nanosleep(&tick, NULL);
        if ((*env)->PushLocalFrame(env, MAX_ENDED) != 0) {
            continue;
        }
        pthread_mutex_lock(&lock);
        for (p = players; p != NULL && count < MAX_ENDED; p = p->next) {
            if (p->playing && positionOf(p) >= endOf(p)) {
                if (p->autoLoop && endOf(p) > p->startFrame) {
                    moveTo(p, p->startFrame);
                } else {
                    moveTo(p, endOf(p));
                    p->playing = 0;
                }
                ended[count] = (*env)->NewLocalRef(env, p->self);
                if (ended[count] != NULL) {
                    count++;
                }
            }
        }
        pthread_mutex_unlock(&lock);
        for (i = 0; i < count; i++) {
            (*env)->CallVoidMethod(env, ended[i], atEndMethod);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
            }
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    return NULL;
}

/* The JVM looks JNI_OnLoad up in this library and in the ones it links, so libmediainfo's would run: this one does. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVM, void *reserved)
{
    vm = javaVM;
    return JNI_VERSION_1_6;
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_dorlera_mediaplayer_PearsonLegacyMediaPlayer_##name

NATIVE(jboolean, init)(JNIEnv *env, jobject self)
{
    jclass type = (*env)->GetObjectClass(env, self);
    Player *p = calloc(1, sizeof(Player));
    pthread_t thread;

    if (p == NULL) {
        return JNI_FALSE;
    }
    atEndMethod = (*env)->GetMethodID(env, type, "playbackAtEnd", "()V");
    logMethod = (*env)->GetMethodID(env, type, "log", "(ILjava/lang/String;)V");
    p->self = (*env)->NewWeakGlobalRef(env, self);
    p->endFrame = -1;
    p->rate = 1000;
    pthread_mutex_lock(&lock);
    p->next = players;
    players = p;
    if (!monitorStarted && pthread_create(&thread, NULL, monitor, NULL) == 0) {
        pthread_detach(thread);
        monitorStarted = 1;
    }
    pthread_mutex_unlock(&lock);
    return monitorStarted ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, setRenderCanvas)(JNIEnv *env, jobject self, jobject canvas)
{
    return canvas != NULL ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, destroy)(JNIEnv *env, jobject self)
{
    Player **link, *p = NULL;

    pthread_mutex_lock(&lock);
    for (link = &players; *link != NULL; link = &(*link)->next) {
        if ((*env)->IsSameObject(env, (*link)->self, self)) {
            p = *link;
            *link = p->next;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (p == NULL) {
        return JNI_FALSE;
    }
    (*env)->DeleteWeakGlobalRef(env, p->self);
    free(p);
    return JNI_TRUE;
}

NATIVE(void, openMediaFile)(JNIEnv *env, jobject self, jstring key, jstring path)
{
    const jchar *chars = (*env)->GetStringChars(env, path, NULL);
    jsize length = (*env)->GetStringLength(env, path), i, n = 0;
    wchar_t *file = malloc((length + 1) * sizeof(wchar_t));
    void *info = MediaInfo_New();
    double duration = 0, frameRate = 0, rate = 0;
    int opened, video = 0, lastFrame = 0;
    const char *name;
    Player *p;

    for (i = 0; i < length; i++) {
        if (chars[i] >= 0xD800 && chars[i] < 0xDC00 && i + 1 < length) {
            file[n++] = 0x10000 + ((chars[i] - 0xD800) << 10) + (chars[i + 1] - 0xDC00);
            i++;
        } else {
            file[n++] = chars[i];
        }
    }
    file[n] = L'\0';
    (*env)->ReleaseStringChars(env, path, chars);
    opened = MediaInfo_Open(info, file) != 0;
    free(file);
    if (opened) {
        duration = number(MediaInfo_Get(info, STREAM_GENERAL, 0, L"Duration", INFO_TEXT, INFO_NAME));
        video = *MediaInfo_Get(info, STREAM_GENERAL, 0, L"VideoCount", INFO_TEXT, INFO_NAME) != L'\0';
        frameRate = video ? number(MediaInfo_Get(info, STREAM_VIDEO, 0, L"FrameRate", INFO_TEXT, INFO_NAME)) : 0;
        MediaInfo_Close(info);
    }
    MediaInfo_Delete(info);

    pthread_mutex_lock(&lock);
    p = find(env, self);
    if (p != NULL) {
        p->video = video;
        p->frameRate = frameRate;
        p->rate = frameRate > 0 ? frameRate : 1000;
        p->lastFrame = (int) (duration / 1000 * p->rate + 0.5);
        rate = p->rate;
        lastFrame = p->lastFrame;
        p->startFrame = 0;
        p->endFrame = -1;
        p->playing = 0;
        moveTo(p, 0);
    }
    pthread_mutex_unlock(&lock);
    name = (*env)->GetStringUTFChars(env, path, NULL);
    if (!opened) {
        report(env, self, LOG_ERROR, "cannot read media file %s", name);
    } else if (p != NULL) {
        report(env, self, LOG_INFO, "opened %s: %s, %.0f ms, %.3f frames a second, %d frames", name,
               video ? "video" : "audio", duration, rate, lastFrame);
    }
    (*env)->ReleaseStringUTFChars(env, path, name);
}

/* The bodies of the natives that read or change one player under the lock. */
#define WITH_PLAYER(statement) \
    Player *p; \
    pthread_mutex_lock(&lock); \
    p = find(env, self); \
    if (p != NULL) { \
        statement; \
    } \
    pthread_mutex_unlock(&lock)

NATIVE(jboolean, isVideoPlayer)(JNIEnv *env, jobject self)
{
    int video = 0;
    WITH_PLAYER(video = p->video);
    return video ? JNI_TRUE : JNI_FALSE;
}

NATIVE(void, play)(JNIEnv *env, jobject self)
{
    WITH_PLAYER(
        if (!p->playing) {
            moveTo(p, positionOf(p) >= endOf(p) ? p->startFrame : p->base);
            p->playing = 1;
        });
}

NATIVE(void, pause)(JNIEnv *env, jobject self)
{
    WITH_PLAYER(
        /* a clip that has ended is paused on its start frame */
        moveTo(p, !p->playing && positionOf(p) >= endOf(p) ? p->startFrame : positionOf(p));
        p->playing = 0);
}

NATIVE(void, stop)(JNIEnv *env, jobject self)
{
    WITH_PLAYER(p->playing = 0; moveTo(p, p->startFrame));
}

NATIVE(jdouble, getProgress)(JNIEnv *env, jobject self)
{
    double progress = 0;
    WITH_PLAYER(
        if (endOf(p) > p->startFrame) {
            progress = (positionOf(p) - p->startFrame) / (endOf(p) - p->startFrame);
        });
    return progress < 0 ? 0 : progress > 1 ? 1 : progress;
}

NATIVE(jint, getCurrentSeconds)(JNIEnv *env, jobject self, jint totalSeconds)
{
    int seconds = 0;
    WITH_PLAYER(seconds = (int) (positionOf(p) / p->rate));
    return seconds;
}

NATIVE(jint, getCurrentFrame)(JNIEnv *env, jobject self)
{
    int frame = 0;
    WITH_PLAYER(frame = (int) positionOf(p));
    return frame;
}

NATIVE(void, setCurrentFrame)(JNIEnv *env, jobject self, jint frame)
{
    WITH_PLAYER(moveTo(p, frame < p->startFrame ? p->startFrame : frame > endOf(p) ? endOf(p) : frame));
}

NATIVE(jint, getStartFrame)(JNIEnv *env, jobject self)
{
    int frame = 0;
    WITH_PLAYER(frame = p->startFrame);
    return frame;
}

NATIVE(void, setStartFrame)(JNIEnv *env, jobject self, jint frame)
{
    WITH_PLAYER(
        p->startFrame = frame;
        if (positionOf(p) < frame) {
            moveTo(p, frame);
        });
}

NATIVE(jint, getEndFrame)(JNIEnv *env, jobject self)
{
    int frame = 0;
    WITH_PLAYER(frame = endOf(p));
    return frame;
}

NATIVE(void, setEndFrame)(JNIEnv *env, jobject self, jint frame)
{
    WITH_PLAYER(
        if (positionOf(p) > frame) {
            moveTo(p, frame);
        }
        p->endFrame = frame);
}

NATIVE(void, setAutoLoopEnabled)(JNIEnv *env, jobject self, jboolean autoLoop)
{
    WITH_PLAYER(p->autoLoop = autoLoop);
}

NATIVE(jdouble, getPlaybackFrameRate)(JNIEnv *env, jobject self)
{
    double frameRate = 0;
    WITH_PLAYER(frameRate = p->frameRate);
    return frameRate;
}

NATIVE(jint, getFrameJitter)(JNIEnv *env, jobject self)
{
    return 0;
}

NATIVE(void, setVolume)(JNIEnv *env, jobject self, jint volume)
{
    report(env, self, LOG_DEBUG, "volume %d", volume);
}

NATIVE(void, setVolumeMuted)(JNIEnv *env, jobject self, jboolean muted)
{
    report(env, self, LOG_DEBUG, "volume muted %s", muted ? "on" : "off");
}

NATIVE(void, setMouseCursorVisible)(JNIEnv *env, jobject self, jboolean visible)
{
    report(env, self, LOG_DEBUG, "mouse cursor %s", visible ? "visible" : "hidden");
}

NATIVE(void, setVideoSizeMode)(JNIEnv *env, jobject self, jint mode)
{
    report(env, self, LOG_DEBUG, "video size mode %d", mode);
}

NATIVE(void, syncWindow)(JNIEnv *env, jobject self, jint x, jint y, jint width, jint height)
{
    report(env, self, LOG_DEBUG, "window clipped to %d,%d %dx%d", x, y, width, height);
}
