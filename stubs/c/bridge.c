/*
 * JNI bridge of the native results engine stand-in: the native methods of Session and
 * ResultsSceneView hand on to the Java stand-in in the package engine. Loading the library starts
 * the stand-in (engine.ApiSide.start).
 */
#include <jni.h>

static jclass s_session, s_view;

static jclass global_class(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    return c ? (*env)->NewGlobalRef(env, c) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    jclass api = (*env)->FindClass(env, "engine/ApiSide");
    s_session = global_class(env, "engine/SessionSide");
    s_view = global_class(env, "engine/SceneViewSide");
    if (!api || !s_session || !s_view)
        return JNI_ERR;
    (*env)->CallStaticVoidMethod(env, api, (*env)->GetStaticMethodID(env, api, "start", "()V"));
    return (*env)->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_8;
}

static jmethodID session_method(JNIEnv *env, const char *name, const char *sig)
{
    return (*env)->GetStaticMethodID(env, s_session, name, sig);
}

JNIEXPORT void JNICALL Java_results_nativebuffered_session_Session_nativeBeginUpdate(JNIEnv *env, jobject self, jint key)
{
    (*env)->CallStaticVoidMethod(env, s_session, session_method(env, "beginUpdate", "(I)V"), key);
}

JNIEXPORT jboolean JNICALL Java_results_nativebuffered_session_Session_nativeUpdateAnimators(JNIEnv *env, jobject self, jint key)
{
    return (*env)->CallStaticBooleanMethod(env, s_session, session_method(env, "updateAnimators", "(I)Z"), key);
}

JNIEXPORT void JNICALL Java_results_nativebuffered_session_Session_nativeUpdateViews(JNIEnv *env, jobject self, jint key)
{
    (*env)->CallStaticVoidMethod(env, s_session, session_method(env, "updateViews", "(I)V"), key);
}

JNIEXPORT void JNICALL Java_results_nativebuffered_session_Session_nativeEndUpdate(JNIEnv *env, jobject self, jint key, jboolean keepAnimationEventsOn)
{
    (*env)->CallStaticVoidMethod(env, s_session, session_method(env, "endUpdate", "(IZ)V"), key, keepAnimationEventsOn);
}

JNIEXPORT void JNICALL Java_results_nativebuffered_session_Session_nativeWakeUp(JNIEnv *env, jobject self, jint key)
{
    (*env)->CallStaticVoidMethod(env, s_session, session_method(env, "wakeUp", "(I)V"), key);
}

JNIEXPORT jobject JNICALL Java_results_nativebuffered_session_Session_nativeGetSelection(JNIEnv *env, jobject self, jint key)
{
    return (*env)->CallStaticObjectMethod(env, s_session,
        session_method(env, "getSelection", "(I)Lthunderheadeng/io/nativexfer/NativeArrayInfo;"), key);
}

JNIEXPORT void JNICALL Java_results_nativebuffered_mv_ResultsSceneView_createMovie(JNIEnv *env, jobject self,
    jint handle, jint session, jstring filename, jobject buffer, jint codec, jint width, jint height,
    jdouble framerate, jdouble speed, jdouble tmin, jdouble tmax, jboolean lod)
{
    jmethodID m = (*env)->GetStaticMethodID(env, s_view, "createMovie",
        "(IILjava/lang/String;Ljava/nio/ByteBuffer;IIIDDDDZ)V");
    /* an exception thrown by the stand-in stays pending and is thrown on return */
    (*env)->CallStaticVoidMethod(env, s_view, m, handle, session, filename, buffer, codec, width, height,
        framerate, speed, tmin, tmax, lod);
}
