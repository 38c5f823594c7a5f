/*
 * Binds the mario library through JNA: one-time setup, and pulling and freeing native BMP image
 * data-URL strings for the local or remote video.
 */
package com.ericsson.research.mario;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

interface MarioLibrary extends Library {

	MarioLibrary instance = Native.loadLibrary("mario", MarioLibrary.class);

	void mario_init();

	Pointer mario_pull_bmp_image_data_url(boolean isLocal);

	void mario_free_bmp_image_data_url(Pointer dataUrl);

}
