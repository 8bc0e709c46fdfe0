/*
 * yuv420sp2rgb: the native half of ELCameraTemplateAndEffect (NV21 camera frames) and
 * ELPhotoTemplateAndEffectJni (ARGB int pixels). Every result pixel is opaque ARGB.
 * A blend combines the photo pixel (base) with the template pixel of the same index, per channel.
 */
#include <jni.h>
#include <stdlib.h>

#define CAMERA(name) Java_com_zalronix_camera_core_templateandeffect_ELCameraTemplateAndEffect_##name
#define PHOTO(name) Java_com_zalronix_camera_core_templateandeffect_ELPhotoTemplateAndEffectJni_##name

typedef int (*blend_fn)(int base, int top);

static int clamp(int v) {
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

static jint argb(int r, int g, int b) {
	return (jint) (0xff000000u | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
}

/* BT.601 video range to RGB */
static jint yuv_to_argb(int y, int u, int v) {
	int c = y - 16 < 0 ? 0 : y - 16;
	int d = u - 128, e = v - 128;
	return argb((298 * c + 409 * e + 128) >> 8, (298 * c - 100 * d - 208 * e + 128) >> 8,
			(298 * c + 516 * d + 128) >> 8);
}

/* Converts an NV21 frame: width*height Y bytes, then V/U pairs at half resolution. */
static void nv21_to_argb(const jbyte *yuv, int width, int height, jint *out) {
	int frame = width * height;
	for (int j = 0; j < height; j++) {
		const unsigned char *vu = (const unsigned char *) yuv + frame + (j >> 1) * width;
		for (int i = 0; i < width; i++) {
			int y = ((const unsigned char *) yuv)[j * width + i];
			out[j * width + i] = yuv_to_argb(y, vu[(i & ~1) + 1], vu[i & ~1]);
		}
	}
}

static int overlay(int a, int b) { return a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255; }
static int hardlight(int a, int b) { return overlay(b, a); }
static int softlight(int a, int b) { return (a * a * (255 - 2 * b) / 255 + 2 * a * b) / 255; }
static int colordodge(int a, int b) { return b == 255 ? 255 : a * 255 / (255 - b); }
static int burn(int a, int b) { return b == 0 ? 0 : 255 - (255 - a) * 255 / b; }
static int multiply(int a, int b) { return a * b / 255; }
static int screen(int a, int b) { return 255 - (255 - a) * (255 - b) / 255; }
static int divide(int a, int b) { return b == 0 ? 255 : a * 255 / b; }
static int addition(int a, int b) { return a + b; }
static int subtract(int a, int b) { return a - b; }
static int darken(int a, int b) { return a < b ? a : b; }
static int lighten(int a, int b) { return a > b ? a : b; }
static int difference(int a, int b) { return abs(a - b); }
static int pinlight(int a, int b) {
	return b < 128 ? (a < 2 * b ? a : 2 * b) : (a > 2 * b - 255 ? a : 2 * b - 255);
}

static jint blend_pixel(blend_fn f, jint base, jint top) {
	return argb(f((base >> 16) & 0xff, (top >> 16) & 0xff), f((base >> 8) & 0xff, (top >> 8) & 0xff),
			f(base & 0xff, top & 0xff));
}

/* Draws the template over the photo by the template's alpha. */
static jint over_pixel(jint base, jint top) {
	int alpha = (top >> 24) & 0xff;
	int r = (((top >> 16) & 0xff) * alpha + ((base >> 16) & 0xff) * (255 - alpha)) / 255;
	int g = (((top >> 8) & 0xff) * alpha + ((base >> 8) & 0xff) * (255 - alpha)) / 255;
	int b = ((top & 0xff) * alpha + (base & 0xff) * (255 - alpha)) / 255;
	return argb(r, g, b);
}

static jint grey_pixel(jint p) {
	int l = (77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8;
	return argb(l, l, l);
}

/* out[i] = f(base[i], template[i]); f NULL means drawing the template over by its alpha. */
static void blend_arrays(blend_fn f, const jint *base, const jint *tmpl, jint *out, int n) {
	for (int i = 0; i < n; i++)
		out[i] = f ? blend_pixel(f, base[i], tmpl[i]) : over_pixel(base[i], tmpl[i]);
}

static void frame_blend(JNIEnv *env, blend_fn f, jbyteArray yuv, jint width, jint height,
		jintArray tmpl, jintArray rgb) {
	jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	nv21_to_argb(in, width, height, out);
	(*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
	jint *t = (*env)->GetIntArrayElements(env, tmpl, NULL);
	blend_arrays(f, out, t, out, width * height);
	(*env)->ReleaseIntArrayElements(env, tmpl, t, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}

static void pixel_blend(JNIEnv *env, blend_fn f, jintArray base, jint width, jint height,
		jintArray tmpl, jintArray rgb) {
	jint *in = (*env)->GetIntArrayElements(env, base, NULL);
	jint *t = (*env)->GetIntArrayElements(env, tmpl, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	blend_arrays(f, in, t, out, width * height);
	(*env)->ReleaseIntArrayElements(env, base, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, tmpl, t, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}

#define BLEND(name) \
	JNIEXPORT void JNICALL CAMERA(name)(JNIEnv *env, jclass cls, jbyteArray yuv, jint width, \
			jint height, jintArray tmpl, jintArray rgb) { \
		frame_blend(env, name, yuv, width, height, tmpl, rgb); \
	} \
	JNIEXPORT void JNICALL PHOTO(name)(JNIEnv *env, jclass cls, jintArray base, jint width, \
			jint height, jintArray tmpl, jintArray rgb) { \
		pixel_blend(env, name, base, width, height, tmpl, rgb); \
	}

BLEND(overlay)
BLEND(softlight)
BLEND(hardlight)
BLEND(colordodge)
BLEND(multiply)
BLEND(screen)
BLEND(burn)
BLEND(divide)
BLEND(addition)
BLEND(subtract)
BLEND(darken)
BLEND(lighten)
BLEND(pinlight)
BLEND(difference)

JNIEXPORT void JNICALL CAMERA(addTemplate)(JNIEnv *env, jclass cls, jbyteArray yuv, jint width,
		jint height, jintArray tmpl, jintArray rgb) {
	frame_blend(env, NULL, yuv, width, height, tmpl, rgb);
}

JNIEXPORT void JNICALL PHOTO(addTemplate)(JNIEnv *env, jclass cls, jintArray base, jint width,
		jint height, jintArray tmpl, jintArray rgb) {
	pixel_blend(env, NULL, base, width, height, tmpl, rgb);
}

JNIEXPORT void JNICALL CAMERA(yuv420sp2rgb)(JNIEnv *env, jclass cls, jbyteArray yuv, jint width,
		jint height, jintArray rgb) {
	jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	nv21_to_argb(in, width, height, out);
	(*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}

/* Grey from the luminance plane alone. */
JNIEXPORT void JNICALL CAMERA(yuv420sp2grey)(JNIEnv *env, jclass cls, jbyteArray yuv, jint width,
		jint height, jintArray rgb) {
	jbyte *in = (*env)->GetByteArrayElements(env, yuv, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	for (int i = 0; i < width * height; i++) {
		int y = ((unsigned char *) in)[i];
		out[i] = argb(y, y, y);
	}
	(*env)->ReleaseByteArrayElements(env, yuv, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}

JNIEXPORT void JNICALL PHOTO(grey)(JNIEnv *env, jclass cls, jintArray base, jint width,
		jint height, jintArray rgb) {
	jint *in = (*env)->GetIntArrayElements(env, base, NULL);
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	for (int i = 0; i < width * height; i++)
		out[i] = grey_pixel(in[i]);
	(*env)->ReleaseIntArrayElements(env, base, in, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}

/* One packed YUV colour (Y in bits 16-23, U in 8-15, V in 0-7) fills the whole image. */
JNIEXPORT void JNICALL PHOTO(yuv420sp2rgb)(JNIEnv *env, jclass cls, jint yuv, jint width,
		jint height, jintArray rgb) {
	jint *out = (*env)->GetIntArrayElements(env, rgb, NULL);
	jint colour = yuv_to_argb((yuv >> 16) & 0xff, (yuv >> 8) & 0xff, yuv & 0xff);
	for (int i = 0; i < width * height; i++)
		out[i] = colour;
	(*env)->ReleaseIntArrayElements(env, rgb, out, 0);
}
