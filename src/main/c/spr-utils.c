/*
 * spr-utils: CamView's image routines on the camera's NV21 preview frames (a full-size luma
 * plane, then interleaved V/U at half size).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* NV21 to ARGB. With orient 0 (the watch) the picture is mirrored left to right. */
JNIEXPORT void JNICALL Java_com_lanrino_ioioscript_CamView_NV21toRGB32(JNIEnv *env, jobject self,
		jbyteArray yuvArray, jint w, jint h, jintArray argbArray, jint orient)
{
	jbyte *yuv = (*env)->GetByteArrayElements(env, yuvArray, NULL);
	jint *argb = (*env)->GetIntArrayElements(env, argbArray, NULL);
	const unsigned char *luma = (const unsigned char *) yuv, *chroma = luma + w * h;
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			int Y = luma[y * w + x] - 16, i = (y / 2) * w + (x & ~1);
			int V = chroma[i] - 128, U = chroma[i + 1] - 128;
			if (Y < 0) Y = 0;
			int r = clamp((1192 * Y + 1634 * V) >> 10);
			int g = clamp((1192 * Y - 833 * V - 400 * U) >> 10);
			int b = clamp((1192 * Y + 2066 * U) >> 10);
			int tx = orient == 0 ? w - 1 - x : x;
			argb[y * w + tx] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
	}
	(*env)->ReleaseIntArrayElements(env, argbArray, argb, 0);
	(*env)->ReleaseByteArrayElements(env, yuvArray, yuv, JNI_ABORT);
}

static void gray(const unsigned char *luma, int w, int h, jint *argb)
{
	for (int i = 0; i < w * h; i++) argb[i] = 0xff000000 | (luma[i] << 16) | (luma[i] << 8) | luma[i];
}

/* The luma plane as a grey image. */
JNIEXPORT void JNICALL Java_com_lanrino_ioioscript_CamView_imageproc(JNIEnv *env, jobject self,
		jbyteArray bits, jint w, jint h, jintArray argbArray)
{
	jbyte *yuv = (*env)->GetByteArrayElements(env, bits, NULL);
	jint *argb = (*env)->GetIntArrayElements(env, argbArray, NULL);
	gray((const unsigned char *) yuv, w, h, argb);
	(*env)->ReleaseIntArrayElements(env, argbArray, argb, 0);
	(*env)->ReleaseByteArrayElements(env, bits, yuv, JNI_ABORT);
}

static int *previous;
static int previousCells;

/*
 * Motion over a grid of cols x rows windows: a window whose mean brightness moved by more than
 * the threshold since the last frame (sensitivity 0-100: higher finds smaller changes) is marked
 * 1 in result, 0 otherwise, and shown red in the grey image. flip mirrors the grid left to right.
 * Returns the number of windows that moved; the first frame only sets the reference.
 */
JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_CamView_motion(JNIEnv *env, jobject self,
		jbyteArray grayArray, jint w, jint h, jintArray argbArray, jint cols, jint rows, jint sensitivity,
		jintArray resultArray, jint flip)
{
	if (cols <= 0 || rows <= 0) return 0;
	jbyte *yuv = (*env)->GetByteArrayElements(env, grayArray, NULL);
	jint *argb = (*env)->GetIntArrayElements(env, argbArray, NULL);
	jint *result = (*env)->GetIntArrayElements(env, resultArray, NULL);
	const unsigned char *luma = (const unsigned char *) yuv;
	int cells = cols * rows, first = 0, moved = 0;
	int threshold = 2 + (100 - (sensitivity < 0 ? 0 : sensitivity > 100 ? 100 : sensitivity)) * 40 / 100;
	if (previousCells != cells) {
		free(previous);
		previous = calloc(cells, sizeof(int));
		previousCells = cells;
		first = 1;
	}
	gray(luma, w, h, argb);
	int cw = w / cols, ch = h / rows;
	for (int r = 0; r < rows; r++) {
		for (int c = 0; c < cols; c++) {
			long sum = 0;
			for (int y = r * ch; y < (r + 1) * ch; y++)
				for (int x = c * cw; x < (c + 1) * cw; x++) sum += luma[y * w + x];
			int mean = cw * ch > 0 ? (int) (sum / (cw * ch)) : 0, cell = r * cols + c;
			int hit = !first && abs(mean - previous[cell]) > threshold;
			previous[cell] = mean;
			result[r * cols + (flip ? cols - 1 - c : c)] = hit;
			if (!hit) continue;
			moved++;
			for (int y = r * ch; y < (r + 1) * ch; y++)
				for (int x = c * cw; x < (c + 1) * cw; x++) argb[y * w + x] |= 0x00ff0000;
		}
	}
	(*env)->ReleaseIntArrayElements(env, resultArray, result, 0);
	(*env)->ReleaseIntArrayElements(env, argbArray, argb, 0);
	(*env)->ReleaseByteArrayElements(env, grayArray, yuv, JNI_ABORT);
	return moved;
}
