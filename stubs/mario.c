/*
 * Stand-in for the media engine (libmario.so) and the native video source
 * (libcom_ericsson_gstandroidvideosrc.so, the same library), which are native code
 * that is not here. With no engine and no peer, its image pulls give small solid BMPs:
 * the self view in grey at the mean byte value of the latest camera frame.
 */
#include <glib.h>
#include <jni.h>

#define SIDE 2
#define ROW ((SIDE * 3 + 3) & ~3)
#define SIZE (54 + ROW * SIDE)

static gint latest_frame_mean = -1;

void mario_init (void)
{
}

JNIEXPORT void JNICALL Java_com_ericsson_gstreamer_VideoCaptureDevicePreviewCallbackHandler_native_1onPreviewFrame
	(JNIEnv *env, jobject handler, jbyteArray data)
{
	jsize length = (*env)->GetArrayLength (env, data);
	jbyte *bytes = (*env)->GetByteArrayElements (env, data, NULL);
	guint64 sum = 0;
	for (jsize i = 0; i < length; i++)
		sum += (guint8) bytes[i];
	(*env)->ReleaseByteArrayElements (env, data, bytes, JNI_ABORT);
	if (length > 0)
		g_atomic_int_set (&latest_frame_mean, (gint) (sum / length));
}

static void put_le (guint8 *at, guint32 value, int size)
{
	for (int i = 0; i < size; i++)
		at[i] = value >> (8 * i);
}

/* A newly allocated data URL of a SIDE x SIDE 24-bit BMP. */
gchar *mario_pull_bmp_image_data_url (gboolean isLocal)
{
	gint mean = g_atomic_int_get (&latest_frame_mean);
	guint8 red = 200, green = 120, blue = 40;	/* the peer view: no peer here */
	if (isLocal && mean < 0) {
		red = 40, green = 90, blue = 200;	/* the self view before any frame */
	} else if (isLocal) {
		red = green = blue = mean;
	}

	guint8 bmp[SIZE] = { 'B', 'M' };
	put_le (bmp + 2, SIZE, 4);
	put_le (bmp + 10, 54, 4);
	put_le (bmp + 14, 40, 4);
	put_le (bmp + 18, SIDE, 4);
	put_le (bmp + 22, SIDE, 4);
	put_le (bmp + 26, 1, 2);
	put_le (bmp + 28, 24, 2);
	put_le (bmp + 34, ROW * SIDE, 4);
	for (int y = 0; y < SIDE; y++)
		for (int x = 0; x < SIDE; x++) {
			guint8 *pixel = bmp + 54 + y * ROW + x * 3;
			pixel[0] = blue, pixel[1] = green, pixel[2] = red;
		}

	gchar *base64 = g_base64_encode (bmp, SIZE);
	gchar *url = g_strconcat ("data:image/bmp;base64,", base64, NULL);
	g_free (base64);
	return url;
}

void mario_free_bmp_image_data_url (gchar *dataUrl)
{
	g_free (dataUrl);
}
