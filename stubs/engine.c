/*
 * Stand-in for the game engine (libgame.so): not the engine. It keeps the engine's text field for
 * the IME and reports every other call with its arguments through android.util.Log, tag "Engine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *text;
static size_t textLength;

static void report(JNIEnv *env, const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

/* An object's toString() as a new C string, "null" for null; the caller frees it. */
static char *show(JNIEnv *env, jobject object) {
    if (object == NULL) return strdup("null");
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring string = (jstring) (*env)->CallObjectMethod(env, object, toString);
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

/* Reports a call whose arguments are two objects, then a third one. */
static void reportObjects(JNIEnv *env, const char *name, jobject a, jobject b, jobject c) {
    char *first = show(env, a), *second = show(env, b), *third = show(env, c);
    report(env, "%s(%s, %s, %s)", name, first, second, third);
    free(first);
    free(second);
    free(third);
}

/* GLES2Renderer: the engine's text field */

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_GLES2Renderer_nativeInsertText(JNIEnv *env, jclass cls, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    size_t length = strlen(chars);
    text = realloc(text, textLength + length + 1);
    memcpy(text + textLength, chars, length + 1);
    textLength += length;
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_GLES2Renderer_nativeDeleteBackward(JNIEnv *env, jclass cls) {
    /* one whole UTF-8 character: its continuation bytes, then its first byte */
    while (textLength > 0 && (text[textLength - 1] & 0xC0) == 0x80) textLength--;
    if (textLength > 0) text[--textLength] = '\0';
}

JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_qqs_GLES2Renderer_nativeGetContentText(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, text ? text : "");
}

/* MainActivity */

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_InitializeGame(JNIEnv *env, jobject self, jint width, jint height, jstring dir) {
    char *path = show(env, dir);
    report(env, "InitializeGame(%d, %d, %s)", width, height, path);
    free(path);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_RenderGame(JNIEnv *env, jobject self, jdouble dt) {
    report(env, "RenderGame(%.3f)", dt);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_OnGameScreenResize(JNIEnv *env, jobject self, jint width, jint height) {
    report(env, "OnGameScreenResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_OnGameGLContextRecreated(JNIEnv *env, jobject self) {
    report(env, "OnGameGLContextRecreated()");
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_FinalizeGame(JNIEnv *env, jobject self) {
    report(env, "FinalizeGame()");
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_OnTouchEvent(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y, jfloat dx, jfloat dy) {
    report(env, "OnTouchEvent(%d, %.1f, %.1f, %.1f, %.1f)", action, x, y, dx, dy);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_OnGameSystemMessageStatic(JNIEnv *env, jclass cls, jstring msg, jstring key, jstring value) {
    reportObjects(env, "OnGameSystemMessageStatic", msg, key, value);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_MainActivity_OnGameSystemMessageManyValueStatic(JNIEnv *env, jclass cls, jstring msg, jstring key, jobject values) {
    reportObjects(env, "OnGameSystemMessageManyValueStatic", msg, key, values);
}

/* SaveUpdateCallback */

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_SaveUpdateCallback_myappHideSaveUpdateDlg(JNIEnv *env, jobject self) {
    report(env, "myappHideSaveUpdateDlg()");
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_SaveUpdateCallback_myappOnDownloadAppProgressChanged(JNIEnv *env, jobject self, jint received, jint total) {
    report(env, "myappOnDownloadAppProgressChanged(%d, %d)", received, total);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_SaveUpdateCallback_myappOnDownloadYYBProgressChanged(JNIEnv *env, jobject self, jint received, jint total) {
    report(env, "myappOnDownloadYYBProgressChanged(%d, %d)", received, total);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_SaveUpdateCallback_myappOnDownloadAppStateChanged(JNIEnv *env, jobject self, jint state, jint error, jstring message) {
    char *shown = show(env, message);
    report(env, "myappOnDownloadAppStateChanged(%d, %d, %s)", state, error, shown);
    free(shown);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_qqs_SaveUpdateCallback_myappOnDownloadYYBStateChanged(JNIEnv *env, jobject self, jint state, jint error, jstring message) {
    char *shown = show(env, message);
    report(env, "myappOnDownloadYYBStateChanged(%d, %d, %s)", state, error, shown);
    free(shown);
}
