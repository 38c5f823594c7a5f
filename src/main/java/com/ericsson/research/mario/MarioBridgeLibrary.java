/*
 * Binds the mariobridge library through JNA: creating a bridge, posting a GString message,
 * resetting it, and the callback signature of its "on-message" signal.
 */
package com.ericsson.research.mario;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

interface MarioBridgeLibrary extends Library {
	
	MarioBridgeLibrary instance = Native.loadLibrary("mariobridge", MarioBridgeLibrary.class);
	
	interface OnMessageCallback extends Callback {
		void callback(Pointer nativeMarioBridge, GLibLibrary.GString message);
	}
	
	Pointer mario_bridge_new();
	void mario_bridge_post_message(Pointer marioBridge, GLibLibrary.GStringPtr message);
	void mario_bridge_reset(Pointer marioBridge);

}
