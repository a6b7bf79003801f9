/*
 * Stand-in for the game's native engine, its renderer and its sign-in service (see README.md).
 * It draws and signs in nothing. It exports every native method that JNIInterface, ActivityMain
 * and GLThread declare; each call appends one line, its name and arguments, to the file that
 * ENGINE_LOG names (else to stderr). GEngineRender, called every frame, logs only a result other
 * than 0. Some calls queue the render results that the real engine would answer with, and
 * GEngineRender hands them out oldest first, else 0 (RFRET_NORMAL).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define QUEUE_SIZE 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int queue[QUEUE_SIZE];
static int queueHead, queueCount;

/* Appends one line to the engine log. */
static void logLine(const char *fmt, ...)
{
    va_list args;
    const char *path = getenv("ENGINE_LOG");
    pthread_mutex_lock(&lock);
    FILE *out = path != NULL ? fopen(path, "a") : NULL;
    va_start(args, fmt);
    vfprintf(out != NULL ? out : stderr, fmt, args);
    va_end(args);
    fputc('\n', out != NULL ? out : stderr);
    if (out != NULL) {
        fclose(out);
    }
    pthread_mutex_unlock(&lock);
}

/* Queues a render result for GEngineRender; the UI and GL threads both get here. */
static void push(int result)
{
    pthread_mutex_lock(&lock);
    if (queueCount < QUEUE_SIZE) {
        queue[(queueHead + queueCount) % QUEUE_SIZE] = result;
        queueCount++;
    }
    pthread_mutex_unlock(&lock);
}

static int pop(void)
{
    int result = 0;
    pthread_mutex_lock(&lock);
    if (queueCount > 0) {
        result = queue[queueHead];
        queueHead = (queueHead + 1) % QUEUE_SIZE;
        queueCount--;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* The characters of a Java string, or "null"; hand them back with release. */
static const char *utf(JNIEnv *env, jstring value)
{
    return value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : "null";
}

static void release(JNIEnv *env, jstring value, const char *chars)
{
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

/* Logs name and one Java string argument, or null. */
static void logString(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = utf(env, value);
    logLine("%s %s", name, chars);
    release(env, value, chars);
}

static const char *flag(jboolean value)
{
    return value ? "true" : "false";
}

#define JNI(cls, name) JNICALL Java_com_tencent_sunnyranch_##cls##_##name

/* JNIInterface */

JNIEXPORT void JNI(JNIInterface, PrepareLoginFrame)(JNIEnv *env, jclass cls)
{
    logLine("PrepareLoginFrame");
    push(6);
    push(15);
}

JNIEXPORT jint JNI(JNIInterface, PrepareConfigFiles)(JNIEnv *env, jclass cls)
{
    logLine("PrepareConfigFiles");
    return 0;
}

JNIEXPORT jint JNI(JNIInterface, InitiateLogInfor)(JNIEnv *env, jclass cls, jstring imsi,
        jint size, jint screenWidth, jint screenHeight, jstring sdkVersion, jstring imei,
        jstring dataVersion)
{
    jstring strings[] = { imsi, sdkVersion, imei, dataVersion };
    const char *chars[4];
    for (int i = 0; i < 4; i++) {
        chars[i] = utf(env, strings[i]);
    }
    logLine("InitiateLogInfor %s %d %d %d %s %s %s", chars[0], size, screenWidth, screenHeight,
            chars[1], chars[2], chars[3]);
    for (int i = 0; i < 4; i++) {
        release(env, strings[i], chars[i]);
    }
    return 0;
}

JNIEXPORT jint JNI(JNIInterface, PutContactsInfor)(JNIEnv *env, jclass cls, jstring uin, jstring qq)
{
    const char *uinChars = utf(env, uin);
    const char *qqChars = utf(env, qq);
    logLine("PutContactsInfor %s %s", uinChars, qqChars);
    release(env, uin, uinChars);
    release(env, qq, qqChars);
    return 0;
}

JNIEXPORT void JNI(JNIInterface, editLoginText)(JNIEnv *env, jclass cls, jint flagValue)
{
    logLine("editLoginText %d", flagValue);
}

JNIEXPORT jint JNI(JNIInterface, doSomething)(JNIEnv *env, jclass cls, jint msgNo)
{
    logLine("doSomething %d", msgNo);
    push(msgNo);
    return 0;
}

JNIEXPORT jstring JNI(JNIInterface, getSid)(JNIEnv *env, jclass cls)
{
    logLine("getSid");
    return NULL;
}

JNIEXPORT void JNI(JNIInterface, refreshVerifyImage)(JNIEnv *env, jclass cls)
{
    logLine("refreshVerifyImage");
    push(4);
}

JNIEXPORT void JNI(JNIInterface, writeLiuyan)(JNIEnv *env, jclass cls, jstring text)
{
    logString(env, "writeLiuyan", text);
    push(42);
}

JNIEXPORT void JNI(JNIInterface, refreshPersonalDetail)(JNIEnv *env, jclass cls)
{
    logLine("refreshPersonalDetail");
}

JNIEXPORT jdouble JNI(JNIInterface, getSMSReceiver)(JNIEnv *env, jclass cls)
{
    logLine("getSMSReceiver");
    return 0;
}

JNIEXPORT jint JNI(JNIInterface, putFriendInvited)(JNIEnv *env, jclass cls, jintArray flags)
{
    logLine("putFriendInvited %d", flags != NULL ? (*env)->GetArrayLength(env, flags) : 0);
    return 0;
}

JNIEXPORT jobject JNI(JNIInterface, getFriendInvite)(JNIEnv *env, jclass cls)
{
    logLine("getFriendInvite");
    return NULL;
}

JNIEXPORT jstring JNI(JNIInterface, getString)(JNIEnv *env, jclass cls, jstring key)
{
    logString(env, "getString", key);
    return NULL;
}

JNIEXPORT jint JNI(JNIInterface, InitiatePlatformDifferParams)(JNIEnv *env, jclass cls,
        jboolean isTablet, jint width, jint height)
{
    logLine("InitiatePlatformDifferParams %s %d %d", flag(isTablet), width, height);
    return 0;
}

JNIEXPORT void JNI(JNIInterface, onOrientationChanged)(JNIEnv *env, jclass cls, jfloat x, jfloat y,
        jfloat z)
{
    logLine("onOrientationChanged %g %g %g", x, y, z);
}

JNIEXPORT void JNI(JNIInterface, cameraRotate)(JNIEnv *env, jclass cls, jfloat angle)
{
    logLine("cameraRotate %g", angle);
}

JNIEXPORT void JNI(JNIInterface, onTimeChanged)(JNIEnv *env, jclass cls, jstring time)
{
    logString(env, "onTimeChanged", time);
}

JNIEXPORT void JNI(JNIInterface, onBatteryChanged)(JNIEnv *env, jclass cls, jint level)
{
    logLine("onBatteryChanged %d", level);
}

JNIEXPORT void JNI(JNIInterface, setNetState)(JNIEnv *env, jclass cls, jboolean on)
{
    logLine("setNetState %s", flag(on));
}

JNIEXPORT void JNI(JNIInterface, setMusicToggle)(JNIEnv *env, jclass cls, jboolean on)
{
    logLine("setMusicToggle %s", flag(on));
}

JNIEXPORT void JNI(JNIInterface, setIsHaveSensor)(JNIEnv *env, jclass cls, jboolean sensor)
{
    logLine("setIsHaveSensor %s", flag(sensor));
}

JNIEXPORT void JNI(JNIInterface, shakeSucceed)(JNIEnv *env, jclass cls)
{
    logLine("shakeSucceed");
}

/* ActivityMain: the sign-in stand-in lets every account in. */

JNIEXPORT jint JNI(ActivityMain, Confirm)(JNIEnv *env, jobject self, jstring code)
{
    logString(env, "Confirm", code);
    push(2);
    push(10);
    return 0;
}

JNIEXPORT jint JNI(ActivityMain, Login)(JNIEnv *env, jobject self, jint mobileType, jint qq,
        jint isRawPassword, jstring password, jboolean savePassword, jboolean autoLogin)
{
    const char *chars = utf(env, password);
    logLine("Login %d %d %d %s %s %s", mobileType, qq, isRawPassword, chars, flag(savePassword),
            flag(autoLogin));
    release(env, password, chars);
    push(2);
    push(10);
    return 0;
}

/* GLThread */

JNIEXPORT jint JNI(prime_GLThread, GEnginePause)(JNIEnv *env, jobject self)
{
    logLine("GEnginePause");
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineResume)(JNIEnv *env, jobject self)
{
    logLine("GEngineResume");
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineInit)(JNIEnv *env, jobject self)
{
    logLine("GEngineInit");
    push(7);
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineRender)(JNIEnv *env, jobject self, jfloat delta)
{
    int result = pop();
    if (result != 0) {
        logLine("GEngineRender %d", result);
    }
    return result;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineFinish)(JNIEnv *env, jobject self)
{
    logLine("GEngineFinish");
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineOnSize)(JNIEnv *env, jobject self, jint w, jint h)
{
    logLine("GEngineOnSize %d %d", w, h);
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineOnKeysUp)(JNIEnv *env, jobject self, jint keyCode)
{
    logLine("GEngineOnKeysUp %d", keyCode);
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineOnKeysDown)(JNIEnv *env, jobject self, jint keyCode)
{
    logLine("GEngineOnKeysDown %d", keyCode);
    if (keyCode == -1) {
        push(1);
    }
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineOnTouchUp)(JNIEnv *env, jobject self, jint x, jint y)
{
    logLine("GEngineOnTouchUp %d %d", x, y);
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineOnTouchDown)(JNIEnv *env, jobject self, jint x, jint y)
{
    logLine("GEngineOnTouchDown %d %d", x, y);
    return 0;
}

JNIEXPORT jint JNI(prime_GLThread, GEngineOnTouchMove)(JNIEnv *env, jobject self, jint x, jint y)
{
    logLine("GEngineOnTouchMove %d %d", x, y);
    return 0;
}
