/*
 * Stand-in for the maker's native library libSelvalixNative, which is not to be had: just the
 * native methods of com.selvalix.unityadapt.CallbackAdapt. checkTime always answers -1 (out of
 * date): the SDK's expiry check stays in force and this stand-in never passes it.
 */
#include <jni.h>
#include <stdio.h>

static jint width, height, swapIndex;
static jboolean usingV4L2;

JNIEXPORT void JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_SetResolution(JNIEnv *env, jobject self, jint w, jint h)
{
	width = w;
	height = h;
}

JNIEXPORT void JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_SetIsUsingV4L2(JNIEnv *env, jobject self, jboolean value)
{
	usingV4L2 = value;
}

JNIEXPORT jint JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_checkTime(JNIEnv *env, jobject self)
{
	return -1;
}

JNIEXPORT void JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_InitPreviewCallBack(JNIEnv *env, jobject self)
{
	swapIndex = 0;
}

JNIEXPORT jint JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_DoSwapBuffer(JNIEnv *env, jclass cls)
{
	swapIndex = 1 - swapIndex;
	return swapIndex;
}

JNIEXPORT void JNICALL Java_com_selvalix_unityadapt_CallbackAdapt_debug(JNIEnv *env, jclass cls, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	fprintf(stderr, "%s\n", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}
