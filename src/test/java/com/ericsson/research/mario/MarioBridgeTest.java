/*
 * Checks that MarioBridge's image proxy serves different BMP data URLs for the local self-view and
 * the remote peer video, and that each gives the same colour when asked again. bmpColour is also
 * used by the camera test to read a frame's first pixel.
 */
package com.ericsson.research.mario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarioBridgeTest {

	/** The colour (blue, green, red) of the first pixel of a BMP data URL. */
	public static byte[] bmpColour(String dataUrl) {
		String prefix = "data:image/bmp;base64,";
		assertTrue(dataUrl, dataUrl.startsWith(prefix));
		byte[] bmp = Base64.decode(dataUrl.substring(prefix.length()), Base64.DEFAULT);
		assertEquals('B', bmp[0]);
		assertEquals('M', bmp[1]);
		// Byte 10 begins the little-endian field that holds the offset of the pixel data. Only its
		// low byte is read, so the offset must be under 256; an offset of 54 returns bytes 54 to
		// 56.
		int pixels = bmp[10] & 0xff;
		return Arrays.copyOfRange(bmp, pixels, pixels + 3);
	}

	@Test
	public void imageProxyGivesTheSelfViewAndThePeerVideo() throws Exception {
		NativeFolder.install();
		MarioBridge.ImageProxy imageProxy = new MarioBridge(RuntimeEnvironment.getApplication()).imageProxy;

		byte[] self = bmpColour(imageProxy.getImageDataURL("marioimage:local"));
		byte[] peer = bmpColour(imageProxy.getImageDataURL("marioimage:remote"));
		assertFalse(Arrays.equals(self, peer));
		assertArrayEquals(self, bmpColour(imageProxy.getImageDataURL("marioimage:local")));
		assertArrayEquals(peer, bmpColour(imageProxy.getImageDataURL("marioimage:remote")));
	}
}
