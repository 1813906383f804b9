/* Stand-in for the game's native library (cocos2d-x Lua engine): GameHelper.nativeCallLuaFunc hands each call to the Lua stand-in, org.cocos2dx.lua.LuaStandIn. */
#include <jni.h>

/* The call crosses into C as the engine takes it: UTF-8 text, null read as "". */
static jstring through_c(JNIEnv *env, jstring s) {
    if (s == NULL) return (*env)->NewStringUTF(env, "");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    jstring back = (*env)->NewStringUTF(env, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return back;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_GameHelper_nativeCallLuaFunc(JNIEnv *env, jclass cls, jstring cmd, jint code, jstring arg) {
    /* found through GameHelper's class loader, as FindClass does inside a native method */
    jclass lua = (*env)->FindClass(env, "org/cocos2dx/lua/LuaStandIn");
    if (lua == NULL) return; /* the NoClassDefFoundError goes back to the caller */
    jmethodID onCall = (*env)->GetStaticMethodID(env, lua, "onCall", "(Ljava/lang/String;ILjava/lang/String;)V");
    jstring c = through_c(env, cmd);
    jstring a = through_c(env, arg);
    if (onCall != NULL && c != NULL && a != NULL) {
        (*env)->CallStaticVoidMethod(env, lua, onCall, c, code, a);
    }
}
