/*
 * Stand-in for the player's native plane and background layer. It keeps, per player context
 * and plane (1 graphics, 2 primary video, 3 secondary video, 4 background), what the Java side
 * sets and answers from it; drawing on the background plane prints one line saying what the
 * plane now shows. BDJ_STEREOSCOPIC_DISPLAY_CAP sets the display capability it reports.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PLANES 5
#define SCREEN_CONFIG_SIZE 16
#define AWT_VIDEO_SIZE 8
#define VIDEO_TRANSFORM_SIZE 11

typedef struct {
	int s3d_property[PLANES];
	int active[PLANES];
	int has_config[PLANES];
	float config[PLANES][SCREEN_CONFIG_SIZE];
	int has_awt[PLANES];
	int awt[PLANES][AWT_VIDEO_SIZE];
	int has_transform[PLANES];
	float transform[PLANES][VIDEO_TRANSFORM_SIZE];
	int graphics_offset;
	int keep_resolution;
	int output_3d;
	int video_property;
} PlayerContext;

static PlayerContext player_context;

#define CTX(id) ((PlayerContext *)(intptr_t)(id))
#define PLANE_OK(p) ((p) >= 1 && (p) < PLANES)
#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_com_cl_bdj_##cls##_##name
#define PLANE(type, name) JNI(type, helper_BDJPlaneControlHelper, name)

static jfloatArray new_float_array(JNIEnv *env, const float *values, int n)
{
	jfloatArray array = (*env)->NewFloatArray(env, n);
	if (array != NULL)
		(*env)->SetFloatArrayRegion(env, array, 0, n, values);
	return array;
}

JNI(jlong, appmanager_MainXletContext, pGetNativeContextID)(JNIEnv *env, jclass cls)
{
	return (jlong)(intptr_t)&player_context;
}

JNI(jint, helper_RegisterAccessHelper, pGetStereoScopicDisplayCap)(JNIEnv *env, jclass cls, jlong id)
{
	const char *cap = getenv("BDJ_STEREOSCOPIC_DISPLAY_CAP");
	return cap == NULL ? 0 : atoi(cap);
}

JNI(void, helper_BDJMediaControlHelper, pDrawBackgroundImage)(JNIEnv *env, jclass cls, jlong id,
	jint image, jfloat x, jfloat y, jfloat width, jfloat height)
{
	printf("background plane: image %d in (%g, %g, %g, %g)\n", image, x, y, width, height);
	fflush(stdout);
}

JNI(void, helper_BDJMediaControlHelper, pDrawBackgroundColor)(JNIEnv *env, jclass cls, jlong id, jint argb)
{
	printf("background plane: colour #%08x\n", (unsigned int)argb);
	fflush(stdout);
}

PLANE(jboolean, pSetS3DProperty)(JNIEnv *env, jclass cls, jlong id, jint plane, jint property)
{
	if (!PLANE_OK(plane))
		return JNI_FALSE;
	CTX(id)->s3d_property[plane] = property;
	return JNI_TRUE;
}

PLANE(jint, pGetS3DProperty)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	return PLANE_OK(plane) ? CTX(id)->s3d_property[plane] : 0;
}

PLANE(jboolean, pSetGraphicsOffsetValue)(JNIEnv *env, jclass cls, jlong id, jint value)
{
	CTX(id)->graphics_offset = value;
	return JNI_TRUE;
}

PLANE(jint, pGetGraphicsOffsetValue)(JNIEnv *env, jclass cls, jlong id)
{
	return CTX(id)->graphics_offset;
}

PLANE(jboolean, pActivatePlane)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	if (!PLANE_OK(plane))
		return JNI_FALSE;
	CTX(id)->active[plane] = 1;
	return JNI_TRUE;
}

PLANE(jboolean, pInactivatePlane)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	if (!PLANE_OK(plane))
		return JNI_FALSE;
	CTX(id)->active[plane] = 0;
	return JNI_TRUE;
}

PLANE(jboolean, pSetScreenConfiguration)(JNIEnv *env, jclass cls, jlong id, jint plane,
	jfloatArray config, jboolean sync)
{
	if (!PLANE_OK(plane) || config == NULL || (*env)->GetArrayLength(env, config) != SCREEN_CONFIG_SIZE)
		return JNI_FALSE;
	(*env)->GetFloatArrayRegion(env, config, 0, SCREEN_CONFIG_SIZE, CTX(id)->config[plane]);
	CTX(id)->has_config[plane] = 1;
	return JNI_TRUE;
}

/* each record goes to the plane named in its slot 15; records of no plane (padding) are skipped */
PLANE(jboolean, pSetAllScreenConfiguration)(JNIEnv *env, jclass cls, jlong id, jfloatArray all, jint count)
{
	if (all == NULL || count < 0 || (*env)->GetArrayLength(env, all) < count * SCREEN_CONFIG_SIZE)
		return JNI_FALSE;
	for (int i = 0; i < count; i++) {
		float record[SCREEN_CONFIG_SIZE];
		(*env)->GetFloatArrayRegion(env, all, i * SCREEN_CONFIG_SIZE, SCREEN_CONFIG_SIZE, record);
		int plane = (int)record[SCREEN_CONFIG_SIZE - 1];
		if (!PLANE_OK(plane))
			continue;
		memcpy(CTX(id)->config[plane], record, sizeof(record));
		CTX(id)->has_config[plane] = 1;
	}
	return JNI_TRUE;
}

PLANE(jfloatArray, pGetScreenConfiguration)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	if (!PLANE_OK(plane) || !CTX(id)->has_config[plane])
		return NULL;
	return new_float_array(env, CTX(id)->config[plane], SCREEN_CONFIG_SIZE);
}

PLANE(jboolean, pSetAWTVideoSize)(JNIEnv *env, jclass cls, jlong id, jint plane, jintArray size)
{
	if (!PLANE_OK(plane) || size == NULL || (*env)->GetArrayLength(env, size) != AWT_VIDEO_SIZE)
		return JNI_FALSE;
	(*env)->GetIntArrayRegion(env, size, 0, AWT_VIDEO_SIZE, CTX(id)->awt[plane]);
	CTX(id)->has_awt[plane] = 1;
	return JNI_TRUE;
}

PLANE(jintArray, pGetAWTVideoSize)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	if (!PLANE_OK(plane) || !CTX(id)->has_awt[plane])
		return NULL;
	jintArray array = (*env)->NewIntArray(env, AWT_VIDEO_SIZE);
	if (array != NULL)
		(*env)->SetIntArrayRegion(env, array, 0, AWT_VIDEO_SIZE, CTX(id)->awt[plane]);
	return array;
}

/* a stored transformation has slot 10 set to 1 */
PLANE(jboolean, pSetVideoTransformation)(JNIEnv *env, jclass cls, jlong id, jint plane, jfloatArray transform)
{
	if (!PLANE_OK(plane) || transform == NULL
			|| (*env)->GetArrayLength(env, transform) != VIDEO_TRANSFORM_SIZE)
		return JNI_FALSE;
	(*env)->GetFloatArrayRegion(env, transform, 0, VIDEO_TRANSFORM_SIZE, CTX(id)->transform[plane]);
	CTX(id)->transform[plane][VIDEO_TRANSFORM_SIZE - 1] = 1.0f;
	CTX(id)->has_transform[plane] = 1;
	return JNI_TRUE;
}

PLANE(jfloatArray, pGetVideoTransformation)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	if (!PLANE_OK(plane) || !CTX(id)->has_transform[plane])
		return NULL;
	return new_float_array(env, CTX(id)->transform[plane], VIDEO_TRANSFORM_SIZE);
}

PLANE(jboolean, pResetVideoTransformation)(JNIEnv *env, jclass cls, jlong id, jint plane)
{
	if (!PLANE_OK(plane))
		return JNI_FALSE;
	CTX(id)->has_transform[plane] = 0;
	return JNI_TRUE;
}

PLANE(jboolean, pGetScreenKeepResolution)(JNIEnv *env, jclass cls, jlong id)
{
	return CTX(id)->keep_resolution ? JNI_TRUE : JNI_FALSE;
}

PLANE(void, pSetScreenKeepResolution)(JNIEnv *env, jclass cls, jlong id, jboolean keep)
{
	CTX(id)->keep_resolution = keep;
}

PLANE(jboolean, pIs3DOutputMode)(JNIEnv *env, jclass cls, jlong id)
{
	return CTX(id)->output_3d ? JNI_TRUE : JNI_FALSE;
}

PLANE(jboolean, pSet3DOutputMode)(JNIEnv *env, jclass cls, jlong id, jboolean output_3d)
{
	CTX(id)->output_3d = output_3d;
	return JNI_TRUE;
}

PLANE(jboolean, pSetVideoProperty)(JNIEnv *env, jclass cls, jlong id, jint property)
{
	CTX(id)->video_property = property;
	return JNI_TRUE;
}
