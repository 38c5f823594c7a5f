/*
 * Binds the C library's setenv through JNA so environment variables reach native code.
 */
package com.ericsson.research.mario;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface CLibrary extends Library {

	CLibrary instance = Native.loadLibrary("c", CLibrary.class);
	
	int setenv(String name, String value, int overwrite);
}
