/*
 * Stand-in for libSecneoShops.so: the natives of com.misarel.safekeyboard.Crypter.
 * Each one forwards to the static method of the same name in stubs.crypter.CrypterNative.
 */
#include <jni.h>

static jclass impl(JNIEnv *env) {
    return (*env)->FindClass(env, "stubs/crypter/CrypterNative");
}

JNIEXPORT jint JNICALL Java_com_misarel_safekeyboard_Crypter_project(JNIEnv *env, jobject self) {
    jclass c = impl(env);
    if (c == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, c, (*env)->GetStaticMethodID(env, c, "project", "()I"));
}

JNIEXPORT jstring JNICALL Java_com_misarel_safekeyboard_Crypter_getphash(JNIEnv *env, jobject self, jstring path) {
    jclass c = impl(env);
    if (c == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, c,
        (*env)->GetStaticMethodID(env, c, "getphash", "(Ljava/lang/String;)Ljava/lang/String;"), path);
}

static jbyteArray call_bytes(JNIEnv *env, const char *name, jbyteArray data) {
    jclass c = impl(env);
    if (c == NULL) return NULL;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c,
        (*env)->GetStaticMethodID(env, c, name, "([B)[B"), data);
}

JNIEXPORT jbyteArray JNICALL Java_com_misarel_safekeyboard_Crypter_encryptAes(JNIEnv *env, jobject self, jbyteArray data) {
    return call_bytes(env, "encryptAes", data);
}

JNIEXPORT jbyteArray JNICALL Java_com_misarel_safekeyboard_Crypter_decryptAes(JNIEnv *env, jobject self, jbyteArray data) {
    return call_bytes(env, "decryptAes", data);
}
