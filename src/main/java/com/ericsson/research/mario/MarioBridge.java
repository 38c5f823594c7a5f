/*
 * Sets up the native GStreamer-based Mario stack and acts as a Handler that queues all traffic
 * with it. The constructor points JNA and GStreamer at the app's lib directory, loads the native
 * libraries, initialises Mario, creates one native bridge and connects its "on-message" signal.
 * Native messages are copied and posted to this handler, so OnMessageCallback runs on the
 * handler's thread. postMessage and reset also post their native calls there, so they run in the
 * order they were called.
 */
package com.ericsson.research.mario;

import android.content.Context;
import android.os.Handler;

import com.sun.jna.Pointer;

import java.io.File;

public class MarioBridge extends Handler {
	
	private Pointer nativeMarioBridge;
	private OnMessageCallback onMessageCallback;
	/**
	 * Kept in a field so JNA's callback object stays alive for as long as the native signal may
	 * call it.
	 */
	private MarioBridgeLibrary.OnMessageCallback nativeOnMessageCallback;
	
	public MarioBridge(Context appContext) {

		// The lib directory next to the files directory, used for System.load, jna.library.path
		// and GST_PLUGIN_PATH.
		String nativeDir = appContext.getFilesDir().getParent() + "/lib";

		//Tell JNA where to find the native library
		System.setProperty("jna.library.path", nativeDir);

		//Set the tmp dir property
		System.setProperty("java.io.tmpdir", appContext.getFilesDir().getAbsolutePath());

		//Registry file in the cache dir
		File registry = new File(appContext.getCacheDir(), "registry.bin");

		//Set GST_REGISTRY environment variable
		CLibrary.instance.setenv("GST_REGISTRY", registry.getAbsolutePath(), 1);

		//Add plugins path into the GST_PLUGIN_PATH which will be used by gstreamer to search for all plugins
		CLibrary.instance.setenv("GST_PLUGIN_PATH", nativeDir, 1);

		//Set GST_REGISTRY_UPDATE=no so that registry is not re-generated every time we restart our application
		CLibrary.instance.setenv("GST_REGISTRY_UPDATE", "no", 1);

		// Loaded one by one in list order: base libraries such as iconv and glib, then GStreamer
		// core, plugins and platform sources and sinks, then the mario libraries last. A missing
		// file stops construction with UnsatisfiedLinkError.
		for (String library : new String[] {
			"libiconv.so", "libintl.so", "libbind.so", "libglib-2.0.so", "libgmodule-2.0.so", "libgthread-2.0.so",
			"libgobject-2.0.so", "libgio-2.0.so", "libxml2.so", "libjson-glib-1.0.so", "liborc-0.4.so", "liborc-test-0.4.so",
			"libgstreamer-0.10.so", "libgstbase-0.10.so", "libgstcontroller-0.10.so",
			"libgstpbutils-0.10.so", "libgstinterfaces-0.10.so", "libgstnetbuffer-0.10.so",
			"libgstrtp-0.10.so", "libgsttag-0.10.so", "libgstapp-0.10.so",
			"libgstaudio-0.10.so",
			"libgstvideo-0.10.so", "libgstbasevideo-0.10.so",
			"libnice.so", "libgstcoreelements.so", "libgstaudioconvert.so", "libgstaudioresample.so",

			"libcom_ericsson_gstandroidaudiosrc.so",
			"libcom_eansenl_lab_androidGstAudioSink.so",
			"libcom_ericsson_gstandroidvideosrc.so",

			"libgstalaw.so",
			"libgstrtp.so", "libgstrtpmanager.so", "libgstrtprtcpmultiplexing.so",
			"libgstnice.so",

			"libgstffmpegcolorspace.so", "libgstvideoscale.so", "libgstvideobox.so",
			"libgstvideofilter.so", "libgstvideorate.so",

			"libgste264.so",
			"libgstapp.so",

			"libmario.so",
			"libmariobridge.so"

		}) {
			System.load(nativeDir + "/" + library);
		}

		// Must run before mario_bridge_new, which needs the initialised Mario library.
		MarioLibrary.instance.mario_init();
		
		this.nativeMarioBridge = MarioBridgeLibrary.instance.mario_bridge_new();
		assert(this.nativeMarioBridge != null);
		
		// Runs on whatever thread emits the signal: it copies the text out of the GString and
		// hands it to the handler thread.
		this.nativeOnMessageCallback = new MarioBridgeLibrary.OnMessageCallback() {
			@Override
			public void callback(Pointer nativeMarioBridge, GLibLibrary.GString messageString) {
				final String msg = new String(messageString.str);
				post(new Runnable() {
					@Override
					public void run() {
						// The callback is read when the runnable runs, so messages that arrive
						// while no callback is set are dropped.
						if (onMessageCallback != null)
							onMessageCallback.onMessage(msg);
					}
				});
			}
		};
		
		// No user data, no destroy notify and no flags are passed; the returned handler id is not
		// kept.
		GObjectLibrary.instance.g_signal_connect_data(
			this.nativeMarioBridge,
			"on-message",
			this.nativeOnMessageCallback,
			null,
			null,
			0
		);
	}

	void postMessage(final String message) {
		
		this.post(new Runnable() {
			@Override
			public void run() {
				// Wraps the Java text in a new GString with g_string_new before handing it to the
				// native bridge.
				MarioBridgeLibrary.instance.mario_bridge_post_message(nativeMarioBridge, GLibLibrary.instance.g_string_new(message));
			}
		});
	}
	
	void setOnMessageCallback(OnMessageCallback callback) {
		this.onMessageCallback = callback;
	}
	
	void reset() {
		this.post(new Runnable() {
			@Override
			public void run() {
				MarioBridgeLibrary.instance.mario_bridge_reset(nativeMarioBridge);
			}
		});
	}

	/**
	 * Keeps the last native data URL for each slot alive until the next request for that slot,
	 * then frees it, so each slot holds at most one native string.
	 */
	public ImageProxy imageProxy = new ImageProxy() {

		private Pointer[] dataUrlPointers = new Pointer[2];

		@Override
		public String getImageDataURL(String marioImageURL) {

			//Index 0 == SelfView
			//Index 1 == Peer video

			boolean isSelfView = (marioImageURL.charAt(11) == 'l');
			// The character at index 11 picks the slot: 'l' means the local self view, slot 0;
			// anything else means peer video, slot 1.
			int index = isSelfView ? 0 : 1;

			if (dataUrlPointers[index] != null) {
				MarioLibrary.instance.mario_free_bmp_image_data_url(dataUrlPointers[index]);
			}

			dataUrlPointers[index] = MarioLibrary.instance.mario_pull_bmp_image_data_url(isSelfView);

			// Reads the NUL-terminated native string into a Java String; the native memory stays
			// allocated until the next request for this slot.
			return dataUrlPointers[index].getString(0);
		}

	};

	public interface ImageProxy {
		public String getImageDataURL(final String marioImageURL);
	}
	
	public interface OnMessageCallback {
		public void onMessage(final String message);
	}
	
}
