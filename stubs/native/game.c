/* Stand-in for the game's native (C++) side, which is not rebuilt here: it implements the natives
 * that the Java and Kotlin classes declare by logging each call's name and arguments (for an image,
 * its length) through android.util.Log under the tag "game". */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

/* Copies a Java string into buf, or "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT void JNICALL Java_com_mivevo_helloseafood2_HelloSeafood2_photoAlbumSelected(JNIEnv *env, jclass cls, jbyteArray imageData, jint len)
{
    char line[128];
    snprintf(line, sizeof line, "photoAlbumSelected(%d bytes, len=%d)", (int) (*env)->GetArrayLength(env, imageData), (int) len);
    logCall(env, line);
}

JNIEXPORT void JNICALL Java_com_mivevo_helloseafood2_GoogleSignIn_completeGoogleSignin(JNIEnv *env, jclass cls, jstring id, jstring email, jstring error)
{
    char a[256], b[256], c[256], line[800];
    snprintf(line, sizeof line, "completeGoogleSignin(%s, %s, %s)", text(env, id, a, sizeof a),
             text(env, email, b, sizeof b), text(env, error, c, sizeof c));
    logCall(env, line);
}
