/* Stand-in for the cocos2d-x engine's native library (libcocos2djs), which implements the
 * native methods of the game's activity. It does not upload anything: it records the call
 * in the log under the tag "cocos2d-x", so a run can read what the engine was handed. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_pridetra_CommonActivity_submitUserHead(JNIEnv *env, jobject thiz,
        jstring url, jstring auth, jstring image)
{
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    const char *a = (*env)->GetStringUTFChars(env, auth, NULL);
    const char *i = (*env)->GetStringUTFChars(env, image, NULL);
    size_t size = (size_t) (*env)->GetStringUTFLength(env, url) + (*env)->GetStringUTFLength(env, auth)
            + (*env)->GetStringUTFLength(env, image) + 64;
    char *line = malloc(size);
    snprintf(line, size, "submitUserHead: url=%s auth=%s image=%s", u, a, i);
    (*env)->ReleaseStringUTFChars(env, url, u);
    (*env)->ReleaseStringUTFChars(env, auth, a);
    (*env)->ReleaseStringUTFChars(env, image, i);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2d-x"), (*env)->NewStringUTF(env, line));
    free(line);
}
