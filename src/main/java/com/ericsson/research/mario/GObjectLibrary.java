/*
 * Binds GObject's g_signal_connect_data through JNA so a Java Callback can handle a native GObject
 * signal.
 */
package com.ericsson.research.mario;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

interface GObjectLibrary extends Library {
	
	GObjectLibrary instance = Native.loadLibrary("gobject-2.0", GObjectLibrary.class);
	
	
	long g_signal_connect_data(Pointer instance, String detailed_signal, Callback c_handler, Pointer data, Pointer destroy_data, int connect_flags);
	
}
