/*
 * Sends one made-up camera preview frame through VideoCaptureDevicePreviewCallbackHandler on a
 * Robolectric camera. It then checks that the frame comes out as the local self-view image served
 * by MarioBridge's image proxy.
 */
package com.ericsson.gstreamer;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.ericsson.research.mario.MarioBridge;
import com.ericsson.research.mario.MarioBridgeTest;
import com.ericsson.research.mario.NativeFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureDevicePreviewCallbackHandlerTest {

	@Test
	public void previewFramesReachTheSelfView() throws Exception {
		// Links the app's lib folder to the build's native libraries before the handler or bridge
		// is used.
		NativeFolder.install();
		Camera camera = Camera.open();
		camera.setPreviewCallback(new VideoCaptureDevicePreviewCallbackHandler());

		byte[] frame = new byte[64];
		for (int i = 0; i < frame.length; i++) {
			// The frame alternates 0xf0 and 0x10 bytes, and the first self-view pixel is expected
			// to read 0x80 in each channel.
			frame[i] = (byte) (i % 2 == 0 ? 0xf0 : 0x10);
		}
		shadowOf(camera).invokePreviewCallback(frame);

		String selfView = new MarioBridge(RuntimeEnvironment.getApplication()).imageProxy.getImageDataURL("marioimage:local");
		assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80 }, MarioBridgeTest.bmpColour(selfView));
	}
}
