/*
 * Binds GLib's GString through JNA: the struct uses the str, len, allocated_len layout set by
 * FieldOrder, not declaration order, and GStringPtr is an opaque pointer from g_string_new.
 */
package com.ericsson.research.mario;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;

interface GLibLibrary extends Library {
	
	GLibLibrary instance = Native.loadLibrary("glib-2.0", GLibLibrary.class);
	
	@Structure.FieldOrder({ "str", "len", "allocated_len" })
	final static class GString extends Structure {
		public final String str;
		public final long allocated_len;
		public final long len;
		
		public GString() {
			this.str = null;
			this.len = 0;
			this.allocated_len = 0;
		}
	}
	
	static final class GStringPtr extends PointerType {
	}
	
	GStringPtr g_string_new(String s);
	
}
