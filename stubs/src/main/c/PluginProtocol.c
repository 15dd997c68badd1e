/*
 * Stand-in for libPluginProtocol.so, the native game side of the plug-in framework (com.game.framework).
 * It installs the Cocos bridge stand-in (so Wrapper reads the plain developer info from
 * CocosPlayBridgeHelper.getDevelopInfo; the compiled-in Wrapper.mInformation is decoded by nothing here),
 * creates the configured plug-ins through their (Context) constructors, reports the start and each plug-in
 * to com.game.framework.Statistics, answers the bridge helper's native queries (login info, framework
 * version, statistics status) and keeps the plug-ins and the key table in the Java helper
 * stubs.plugin.PluginRegistry. Plug-in results go through the bridge helper.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define REGISTRY "stubs/plugin/PluginRegistry"
#define FRAMEWORK_VERSION "2.2.5"

static void clear(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jobject newHashtable(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/Hashtable");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

/* The Cocos runtime sets PluginWrapper's bridge and SDK version code; here the bridge stand-in's. */
static void installBridge(JNIEnv *env, jclass wrapper) {
    jclass helper = (*env)->FindClass(env, "com/cocos/play/CocosPlayBridgeHelper");
    jobject bridge = (*env)->GetStaticObjectField(env, helper,
            (*env)->GetStaticFieldID(env, helper, "BRIDGE", "Lcom/cocos/play/bridge/ICocosPlayBridge;"));
    jint version = (*env)->GetStaticIntField(env, helper, (*env)->GetStaticFieldID(env, helper, "SDK_VERSION_CODE", "I"));
    (*env)->SetStaticObjectField(env, wrapper,
            (*env)->GetStaticFieldID(env, wrapper, "sCocosPlayBridge", "Lcom/cocos/play/bridge/ICocosPlayBridge;"), bridge);
    (*env)->SetStaticIntField(env, wrapper, (*env)->GetStaticFieldID(env, wrapper, "sCocosPlaySDKVersionCode", "I"), version);
}

/* The type number the developer info gives plug-in jname (Wrapper.getPluginInfo()[jname]["type"]), 0 if none. */
static jint pluginType(JNIEnv *env, jstring jname) {
    jclass wrapper = (*env)->FindClass(env, "com/game/framework/Wrapper");
    jclass ht = (*env)->FindClass(env, "java/util/Hashtable");
    jmethodID get = (*env)->GetMethodID(env, ht, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jobject info = (*env)->CallObjectMethod(env, (*env)->CallStaticObjectMethod(env, wrapper,
            (*env)->GetStaticMethodID(env, wrapper, "getPluginInfo", "()Ljava/util/Hashtable;")), get, jname);
    jobject type = info == NULL ? NULL : (*env)->CallObjectMethod(env, info, get, (*env)->NewStringUTF(env, "type"));
    if (type == NULL) return 0;
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jint value = (*env)->CallStaticIntMethod(env, integer,
            (*env)->GetStaticMethodID(env, integer, "parseInt", "(Ljava/lang/String;)I"), type);
    clear(env);
    return value;
}

/* Creates plug-in `name` (simple name = com.game.framework.<name>) with its (Context) constructor, once per
 * start, and reports it to the framework statistics. */
static void createPlugin(JNIEnv *env, jobject context, const char *name) {
    jclass registry = (*env)->FindClass(env, REGISTRY);
    jstring jname = (*env)->NewStringUTF(env, name);
    jobject existing = (*env)->CallStaticObjectMethod(env, registry,
            (*env)->GetStaticMethodID(env, registry, "get", "(Ljava/lang/String;)Ljava/lang/Object;"), jname);
    if (existing != NULL) return;
    char path[512];
    snprintf(path, sizeof path, strchr(name, '.') ? "%s" : "com/game/framework/%s", name);
    for (char *p = path; *p; p++) if (*p == '.') *p = '/';
    jclass cls = (*env)->FindClass(env, path);
    if (cls == NULL) { clear(env); return; }
    jobject plugin = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V"), context);
    if (plugin == NULL) { clear(env); return; }
    (*env)->CallStaticVoidMethod(env, registry,
            (*env)->GetStaticMethodID(env, registry, "add", "(Ljava/lang/String;Ljava/lang/Object;)V"), jname, plugin);
    jclass statistics = (*env)->FindClass(env, "com/game/framework/Statistics");
    (*env)->CallStaticVoidMethod(env, statistics,
            (*env)->GetStaticMethodID(env, statistics, "createPlugin", "(Ljava/lang/String;I)V"), jname, pluginType(env, jname));
    clear(env);
    (*env)->DeleteLocalRef(env, plugin);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, jname);
}

static jobject context(JNIEnv *env, jclass wrapper) {
    return (*env)->CallStaticObjectMethod(env, wrapper,
            (*env)->GetStaticMethodID(env, wrapper, "getContext", "()Landroid/content/Context;"));
}

/* One start of the game: an empty plug-in table, the developer info parsed (Wrapper) and reported to the
 * statistics, then every plug-in of Wrapper.getSupportPlugin()'s "[A, B]" created. */
static void loadPlugins(JNIEnv *env) {
    jclass pluginWrapper = (*env)->FindClass(env, "com/game/framework/PluginWrapper");
    jclass wrapper = (*env)->FindClass(env, "com/game/framework/Wrapper");
    jclass registry = (*env)->FindClass(env, REGISTRY);
    jclass statistics = (*env)->FindClass(env, "com/game/framework/Statistics");
    installBridge(env, pluginWrapper);
    (*env)->CallStaticVoidMethod(env, registry, (*env)->GetStaticMethodID(env, registry, "clear", "()V"));
    jobject ctx = context(env, pluginWrapper);
    (*env)->CallStaticVoidMethod(env, wrapper,
            (*env)->GetStaticMethodID(env, wrapper, "analysisDeveloperInfo", "(Landroid/content/Context;)V"), ctx);
    clear(env);
    (*env)->CallStaticVoidMethod(env, statistics, (*env)->GetStaticMethodID(env, statistics, "initInfo", "()V"));
    clear(env);
    jstring list = (*env)->CallStaticObjectMethod(env, wrapper,
            (*env)->GetStaticMethodID(env, wrapper, "getSupportPlugin", "()Ljava/lang/String;"));
    clear(env);
    if (list == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, list, NULL);
    char names[4096];
    snprintf(names, sizeof names, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, list, chars);
    for (char *tok = strtok(names, "[], "); tok != NULL; tok = strtok(NULL, "[], ")) {
        createPlugin(env, ctx, tok);
    }
}

JNIEXPORT void JNICALL Java_com_game_framework_unity_GameActivity_nativeLoadPlugins(JNIEnv *env, jclass cls) {
    loadPlugins(env);
}

JNIEXPORT void JNICALL Java_com_game_framework_NativeInvoker_nativeLoadAllPlugins(JNIEnv *env, jclass cls) {
    loadPlugins(env);
}

JNIEXPORT void JNICALL Java_com_game_framework_NativeInvoker_nativeLoadAdTrackingPlugin(JNIEnv *env, jclass cls, jstring name) {
    if (name == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    createPlugin(env, context(env, (*env)->FindClass(env, "com/game/framework/PluginWrapper")), chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

/* The key table of plain developer-info XML; anything else (such as the compiled-in blob) gives an empty table. */
JNIEXPORT jobject JNICALL Java_com_game_framework_NativeInvoker_nativeGetInformation(JNIEnv *env, jclass cls, jstring info) {
    jclass registry = (*env)->FindClass(env, REGISTRY);
    if (info == NULL) return newHashtable(env);
    return (*env)->CallStaticObjectMethod(env, registry,
            (*env)->GetStaticMethodID(env, registry, "information", "(Ljava/lang/String;)Ljava/util/Hashtable;"), info);
}

JNIEXPORT void JNICALL Java_com_game_framework_NativeInvoker_nativeOutputLog(JNIEnv *env, jclass cls, jint level, jstring tag, jstring msg) {
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    printf("[%d] %s: %s\n", (int) level, t ? t : "null", m ? m : "null");
    fflush(stdout);
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
}

/* A copy of the login info the game handed over (PluginRegistry.LOGIN_INFO). */
JNIEXPORT jobject JNICALL Java_com_cocos_play_CocosPlayBridgeHelper_nativeGetLoginInfo(JNIEnv *env, jclass cls) {
    jclass registry = (*env)->FindClass(env, REGISTRY);
    jobject info = (*env)->GetStaticObjectField(env, registry,
            (*env)->GetStaticFieldID(env, registry, "LOGIN_INFO", "Ljava/util/Hashtable;"));
    jclass ht = (*env)->FindClass(env, "java/util/Hashtable");
    return (*env)->NewObject(env, ht, (*env)->GetMethodID(env, ht, "<init>", "(Ljava/util/Map;)V"), info);
}

JNIEXPORT jstring JNICALL Java_com_cocos_play_CocosPlayBridgeHelper_nativeGetFrameworkVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, FRAMEWORK_VERSION);
}

/* The native side sends the framework statistics (com.game.framework.Statistics). */
JNIEXPORT jboolean JNICALL Java_com_cocos_play_CocosPlayBridgeHelper_nativeGetStatisticsStatus(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}
